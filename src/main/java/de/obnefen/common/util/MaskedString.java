/*
 * Keeps a true value and shows it with its leading characters replaced by the mask; for mask
 * "****", value "secret12" shows as "****et12" and value "ab" as "**".
 */
package de.obnefen.common.util;

public class MaskedString
{
   private String mask;

   private String value;

   private boolean modified;

   public MaskedString(String mask)
   {
      this.mask = mask;
   }

   public void setTrueValue(String s)
   {
      modified = false;
      value = s;
   }

   public String getTrueValue()
   {
      return value;
   }

   public boolean isModified()
   {
      return modified;
   }

   public void setMasked(String s)
   {
      String masked = getMasked();

      // Text equal to the current masked form counts as unchanged, so the true value stays.
      if (!StringUtil.equalOrBothNull(s, masked))
      {
         modified = true;
         value = s;
      }
   }

   public String getMasked()
   {
      if (value == null)
         return null;
      else if (value.length() <= mask.length())
         return mask.substring(0, value.length());
      else
         return mask + value.substring(mask.length());
   }

}
