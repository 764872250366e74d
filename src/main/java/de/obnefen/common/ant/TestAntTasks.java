/*
 * Tests the project's Ant tasks, the TeeLogger and the UpperRegexpPatternMapper through real Ant
 * builds. setUp gives each test method an empty directory named after it. runBuild writes a
 * build.xml there with TASKDEFS and the test's markup as one target, runs it in this JVM and
 * returns the logged messages. Tests then check the files left behind, reading properties,
 * workbooks and SQLite databases back through the static helpers, or they expect a BuildException.
 * The logger test runs Ant in a child JVM instead.
 */
package de.obnefen.common.ant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import junit.framework.TestCase;

/**
 * Runs the tasks, the logger and the mapper in Ant, from small build files with taskdefs.
 * The DB2 tasks run the stand-in stubs/db2 from the PATH, with its databases in
 * $DB2_STUB_DATABASES.
 */
public class TestAntTasks extends TestCase {

    /**
     * Declares each task under the element name the test bodies use; runBuild puts these
     * declarations ahead of the target, so every build can use all six tasks.
     */
    static final String TASKDEFS =
        "<taskdef name='db2' classname='de.obnefen.common.ant.Db2Task'/>"
        + "<taskdef name='rbsync' classname='de.obnefen.common.ant.ResourceBundleSynchronizer'/>"
        + "<taskdef name='rbimport' classname='de.obnefen.common.ant.ResourceBundleImport'/>"
        + "<taskdef name='roast' classname='de.obnefen.common.ant.ResourceKeyRoaster'/>"
        + "<taskdef name='merge' classname='de.obnefen.common.ant.ResourceMerger'/>"
        + "<taskdef name='filter' classname='de.obnefen.common.ant.ResourceFilter'/>";

    private File dir;

    public TestAntTasks(String name) {
        super(name);
    }

    /**
     * The directory is named after the test method, so every test works in its own tree below
     * target/ant-tests.
     */
    protected void setUp() throws Exception {
        dir = workDir(getName());
    }

    /** A new, empty directory below target/ant-tests. */
    static File workDir(String name) {
        File dir = new File("target/ant-tests/" + name).getAbsoluteFile();
        // Deleting before mkdirs clears out anything an earlier run left; mkdirs also creates
        // target/ant-tests itself on the first run.
        delete(dir);
        dir.mkdirs();
        return dir;
    }

    /**
     * Works depth first, because a directory can be deleted only once it is empty; listFiles gives
     * null for a plain or missing file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** Runs the default target of a build file with the taskdefs and the given body. */
    static String runBuild(File dir, String body) throws Exception {
        File buildFile = new File(dir, "build.xml");
        // Written as UTF-8, the encoding an XML file without a declaration is read in.
        write(buildFile, "<project default='main'>" + TASKDEFS
            + "<target name='main'>" + body + "</target></project>", "UTF-8");
        Project project = new Project();
        final StringBuffer log = new StringBuffer();
        project.addBuildListener(new BuildListener() {
            public void messageLogged(BuildEvent event) {
                // Ant's priorities run from error (0) to debug (4), so this keeps error, warning,
                // info and verbose messages and drops only debug; the DB2 tests look for the
                // command line and the error status in this text.
                if (event.getPriority() <= Project.MSG_VERBOSE) {
                    log.append(event.getMessage()).append('\n');
                }
            }
            public void buildStarted(BuildEvent event) {}
            public void buildFinished(BuildEvent event) {}
            public void targetStarted(BuildEvent event) {}
            public void targetFinished(BuildEvent event) {}
            public void taskStarted(BuildEvent event) {}
            public void taskFinished(BuildEvent event) {}
        });
        // These are set as user properties before parsing, so ${basedir} and relative paths such
        // as 'source.properties' resolve in the test's directory, and a property task in the body
        // can't change them.
        project.setUserProperty("ant.file", buildFile.getPath());
        project.setUserProperty("basedir", dir.getPath());
        // init loads Ant's built-in tasks such as copy, mkdir and property, which the parsed file
        // refers to, so it must come before configureProject.
        project.init();
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget(project.getDefaultTarget());
        return log.toString();
    }

    private String run(String body) throws Exception {
        return runBuild(dir, body);
    }

