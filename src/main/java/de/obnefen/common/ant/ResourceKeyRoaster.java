/*
 * Generates a Java interface holding one String constant per key of a properties file, in sorted
 * key order. As an Ant task, execute maps resourceName to a .properties file under sourcePath and
 * packageName and className to a .java file under outputPath. It regenerates only when the output
 * is missing or older than the input. main instead loads a resource from the classpath and prints
 * to standard output. Both routes end in roast(InputStream, PrintStream), which names each
 * constant through buildIdentifier and uses the escaped key as its value.
 */
package de.obnefen.common.ant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ResourceKeyRoaster extends Task
{
	private String sourcePath;
	private String outputPath;
	private String resourceName = "etka-resources";
	private String packageName = "de.obnefen.pl24.etnfo";
	private String className = "ResourceKeys";
	private String prefix = "MRK_";
	/**
	 * Number of leading dot-separated key parts left out of a constant name, capped so that at
	 * least minElements parts remain.
	 */
	private int skippedElements = 1;
	private int minElements = 2;
	
	/**
	 * Arguments are the resource name, an optional prefix and an optional skip count; a
	 * non-numeric skip count throws NumberFormatException from parseInt.
	 */
	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			System.out.println("Arguments: <resource-name> [<java-prefix> [<parts-to-skip>]]");
		}
		else
		{
			ResourceKeyRoaster rkr = new ResourceKeyRoaster();
			rkr.setResourceName(args[0]);
			if (args.length > 1)
			{
				rkr.setPrefix(args[1]);
			}
			if (args.length > 2)
			{
				rkr.setSkippedElements(Integer.parseInt(args[2]));
			}
			try
			{
				rkr.roast(args[0], System.out);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public void execute() throws BuildException
	{
		try
		{
			File in = getSourceFile();
			File out = getOutputFile();
			// When the output is newer, nothing is written or logged.
			if (!out.exists() || out.lastModified() < in.lastModified())
			{
				log("Roasting " + in + " to " + out);
				// roast closes both streams; the finally closes them when it fails.
				InputStream input = new BufferedInputStream(new FileInputStream(in));
				PrintStream output = new PrintStream(new FileOutputStream(out));
				try
				{
					roast(input, output);
				}
				finally
				{
					input.close();
					output.close();
				}
			}
		}
		catch (IOException ex)
		{
			throw new BuildException(ex);
		}
	}
	
	/**
	 * Keys are sorted in natural String order so the constants come out in a stable order. Both
	 * the input and the output stream are closed here, so in main System.out is closed afterwards.
	 */
	private void roast(InputStream in, PrintStream out) throws IOException
	{
		Properties p = new Properties();
		p.load(in);
		in.close();
		
		List keys = new ArrayList(p.size());
		keys.addAll(p.keySet());
		Collections.sort(keys);
		
		out.print("package ");
		out.print(packageName);
		out.println(";");
		out.println();
		out.println("/**");
		out.print(" * Defines resource key constants from resource ");
		out.println(resourceName);
		out.println(" *");
		out.println(" * @author ResourceKeyRoaster.java (generated code)");
		out.print(" * @version ");
		// The generation time is written into the file, so each regeneration changes its content
		// even when the keys are the same.
		out.print(new Date());
		out.println(" */");
		out.print("public interface ");
		out.println(className);
		out.println("{");
		for (Iterator it = keys.iterator(); it.hasNext();)
		{
			String key = (String)it.next();
			out.print("\tpublic static final String ");
			out.print(buildIdentifier(key));
			out.print(" = \"");
			// A backslash or quote of the key is escaped in the string literal.
			out.print(key.replace("\\", "\\\\").replace("\"", "\\\""));
			out.println("\";");
		}
		out.println("}");
		out.close();
	}
	
	/**
	 * Example with prefix "MRK_", skippedElements 1 and minElements 2: "app.dialog.ok-button" has
	 * 3 parts, skip = min(1, 3-2) = 1, giving "MRK__dialog_ok_button". "a.b" gets skip = min(1, 0)
	 * = 0, so "MRK__a_b". Empty parts such as in "a..b" are dropped by StringTokenizer.
	 */
	private String buildIdentifier(String key)
	{
		StringTokenizer st = new StringTokenizer(key, ".");
		// With fewer parts than minElements the result is negative, and every part is kept.
		int skip = Math.min(skippedElements, st.countTokens() - minElements);
		StringBuffer sb = new StringBuffer(key.length() + prefix.length());
		sb.append(prefix);
		while (st.hasMoreTokens())
		{
			String e = st.nextToken();
			// Post-decrement counts skipped parts down; each part after that gets a leading '_'.
			if (skip-- <= 0)
			{
				sb.append('_');
				// A character that can't stand in a Java name, such as '-', becomes '_'.
				for (int i = 0; i < e.length(); i++)
				{
					sb.append(Character.isJavaIdentifierPart(e.charAt(i)) ? e.charAt(i) : '_');
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * The name goes to the class loader unchanged, so it must be a slash-separated path including
	 * ".properties". An absent resource throws FileNotFoundException.
	 */
	private void roast(String resourceName, PrintStream out) throws IOException
	{
		InputStream in = getClass().getClassLoader().getResourceAsStream(resourceName);
		if (in == null)
		{
			throw new FileNotFoundException("Resource not found on classpath: " + resourceName);
		}
		roast(in, out);
	}
	
	public String getClassName()
	{
		return className;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public String getPrefix()
	{
		return prefix;
	}
	
	public String getResourceName()
	{
		return resourceName;
	}
	
	public int getSkippedElements()
	{
		return skippedElements;
	}
	
	public void setClassName(String className)
	{
		this.className = className;
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}
	
	public void setSkippedElements(int skippedElements)
	{
		this.skippedElements = skippedElements;
	}
	
	public File getSourceFile()
	{
		File base = getProject().getBaseDir();
		base = new File(base, sourcePath);
		// Dots become directories, so the default "etka-resources" becomes
		// "etka-resources.properties" below sourcePath; sourcePath must be set before execute.
		return new File(base, resourceName.replace('.', '/') + ".properties");
	}
	
	public File getOutputFile()
	{
		File base = getProject().getBaseDir();
		base = new File(base, outputPath);
		// With the defaults the file is de/obnefen/pl24/etnfo/ResourceKeys.java below outputPath.
		return new File(base, packageName.replace('.', '/') + "/" + className + ".java");
	}
	
	public int getMinElements()
	{
		return minElements;
	}
	
	public String getOutputPath()
	{
		return outputPath;
	}
	
	public String getSourcePath()
	{
		return sourcePath;
	}
	
	public void setMinElements(int minElements)
	{
		this.minElements = minElements;
	}
	
	public void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}
	
	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}
}
