/*
 * Builds one JUnit suite from three test classes for the i18n package. Two of them are loaded by
 * name through loadClass and cached in static fields; the third is referenced directly.
 */
package de.obnefen.common.i18n;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Test for de.obnefen.common.i18n");
        //$JUnit-BEGIN$
        Class dateTimeTest = AllTests.dateTimeTestClass;
        // The loaded class is cached in a static field, so later suite() calls skip the name
        // lookup.
        if (dateTimeTest == null) {
        	dateTimeTest = AllTests.dateTimeTestClass = AllTests.loadClass("de.obnefen.common.i18n.DateTimeMessageCompositeTest");
        }
        suite.addTest(new TestSuite(dateTimeTest));
        Class percentageTest = AllTests.percentageTestClass;
        if (percentageTest == null) {
          	percentageTest = AllTests.percentageTestClass = AllTests.loadClass("de.obnefen.common.i18n.TestPercentageMessageComposite");
          }
          suite.addTest(new TestSuite(percentageTest));
        suite.addTest(new TestSuite(TestMessageFormatter.class));
        //$JUnit-END$
        return suite;
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so suite() declares no checked exception and a missing test
            // class fails at once.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class dateTimeTestClass;
    static Class percentageTestClass;
}
