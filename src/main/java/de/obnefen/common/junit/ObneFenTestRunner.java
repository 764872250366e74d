package de.obnefen.common.junit;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Command line test runner reporting through {@link ObneFenResultPrinter}:
 * <pre>java de.obnefen.common.junit.ObneFenTestRunner [-wait] SUITE_CLASS</pre>
 * Runs the class's static <code>suite()</code>, or all its test methods, prints the report and
 * exits with 1 on failures or errors. With <code>-wait</code> it waits for RETURN at the end.
 */
public class ObneFenTestRunner {

    public static void main(String[] args) throws Exception {
        boolean wait = false;
        String suiteClassName = null;
        for (int i = 0; i < args.length; i++) {
            if ("-wait".equals(args[i])) {
                wait = true;
            } else {
                suiteClassName = args[i];
            }
        }
        if (suiteClassName == null) {
            System.err.println("Usage: ObneFenTestRunner [-wait] SUITE_CLASS");
            System.exit(2);
        }
        Class suiteClass = Class.forName(suiteClassName);
        Test test;
        try {
            test = (Test) suiteClass.getMethod("suite", new Class[0]).invoke(null, new Object[0]);
        } catch (NoSuchMethodException e) {
            test = new TestSuite(suiteClass);
        }
        ObneFenResultPrinter printer = new ObneFenResultPrinter(System.out);
        TestResult result = new TestResult();
        result.addListener(printer);
        long start = System.currentTimeMillis();
        test.run(result);
        printer.print(result, System.currentTimeMillis() - start);
        if (wait) {
            printer.printWaitPrompt();
            System.in.read();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
