package de.obnefen.common.util;

import java.lang.reflect.Array;

/**
 * This class provides some utility methods for arrays.
 */
public class ArrayUtil
{
   /**
    * A private constructor to prevent instanciation.
    */
   private ArrayUtil()
   {
   }

   /**
    * Copies at most <code>length</code> elements from <code>start</code> on into a new array of
    * <code>componentType</code>. A section reaching past the end of <code>src</code> is cut off
    * there.
    */
   public static Object[] section(Object[] src, Class componentType, int start, int length)
   {
      int count = Math.max(0, Math.min(length, src.length - start));
      Object[] result = (Object[])Array.newInstance(componentType, count);
      if (count > 0)
      {
         System.arraycopy(src, start, result, 0, count);
      }
      return result;
   }
}
