/*
 * Checks per-thread log snapshots by starting its own main in a child JVM with a unique id, so
 * that Configuration is the first thing to load and log there. The child logs once from each of
 * two worker threads and once from main, and writes one snapshot per thread through
 * LogSnapshotManager. It then prints the paths of the matching snapshot files, one per line. The
 * test reads each file and checks its header and that it holds only its own thread's message. A
 * second test checks what ConfigSpyingAppender recorded while log4j loaded its configuration.
 */
package de.obnefen.common.log4j;

import de.obnefen.common.ant.TestAntTasks;
import de.obnefen.common.config.Configuration;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

import junit.framework.TestCase;

/**
 * Takes log snapshots in a program of its own (see {@link #main(String[])}), which touches
 * Configuration before anything else logs, as log4j.properties declares the buffer appender.
 */
public class TestLogSnapshots extends TestCase {

    public TestLogSnapshots(String name) {
        super(name);
    }

    /**
     * Logs from two worker threads, then snapshots each worker's events, with the given id as
     * prefix, and prints the snapshot files found.
     */
    public static void main(final String[] args) throws Exception {
        Configuration config = Configuration.instance();
        // The configured snapshot directory is created first; mkdirs only returns false when it
        // already exists.
        new File(config.getProperty(LogSnapshotManager.SNAPSHOT_PATH_KEY)).mkdirs();
        Thread[] workers = new Thread[2];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new Thread("worker-" + (i + 1)) {
                public void run() {
                    LogFactory.getLog(TestLogSnapshots.class).info("message from " + getName());
                }
            };
            workers[i].start();
            // Joining right after start runs the workers one after another, so each has logged its
            // line before the next starts and before main logs.
            workers[i].join();
        }
        LogFactory.getLog(TestLogSnapshots.class).info("message from main");
        LogSnapshotManager manager = new LogSnapshotManager();
        manager.createSnapshot(args[0] + "-worker-1", "worker-1");
        manager.createSnapshot(args[0] + "-worker-2", "worker-2");
        // Passing null as the thread name still gives a file that the test below expects to be
        // headed with thread name main and to hold main's message.
        manager.createSnapshot(args[0] + "-main", null);
        // Matches names containing "-<id>-" and ending in .log, e.g. for id run123 a file ending
        // "-run123-worker-1.log"; earlier runs with other ids are not picked up.
        File[] files = manager.listSnapshots("*-" + args[0] + "-*.log");
        for (int i = 0; i < files.length; i++) {
            System.out.println(files[i].getPath());
        }
    }

    public void testSnapshotPerThread() throws Exception {
        // The time-based id keeps this run's snapshot files apart from those of earlier runs in
        // the same directory.
        String id = "run" + System.currentTimeMillis();
        Process process = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), TestLogSnapshots.class.getName(), id})
            .start();
        // Standard output is read to its end before waitFor, and it holds only the printed paths;
        // split on newline gives one path per element.
        String[] files = TestAntTasks.read(process.getInputStream(), "UTF-8").split("\n");
        // The child's error output is the message, so a failed child shows why it exited with a
        // code other than 0.
        assertEquals(TestAntTasks.read(process.getErrorStream(), "UTF-8"), 0, process.waitFor());
        assertEquals(3, files.length);
        for (int i = 0; i < files.length; i++) {
            String snapshot = TestAntTasks.read(new FileInputStream(files[i]), "UTF-8");
            // Takes the part between the id and the ".log" ending, skipping the dash after the id:
            // for id run123 and ".../x-run123-worker-1.log" this yields worker-1.
            String thread = files[i].substring(files[i].indexOf(id) + id.length() + 1, files[i].length() - 4);
            assertTrue(snapshot, snapshot.startsWith("Snapshot id: " + id + "-" + thread + "\nThread name: " + thread + "\n"));
            assertTrue(snapshot, snapshot.indexOf("message from " + thread) > 0);
            // Splitting on the phrase gives one piece more than it occurs, so exactly two pieces
            // means no other thread's message got into this snapshot.
            assertEquals(snapshot, 1, snapshot.split("message from").length - 1);
            if (thread.equals("main")) {
                // logging worked while Configuration itself was loading
                assertTrue(snapshot, snapshot.indexOf("Loading configuration properties from") > 0);
            }
        }
    }

    public void testConfigSpyingAppender() {
        // Logging once makes sure log4j is configured and the appender instantiated before its
        // static values are read.
        Logger.getRootLogger().info("log4j is configured");
        assertTrue(ConfigSpyingAppender.isEverInstantiated());
        assertEquals("log4j.properties", ConfigSpyingAppender.getConfigFileName());
        assertTrue(ConfigSpyingAppender.getConfigFileURL().toString().endsWith("/log4j.properties"));
        assertNotNull(ConfigSpyingAppender.getThisClassLoader());
        assertNotNull(ConfigSpyingAppender.getContextClassLoader());
    }
}
