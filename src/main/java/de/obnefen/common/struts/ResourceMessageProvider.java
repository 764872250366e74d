/*
 * Adapts a Struts MessageResources bundle to the MessageProvider interface, passing every lookup
 * straight to the bundle. Each provider carries a source identifier, which
 * MessageProviderFactoryPlugIn sets to the properties file name. isSameMessageSource compares
 * these identifiers to decide whether two providers draw on one source.
 */
package de.obnefen.common.struts;

import de.obnefen.common.i18n.MessageProvider;
import de.obnefen.common.util.StringUtil;

import java.util.Locale;

import org.apache.struts.util.MessageResources;

/** 
 * MessageProvider wrapper for the messages stored in
 * a Struts MessageResources bundle.
 * 
 * @see org.apache.struts.util.MessageResources
 * @see de.obnefen.common.i18n.MessageProvider
 * @see de.obnefen.common.i18n.MessageProviderBroker
 * @see de.obnefen.common.struts.MessageProviderFactoryPlugIn
 */
public class ResourceMessageProvider implements MessageProvider
{
	private static final String STR_DefaultSourceIdentifier = "undefinedSource";
	
	private MessageResources m_messages;
	/**
	 * This default is kept when the constructor receives a null or empty identifier, so all
	 * providers without an identifier compare as the same source.
	 */
	private String m_sourceIdentifier = STR_DefaultSourceIdentifier;

	/**
	 * Create a new ResourceMessageProvider with 
	 * the specified Struts MessageResources.
	 */
	public ResourceMessageProvider(MessageResources messages,
									   String sourceIdentifier)
	{
		m_messages = messages;
		if (!StringUtil.nullOrEmpty(sourceIdentifier))
		{
			m_sourceIdentifier = sourceIdentifier;
		}
	}
	
	public String getMessageSourceIdentifier()
	{
		return m_sourceIdentifier;
	}
	
	public boolean isSameMessageSource(MessageProvider other)
	{
		// Only the identifiers are compared, not the bundles. The other provider must not be null,
		// or this throws NullPointerException.
		if (m_sourceIdentifier.equals(other.getMessageSourceIdentifier()))
			return true;
		else
			return false;
	}
	
	public String getMessage(Locale locale,
							 String key)
	{
		// Locale fallback and the result for a missing key are whatever the wrapped
		// MessageResources does.
		return m_messages.getMessage(locale, key);
	}
	
	/**
	 * This overload and the fixed-arity ones below forward to the matching MessageResources
	 * overloads, which substitute the arguments into the message pattern.
	 */
	public String getMessage(Locale locale,
							 String key,
							 Object[] args)
	{
		return m_messages.getMessage(locale, key, args);
	}
	public String getMessage(Locale locale,
							 String key,
							 Object arg0)
	{
		return m_messages.getMessage(locale, key, arg0);
	}
	public String getMessage(Locale locale,
							 String key,
							 Object arg0,
							 Object arg1)
	{
		return m_messages.getMessage(locale, key, arg0, arg1);
	}
	public String getMessage(Locale locale,
							 String key,
							 Object arg0,
							 Object arg1,
							 Object arg2)
	{
		return m_messages.getMessage(locale, key, arg0, arg1, arg2);
	}
	public String getMessage(Locale locale,
							 String key,
							 Object arg0,
							 Object arg1,
							 Object arg2,
							 Object arg3)
	{
		return m_messages.getMessage(locale, key, arg0, arg1, arg2, arg3);
	}
	public boolean isPresent(Locale locale, String key)
	{
		return m_messages.isPresent(locale, key);
	}
}
