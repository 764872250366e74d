package de.obnefen.common.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;
import org.apache.tools.ant.taskdefs.condition.Os;
import org.apache.tools.ant.types.Commandline;

/**
 * A custom ant task to run a DB2 script-file. <p>Parameters:<br>
 * <ul>
 * <li>autocommit (boolean,false): Turns autocommit on or off for the statements
 * in the script.
 * <li>haltonerror (boolean,true): Causes a false SQLcode returned by db2 to be
 * terminate the db2 process.
 * <li>failonerror (boolean,true): Causes Ant to fail the build-process when
 * there was a db2 process error.
 * <li>failurelevel (int,0): Specifies at what ERROR (none,0 or warning,1) level
 * the task should fail (<code>failonerror</code> must be set to
 * <code>true</code>).
 * <li>dbalias (String): The database alias as known by db2.
 * <li>dbuser (String): The database server user who's credentials are used for
 * the db2 CONNECT TO statement.
 * <li>dbpasswd (String): Passwort corresponding to <code>dbuser</code>.
 * <li>separator (String,";"): The character that specifies the statement
 * separator, eg ";" or ";;".
 * <li>timeout (long,0): Specifies the maximum amount of time that a db2 process
 * can run. If the process does not terminates from alone within that time, it
 * is killed.
 * <li>scriptfile (String): The name of a file, containing the database
 * statements to be executed.
 * <li>scriptencoding (String): The character encoding of the scriptfile
 * </ul>
 * 
 */
public class Db2Task extends Task {
    /**
     * Set from the element body by addText; used only when scriptfile is null.
     */
    private String inlineScript;
    private boolean autocommit = false;
    private boolean haltonerror = true;
    private boolean failonerror = true;
    /**
     * Compared with the db2 exit code: only codes strictly above this value fail the build.
     */
    private int failurelevel = 0;
    /**
     * Milliseconds; 0 or less means no watchdog, so db2 may run without limit.
     */
    private long timeout = 0;
    private String separator = ";";
    private String dbalias;
    private String dbuser;
    private String dbpasswd;
    /**
     * When set, this file is used and any inline body text is ignored.
     */
    private String scriptfile = null;
    private String scriptencoding = null;

    // Fill 'inlineScript' with the script-text when processing the task-body
    // (the nested '<db2>' tag).
    public void addText(String script) {
        // A later call replaces the earlier text rather than appending to it.
        inlineScript = script;
    }

    /**
     * Called by ant, this method does the entire work.
     * 
     * @throws BuildException
     *             on error
     */
    public void execute() throws BuildException {
        File scriptFile;
        // 1. Create script-file
        try {
            // Written before the command line is built, because the command line needs the file's
            // path.
            scriptFile = buildScriptFile();
        } catch (IOException e) {
            throw new BuildException(e);
        }
        // 2. Build command-line
        Commandline cmdl = buildCommandline(scriptFile);
        log("DB2 command line: " + cmdl, Project.MSG_VERBOSE);
        // 3. Launch process
        log("Now launching DB2 process", Project.MSG_DEBUG);
        ExecuteWatchdog watchdog = timeout > 0 ? new ExecuteWatchdog(timeout)
                : null;
        // The default PumpStreamHandler copies db2 output to System.out and System.err.
        Execute exec = new Execute(new PumpStreamHandler(), watchdog);
        exec.setCommandline(cmdl.getCommandline());
        exec.setVMLauncher(true);
        try {
            exec.execute();
        } catch (IOException e) {
            throw new BuildException("Failed to launch DB2 process", e);
        } finally {
            // The script holds the password in its CONNECT line: gone as soon as db2 has ended.
            scriptFile.delete();
        }
        int exitCode = exec.getExitValue();
        if (exitCode != 0) {
            // Process returned an error
            StringBuffer msg = new StringBuffer();
            // A watchdog kill also ends with a non-zero exit code, so timeouts go through the same
            // failurelevel check below.
            if (exec.killedProcess()) {
                msg.append("A timeout (");
                msg.append(timeout);
                msg.append("ms) occurred while running the DB2 process.");
            } else {
                msg.append("DB2 process returned an error status (");
                msg.append(exitCode);
                msg.append(")");
            }
            // Example: failurelevel 1 only logs exit code 1 as a warning but fails on 2 or higher;
            // with failonerror false, nothing fails.
            if (failonerror && exitCode > failurelevel) {
                // Error, throw an exception
                throw new BuildException(msg.toString());
            } else {
                // Just log a warning/message
                log(msg.toString(), Project.MSG_WARN);
            }
        }
    }

