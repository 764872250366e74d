/*
 * Merges translator workbooks into per-language resource bundle properties files, then writes one
 * workbook per language listing the keys that language still lacks, next to the values other
 * languages already have. doWork does all the work, either as an Ant task through execute or from
 * the command line through main; the two differ only in where log messages go. It runs in a fixed
 * order: load every repository file into propertiesMap and collect the key set, merge the input
 * workbooks into those same Properties objects, write the output workbooks, overwrite the
 * repository files, and finally write an optional fallback file. Because the output workbooks are
 * built after the merge, translations just imported are no longer listed as missing.
 */
package de.obnefen.common.ant;

import de.obnefen.common.io.PatternFileFilter;
import de.obnefen.common.util.PropertiesSerializer;
import de.obnefen.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import jxl.Cell;
import jxl.Sheet;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.VerticalAlignment;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Synchronisiert Resource-Bundle-Properties-Dateien mit Excel-Übersetzungsdateien.
 * 
 */
public class ResourceBundleSynchronizer extends Task {
	/**
	 * Ant fills these fields through the setters below; execute passes them unchanged to doWork,
	 * which rejects a null directory through mountDir.
	 */
	private String baseName = null;
	private String repositoryDir = null;
	private String inputDir = null;
	private String outputDir = null;
	private String fallbackLanguage = null;
	private boolean verbose = false;
	/**
	 * Comma-separated language codes restricting which other languages appear as reference
	 * columns; null or no usable token means all other languages.
	 */
	private String referenceLanguages = null;
	
