/*
 * Checks TimeoutRunner's three outcomes (completion, exception and timeout) with a subclass whose
 * work sleeps for a given number of milliseconds and then either returns "ok" or throws. Each test
 * compares the sleep with the timeout passed to execute(long), catches TimeoutException separately
 * from other exceptions, and then reads the flags set by the callbacks. The callbacks run on the
 * runner thread and may still be pending when execute(long) gives up, so the tests call join()
 * before reading any flag. Each runner is a Thread and can be started only once, so every test and
 * trial creates a new one.
 */
package de.obnefen.common.util;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Tests TimeoutRunner.
 */
public class TestTimeoutRunner extends TestCase {
	/** Test class */
	public static class TimeoutTestRunner extends TimeoutRunner {
		/**
		 * Milliseconds that execute() sleeps, which decides whether the runner beats the timeout.
		 */
		private long waitInterval;
		/**
		 * Must be set before execute(long) starts the thread, because execute() reads it after its
		 * sleep.
		 */
		boolean throwException;
		/**
		 * The three flags are set inside TimeoutRunner's synchronized block on the runner thread;
		 * tests read them only after join(), which makes the writes visible.
		 */
		boolean afterTimeoutExecuted;
		boolean afterExceptionExecuted;
		boolean afterCompletionExecuted;
		final TestTimeoutRunner owner;

		public TimeoutTestRunner(TestTimeoutRunner owner, long waitInterval) {
			this.owner = owner;
			this.throwException = false;
			this.afterTimeoutExecuted = false;
			this.afterExceptionExecuted = false;
			this.afterCompletionExecuted = false;
			this.waitInterval = waitInterval;
		}

		protected Object execute() throws Exception {
			// The sleep is almost the whole run time, so the outcome follows from waitInterval
			// compared with the timeout.
			Thread.sleep(waitInterval);
			if (throwException) {
				throw new Exception("Checked exception");
			} else {
				return "ok";
			}
		}

		protected void afterCompletion(Object resultOfExecute) {
			// The flag is set only if the result matches.
			Assert.assertEquals("ok", resultOfExecute);
			afterCompletionExecuted = true;
		}

		protected void afterException(Throwable throwable) {
			Assert.assertNotNull(throwable);
			afterExceptionExecuted = true;
		}

		protected void afterTimeout(Object resultOfExecute) {
			// afterTimeout still receives execute()'s return value, because the runner ran to the
			// end after the caller had already marked the timeout.
			Assert.assertEquals("ok", resultOfExecute);
			afterTimeoutExecuted = true;
		}

		public boolean isAfterCompletionExecuted() {
			return afterCompletionExecuted;
		}
		public boolean isAfterExceptionExecuted() {
			return afterExceptionExecuted;
		}
		public boolean isAfterTimeoutExecuted() {
			return afterTimeoutExecuted;
		}

		public void setThrowException(boolean b) {
			throwException = b;
		}
	}

	public TestTimeoutRunner() {
	}
	public TestTimeoutRunner(String s) {
		super(s);
	}

	/**
	 * The 100 ms sleep is well inside the 1000 ms timeout, so join(timeout) returns only after
	 * run() has finished its callback and no extra join is needed.
	 */
	public void testRegularExecution() throws Exception {
		TimeoutTestRunner runner = new TimeoutTestRunner(this, 100);
		String result = (String)runner.execute(1000);
		Assert.assertEquals("ok", result);
		Assert.assertTrue(runner.isAfterCompletionExecuted());
		Assert.assertFalse(runner.isAfterExceptionExecuted());
		Assert.assertFalse(runner.isAfterTimeoutExecuted());
	}

	public void testTimeout() throws Exception {
		TimeoutTestRunner runner = new TimeoutTestRunner(this, 300);
		boolean timeoutExceptionThrown = false;
		try {
			// The runner sleeps 300 ms, so this call throws after about 100 ms while the runner
			// thread is still sleeping.
			runner.execute(100);
		} catch (TimeoutRunner.TimeoutException e) {
			timeoutExceptionThrown = true;
		}
		// Waits the remaining time so that afterTimeout has run before the flags are checked.
		runner.join();
		Assert.assertTrue(timeoutExceptionThrown);
		Assert.assertFalse(runner.isAfterCompletionExecuted());
		Assert.assertFalse(runner.isAfterExceptionExecuted());
		Assert.assertTrue(runner.isAfterTimeoutExecuted());
	}

