/*
 * Runs both UserTransaction factories against a Bitronix pool over in-memory HSQLDB. setUp builds
 * the pool, looks it up through JNDI under its unique name and recreates JTA_ENTRY, and tearDown
 * closes the pool. Each test begins, commits and rolls back work through the factory's
 * UserTransaction, while insert and count use the looked-up data source, so the row counts show
 * what was committed.
 */
package de.obnefen.common.jta;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import bitronix.tm.resource.jdbc.PoolingDataSource;

import junit.framework.TestCase;

/**
 * The JTA user transaction factories with a transaction manager that serves
 * java:comp/UserTransaction and the test data source through its own JNDI context
 * (jndi.properties), over HSQLDB in memory.
 */
public class TestUserTransactionFactories extends TestCase {

    /**
     * dataSource holds what JNDI returns for the pool's unique name.
     */
    private PoolingDataSource pool;
    private DataSource dataSource;

    public TestUserTransactionFactories(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        pool = new PoolingDataSource();
        // LrcXADataSource wraps the plain HSQLDB driver named in the driver properties, so the
        // pool can take part in JTA transactions.
        pool.setClassName("bitronix.tm.resource.jdbc.lrc.LrcXADataSource");
        pool.setUniqueName("jdbc/jtatest");
        pool.setMaxPoolSize(2);
        // Local transactions let setUp use a connection outside any JTA transaction to drop and
        // create the table.
        pool.setAllowLocalTransactions(true);
        pool.getDriverProperties().setProperty("driverClassName", "org.hsqldb.jdbc.JDBCDriver");
        pool.getDriverProperties().setProperty("url", "jdbc:hsqldb:mem:jtatest");
        pool.getDriverProperties().setProperty("user", "sa");
        pool.getDriverProperties().setProperty("password", "");
        pool.init();
        dataSource = (DataSource) new InitialContext().lookup("jdbc/jtatest");
        Connection con = dataSource.getConnection();
        con.createStatement().execute("DROP TABLE JTA_ENTRY IF EXISTS");
        con.createStatement().execute("CREATE TABLE JTA_ENTRY (NAME VARCHAR(20))");
        con.close();
    }

    protected void tearDown() throws Exception {
        // Closing releases the pool and its connections before the next setUp builds a new pool
        // under the same name.
        pool.close();
    }

    public void testJ2EEUserTransactionFactory() throws Exception {
        commitAndRollBack(new J2EEUserTransactionFactory().getUserTransaction());
    }

    public void testTxManUserTransactionFactory() throws Exception {
        TxManUserTransactionFactory factory = new TxManUserTransactionFactory();
        assertTrue(factory.isUserTransactionMaybeAvailable());
        UserTransaction utx = factory.getUserTransaction();
        commitAndRollBack(utx);
        utx.begin();
        insert("rollback only");
        utx.setRollbackOnly();
        // Once the transaction is marked, it can no longer commit: commit throws
        // RollbackException, and the inserted row is gone.
        assertEquals(Status.STATUS_MARKED_ROLLBACK, utx.getStatus());
        try {
            utx.commit();
            fail("RollbackException expected");
        } catch (RollbackException e) {
            assertEquals(0, count("rollback only"));
        }
    }

    private void commitAndRollBack(UserTransaction utx) throws Exception {
        // The counts are exact because setUp recreated the table; count runs after commit or
        // rollback, outside the transaction, so it sees only finished work.
        assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());
        utx.begin();
        assertEquals(Status.STATUS_ACTIVE, utx.getStatus());
        insert("committed");
        utx.commit();
        assertEquals(1, count("committed"));
        utx.begin();
        insert("rolled back");
        utx.rollback();
        assertEquals(0, count("rolled back"));
        assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());
    }

    private void insert(String name) throws Exception {
        // Taken inside a begun transaction, this connection joins it, so the insert is committed
        // or rolled back together with that transaction.
        Connection con = dataSource.getConnection();
        java.sql.PreparedStatement insert = con.prepareStatement("INSERT INTO JTA_ENTRY VALUES (?)");
        insert.setString(1, name);
        insert.execute();
        con.close();
    }

    private int count(String name) throws Exception {
        Connection con = dataSource.getConnection();
        java.sql.PreparedStatement select = con.prepareStatement("SELECT COUNT(*) FROM JTA_ENTRY WHERE NAME = ?");
        select.setString(1, name);
        ResultSet rs = select.executeQuery();
        // COUNT(*) always returns exactly one row, so the result of next is not checked.
        rs.next();
        int result = rs.getInt(1);
        con.close();
        return result;
    }
}
