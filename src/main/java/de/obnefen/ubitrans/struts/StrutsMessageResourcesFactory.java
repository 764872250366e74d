package de.obnefen.ubitrans.struts;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.PropertyMessageResourcesFactory;

/**
 * ubiTrans implementation of {@link org.apache.struts.util.MessageResourcesFactory}.
 */
public class StrutsMessageResourcesFactory extends
		PropertyMessageResourcesFactory {

	/**
	 * Simply delegates to {@link MessageResources} implementation (that simply
	 * forwards to the {@link de.obnefen.ubitrans.TranslationBroker}).
	 * 
	 * @param config
	 *            The configuration parameter for this MessageResources
	 */
	public MessageResources createResources(String config) {
		// Passes the factory's returnNull flag as it stands now, so the flag must be set before
		// resources are created.
		return new StrutsMessageResources(this, config, returnNull);
	}
}
