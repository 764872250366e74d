/*
 * Loads a bundle's entries from a classpath properties resource whose name is built from the
 * bundle key and the locale, and turns each key/value pair into a BundleEntry. A missing or
 * unreadable resource yields the shared empty array rather than null.
 */
package de.obnefen.ubitrans.providers;

import de.obnefen.common.util.ClassUtil;
import de.obnefen.ubitrans.BundleEntry;
import de.obnefen.ubitrans.BundleProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lookup bundle entries in properties files. The properties files must
 * conform the naming convention <code>resource_language_country.properties</code>.
 * <p>
 * If a requested resource properties file cannot be read, an empty bundle is
 * returned.
 */
public class PropertiesBundleProvider implements BundleProvider {
  
  private static Log log = LogFactory.getLog(PropertiesBundleProvider.class);
  /**
   * Shared zero-length result for both the missing-resource and the read-failure cases.
   */
  private static BundleEntry EMPTY_BUNDLE[] = new BundleEntry[] {
  };
  
  public BundleEntry[] getBundleEntries(String bundleKey, Locale locale) {
    StringBuffer s = new StringBuffer();
    s.append(bundleKey);
    // Without a locale the name gets no suffix, so key test-resources gives
    // test-resources.properties; with Locale de_CH it gives test-resources_de_CH.properties.
    if (locale != null) {
      s.append('_');
      s.append(locale.toString());
    }
    s.append(".properties");
    String resourceName = s.toString();
    if (log.isDebugEnabled()) {
      log.debug("Looking up properties bundle " + resourceName);
    }
    InputStream is = ClassUtil.instance().getResourceAsStream(resourceName, this.getClass());
    if (is == null) {
      log.warn("Properties bundle resource not found: " + resourceName);
      return EMPTY_BUNDLE;
    } else {
      Properties properties = new Properties();
      try {
        properties.load(is);
        BundleEntry entries[] = new BundleEntry[properties.size()];
        int i = 0;
        // Entries come out in the iteration order of the Properties hash table, not in file order.
        for (Iterator j = properties.entrySet().iterator(); j.hasNext();) {
          Map.Entry element = (Map.Entry)j.next();
          entries[i++] = new BundleEntry(element.getKey().toString(), element.getValue().toString());
        }
        if (log.isDebugEnabled()) {
          log.debug("Read " + entries.length + " entries from " + resourceName);
        }
        return entries;
      } catch (IOException e) {
        log.error("Error reading properties resource " + resourceName, e);
        return EMPTY_BUNDLE;
      } finally {
        try {
          is.close();
        } catch (IOException e) {
          // nothing more to release
        }
      }
    }
  }
}