    /**
     * Build the command-line that is used when executing db2.
     * 
     * @param scriptFile
     *            is the db2-script to be executed
     * @return the command-line parameters for db2
     */
    protected Commandline buildCommandline(File scriptFile)
            throws BuildException {
        Commandline cmdl = new Commandline();
        // Command-Name and arguments before the filename
        if (Os.isFamily("windows")) {
            // On Windows, db2 is started inside a DB2CMD environment, which runs the DB2 command
            // and waits for it to end.
            cmdl.setExecutable("DB2CMD");
            addArg(cmdl, "/c");
            addArg(cmdl, "/i");
            addArg(cmdl, "/w");
            addArg(cmdl, "DB2");
        } else if (Os.isFamily("unix")) {
            cmdl.setExecutable("db2");
        } else {
            // Any other OS family fails the build before a process starts, though the temporary
            // script file already exists.
            throw new BuildException(
                    "Unsupported OS-family (supported families are 'windows' and 'unix')");
        }
        if (!autocommit) {
            addArg(cmdl, "+c");
        }
        if (haltonerror) {
            // -s makes db2 stop at the first failing statement.
            addArg(cmdl, "-s");
        }
        addArg(cmdl, "-v");
        // Example: separator ";;" gives "-td;;". Every statement in the script, and the generated
        // CONNECT lines, must end with this separator.
        addArg(cmdl, "-td" + separator);
        addArg(cmdl, "-f");
        // setFile passes the temporary file's path as a single argument.
        addArg(cmdl, scriptFile);
        // Return the new command-line
        return cmdl;
    }

    // Helper method: add a String to the given Commandline
    private void addArg(Commandline cmdl, String value) {
        Commandline.Argument arg = cmdl.createArgument();
        arg.setValue(value);
    }

    // Helper method: add a File to the given Commandline
    private void addArg(Commandline cmdl, File file) {
        Commandline.Argument arg = cmdl.createArgument();
        arg.setFile(file);
    }

    /**
     * Create a temporary script file, either containing a copy of the given
     * scriptfile or a copy of the inline script.
     * 
     * @return the path to the temporary file
     */
    protected File buildScriptFile() throws IOException {
        // Create temporary file, readable by its owner alone (on POSIX file systems), since the
        // credentials are written into it
        File scriptFile = Files.createTempFile("ant-db2-", ".db2").toFile();
        log("Script file: " + scriptFile.getName(), Project.MSG_DEBUG);
        // execute() deletes it after the run; this covers a build that fails before.
        scriptFile.deleteOnExit();

        // Fill script-file
        PrintStream scriptStream = new PrintStream(new FileOutputStream(
                scriptFile));
        try {
            // scriptfile takes precedence over inline text when both are given.
            if (scriptfile == null) {
                expandScript(scriptStream);
            } else {
                // - if scriptFile is a file
                expandScriptFile(scriptStream);
            }
        } finally {
            // Closed before returning so all output is flushed before db2 reads the file.
            scriptStream.close();
        }
        return scriptFile;
    }

    /**
     * Expand the current inlineScript-variable into the given PrintStream,
     * replacing placeholders in the script with the corresponding Ant-project
     * properties.
     * 
     * @param out
     *            is the PrintStream to send the expanded lines to
     * @throws BuildException
     *             on error
     */
    protected void expandScript(PrintStream out) throws BuildException {
        // Expand placeholders
        String script = getProject().replaceProperties(inlineScript);
        log("Script content: " + script, Project.MSG_VERBOSE);
        // CONNECT must come before the body and CONNECT RESET after it, in the same file, so that
        // db2 runs all three in one session.
        printConnect(out);
        out.println(script);
        printConnectReset(out);
    }

