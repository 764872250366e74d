/*
 * Imports translated values from Excel workbooks into the properties files of a resource bundle
 * repository. All of the work happens in one static method, which runs in fixed stages. First it
 * reads a file-matching workbook that links each repository properties file to a foreign workbook,
 * sheet, key column, value column and row range. Next it loads those properties files and reads a
 * properties-matching workbook that links repository keys to foreign keys and optional text
 * transformations. It then fills each loaded Properties object from its foreign workbook and, only
 * after all reading has succeeded, overwrites every matched properties file. Ant reaches the
 * method through execute() and the attribute setters, and the command line reaches it through
 * main() with four arguments.
 */
package de.obnefen.common.ant;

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

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/** antTask for importing translated values from foreign Excel files into the properties files of a resource bundle repository
 */
public class ResourceBundleImport extends Task
{
    // input

    private String repositoryDir = null;
    /**
     * Directory that holds the foreign workbooks named in column 1 of the file-matching workbook;
     * it is resolved through ResourceBundleUtils.mountDir.
     */
    private String inputDir = null;
    /**
     * Path of the file-matching workbook; only its first sheet is read, row 0 is skipped as a
     * header, and at least 7 columns are required.
     */
    private String foreignRepositoryFileMatching = null;
    /**
     * Path of the properties-matching workbook: repository key in column 0, foreign key in column
     * 1, transformation names in any further columns.
     */
    private String foreignRepositoryPropertiesMatching = null;

    /**
     * Holds one data row of the file-matching workbook: the repository properties file, its
     * foreign workbook, and where in that workbook the key and value pairs sit.
     */
    private static class RepositoryFileMatching
    {
        private String repositoryFile;
        private String matchingForeignFile;
        /**
         * Zero-based sheet index, passed directly to Workbook.getSheet.
         */
        private int sheet;
        /**
         * Zero-based column index of the foreign keys; getCell takes the column first, then the
         * row.
         */
        private int keyColumn;
        private int valueColumn;
        /**
         * Zero-based first row read, inclusive; the import loop also stops at the sheet's row
         * count.
         */
        private int beginRowIdx;
        /**
         * Exclusive upper row bound; with begin 1 and end 100 the loop reads rows 1 to 99, or
         * fewer if the sheet is shorter.
         */
        private int endRowIdx;

        public RepositoryFileMatching(String repositoryFile, String matchingForeignFile, int sheet, int keyColumn, int valueColumn, int beginRowIdx, int endRowIdx)
        {
            this.repositoryFile = repositoryFile;
            this.matchingForeignFile = matchingForeignFile;
            this.sheet = sheet;
            this.keyColumn = keyColumn;
            this.valueColumn = valueColumn;
            this.beginRowIdx = beginRowIdx;
            this.endRowIdx = endRowIdx;
        }

        public int getKeyColumn()
        {
            return keyColumn;
        }

        public void setKeyColumn(int keyColumn)
        {
            this.keyColumn = keyColumn;
        }

        public String getMatchingForeignFile()
        {
            return matchingForeignFile;
        }

        public void setMatchingForeignFile(String matchingForeignFile)
        {
            this.matchingForeignFile = matchingForeignFile;
        }

        public String getRepositoryFile()
        {
            return repositoryFile;
        }

        public void setRepositoryFile(String repositoryFile)
        {
            this.repositoryFile = repositoryFile;
        }

        public int getSheet()
        {
            return sheet;
        }

        public void setSheet(int sheet)
        {
            this.sheet = sheet;
        }

        public int getValueColumn()
        {
            return valueColumn;
        }

        public void setValueColumn(int valueColumn)
        {
            this.valueColumn = valueColumn;
        }

        public int getBeginRowIdx()
        {
            return beginRowIdx;
        }

        public void setBeginRowIdx(int beginRowIdx)
        {
            this.beginRowIdx = beginRowIdx;
        }

        public int getEndRowIdx()
        {
            return endRowIdx;
        }

        public void setEndRowIdx(int endRowIdx)
        {
            this.endRowIdx = endRowIdx;
        }
    }

