/*
 * Gathers the JUnit 3 suites of the listed subpackages into one suite, so a single runner call on
 * suite() runs them all.
 */
package de.obnefen.common;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        // Each addTest below nests a subpackage's own suite() result, so that subpackage decides
        // which test classes it contributes.
        TestSuite suite = new TestSuite("Package suite de.obnefen.common");
        //$JUnit-BEGIN$
        suite.addTest(de.obnefen.common.ant.AllTests.suite());
        suite.addTest(de.obnefen.common.blowfish.AllTests.suite());
        suite.addTest(de.obnefen.common.config.AllTests.suite());
        suite.addTest(de.obnefen.common.i18n.AllTests.suite());
        suite.addTest(de.obnefen.common.io.AllTests.suite());
        suite.addTest(de.obnefen.common.jdbc.AllTests.suite());
        suite.addTest(de.obnefen.common.jta.AllTests.suite());
        suite.addTest(de.obnefen.common.junit.AllTests.suite());
        suite.addTest(de.obnefen.common.log4j.AllTests.suite());
        suite.addTest(de.obnefen.common.mail.AllTests.suite());
        suite.addTest(de.obnefen.common.ojb.AllTests.suite());
        suite.addTest(de.obnefen.common.servlet.AllTests.suite());
        suite.addTest(de.obnefen.common.ticket.AllTests.suite());
        // A subpackage left off this list is not run by this suite.
        suite.addTest(de.obnefen.common.util.AllTests.suite());
        //$JUnit-END$
        return suite;
    }

}
