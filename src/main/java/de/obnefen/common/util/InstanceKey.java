package de.obnefen.common.util;

/**
 * This class provides a way to use arbitrary objects in a <code>Set</code>, a <code>List</code>
 * or as keys in a <code>Map</code> by using the identity hash code algorithm. This means that the
 * objects are only equal if they represent the same object (=), not only if they look the same
 * (equals).<br>
 * <br>
 * Of course this could be done by using {@link de.obnefen.common.util.ObjectIdentity} but the
 * instance key keeps a reference to the true object and therefore is much cheaper if only iterating
 * over the <code>List</code> or <code>Set</code>.
 * 
 */
public class InstanceKey
{
   /**
    * The object for this <code>InstanceKey</code>
    */
   private Object object;

   /**
    * Creates a new <code>InstanceKey</code> for the given object
    * 
    * @param object the object
    */
   public InstanceKey(Object object)
   {
      this.object = object;
   }

   /**
    * Tests, if the other object is an <code>InstanceKey</code> representing the same object.
    * 
    * @param obj the other object
    * 
    * @return <i>true</i>, if both represent the same object, else <i>false</i>
    */
   public boolean equals(Object obj)
   {
      // Delegates to the overload, which compares the wrapped references rather than using
      // equals().
      if (obj instanceof InstanceKey && equals((InstanceKey)obj))
         return true;
      return false;
   }

   /**
    * Tests, if the other <code>InstanceKey</code> represent the same object.
    * 
    * @param other the other key
    * 
    * @return <i>true</i>, if both represent the same object, else <i>false</i>
    */
   public boolean equals(InstanceKey other)
   {
      // This is a reference comparison, so two keys wrapping null are equal. A null argument
      // throws NullPointerException.
      if (object == other.object)
         return true;
      return false;
   }

   /**
    * Gives a hash code value based on the identity hash code.
    * 
    * @return a suitable hash code
    */
   public int hashCode()
   {
      // Null maps to 0, which keeps two null keys in the same bucket, consistent with equals.
      return object == null ? 0 : System.identityHashCode(object);
   }

   /**
    * Returns a simple string representation for the <code>InstanceKey</code> including the string
    * representation of the conained object.
    * 
    * @return a string representation for the <code>InstanceKey</code>.
    */
   public String toString()
   {
      // Uses the wrapped object's own toString, so keys that are not equal can still print the
      // same.
      return object == null ? "ID[null]" : "ID[" + object.toString() + "]";
   }

   /**
    * Provides access to the contained object.
    * 
    * @return the object
    */
   public Object getObject()
   {
      return object;
   }

}
