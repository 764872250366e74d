/*
 * Serves an in-memory byte array as download content, reporting the array's length so a
 * content-length header can be sent.
 */
package de.obnefen.common.servlet;

import java.io.IOException;
import java.io.PrintStream;

public class ByteArrayDownloadData extends DownloadData
{
	private byte[] data;
	private String contentType;

	public ByteArrayDownloadData(String contentType, byte[] data)
	{
		this.contentType = contentType;
		this.data = data;
	}

	public String getContentType()
	{
		// A null type falls back to the generic binary MIME type.
		return contentType == null ? "application/octet-stream" : contentType; 
	}

	public void streamContent(PrintStream out) throws IOException
	{
		if (data != null)
			out.write(data);
	}
	
	public int getContentLength()
	{
		return data == null ? 0 : data.length;
	}
}
