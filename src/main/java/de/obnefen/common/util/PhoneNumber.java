package de.obnefen.common.util;

import java.io.Serializable;

/**
 * Represents phone number. This class is just a simple data transfer object, that contains the
 * parts of a phone number.
 * 
 */
public class PhoneNumber
   implements Cloneable, Serializable
{
   /**
    * Unique id for serialisation
    */
   private static final long serialVersionUID = -575926543381671152L;

   /**
    * Created on the first toString() call and then shared by all instances.
    */
   private static PhoneNumberFormat defaultFormat = null;

   private String countryCode;

   private String areaCode;

   private String number;

   private String extension;

   /**
    * Gets a simple string representation of the number. This method is completely replaceable by
    * {@link de.obnefen.common.util.PhoneNumberFormat}, which is much more powerful.
    * 
    * @return string representation 
    * 
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      if (defaultFormat == null)
         defaultFormat = new PhoneNumberFormat();
      return defaultFormat.format(this);
   }

   /**
    * Copies all parts of the other phone number. If the parameter is <i>null</i>, all parts are erased.
    *
    * @param other the other phone number
    */
   public void assign(PhoneNumber other)
   {
      // Null clears every part, so assign(null) empties this number.
      if (other == null)
      {
         countryCode = null;
         areaCode = null;
         number = null;
         extension = null;
      } else
      {
         countryCode = other.countryCode;
         areaCode = other.areaCode;
         number = other.number;
         extension = other.extension;
      }
   }

   /**
    * Creates a copy of the phone number.
    *
    * @return a clone of this phone number 
    */
   public Object clone()
   {
      // Builds a fresh instance through assign rather than calling super.clone(). The four parts
      // are shared String references.
      PhoneNumber other = new PhoneNumber();
      other.assign(this);
      return other;
   }

   /**
    * Checks, if the phone number is empty. A phone number is treated as empty, if all fields are
    * either <i>null</i> or empty.
    * 
    * @return <i>true</i>, if the phone number is empty, else <i>false</i>
    */
   public boolean isEmpty()
   {
      // Null and "" both count as empty here. A number with "" parts is empty but is not
      // necessarily equal to one with null parts.
      if (StringUtil.nullOrEmpty(countryCode) && StringUtil.nullOrEmpty(areaCode)
         && StringUtil.nullOrEmpty(number) && StringUtil.nullOrEmpty(extension))
         return true;
      return false;
   }

   /**
    * @return Returns the areaCode.
    */
   public String getAreaCode()
   {
      return areaCode;
   }

   /**
    * @return Returns the countryCode.
    */
   public String getCountryCode()
   {
      return countryCode;
   }

   /**
    * @return Returns the extension.
    */
   public String getExtension()
   {
      return extension;
   }

   /**
    * @return Returns the number.
    */
   public String getNumber()
   {
      return number;
   }

   /**
    * @param areaCode The areaCode to set.
    */
   public void setAreaCode(String areaCode)
   {
      this.areaCode = areaCode;
   }

   /**
    * @param countryCode The countryCode to set.
    */
   public void setCountryCode(String countryCode)
   {
      this.countryCode = countryCode;
   }

   /**
    * @param extension The extension to set.
    */
   public void setExtension(String extension)
   {
      this.extension = extension;
   }

   /**
    * @param number The number to set.
    */
   public void setNumber(String number)
   {
      this.number = number;
   }

   /**
    * Tests, if this object is equal to another object. For numbers, only objects of the same type
    * are comparable. For a <code>PhoneNumber</code> it is checked, if all parts of the phone
    * number are equal.
    * 
    * @param obj an object
    * 
    * @return true, if both objects have the same class and value
    */
   public boolean equals(Object obj)
   {
      if (obj == null || !(obj instanceof PhoneNumber))
         return false;

      return equals((PhoneNumber)obj);
   }

   /**
    * Tests, if two phone objects are equal. Both objects are equal, if all parts of the phone number are equal.
    * 
    * @param other the other phone number
    * 
    * @return true, if the other phone number has the same content
    */
   public boolean equals(PhoneNumber other)
   {
      if (other == null || !StringUtil.equalOrBothNull(countryCode, other.countryCode)
         || !StringUtil.equalOrBothNull(areaCode, other.areaCode)
         || !StringUtil.equalOrBothNull(number, other.number)
         || !StringUtil.equalOrBothNull(extension, other.extension))
         return false;
      return true;
   }

   /**
    * Returns the hash value of a phone number. 
    * 
    * @return the hash value for the phone number
    */
   public int hashCode()
   {
      // Combines the four parts as country + 31 * (area + 31 * (number + 31 * extension)), using
      // the same fields that equals compares.
      return StringUtil.hashCode(countryCode)
         + 31 * (StringUtil.hashCode(areaCode) + 31 * (StringUtil.hashCode(number) + 31 * StringUtil
            .hashCode(extension)));
   }

}
