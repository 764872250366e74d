/*
 * Builds one JUnit suite that runs three test classes. The first two are looked up by name and
 * cached in the static fields, and the third is added through its class literal.
 */
package de.obnefen.common.blowfish;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {
    static Class blowfishTestClass, blowfishSignatureTestClass;

    public static Test suite() {
        TestSuite suite = new TestSuite("Test for de.obnefen.common.blowfish");
        Class clazz;
        // On the first call the cache is empty, so the class is loaded by name. A missing class is
        // rethrown as NoClassDefFoundError, an unchecked Error, because suite() declares no
        // checked exceptions.
        if (( clazz = blowfishTestClass) == null) {
            try {
                clazz = Class.forName("de.obnefen.common.blowfish.TestBlowfish");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            blowfishTestClass = clazz;
        }
        suite.addTest(new TestSuite(clazz));
        if ((clazz = blowfishSignatureTestClass) == null) {
            try {
                clazz = Class.forName("de.obnefen.common.blowfish.TestBlowfishSignature");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            blowfishSignatureTestClass = clazz;
        }
        suite.addTest(new TestSuite(clazz));
        suite.addTest(new TestSuite(TestKeyTool.class));
        return suite;
    }
}
