/*
 * JUnit 3 tests for the shared LexTicket instance. setUp points Configuration at a test properties
 * file, and tearDown restores the earlier system property, or "configuration.properties" when none
 * was set. Each test creates tickets and expects validation to pass, or to fail through
 * testInvalidTicket. Tickets marked used and reap-interval changes stay on the singleton across
 * tests. The concurrency tests run 3000 threads and collect their results in runner fields,
 * because an exception inside a thread would not fail the test on its own.
 */
package de.obnefen.common.ticket;

import de.obnefen.common.config.Configuration;

import junit.framework.TestCase;

public class TestLexTicket extends TestCase {

  private String systemKey ;
  private String rescuedConfiguration ;

  public TestLexTicket(String name) {
    super(name) ;
  }

  protected void setUp() throws Exception {
    super.setUp();
    
    systemKey = Configuration.getConfigurationSystemKey() ;
    // Saved so tearDown can restore it; null means the property was not set before.
    rescuedConfiguration = System.getProperty(systemKey) ;
    System.setProperty(systemKey, "lexticket-test.properties") ;
    // Reloads Configuration so the test file's keys and window take effect before LexTicket reads
    // them.
    Configuration.instance().refresh() ;
    
  }

  protected void tearDown() throws Exception {

    if (rescuedConfiguration != null) {
      System.setProperty(systemKey, rescuedConfiguration) ;
    } else {
      System.setProperty(systemKey, "configuration.properties") ;
    }

    Configuration.instance().refresh() ;

    super.tearDown();
  }

