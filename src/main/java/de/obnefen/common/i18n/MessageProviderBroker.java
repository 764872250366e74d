package de.obnefen.common.i18n;

import de.obnefen.common.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton registry of message providers by name.
 * 
 */
public class MessageProviderBroker 
{
	/**
	 * Static accessor for singleton instance.
	 *
	 */
    private static MessageProviderBroker instance;
	
    /**
     * Name used when a provider is registered with a null or empty name.
     */
    private static final String STR_DefaultProviderName = "default";
	
	/**
	 * Storage for provider names, provider instances
	 *
	 */
    private HashMap m_provider = null;

	private Log log;

	/**
	 * Caches the resolved broker class that is used as the log category.
	 */
	static Class brokerClass;

	/**
     * Default constructor.
     */
	protected MessageProviderBroker() {
		// The class is resolved once, kept in the static field, and then used as the log category.
		Class clazz = brokerClass;
        if (clazz == null) {
		try {
            clazz = Class.forName("de.obnefen.common.i18n.MessageProviderBroker");
        } 
		catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
		brokerClass = clazz;
		}
		this.log = LogFactory.getLog(clazz);
		 
		// maps provider names to provider instances
		m_provider = new HashMap();
	}
	
    /**
     * Static accessor for singleton instance of this class.
     * @return the instance of this class.
     */
    public static MessageProviderBroker getInstance()
	{
        // The instance is created on the first call and returned unchanged afterwards.
        if(instance == null)
        {
            instance = new MessageProviderBroker();
        }
		return instance;
	}

	/**
	 * Registers a message provider under the given name. An empty name registers
	 * it under the default name. If an equivalent provider is already registered,
	 * that instance is reused.
	 * @param provider The provider to register.
	 * @param name The name to register the provider under.
	 */
	public void registerMessageProvider(MessageProvider provider, String name) 
    {
        //--- check parameters

        if(StringUtil.nullOrEmpty(name))
        {
            name = STR_DefaultProviderName;
        }

        //--- check if this provider is already registered

        MessageProvider alreadyRegistered = (MessageProvider)m_provider.get(name);
		// If the name is already taken, an equivalent provider leaves the existing entry in place
		// and returns. A different source throws instead of overwriting.
		if(alreadyRegistered != null)
        {
			if (!alreadyRegistered.isSameMessageSource(provider))
			{
				throw new IllegalArgumentException("Tried to register messageSource '" + alreadyRegistered.getMessageSourceIdentifier() + "' and '" 
                                                + provider.getMessageSourceIdentifier() + "' under the same name '" + name + "'");
			}
			log.info("Skipping already registered source '" + provider.getMessageSourceIdentifier() + "' for name '" + name + "'");
			return;
		}

        // For a new name, an equivalent provider that is already registered under another name is
        // reused. Several names can therefore share one instance.
        Collection providers = m_provider.values();
		Iterator iterator = providers.iterator();

        while(iterator.hasNext())
        {
			alreadyRegistered = (MessageProvider)iterator.next();
			if(alreadyRegistered.isSameMessageSource(provider))
			{
				log.info("ReRegistering '" + alreadyRegistered.getMessageSourceIdentifier() + "' under name '" + name + "'");
				provider = alreadyRegistered;
				break;
			}
		}

		m_provider.put( name, provider );
		log.info("Registered '" + provider.getMessageSourceIdentifier() + "' under name '" + name + "'");
	}

	/**
	 * Get a Message provider for the given name
	 * @param name - the name the provider was registered under.
	 * @return a reference to a MessageProvider OR null
	 */
	public MessageProvider getMessageProvider(String name) 
    {
		// Returns null for an unknown name. Lookups do not map null or empty names to "default",
		// so callers must pass "default" explicitly.
		return (MessageProvider)m_provider.get( name );
	}
}
