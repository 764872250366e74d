package de.obnefen.common.junit;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestFailure;
import junit.framework.TestListener;
import junit.framework.TestResult;
import junit.runner.BaseTestRunner;

/**
 * TestListener that prints each test's start with the time of day and its elapsed time, plus a
 * summary report. Every line is flushed at once.
 */
public class ObneFenResultPrinter implements TestListener {
    PrintStream fWriter;
    int fColumn= 0;

    //
    // Information for test duration
    //
    long startTestMillis;
    /**
     * startTest sets startTestMillis and endTest subtracts it, so the printed duration covers one
     * startTest/endTest pair.
     */
    long endTestMillis;
    long runTestMillis;

    /**
     * Constructor 
     */
    public ObneFenResultPrinter(PrintStream writer) {
        fWriter= writer;
    }

    /**
     * Print the result of the test run
     */
    synchronized void print(TestResult result, long runTime) {
      // Report order: header with total time, then errors, then failures, then the summary line.
      printHeader(runTime);
      printErrors(result);
      printFailures(result);
      printFooter(result);
    }

    /**
     * Prompts the user to press enter
     */
    void printWaitPrompt() {
      outputToFile("<RETURN> to continue");
    }

    /**
     * Prints the header of the report
     */
    protected void printHeader(long runTime) {
      outputToFile("-------------------------------------");
      outputToFile("Time: "+elapsedTimeAsString(runTime));
    }
    /**
     * Prints the errors to the report
     */
    protected void printErrors(TestResult result) {
        printDefects(result.errors(), result.errorCount(), "error");
    }

    /**
     * Prints failures to the report
     */
    protected void printFailures(TestResult result) {
        printDefects(result.failures(), result.failureCount(), "failure");
    }

    /**
     * Prints all defects of one kind to the report
     */
    protected void printDefects(Enumeration booBoos, int count, String type) {
        // A kind with no defects prints nothing, not even a heading. A count of exactly one uses
        // the singular wording.
        if (count == 0) return;
        if (count == 1)
          outputToFile("There was "+count+" "+type+":");
        else
          outputToFile("There were "+count+" "+type+"s:");
        // Numbering starts at 1 and follows the enumeration, not count.
        for (int i= 1; booBoos.hasMoreElements(); i++) {
            printDefect((TestFailure) booBoos.nextElement(), i);
        }
    }
    /**
     * Prints a defect to the report buffer
     */
    public void printDefect(TestFailure booBoo, int count) {
        printDefectHeader(booBoo, count);
        printDefectTrace(booBoo);
    }
    /**
     * Prints the header of a defect
     */
    protected void printDefectHeader(TestFailure booBoo, int count) {
        outputToFile(count+") "+booBoo.failedTest());
    }

    /**
     * Prints the filtered stack trace of a defect
     */
    protected void printDefectTrace(TestFailure booBoo) {
        outputToFile(BaseTestRunner.getFilteredTrace(booBoo.trace()));
    }

    /**
     * Prints the footer of the report
     */
    protected void printFooter(TestResult result) {
        if (result.wasSuccessful()) {
            // "test" is singular only when exactly one test ran.
            outputToFile("OK ("+result.runCount()+" test"+
              (result.runCount() == 1 ? "" : "s") + ")");
        }
        else {
            outputToFile("FAILURES!!!" +
                "Tests run: "+result.runCount()+
                ",  Failures: "+result.failureCount()+
                ",  Errors: "+result.errorCount());
       }
    }
    
    /**
     * Returns the formatted string of the elapsed time.
     */
    protected String elapsedTimeAsString(long runTime) {
        // Milliseconds to seconds in the default locale's number format. For example, 1500 becomes
        // "1.5", or "1,5" in a German locale.
        return NumberFormat.getInstance().format((double)runTime/1000);
    }

    public PrintStream getWriter() {
        return fWriter;
    }


    /**
     * @see junit.framework.TestListener#addError(Test, Throwable)
     */
    public void addError(Test test, Throwable t) {
      outputToFile("Error: "+t.toString());
    }

    /**
     * @see junit.framework.TestListener#addFailure(Test, AssertionFailedError)
     */
    public void addFailure(Test test, AssertionFailedError t) {
      outputToFile("Assertion failed: "+t.toString());
    }
    
    /**
     * @see junit.framework.TestListener#endTest(Test)
     */
    public void endTest(Test test) {
      endTestMillis = System.currentTimeMillis(); 
      runTestMillis = endTestMillis - startTestMillis;
      // Unlike the report header, this line adds the "seconds" unit.
      outputToFile("Time: "+elapsedTimeAsString(runTestMillis)+" seconds");
    }

    /**
     * @see junit.framework.TestListener#startTest(Test)
     */
    public void startTest(Test test) {
      startTestMillis = System.currentTimeMillis();
      Date sDate = new Date();
      DateFormat format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
      outputToFile(format.format(sDate)+" Test: "+test.toString());
    }

    /**
     * Outputs test related information to the writer and flushes it.
     */
    public void outputToFile(String output){
      // Flushing after every line keeps output visible while tests are still running, and shows
      // the wait prompt before input is read.
      fWriter.println(output);
      fWriter.flush();
    }


}