    /**
     * Expand the current scriptfile into the given PrintStream, replacing
     * placeholders in the file with the corresponding Ant-project properties.
     * 
     * @param out
     *            is the PrintStream to send the expanded scriptfile to
     * @throws BuildException
     *             on error
     */
    protected void expandScriptFile(PrintStream out) throws BuildException {
        BufferedReader bufferedReader = null;
        // open scriptfile
        try {
            FileInputStream fileInStream = new FileInputStream(scriptfile);
            InputStreamReader reader = new InputStreamReader(fileInStream,
                    scriptencoding == null ? "US-ASCII" : scriptencoding);
            bufferedReader = new BufferedReader(reader);
        } catch (IOException e) {
            throw new BuildException("Cant open file '" + scriptfile + "'.");
        }
        Project project = getProject();
        String line = null;
        printConnect(out);
        try {
            do {
                try {
                    // Properties are replaced one line at a time, so a property reference must fit
                    // on a single line.
                    line = bufferedReader.readLine();
                } catch (IOException e) {
                    throw new BuildException("Cant read line from file '" + scriptfile + "'.");
                }
                if (line != null) {
                    String script = project.replaceProperties(line);
                    // println writes the platform line separator, whatever separator the source
                    // file used.
                    out.println(script);
                }
            } while (line != null);
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
        printConnectReset(out);
    }
    
    // Print CONNECT statement to the given stream
    private void printConnect(PrintStream out) {
        // An unset alias, user or password is printed as the text "null".
        out.print("CONNECT TO ");
        out.print(dbalias);
        out.print(" USER ");
        out.print(dbuser);
        out.print(" USING ");
        out.print(dbpasswd);
        // Ends with the separator so that the -td option ends the CONNECT statement here.
        out.println(separator);
    }
    
    // Print CONNECT RESET statement to the given stream
    private void printConnectReset(PrintStream out) {
        // Also ends with the separator, like every statement passed to db2.
        out.print("CONNECT RESET");
        out.println(separator);
    }

    /**
     * Returns the dbalias.
     * 
     * @return String the database alias like 'VBP'
     */
    public String getDbalias() {
        return dbalias;
    }

    /**
     * Returns the dbpasswd.
     * 
     * @return String the password for the database user
     */
    public String getDbpasswd() {
        return dbpasswd;
    }

    /**
     * Returns the dbuser.
     * 
     * @return String the database user
     */
    public String getDbuser() {
        return dbuser;
    }

    /**
     * Sets the dbalias.
     * 
     * @param value
     *            The dbalias to set
     */
    public void setDbalias(String value) {
        this.dbalias = value;
    }

    /**
     * Sets the dbpasswd.
     * 
     * @param value
     *            The dbpasswd to set
     */
    public void setDbpasswd(String value) {
        this.dbpasswd = value;
    }

    /**
     * Sets the dbuser.
     * 
     * @param value
     *            The dbuser to set
     */
    public void setDbuser(String value) {
        this.dbuser = value;
    }

    /**
     * Get the autocommit-flag.
     * 
     * @return the autocommit-flag
     */
    public boolean isAutocommit() {
        return autocommit;
    }

    /**
     * Get the failonerror-flag.
     * 
     * @return the failonerror-flag
     */
    public boolean isFailonerror() {
        return failonerror;
    }

    /**
     * Get the haltonerror-flag.
     * 
     * @return the haltonerror-flag
     */
    public boolean isHaltonerror() {
        return haltonerror;
    }

    /**
     * Get the timeout.
     * 
     * @return the timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Set the autocommit-flag.
     * 
     * @param enabled
     *            the new flag
     */
    public void setAutocommit(boolean enabled) {
        this.autocommit = enabled;
    }

    /**
     * Set the failonerror-flag.
     * 
     * @param enabled
     *            the new flag
     */
    public void setFailonerror(boolean enabled) {
        this.failonerror = enabled;
    }

    /**
     * Set the haltonerror-flag.
     * 
     * @param enabled
     *            the new flag
     */
    public void setHaltonerror(boolean enabled) {
        this.haltonerror = enabled;
    }

    /**
     * Set the timeout.
     * 
     * @param millis
     *            the new timeout
     */
    public void setTimeout(long millis) {
        this.timeout = millis;
    }

    /**
     * Get the separator.
     * 
     * @return the separator
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * Set the separator.
     * 
     * @param value
     *            the new separator
     */
    public void setSeparator(String value) {
        this.separator = value;
    }

    /**
     * Get the scriptfile.
     * 
     * @return String the scriptfile-name
     */
    public String getScriptfile() {
        return scriptfile;
    }

    /**
     * Set the scriptfile.
     * 
     * @param value
     *            the new name of the scriptfile
     */
    public void setScriptfile(String value) {
        this.scriptfile = value;
    }

    /**
     * Set the scriptencoding.
     * 
     * @param value
     *            the character encoding of the scriptfile
     */
    public void setScriptencoding(String value) {
        this.scriptencoding = value;
    }

    /**
     * Get the failurelevel.
     * 
     * @return the failurelevel
     */
    public int getFailurelevel() {
        return failurelevel;
    }

    /**
     * Set the failurelevel
     * 
     * @param level
     *            the new minimum error level for failing on error
     */
    public void setFailurelevel(int level) {
        this.failurelevel = level;
    }

}
