package de.obnefen.common.servlet;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.SimpleTimePeriod;
import de.obnefen.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A "virtual file" download: The informations to deliver this as a HTTP response are stored as a 
 * DownloadData object in the HttpSession under a well-known name.
 */
public class DownloadServlet extends HttpServlet implements Servlet
{
    /** Request attribute to be used to find DownloadData. */
    public static final String DOWNLOADDATA_PREFIX = "_downloaddata/";

    /** Servlet config property to specify buffer path. */
    public static final String KEY_BUFFER_PATH = "de.obnefen.common.download.bufferPath";
    static private Log log = LogFactory.getLog(DownloadServlet.class);

    /**
     * Stores the DownloadData in the session so that it can be picked up by the DownloadServlet using doGet(). 
     */
    public static void shelveDownloadData(HttpServletRequest request, DownloadData data, String filename)
    {
        // Key is the prefix plus the raw filename, e.g. "report.pdf" gives
        // "_downloaddata/report.pdf". doGet rebuilds it from the path info, so the download URL
        // must end in exactly this filename.
        String sessionKey = DOWNLOADDATA_PREFIX + filename;

        // Retrieve the current session
        HttpSession session = request.getSession();
        // Store the filename in the session. If there is an ongoing download, this will be replaced.
        // This does not prevent a 'race condition' if the user is downloading a virtual file
        // and at the same time initiates another download, however.

        //
        // URL-encode filename.
        // 
        // NOTE: The filename has been UTF-8 -> ISO Latin encoded by the browser.
        // If the filename contains special characters/umlauts, retrieval could not
        // be done.
        String encodedFilename = StringUtil.encodeUTF8Url(filename);
        // Store the filename under constant name in this request:
        request.setAttribute(DOWNLOADDATA_PREFIX, encodedFilename);
        // Store the filename under constant name in session:
        session.setAttribute(DOWNLOADDATA_PREFIX, encodedFilename);
        // Store the DownloadData under its name in the session:
        request.getSession().setAttribute(sessionKey, data);
    }

    /**
     * Copies the DownloadData contents in the session so that it can be picked up by 
     * the DownloadServlet worker thread using doGet(). 
     * Unlike the contents of DownloadData that are set up as a template for immediate 
     * contruction of a response (shelveDownloadData()), this method actively copies the 
     * entire contents of the DownloadData. This variant should be used when the 
     * DownloadData object may not live long enough to be used by the worker thread.
     */
    public static void bufferDownloadData(
        HttpServletRequest request,
        DownloadData data,
        String logicalFilename,
        String bufferFilePrefix)
        throws IOException
    {
        // Without a buffer path the original object is shelved unbuffered and must stay usable
        // until doGet streams it.
        String bufferPath = Configuration.instance().getProperty(KEY_BUFFER_PATH);
        if (bufferPath == null)
        {
            log.warn("No buffer path configured");
            shelveDownloadData(request, data, logicalFilename);
        }
        else
        {
            // File name is the prefix plus a timestamp suffix of the form
            // "-yyyyMMdd-HHmmss-S.bin". A null prefix becomes the text "null".
            String timestamp;
            // The shared formatter is not thread-safe. Each buffer gets a millisecond of its own,
            // so two buffers made at once don't share one file.
            synchronized (timestampFormat)
            {
                lastBufferTime = Math.max(System.currentTimeMillis(), lastBufferTime + 1);
                timestamp = timestampFormat.format(new Date(lastBufferTime));
            }
            File bufferFile = new File(bufferPath, bufferFilePrefix + timestamp);
            // The copy is made here, before shelving. If it throws IOException, nothing is stored
            // in the session.
            BufferedDownloadData bufferedDownloadData = new BufferedDownloadData(bufferFile, data);
            log.info(logicalFilename + " buffered as " + bufferFile);
            shelveDownloadData(request, bufferedDownloadData, logicalFilename);
        }
    }

    /**
     * Creates and deletes a test file in buffer path.
     */
    public static void testBufferPathAccess() throws IOException
    {
        String bufferPath = Configuration.instance().getProperty(KEY_BUFFER_PATH);
        if (bufferPath == null)
        {
            throw new IOException("No buffer path configured");
        }
        else
        {
            File bufferPathFile = new File(bufferPath);
            // This will not overwrite any existing file in the directory
            File testFile = File.createTempFile("test", ".tmp", bufferPathFile);
            if (!testFile.delete())
                throw new IOException("Failed to delete " + testFile);
        }
    }

