/*
 * Collects the servlet package's tests, here only TestServlets, into one named JUnit 3 suite.
 */
package de.obnefen.common.servlet;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.servlet");

        suite.addTest(new TestSuite(TestServlets.class));
        return suite;
    }
}
