package de.obnefen.common.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Stores DownloadData contents as a temporary file for later retrieval
 * 
 * @see de.obnefen.common.servlet.DownloadServlet#bufferDownloadData(javax.servlet.http.HttpServletRequest,DownloadData,String, String)
 */
public class BufferedDownloadData extends DownloadData
{
	private File bufferFile;
	private int contentLength;
	private String contentType;
	
	/**
	 * Reads the type and length first, then copies the whole content into bufferFile at once.
	 * Afterwards the source object is no longer needed, and a length of -1 (unknown) is kept as
	 * -1.
	 */
	public BufferedDownloadData(File bufferFile, DownloadData data) throws IOException 
	{
		this.bufferFile = bufferFile;
		// Add buffer info to DownloadData created from template
		contentLength = data.getContentLength();
		contentType = data.getContentType();
		// Copy content to buffer file
		PrintStream buffer = new PrintStream(new FileOutputStream(bufferFile));
		try
		{
			data.streamContent(buffer);
			// A PrintStream keeps its write errors, a full disk say, to itself until asked.
			if (buffer.checkError())
				throw new IOException("Failed to write buffer file " + bufferFile);
		}
		finally
		{
			buffer.close();
		}
	}
	
	public String getContentType()
	{
		return contentType;
	}
	
	public int getContentLength()
	{
		return contentLength;
	}
	
	/**
	 * Opens the buffer file again on every call, so the content can be streamed repeatedly while
	 * the file exists.
	 */
	public void streamContent(PrintStream out) throws IOException
	{
		FileInputStream inputStream = new FileInputStream(bufferFile);
		int b;
		while ((b = inputStream.read()) >= 0)
			out.write(b);
		inputStream.close();
	}
}
