package de.obnefen.common.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import jxl.Sheet;
import jxl.Workbook;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ResourceBundleSynchronizerTest extends TestCase {
	/**
	 * Test data on the class path: a repository with the bundles admin-resources (de, en, fr) and
	 * web-resources (de, en). The test copies it into a work directory with input and output
	 * subdirectories, since the synchronizer overwrites the repository files.
	 */
	public static final String REPOSITORY_RESOURCE = "ant/repository/";

	public static final String[] REPOSITORY_FILES = new String[] {
		"admin-resources_de.properties", "admin-resources_en.properties",
		"admin-resources_fr.properties", "web-resources_de.properties", "web-resources_en.properties"};

	public ResourceBundleSynchronizerTest(String name) {
		super(name);
	}

	public void testSynchronizeTwoBundles() throws Exception {
		final File baseDir = TestAntTasks.workDir(getName());
		final File repositoryDir = new File(baseDir, "repository");
		final File inputDir = new File(baseDir, "input");
		final File outputDir = new File(baseDir, "output");
		repositoryDir.mkdirs();
		inputDir.mkdirs();
		outputDir.mkdirs();
		for (int i = 0; i < REPOSITORY_FILES.length; i++) {
			InputStream in = getClass().getClassLoader().getResourceAsStream(REPOSITORY_RESOURCE + REPOSITORY_FILES[i]);
			OutputStream out = new FileOutputStream(new File(repositoryDir, REPOSITORY_FILES[i]));
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
			}
			in.close();
			out.close();
		}
		// the translators' answer for German: one key filled in, one left blank, one unknown
		TestAntTasks.writeWorkbook(new File(inputDir, "admin-resources_de.xls"), new String[][] {
			{"key", "trans_de"}, {"btn.help", "Hilfe's"}, {"title", ""}, {"unknown", "Unbekannt"}});

		// Each call works only on the files of its own base name, with "en" as fallback and "en"
		// and "de" as reference languages.
		String sync = "<rbsync repositoryDir='" + repositoryDir + "' inputDir='" + inputDir
			+ "' outputDir='" + outputDir + "' fallbackLanguage='en' referenceLanguages='de,en'";
		TestAntTasks.runBuild(baseDir, sync + " baseName='admin-resources'/>" + sync + " baseName='web-resources'/>");

		Properties de = TestAntTasks.load(new File(repositoryDir, "admin-resources_de.properties"));
		Assert.assertEquals("Hilfe\u00b4s", de.getProperty("btn.help"));
		Assert.assertEquals("Verwaltung", de.getProperty("title"));
		Assert.assertNull(de.getProperty("unknown"));
		Properties fallback = TestAntTasks.load(new File(repositoryDir, "admin-resources.properties"));
		Assert.assertEquals("Cancel", fallback.getProperty("btn.cancel"));
		Assert.assertNull(fallback.getProperty("old.key"));
		Assert.assertEquals("Log out", TestAntTasks.load(new File(repositoryDir, "web-resources.properties")).getProperty("logout"));

		// French lacks two keys; the workbook for it shows them with the reference languages
		Workbook fr = Workbook.getWorkbook(new File(outputDir, "admin-resources_fr.xls"));
		Sheet sheet = fr.getSheet(0);
		Assert.assertEquals(3, sheet.getRows());
		Assert.assertEquals("key", sheet.getCell(0, 0).getContents());
		Assert.assertEquals("trans_fr", sheet.getCell(1, 0).getContents());
		String missing = sheet.getCell(0, 1).getContents() + "," + sheet.getCell(0, 2).getContents();
		Assert.assertTrue(missing, missing.equals("btn.cancel,btn.help") || missing.equals("btn.help,btn.cancel"));
		int enColumn = sheet.getCell(2, 0).getContents().equals("ref_en") ? 2 : 3;
		Assert.assertEquals("ref_en", sheet.getCell(enColumn, 0).getContents());
		Assert.assertEquals("Help", sheet.getCell(enColumn, missing.startsWith("btn.help") ? 1 : 2).getContents());
		fr.close();
		// nothing is left to do for German and English, so no workbook is written for them
		Assert.assertFalse(new File(outputDir, "admin-resources_de.xls").exists());
		Assert.assertFalse(new File(outputDir, "admin-resources_en.xls").exists());
		Assert.assertTrue(new File(outputDir, "web-resources_de.xls").exists());
	}
}
