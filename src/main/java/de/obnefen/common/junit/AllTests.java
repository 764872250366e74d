/*
 * Collects the junit package's tests, TestObneFenTestRunner, into one named JUnit suite.
 */
package de.obnefen.common.junit;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.junit");

        suite.addTest(new TestSuite(TestObneFenTestRunner.class));
        return suite;
    }
}
