package de.obnefen.common.servlet;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Stores data to be delivered as an HTTP response 
 * via the DownloadServlet.
 * 
 * @see de.obnefen.common.servlet.HttpAttachment
 * @see de.obnefen.common.servlet.DownloadServlet
 */

public abstract class DownloadData
{
	// Must be implemented to return a content type (MIME type).
	public abstract String getContentType();

	// Must be implemented to stream content data.
	public abstract void streamContent(PrintStream out) throws IOException;

	// May be overriden to return the content length.
	public int getContentLength()
	{
		// Content length may or may not be knowable in advance. If this value has been set, 
		// a content-length header will be included in the HTTP response.
		return -1;
	}
}