	public void testException() throws Exception {
		TimeoutTestRunner runner = new TimeoutTestRunner(this, 100);
		runner.setThrowException(true);
		boolean timeoutExceptionThrown = false;
		boolean plainExceptionThrown = false;
		try {
			// The checked exception from execute() is rethrown as it is, so the second catch takes
			// it and the first does not.
			runner.execute(300);
		} catch (TimeoutRunner.TimeoutException e) {
			timeoutExceptionThrown = true;
		} catch (Exception e) {
			plainExceptionThrown = true;
		}
		runner.join();
		Assert.assertTrue(plainExceptionThrown);
		Assert.assertFalse(timeoutExceptionThrown);
		Assert.assertFalse(runner.isAfterCompletionExecuted());
		Assert.assertTrue(runner.isAfterExceptionExecuted());
		Assert.assertFalse(runner.isAfterTimeoutExecuted());
	}

	public void testTimeoutAndException() throws Exception {
		TimeoutTestRunner runner = new TimeoutTestRunner(this, 500);
		runner.setThrowException(true);
		boolean timeoutExceptionThrown = false;
		boolean plainExceptionThrown = false;
		try {
			// The runner sleeps 500 ms against a 200 ms timeout, so the caller sees only the
			// TimeoutException.
			runner.execute(200);
		} catch (TimeoutRunner.TimeoutException e) {
			timeoutExceptionThrown = true;
		} catch (Exception e) {
			plainExceptionThrown = true;
		}
		runner.join();
		Assert.assertFalse(plainExceptionThrown);
		Assert.assertTrue(timeoutExceptionThrown);
		Assert.assertFalse(runner.isAfterCompletionExecuted());
		// Once the runner's own exception arrives, run() picks the exception branch ahead of the
		// timedOut branch, so afterException fires rather than afterTimeout.
		Assert.assertTrue(runner.isAfterExceptionExecuted());
		Assert.assertFalse(runner.isAfterTimeoutExecuted());
	}

	/** This test might fail occasionally although the system behaves correctly...*/
	public void testCriticalTiming() throws Exception {
		// The loop runs from 0 to TRIALS inclusive, giving 51 runners, with waits from 50 to 350
		// ms in steps of 6.
		final int TRIALS = 50;
		boolean hadTimeout = false;
		boolean didComplete = false;
		for (int i = 0; i <= TRIALS; i++) {
			// Waits span 50 to 350 ms around the 200 ms timeout, so both outcomes are expected even
			// on a loaded machine. Near 200 ms either one may happen.
			TimeoutTestRunner runner = new TimeoutTestRunner(this, 50+6*i);
			boolean timeoutExceptionThrown = false;
			boolean plainExceptionThrown = false;
			String result = null;
			try {
				result = (String)runner.execute(200);
			} catch (TimeoutRunner.TimeoutException e) {
				timeoutExceptionThrown = true;
			} catch (Exception e) {
				plainExceptionThrown = true;
			}
			// throwException is never set here, so any other exception would be a failure.
			Assert.assertFalse(plainExceptionThrown);
			runner.join(); // make sure runner finishes before we call any isX...() methods
			if (timeoutExceptionThrown) {
				hadTimeout = true;
				Assert.assertFalse(runner.isAfterCompletionExecuted());
				Assert.assertFalse(runner.isAfterExceptionExecuted());
				Assert.assertTrue(runner.isAfterTimeoutExecuted());
			} else {
				didComplete = true;
				Assert.assertEquals("ok", result);
				Assert.assertTrue(runner.isAfterCompletionExecuted());
				Assert.assertFalse(runner.isAfterExceptionExecuted());
				Assert.assertFalse(runner.isAfterTimeoutExecuted());
			}
		}
		// Across all trials at least one run must time out and at least one must complete.
		Assert.assertTrue(hadTimeout);
		Assert.assertTrue(didComplete);
	}
}
