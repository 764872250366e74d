package de.obnefen.common.struts;

import de.obnefen.common.i18n.MessageProvider;
import de.obnefen.common.i18n.MessageProviderBroker;
import de.obnefen.common.util.StringUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.MessageResourcesConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;

/** 
 * Factory plug in for MessageProviders for Struts' MessageResources.
 * For every message resource configured for a module it creates
 * and registers a MessageProvider.
 * 
 * @see de.obnefen.common.i18n.MessageProviderBroker
 * @see de.obnefen.common.struts.ResourceMessageProvider
 */
public class MessageProviderFactoryPlugIn implements PlugIn
{
	private Log log = LogFactory.getLog(MessageProviderFactoryPlugIn.class);

	/**
	 * Default constructor.
	 */
	public MessageProviderFactoryPlugIn()
	{
	}
	
	/**
	 * Registers a MessageProvider with the
	 * MessageProviderBroker for every message
	 * resource configured for the module.
	 */
	public void init(ActionServlet servlet, ModuleConfig config)
		throws ServletException
	{
		String modulePrefix = config.getPrefix();
		ServletContext context = servlet.getServletContext();
		MessageResourcesConfig[] resources = 
			config.findMessageResourcesConfigs();
		// With no message resources, nothing is registered for this module.
		if (resources == null || resources.length <= 0)
		{
			log.warn("No MessageResources configured for module " + modulePrefix);
			return;
		}
			
		log.info("Registering MessageProvider for module '" + 
						modulePrefix + "'");
		MessageResourcesConfig resource;
		String resourcePropertiesFile;
		String resourceName;
		MessageResources mr;
		MessageProvider mp;
		for (int resourceIndex = 0; resourceIndex < resources.length;
			 resourceIndex++)
		{
			resource = resources[resourceIndex];
			// The properties file name becomes the provider's source identifier, so providers for
			// the same file count as the same source.
			resourcePropertiesFile = resource.getParameter();
			resourceName = resource.getKey();
				
			// Struts keeps a module's resources under the configured key plus the module prefix.
			// The registration key below may differ from the attribute name.
			mr = (MessageResources)context.getAttribute(resourceName + modulePrefix);

			// An empty key or the default Struts message key registers under the module prefix
			// without its leading slash, e.g. "/admin" becomes "admin". The default module, with
			// an empty prefix, registers under null.
			if (StringUtil.nullOrEmpty(resourceName) ||
				resourceName.equals("org.apache.struts.action.MESSAGE"))
			{
				if (!StringUtil.nullOrEmpty(modulePrefix))
					resourceName = modulePrefix.substring(1);
				else
					resourceName = null;
			}
				
			mp = null;
			// A resource missing from the context is skipped with a warning. The remaining
			// resources are still processed.
			if (mr == null)
			{
				log.warn("Could not Find resources under " + 
								"property " + resourceName);
			}
			else
			{
				mp = new ResourceMessageProvider(mr,
												resourcePropertiesFile);
				log.info("Registering MessageProvider for " + 
								"source '" + resourcePropertiesFile + 
								"' under key '" + resourceName + "'");
				MessageProviderBroker.getInstance().
					registerMessageProvider(mp, resourceName);
			}
		}
	}
	
	/**
	 * This method is a no-op.
	 */
	public void destroy()
	{
	}
}
