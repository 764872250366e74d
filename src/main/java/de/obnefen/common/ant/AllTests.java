package de.obnefen.common.ant;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        // Has no tests, so running it reports nothing for this package.
        TestSuite suite = new TestSuite("Test for de.obnefen.common.ant");
        //$JUnit-BEGIN$
        //$JUnit-END$
        return suite;
    }

}
