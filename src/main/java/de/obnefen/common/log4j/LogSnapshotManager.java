package de.obnefen.common.log4j;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.io.PatternFileFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Manages snapshots of the log buffer kept by {@link
 * RollingLogEventBuffer} and the {@link RollingBufferAppender}.<p>
 *
 * <u>Configuration:</u>
 * <ul>
 * <li><code>de.obnefen.log4j.snapshotPath</code> (optional, default: current directory)
 * <li><code>de.obnefen.log4j.snapshotLogPattern</code> (optional, default: <code>
 *   %d %-5p %c{4} - %m%n</code>)
 * </ul>
 */
public class LogSnapshotManager {
    /** Configuration key name for the snapshot path (directory). */
    public static final String SNAPSHOT_PATH_KEY = "de.obnefen.log4j.snapshotPath";

    /** Configuration key name for the log pattern for snapshots. */
    public static final String LOG_PATTERN_KEY = "de.obnefen.log4j.snapshotLogPattern";

    /** Default log pattern for snapshots. */
    public static final String DEFAULT_PATTERN = "%d %-5p %c{4} - %m%n";

    /**
     * SimpleDateFormat keeps mutable state between calls, which is why buildSnapshotFileName is
     * synchronized. The "S" field is milliseconds and is not zero-padded.
     */
    private DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-S");

    /**
     * Creates a new manager.
     */
    public LogSnapshotManager() {
    }

    /**
     * Creates a snapshot log file for the given thread context and
     * puts it into the snapshot directory. Errors are silently ignored.<p>
     *
     * <b>Note:</b> The format for the snapshot file name is:
     * <pre><b>&lt;timestamp&gt; '-' &lt;snapshot id&gt; '.log'</b></pre>
     *
     * @param snapshotId the id of the snapshot
     * @param threadName the thread whose events are written,
     * or <code>null</code> for the current thread
     */
    public void createSnapshot(String snapshotId, String threadName) {
        FileWriter out = null;
        WriterAppender appender = null;

        // A null name means the calling thread here. Unlike RollingLogEventBuffer.appendTo, this
        // never dumps all threads.
        if (threadName == null) {
            threadName = Thread.currentThread().getName();
        }

        Configuration config = Configuration.instance();

        // Every exception is swallowed, including a missing directory or an unwritable file. The
        // caller gets no result either way.
        try {
            String directory = config.getProperty(SNAPSHOT_PATH_KEY, ".");
            String fileName = buildSnapshotFileName(snapshotId);
            File snapshotFile = new File(directory, fileName);
            PatternLayout layout = new PatternLayout(config.getProperty(LOG_PATTERN_KEY, DEFAULT_PATTERN));
            // FileWriter truncates an existing file. Two snapshots with the same id in the same
            // millisecond get the same name, and the later one replaces the earlier.
            out = new FileWriter(snapshotFile);
            // The header goes out before the appender exists, so it always comes before the
            // buffered events.
            out.write("Snapshot id: ");
            // A null id still produces a file named "...-null.log". Writing null here throws, and
            // the file is left holding only the partial header.
            out.write(snapshotId);
            out.write("\nThread name: ");
            out.write(threadName);
            out.write("\n");
            appender = new WriterAppender(layout, out);

            RollingLogEventBuffer eventBuffer = RollingLogEventBuffer.instance();
            eventBuffer.appendTo(threadName, appender);
        } catch (Exception e) {
        } finally {
            // closing the appender also closes the writer
            if (appender != null) {
                appender.close();
            } else if (out != null) {
                // The appender was never created, so the writer has to be closed on its own.
                try {
                    out.close();
                } catch (IOException ex) {
                    // cannot handle
                }
            }
        }
    }// createSnapshot()

    /**
     * Builds the file name for the given snapshot id.
     *
     * @param snapshotId the id for the snapshot
     * @return the file name
     */
    protected synchronized String buildSnapshotFileName(String snapshotId) {
        Date now = new Date();
        StringBuffer s = new StringBuffer(48);

        s.append(timestampFormat.format(now));
        s.append('-');
        s.append(snapshotId);
        s.append(".log");
        return s.toString();
    }

    /**
     * Lists snapshot files available according to pattern.
     *
     * @param fileNamePattern a pattern for filtering snapshots,
     * or <code>null</code> for all
     * @return the files
     */
    public File[] listSnapshots(String fileNamePattern) {
        Configuration config = Configuration.instance();
        String directory = config.getProperty(SNAPSHOT_PATH_KEY, ".");

        File directoryFile = new File(directory);
        // A null pattern lists every file in the directory, not only snapshots. If the path is
        // missing or is not a directory, the result is null.
        if (fileNamePattern != null) {
            return directoryFile.listFiles(new PatternFileFilter(fileNamePattern));
        } else {
            return directoryFile.listFiles();
        }
    }// listSnapshots()

    /**
     * Checks access to the snapshot directory. This method creates
     * a temporary file in the snapshot directory and then deletes it.
     *
     * @return <code>true</code> if access to the snapshot directory succeeded
     */
    public static boolean checkDirectoryAccess() {
        Configuration config = Configuration.instance();
        String directory = config.getProperty(SNAPSHOT_PATH_KEY, ".");
        File directoryFile = new File(directory);
        boolean accessOkay;
        File testFile;

        try {
            // Throws IOException if the directory is missing or not writable. Access also counts
            // as failed when the temporary file cannot be deleted again.
            testFile = File.createTempFile("pl24-", ".tmp", directoryFile);
            accessOkay = testFile.delete();
        } catch (IOException e) {
            accessOkay = false;
        }
        return accessOkay;
    }// checkDirectoryAccess()
}// LogSnapshotManager
