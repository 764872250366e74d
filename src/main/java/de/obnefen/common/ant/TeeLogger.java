/*
 * An Ant logger that writes each non-empty message to a file as well as to DefaultLogger's normal
 * output. The file is opened lazily on the first log call. Its name comes from the system property
 * TeeLogger.logfile, or else is a timestamped name relative to the working directory. The file is
 * closed when the build finishes. If opening fails, the failed flag stops further attempts and
 * only the normal output continues.
 */
package de.obnefen.common.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;

/** 
 * Erweiterung des Standard-Loggers, um die Ausgabe nicht nur auf die 
 * Konsole, sondern auch in eine Datei umzuleiten.  
 */
public class TeeLogger extends DefaultLogger
{
	public static final String LOGFILE_PROPERTY = "TeeLogger.logfile";
	
	private PrintStream out = null;
	/**
	 * Set once opening the log file has failed, so later calls skip the attempt.
	 */
	private boolean failed = false;
	
	protected synchronized void log(String message)
	{
		if (out == null && !failed)
		{
			out = getOutputStream();
		}
		if (out != null && message != null && message.length() > 0)
		{
			out.println(message);
		}
		super.log(message);
	}
	
	protected String buildDefaultLogName()
	{
		StringBuffer name = new StringBuffer();
		name.append("teelogger-");
		// The name uses the current time in this pattern; it is built only when no file is open
		// yet.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
		name.append(format.format(new Date()));
		name.append(".log");
		return name.toString();
	}
	
	protected String getLogFileName()
	{
		String name = System.getProperty(LOGFILE_PROPERTY);
		if (name == null)
			name = buildDefaultLogName();
		return name;
	}
	
	protected PrintStream getOutputStream()
	{
		String fileName = getLogFileName();
		File logFile = new File(fileName);
		try
		{
			// For an existing file this returns false, and FileOutputStream then truncates it.
			logFile.createNewFile();
			return new PrintStream(new FileOutputStream(logFile));
		}
		catch (IOException ex)
		{
			// Don't try it for a second time
			failed = true;
		}
		return null;
	}
	
	public void buildFinished(BuildEvent event)
	{
		super.buildFinished(event);
		if (out != null)
			out.close();
	}
}
