package de.obnefen.common.i18n;

import java.util.Locale;

/**
 * Message composite consisting of plain text only.
 * 
 */
public class PlainTextMessageComposite extends MessageComposite {

  /**
   * Constructor
   * @param plainText Plain text part of the message.
   */
  public PlainTextMessageComposite(String plainText) {
    super();
    // The same text is appended for every locale. A null text appends "null".
    text = plainText;
  }

  /**
   * @see de.obnefen.common.i18n.MessageComposite#appendMessage(java.lang.StringBuffer, java.util.Locale)
   */
  public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale) {
    toAppendTo.append(text);
    return toAppendTo;
  }


  private String text;
}
