/*
 * Groups every test of this package into a single JUnit suite, currently holding only the
 * SimpleMail tests.
 */
package de.obnefen.common.mail;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Package suite de.obnefen.common.mail");

        suite.addTest(new TestSuite(TestSimpleMail.class));
        return suite;
    }
}
