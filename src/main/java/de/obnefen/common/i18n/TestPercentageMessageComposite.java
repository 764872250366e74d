package de.obnefen.common.i18n;

import java.util.Locale;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Test for percentage MessageComposite
 * 
 */
public class TestPercentageMessageComposite
	extends TestCase {

	/**
	 * Constructor
	 */
	public TestPercentageMessageComposite() {
		super();
	}

	/**
	 * Check if format is as expected.
	 */
	public void testPercentage() {
		double x = 1.2d;
		PercentageMessageComposite c = new PercentageMessageComposite(x);
		String s = c.buildMessage(Locale.GERMANY);
		// don't care about the percentage sign's position
		Assert.assertTrue(s.indexOf('%') >= 0);
		// 1.2 formats as 120 percent. Only the digits are checked, because the German separator
		// and spacing around '%' may vary.
		Assert.assertTrue(s.indexOf("120") >= 0);
	}

}
