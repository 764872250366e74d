/*
 * Runs ObneFenTestRunner in a separate JVM on a two-test suite where one test passes and one
 * fails, then checks the text it prints. The child uses the same java binary and class path, with
 * its error stream merged into its output. It gets one newline on standard input to answer the
 * "-wait" prompt. The test expects exit code 1 and looks in the report for the per-test line, the
 * timing line, the failure detail and the closing summary with its prompt.
 */
package de.obnefen.common.junit;

import de.obnefen.common.ant.TestAntTasks;

import java.io.File;
import java.io.OutputStream;

import junit.framework.TestCase;

public class TestObneFenTestRunner extends TestCase {

    /** The small suite that the runner runs: one test passes, one fails. */
    public static class Sample extends TestCase {
        public Sample(String name) {
            super(name);
        }

        public void testPasses() {
            assertTrue(true);
        }

        public void testFails() {
            fail("meant to fail");
        }
    }

    public TestObneFenTestRunner(String name) {
        super(name);
    }

    public void testReportOfFailingSuite() throws Exception {
        Process process = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            ObneFenTestRunner.class.getName(), "-wait", Sample.class.getName()})
            .redirectErrorStream(true).start();
        // The runner's report ends with "<RETURN> to continue", so one newline is written and the
        // stream closed before reading; otherwise reading the output could block on a child still
        // waiting for input.
        OutputStream in = process.getOutputStream();
        in.write('\n');
        in.close();
        String report = TestAntTasks.read(process.getInputStream(), "UTF-8");
        // One failing test gives exit code 1; the whole report is the message so a mismatch shows
        // what the runner printed.
        assertEquals(report, 1, process.waitFor());
        assertTrue(report, report.matches("(?s).* Test: testPasses\\(.*Time: [0-9.,]+ seconds.*"));
        assertTrue(report, report.indexOf("Assertion failed: junit.framework.AssertionFailedError: meant to fail") > 0);
        assertTrue(report, report.indexOf("-------------------------------------\nTime: ") > 0);
        assertTrue(report, report.indexOf("There was 1 failure:\n1) testFails(" + Sample.class.getName() + ")") > 0);
        assertTrue(report, report.indexOf("FAILURES!!!Tests run: 2,  Failures: 1,  Errors: 0\n<RETURN> to continue") > 0);
    }
}
