/*
 * Checks that getTimestampMillis returns exactly the millisecond a Timestamp was built from,
 * sampling the current time 100 times, 100 ms apart, so varied millisecond values are covered.
 */
package de.obnefen.common.util;

import java.sql.Timestamp;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Unit tests for {@link DateUtil}.
 * 
 */
public class DateUtilTest extends TestCase {

	public DateUtilTest(final String name) {
		super(name);
	}

	public void testGetTimestampMillis() throws Exception {
		Timestamp ts;
		long millis;
		long comp;
		
		for (int i = 0; i < 100; i++) {
			millis = System.currentTimeMillis();
			ts = new Timestamp(millis);
			comp = DateUtil.getTimestampMillis(ts);
			Assert.assertEquals(millis, comp);
			Thread.sleep(100L);
		}
 	}
}
