/*
 * Starts a Jetty server for each test with the web application from the class path folder webapp
 * under /app, stops it afterwards, and drives it through plain HttpURLConnection requests.
 * ShelveServlet, reached at /shelve, turns request parameters into download data. The tests then
 * fetch that data back through the download path and check its headers, body and one-time
 * delivery. The get helper replays the last cookie the server set on later requests of the same
 * test, so a sequence of calls carries that cookie.
 */
package de.obnefen.common.servlet;

import de.obnefen.common.ant.TestAntTasks;
import de.obnefen.common.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import junit.framework.TestCase;

/**
 * Runs the servlets in a servlet container on this machine, as mapped by the test web.xml.
 */
public class TestServlets extends TestCase {

    /** Shelves (mode=shelve) or buffers (mode=buffer) the text of parameter data as download. */
    public static class ShelveServlet extends HttpServlet {
        /**
         * A missing data parameter makes getParameter return null and the getBytes call fail. Any
         * mode other than buffer, including none, shelves the data.
         */
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            DownloadData data = new ByteArrayDownloadData("text/plain",
                request.getParameter("data").getBytes("UTF-8"));
            if ("buffer".equals(request.getParameter("mode"))) {
                DownloadServlet.bufferDownloadData(request, data, request.getParameter("name"), "test");
            } else {
                DownloadServlet.shelveDownloadData(request, data, request.getParameter("name"));
            }
        }
    }

    private Server server;
    private String base;
    private String cookie;

    public TestServlets(String name) {
        super(name);
    }

    /**
     * Starts the web application in the given class path folder as /app on a free port of this
     * machine, with the classes of the class path.
     */
    public static Server startWebApp(String folder) throws Exception {
        Server server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("localhost");
        // Port 0 lets the operating system pick a free port; baseUrl reads the port actually
        // bound.
        connector.setPort(0);
        server.addConnector(connector);
        // getResource yields null for a missing folder, which fails here with a
        // NullPointerException. Parent loader priority makes the web application look up classes
        // such as ShelveServlet in the test's class loader first.
        WebAppContext webapp = new WebAppContext(TestServlets.class.getResource(folder).toString(), "/app");
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        return server;
    }

    /** The address of the web application that {@link #startWebApp(String)} started. */
    public static String baseUrl(Server server) {
        // Reads the first connector, the only one startWebApp adds, after start has bound it.
        return "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/app";
    }

    protected void setUp() throws Exception {
        server = startWebApp("/webapp");
        base = baseUrl(server);
    }

    protected void tearDown() throws Exception {
        server.stop();
    }

    public void testShelvedDownloadServedOnce() throws Exception {
        // The shelve request must come first and carry the same cookie as the download, which get
        // arranges.
        assertEquals(200, get("/shelve?name=report.txt&data=Hello%20download").getResponseCode());
        HttpURLConnection download = get("/download/report.txt");
        assertEquals(200, download.getResponseCode());
        assertEquals("attachment; filename=\"report.txt\"", download.getHeaderField("Content-Disposition"));
        assertTrue(download.getContentType().startsWith("text/plain"));
        // 14 is the UTF-8 byte count of Hello download, the decoded data parameter.
        assertEquals(14, download.getContentLength());
        assertEquals("Hello download", TestAntTasks.read(download.getInputStream(), "UTF-8"));
        // A second fetch of the same name answers 404, so a shelved download is served once. A
        // path without a name answers 404 too.
        assertEquals(404, get("/download/report.txt").getResponseCode());
        assertEquals(404, get("/download/").getResponseCode());
    }

    public void testBufferedDownload() throws Exception {
        // The buffer folder comes from the configured path and is created before
        // testBufferPathAccess checks it.
        File bufferDir = new File(Configuration.instance().getProperty(DownloadServlet.KEY_BUFFER_PATH));
        bufferDir.mkdirs();
        DownloadServlet.testBufferPathAccess();
        assertEquals(200, get("/shelve?mode=buffer&name=buffered.txt&data=from%20the%20file").getResponseCode());
        File[] buffers = bufferDir.listFiles();
        assertTrue(buffers.length > 0);
        HttpURLConnection download = get("/download/buffered.txt");
        assertEquals("attachment; filename=\"buffered.txt\"", download.getHeaderField("Content-Disposition"));
        assertEquals("from the file", TestAntTasks.read(download.getInputStream(), "UTF-8"));
        // buffers older than the given number of days are purged
        for (int i = 0; i < buffers.length; i++) {
            // Backdates each buffer file by three days, 259,200,000 ms; the long suffix keeps the
            // product in long arithmetic.
            buffers[i].setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        }
        // With a four-day limit the three-day-old files stay, so none are purged. With two days
        // all of them go, and the returned count equals the number of files listed after
        // buffering.
        assertEquals(0, DownloadServlet.purgeBufferedDownloads(4));
        assertEquals(buffers.length, DownloadServlet.purgeBufferedDownloads(2));
        assertEquals(0, bufferDir.listFiles().length);
    }

    public void testSerialVersionUID() throws Exception {
        // The expected value is the serialVersionUID declared by java.lang.String. Without the
        // class parameter the servlet answers with its usage text.
        HttpURLConnection answer = get("/serialVersionUID?class=java.lang.String");
        assertEquals(200, answer.getResponseCode());
        assertEquals("private static final long serialVersionUID = -6849794470754667710L;",
            TestAntTasks.read(answer.getInputStream(), "UTF-8").trim());
        assertEquals("Usage: GET context/servlet?class=classname",
            TestAntTasks.read(get("/serialVersionUID").getInputStream(), "UTF-8").trim());
    }

    private HttpURLConnection get(String path) throws IOException {
        // Request properties must be set before getHeaderField, which opens the connection and
        // sends the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Keeps only name=value and drops attributes such as Path. JUnit 3 runs each test on a
            // fresh instance, so the cookie starts out null in every test.
            cookie = setCookie.split(";")[0];
        }
        return connection;
    }
}
