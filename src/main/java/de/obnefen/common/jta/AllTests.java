/*
 * Collects the jta package's tests, TestUserTransactionFactories, into one named JUnit suite.
 */
package de.obnefen.common.jta;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.jta");

        suite.addTest(new TestSuite(TestUserTransactionFactories.class));
        return suite;
    }
}