    /**
     * Holds one data row of the properties-matching workbook: which foreign key supplies the value
     * for a repository key, and which transformations apply to that value.
     */
    private static class RepositoryPropertyMatching
    {
        /**
         * Transformation names are compared with equals, so they must match exactly in case; any
         * other cell text, including an empty cell, has no effect.
         */
        public static final String TRANSFORMATION_UPPERCASE = "uppercase";
        public static final String TRANSFORMATION_LOWERCASE = "lowercase";
        public static final String TRANSFORMATION_TRIM = "trim";

        private String key;
        private String foreignKey;
        /**
         * Contents of columns 2 and beyond, in column order, with empty strings kept for empty
         * cells.
         */
        private String[] transformations;

        public RepositoryPropertyMatching(String key, String foreignKey, String[] transformations)
        {
            this.key = key;
            this.foreignKey = foreignKey;
            this.transformations = transformations;
        }

        public String getForeignKey()
        {
            return foreignKey;
        }

        public void setForeignKey(String foreignKey)
        {
            this.foreignKey = foreignKey;
        }

        public String getKey()
        {
            return key;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public String[] getTransformations()
        {
            return transformations;
        }

        public void setTransformations(String[] transformations)
        {
            this.transformations = transformations;
        }
    }

    /**
     * Applies the transformations left to right, each one to the result of the previous one, so
     * ["trim","uppercase"] turns " Abc " into "ABC", and ["uppercase","lowercase"] ends up
     * lowercase. The locale controls case mapping, so the same text can map differently for
     * different repository files.
     */
    private static String applyTransformations(String stringToBeTransformed, Locale locale, String[] transformations)
    {
        // A null value comes back unchanged, so a foreign key that was not found reaches the
        // caller's blank check as null rather than failing here.
        if (stringToBeTransformed == null)
        {
            return stringToBeTransformed;
        }
        for (int i = 0; i < transformations.length; i++)
        {
            String transformation = transformations[i];
            if (RepositoryPropertyMatching.TRANSFORMATION_UPPERCASE.equals(transformation))
            {
                stringToBeTransformed = stringToBeTransformed.toUpperCase(locale);

            }
            else if (RepositoryPropertyMatching.TRANSFORMATION_LOWERCASE.equals(transformation))
            {
                stringToBeTransformed = stringToBeTransformed.toLowerCase(locale);

            }
            else if (RepositoryPropertyMatching.TRANSFORMATION_TRIM.equals(transformation))
            {
                stringToBeTransformed = stringToBeTransformed.trim();
            }

        }
        return stringToBeTransformed;
    }


