/*
 * Checks the provider that MessageProviderBroker returns for the alias "messages-test": plain and
 * formatted lookups, locale fallback, presence checks and identity after a refresh. It also checks
 * that Ubitrans, resource, token-list and concatenating composites build the expected text. Both
 * tests read the same bundle, so they depend on it having a German and a default "welcome" entry
 * and no "missing" entry.
 */
package de.obnefen.ubitrans;

import de.obnefen.common.i18n.ConcatenatingMessageComposite;
import de.obnefen.common.i18n.MessageComposite;
import de.obnefen.common.i18n.MessageProvider;
import de.obnefen.common.i18n.MessageProviderBroker;
import de.obnefen.common.i18n.PlainTextMessageComposite;
import de.obnefen.common.i18n.ResourceMessageComposite;
import de.obnefen.common.i18n.TokenListMessageComposite;

import java.util.Locale;

/**
 * The message providers that TranslationBroker registers for its bundle aliases.
 */
public class TestUbitransMessageProvider extends UbitransTest {

  public TestUbitransMessageProvider(String name) {
    super(name);
  }

  public void testRegisteredPerAlias() {
    MessageProvider provider = MessageProviderBroker.getInstance().getMessageProvider("messages-test");
    assertEquals("messages-test", provider.getMessageSourceIdentifier());
    assertEquals("Willkommen, {0}!", provider.getMessage(Locale.GERMAN, "welcome"));
    // The one-argument overload wraps "Anna" in a one-element array, so {0} becomes "Anna".
    assertEquals("Willkommen, Anna!", provider.getMessage(Locale.GERMAN, "welcome", "Anna"));
    // falls back to the default bundle
    assertEquals("Welcome, Anna!", provider.getMessage(Locale.UK, "welcome", new Object[] {"Anna"}));
    assertTrue(provider.isPresent(Locale.GERMAN, "welcome"));
    assertFalse(provider.isPresent(Locale.GERMAN, "missing"));
    // The two-argument overload reaches the Object[] variant, which returns null when no format
    // exists instead of throwing.
    assertNull(provider.getMessage(Locale.GERMAN, "missing", "x", "y"));
    // registering again after a refresh keeps the same source
    TranslationBroker.instance().refresh();
    // assertSame requires the very same provider object after refresh, not just an equal
    // identifier.
    assertSame(provider, MessageProviderBroker.getInstance().getMessageProvider("messages-test"));
  }

  public void testMessageComposites() {
    MessageComposite[] name = new MessageComposite[] {new PlainTextMessageComposite("Anna")};
    // the German bundle formats the argument as welcome.fmt0 says: six characters, left-aligned
    assertEquals("Willkommen, Anna  !",
      new UbitransMessageComposite("messages-test", "welcome", name).buildMessage(Locale.GERMAN));
    // Going through ResourceMessageComposite with the looked-up provider must give the same padded
    // text as the Ubitrans composite.
    MessageProvider provider = MessageProviderBroker.getInstance().getMessageProvider("messages-test");
    assertEquals("Willkommen, Anna  !",
      new ResourceMessageComposite(provider, "welcome", name).buildMessage(Locale.GERMAN));
    // In the UK bundle the token list fills {0} as "Anna, Bert", and the plain text is appended
    // after the formatted welcome.
    MessageComposite list = new ConcatenatingMessageComposite(new MessageComposite[] {
      new UbitransMessageComposite("messages-test", "welcome",
        new MessageComposite[] {new TokenListMessageComposite(new String[] {"Anna", "Bert"})}),
      new PlainTextMessageComposite(" :-)")});
    assertEquals("Welcome, Anna, Bert! :-)", list.buildMessage(Locale.UK));
    // A composite for an absent key fails at build time, and the message names both the alias and
    // the key.
    try {
      new UbitransMessageComposite("messages-test", "missing").buildMessage(Locale.GERMAN);
      fail("IllegalStateException expected");
    } catch (IllegalStateException e) {
      assertEquals("No translation for messages-test/missing", e.getMessage());
    }
  }
}
