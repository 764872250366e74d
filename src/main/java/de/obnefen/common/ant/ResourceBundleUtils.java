package de.obnefen.common.ant;

import java.io.File;
import java.util.Locale;

import org.apache.tools.ant.Task;

public class ResourceBundleUtils extends Task {
	public static final String PROPERTIES_EXT = ".properties";
	public static final String EXCEL_EXT = ".xls";
	
	/**
	 * Requires an existing directory that is both readable and writable, even when it is only read
	 * from.
	 */
	public static File mountDir(String dir) {
		if (dir == null) {
			throw new NullPointerException("dir");
		}
		final File result = new File(dir);
		if (!result.exists()) {
			throw new IllegalArgumentException("Directory '" + dir + "' does not exist.");
		}
		if (!result.isDirectory()) {
			throw new IllegalArgumentException("Not a directory: '" + dir + "'");
		}
		if (!result.canRead()) {
			throw new IllegalArgumentException("Not readable: '" + dir + "'");
		}
		if (!result.canWrite()) {
			throw new IllegalArgumentException("Not writable: '" + dir + "'");
		}
		return result;
	}
	
	/**
	 * Determines the locale of an internationalized resource bundle.
	 * @param repositoryFilename Must have one of the two formats "XXX_language.properties" or "XXX_language_country.properties"
	 * @return The locale for a correct parameter or <code>null</code> for an incorrect parameter.
	 */
	public static Locale getLocaleFromRepositoryFilename(String repositoryFilename) {
		// Cuts at the first occurrence of ".properties".
		repositoryFilename = repositoryFilename.substring(0, repositoryFilename.indexOf(ResourceBundleUtils.PROPERTIES_EXT));
		/* now the repositoryFilename is something like all_en_GB or all_en */
		// A name shorter than the suffixes has no locale part of that form.
		String s = repositoryFilename.substring(Math.max(0, repositoryFilename.length()-6));
		/* now s is something like _en_GB or *._en */
		if (s.length() == 6 && s.charAt(0) == '_') {
			return new Locale(s.substring(1,3), s.substring(4));
		}
		s = repositoryFilename.substring(Math.max(0, repositoryFilename.length()-3));
		/* now s is something like _en */
		if (s.length() == 3 && s.charAt(0) == '_') {
			return new Locale(s.substring(1));
		}
		return null;
	}
	
	/**
	 * Liefert einen gepimpten Value.
	 * Apostrophe (') werden dabei durch Akut-Akzente (´) ersetzt.
	 * @param value ein String.
	 * @return Den gepimpten Value.
	 */
	public static String pimpValue(String value) {
		// Replaces each apostrophe U+0027 with U+00B4 and keeps the length, e.g. "don't" becomes
		// "don´t".
		final int len = value.length();
		final StringBuffer valuePimper = new StringBuffer(len);
		for (int k = 0; k < len; k++) {
			final char c = value.charAt(k);
			switch (c) {
				case '\'':
					valuePimper.append('\u00b4');
					break;
				default:
					valuePimper.append(c);
					break;
			}
		}
		final String pimpedValue = valuePimper.toString();
		return pimpedValue;
	}
	
	/**
	 * msgLevel takes the Ant Project.MSG_* constants.
	 */
	public interface ResourceBundleLogIfc {
		void displog(String msg, int msgLevel);
	}
}