    /**
     * Deletes downloaded files from buffer that are older than the specified number of days.  
     */
    public static int purgeBufferedDownloads(int maxDaysOld)
    {
        SimpleTimePeriod period = new SimpleTimePeriod(maxDaysOld, 5);
        // Files last modified before ageLimit, i.e. now minus the period, are deleted.
        long ageLimit = period.subtractFrom(System.currentTimeMillis());

        String bufferPath = Configuration.instance().getProperty(KEY_BUFFER_PATH);
        if (bufferPath == null)
            return 0;

        int deleted = 0;
        File bufferPathFile = new File(bufferPath);
        // Every entry in the buffer directory is a candidate, not only files written by
        // bufferDownloadData.
        File[] downloads = bufferPathFile.listFiles();
        // Missing or unreadable buffer directory: nothing to purge
        if (downloads == null)
            return 0;
        for (int i = 0; i < downloads.length; ++i)
        {
            if (downloads[i].lastModified() < ageLimit)
            {
                // Failed deletions are skipped without notice. The return value counts only
                // successful ones.
                if (downloads[i].delete())
                    ++deleted;
            }
        }

        return deleted;
    }

    static private DateFormat timestampFormat;
    static private long lastBufferTime;
    static
    {
        // The quoted 'bin' is literal text. S adds milliseconds so buffers made within the same
        // second get distinct names.
        timestampFormat = new SimpleDateFormat("-yyyyMMdd-HHmmss-S.'bin'");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException
    {
        String pathInfo = request.getPathInfo();
        // Null or "/" path info carries no filename and gets a 404.
        if (pathInfo == null || pathInfo.length() <= 1)
        {
            log.warn("No filename in virtual file download request");
            handleInvalidFilename(request, response, "?");
            return;
        }
        // Does not create a session. A request without one is treated as having no download data.
        HttpSession session = request.getSession(false);
        // Drops the leading slash: "/report.pdf" becomes "report.pdf".
        String fileName = pathInfo.substring(1);
        // Retrieve DownloadData from session
        String sessionKey = DOWNLOADDATA_PREFIX + fileName;
        Object data = (session == null) ? null : session.getAttribute(sessionKey);
        // instanceof also rejects null and attributes of other types under the same key.
        if (data != null && data instanceof DownloadData)
        {
            DownloadData downloadData = (DownloadData)data;
            HttpAttachment attachment;
            // A negative length means unknown, so the attachment is built without a length.
            if (downloadData.getContentLength() >= 0)
            {
                attachment = new HttpAttachment(
                    response,
                    downloadData.getContentType(),
                    downloadData.getContentLength(),
                    fileName);
            }
            else
            {
                attachment = new HttpAttachment(
                    response,
                    downloadData.getContentType(),
                    fileName);
            }
            PrintStream out = attachment.getPrintStream();
            // The session attributes are removed only after streaming and closing succeed. If
            // streaming throws, they stay and the download can be requested again.
            downloadData.streamContent(out);
            out.close();
            if (log.isDebugEnabled())
                log.debug("Virtual file download successful: " + fileName);

            // Remove the attribute: This will prevent clients from downloading the file again.
            session.removeAttribute(sessionKey);
            if (log.isDebugEnabled())
                log.debug("Session attribute removed: " + sessionKey);
            // Also, remove the pointer to the DownloadData.
            session.removeAttribute(DOWNLOADDATA_PREFIX);
            if (log.isDebugEnabled())
                log.debug("Session attribute removed: " + DOWNLOADDATA_PREFIX);
        }
        else
        {
            log.warn("No download data found in session: " + sessionKey);
            handleInvalidFilename(request, response, fileName);
        }
    }

    /**
     * This method is called when doGet() does not find a valid session attribute containing the
     * DownloadData to send (unknown or missing filename, no DownloadData in session).
     * It removes the filename attribute from the session and responds with status 404.
     */
    protected void handleInvalidFilename(HttpServletRequest request, HttpServletResponse response, String fileName) 
        throws IOException
    {
        // The fileName argument is not used.
        HttpSession session = request.getSession();
        if (session != null)
        {
            // Remove the filename attribute from the session
            session.removeAttribute(DOWNLOADDATA_PREFIX);
            if (log.isDebugEnabled())
                log.debug("Session attribute removed: " + DOWNLOADDATA_PREFIX);
        }
        // Only the status is set. No body is written.
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
}
