/*
 * Checks how DynamicPropertiesBundleProvider merges the classpath bundle dynamic-resources for
 * German with a file written into the configured dynamic directory. Each test writes or deletes
 * that file, builds a provider and compares the returned entries against an ArrayMap of expected
 * key-to-suffix pairs. The finally blocks delete the file, so later tests start without it. An
 * expected translation is the key, a hyphen and the suffix, so test1 mapped to dynamic means
 * test1-dynamic.
 */
package de.obnefen.ubitrans.providers;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.ArrayMap;
import de.obnefen.ubitrans.BundleEntry;
import de.obnefen.ubitrans.BundleProvider;
import de.obnefen.ubitrans.UbitransTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

/**
 * Tests {@link DynamicPropertiesBundleProvider} methods.
 */
public class TestDynamicPropertiesBundleProvider extends UbitransTest {

  /**
   * The dynamic properties file for the bundle <code>dynamic-resources</code>
   * and the German locale, created in the dynamic directory by the tests.
   */
  public static final String DYNAMIC_FILE = "dynamic-resources_de.properties";

  /**
   * Test entry keys expected in the static <code>dynamic-resources</code>
   * bundle.
   */
  private static final String KEYS[] = {
      "test1", "test2"
  };
  
  public TestDynamicPropertiesBundleProvider(String name) {
    super(name);
  }

  /**
   * With no dynamic file, the static resource alone must supply test1-static and test2-static.
   */
  public void testStaticOnlyProperties() {
    // No dynamic properties
    deleteDynamicProperties();
    
    DynamicPropertiesBundleProvider provider = new DynamicPropertiesBundleProvider();
    
    ArrayMap map = new ArrayMap(KEYS, new String[] {"static", "static"});
    testBundle(provider, map);
  }

  public void testPartialDynamicProperties() throws FileNotFoundException {
    String keys[] = {
        "test1"
    };
    String values[] = {
        "test1-dynamic"
    };
    createDynamicProperties(keys, values);

    try {
      DynamicPropertiesBundleProvider provider = new DynamicPropertiesBundleProvider();

      // test1 comes from the dynamic file, while test2 falls back to its static entry.
      ArrayMap map = new ArrayMap(KEYS, new String[] {"dynamic", "static"});
      testBundle(provider, map);
    } finally {
      deleteDynamicProperties();
    }
  }
  
  public void testAdditionalDynamicProperties() throws FileNotFoundException {
    String keys[] = {
        "test3"
    };
    String values[] = {
        "test3-dynamic"
    };
    createDynamicProperties(keys, values);

    try {
      DynamicPropertiesBundleProvider provider = new DynamicPropertiesBundleProvider();

      // A key found only in the dynamic file is added next to both static keys, giving three
      // entries.
      ArrayMap map = new ArrayMap(new String[] {"test1", "test2", "test3"},
        new String[] {"static", "static", "dynamic"});
      testBundle(provider, map);
    } finally {
      deleteDynamicProperties();
    }
  }

  public void testEmptyDynamicProperties() throws FileNotFoundException {
    String keys[] = {};
    String values[] = {};
    createDynamicProperties(keys, values);

    try {
      DynamicPropertiesBundleProvider provider = new DynamicPropertiesBundleProvider();

      // An existing but empty file still yields the static entries, because every key missing from
      // it is merged in.
      ArrayMap map = new ArrayMap(KEYS, new String[] {"static", "static"});
      testBundle(provider, map);
    } finally {
      deleteDynamicProperties();
    }
  }
  
  private void createDynamicProperties(String keys[], String values[])
    throws FileNotFoundException {

    File dir = new File(Configuration.instance().getProperty(
        DynamicPropertiesBundleProvider.DYNAMIC_PROPERTIES_PATH));
    // Creates the directory if it is absent, since the FileOutputStream below would otherwise
    // fail.
    dir.mkdirs();
    File file = new File(dir, DYNAMIC_FILE);
    
    PrintWriter out = new PrintWriter(new FileOutputStream(file));
    for (int i = 0; i < keys.length; i++) {
      out.print(keys[i]);
      out.print("=");
      out.println(values[i]);
    }
    // Closing flushes the PrintWriter; without it the file could still be empty when the provider
    // reads it.
    out.close();
  }

  private void deleteDynamicProperties() {
    File file = new File(Configuration.instance().getProperty(
        DynamicPropertiesBundleProvider.DYNAMIC_PROPERTIES_PATH), DYNAMIC_FILE);
    if (file.exists()) {
      // A failed delete fails the test, because a leftover file would change the results of later
      // tests.
      assertTrue(file.delete());
    }
  }

  /**
   * Tests the entries exist with a postfix of the string value, according to a
   * given map.
   * 
   * @param provider
   *          the <code>BundleProvider</code> under test
   * @param values
   *          the <code>key:value</code> sets of the expected properties
   */
  private void testBundle(BundleProvider provider, Map values) {
    BundleEntry entries[] = provider.getBundleEntries("dynamic-resources", Locale.GERMAN);

    assertNotNull(entries);
    // The size check catches extra or missing entries, which the loop below cannot reveal because
    // it only checks the keys that were returned.
    assertEquals(values.size(), entries.length);
    for (int i = 0; i < entries.length; i++) {
      String key = entries[i].getKey();
      // A key that is absent from the map gives null, so the expected string becomes key-null and
      // the assertion fails.
      assertEquals(key + "-" + values.get(key), entries[i].getTranslation());
    }
  }
}
