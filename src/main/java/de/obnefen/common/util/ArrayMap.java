/*
 * Presents two parallel arrays as a read-only java.util.Map: the key at index i maps to the value
 * at the same index, and every lookup scans the keys in order. The Object[] constructor keeps the
 * caller's arrays themselves, so later writes to them show through get, the views and every Entry.
 * keySet, values and entrySet are built on first use and cached in transient fields, which are
 * null after deserialization and get rebuilt then. The entry and key sets reach back into the
 * outer map through ArrayMap.this. Mutators on the map, its entries and its key and entry sets
 * throw UnsupportedOperationException.
 */
package de.obnefen.common.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nur-Lese-Wrapper um ein <tt>Key</tt>-<tt>Value</tt>-Array-Paar. Alle Lese-Operationen 
 * arbeiten mit linearer Suche, also in O(n); schreibende Operationen werden nicht 
 * unterstützt.   
 */
public class ArrayMap implements Map, Serializable
{
    /**
     * Only keys and values are serialized, since every cache field is transient.
     */
    private static final long serialVersionUID = -6540237965833276634L;
    
    /**
     * Parallel arrays of equal length, checked in both constructors; keys[i] belongs to values[i].
     * Stored keys must not be null, because lookups call each stored key's own equals.
     */
    private Object[] keys;
    private Object[] values;
    /**
     * Views built on first use; null means a view has not been built yet.
     */
    private transient List keyList = null;
    private transient Set keySet = null;
    private transient List valueList = null;
    private transient List entryList = null;
    private transient Set entrySet = null;
    
    /**
     * Rejects mismatched lengths, such as 3 keys with 2 values, because every read by index
     * assumes that both arrays are equally long.
     */
    public ArrayMap(Object[] keys, Object[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("Array sizes must match");
        }
        this.keys = keys;
        this.values = values;
    }

    /**
     * Boxes each int into a new Integer key array, so this map owns its keys but shares the values
     * array; the int overloads of containsKey and get need keys like these.
     */
    public ArrayMap(int[] keys, Object[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("Array sizes must match");
        }
        this.keys = new Integer[keys.length];
        for (int i = 0; i < keys.length; i++) {
            this.keys[i] = new Integer(keys[i]);
        }
        this.values = values;
    }
    
    public int size()
    {
        return keys.length;
    }
    
    public boolean isEmpty()
    {
        if (keys.length == 0) {
            return true;
        }
        return false;
    }
    
