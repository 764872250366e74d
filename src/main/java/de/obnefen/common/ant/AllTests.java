/*
 * Collects the ant package's test classes into the suite that the parent package suite nests.
 */
package de.obnefen.common.ant;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Test for de.obnefen.common.ant");
        //$JUnit-BEGIN$
        suite.addTestSuite(ResourceBundleSynchronizerTest.class);
        // Added as whole classes, not single tests.
        suite.addTestSuite(TestAntTasks.class);
        //$JUnit-END$
        return suite;
    }

}
