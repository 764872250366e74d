package de.obnefen.common.util;

/**
 * This class provides some utility methods for primitive <code>int</code> values.
 */
public class IntUtil
{
   /**
    * A private constructor to prevent instanciation.
    */
   private IntUtil()
   {
   }

   /**
    * True if test matches either value.
    */
   public static boolean oneOf(int test, int value1, int value2)
   {
      if (test == value1 || test == value2)
         return true;
      return false;
   }

   public static boolean oneOf(int test, int value1, int value2, int value3)
   {
      if (test == value1 || test == value2 || test == value3)
         return true;
      return false;
   }

   /**
    * values must not be null. An empty array yields false.
    */
   public static boolean oneOf(int test, int[] values)
   {
      for (int i = 0; i < values.length; i++)
         if (test == values[i])
            return true;
      return false;
   }
}
