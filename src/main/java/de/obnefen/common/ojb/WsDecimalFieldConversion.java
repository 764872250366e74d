package de.obnefen.common.ojb;

import java.math.BigDecimal;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * limits the scale of BigDecimal values written to the database and
 * converts database strings to BigDecimal
 */
public class WsDecimalFieldConversion implements FieldConversion {
    /**
     * Maximum scale written. javaToSql rounds half up to it, so 0.12345678905 becomes
     * 0.1234567891, while 1.5 stays 1.5 and is not padded.
     */
    public static final int fractionDigits = 10;
    
	private static final long serialVersionUID = -4172569596725687379L;

    public Object javaToSql(Object source) throws ConversionException {
        if (source == null) {
            // null handling
            return null;
        }
        else {
            BigDecimal bigValue = (BigDecimal) source;
            if (bigValue.scale() > fractionDigits) {
                bigValue = bigValue.setScale(fractionDigits, BigDecimal.ROUND_HALF_UP);
            }
            return bigValue;
        }
    }

    public Object sqlToJava(Object source) throws ConversionException {
        if (source == null) {
            // null handling
            return null;
        }
        else {
            // The source must be a String, otherwise ClassCastException. For example, "12,5"
            // becomes 12.5.
            String valueString = (String) source;
            // fix malformed BigDecimal string (comma instead of decimal point)
            valueString = valueString.replace(',','.');
            return new BigDecimal(valueString);
        }
    }
}
