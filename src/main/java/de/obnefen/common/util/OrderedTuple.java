package de.obnefen.common.util;

import java.util.Arrays;

/**
 * An ordered tuple of objects, equal to another tuple holding equal elements in the same order.
 * Elements may be null. Useful as a compound key in a <code>Map</code>.
 */
public class OrderedTuple
{
   private final Object[] elements;

   public OrderedTuple(Object o1)
   {
      this.elements = new Object[] {o1};
   }

   public OrderedTuple(Object o1, Object o2)
   {
      this.elements = new Object[] {o1, o2};
   }

   public OrderedTuple(Object o1, Object o2, Object o3)
   {
      this.elements = new Object[] {o1, o2, o3};
   }

   public boolean equals(Object obj)
   {
      return obj instanceof OrderedTuple && Arrays.equals(elements, ((OrderedTuple)obj).elements);
   }

   public int hashCode()
   {
      return Arrays.hashCode(elements);
   }
}
