package de.obnefen.common.util;

/**
 * This class provides some utility methods for plain objects.
 */
public class JavaUtil
{
   /**
    * A private constructor to prevent instanciation.
    */
   private JavaUtil()
   {
   }

   /**
    * True if both objects are equal, or both are null.
    */
   public static boolean equalOrBothNull(Object o1, Object o2)
   {
      return o1 == null ? o2 == null : o1.equals(o2);
   }
}
