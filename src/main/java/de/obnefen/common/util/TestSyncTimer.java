/*
 * Drives SyncTimer with a listener that records each notified object in a list, then compares the
 * list with the calls expected to have fired. In these tests the constructor takes the listener,
 * the interval in milliseconds, whether the timer is active and whether its first call fires at
 * once. A call returns true only when it reached the listener.
 */
package de.obnefen.common.util;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class TestSyncTimer extends TestCase {

    /**
     * JUnit 3 creates one instance per test method, so each test gets a fresh list.
     */
    private List notified = new ArrayList();

    private SyncTimer.Listener listener = new SyncTimer.Listener() {
        public void onTimer(Object o) {
            notified.add(o);
        }
    };

    public TestSyncTimer(String name) {
        super(name);
    }

    public void testFirstNotification() throws Exception {
        SyncTimer pending = new SyncTimer(listener, 60000, true, true);
        assertTrue(pending.notifyListener("first"));
        // the full interval must pass before the next one
        assertFalse(pending.notifyListener("second"));
        SyncTimer waiting = new SyncTimer(listener, 60000, true, false);
        assertFalse(waiting.notifyListener("third"));
        assertEquals("[first]", notified.toString());
    }

    public void testRepeatedNotifications() throws Exception {
        SyncTimer timer = new SyncTimer(listener, 500, true, false);
        // The timer is not pending, so nothing fires until 500 ms have passed. After 600 ms b
        // fires, c comes too soon, and setPending lets d through at once.
        assertFalse(timer.notifyListener("a"));
        Thread.sleep(600);
        assertTrue(timer.notifyListener("b"));
        assertFalse(timer.notifyListener("c"));
        timer.setPending();
        assertTrue(timer.notifyListener("d"));
        assertEquals("[b, d]", notified.toString());
    }

    public void testInactive() throws Exception {
        SyncTimer timer = new SyncTimer(listener, 0, false, true);
        assertFalse(timer.isPending());
        assertFalse(timer.notifyListener("a"));
        // With interval 0 the first call after activation fires.
        timer.setActive(true, false);
        assertTrue(timer.notifyListener("b"));
        assertEquals("[b]", notified.toString());
    }

    public void testListenerException() throws Exception {
        final RuntimeException cause = new IllegalStateException("failed");
        SyncTimer timer = new SyncTimer(new SyncTimer.Listener() {
            public void onTimer(Object o) throws SyncTimer.ListenerException {
                throw new SyncTimer.ListenerException(cause);
            }
        }, 60000, true, true);
        try {
            timer.notifyListener("a");
            fail("ListenerException expected");
        } catch (SyncTimer.ListenerException e) {
            // The thrown ListenerException reaches the caller with the listener's cause inside.
            assertSame(cause, e.getWrappedException());
        }
        // not retried before the interval has passed
        assertFalse(timer.isPending());
    }
}
