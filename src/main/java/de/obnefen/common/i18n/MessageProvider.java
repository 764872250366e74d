package de.obnefen.common.i18n;

import java.util.Locale;

/**
 * Interface representing an arbitrary source that allows looking up messages, 
 * e.g. properties files.
 * 
 */
public interface MessageProvider {

  /**
   * Returns a String object which represents the calling MessageSource.
   * Typically this may be the baseName of a properties file.
   */
  public String getMessageSourceIdentifier();

  /**
   * Returns true if a given MessageProvider object is logically equivalent to the 
   * calling one.
   */
  public boolean isSameMessageSource(MessageProvider compareTo);

  /**
   * Returns the message value associated to a certain key. No arguments are to be 
   * inserted.
   * @param locale The locale for the key lookup.
   * @param key
   * @return Returns the message value associated to a certain key.
   */
  public String getMessage( Locale locale, String key );

  /**
   * Returns the message value associated to a certain key. The array args may 
   * contain values to be used as format places in the message referenced by the key. 
   * @param locale The locale for the key lookup.
   * @param key
   * @param args Values to be used to fill the placeholders in the referenced message.
   * @return Returns the message value associated to a certain key.
   */
  public String getMessage( Locale locale, String key, Object[] args );
  
  /**
   * Returns the message value associated to a certain key, with the given value
   * inserted into the message referenced by the key. 
   * @param locale The locale for the key lookup.
   * @param key
   * @param arg Value to be used to fill the placeholder {0} in the referenced message.
   * @return Returns the message value associated to a certain key.
   */
  public String getMessage( Locale locale, String key, Object arg);
  
  /**
   * Returns the message value associated to a certain key, with the given values
   * inserted into the message referenced by the key. 
   * @param locale The locale for the key lookup.
   * @param key
   * @param arg1 Value to be used to fill the placeholder {0} in the referenced message.
   * @param arg2 Value to be used to fill the placeholder {1} in the referenced message.
   * @return Returns the message value associated to a certain key.
   */
  public String getMessage( Locale locale, String key, Object arg1, Object arg2);
  
  /**
   * Returns the message value associated to a certain key, with the given values
   * inserted into the message referenced by the key. 
   * @param locale The locale for the key lookup.
   * @param key
   * @param arg1 Value to be used to fill the placeholder {0} in the referenced message.
   * @param arg2 Value to be used to fill the placeholder {1} in the referenced message.
   * @param arg3 Value to be used to fill the placeholder {2} in the referenced message.
   * @return Returns the message value associated to a certain key.
   */
  public String getMessage( Locale locale, String key, Object arg1, Object arg2, Object arg3);
  
  /**
   * Returns the message value associated to a certain key, with the given values
   * inserted into the message referenced by the key. 
   * @param locale The locale for the key lookup.
   * @param key
   * @param arg1 Value to be used to fill the placeholder {0} in the referenced message.
   * @param arg2 Value to be used to fill the placeholder {1} in the referenced message.
   * @param arg3 Value to be used to fill the placeholder {2} in the referenced message.
   * @param arg4 Value to be used to fill the placeholder {3} in the referenced message.
   * @return Returns the message value associated to a certain key.
   */
  public String getMessage( Locale locale, String key, Object arg1, Object arg2, Object arg3, Object arg4);
  
  /**
   * Returns true if the given message key can be replaced by the value in the given locale, otherwise false.
   * @param locale The locale for the key lookup.
   * @param key The key in the ResourceBundle.
   * @return true or false.
   */
  public boolean isPresent(Locale locale, String key);
}
