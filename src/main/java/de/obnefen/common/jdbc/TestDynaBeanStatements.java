/*
 * Checks DynaBeanStatement, DynaBeanPropertiesStatement and JDBCUtil against a PERSON table in an
 * in-memory HSQLDB database. setUp rebuilds the table through the statement class before each
 * test, so every test starts from IDs 1 to 3, with a null name for 2. The statement tests run
 * plain and prepared queries whose rows come back as DynaBeans; the properties tests run named SQL
 * with @name@ parameters.
 */
package de.obnefen.common.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.DynaBean;

import junit.framework.TestCase;

/**
 * DynaBeanStatement and DynaBeanPropertiesStatement on a table of HSQLDB in memory.
 */
public class TestDynaBeanStatements extends TestCase {

    /**
     * Every call opens its own connection to the same named in-memory database, so all tests share
     * its tables; auto-commit is switched off on each connection.
     */
    private ConnectionSource connections = new ConnectionSource() {
        public Connection getConnection() throws SQLException {
            Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:jdbctest", "sa", "");
            con.setAutoCommit(false);
            return con;
        }
    };

    public TestDynaBeanStatements(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        DynaBeanStatement statement = new DynaBeanStatement();
        statement.init(connections);
        // Dropping and recreating the table makes the row counts exact in each test.
        statement.executePreparedStatement("DROP TABLE PERSON IF EXISTS", null);
        statement.executePreparedStatement("CREATE TABLE PERSON (ID INTEGER, NAME VARCHAR(20))", null);
        String insert = "INSERT INTO PERSON VALUES (?, ?)";
        statement.executePreparedStatement(insert, new Object[] {new Integer(1), "Anna"});
        // A null argument stores NULL, which the name queries below look for.
        statement.executePreparedStatement(insert, new Object[] {new Integer(2), null});
        statement.executePreparedStatement(insert, new Object[] {new Integer(3), "Bert"});
    }

    public void testDynaBeanStatement() throws Exception {
        DynaBeanStatement statement = new DynaBeanStatement();
        try {
            // Any statement before init fails with IllegalStateException, since no connection
            // source is set yet.
            statement.executeQuery("SELECT * FROM PERSON");
            fail("IllegalStateException expected");
        } catch (IllegalStateException e) {
            // no connection source yet
        }
        statement.init(connections);
        // ID > 1 leaves rows 2 and 3 in ID order; the DynaBean properties are the column names in
        // lower case, and the NULL name comes back as null.
        DynaBean[] rows = statement.executePreparedQuery("SELECT ID, NAME FROM PERSON WHERE ID > ? ORDER BY ID",
            new Object[] {new Integer(1)});
        assertEquals(2, rows.length);
        assertEquals(new Integer(2), rows[0].get("id"));
        assertNull(rows[0].get("name"));
        assertEquals("Bert", rows[1].get("name"));
        assertEquals(3, statement.executeQuery("SELECT * FROM PERSON").length);
    }

    public void testDynaBeanPropertiesStatement() throws Exception {
        Properties sql = new Properties();
        // The ids parameter below is an array, so the IN list takes all three IDs; @=@ is the
        // null-safe equality marker.
        sql.setProperty("byIdsAndName", "SELECT ID FROM PERSON WHERE ID IN (@ids@) AND NAME@=@@name@ ORDER BY ID");
        sql.setProperty("rename", "UPDATE PERSON SET NAME = @name@ WHERE ID = @id@");
        DynaBeanPropertiesStatement statement = new DynaBeanPropertiesStatement();
        statement.init(sql, connections);
        Map parameters = new HashMap();
        parameters.put("ids", new Object[] {new Integer(1), new Integer(2), new Integer(3)});
        // a null value makes the null-safe equal an IS NULL
        parameters.put("name", null);
        // With name null only ID 2, the row without a name, matches; with Bert only ID 3 matches.
        DynaBean[] rows = statement.executePreparedPropertyQuery("byIdsAndName", parameters);
        assertEquals(1, rows.length);
        assertEquals(new Integer(2), rows[0].get("id"));
        parameters.put("name", "Bert");
        rows = statement.executePreparedPropertyQuery("byIdsAndName", parameters);
        assertEquals(1, rows.length);
        assertEquals(new Integer(3), rows[0].get("id"));

        Map rename = new HashMap();
        rename.put("name", "Carl");
        rename.put("id", new Integer(2));
        // The update goes through the same named-parameter path, and the query after it finds Carl
        // under ID 2.
        statement.executePreparedPropertyStatement("rename", rename);
        parameters.put("name", "Carl");
        assertEquals(new Integer(2), statement.executePreparedPropertyQuery("byIdsAndName", parameters)[0].get("id"));

        rename.remove("id");
        try {
            // A key mapped to null counts as a value, as the name queries show, but a key missing
            // from the map, such as id here, is refused.
            statement.executePreparedPropertyStatement("rename", rename);
            fail("IllegalStateException expected");
        } catch (IllegalStateException e) {
            assertEquals("No value given for parameter 'id'.", e.getMessage());
        }
        try {
            statement.executePropertyQuery("missing");
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException e) {
            // no such statement
        }
    }

    public void testJDBCUtil() {
        // * becomes %, ? becomes _, a literal % or _ gets a backslash, a backslash is doubled and
        // letters are upper-cased: a*b?c%d_e\ turns into A%B_C\%D\_E\\.
        assertEquals("A%B_C\\%D\\_E\\\\", JDBCUtil.patternToDbFormat("a*b?c%d_e\\"));
        assertNull(JDBCUtil.patternToDbFormat(null));
        SQLException first = new SQLException("first", "42000");
        first.setNextException(new SQLException("second", "08001"));
        // Each exception in the chain gives its toString and its SQL state, one per line, from
        // first to last.
        assertEquals("java.sql.SQLException: first; SQL state 42000\njava.sql.SQLException: second; SQL state 08001",
            JDBCUtil.getSQLExceptionDescription(first));
    }
}
