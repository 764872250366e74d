/*
 * Copies every entry of a source properties file into a target properties file, as an Ant task,
 * and can then empty the source. execute resolves both paths against the project base directory
 * and calls merge. merge counts new and changed keys, and only when that count is above zero does
 * it back up (if backup is set) and rewrite the target. When clearSource is set and the source
 * held any entry, the source is then backed up likewise and overwritten with an empty set. Files
 * are written through PropertiesSerializer with the configured comment, a tab indent and
 * lineLength. IOExceptions reach Ant as BuildException.
 */
package de.obnefen.common.ant;

import de.obnefen.common.util.PropertiesSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** 
 * Übernimmt alle Einträge der Quelldatei in die Zieldatei und leert
 * auf Wunsch anschließend die Quelldatei.
 */
public class ResourceMerger extends Task
{
	private boolean backup = true;
	/**
	 * When true, the source is emptied after a merge even if every one of its entries already
	 * matched the target.
	 */
	private boolean clearSource = false;
	private String comment = 
			"Gemäß http://java.sun.com/j2se/1.3/docs/api/java/util/Properties.html\n" +
			"nutzen Property-Files den ISO 8859-1 Zeichensatz. D.h. deutsche\n" +
			"Umlaute, etc., können benutzt werden. Für Sonderzeichen, die in diesem\n" +
			"Zeichensatz nicht definiert sind, können Unicode-Escapes verwendet\n" +
			"werden. Beispiel: tm = \\u2122, (r) = \\u00ae";
	/**
	 * Handed to PropertiesSerializer.serialize for every file this task writes.
	 */
	private int lineLength = 96;
	private String source;
	private String target;
	
	public boolean getBackup()
	{
		return backup;
	}
	
	public boolean getClearSource()
	{
		return clearSource;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public int getLineLength()
	{
		return lineLength;
	}
	
	public String getSource()
	{
		return source;
	}
	
	public File getSourceFile()
	{
		File baseDir = getProject().getBaseDir();
		return new File(baseDir, source);
	}
	
	public String getTarget()
	{
		return target;
	}
	
	public File getTargetFile()
	{
		File baseDir = getProject().getBaseDir();
		return new File(baseDir, target);
	}
	
	public void setBackup(boolean backup)
	{
		this.backup = backup;
	}
	
	public void setClearSource(boolean clearSource)
	{
		this.clearSource = clearSource;
	}
	
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public void setLineLength(int lineLength)
	{
		this.lineLength = lineLength;
	}
	
	public void setSource(String source)
	{
		this.source = source;
	}
	
	public void setTarget(String target)
	{
		this.target = target;
	}
	
	public void execute() throws BuildException
	{
		try
		{
			File sourceFile = getSourceFile();
			File targetFile = getTargetFile();
			merge(targetFile, sourceFile);
		}
		catch (IOException ex)
		{
			throw new BuildException(ex);
		}
	}
	
	/**
	 * Both files must exist; a missing one throws FileNotFoundException before anything is
	 * written.
	 */
	protected Properties loadProperties(File file) throws IOException
	{
		FileInputStream in = new FileInputStream(file);
		try
		{
			Properties p = new Properties();
			p.load(in);
			return p;
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Opening the stream truncates the file at once, so merge makes the backups before calling
	 * this.
	 */
	protected void saveProperties(Properties p, File targetFile)
			throws IOException
	{
		FileOutputStream out = new FileOutputStream(targetFile);
		try
		{
			PropertiesSerializer ps = new PropertiesSerializer();
			ps.setIndent("\t\t\t\t");
			ps.serialize(out,	p, comment, lineLength);
		}
		finally
		{
			out.close();
		}
	}
	
	protected void logMerge(File targetFile, File sourceFile, int added, int changed)
	{
		StringBuffer sb = new StringBuffer();
		// Die Zahlen sagen nix über die Gleichheit der Dateien aus
		// A,B,C => A,D,B: Werte bleiben gleich, Schlüssel anders
		if (added + changed == 0)
		{
			sb.append("No differences found between ");
			sb.append(sourceFile).append(" and ").append(targetFile);
		}
		else
		{
			sb.append("Merging ");
			sb.append(added).append(" new and ");
			sb.append(changed).append(" changed entries from ");
			sb.append(sourceFile).append(" into ").append(targetFile);
		}
		log(sb.toString());
	}
	
	protected void logClear(File sourceFile)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Clearing ");
		sb.append(sourceFile);
		log(sb.toString());
	}
	
	protected void logBackup(File sourceFile)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Creating backup of ");
		sb.append(sourceFile);
		log(sb.toString());
	}
	
	/**
	 * Example: target {a=1, b=2} and source {a=1, c=3} give added=1, changed=0. The target is
	 * backed up and rewritten as {a=1, b=2, c=3}. Merging never removes a target key.
	 */
	public void merge(File targetFile, File sourceFile) throws IOException
	{
		Properties target = loadProperties(targetFile);
		Properties source = loadProperties(sourceFile);
		int added = 0, changed = 0;
		for (Iterator it = source.keySet().iterator(); it.hasNext();)
		{
			String key = (String)it.next();
			String value = source.getProperty(key);
			String targetValue = target.getProperty(key);
			if (targetValue == null)
			{
				++ added;
			}
			else if (!targetValue.equals(value))
			{
				++ changed;
			}
			// Also done for equal values, which leaves the target unchanged for that key.
			target.setProperty(key, value);
		}
		if ((added + changed > 0) && backup)
		{
			logBackup(targetFile);
			backup(targetFile);
		}
		logMerge(targetFile, sourceFile, added, changed);
		if (added + changed > 0)
		{
			saveProperties(target, targetFile);
		}
		// The target is saved before the source is cleared, so a failure while writing the target
		// throws before the source is touched.
		if (clearSource && (source.size() > 0))
		{
			if (backup)
			{
				logBackup(sourceFile);
				// The source backup goes to its own path plus ".bak", so it does not replace the
				// target's backup.
				backup(sourceFile);
			}
			logClear(sourceFile);
			saveProperties(new Properties(), sourceFile); 
		}
	}
	
	/**
	 * Copies the file byte by byte to its path plus ".bak", replacing any existing backup.
	 */
	protected void backup(File sourceFile) throws IOException
	{
		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = new FileInputStream(sourceFile);
			out = new FileOutputStream(sourceFile.toString() + ".bak");
			int e;
			while ((e = in.read()) >= 0)
			{
				out.write(e);
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			if (out != null)
			{
				out.close();
			}
		}
	}
}
