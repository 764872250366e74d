package de.obnefen.common.log4j;

import de.obnefen.common.config.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A singleton-class that maintains a rolling log event buffer and
 * allows to dump that buffer filtered by thread into an
 * appender.<p>
 *
 * <u>Configuration:</u>
 * <ul>
 * <li><code>de.obnefen.log4j.rollingBufferSize</code> (optional, default: 500)
 * </ul>
 */
public class RollingLogEventBuffer {
    /** Configuration key for buffer size. */
    public static final String BUFFER_SIZE_KEY = "de.obnefen.log4j.rollingBufferSize";

    /**
     * Built when the class loads, so the buffer size is read from Configuration exactly once.
     * Changing the property later has no effect.
     */
    private static RollingLogEventBuffer instance = new RollingLogEventBuffer();

    /**
     * Must be at least 1. A negative value fails when the class initializes, and 0 makes the first
     * store() fail. While Configuration itself is still loading (its logging built this buffer),
     * the default applies.
     */
    private int bufferSize = Configuration.instance() == null ? 500
        : Configuration.instance().getIntProperty(BUFFER_SIZE_KEY, 500);
    private int bufferPos = 0;
    private LoggingEvent[] buffer = new LoggingEvent[bufferSize];

    /**
     * Creates a new buffer. For internal use only.
     */
    private RollingLogEventBuffer() {
    }

    /**
     * Gives you the singleton buffer.
     */
    public static RollingLogEventBuffer instance() {
        return instance;
    }

    /**
     * Stores a log event into the buffer.
     * <b>Note:</b> This overwrites the oldest entry, because it's
     * a rolling buffer. <code>bufferSize</code> is the maximum
     * number of log events kept in the buffer.
     *
     * @param event the event to store
     */
    public synchronized void store(LoggingEvent event) {
        buffer[bufferPos] = event;
        // bufferPos always points at the oldest slot, or at the next free one before the ring has
        // filled. Example with size 3: after storing e1 to e4, bufferPos is 1, and e2 in slot 1 is
        // the oldest.
        bufferPos = (bufferPos + 1) % bufferSize;
    }

    /**
     * Dumps this buffer's log events into the given appenders
     * filtered by thread, ie. only one thread's log events are
     * written.
     *
     * @param threadName the thread whose events are written, or <code>null</code> for all
     * @param apps an array of appenders
     */
    public void appendTo(String threadName, Appender[] apps) {
        // extract() copies the events under the lock, then appending runs unlocked. Slow appenders
        // therefore do not block store().
        List events = new ArrayList(bufferSize);
        Iterator it;

        extract(threadName, events);
        it = events.iterator();
        while (it.hasNext()) {
            LoggingEvent event = (LoggingEvent) it.next();

            for (int i = 0; i < apps.length; i++) {
                apps[i].doAppend(event);
            }
        }
    }// appendTo(threadName, apps)

    /**
     * Dumps this buffer's log events into a given appender
     * filtered by thread, ie. only one thread's log events are
     * written.
     *
     * @param threadName the thread whose events are written, or <code>null</code> for all
     * @param app the target appender
     */
    public void appendTo(String threadName, Appender app) {
        appendTo(threadName, new Appender[]{app});
    }// appendTo(threadName, app)

    /**
     * Extracts the log events for one thread from the buffer, oldest first.
     * If <code>threadName</code> is <code>null</code>, all logging events
     * will be extracted.
     *
     * @param threadName the thread which messages should be
     * extracted, or <code>null</code> for all
     * @param events [out] list for result
     */
    private synchronized void extract(String threadName, List events) {
        LoggingEvent event;

        for (int i = 0; i < bufferSize; i++) {
            // Starting at bufferPos gives oldest-first order. Slots never filled are still null
            // and are skipped.
            event = buffer[(bufferPos + i) % bufferSize];
            if (event != null) {
                // Events whose thread name is null only match a null filter.
                if (threadName == null || threadName.equals(event.getThreadName())) {
                    events.add(event);
                }
            }
        }
    }// extract()
}// RollingLogEventBuffer
