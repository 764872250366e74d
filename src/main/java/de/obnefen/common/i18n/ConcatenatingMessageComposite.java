package de.obnefen.common.i18n;

import java.util.Locale;

/**
 * Message composite that consists of other composites.
 * 
 */
public class ConcatenatingMessageComposite extends MessageComposite {

  /**
   * Constructor.
   * @param msgComposites The components to concatenate.
   */
  public ConcatenatingMessageComposite(MessageComposite[] msgComposites) {
    super();
    // The array is stored, not copied, so later changes to its elements show up in the built
    // message.
    components = msgComposites;
  }

  /**
   * @see de.obnefen.common.i18n.MessageComposite#appendMessage(java.lang.StringBuffer, java.util.Locale)
   */
  public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale) {
    // Components are appended in array order. An empty array appends nothing.
    for (int i = 0; i < components.length; i++) {
      components[i].appendMessage(toAppendTo, locale);
    }
    return toAppendTo;
  }

  private MessageComposite[] components;
}
