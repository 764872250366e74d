/*
 * Collects the jdbc package's tests, TestDynaBeanStatements, into one named JUnit suite.
 */
package de.obnefen.common.jdbc;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.jdbc");

        suite.addTest(new TestSuite(TestDynaBeanStatements.class));
        return suite;
    }
}
