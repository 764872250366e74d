/*
 * Runs an embedded Jetty server with the "/struts-webapp" application for each test and stops it
 * afterwards. One test calls /message.do with different Accept-Language headers and compares the
 * "test1" text that MessageAction prints. The other asks MessageProviderBroker for the providers
 * registered under "admin" and "default" and checks their lookups and identifiers.
 */
package de.obnefen.ubitrans.struts;

import de.obnefen.common.ant.TestAntTasks;
import de.obnefen.common.i18n.MessageProvider;
import de.obnefen.common.i18n.MessageProviderBroker;
import de.obnefen.common.servlet.TestServlets;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.eclipse.jetty.server.Server;

import junit.framework.TestCase;

/**
 * Runs Struts' ActionServlet with the test web application: the default module takes its
 * messages from the ubiTrans message resources factory, the module /admin from plain Struts
 * resources, and both declare the message provider plug-in.
 */
public class TestStruts extends TestCase {

    /** Answers the message "test1" of the module's resources in the request's locale. */
    public static class MessageAction extends Action {
        /**
         * Returning null tells Struts the response is already written, so no forward is followed.
         */
        public ActionForward execute(ActionMapping mapping, ActionForm form,
                HttpServletRequest request, HttpServletResponse response) throws Exception {
            response.setContentType("text/plain");
            // The text comes from the resources of the module that mapped the action, so each
            // module answers from its own bundle.
            response.getWriter().print(getResources(request).getMessage(getLocale(request), "test1"));
            return null;
        }
    }

    private Server server;
    private String base;

    public TestStruts(String name) {
        super(name);
    }

    /**
     * Each test gets a fresh server; base keeps its root URL for message().
     */
    protected void setUp() throws Exception {
        server = TestServlets.startWebApp("/struts-webapp");
        base = TestServlets.baseUrl(server);
    }

    protected void tearDown() throws Exception {
        server.stop();
    }

    public void testMessageResourcesFollowRequestLocale() throws Exception {
        // A Swiss German request is answered from the German bundle.
        assertEquals("test1_de", message("de-CH"));
        // No British or English bundle answers here, so the default bundle's text comes back.
        assertEquals("test1_default", message("en-GB"));
    }

    public void testPlugInRegistersEachModule() {
        MessageProvider admin = MessageProviderBroker.getInstance().getMessageProvider("admin");
        assertEquals("Hello admin", admin.getMessage(Locale.ENGLISH, "greeting"));
        MessageProvider main = MessageProviderBroker.getInstance().getMessageProvider("default");
        // The default module's provider identifies itself as "properties-test", not by the module
        // name it was looked up with.
        assertEquals("properties-test", main.getMessageSourceIdentifier());
        assertEquals("test1_de", main.getMessage(Locale.GERMAN, "test1"));
        // "greeting" is only in the admin module's resources, so the default module's provider
        // lacks it.
        assertFalse(main.isPresent(Locale.GERMAN, "greeting"));
    }

    /**
     * Sends a GET with the given Accept-Language, requires status 200 and returns the body decoded
     * as UTF-8.
     */
    private String message(String language) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/message.do").openConnection();
        connection.setRequestProperty("Accept-Language", language);
        assertEquals(200, connection.getResponseCode());
        return TestAntTasks.read(connection.getInputStream(), "UTF-8");
    }
}
