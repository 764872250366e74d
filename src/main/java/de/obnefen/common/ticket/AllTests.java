/*
 * JUnit 3 suite that runs the LexTicket tests as one named suite.
 */
package de.obnefen.common.ticket;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

  public static Test suite() {
  
    TestSuite suite = new TestSuite("Test for de.obnefen.common.ticket");
    suite.addTestSuite(TestLexTicket.class);
    return suite;
  
  }
  
} // class AllTests
