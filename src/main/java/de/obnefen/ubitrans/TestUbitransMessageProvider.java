package de.obnefen.ubitrans;

import de.obnefen.common.i18n.MessageProvider;
import de.obnefen.common.i18n.MessageProviderBroker;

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
    assertEquals("Willkommen, Anna!", provider.getMessage(Locale.GERMAN, "welcome", "Anna"));
    // falls back to the default bundle
    assertEquals("Welcome, Anna!", provider.getMessage(Locale.UK, "welcome", new Object[] {"Anna"}));
    assertTrue(provider.isPresent(Locale.GERMAN, "welcome"));
    assertFalse(provider.isPresent(Locale.GERMAN, "missing"));
    assertNull(provider.getMessage(Locale.GERMAN, "missing", "x", "y"));
    // registering again after a refresh keeps the same source
    TranslationBroker.instance().refresh();
    assertSame(provider, MessageProviderBroker.getInstance().getMessageProvider("messages-test"));
  }
}