	/**
	 * Each directory must exist and be a readable, writable directory, or mountDir throws before
	 * any file is touched. Any read or write failure ends the run with a RuntimeException carrying
	 * the file name, so files already rewritten stay rewritten.
	 */
	public static void doWork(String baseName, String repositoryDir, String inputDir, String outputDir, String fallbackLanguage, boolean verbose, String referenceLangs, ResourceBundleUtils.ResourceBundleLogIfc myLogIfc) {
		File fRepositoryDir = ResourceBundleUtils.mountDir(repositoryDir);
		File fInputDir = ResourceBundleUtils.mountDir(inputDir);
		File fOutputDir = ResourceBundleUtils.mountDir(outputDir);
		
		// Maps a locale suffix such as "_de" or "_en_GB" to the Properties loaded for it; the
		// merge, output and serialization phases all read and change these same objects.
		final Map propertiesMap = new HashMap();
		// Union of usable keys over all languages: a key counts if at least one language gives it
		// a value not starting with "/deprecated" after trimming.
		final Set keys = new HashSet();
		
		final File [] propertiesFiles = fRepositoryDir.listFiles(new PatternFileFilter( baseName + "_*" + ResourceBundleUtils.PROPERTIES_EXT));
		for (int i = 0; i < propertiesFiles.length; i++) {
			final File propertiesRepositoryFile = propertiesFiles[i];
			final String fname = propertiesRepositoryFile.getName();
			myLogIfc.displog("Repository File: " + fname, Project.MSG_INFO);
			// The suffix is recomputed from the locale, e.g. "web-resources_de.properties": the
			// last six characters "ces_de" do not start with '_', the last three "_de" do, giving
			// Locale "de" and langPart "_de".
			String langPart = fname.substring(baseName.length(), fname.length()-ResourceBundleUtils.PROPERTIES_EXT.length());
			Locale locale = ResourceBundleUtils.getLocaleFromRepositoryFilename(fname);
			langPart = "_" + locale.toString();
			
			Properties prop = new Properties();
			try {
				FileInputStream in = new FileInputStream(propertiesRepositoryFile);
				try {
					prop.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Could not read repository file '" + propertiesRepositoryFile.toString() + "': " + e.toString());
			}
			propertiesMap.put(langPart, prop);
			final Iterator iter = prop.entrySet().iterator();
			while (iter.hasNext()) {
				final Map.Entry entry = (Map.Entry)iter.next();
				final String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				// Blank keys are skipped, and a null value is treated as empty, so the deprecation
				// check never sees null.
				if (StringUtil.nullOrWhitespace(key)) {
					continue;
				}
				if (value == null) {
					value = "";
				}
				if (!value.trim().startsWith("/deprecated")) {
					keys.add(key);
				}
			}
		}
		
		// A plain copy of the HashSet in its iteration order; no sort is applied, so row order in
		// the workbooks and the fallback file follows the set's order.
		final List sortedKeyList = new ArrayList();
		sortedKeyList.addAll(keys);
		final File [] inputFiles = fInputDir.listFiles(new PatternFileFilter( baseName + "_*" + ResourceBundleUtils.EXCEL_EXT));
		for (int i = 0; i < inputFiles.length; i++) {
			final File excelInputFile = inputFiles[i];
			myLogIfc.displog("Input File: " + excelInputFile.getName(), Project.MSG_INFO);
			
			final String fnameExcelInputFile = excelInputFile.getName();
			// The workbook name is turned into a properties name so it resolves the same way, e.g.
			// "admin-resources_de.xls" gives "_de".
			String langPart = fnameExcelInputFile.substring(baseName.length(), fnameExcelInputFile.length()-ResourceBundleUtils.EXCEL_EXT.length());
			Locale locale = ResourceBundleUtils.getLocaleFromRepositoryFilename(baseName + langPart + ResourceBundleUtils.PROPERTIES_EXT);
			langPart = "_" + locale.toString();
			
			// Every input workbook needs a repository file of the same language, or the whole run
			// stops here.
			if (!propertiesMap.containsKey(langPart)) {
				throw new RuntimeException("There is most probably no corresponding file '" + baseName + langPart + ResourceBundleUtils.PROPERTIES_EXT + "' in the repository for the input file '" + fnameExcelInputFile + "'.");
			}
			
			// This is the object stored in propertiesMap, so setProperty below changes what is
			// later written to the workbooks and the repository.
			final Properties repositoryProp = (Properties)propertiesMap.get(langPart);
			
			try {
				final Workbook workbook = Workbook.getWorkbook(excelInputFile);
				try {
					final Sheet sheet = workbook.getSheet(0);
					int rowCount = sheet.getRows();
					int colCount = sheet.getColumns();
					// Column A holds the key and column B the translation, so at least two columns
					// are required.
					if (colCount < 2) {
						throw new RuntimeException("Input file '"+fnameExcelInputFile+"' has not at least 2 columns.");
					}
					// Row 0 is the header row and is skipped.
					for (int rowIdx = 1; rowIdx < rowCount; rowIdx++) {
						final Cell keyCell = sheet.getCell(0, rowIdx);
						final String key = keyCell.getContents();
						if (StringUtil.nullOrWhitespace(key)) {
							continue;
						}
						// Only keys already known from the repository are merged; a new key in a
						// workbook never enters a properties file.
						if (!keys.contains(key)) {
							myLogIfc.displog("Input file key not in repository: '" + key + "'. I G N O R E D !", Project.MSG_VERBOSE);
							continue;
						}
						final Cell valueCell = sheet.getCell(1, rowIdx);
						final String value = valueCell.getContents();
						// A blank translation is ignored, so an empty cell never erases an
						// existing value.
						if (StringUtil.nullOrWhitespace(value)) {
							myLogIfc.displog("Input file key has got no value: '" + key + "'. I G N O R E D !", Project.MSG_VERBOSE);
							continue;
						}
						// pimpValue swaps apostrophes for acute accents, e.g. "Hilfe's" becomes
						// "Hilfe´s".
						repositoryProp.setProperty(key, ResourceBundleUtils.pimpValue(value));
					}
				} finally {
					workbook.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Could not read Excel input file '" + fnameExcelInputFile + "': " + e.toString());
			}
		}
		
		final Iterator iter = propertiesMap.entrySet().iterator();
		while (iter.hasNext()) {
			final Map.Entry entry = (Map.Entry)iter.next();
			final String langSuffix = entry.getKey().toString();
			final Properties langProperties = (Properties)entry.getValue();
			
			// Rebuilt for each language; only tokens of exactly two characters after trimming
			// count, e.g. "de, en_GB" gives just {"_de"}.
			final Set refLangSet = new HashSet();
			if (referenceLangs != null) {
				for (final StringTokenizer stringTokenizer = new StringTokenizer(referenceLangs, ","); stringTokenizer.hasMoreTokens();) {
					String token = stringTokenizer.nextToken();
					token = token != null ? token.trim() : "";
					if (token.length() == 2) {
						refLangSet.add("_" + token);
					}
				}
			}
			
			final List otherLanguagePropertiesList = new ArrayList();
			final Iterator otherIt = propertiesMap.entrySet().iterator();
			while (otherIt.hasNext()) {
				final Map.Entry otherLangPropertiesFileMapEntry = (Map.Entry)otherIt.next();
				final String otherLangSuffix = otherLangPropertiesFileMapEntry.getKey().toString();
				// Every language except the current one, limited to refLangSet when that set is
				// non-empty.
				if (otherLangSuffix != null && !otherLangSuffix.equals(langSuffix) && (refLangSet.size() <= 0 || refLangSet.contains(otherLangSuffix))) {
					otherLanguagePropertiesList.add(otherLangPropertiesFileMapEntry);
				}
			}
			
			// An existing workbook of the same name is overwritten.
			final File excelOutputFile = new File(fOutputDir, baseName + langSuffix + ResourceBundleUtils.EXCEL_EXT);
			
			myLogIfc.displog("Output File: " + excelOutputFile.getName(), Project.MSG_INFO);
			
			try {
				boolean anyRowWritten = false;
				final WritableWorkbook workbook = Workbook.createWorkbook(excelOutputFile);
				try {
					final WritableSheet sheet = workbook.createSheet("trans"+langSuffix, 0);
					final SheetSettings ss = sheet.getSettings();
					// Freezes the key and translation columns and the header row while scrolling.
					ss.setHorizontalFreeze(2);
					ss.setVerticalFreeze(1);
					ss.setDefaultColumnWidth(50);
					
					final WritableFont arial10font = new WritableFont(WritableFont.ARIAL, 10);
					arial10font.setBoldStyle(WritableFont.BOLD);
					final WritableCellFormat headerCellFormat = new WritableCellFormat(arial10font);
					
					final WritableCellFormat contentCellFormat = new WritableCellFormat();
					contentCellFormat.setWrap(true);
					contentCellFormat.setVerticalAlignment(VerticalAlignment.TOP);
					
					final WritableFont arial8font = new WritableFont(WritableFont.ARIAL, 8);
					final WritableCellFormat keyCellFormat = new WritableCellFormat(arial8font);
					keyCellFormat.setVerticalAlignment(VerticalAlignment.TOP);
					
					// Header: "key", "trans" plus the suffix, then "ref" plus the suffix for each
					// reference language, in list order so headers line up with the value columns
					// filled below.
					sheet.addCell(new Label(0, 0, "key", headerCellFormat));
					sheet.addCell(new Label(1, 0, "trans"+langSuffix, headerCellFormat));
					int headerCol = 2;
					final Iterator otherLangHeaderIt = otherLanguagePropertiesList.iterator();
					while (otherLangHeaderIt.hasNext()) {
						final Map.Entry otherLangPropertiesFileMapEntry = (Map.Entry)otherLangHeaderIt.next();
						final String otherLangSuffix = otherLangPropertiesFileMapEntry.getKey().toString();
						sheet.addCell(new Label(headerCol, 0, "ref" + otherLangSuffix, headerCellFormat));
						headerCol++;
					}
					
					final StringBuffer verboseLogStringBuffer = new StringBuffer();
					int keyRow = 1;
					final Iterator keyIterator = sortedKeyList.iterator();
					while (keyIterator.hasNext()) {
						final String key = (String)keyIterator.next();
						try {
							verboseLogStringBuffer.append("Key: " + key);
							
							// Only keys this language lacks get a row; the continue still runs the
							// finally block, so the buffer is logged and cleared.
							if (langProperties.containsKey(key)) {
								continue;
							}
							
							sheet.addCell(new Label(0, keyRow, key, keyCellFormat));
							// An empty, wrapping column B for the translator to fill.
							sheet.addCell(new Blank(1, keyRow, contentCellFormat));
							int langCol = 2;
							final Iterator otherLangPropIt = otherLanguagePropertiesList.iterator();
							while (otherLangPropIt.hasNext()) {
								final Map.Entry otherLangPropertiesFileMapEntry = (Map.Entry)otherLangPropIt.next();
								
								verboseLogStringBuffer.append(' ');
								verboseLogStringBuffer.append(otherLangPropertiesFileMapEntry.getKey());
								
								final Properties otherLangProperties = (Properties)otherLangPropertiesFileMapEntry.getValue();
								// A language without the key leaves its cell empty, but langCol
								// still advances so later columns stay aligned.
								if (otherLangProperties.containsKey(key)) {
									sheet.addCell(new Label(langCol, keyRow, otherLangProperties.getProperty(key), contentCellFormat));
								}
								langCol++;
							}
							keyRow++;
							anyRowWritten = true;
						} finally {
							if (verbose) {
								myLogIfc.displog(verboseLogStringBuffer.toString(), Project.MSG_INFO);
							}
							// Cleared on every key so each verbose line describes a single key.
							verboseLogStringBuffer.setLength(0);
						}
					}
					if (verbose) {
						myLogIfc.displog("Write workbook ...", Project.MSG_INFO);
					}
					// Cells reach the file only through write, which must come before close.
					workbook.write();
					if (verbose) {
						myLogIfc.displog("... workbook written.", Project.MSG_INFO);
					}
				} finally {
					if (verbose) {
						myLogIfc.displog("Close workbook ...", Project.MSG_INFO);
					}
					workbook.close();
					if (verbose) {
						myLogIfc.displog("... workbook closed.", Project.MSG_INFO);
					}
				}
				if (!anyRowWritten) {
					// Wenn nichts zu tun ist, dann ist die Ausgabedatei überflüssig und wird daher gelöscht.
					if (excelOutputFile.delete()) {
						myLogIfc.displog("Output file REMOVED (nothing to do): " + excelOutputFile.getName(), Project.MSG_INFO);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Could not write Excel output file '" + excelOutputFile.toString() + "': " + e.toString());
			}
		}
		
		// Rewrites every loaded language file, with or without an input workbook, with a timestamp
		// comment; merged values are saved here.
		final PropertiesSerializer propertiesSerializer = new PropertiesSerializer();
		final Iterator propIter = propertiesMap.entrySet().iterator();
		while (propIter.hasNext()) {
			final Map.Entry entry = (Map.Entry)propIter.next();
			final String langSuffix = entry.getKey().toString();
			final Properties langProperties = (Properties)entry.getValue();
			
			String propertiesFname = baseName + langSuffix + ResourceBundleUtils.PROPERTIES_EXT;
			myLogIfc.displog("Repository File (overwrite): " + propertiesFname, Project.MSG_INFO);
			final File propertiesFile = new File(fRepositoryDir, propertiesFname);
			
			final Date now = new Date();
			final String comment = "RessourceBundleSynchronizer ran at " + now.toString();
			
			try {
				final FileOutputStream fileOutputStream = new FileOutputStream(propertiesFile);
				try {
					propertiesSerializer.serialize(fileOutputStream, langProperties, comment, 120);
				} finally {
					fileOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Could not write Repository file '" + propertiesFname + "': " + e.toString());
			}
		}
		
		// Writes baseName.properties with every key from the key set, taking the fallback
		// language's value or the key itself. For example, with "en", a key that en lacks is
		// written as key=key, and if no "_en" file was loaded, every value equals its key.
		if (fallbackLanguage != null) {
			final String fallbackPropertiesFname = baseName + ResourceBundleUtils.PROPERTIES_EXT;
			try {
				final Properties fallbackProperties = new Properties();
				// The code must match the suffix form built from the locale, e.g. "en" and not
				// "EN_".
				final String langPartFallbackLanguage = "_" + fallbackLanguage;
				Properties copyFromProperties = (Properties)propertiesMap.get(langPartFallbackLanguage);
				if (copyFromProperties == null) {
					copyFromProperties = new Properties();
				}
				final Iterator keyIterator = sortedKeyList.iterator();
				while (keyIterator.hasNext()) {
					final String key = (String)keyIterator.next();
					String value = copyFromProperties.getProperty(key, key);
					fallbackProperties.put(key, value);
				}
				final File fallbackPropertiesFile = new File(fRepositoryDir, fallbackPropertiesFname);
				final FileOutputStream fileOutputStreamFallback = new FileOutputStream(fallbackPropertiesFile);
				myLogIfc.displog("Fallback Repository File (overwrite): " + fallbackPropertiesFname, Project.MSG_INFO);
				
				final Date now = new Date();
				final String comment = "RessourceBundleSynchronizer ran at " + now.toString();
				try {
					propertiesSerializer.serialize(fileOutputStreamFallback, fallbackProperties, comment, 120);
				} finally {
					fileOutputStreamFallback.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Could not write fallback repository file '" + fallbackPropertiesFname + "': " + e.toString());
			}
		}
		myLogIfc.displog("Finished", Project.MSG_INFO);
	}
	
	/**
	 * Arguments in order: baseName, repositoryDir, inputDir, outputDir, then optional
	 * fallbackLanguage and referenceLanguages; verbose output is always off here.
	 */
	public static void main(String[] args) {
		if (args.length < 4) {
			throw new IllegalArgumentException("args.length < 4");
		}
	
		final String baseName = args[0];
		final String repositoryDir = args[1];
		final String inputDir = args[2];
		final String outputDir = args[3];

		String fallbackLanguage = null;
		if (args.length > 4) {
			fallbackLanguage = args[4];
		}

		String referenceLanguages = null;
		if (args.length > 5) {
			referenceLanguages = args[5];
		}
		
		boolean verbose = false;
		
		System.out.println("baseName: " + baseName);
		System.out.println("repositoryDir: " + repositoryDir);
		System.out.println("inputDir: " + inputDir);
		System.out.println("outputDir: " + outputDir);
		System.out.println("fallbackLanguage: " + fallbackLanguage);
		System.out.println("referenceLanguages: " + referenceLanguages);
		
		// Prints every message to standard output regardless of its level.
		doWork(baseName, repositoryDir, inputDir, outputDir, fallbackLanguage, verbose, referenceLanguages, new ResourceBundleUtils.ResourceBundleLogIfc() {
			public void displog(String msg, int msgLevel) {
				System.out.println(msg);
			}
		});
	}
	
	/**
	 * Sends messages through Ant's log at their given level and turns any failure into a
	 * BuildException with the same message, which stops the build.
	 */
	public void execute() throws BuildException {
		try {
			doWork(baseName, repositoryDir, inputDir, outputDir, fallbackLanguage, verbose, referenceLanguages, new ResourceBundleUtils.ResourceBundleLogIfc() {
				public void displog(String msg, int msgLevel) {
					log(msg, msgLevel);
				}
			});
		} catch (Exception e) {
			throw new BuildException(e.getMessage(), e);
		}
	}
	
	public void setBaseName(String value){
		this.baseName = value;
	}
	public void setInputDir(String value){
		this.inputDir = value;
	}
	public void setOutputDir(String value){
		this.outputDir = value;
	}
	public void setRepositoryDir(String value){
		this.repositoryDir = value;
	}
	public void setFallbackLanguage(String value){
		this.fallbackLanguage = value;
	}
	public boolean isVerbose() {
		return verbose;
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	public String getReferenceLanguages() {
		return referenceLanguages;
	}
	/**
	 * Expects a comma-separated list such as "de,en"; tokens that are not two characters long
	 * after trimming are ignored by doWork.
	 */
	public void setReferenceLanguages(String referenceLanguages) {
		this.referenceLanguages = referenceLanguages;
	}
}
