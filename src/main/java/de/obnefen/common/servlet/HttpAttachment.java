package de.obnefen.common.servlet;

import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.http.HttpServletResponse;

/**
 * An HTTP response delivering a file as attachment: sets the content type,
 * the content length where known and the Content-Disposition header, and
 * streams the content into the response.
 * 
 * @see de.obnefen.common.servlet.DownloadServlet
 */
public class HttpAttachment
{
	private HttpServletResponse response;

	public HttpAttachment(HttpServletResponse response, String contentType, int length, String fileName)
	{
		this(response, contentType, fileName);
		response.setContentLength(length);
	}

	public HttpAttachment(HttpServletResponse response, String contentType, String fileName)
	{
		this.response = response;
		response.setContentType(contentType);
		response.setHeader("Content-Disposition",
			"attachment; filename=\"" + fileName + '"');
	}

	public PrintStream getPrintStream() throws IOException
	{
		return new PrintStream(response.getOutputStream());
	}
}
