package de.obnefen.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * A decimal parser class that uses the parse methods of NumberFormat
 * instead of the unlocalized string handling of BigDecimal.
 * 
 */
public class DecimalParser {
    private NumberFormat localFormat;

    private Character decimalSeparator = null;
    
    private Character percentSymbol = null;

    public DecimalParser(final NumberFormat localFormat, final int scale) {
        this.localFormat = localFormat;

        if (localFormat instanceof DecimalFormat) {
            final DecimalFormat df = (DecimalFormat)localFormat;
            decimalSeparator = new Character(df.getDecimalFormatSymbols().getDecimalSeparator());
            percentSymbol = new Character(df.getDecimalFormatSymbols().getPercent());
            // This changes the passed format. Without grouping, parse stops at a grouping
            // character, which is why "2136.4" yields 2136 in a locale with comma decimals.
            df.setGroupingUsed(false);
            // Parsed as BigDecimal, every digit is kept.
            df.setParseBigDecimal(true);
        }
    }

    /**
     * Parses a given string value into a BigDecimal which faithfully mirrors 
     * the given stringified localized representation.
     * 
     * Examples:
     * "2136"   -> BigDecimal: "2136"
     * "2136,4" -> BigDecimal: "2136.4"
     * "2136.4" -> BigDecimal: "2136" (!)
     * @param value the string representation of the number
     * @return a BigDecimal the value of <code>value</code>.
     * @throws NumberFormatException if parsing was not possible.
     */
    public BigDecimal parse(String value) throws NumberFormatException {
        Number num;
        int scale = 0;

        // A null value fails here with NullPointerException.
        value = value.trim();
        try {
            num = localFormat.parse(value);
        } catch (final ParseException e) {
            throw new NumberFormatException(value);
        }
        
        // The number's own decimal text is taken, so a double from another format gives its
        // shortest decimal form rather than its binary fraction. Without a DecimalFormat, no
        // rescaling happens.
        BigDecimal result = new BigDecimal(num.toString());
        if (decimalSeparator != null) {
            // Here, we know that the localFormat supports decimal separator
            
            if ((percentSymbol != null) && (value.endsWith(percentSymbol.toString()))) {
            	// Chop off percentage sign
            	value = value.substring(0, value.length() - 1).trim();
            	
            	// When entering percentage values, two decimal places are mandatory
            	scale = 2;
            }
            
            final int s = value.lastIndexOf(decimalSeparator.charValue());
            // Scale counts the digits after the last decimal separator, plus 2 for a trailing
            // percent sign: "12,5%" gives 1 + 2 = 3.
            scale += ((s < 0) ? 0 : (value.length() - s - 1));
            result = result.setScale(scale, BigDecimal.ROUND_HALF_UP);
        }
        return (result);
    }
}
