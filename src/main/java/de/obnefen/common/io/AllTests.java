/*
 * Collects the io package's tests, TestPatternFileFilter, into one named JUnit suite.
 */
package de.obnefen.common.io;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.io");

        suite.addTest(new TestSuite(TestPatternFileFilter.class));
        return suite;
    }
}