    /**
     * Runs the whole import. Every workbook read completes before any properties file is written,
     * so a read failure aborts the import without touching the repository. A write failure,
     * however, leaves the files written before it in their new state. Failures are thrown as
     * RuntimeException with the cause's text.
     */
    public static void doImportFromForeignFormat(String repositoryDir, String inputDir,
                                                 String foreignRepositoryFileMatching,
                                                 String foreignPropertiesMatching,
                                                 ResourceBundleUtils.ResourceBundleLogIfc myLogIfc)
    {
        File fRepositoryDir = ResourceBundleUtils.mountDir(repositoryDir);
        File fInputDir = ResourceBundleUtils.mountDir(inputDir);

        //-- read the repositoryMatching excel input file
        // read which properties file in the repository is matched with which file in the excel input dir
        Map/*string->repositoryMatching*/ repositories = new HashMap();
        try
        {
            Workbook workbook = Workbook.getWorkbook(new File(foreignRepositoryFileMatching));
            try
            {
                // establish layout
                Sheet sheet = workbook.getSheet(0);
                final int rowCount = sheet.getRows();
                // Seven columns are needed because columns 0 to 6 are read on every row; this
                // exception is caught below and re-wrapped with the file name.
                if (sheet.getColumns() < 7)
                {
                    throw new RuntimeException("Input file '" + foreignRepositoryFileMatching + "' has not at least 7 columns.");
                }

                // process data rows
                for (int rowIdx = 1; rowIdx < rowCount; rowIdx++)
                {
                    Cell repostitoryCell = sheet.getCell(0, rowIdx);
                    String repositoryFile = repostitoryCell.getContents();
                    // A row with an empty repository cell is skipped without logging; a row
                    // missing any other cell is logged and skipped.
                    if (StringUtil.nullOrWhitespace(repositoryFile))
                    {
                        continue; // ignore
                    }

                    Cell matchingFileCell = sheet.getCell(1, rowIdx);
                    String matchingFile = matchingFileCell.getContents();
                    if (StringUtil.nullOrWhitespace(matchingFile))
                    {
                        myLogIfc.displog("Input file repository has got no matching file: '" + repositoryFile + "'. I G N O R E D !", Project.MSG_INFO);
                        continue; // ignore
                    }


                    Cell matchingSheetCell = sheet.getCell(2, rowIdx);
                    String matchingSheet = matchingSheetCell.getContents();
                    if (StringUtil.nullOrWhitespace(matchingSheet))
                    {
                        myLogIfc.displog("Input file repository has got no matching sheet: '" + repositoryFile + "'. I G N O R E D !", Project.MSG_INFO);
                        continue; // ignore
                    }


                    Cell matchingKeyColumnCell = sheet.getCell(3, rowIdx);
                    String matchingKeyColumn = matchingKeyColumnCell.getContents();
                    if (StringUtil.nullOrWhitespace(matchingKeyColumn))
                    {
                        myLogIfc.displog("Input file repository has got no matching keyColumn: '" + repositoryFile + "'. I G N O R E D !", Project.MSG_INFO);
                        continue; // ignore
                    }

                    Cell matchingValueColumnCell = sheet.getCell(4, rowIdx);
                    String matchingValueColumn = matchingValueColumnCell.getContents();
                    if (StringUtil.nullOrWhitespace(matchingValueColumn))
                    {
                        myLogIfc.displog("Input file repository has got no matching valueColumn: '" + repositoryFile + "'. I G N O R E D !", Project.MSG_INFO);
                        continue; // ignore
                    }

                    Cell beginRowIdxCell = sheet.getCell(5, rowIdx);
                    String beginRowIdx = beginRowIdxCell.getContents();
                    if (StringUtil.nullOrWhitespace(beginRowIdx))
                    {
                        myLogIfc.displog("Input file repository has got no matching beginRowIdx: '" + repositoryFile + "'. I G N O R E D !", Project.MSG_INFO);
                        continue; // ignore
                    }

                    Cell endRowIdxCell = sheet.getCell(6, rowIdx);
                    String endRowIdx = endRowIdxCell.getContents();
                    if (StringUtil.nullOrWhitespace(endRowIdx))
                    {
                        myLogIfc.displog("Input file repository has got no matching endRowIdx: '" + repositoryFile + "'. I G N O R E D !", Project.MSG_INFO);
                        continue; // ignore
                    }

                    // Integer.valueOf throws NumberFormatException for non-numeric cell text such
                    // as "B". The catch below turns that into a failure of the whole import, not a
                    // skipped row.
                    RepositoryFileMatching repositoryFileMatching = new RepositoryFileMatching(repositoryFile, matchingFile,
                            Integer.valueOf(matchingSheet).intValue(), Integer.valueOf(matchingKeyColumn).intValue(),
                            Integer.valueOf(matchingValueColumn).intValue(), Integer.valueOf(beginRowIdx).intValue(), Integer.valueOf(endRowIdx).intValue());
                    repositories.put(repositoryFile, repositoryFileMatching);
                }
            }
            finally
            {
                // Closing in finally releases the workbook even when a row throws.
                workbook.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException("Could not read Excel foreignRepositoryFileMatching file '" + foreignRepositoryFileMatching + "': " + e.toString());
        }


        // read the properties of the involved repository files
        Map/*string->properties*/ propertiesMap = new HashMap();
        // Collects the non-blank keys of all loaded files, except those whose trimmed value starts
        // with "/deprecated".
        Set/*string*/ keys = new HashSet();
        {
            for (Iterator iterator = repositories.keySet().iterator(); iterator.hasNext();)
            {
                String repositoryFile = (String) iterator.next();
                // Repository file names are resolved relative to the repository directory.
                File propertiesRepositoryFile = new File(fRepositoryDir, repositoryFile);
                String fname = propertiesRepositoryFile.getName();
                myLogIfc.displog("Repository File: " + fname, Project.MSG_INFO);
                Properties prop = new Properties();
                try
                {
                    FileInputStream in = new FileInputStream(propertiesRepositoryFile);
                    try
                    {
                        // Properties.load on an InputStream reads the file as ISO-8859-1 with
                        // escapes.
                        prop.load(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    myLogIfc.displog("Could not read repository file '" + propertiesRepositoryFile.toString() + "': " + e.toString(), Project.MSG_INFO);
                    // An existing file that could not be read would be overwritten below with the
                    // imported keys alone; only a new file starts empty.
                    if (propertiesRepositoryFile.exists())
                    {
                        throw new RuntimeException("Could not read repository file '" + propertiesRepositoryFile.toString() + "': " + e.toString());
                    }
                }
                // Stored even after a failed load of a file that does not exist, so the import
                // builds that file from scratch.
                propertiesMap.put(repositoryFile, prop);

                // add properties from this resource bundle file to our global set of all keys
                for (Iterator iter = prop.entrySet().iterator(); iter.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (StringUtil.nullOrWhitespace(key))
                    {
                        continue;
                    }
                    // A null value is treated as empty so the trim and startsWith checks below
                    // cannot throw.
                    if (value == null)
                    {
                        value = "";
                    }
                    if (value.trim().startsWith("/deprecated"))
                    {
                        continue;
                    }
                    keys.add(key);
                }
            }
        }
        List/*string*/ sortedKeyList = new ArrayList();
        sortedKeyList.addAll(keys);

        //-- read the propertiesMatching excel input file
        // read which property key from the repository is matched with which foreign key
        Map/*string->repositoryPropertyMatching*/ foreignMatchingProperties = new HashMap();
        try
        {
            Workbook workbook = Workbook.getWorkbook(new File(foreignPropertiesMatching));
            try
            {
                // establish layout
                Sheet sheet = workbook.getSheet(0);
                final int rowCount = sheet.getRows();
                // Only the key and foreign key columns are mandatory; transformation columns are
                // optional.
                if (sheet.getColumns() < 2)
                {
                    throw new RuntimeException("Input file '" + foreignPropertiesMatching + "' has not the specified 2 columns.");
                }

                // process data rows
                for (int rowIdx = 1; rowIdx < rowCount; rowIdx++)
                {
                    Cell keyCell = sheet.getCell(0, rowIdx);
                    String key = keyCell.getContents();
                    if (StringUtil.nullOrWhitespace(key))
                    {
                        continue; // ignore
                    }
                    Cell foreignKeyCell = sheet.getCell(1, rowIdx);
                    // The foreign key is not checked here. A blank foreign key never matches,
                    // because blank keys are never stored in the lookup map, so such a row is
                    // later logged as having no value.
                    String foreignKey = foreignKeyCell.getContents();

                    List/*string*/ transformations = new ArrayList();
                    // Every row gets one entry per extra sheet column, whether or not that row
                    // fills it.
                    for (int j = 2; j < sheet.getColumns(); j++)
                    {
                        Cell transformationCell = sheet.getCell(j, rowIdx);
                        String transformation = transformationCell.getContents();
                        transformations.add(transformation);
                    }
                    RepositoryPropertyMatching repositoryPropertyMatching = new RepositoryPropertyMatching(key, foreignKey,
                            (String[]) transformations.toArray(new String[0]));
                    foreignMatchingProperties.put(key, repositoryPropertyMatching);
                }
            }
            finally
            {
                workbook.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException("Could not read Excel input file '" + foreignPropertiesMatching + "': " + e.toString());
        }


        //-- read the excel input files according the now established mapping and
        //-- establish the new properties corresponding to their matched locale-specific repository property file
        for (Iterator iterator = repositories.keySet().iterator(); iterator.hasNext();)
        {
            String repositoryFile = (String) iterator.next();

            RepositoryFileMatching repositoryFileMatching = (RepositoryFileMatching) repositories.get(repositoryFile);

            File excelInputFile = new File(fInputDir, repositoryFileMatching.matchingForeignFile);
            myLogIfc.displog("Input File: " + excelInputFile.getName(), Project.MSG_INFO);

            // Locale used by the uppercase and lowercase transformations for this file.
            final Locale locale = ResourceBundleUtils.getLocaleFromRepositoryFilename(repositoryFile);

            // Not a copy: setProperty below changes the object held in propertiesMap, which is the
            // one serialized at the end.
            Properties repositoryProp = (Properties) propertiesMap.get(repositoryFile);

            // get key-value map from foreign input file
            try
            {
                Workbook workbook = Workbook.getWorkbook(excelInputFile);
                try
                {
                    // establish layout
                    Sheet sheet = workbook.getSheet(repositoryFileMatching.getSheet());
                    final int rowCount = sheet.getRows();
                    // The larger of the two column indexes. Because indexes are zero-based, key
                    // column 0 and value column 3 need at least 4 columns, hence the <= check.
                    int maxColumnCount = repositoryFileMatching.getKeyColumn() < repositoryFileMatching.getValueColumn() ? repositoryFileMatching.getValueColumn() : repositoryFileMatching.getKeyColumn();
                    if (sheet.getColumns() <= maxColumnCount)
                    {
                        throw new RuntimeException("Input file '" + repositoryFileMatching.matchingForeignFile + "' has not the specified " + maxColumnCount + " columns.");
                    }

                    Map/*string->string*/ lookupProperties = new HashMap();

                    // process data rows
                    for (int rowIdx = repositoryFileMatching.beginRowIdx; rowIdx < rowCount && (rowIdx < repositoryFileMatching.endRowIdx); rowIdx++)
                    {
                        Cell keyCell = sheet.getCell(repositoryFileMatching.getKeyColumn(), rowIdx);
                        String key = keyCell.getContents();
                        // Rows with a blank key are skipped, so blank keys never enter the lookup
                        // map.
                        if (StringUtil.nullOrWhitespace(key))
                        {
                            continue; // ignore
                        }
                        Cell valueCell = sheet.getCell(repositoryFileMatching.getValueColumn(), rowIdx);
                        String value = valueCell.getContents();
                        // A foreign key that repeats within the range keeps the value of its last
                        // row; each value passes through ResourceBundleUtils.pimpValue before it
                        // is stored.
                        lookupProperties.put(key, ResourceBundleUtils.pimpValue(value));
                    }


                    // wedge the key-value map of the foreign input file into the locale-specific repository properties file
                    for (Iterator iter = foreignMatchingProperties.keySet().iterator(); iter.hasNext();)
                    {
                        String key = (String) iter.next();
                        RepositoryPropertyMatching repositoryPropertyMatching = (RepositoryPropertyMatching) foreignMatchingProperties.get(key);
                        String foreignKey = repositoryPropertyMatching.getForeignKey();

                        // Null when the foreign workbook has no row for this foreign key.
                        String value = (String) lookupProperties.get(foreignKey);

                        value = applyTransformations(value, locale, repositoryPropertyMatching.getTransformations());

                        // Checked after the transformations, so a value that trim reduces to "" is
                        // also skipped; the repository's existing value for the key stays
                        // unchanged in that case.
                        if (StringUtil.nullOrWhitespace(value))
                        {
                            myLogIfc.displog("Input file foreignKey has got no value: '" + key + "->" + foreignKey + "(" + repositoryFileMatching.getMatchingForeignFile() + ")" + "'. I G N O R E D !", Project.MSG_INFO);
                            continue; // ignore
                        }
                        // Replaces the key's existing value, or adds the key if the file lacked
                        // it.
                        repositoryProp.setProperty(key, value);
                    }
                }
                finally
                {
                    workbook.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new RuntimeException("Could not read Excel input file '" + excelInputFile.getAbsolutePath() + "': " + e.toString());
            }
        }



        // A single serializer instance is reused for every file.
        PropertiesSerializer propertiesSerializer = new PropertiesSerializer();

        for (Iterator iterator = repositories.keySet().iterator(); iterator.hasNext();)
        {
            String repositoryFile = (String) iterator.next();

            myLogIfc.displog("Repository File (overwrite): " + repositoryFile, Project.MSG_INFO);
            // The file is overwritten entirely with the loaded properties plus the imported
            // values.
            File propertiesFile = new File(fRepositoryDir, repositoryFile);
            Properties langProperties = (Properties) propertiesMap.get(repositoryFile);

            Date now = new Date();
            // The run time is embedded in the header comment, so each run changes the file even
            // when no values changed.
            String comment = "ImportFromForeignFormat ran at " + now.toString();
            try
            {
                FileOutputStream fileOutputStream = new FileOutputStream(propertiesFile);
                try
                {
                    // The serializer controls the output format; the 120 is passed through
                    // unchanged.
                    propertiesSerializer.serialize(fileOutputStream, langProperties, comment, 120);
                }
                finally
                {
                    fileOutputStream.close();
                }
            }
            catch (Exception e)
            {
                // Files already written earlier in this loop keep their new contents when a later
                // write fails.
                e.printStackTrace();
                throw new RuntimeException("Could not write Repository file '" + propertiesFile.getAbsolutePath() + "': " + e.toString());
            }
        }


        myLogIfc.displog("Finished", Project.MSG_INFO);
    }

    //-- API for command line main() test/usage
    public static void main(String[] args)
    {
        // Expects, in order: repository directory, input directory, file-matching workbook,
        // properties-matching workbook; any further arguments are ignored.
        if (args.length < 4)
        {
            throw new IllegalArgumentException("args.length < 4");
        }
        String repositoryDir = args[0];
        String inputDir = args[1];
        String foreignRepositoryFileMatching = args[2];
        String foreignRepositoryPropertiesMatching = args[3];

        System.out.println("repositoryDir: " + repositoryDir);
        System.out.println("inputDir: " + inputDir);
        System.out.println("foreignRepositoryFileMatching: " + foreignRepositoryFileMatching);
        System.out.println("foreignRepositoryPropertiesMatching: " + foreignRepositoryPropertiesMatching);

        // The console logger prints every message and ignores its level.
        doImportFromForeignFormat(repositoryDir, inputDir, foreignRepositoryFileMatching, foreignRepositoryPropertiesMatching, new ResourceBundleUtils.ResourceBundleLogIfc()
        {
            public void displog(String msg, int msgLevel)
            {
                System.out.println(msg);
            }
        });
    }

    //-- API for ant task use
    public void execute() throws BuildException
    {
        // The four inputs are whatever Ant set through the setters; an attribute left unset
        // reaches the import as null.
        try
        {
            doImportFromForeignFormat(repositoryDir, inputDir, foreignRepositoryFileMatching, foreignRepositoryPropertiesMatching , new ResourceBundleUtils.ResourceBundleLogIfc()
            {
                public void displog(String msg, int msgLevel)
                {
                    // The level passed here is handed to Ant's log unchanged.
                    ResourceBundleImport.this.log(msg, msgLevel);
                }
            });
        }
        catch (Exception e)
        {
            // Wrapping every exception as BuildException makes Ant fail the build, with the
            // underlying message and cause attached.
            throw new BuildException(e.getMessage(), e);
        }
    }

    /**
     * Ant calls this for the task's inputDir attribute, since Ant maps attribute names to setters.
     */
    public void setInputDir(String dir)
    {
        inputDir = dir;
    }

    /**
     * Ant calls this for the repositoryDir attribute; the directory is resolved through
     * ResourceBundleUtils.mountDir during the import.
     */
    public void setRepositoryDir(String dir)
    {
        repositoryDir = dir;
    }

    public String getForeignRepositoryFileMatching()
    {
        return foreignRepositoryFileMatching;
    }

    /**
     * Path of the file-matching workbook, read with jxl.
     */
    public void setForeignRepositoryFileMatching(String foreignRepositoryFileMatching)
    {
        this.foreignRepositoryFileMatching = foreignRepositoryFileMatching;
    }

    public String getForeignRepositoryPropertiesMatching()
    {
        return foreignRepositoryPropertiesMatching;
    }

    /**
     * Path of the properties-matching workbook, passed as the import's fourth argument.
     */
    public void setForeignRepositoryPropertiesMatching(String foreignRepositoryPropertiesMatching)
    {
        this.foreignRepositoryPropertiesMatching = foreignRepositoryPropertiesMatching;
    }
}
