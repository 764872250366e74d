/*
 * Builds one JUnit suite for the package by adding a TestSuite for each test class. Ten test
 * classes are loaded by name through Class.forName and kept in static fields, so later calls to
 * suite() reuse the Class objects instead of looking them up again. The last four are named by
 * class literal and are bound when this class is compiled. A test class that is missing at run
 * time makes suite() fail with NoClassDefFoundError instead of being left out. Tests run in the
 * order in which they are added here.
 */
package de.obnefen.common.util;

import junit.framework.Test;
import junit.framework.TestSuite;

/** A class of all JUnit test cases in this package. */
public class AllTests {
  /**
   * Caches filled on first use, one for each class loaded by name; each stays null until a suite()
   * call resolves it and is not cleared afterwards. They are unsynchronized, so two concurrent
   * first calls may both look a class up, but both store the same Class object.
   */
  static Class arrayUtilTestCache;
  static Class dateUtilTestCache;
  static Class encodingAwareStringTruncatorTestCache;
  static Class testArrayMapCache;
  static Class testDecimalParserCache;
  static Class testGuidFactoryCache;
  static Class testSimpleTimePeriodCache;
  static Class testStringUtilCache;
  static Class testSyncTimerCache;
  static Class testTimeoutRunnerCache;


  /** Returns an instance of a TestSuite that runs all JUnit tests. */
  public static Test suite() {
    // JUnit runners show this name for the whole package suite.
    TestSuite suite = new TestSuite("Package suite de.obnefen.common.util");

    // The cache is read into a local first, so the rest of the block works on one value.
    Class clazz0 = arrayUtilTestCache;
    if (clazz0 == null) {
      try {
        clazz0 = Class.forName("de.obnefen.common.util.ArrayUtilTest");
      } catch (java.lang.ClassNotFoundException ex) {
        // The checked ClassNotFoundException becomes an Error, so suite() declares no checked
        // exception and a missing class stops the whole suite with the lookup's message.
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      // The field is set only after a successful lookup; a failed lookup leaves it null, so a
      // later call tries again.
      arrayUtilTestCache = clazz0; 
    }
    // TestSuite(Class) collects each public test method of the class, so new tests in
    // ArrayUtilTest are picked up without a change here.
    suite.addTest(new TestSuite(clazz0));

    Class clazz1 = dateUtilTestCache;
    if (clazz1 == null) {
      try {
        clazz1 = Class.forName("de.obnefen.common.util.DateUtilTest");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      dateUtilTestCache = clazz1; 
    }
    suite.addTest(new TestSuite(clazz1));

    Class clazz2 = encodingAwareStringTruncatorTestCache;
    if (clazz2 == null) {
      try {
        clazz2 = Class.forName("de.obnefen.common.util.EncodingAwareStringTruncatorTest");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      encodingAwareStringTruncatorTestCache = clazz2; 
    }
    suite.addTest(new TestSuite(clazz2));

    // From here the class names begin with Test instead of ending with it; lookup, caching and
    // adding follow the same pattern.
    Class clazz3 = testArrayMapCache;
    if (clazz3 == null) {
      try {
        clazz3 = Class.forName("de.obnefen.common.util.TestArrayMap");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      testArrayMapCache = clazz3; 
    }
    suite.addTest(new TestSuite(clazz3));

    Class clazz4 = testDecimalParserCache;
    if (clazz4 == null) {
      try {
        clazz4 = Class.forName("de.obnefen.common.util.TestDecimalParser");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      testDecimalParserCache = clazz4; 
    }
    suite.addTest(new TestSuite(clazz4));

    Class clazz5 = testGuidFactoryCache;
    if (clazz5 == null) {
      try {
        clazz5 = Class.forName("de.obnefen.common.util.TestGuidFactory");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      testGuidFactoryCache = clazz5; 
    }
    suite.addTest(new TestSuite(clazz5));

    Class clazz6 = testSimpleTimePeriodCache;
    if (clazz6 == null) {
      try {
        clazz6 = Class.forName("de.obnefen.common.util.TestSimpleTimePeriod");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      testSimpleTimePeriodCache = clazz6; 
    }
    suite.addTest(new TestSuite(clazz6));

    Class clazz7 = testStringUtilCache;
    if (clazz7 == null) {
      try {
        clazz7 = Class.forName("de.obnefen.common.util.TestStringUtil");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      testStringUtilCache = clazz7; 
    }
    suite.addTest(new TestSuite(clazz7));

    Class clazz8 = testSyncTimerCache;
    if (clazz8 == null) {
      try {
        clazz8 = Class.forName("de.obnefen.common.util.TestSyncTimer");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      testSyncTimerCache = clazz8; 
    }
    suite.addTest(new TestSuite(clazz8));

    Class clazz9 = testTimeoutRunnerCache;
    if (clazz9 == null) {
      try {
        clazz9 = Class.forName("de.obnefen.common.util.TestTimeoutRunner");
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.lang.NoClassDefFoundError(ex.getMessage());
      }
      testTimeoutRunnerCache = clazz9; 
    }
    suite.addTest(new TestSuite(clazz9));

    // Class literals need no cache field, and a missing class is reported when this class is
    // compiled, not when the suite runs.
    suite.addTest(new TestSuite(TestPhoneNumberFormat.class));
    suite.addTest(new TestSuite(TestBase64Encoder.class));
    suite.addTest(new TestSuite(TestUtilities.class));
    suite.addTest(new TestSuite(TestFactoryHelpers.class));

    return suite;
  }
}
