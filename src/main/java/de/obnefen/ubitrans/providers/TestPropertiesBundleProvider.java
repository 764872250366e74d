package de.obnefen.ubitrans.providers;

import de.obnefen.ubitrans.BundleEntry;
import de.obnefen.ubitrans.UbitransTest;

import java.util.Locale;

/**
 * Checks PropertiesBundleProvider against the test-resources bundles on the classpath.
 */
public class TestPropertiesBundleProvider extends UbitransTest {

  public TestPropertiesBundleProvider(String name) {
    super(name);
  }

  /**
   * Tests retrieval of existing entries (postfix <code>de</code>), existing
   * default entries (no locale) and the empty set (postfix <code>de_CH</code>)
   * for test bundle <code>test-resources</code>.
   * <p>
   * For each test entry, a separate, visible value is predefined in
   * <code>test-resources.properties</code> and
   * <code>test-resources_de.properties</code>. The value is the key followed
   * by the locale postfix.
   */
  public void testGetBundleEntries() {
    PropertiesBundleProvider provider = new PropertiesBundleProvider();
    // new Locale("de", "") has toString "de", which selects "test-resources_de.properties".
    testLocale(provider, new Locale("de", ""), 2);
    // A null locale selects "test-resources.properties", and values end in "_default".
    testLocale(provider, null, 2);
    // With no de_CH file and no locale fallback, zero entries are expected.
    testLocale(provider, new Locale("de", "CH"), 0);
  }

  /**
   * Do the effective translation test for given <code>locale</code>,
   * expecting <code>expectedEntries</code> as the number of entries.
   */
  private void testLocale(PropertiesBundleProvider provider, Locale locale, int expectedEntries) {
    // Build postfix
    String postfix = "_" + (locale == null ? "default" : locale.toString());

    // For example, under the German locale, key test1 must translate to "test1_de".
    BundleEntry entries[] = provider
        .getBundleEntries("test-resources", locale);

    assertNotNull(entries);
    assertEquals(postfix, expectedEntries, entries.length);
    for (int i = 0; i < entries.length; i++) {
      // Key + postfix is value
      assertEquals(entries[i].getKey() + postfix, entries[i].getTranslation());
    }
  }
}
