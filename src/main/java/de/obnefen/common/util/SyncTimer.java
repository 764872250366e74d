package de.obnefen.common.util;

/**
 * A special timer class for synchronized execution. The class does not depend on
 * <code>java.util.Timer</code> to schedule tasks concurrently but simply sends a
 * notification based on the time elapsed since the last notification.
 * <p>
 * Objects of this class can only be used in synchronized execution.
 * </p>
 * <p>
 * The following code sends a notification every five seconds:
 * </p>
 * 
 * <pre>
 * SyncTimer myTimer = new SyncTimer(myListener, 5000, true, false);
 * for (;;) {
 *   myTimer.notifyListener(myValue); // will call myListener.onTimer(myValue) if necessary
 *   Thread.sleep(100); // Relax.
 * }
 * </pre>
 */
public class SyncTimer {

  public static interface Listener {
    public void onTimer(Object o) throws ListenerException;
  }

  /**
   * The message is copied from t. The original is only reachable through getWrappedException, not
   * getCause.
   */
  public static class ListenerException extends Exception {

    private Throwable rootCause;

    public ListenerException(Throwable t) {
      super(t.getMessage());
      rootCause = t;
    }

    public Throwable getWrappedException() {
      return rootCause;
    }
  }

  private Listener listener;
  private long interval;
  private long lastEvent;
  private boolean active;
  private boolean notifying;

  public SyncTimer(Listener listener, long intervalMS, boolean initiallyActive,
      boolean initiallyPending) {
    this.listener = listener;
    this.interval = intervalMS;
    lastEvent = System.currentTimeMillis();
    active = initiallyActive;
    notifying = false;
    // Back-dating by one interval makes the first notifyListener call fire at once.
    if (initiallyPending)
      lastEvent -= intervalMS;
  }

  /**
   * Notify listener if timer is pending. If a timer is pending it will be adjusted to
   * ensure the full time span until the next call to this method.
   */
  public boolean notifyListener(Object o) throws ListenerException {
    if (active) {
      long now = System.currentTimeMillis();
      if (isPending(now)) {
        // Guards against onTimer calling back into notifyListener.
        if (notifying)
          return false; // Re-entrant call while the listener is being notified
        notifying = true;
        try {
          listener.onTimer(o);
        }
        finally {
          // Runs even when the listener throws, so a failing listener is not retried until a full
          // interval has passed. The interval counts from before the call, not from when it ends.
          lastEvent = now;
          notifying = false;
        }
        return true;
      }
    }
    return false;
  }

  public boolean isPending() {
    return isPending(System.currentTimeMillis());
  }

  public boolean isPending(long now) {
    // Always false while inactive. An interval of 0 or less is pending on every call.
    if (active && (now - lastEvent) >= interval)
      return true;
    else
      return false;
  }

  public long nextNotification() {
    // Ignores active, so it returns a time even for an inactive timer.
    return lastEvent + interval;
  }

  public boolean isActive() {
    return active;
  }

  public long getInterval() {
    return interval;
  }

  public void setActive(boolean active, boolean adjust) {
    this.active = active;
    if (adjust)
      lastEvent = System.currentTimeMillis();
  }

  public void setPending() {
    // Relative back-dating: it makes the timer pending, or keeps it pending if it already was.
    lastEvent -= interval;
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }
}
