package de.obnefen.common.i18n;

import java.util.Locale;

/**
 * Message composite that retrieves string required parts from resources.
 * 
 */
public class ResourceMessageComposite extends MessageComposite {

  /**
   * Constructor. Sets some instance variables and calls super().
   * @param messageProvider to be used to retrieve resource contents.
   * @param messageKey Key of the string to be retrieved.
   */
  public ResourceMessageComposite(MessageProvider messageProvider, String messageKey) {
    super();
    mp = messageProvider;
    key = messageKey;
    args = null;
  }

  /**
   * Constructor. Sets some instance variables and calls super().
   * @param messageProvider to be used to retrieve resource contents.
   * @param messageKey Key of the string to be retrieved.
   * @param msgComposites Arguments to be inserted into message.
   */
  public ResourceMessageComposite(MessageProvider messageProvider, String messageKey, MessageComposite[] msgComposites) {
    super();
    mp = messageProvider;
    key = messageKey;
    args = msgComposites;
  }

  /**
   * Inserts the string representation into the StringBuffer.
   * @see de.obnefen.common.i18n.MessageComposite#appendMessage(java.lang.StringBuffer, java.util.Locale)
   */
  public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale) {
    String s;
    if (args != null) {
    	// The format key is the key plus ".fmt" plus the argument index, for example "total"
    	// becomes "total.fmt0", "total.fmt1".
    	int maxFmtKeyLen = key.length()+FORMAT_KEY_PREFIX.length();
    	// The +1 leaves room for a one-digit index. Longer indexes simply grow the buffer.
    	StringBuffer fmtKey = new StringBuffer(maxFmtKeyLen+1); // reserve space for mbr index
    	fmtKey.append(key);
    	fmtKey.append(FORMAT_KEY_PREFIX);
    	String[] arr = new String[args.length];
    	for (int i = 0; i < arr.length; i++) {
    		// modify key to get format for current message component
    		fmtKey.setLength(maxFmtKeyLen);
    		fmtKey.append(i);
    		String sfmt = fmtKey.toString();
    		// If a format entry exists, the argument is padded by StringFormat, and a null
    		// argument becomes spaces of the field width.
    		if(mp.isPresent(locale, sfmt)) {
    			StringFormat fmt = new StringFormat(mp.getMessage(locale, sfmt));
    			arr[i] = (args[i] == null)
    						? fmt.format("")
    						: args[i].buildMessage(locale, fmt, null);
    		} else {
    			// Without a format entry, a null argument becomes empty text.
    			arr[i] = (args[i] == null)
							? ""
							: args[i].buildMessage(locale);
    		}
    	}
      	// The resolved strings fill {0}, {1}, ... in the order of the args array.
      	s = mp.getMessage(locale, key, arr);
    } else {
    	// Without args the message is fetched with no placeholder filling.
    	s = mp.getMessage(locale, key);
    }
    toAppendTo.append(s);
    return toAppendTo;
  }

  
  private MessageProvider mp;
  private String key;
  private MessageComposite[] args;
  public static final String FORMAT_KEY_PREFIX = ".fmt";
  
}
