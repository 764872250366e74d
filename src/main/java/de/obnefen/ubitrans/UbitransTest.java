/*
 * Points the configuration system property at ubitrans-test.properties before each test and
 * restores it afterwards. Both times the Configuration and TranslationBroker singletons are
 * refreshed so that they reload under the current setting.
 */
package de.obnefen.ubitrans;

import de.obnefen.common.config.Configuration;

import junit.framework.TestCase;

/**
 * Base class for external configurable tests.
 */
public class UbitransTest extends TestCase {

  private String systemKey;
  private String rescuedConfiguration;

  public UbitransTest() {
    // Default
  }

  public UbitransTest(String name) {
    super(name);
  }

  protected void setUp() throws Exception {
    super.setUp();

    systemKey = Configuration.getConfigurationSystemKey();
    // Saved so that tearDown can restore it; a null value means the property was unset.
    rescuedConfiguration = System.getProperty(systemKey);
    
    System.setProperty(systemKey, "ubitrans-test.properties");
    Configuration.instance().refresh();
    TranslationBroker.instance().refresh();
  }

  protected void tearDown() throws Exception {
    if (rescuedConfiguration != null) {
      System.setProperty(systemKey, rescuedConfiguration);
    } else {
      // An originally unset property is not cleared but set to configuration.properties.
      System.setProperty(systemKey, "configuration.properties");
    }
    Configuration.instance().refresh();
    TranslationBroker.instance().refresh();
    super.tearDown();
  }
}
