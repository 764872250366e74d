package de.obnefen.common.ant;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ResourceBundleSynchronizerTest extends TestCase {
	/**
	 * Absolute path. The test needs this directory with repository, input and output
	 * subdirectories, and it overwrites the repository files there.
	 */
	public static final String DEBUG_BASE_DIR_URI = "C:\\Workspaces\\Prod\\Example-Commons\\testData\\ressourceBundleSynchronizer";
		
	public void testBuggyMyETAKinfoRessources() {
		printJavaVendorAndVersion();
		
		final ResourceBundleUtils.ResourceBundleLogIfc myLogIfc = new ResourceBundleUtils.ResourceBundleLogIfc() {
			public void displog(String msg, int msgLevel) {
				System.out.println(msg);
			}
		};

		final File debugBaseDir = new File(DEBUG_BASE_DIR_URI);
		Assert.assertTrue(debugBaseDir.isDirectory());

		final File repositoryDir = new File(debugBaseDir, "repository");
		Assert.assertTrue(repositoryDir.isDirectory());

		final File inputDir = new File(debugBaseDir, "input");
		Assert.assertTrue(inputDir.isDirectory());
		
		final File outputDir = new File(debugBaseDir, "output");
		Assert.assertTrue(outputDir.isDirectory());
		
		// Each call works only on the files of its own base name, with "en" as fallback and five
		// reference languages.
		ResourceBundleSynchronizer.doWork("meiAdmin-resources", repositoryDir.getPath(), inputDir.getPath(), outputDir.getPath(), "en", true, "de,en,fr,it,es", myLogIfc);
		ResourceBundleSynchronizer.doWork("meiSweb-resources", repositoryDir.getPath(), inputDir.getPath(), outputDir.getPath(), "en", true, "de,en,fr,it,es", myLogIfc);
	}
	
	private void printJavaVendorAndVersion() {
		System.out.println(System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// ignore
		}
	}
}
