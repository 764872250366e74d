package de.obnefen.common.odmg;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.ClassUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates an instance of an ODMG service. The implementation class
 * is taken from configuration.
 *
 * <u>Configuration:</u>
 * <ul>
 * <li><code>de.obnefen.common.odmg.OdmgService</code> defaults to <code>{@value
 * #DEFAULT_CLASS}</code>
 * </ul>
 */
public class OdmgServiceFactory {
    /** Key name used to obtain the ODMG service class name from configuration. */
    public static final String CLASS_KEY = "de.obnefen.common.odmg.OdmgService";

    /** Default implementation for ODMG using OJB. */
    public static final String DEFAULT_CLASS = "de.obnefen.common.ojb.OdmgServiceOjbImpl";

    private static OdmgServiceFactory m_instance = null;

    private OdmgService m_service = null;
    private String m_serviceClass = null;
    private Log m_log = LogFactory.getLog(OdmgServiceFactory.class);

    /**
     * Creates a new factory. Use <code>instance()</code> to
     * obtain an instance.
     */
    protected OdmgServiceFactory() {
    }

    /**
     * Gives you a factory.
     *
     * @return the factory
     */
    public static synchronized OdmgServiceFactory instance() {
        // The factory is created lazily on the first call; synchronized, as getService is, so two
        // first calls at once create one.
        if (m_instance == null) {
            m_instance = new OdmgServiceFactory();
        }
        return m_instance;
    }// instance()


    public synchronized OdmgService getService() throws OdmgServiceException {
        // The service is created once and cached, so the class name is read from configuration
        // only on the first successful call. After a failure m_service stays null, and the next
        // call tries again.
        if (m_service == null) {
            m_serviceClass = Configuration.instance().getProperty(CLASS_KEY, DEFAULT_CLASS);
            try {
                // The class needs an accessible no-argument constructor. It is loaded through
                // ClassUtil rather than Class.forName.
                m_service = (OdmgService) ClassUtil.instance().classForName(m_serviceClass).newInstance();
                m_log.info("OdmgService instantiated: " + m_serviceClass);
            } catch (ClassNotFoundException e) {
                m_log.error(e);
                throw new OdmgServiceException("OdmgService implementation class " + m_serviceClass + " not found", e);
            } catch (IllegalAccessException e) {
                m_log.error(e);
                throw new OdmgServiceException("OdmgService implementation " + m_serviceClass + " could not be instantiated", e);
            } catch (InstantiationException e) {
                m_log.error(e);
                throw new OdmgServiceException("Error instatiating OdmgService implementation " + m_serviceClass, e);
            } catch (ClassCastException e) {
                // The class was found and instantiated but does not implement OdmgService.
                m_log.error(e);
                // String.valueOf keeps the message buildable even if the configured name is null.
                throw new OdmgServiceException(m_serviceClass + " is not a OdmgService implementation", e);
            }

        }
        return m_service;
    }
}// OdmgServiceFactory
