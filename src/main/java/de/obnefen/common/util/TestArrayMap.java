/*
 * Tests ArrayMap, which is built from parallel arrays of int keys and String values. The tests
 * check lookup, size, containment, key and entry sets, and equality with a HashMap holding the
 * same pairs. setUp builds fresh maps before each test: two from the same eleven-key fixture and
 * one from empty arrays. This gives equal but distinct instances to compare, plus an empty one to
 * compare against. The iteration tests expect entries and keys in the order given to the
 * constructor.
 */
package de.obnefen.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestArrayMap extends TestCase {

  private static final String VALUE_1 = "value_1";
  private static final String VALUE_3 = "value_3";
  private static final String VALUE_5 = "value_5";
  private static final String FAKE_VALUE = "fake";
  private static final Integer FIVE = new Integer(5);
  private static final Integer SIX = new Integer(6);

  private ArrayMap mapWith3Values;
  private ArrayMap mapWithNoValues;
  private ArrayMap anotherMapWith3Values;

  /**
   * keys and values are parallel arrays of equal length; keys[i] is paired with values[i], so 5
   * maps to VALUE_5.
   */
  private static final int keys[] = { 1, 5, 3, 18, 52, 17, 1984, 13, 666, 7, 404 };
  // Only the first three keys have a value, the others map to null
  private static final String values[] = { VALUE_1, VALUE_5, VALUE_3, null, null, null, null,
      null, null, null, null };

  private static final int zeroKeys[] = {};
  private static final String zeroValues[] = {};

  public TestArrayMap() {
  }

  public TestArrayMap(String name) {
    super(name);
  }

  protected void setUp() throws Exception {
    super.setUp();
    mapWith3Values = new ArrayMap(keys, values);
    mapWithNoValues = new ArrayMap(zeroKeys, zeroValues);
    anotherMapWith3Values = new ArrayMap(keys, values);
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testPlainRetrieval() throws Exception {
    Assert.assertEquals(VALUE_1, mapWith3Values.get(1));
    Assert.assertEquals(VALUE_3, mapWith3Values.get(3));
    Assert.assertEquals(VALUE_5, mapWith3Values.get(5));
    // 2 is not among the keys, so get is expected to return null rather than throw.
    Assert.assertNull(mapWith3Values.get(2));
  }

  public void testSize() throws Exception {
    // Size is expected to count all eleven keys, including the eight whose value is null.
    Assert.assertTrue(mapWith3Values.size() == 11);
    Assert.assertTrue(mapWithNoValues.size() == 0);
    Assert.assertTrue(mapWithNoValues.isEmpty());
    Assert.assertFalse(mapWith3Values.isEmpty());
  }

  public void testContains() throws Exception {
    Assert.assertTrue(mapWith3Values.containsValue(VALUE_1));
    Assert.assertFalse(mapWithNoValues.containsValue(VALUE_1));
    Assert.assertFalse(mapWith3Values.containsValue(FAKE_VALUE));
    // containsKey is called both with int literals and with Integer objects, and the two forms are
    // expected to agree; 6 is absent from keys.
    Assert.assertFalse(mapWith3Values.containsKey(6));
    Assert.assertTrue(mapWith3Values.containsKey(5));
    Assert.assertFalse(mapWithNoValues.containsKey(0));
    Assert.assertTrue(mapWith3Values.containsKey(FIVE));
    Assert.assertFalse(mapWith3Values.containsKey(SIX));
    Assert.assertFalse(mapWithNoValues.containsKey(SIX));
    // A null key is expected to give false, not an exception.
    Assert.assertFalse(mapWith3Values.containsKey(null));
  }

  public void testKeySet() throws Exception {
    Set keySet1 = mapWith3Values.keySet();
    Set keySet2 = anotherMapWith3Values.keySet();
    Set keySet3 = mapWithNoValues.keySet();
    Assert.assertNotNull(keySet1);
    Assert.assertNotNull(keySet2);
    Assert.assertNotNull(keySet3);
    Assert.assertEquals(keySet1, keySet2);
    Assert.assertFalse(keySet1.equals(keySet3));
    Assert.assertEquals(keySet1.hashCode(), keySet2.hashCode());
    // The array of toArray is the caller's own: writing to it leaves the map's keys alone.
    Object[] keyArray = keySet1.toArray();
    keyArray[1] = "five";
    Assert.assertEquals(VALUE_5, mapWith3Values.get(5));
  }

  /**
   * The HashMap holds the same eleven pairs with boxed keys; equality is checked in both
   * directions and the hash codes must match, as the Map contract requires for equal maps.
   */
  public void testEqualsOtherMaps() throws Exception {
    Map other = new HashMap();
    for (int i = 0; i < keys.length; i++) {
      other.put(new Integer(keys[i]), values[i]);
    }
    Assert.assertEquals(other, mapWith3Values);
    Assert.assertEquals(mapWith3Values, other);
    Assert.assertEquals(other.hashCode(), mapWith3Values.hashCode());
    Assert.assertFalse(mapWith3Values.equals(mapWithNoValues));
  }

  public void testEntrySet() throws Exception {
    Set entrySet1 = mapWith3Values.entrySet();
    Set entrySet2 = anotherMapWith3Values.entrySet();
    Set entrySet3 = mapWithNoValues.entrySet();
    Assert.assertNotNull(entrySet1);
    Assert.assertNotNull(entrySet2);
    Assert.assertNotNull(entrySet3);
    Assert.assertEquals(entrySet1, entrySet2);
    Assert.assertFalse(entrySet1.equals(entrySet3));
    Assert.assertEquals(entrySet1.hashCode(), entrySet2.hashCode());
  }

  public void testEntrySetIterators() throws Exception {
    Set entrySet1 = mapWith3Values.entrySet();
    Set entrySet2 = mapWithNoValues.entrySet();
    Iterator it1 = entrySet1.iterator();
    Iterator it2 = entrySet2.iterator();
    Map.Entry me1 = null;
    int i = 0;
    // The entry iterator is expected to return pairs in constructor order, so entry i is compared
    // with keys[i] and values[i].
    while (it1.hasNext()) {
      me1 = (Map.Entry) it1.next();
      Assert.assertEquals(me1.getKey(), new Integer(keys[i]));
      Assert.assertEquals(me1.getValue(), values[i]);
      i++;
    }
    Assert.assertFalse(it2.hasNext());
  }

  public void testKeySetIterators() throws Exception {
    Set keySet1 = mapWith3Values.keySet();
    Set keySet2 = mapWithNoValues.keySet();
    Set keySet3 = anotherMapWith3Values.keySet();
    Iterator it1 = keySet1.iterator();
    Iterator it2 = keySet2.iterator();
    Iterator it3 = keySet3.iterator();
    // keyList is expected to list keys in the same order as the key set's iterator; the second
    // loop then checks that the other map, built from the same arrays, gives the same value at
    // each position.
    List li1 = mapWith3Values.keyList();
    int i = 0;
    while (it1.hasNext()) {
      Assert.assertEquals(li1.get(i), it1.next());
      Assert.assertEquals(mapWith3Values.get(li1.get(i)), values[i]);
      i++;
    }
    i = 0;
    while (it3.hasNext()) {
      Assert.assertEquals(mapWith3Values.get(li1.get(i)), anotherMapWith3Values.get(it3.next()));
      i++;
    }
    Assert.assertFalse(it2.hasNext());
  }
}
