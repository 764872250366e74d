package de.obnefen.common.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Formats instances of the class {@link de.obnefen.common.util.PhoneNumber}
 * 
 */
public class PhoneNumberFormat
   extends Format
{
   /**
    * These ids match both the digits in the patterns and the positions in the values array built
    * by format. Passing one in a FieldPosition marks that part of the output.
    */
   public static final int FIELD_COUNTRY_CODE = 0;

   public static final int FIELD_AREA_CODE = 1;

   public static final int FIELD_NUMBER = 2;

   public static final int FIELD_EXTENSION = 3;

   /**
    * Country code 49, area code 89, number 123 and extension 45 give "+49(89)123-45". Any empty
    * part is left out together with its punctuation.
    */
   protected static final String PAT_DEFAULT = "{0:+@}{1:(@)}{2:@}{3:-@}";

   /**
    * Country code 1, area code 555, number 1234 and extension 99 give "+1-555-1234 ext. 99".
    */
   protected static final String PAT_US = "{0:+@-}{1:@-}{2:@}{3: ext. @}";

   protected PatternFormatter pattern;

   /**
    * Constructs a new PhoneNumberFormat using the default pattern.
    */
   public PhoneNumberFormat()
   {
      this.pattern = new PatternFormatter(PAT_DEFAULT);
   }

   protected PhoneNumberFormat(String pattern)
   {
      this.pattern = new PatternFormatter(pattern);
   }

   public static PhoneNumberFormat getInstance()
   {
      return new PhoneNumberFormat(PAT_DEFAULT);
   }

   public static PhoneNumberFormat getInstance(Locale locale)
   {
      // Only the country code "US" selects the US pattern. A null locale falls back to the
      // default.
      if (locale != null && "US".equals(locale.getCountry()))
      {
         return new PhoneNumberFormat(PAT_US);
      } else
      {
         return new PhoneNumberFormat(PAT_DEFAULT);
      }
   }

   /**
    * Formats a number and appends the resulting text to a given string buffer.
    * 
    * @param obj an Object, preferably a <code>PhoneNumber</code> object
    * 
    * @param toAppendTo	where the text is to be appended
    * 
    * @param pos A FieldPosition identifying a field in the formatted text
    * 
    * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer,
    *      java.text.FieldPosition)
    */
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      // Anything other than a PhoneNumber throws ClassCastException.
      return format((PhoneNumber)obj, toAppendTo, pos);
   }

   /**
    * Formats a number and appends the resulting text to a given string buffer.
    * 
    * @param number the phone number to format
    * 
    * @param toAppendTo	where the text is to be appended
    * 
    * @param pos A FieldPosition identifying a field in the formatted text
    * 
    * @return The StringBuffer
    */
   public StringBuffer format(PhoneNumber number, StringBuffer toAppendTo, FieldPosition pos)
   {
      // The array order must follow the FIELD_ constants, because the patterns address the parts
      // by index.
      Object[] values = {number.getCountryCode(), number.getAreaCode(), number.getNumber(),
         number.getExtension()};

      try
      {
         return pattern.apply(toAppendTo, values, pos);
      } catch (ParseException e)
      {
         StringBuffer s = new StringBuffer();
         s.append("Invalid phone number pattern: ");
         s.append(pattern).append(" - ");
         s.append(e.getMessage()).append(" at index ");
         s.append(e.getErrorOffset());
         // A ParseException can only come from the pattern, not from the number, so it is rethrown
         // unchecked.
         throw new IllegalStateException(s.toString());
      }
   }

   public Object parseObject(String source, ParsePosition status)
   {
      // Format.parseObject(String) routes here as well, so it fails the same way.
      throw new UnsupportedOperationException(
         "Phone number parsing not supported by this implementation");
   }

   /**
    * Expects four arguments: country code, area code, number and extension. "$" stands for a
    * missing part. Prints both the default and the US form.
    */
   public static void main(String[] args)
   {
      try
      {
         PhoneNumber number = new PhoneNumber();
         number.setCountryCode(args[0].equals("$") ? null : args[0]);
         number.setAreaCode(args[1].equals("$") ? null : args[1]);
         number.setNumber(args[2].equals("$") ? null : args[2]);
         number.setExtension(args[3].equals("$") ? null : args[3]);

         PhoneNumberFormat defFormat = PhoneNumberFormat.getInstance();
         PhoneNumberFormat usFormat = PhoneNumberFormat.getInstance(Locale.US);
         System.out.println(defFormat.format(number));
         System.out.println(usFormat.format(number));
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
