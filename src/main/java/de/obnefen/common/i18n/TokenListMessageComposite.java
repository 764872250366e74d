package de.obnefen.common.i18n;

import java.util.Locale;

/**
 * Prepares a list of words using a given delimiter.
 * 
 */
public class TokenListMessageComposite extends MessageComposite {

  /**
   * Constructor. Uses a default delimiter.
   * @param tokens Tokens to be put together in a list.
   */
  public TokenListMessageComposite(String[] tokens) {
    super();
    // The array is stored, not copied, and the delimiter keeps its default of ", ".
    this.tokens = tokens;
  }

  /**
   * Constructor.
   * @param tokens Tokens to be put together in a list.
   * @param delim delimiter to be used.    
   */
  public TokenListMessageComposite(String[] tokens, String delim) {
    super();
    this.tokens = tokens;
    delimiter = delim;
  }
  
  /**
   * @see de.obnefen.common.i18n.MessageComposite#appendMessage(java.lang.StringBuffer, java.util.Locale)
   */
  public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale) {
    for (int i = 0; i < tokens.length; i++) {
      // The delimiter goes only between tokens, so {"a","b","c"} gives "a, b, c". An empty array
      // appends nothing.
      if (i > 0) {
        toAppendTo.append(delimiter);
      }
      toAppendTo.append(tokens[i]);
    }
    return toAppendTo;
  }

  private String[] tokens;
  private String delimiter = ", ";
}
