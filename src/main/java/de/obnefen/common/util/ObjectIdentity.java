package de.obnefen.common.util;

/**
 * This is a simple wrapper class for an object to be used e.g. in maps. It represents the
 * respective object by its identity, not by equals. So, even if two <code>ObjectIdentity</code>
 * objects contain the same <i>equal</i> but not the same <i>true</i> object, they are not equal.
 * 
 */
public class ObjectIdentity
   implements Cloneable
{
   /**
    * The contained object
    */
   private Object object;

   /**
    * The identity hash code of the contained object
    */
   private int hashCode;

   /**
    * Creates a new object identity for a given object.
    * 
    * @param object The object
    */
   public ObjectIdentity(Object object)
   {
      this.object = object;
      // The hash is computed once, at construction. Its identity hash ignores the object's own
      // hashCode().
      hashCode = System.identityHashCode(object);
   }

   /**
    * Creates a copy of the object identity, which again contains the same object. This clone()
    * operation is not an exception to the identity rule; as the wrapped object for the cloned
    * object already is the <i>true</i> original object. In the other case, the clone() would not
    * contain a true copy, as the instance of the wrapped object has to stay the same.
    */
   public Object clone()
   {
      // Wraps the same instance, so the clone equals the original and has the same hash.
      return new ObjectIdentity(object);
   }

   /**
    * Tests, if this object identity represents the same true object as the given one. Equality by
    * <code>equals()</code> is not accepted.
    * 
    * @param other The other object.
    * 
    * @return <i>true</i>, if both object identities represent the same object instance, else <i>false</i>
    */
   public boolean equals(Object other)
   {
      if (!(other instanceof ObjectIdentity))
         return false;

      // Reference comparison only, so two distinct objects that are equal() still differ here.
      if (object == ((ObjectIdentity)other).object)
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
      return hashCode;
   }

   /**
    * Returns a simple string representation for the <code>ObjectIdentity</code> including class
    * name and hash code.
    * 
    * @return a string like <code>Identity[&lt;class&gt;@&lt;hashcode&gt;]</code>
    */
   public String toString()
   {
      // Dereferences the wrapped object, so a wrapped null throws here.
      return "Identity[" + object.getClass().getName() + "@" + hashCode + "]";
   }
}
