/*
 * Groups the two provider test classes into one JUnit suite, adding the dynamic provider tests
 * first and then the static properties tests.
 */
package de.obnefen.ubitrans.providers;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Runs all de.obnefen.ubitrans.providers tests.
 */
public class AllTests {

  public static Test suite() {
    TestSuite suite = new TestSuite("Test for de.obnefen.ubitrans.providers");

    suite.addTest(new TestSuite(TestDynamicPropertiesBundleProvider.class));
    suite.addTest(new TestSuite(TestPropertiesBundleProvider.class));

    return suite;
  }
}
