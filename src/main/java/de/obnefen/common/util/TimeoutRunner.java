package de.obnefen.common.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TimeoutRunner executes a unit of work in a separate thread with 
 * a timeout. This class is abstract and specific implementations
 * should extend TimeoutRunner and implement the execute() method.
 */
public abstract class TimeoutRunner extends Thread implements Runnable {
	/**
	 * run() refuses to work unless the thread was started through execute(long).
	 */
	private boolean initialized = false;
	private boolean timedOut = false;
	private boolean completed = false;
	private Throwable exception = null;
	private Object result = null;

	/** Logging facility */
	protected Log log = LogFactory.getLog(this.getClass());

	/**
	 * Creates a new TimeoutRunner, that will execute a unit of work in a
	 * separate thread.
	 */
	public TimeoutRunner() {
		super();
	}

	/**
	 * Executes the unit of work. This method should be overridden by 
	 * every extending class.
	 * @throws Exception
	 * @return Object
	 */
	protected abstract Object execute() throws Exception;

	/**
	 * executes a unit of work that might timeout or abort with an exception.
	 * @param timeout the maximum time to wait for completion in milliseconds.
	 * @throws TimeoutRunner.TimeoutException if this TimeoutRunner times
	 *         out
	 * @throws Exception if any checked exception occurs
	 * @return Object the result of executing the unit of work
	 */
	public final Object execute(long timeout) throws TimeoutException, Exception {
		// Set before start(), so the new thread sees it. Because this is a Thread, execute(long)
		// can start it only once per instance.
		initialized = true;
		start();    // start the runner thread
		try {
			// An interrupt ends the wait early and falls through to the checks below. It is
			// reported as a timeout unless the work has already finished.
			this.join(timeout); // calling thread waits until runner thread completes
		} catch (InterruptedException e) {
			log.debug("TimeoutRunner thread interrupted", e);
		}
		// Shares the lock with the end of run(). Either the caller sees completed or run() sees
		// timedOut, never both.
		synchronized(this) {
			if (exception != null) {
				// When the caller sees an exception, it takes precedence over a timeout.
				if (exception instanceof Exception) {
					throw (Exception)exception;
				} else if (exception instanceof Error) {
					throw (Error)exception;
				} else {
					throw new RuntimeException(
						"Unexpected Throwable subclass: " 
							+ exception.toString());
				}
			} else if (!completed) {
				log.debug("Timeout occurred in TimeoutRunner.execute()");
				// run() reads this under the same lock to send cleanup to afterTimeout.
				timedOut = true;
				throw new TimeoutException(timeout);
			} else {
				return result;
			}
		}
	}
	
	/**
	 * Thread runner method.
	 */
	public final void run() {
		if (!initialized) {
			throw new IllegalStateException("TimeoutRunner not initialized");
		}

		try {
			// Catches Throwable so that Errors are also handed back to the caller.
			result = execute();
		} catch (Throwable e) {
			log.debug("Exception in TimeoutRunner.execute()", e);
			exception = e;
		}

		synchronized(this) {
			completed = true;
			if (exception != null) {
				// exception occurred during execute
				afterException(exception);
			} else if (timedOut) {
				// execute() timed out but this 
				// thread still ran and gave us a result
				log.debug("Cleaning up after timeout");
				afterTimeout(result);
				// Dropped because the caller already got TimeoutException and will never read it.
				result = null;
			} else {
				// all OK
				afterCompletion(result);
			}
		}
	}

	/**
	 * Override in subclass for cleanup code after this object timed out and TimeoutException
	 * has been thrown in TimeoutRunner.execute(). Use this to release system resources that
	 * might have been reserved during execution. Note that the return value of execute()
	 * will not be visible.
	 * @param resultOfExecute The return value of execute()
	 */
	protected void afterTimeout(Object resultOfExecute) {
	}

	/**
	 * Override in subclass for cleanup code after exception has been thrown
	 * during execute().
	 * @param throwable The exception thrown during execution.
	 */
	protected void afterException(Throwable throwable) {
	}

	/**
	 * Override in subclass for cleanup code after this object completed successfully.
	 * @param resultOfExecute The return value of execute()
	 */
	protected void afterCompletion(Object resultOfExecute) {
	}

	/**
	 * Thrown from TimeoutRunner.execute() when TimeoutRunner times out.
	 *
	 */
	public static class TimeoutException extends Exception {
		public TimeoutException(long timeout) {
			// Message example: "TimeoutRunner timed out after 100ms".
			super("TimeoutRunner timed out after " + timeout + "ms");
		}
	}

}
