/*
 * Collects the log4j package's tests into one named JUnit suite, which holds only
 * TestLogSnapshots.
 */
package de.obnefen.common.log4j;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.log4j");

        suite.addTest(new TestSuite(TestLogSnapshots.class));
        return suite;
    }
}