    /**
     * Replaces any existing file; tests use ISO-8859-1 for properties files because the stream
     * form of Properties.load reads that charset.
     */
    static void write(File file, String text, String encoding) throws Exception {
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(encoding));
        out.close();
    }

    /** Reads a stream to its end and closes it; line ends come back as "\n". */
    public static String read(InputStream in, String encoding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Removing each CR turns a CR LF pair into a lone LF, so the assertions hold for output
        // written on any platform.
        return out.toString(encoding).replaceAll("\r", "");
    }

    static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        properties.load(in);
        in.close();
        return properties;
    }

    /** Writes a workbook with one sheet of the given rows. */
    static void writeWorkbook(File file, String[][] rows) throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("sheet", 0);
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length; col++) {
                // Label takes the column before the row, and every cell is a text cell, numbers
                // such as "2" included.
                sheet.addCell(new Label(col, row, rows[row][col]));
            }
        }
        // Nothing reaches the file before write, and close completes it, so both must run before a
        // task reads the workbook.
        workbook.write();
        workbook.close();
    }

    /**
     * Runs sqlite3 on the database file kept for the alias in the DB2_STUB_DATABASES directory.
     * The output is read to its end before waitFor so the child can't stall on a full pipe, and
     * trim drops the trailing newline, leaving e.g. 42.
     */
    private static String sqlite(String alias, String query) throws Exception {
        File db = new File(System.getenv("DB2_STUB_DATABASES"), alias + ".db");
        Process process = new ProcessBuilder(new String[] {"sqlite3", db.getPath(), query}).start();
        String result = read(process.getInputStream(), "UTF-8").trim();
        assertEquals(0, process.waitFor());
        return result;
    }

    public void testDb2InlineScript() throws Exception {
        // The 42 found afterwards shows that Ant substituted ${value} in the nested script text
        // before the task ran it.
        String log = run("<property name='value' value='42'/>"
            + "<db2 dbalias='inline' dbuser='user' dbpasswd='secret'>"
            + "drop table if exists t; create table t(a int); insert into t values (${value});</db2>");
        assertEquals("42", sqlite("inline", "select a from t"));
        // auto-commit off, in DB2's own option syntax
        assertTrue(log, log.matches("(?s).*DB2 command line: .*db2 \\+c -s -v -td; -f .*"));
        // the script, with the password in its CONNECT line, is gone after the run
        String script = log.replaceAll("(?s).*DB2 command line: .* -f (\\S+).*", "$1");
        // (?s) lets .* cross lines, and because the pattern is greedy it keeps the word after the
        // last " -f ", which is the script path.
        assertFalse(script, new File(script).exists());
    }

    public void testDb2ScriptFileInItsEncoding() throws Exception {
        // The file is ISO-8859-1 with ';;' ending each statement, so the umlauts reach the table
        // only if the task decodes it with scriptencoding and splits it at the given separator.
        write(new File(dir, "script.sql"), "drop table if exists greeting;;\n"
            + "create table greeting(text varchar(20));;\n"
            + "insert into greeting values ('Grüße aus München');;\n", "ISO-8859-1");
        run("<db2 dbalias='encoded' dbuser='user' dbpasswd='secret' autocommit='true' separator=';;'"
            + " scriptfile='${basedir}/script.sql' scriptencoding='ISO-8859-1'/>");
        // sqlite3 output is read as UTF-8, so equal text here means no character was lost on the
        // way into the database.
        assertEquals("Grüße aus München", sqlite("encoded", "select text from greeting"));
    }

    public void testDb2FailingStatement() throws Exception {
        try {
            // With the default settings, the status 4 from the bad statement fails the build with
            // exactly this message.
            run("<db2 dbalias='failing' dbuser='user' dbpasswd='secret'>no such statement;</db2>");
            fail("the build must fail");
        } catch (BuildException e) {
            assertEquals("DB2 process returned an error status (4)", e.getMessage());
        }
        // With failonerror false or failurelevel 4, the same status doesn't stop the build; both
        // tasks run and log the message instead.
        String log = run("<db2 dbalias='failing' dbuser='user' dbpasswd='secret' failonerror='false'>"
            + "no such statement;</db2>"
            + "<db2 dbalias='failing' dbuser='user' dbpasswd='secret' failurelevel='4'>"
            + "no such statement;</db2>");
        // split gives one piece more than there are matches: e.g. "a M b M c" gives three pieces,
        // so two matches. The last piece isn't empty, because each logged message ends in a
        // newline.
        assertEquals(2, log.split("DB2 process returned an error status \\(4\\)").length - 1);
    }

    public void testResourceBundleImport() throws Exception {
        File repository = new File(dir, "repository");
        File input = new File(dir, "input");
        repository.mkdirs();
        input.mkdirs();
        write(new File(repository, "app_de.properties"), "greeting=Hallo\ntitle=Alt\nkept=bleibt\n", "ISO-8859-1");
        // Maps app_de.properties to foreign_de.xls: sheet 0, keys in column 0, values in column 2,
        // from row 1 (below the header) to row 100, which lies past the sheet's end.
        writeWorkbook(new File(dir, "files.xls"), new String[][] {
            {"repository file", "foreign file", "sheet", "key column", "value column", "first row", "end row"},
            {"app_de.properties", "foreign_de.xls", "0", "0", "2", "1", "100"}});
        // Pairs each repository key with a foreign key and its transformations; e.g. title takes
        // TITLE's "übersicht", which is trimmed and upper-cased to "ÜBERSICHT".
        writeWorkbook(new File(dir, "keys.xls"), new String[][] {
            {"key", "foreign key", "transformation", "transformation"},
            {"greeting", "GREET", "trim", ""},
            {"title", "TITLE", "trim", "uppercase"},
            {"kept", "MISSING", "", ""}});
        // Column 1 lies between the key and the value, so only the configured column 2 may be
        // read.
        writeWorkbook(new File(input, "foreign_de.xls"), new String[][] {
            {"id", "note", "text"},
            {"GREET", "x", " Guten Tag "},
            {"TITLE", "y", "übersicht"}});
        String task = "<rbimport repositoryDir='" + repository + "' inputDir='" + input + "'"
            + " foreignRepositoryFileMatching='" + new File(dir, "files.xls") + "'"
            + " foreignRepositoryPropertiesMatching='" + new File(dir, "keys.xls") + "'/>";
        run(task);
        Properties result = load(new File(repository, "app_de.properties"));
        assertEquals("Guten Tag", result.getProperty("greeting"));
        assertEquals("ÜBERSICHT", result.getProperty("title"));
        // MISSING has no row in the foreign sheet, so kept keeps its repository value.
        assertEquals("bleibt", result.getProperty("kept"));

        // a foreign sheet without its value column is refused with the intended message
        writeWorkbook(new File(input, "foreign_de.xls"), new String[][] {{"id", "note"}, {"GREET", "x"}});
        try {
            // Only columns 0 and 1 exist now, so value column 2 can't be read.
            run(task);
            fail("the build must fail");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("has not the specified 2 columns."));
        }

        // a repository file that can't be read is left as it is, not overwritten with the imports
        writeWorkbook(new File(input, "foreign_de.xls"), new String[][] {{"id", "note", "text"}, {"GREET", "x", "Hi"}});
        // ZZZZ after the u escape is not hexadecimal, so Properties.load rejects the file with an
        // IllegalArgumentException.
        write(new File(repository, "app_de.properties"), "greeting=Hallo\nbroken=\\uZZZZ\n", "ISO-8859-1");
        try {
            run(task);
            fail("the build must fail");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Could not read repository file") >= 0);
        }
        assertEquals("greeting=Hallo\nbroken=\\uZZZZ\n",
            read(new FileInputStream(new File(repository, "app_de.properties")), "ISO-8859-1"));
    }

    public void testResourceKeyRoaster() throws Exception {
        new File(dir, "src/app").mkdirs();
        write(new File(dir, "src/app/messages.properties"), "btn.ok=OK\nmenu.file.open=Open\n", "ISO-8859-1");
        // mkdir prepares gen/app/keys, the output path plus the package path, where roast writes
        // MessageKeys.java; src/app/messages.properties is the resource app.messages below
        // sourcePath.
        run("<mkdir dir='gen/app/keys'/><roast sourcePath='src' outputPath='gen' resourceName='app.messages' packageName='app.keys'"
            + " className='MessageKeys' prefix='K_' skippedElements='0'/>");
        String java = read(new FileInputStream(new File(dir, "gen/app/keys/MessageKeys.java")), "UTF-8");
        assertTrue(java, java.startsWith("package app.keys;\n"));
        assertTrue(java, java.indexOf("resource app.messages\n") > 0);
        assertTrue(java, java.indexOf("public interface MessageKeys\n{\n") > 0);
        // Each constant is the prefix, an underscore and the key with its dots as underscores,
        // e.g. btn.ok gives K__btn_ok, and its value is the key itself.
        assertTrue(java, java.indexOf("\tpublic static final String K__btn_ok = \"btn.ok\";\n"
            + "\tpublic static final String K__menu_file_open = \"menu.file.open\";\n}") > 0);
    }

    public void testResourceKeyRoasterCommandLine() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped to capture what main prints; autoflush sends each println to the
        // buffer, and the finally restores the console even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            ResourceKeyRoaster.main(new String[] {"test-resources.properties", "T_", "0"});
        } finally {
            System.setOut(out);
        }
        String java = buffer.toString();
        assertTrue(java, java.indexOf("from resource test-resources.properties") > 0);
        assertTrue(java, java.indexOf("= \"test1\";") > 0);
    }

    public void testResourceMergerAndFilter() throws Exception {
        write(new File(dir, "target.properties"), "a=1\nb=2\n", "ISO-8859-1");
        write(new File(dir, "source.properties"), "b=zwei\nc=drei TODO\n", "ISO-8859-1");
        write(new File(dir, "filtered.properties"), "a=1\n", "ISO-8859-1");
        run("<filter source='source.properties' target='filtered.properties' filterValue='TODO'/>"
            + "<merge source='source.properties' target='target.properties' clearSource='true'/>");
        Properties merged = load(new File(dir, "target.properties"));
        assertEquals("1", merged.getProperty("a"));
        assertEquals("zwei", merged.getProperty("b"));
        assertEquals("drei TODO", merged.getProperty("c"));
        // Each task saves the previous content as .bak beside the file it changes: the target's
        // backup holds b=2, and the cleared source's backup still holds b=zwei.
        assertEquals("2", load(new File(dir, "target.properties.bak")).getProperty("b"));
        assertEquals(0, load(new File(dir, "source.properties")).size());
        assertEquals("zwei", load(new File(dir, "source.properties.bak")).getProperty("b"));
        Properties filtered = load(new File(dir, "filtered.properties"));
        assertEquals("drei TODO", filtered.getProperty("c"));
        assertNull(filtered.getProperty("b"));
        assertEquals(1, load(new File(dir, "filtered.properties.bak")).size());
    }

    public void testUpperRegexpPatternMapper() throws Exception {
        new File(dir, "in").mkdirs();
        write(new File(dir, "in/report.txt"), "text", "US-ASCII");
        write(new File(dir, "in/other.dat"), "data", "US-ASCII");
        // Ant reads $$ as one $, so the pattern ends in .TXT$. It still matches report.txt, and
        // the result REPORT.bak shows that the name is matched in upper case and that the group
        // keeps that case.
        run("<copy todir='out'><fileset dir='in'/>"
            + "<mapper classname='de.obnefen.common.ant.UpperRegexpPatternMapper'"
            + " from='^(.*)\\.TXT$$' to='\\1.bak'/></copy>");
        // other.dat gets no mapped name, so copy leaves it out.
        assertEquals("[REPORT.bak]", java.util.Arrays.asList(new File(dir, "out").list()).toString());
    }

    public void testTeeLogger() throws Exception {
        write(new File(dir, "build.xml"), "<project default='main'><target name='main'>"
            + "<echo message='copied to the log file'/></target></project>", "UTF-8");
        File logFile = new File(dir, "build.log");
        // Ant is started in a child JVM with this JVM's java and class path, as the logger is
        // chosen by Ant's -logger option; TeeLogger.logfile names the file that receives the copy.
        Process process = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-DTeeLogger.logfile=" + logFile, "-cp", System.getProperty("java.class.path"),
            "org.apache.tools.ant.Main", "-logger", TeeLogger.class.getName(),
            "-buildfile", new File(dir, "build.xml").getPath()}).redirectErrorStream(true).start();
        // Standard error is merged in and read to its end before waitFor, and the console text
        // also serves as the assertion message.
        String console = read(process.getInputStream(), "UTF-8");
        assertEquals(console, 0, process.waitFor());
        assertTrue(console, console.indexOf("copied to the log file") > 0);
        String copy = read(new FileInputStream(logFile), "UTF-8");
        assertTrue(copy, copy.indexOf("copied to the log file") > 0);
        assertTrue(copy, copy.indexOf("BUILD SUCCESSFUL") >= 0);
    }
}