  public void testGoodCase() throws Exception {

    LexTicket lexTicket = LexTicket.instance() ;
    
    String ticket = lexTicket.createTicket(0, "test") ;
    System.out.println(ticket) ;
    
    lexTicket.validateTicket(ticket, "test") ;
  }
  
  
  /**
   * After sleeping past the window, the age check in validateTicket must reject the ticket.
   */
  public void testTimeWindow() throws Exception {
  
    LexTicket lexTicket = LexTicket.instance() ;
    
    String ticket = lexTicket.createTicket(0, "test") ;
    
    // waits just past the configured time window
    Thread.sleep(Long.parseLong(Configuration.instance().getProperty(
      LexTicket.KEY_TIMEWINDOW)) + 100L) ;
    
    testInvalidTicket(lexTicket, ticket, "test") ;
  
  }
  
  
  /**
   * The service goes into the digest, so a ticket made for "test1" fails the SHA-1 check for
   * "test2".
   */
  public void testWrongService() throws Exception {
  
    LexTicket lexTicket = LexTicket.instance() ;
    
    String ticket = lexTicket.createTicket(0, "test1") ;
    testInvalidTicket(lexTicket, ticket, "test2") ;
  
  }
  
  
  /**
   * The first validation puts the ticket in the bin; the second must then be refused as already
   * used.
   */
  public void testReusedTicket() throws Exception {
  
    LexTicket lexTicket = LexTicket.instance() ;
    
    String ticket = lexTicket.createTicket(0, "test") ;
    
    lexTicket.validateTicket(ticket, "test") ;
    testInvalidTicket(LexTicket.instance(), ticket, "test") ;
  
  }
  
  
  /**
   * Two tickets for the same service differ as long as their random int or creation time differs.
   */
  public void testRandomness() throws Exception {
  
    LexTicket lexTicket = LexTicket.instance() ;
    
    String ticket1 = lexTicket.createTicket(0, "test") ;
    String ticket2 = lexTicket.createTicket(0, "test") ;
    
    assertTrue(!ticket1.equals(ticket2)) ;
  
  }
  
  
  /**
   * Inputs of other lengths fail the 44-character check; the 44-character ones must fail at
   * decoding or at a later check.
   */
  public void testInvalidInput() throws Exception {
  
    LexTicket lexTicket = LexTicket.instance() ;
    
    testInvalidTicket(lexTicket, "", "test") ;
    testInvalidTicket(lexTicket, "abc", "test") ;
    testInvalidTicket(lexTicket, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", "test") ;
    testInvalidTicket(lexTicket, "*.,mMd!\"§$%&/()=?", "test") ;
    testInvalidTicket(lexTicket, "\n ", "test") ;
    testInvalidTicket(lexTicket, "*.,mMd!\"§$%&/()=?*.,mMd!\"§$%&/()=?*.,mMd!\"dd", "test") ;
    testInvalidTicket(lexTicket, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$", "test") ;
    testInvalidTicket(lexTicket, "5wBxLrs9IlPZwLT_zNhJkmUni5RdnTABNQhCsNPoH1$$", "test") ;
  
  }
  
  
  /**
   * Copies the version 0 key and secret into version 1 so a version 1 ticket can be created.
   */
  public void testInvalidVersion() throws Exception {
  
    Configuration config = Configuration.instance() ;
    config.setProperty(LexTicket.KEY_BLOWFISH + 1, config.getProperty(
      LexTicket.KEY_BLOWFISH + 0)) ;
    config.setProperty(LexTicket.KEY_SECRET + 1, config.getProperty(
      LexTicket.KEY_SECRET + 0)) ;
    
    LexTicket lexTicket = LexTicket.instance() ;
    
    String ticket = lexTicket.createTicket(1, "test") ;
    
    // Reloading the configuration and clearing the cache make validation look up version 1 again;
    // the test expects that lookup to fail.
    config.refresh() ;
    lexTicket.clearCachedConfiguration() ;
    testInvalidTicket(lexTicket, ticket, "test") ;
  
  }
  
  
  public void testCreateConcurrency() throws Exception {
  
    final int THREAD_COUNT = 3000 ;
  
    CreateRunner[] runners = new CreateRunner[THREAD_COUNT] ;
    Thread[] threads = new Thread[THREAD_COUNT] ;
    LexTicket lexTicket = LexTicket.instance() ;
    
    for (int i = 0; i < runners.length; i++) {
      runners[i] = new CreateRunner() ;
    }
    
    for (int i = 0; i < threads.length; i++) {
      threads[i] = new Thread(runners[i]) ;
    }
    
    for (int i = 0; i < threads.length; i++) {
      threads[i].start() ;
    }
    
    // join() lets the main thread see each runner's ticket and exception fields after the thread
    // ends.
    for (int i = 0; i < threads.length; i++) {
      threads[i].join() ;
    }
    
    for (int i = 0; i < runners.length; i++) {
      if (runners[i].exception != null) {
        runners[i].exception.printStackTrace() ;
        fail(runners[i].exception.toString()) ;
      } else {
        // Validated one after another in the main thread, so all 3000 tickets must be distinct and
        // valid.
        lexTicket.validateTicket(runners[i].ticket, "test") ;
      }
    }
  
  }
  
  
  public void testValidateConcurrency() throws Exception {
  
    final int THREAD_COUNT = 3000 ;
  
    ValidateRunner[] runners = new ValidateRunner[THREAD_COUNT] ;
    Thread[] threads = new Thread[THREAD_COUNT] ;
    LexTicket lexTicket = LexTicket.instance() ;
    
    // A 100 ms reap interval lets reaping and cache clearing run while the threads validate; the
    // change stays on the shared instance.
    lexTicket.setReapInterval(100) ;
    
    for (int i = 0; i < runners.length; i++) {
      // Tickets are created in turn, so only validation runs concurrently; each ticket is
      // distinct, so none may be reported as reused.
      runners[i] = new ValidateRunner(lexTicket.createTicket(0, "test")) ;
    }
    
    for (int i = 0; i < threads.length; i++) {
      threads[i] = new Thread(runners[i]) ;
    }
    
    for (int i = 0; i < threads.length; i++) {
      threads[i].start() ;
    }
    
    for (int i = 0; i < threads.length; i++) {
      threads[i].join() ;
    }
    
    for (int i = 0; i < runners.length; i++) {
      if (runners[i].exception != null) {
        runners[i].exception.printStackTrace() ;
        fail(runners[i].exception.toString()) ;
      }
    }
  
  }
  
  
  /**
   * Passes only when InvalidTicketException, including its version subclass, is thrown; a normal
   * return fails the test.
   */
  private void testInvalidTicket(LexTicket lexTicket, String ticket, String service) {
  
    try {
      lexTicket.validateTicket(ticket, service) ;
      fail("Expected InvalidTicketException") ;
    } catch(InvalidTicketException ex) {
      System.out.println(ex.toString()) ;
    }
  
  }
  
  
  /**
   * Holds the result of one thread for the main thread to read after join().
   */
  private static class CreateRunner implements Runnable {
  
    public String ticket ;
    public Throwable exception ;
    
    public CreateRunner() {}
    
    public void run() {
      try {
        LexTicket lexTicket = LexTicket.instance() ;
        ticket = lexTicket.createTicket(0, "test") ;
      } catch(Throwable ex) {
        exception = ex ;
      }
    }
  
  } // class CreateRunner


  private static class ValidateRunner implements Runnable {
  
    public String ticket ;
    public Throwable exception ;
    
    public ValidateRunner(String ticket) {
      this.ticket = ticket ;
    }
    
    public void run() {
      try {
        LexTicket lexTicket = LexTicket.instance() ;
        lexTicket.validateTicket(ticket, "test") ;
      } catch(Throwable ex) {
        exception = ex ;
      }
    }
  
  } // class ValidateRunner

} // class TestLexTicket
