package de.obnefen.ubitrans.providers;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.ClassUtil;
import de.obnefen.ubitrans.BundleEntry;
import de.obnefen.ubitrans.BundleProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends the {@link PropertiesBundleProvider} by another file identified by
 * the same name, but which is intended to be stored in an additional directory,
 * writeable for users. Entries of that file override the static ones. If no
 * such file exists, a warning is logged and the static entries are used.
 * <p>
 * The dynamic directory path is specified by the configuration property
 * {@link #DYNAMIC_PROPERTIES_PATH}.
 */
public class DynamicPropertiesBundleProvider implements BundleProvider {

  /** The configuration system property name for the user directory. */
  public static final String DYNAMIC_PROPERTIES_PATH = "de.obnefen.ubitrans.dynamicPropertiesPath";

  private static Log log = LogFactory.getLog(DynamicPropertiesBundleProvider.class);

  public DynamicPropertiesBundleProvider() {
    // Default constructor
  }

  /**
   * Dynamic values override static ones with the same key, and static keys missing from the
   * dynamic file are added. If both files are missing or unreadable, an empty array is returned,
   * never null.
   */
  public BundleEntry[] getBundleEntries(String bundleKey, Locale locale) {
    // For example, "messages" with Locale.GERMAN gives "messages_de.properties", and a null locale
    // gives "messages.properties". The same name is used for the classpath resource and for the
    // file in the dynamic directory.
    String resourceName = getPropertiesFilename(bundleKey, locale);
    if (log.isDebugEnabled()) {
      log.debug("Looking up properties bundle " + resourceName);
    }

    InputStream staticStream = getStaticPropertiesStream(resourceName);
    Properties staticProperties = new Properties();
    if (staticStream == null) {
      log.warn("Properties bundle resource not found: " + resourceName);
    } else {
      try {
        staticProperties.load(staticStream);
        if (log.isDebugEnabled()) {
          log.debug("Read " + staticProperties.size()
              + " static entries for " + resourceName);
        }
      } catch (IOException e) {
        log.error("Error reading properties resource " + resourceName, e);
        // load may have stored some entries before failing. Starting over means a read error
        // yields no static entries rather than a partial set.
        staticProperties = new Properties();
      } finally {
        try {
          staticStream.close();
        } catch (IOException e) {
          // nothing more to release
        }
      }
    }

    InputStream dynamicStream = getDynamicPropertiesStream(resourceName);
    Properties dynamicProperties = new Properties();
    if (dynamicStream == null) {
      // Both variables now refer to the same object; nothing below modifies it.
      dynamicProperties = staticProperties;
    } else {
      try {
        dynamicProperties.load(dynamicStream);
        if (log.isDebugEnabled()) {
          log.debug("Read " + dynamicProperties.size()
              + " dynamic entries for " + resourceName);
        }
        // Merge missing static entries
        for (Iterator i = staticProperties.keySet().iterator(); i.hasNext();) {
          String key = (String)i.next();
          if (dynamicProperties.getProperty(key) == null) {
            dynamicProperties.setProperty(key, staticProperties
                .getProperty(key));
          }
        }
      } catch (IOException e) {
        log.error("Error reading dynamic properties " + resourceName, e);
        // A failed dynamic read drops any partly loaded dynamic entries and uses the static ones
        // alone.
        dynamicProperties = staticProperties;
      } finally {
        try {
          dynamicStream.close();
        } catch (IOException e) {
          // nothing more to release
        }
      }
    }
    
    // Entry order follows Properties' hash iteration, not the order in the files.
    BundleEntry entries[] = new BundleEntry[dynamicProperties.size()];
    int i = 0;
    for (Iterator j = dynamicProperties.keySet().iterator(); j.hasNext();) {
      String key = (String)j.next();
      entries[i++] = new BundleEntry(key, dynamicProperties.getProperty(key));
    }
    return entries;
  }

  private InputStream getStaticPropertiesStream(String resourceName) {
    InputStream is = ClassUtil.instance().getResourceAsStream(resourceName,
        this.getClass());
    return is;
  }

  private InputStream getDynamicPropertiesStream(String resourceName) {
    String path = Configuration.instance().getProperty(
        DYNAMIC_PROPERTIES_PATH);
    File file = new File(path, resourceName);
    try {
      return new FileInputStream(file);
    } catch (FileNotFoundException e) {
      // A missing dynamic file is an expected case. Null tells the caller to use only static
      // entries.
      log.warn("No dynamic properties for " + file);
      return null;
    }
  }

  private String getPropertiesFilename(String bundleKey, Locale locale) {
    StringBuffer s = new StringBuffer();
    s.append(bundleKey);
    if (locale != null) {
      s.append('_');
      s.append(locale.toString());
    }
    s.append(".properties");
    return s.toString();
  }
}
