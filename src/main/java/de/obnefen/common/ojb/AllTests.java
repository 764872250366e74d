/*
 * Collects the OJB package's tests into one named JUnit suite, which holds only TestOjb.
 */
package de.obnefen.common.ojb;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.ojb");

        suite.addTest(new TestSuite(TestOjb.class));
        return suite;
    }
}
