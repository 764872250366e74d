package de.obnefen.common.log4j;

import org.apache.log4j.Appender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * An appender that keeps a given number of {@link LoggingEvent}s
 * in a buffer. The buffer can be dumped with {@link LogSnapshotManager}.<p>
 *
 * The buffer size can be configured, see {@link RollingLogEventBuffer}
 * for details.<p>
 *
 * Example configuration for log4j:
 * <pre>
 log4j.appender.snapshot=de.obnefen.common.log4j.RollingBufferAppender
 </pre>
 */
public class RollingBufferAppender extends ConfigSpyingAppender implements Appender {
    /**
     * All instances share the single buffer, so events from every configured appender of this
     * class end up in one ring.
     */
    private RollingLogEventBuffer buffer = RollingLogEventBuffer.instance();

    /**
     * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
     */
    protected void append(LoggingEvent event) {
        // The raw event is kept without formatting. The layout is applied only when a snapshot
        // writes it out. log4j fills thread name and NDC from the thread that first asks, so they
        // are asked for here, in the logging thread.
        event.getThreadName();
        event.getNDC();
        buffer.store(event);
    }

    /**
     * Does nothing.
     *
     * @see org.apache.log4j.Appender#close()
     */
    public void close() {
    }

    /**
     * Doesn't require a layout.
     *
     * @see org.apache.log4j.Appender#requiresLayout()
     */
    public boolean requiresLayout() {
        return false;
    }
}