    public boolean containsKey(Object key)
    {
        // Linear scan; with duplicate keys the first index wins, here and in get.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Casts every key it reaches to Integer, so on a map with a non-Integer key it throws
     * ClassCastException when it reaches that key.
     */
    public boolean containsKey(int key)
    {
        for (int i = 0; i < keys.length; i++) {
            if (((Integer)keys[i]).intValue() == key) {
                return true;
            }
        }
        
        return false;
    }

    public boolean containsValue(Object value)
    {
        for (int i = 0; i < values.length; i++) {
            // Unlike the key scans, this scan accepts null: a null argument matches a null slot,
            // and otherwise the argument's equals is called, so null values in the array cause no
            // exception.
            if (value == null) {
                if (values[i] == null) {
                    return true;
                }
            } else {
                if (value.equals(values[i])) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns null both for an absent key and for a null value; for keys {"a","b"} and values
     * {1,null}, get("b") and get("c") both return null, and only containsKey tells them apart.
     */
    public Object get(Object key)
    {
        for (int i=0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return values[i];
            }
        }
        
        return null;
    }
    
    /**
     * The same scan as get(Object), but it compares unboxed ints, so get(7) finds the key new
     * Integer(7) without boxing its argument.
     */
    public Object get(int key)
    {
        for (int i=0; i < keys.length; i++) {
            if (((Integer)keys[i]).intValue() == key) {
                return values[i];
            }
        }
        
        return null;
    }
    
    
    /**
     * All four map mutators throw, so the content changes only through writes to the backing
     * arrays.
     */
    public Object put(Object key, Object value)
    {
        throw new UnsupportedOperationException("Map is read-only");
    }
    
    public Object remove(Object arg0)
    {
        throw new UnsupportedOperationException("Map is read-only");
    }
    
    public void putAll(Map arg0)
    {
        throw new UnsupportedOperationException("Map is read-only");
    }
    
    public void clear()
    {
        throw new UnsupportedOperationException("Map is read-only");
    }
    
    /**
     * Equal to any Map that holds the same pairs, as the Map contract asks.
     */
    public boolean equals(Object object)
    {
        return object instanceof Map && entrySet().equals(((Map) object).entrySet());
    }

    public int hashCode()
    {
        // Through EntrySet.hashCode this is the sum of the entry hashes, so equal maps hash alike
        // whatever their Map class, as the Map contract requires.
        return entrySet().hashCode();
    }

    public Set keySet()
    {
        // Built once and then cached; there is no synchronization, so concurrent first calls may
        // each build a KeySet, but every one of them reads the same arrays.
        if (this.keySet == null) {
           this.keySet = new KeySet(this.keys, this.values);
        }
        
        return this.keySet;
    }
    
    public Collection values()
    {
        // The returned collection is the array-backed list, so it keeps duplicate values and index
        // order.
        return valueList();
    }
    
    protected List valueList()
    {
        if (this.valueList == null) {
            // Arrays.asList wraps the array without copying it, so the list reflects later changes
            // to the array.
            this.valueList = Arrays.asList(this.values);
        }
        
        return this.valueList;
    }
    
    protected List keyList()
    {
        if (this.keyList == null) {
            this.keyList = Arrays.asList(this.keys);
         }
        
        return this.keyList;
    }
    
    public Set entrySet()
    {
        if (this.entrySet == null) {
            this.entrySet = new EntrySet(this.keys, this.values);
        }
        
        return this.entrySet;
    }
    
    protected List entryList()
    {
        if (this.entryList == null) {
            // Builds one Entry for each index, once; each Entry holds its index and the arrays
            // instead of a copy of the pair, so getKey and getValue read the current slots.
            Entry[] entries = new Entry[this.keys.length];
            for(int i = 0; i < entries.length; i++) {
                entries[i] = new Entry(i, this.keys, this.values);
            }
            this.entryList = Arrays.asList(entries);
        }
        
        return this.entryList;
    }
    
    /**
     * Map.Entry view of one index; equals and hashCode follow the Map.Entry contract, so an entry
     * can equal an entry from a map of another class.
     */
    private class Entry implements Map.Entry
    {
        private Object[] keys;
        private Object[] values;
        private int index;
        
        public Entry(int index, Object[] keys, Object[] values)
        {
            this.index = index;
            this.keys = keys;
            this.values = values;
        }
        
        public Object getKey()
        {
            return this.keys[this.index];
        }
        
        public Object getValue()
        {
            return this.values[this.index];
        }
        
        public Object setValue(Object arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }

        public boolean equals(Object object) 
        {
            if (object instanceof Map.Entry) {
                Map.Entry other = (Map.Entry) object;
                // Compares key and value with null handling; the entries are equal only when both
                // parts match.
                return (
                    (this.getKey()==null ? 
                            other.getKey()==null : this.getKey().equals(other.getKey())) 
                && 
                    (this.getValue()==null ? 
                            other.getValue()==null : this.getValue().equals(other.getValue()) 
                                            )
                       );
            }
                
            return false;
        }
        
        public int hashCode() {
            Object key = getKey();
            Object value = getValue();
            // XOR of the key hash and the value hash, as Map.Entry defines it; hashes 5 and 3 give
            // 6, and a key and value with equal hashes give 0.
            return (key == null ? 0 : key.hashCode()) ^
                    (value == null ? 0 : value.hashCode());
         }
    }
    
    /**
     * Set view whose elements come from entryList and whose size comes from the key array; it
     * behaves as a set only while the keys are distinct.
     */
    private class EntrySet implements Set
    {
        private Object[] keys;
        
        public EntrySet(Object[] keys, Object[] values)
        {
            this.keys = keys;
        }

        public int size()
        {
            return this.keys.length;
        }
        
        public boolean isEmpty()
        {
            if (this.keys.length == 0) {
                return true;
            }
            
            return false;
        }
        
        public boolean contains(Object arg0)
        {
            // contains and containsAll scan the entry list with Entry.equals, so an entry from
            // another map with the same key and value counts as contained.
            return ArrayMap.this.entryList().contains(arg0);
        }
        
        public Iterator iterator()
        {
            return ArrayMap.this.entryList().iterator();
        }
        
        public Object[] toArray()
        {
            return ArrayMap.this.entryList().toArray();
        }
        
        public Object[] toArray(Object[] arg0)
        {
            return ArrayMap.this.entryList().toArray(arg0);
        }
        
        public boolean add(Object arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean remove(Object arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean containsAll(Collection arg0)
        {
            return ArrayMap.this.entryList().containsAll(arg0);
        }
        
        public boolean addAll(Collection arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean retainAll(Collection arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean removeAll(Collection arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public void clear()
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean equals(Object obj) 
        {
            boolean rc = false;
            
            if (obj instanceof Set) {
                Set other = (Set) obj;
                    
                // Sizes are compared first as a quick test, then containment is checked in both
                // directions, which is how the Set contract defines equality.
                if ( (other.size() == this.size()) &&
                     (other.containsAll(this)) &&
                     (this.containsAll(other))
                   ) {
                    rc = true;
                }
                    
            }
            
            return rc;
        }
        
        public int hashCode() 
        {
            // The sum of the element hashes, as the Set contract requires, so it matches the hash
            // of any other Set with the same entries.
            int h = 0;
            Iterator i = this.iterator();
            while (i.hasNext()) {
                h += i.next().hashCode();
            }
            return h;
        }
    }
    
    /**
     * Set view of the keys; contains goes through the map's key scan, while iteration and toArray
     * go through the array-backed key list.
     */
    private class KeySet implements Set
    {
        private Object[] keys;
        
        public KeySet(Object[] keys, Object[] values)
        {
            this.keys = keys;
        }

        public int size()
        {
            return this.keys.length;
        }
        
        public boolean isEmpty()
        {
            if (this.keys.length == 0) {
                return true;
            }
            
            return false;
        }
        
        public boolean contains(Object key)
        {
            return ArrayMap.this.containsKey(key);
        }
        
        public Iterator iterator()
        {
            return ArrayMap.this.keyList().iterator();
        }
        
        public Object[] toArray()
        {
            // A new Object array, as the Collection contract asks: writing to it leaves the map's
            // keys alone.
            return ArrayMap.this.keyList().toArray(new Object[this.keys.length]);
        }
        
        public Object[] toArray(Object[] arg0)
        {
            // Follows Collection.toArray(Object[]): it fills arg0 when arg0 is large enough and
            // otherwise returns a new array of arg0's runtime type.
            return ArrayMap.this.keyList().toArray(arg0);
        }
        
        public boolean add(Object arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean remove(Object arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean containsAll(Collection arg0)
        {
            return ArrayMap.this.keyList().containsAll(arg0);
        }
        
        public boolean addAll(Collection arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean retainAll(Collection arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean removeAll(Collection arg0)
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public void clear()
        {
            throw new UnsupportedOperationException("Map is read-only");
        }
        
        public boolean equals(Object other) 
        {
            if (!(other instanceof Set)) {
                return false;
            }
            
            Set otherSet = (Set) other;
            // Compares the size first, then containment in both directions against the key list,
            // so the result agrees with the equality of any other Set of the same keys.
            if ( (this.keys.length == otherSet.size()) &&
                 (otherSet.containsAll(ArrayMap.this.keyList())) &&
                 (ArrayMap.this.keyList().containsAll(otherSet))
               ) {
                return true;
            }
            return false;
        }
        
        public int hashCode() 
        {
            // Adds the key hashes directly instead of iterating; the sum equals the Set-contract
            // hash of any other Set with the same keys.
            int h = 0;
            for (int i = 0; i < this.keys.length; i++) {
                h += this.keys[i].hashCode();
            }
            return h;
        }
    }
}
