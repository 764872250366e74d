/*
 * Streams a file from disk as download content, one byte at a time, and reports the file's size as
 * the content length.
 */
package de.obnefen.common.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FileDownloadData extends DownloadData
{
	private File file;
	private String contentType;
	
	public FileDownloadData(String contentType, File data)
	{
		this.contentType = contentType;
		this.file = data;
	}
	
	public String getContentType()
	{
		return contentType;
	}
	
	public void streamContent(PrintStream out) throws IOException
	{
		FileInputStream in = new FileInputStream(file);
		try
		{
			int b;
			while ((b = in.read()) >= 0)
				out.write(b);
		}
		finally
		{
			// Closing in finally releases the file handle even when writing to the response
			// throws.
			in.close();
		}
	}
	
	public int getContentLength()
	{
		return (int)file.length();
	}
}
