/*
 * Builds a JUnit suite, named for the config package, that collects every test method of
 * ConfigurationTest.
 */
package de.obnefen.common.config;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Runs all tests of package <code>de.obnefen.common.config</code>.
 *
 */
public class AllTests {

    /**
     * JUnit 3 runners call this static method to get the suite to run.
     */
    public static Test suite() {

        TestSuite suite =
            new TestSuite("Test for de.obnefen.common.config");
        //$JUnit-BEGIN$
        suite.addTest(new TestSuite(ConfigurationTest.class));
        //$JUnit-END$
        return suite;
    }

}
