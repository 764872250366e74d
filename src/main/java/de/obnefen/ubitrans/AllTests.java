/*
 * Builds one JUnit suite for this package from five test classes, two of them in subpackages, and
 * then appends the providers package's own nested suite so that all of them run together.
 */
package de.obnefen.ubitrans;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for de.obnefen.ubitrans.
 */
public class AllTests {
	public static Test suite() {
		TestSuite suite = new TestSuite("Test for de.obnefen.ubitrans");
		
		suite.addTest(new TestSuite(TestBundleDescriptor.class));
		suite.addTest(new TestSuite(de.obnefen.ubitrans.providers.TestPropertiesBundleProvider.class));
		suite.addTest(new TestSuite(TestTranslationBroker.class));
		suite.addTest(new TestSuite(TestUbitransMessageProvider.class));
		suite.addTest(new TestSuite(de.obnefen.ubitrans.struts.TestStruts.class));
		
		suite.addTest(de.obnefen.ubitrans.providers.AllTests.suite());
		
		return suite;
	}
}
