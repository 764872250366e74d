/*
 * Exercises the OJB extensions over an in-memory HSQLDB database, with OJB loading its plug-ins
 * from its properties and repository files. setUp recreates both tables and clears the broker
 * cache before each test, so rows and cached objects from one test do not carry into the next.
 * Order and Item are the mapped classes: an order's items form a composition, its gifts an
 * association, and an item's price is a BigDecimal kept as text. Tests store through
 * PersistenceBroker and work in transactions through the ODMG implementation from
 * OdmgServiceFactory. They check the database with plain JDBC through count.
 */
package de.obnefen.common.ojb;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.jta.UserTransactionFactory;
import de.obnefen.common.odmg.OdmgServiceFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerFactory;
import org.apache.ojb.broker.accesslayer.LookupException;
import org.apache.ojb.broker.metadata.JdbcConnectionDescriptor;
import org.apache.ojb.broker.metadata.MetadataManager;
import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.QueryByCriteria;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.query.ReportQueryByCriteria;
import org.apache.ojb.odmg.TransactionExt;
import org.odmg.Implementation;
import org.odmg.Transaction;

import junit.framework.TestCase;

/**
 * The OJB plug-ins as OJB loads them from OJB.properties and repository.xml, over HSQLDB in
 * memory; the tables are made here.
 */
public class TestOjb extends TestCase {

    /** An order with its items (a composition) and gifts (an association). */
    public static class Order {
        public Integer id;
        public String name;
        /**
         * Starts as a plain ArrayList; the tests show OJB putting a CompositionList in its place
         * once the order is stored or loaded.
         */
        public List items = new ArrayList();
        /**
         * Filled with items linked by giftOrderId; after loading it is an AssociationList, whose
         * removals leave the item's row in place.
         */
        public List gifts = new ArrayList();

        public Order() {
        }

        public Order(int id, String name) {
            this.id = new Integer(id);
            this.name = name;
        }
    }

    /** An item of an order, with a decimal price kept as text. */
    public static class Item {
        public Integer id;
        public Integer orderId;
        /**
         * Links an item to an order as a gift, apart from orderId, which makes it one of the
         * order's items.
         */
        public Integer giftOrderId;
        public BigDecimal price;

        public Item() {
        }

        public Item(int id, Integer orderId, String price) {
            this.id = new Integer(id);
            this.orderId = orderId;
            // The String constructor keeps the given digits and scale, e.g. "12.5" has scale 1;
            // malformed text throws NumberFormatException.
            this.price = new BigDecimal(price);
        }
    }

    public TestOjb(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        // The named in-memory database is shared by every connection in this JVM, including OJB's,
        // as count checks rows that OJB stored.
        Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:ojbtest", "sa", "");
        Statement statement = con.createStatement();
        // Items are dropped before orders, and IF EXISTS lets the first test run on an empty
        // database.
        statement.execute("DROP TABLE OJB_ITEM IF EXISTS");
        statement.execute("DROP TABLE OJB_ORDER IF EXISTS");
        statement.execute("CREATE TABLE OJB_ORDER (ID INTEGER PRIMARY KEY, NAME VARCHAR(40))");
        statement.execute("CREATE TABLE OJB_ITEM (ID INTEGER PRIMARY KEY, ORDER_ID INTEGER,"
            + " GIFT_ORDER_ID INTEGER, PRICE VARCHAR(40))");
        statement.close();
        con.close();
        // Clearing the cache drops objects of earlier tests whose rows the drop has just removed;
        // otherwise lookups could return those stale objects.
        PersistenceBroker broker = PersistenceBrokerFactory.defaultPersistenceBroker();
        broker.clearCache();
        broker.close();
    }

    /**
     * Stores order 1 and item 10 in one broker transaction and returns them as order at index 0
     * and item at index 1; the item is stored explicitly besides being in the order's list.
     */
    private Object[] storeOrder(PersistenceBroker broker) {
        Order order = new Order(1, "first");
        Item item = new Item(10, order.id, "12.5");
        order.items.add(item);
        broker.beginTransaction();
        broker.store(order);
        broker.store(item);
        broker.commitTransaction();
        return new Object[] {order, item};
    }

    public void testObjectCaches() throws Exception {
        PersistenceBroker broker = PersistenceBrokerFactory.defaultPersistenceBroker();
        Object[] stored = storeOrder(broker);
        Identity orderOid = broker.serviceIdentity().buildIdentity(stored[0]);
        Identity itemOid = broker.serviceIdentity().buildIdentity(stored[1]);
        // the hard cache replaced the order's plain list by the composition list
        assertTrue(((Order) stored[0]).items instanceof CompositionList);
        // Asking the same broker twice for the item gives one instance, which the next line
        // checks.
        Object item = broker.getObjectByIdentity(itemOid);
        assertSame(item, broker.getObjectByIdentity(itemOid));
        broker.close();

        PersistenceBroker other = PersistenceBrokerFactory.defaultPersistenceBroker();
        // the hard cache is shared by all brokers, the per-broker cache is not
        assertSame(stored[0], other.getObjectByIdentity(orderOid));
        Object otherItem = other.getObjectByIdentity(itemOid);
        // A second broker builds its own item instance, while the order came back as the stored
        // object itself.
        assertNotSame(item, otherItem);
        assertSame(otherItem, other.getObjectByIdentity(itemOid));
        other.beginTransaction();
        // Beginning and aborting a transaction makes the broker drop its own item instance, so the
        // next lookup returns a new one.
        other.abortTransaction();
        assertNotSame(otherItem, other.getObjectByIdentity(itemOid));
        other.close();
    }

    private static JdbcConnectionDescriptor descriptor() {
        return MetadataManager.getInstance().connectionRepository().getDescriptor(
            PersistenceBrokerFactory.getDefaultKey());
    }

    /**
     * Uses its own connection, so only committed rows are counted; it reads the first column of
     * the first row, which COUNT(*) always yields.
     */
    private static int count(String sql) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:ojbtest", "sa", "");
        ResultSet rs = con.createStatement().executeQuery(sql);
        rs.next();
        int result = rs.getInt(1);
        con.close();
        return result;
    }

    public void testConnectionFactory() throws Exception {
        OjbConnectionFactory factory = new OjbConnectionFactory();
        try {
            // These settings are static on the factory, so the finally block puts them back to
            // READ_COMMITTED and 0 for later tests.
            OjbConnectionFactory.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
            OjbConnectionFactory.setStatementTimeout(7);
            Connection con = factory.lookupConnection(descriptor());
            assertTrue(con instanceof OjbConnectionProxy);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
            // Connections from the factory come with auto-commit off.
            assertFalse(con.getAutoCommit());
            assertEquals(7, con.createStatement().getQueryTimeout());
            assertEquals(7, con.prepareStatement("SELECT ID FROM OJB_ORDER").getQueryTimeout());
            // OJB's pool hands the released proxy back: it must not be wrapped once more
            factory.releaseConnection(descriptor(), con);
            OjbConnectionFactory.setIsolationLevel(Connection.TRANSACTION_READ_COMMITTED);
            OjbConnectionFactory.setStatementTimeout(0);
            Connection again = factory.lookupConnection(descriptor());
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, again.getTransactionIsolation());
            // With timeout 0 the proxy sets nothing, so the 0 seen here is the driver's own
            // setting on a fresh statement.
            assertEquals(0, again.prepareStatement("SELECT ID FROM OJB_ORDER").getQueryTimeout());
            factory.releaseConnection(descriptor(), again);
            assertEquals("SERIALIZABLE", OjbConnectionProxy.getIsolationLevelName(Connection.TRANSACTION_SERIALIZABLE));
        } finally {
            OjbConnectionFactory.setIsolationLevel(Connection.TRANSACTION_READ_COMMITTED);
            OjbConnectionFactory.setStatementTimeout(0);
        }
    }

    public void testConnectionOnlyInTransactionWhenRequired() throws Exception {
        // The requirement is a Configuration entry, removed in the finally block so other tests
        // can look up connections freely.
        Configuration.instance().setProperty(OjbConnectionFactory.KEY_REQUIRE_JTA_TRANSACTION, "true");
        try {
            OjbConnectionFactory factory = new OjbConnectionFactory();
            try {
                factory.lookupConnection(descriptor());
                fail("no connection outside a transaction");
            } catch (LookupException e) {
                assertEquals("Active JTA transaction required for connection lookup", e.getMessage());
            }
            UserTransaction utx = UserTransactionFactory.instance().getUserTransaction();
            utx.begin();
            try {
                assertEquals(Status.STATUS_ACTIVE, utx.getStatus());
                // With a transaction active the lookup succeeds; the connection is released before
                // the rollback in the finally block.
                factory.releaseConnection(descriptor(), factory.lookupConnection(descriptor()));
            } finally {
                utx.rollback();
            }
        } finally {
            Configuration.instance().remove(OjbConnectionFactory.KEY_REQUIRE_JTA_TRANSACTION);
        }
    }

    public void testStatementManagerTimeout() throws Exception {
        // The statement manager's timeout is a system property; releasing all brokers makes the
        // next one get built with it, and the finally block removes it and releases again.
        System.setProperty(OjbStatementManager.PRP_StatementTimeout, "9");
        PersistenceBrokerFactory.releaseAllInstances();
        try {
            PersistenceBroker broker = PersistenceBrokerFactory.defaultPersistenceBroker();
            assertTrue(broker.serviceStatementManager() instanceof OjbStatementManager);
            // Both a prepared query and an insert statement from the manager carry the 9-second
            // timeout.
            assertEquals(9, broker.serviceStatementManager().getPreparedStatement(
                broker.getClassDescriptor(Order.class), "SELECT ID FROM OJB_ORDER", false).getQueryTimeout());
            assertEquals(9, broker.serviceStatementManager().getInsertStatement(
                broker.getClassDescriptor(Item.class)).getQueryTimeout());
            broker.close();
        } finally {
            System.getProperties().remove(OjbStatementManager.PRP_StatementTimeout);
            PersistenceBrokerFactory.releaseAllInstances();
        }
    }

    public void testDecimalConversionRoundTrip() throws Exception {
        PersistenceBroker broker = PersistenceBrokerFactory.defaultPersistenceBroker();
        // An item without order (orderId null) whose price has fifteen fraction digits.
        Item item = new Item(20, null, "1.123456789012345");
        broker.beginTransaction();
        broker.store(item);
        broker.commitTransaction();
        broker.close();
        Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:ojbtest", "sa", "");
        // Reads the stored text by plain JDBC: 1.123456789012345 to ten digits is 1.1234567890,
        // since the eleventh digit, 1, rounds down.
        ResultSet rs = con.createStatement().executeQuery("SELECT PRICE FROM OJB_ITEM WHERE ID = 20");
        rs.next();
        // at most ten fraction digits, rounded
        assertEquals("1.1234567890", rs.getString(1));
        // A row written directly with a decimal comma, which loading through OJB must read as 2.5.
        con.createStatement().execute("INSERT INTO OJB_ITEM (ID, PRICE) VALUES (21, '2,5')");
        con.close();
        broker = PersistenceBrokerFactory.defaultPersistenceBroker();
        Criteria criteria = new Criteria();
        criteria.addGreaterOrEqualThan("id", new Integer(20));
        QueryByCriteria query = QueryFactory.newQuery(Item.class, criteria);
        query.addOrderByAscending("id");
        Iterator items = broker.getCollectionByQuery(query).iterator();
        // BigDecimal equals compares scale as well, so the loaded value must have exactly ten
        // fraction digits.
        assertEquals(new BigDecimal("1.1234567890"), ((Item) items.next()).price);
        assertEquals(new BigDecimal("2.5"), ((Item) items.next()).price);
        broker.close();
    }

    public void testOdmgServiceFactory() throws Exception {
        // The service knows a database named testdb, gives the same ODMG implementation with and
        // without the name "ojb", and is itself one shared instance.
        assertNotNull(OdmgServiceFactory.instance().getService().getDatabase("testdb"));
        Implementation odmg = OdmgServiceFactory.instance().getService().getOdmgImplementation();
        assertSame(odmg, OdmgServiceFactory.instance().getService().getOdmgImplementation("ojb"));
        assertSame(OdmgServiceFactory.instance().getService(), OdmgServiceFactory.instance().getService());
    }

    public void testCompositionListDeletesRemovedElement() throws Exception {
        PersistenceBroker broker = PersistenceBrokerFactory.defaultPersistenceBroker();
        Object[] stored = storeOrder(broker);
        // Item 11 has no orderId and is linked to order 1 only through giftOrderId.
        Item gift = new Item(11, null, "1");
        gift.giftOrderId = ((Order) stored[0]).id;
        broker.beginTransaction();
        broker.store(gift);
        broker.commitTransaction();
        // Clearing the cache makes the ODMG lookup read order 1 from the database, with its lists
        // as OJB builds them on loading.
        broker.clearCache();
        broker.close();

        Implementation odmg = OdmgServiceFactory.instance().getService().getOdmgImplementation();
        Transaction tx = odmg.newTransaction();
        tx.begin();
        Order order = (Order) OjbUtil.getObjectByIdentity(tx, new Identity(Order.class, Order.class,
            new Object[] {new Integer(1)}));
        // The write lock registers the order with the transaction, so changes to its lists are
        // written on commit.
        tx.lock(order, Transaction.WRITE);
        assertTrue(order.items instanceof CompositionList);
        assertTrue(order.gifts instanceof AssociationList);
        // Index 0 is item 10 in items and item 11 in gifts, each list holding one element.
        order.items.remove(0);
        order.gifts.remove(0);
        tx.commit();
        assertEquals(0, count("SELECT COUNT(*) FROM OJB_ITEM WHERE ID = 10"));
        // an association only lets go of its element
        assertEquals(1, count("SELECT COUNT(*) FROM OJB_ITEM WHERE ID = 11"));
    }

    public void testLockManagerInOdmgTransaction() throws Exception {
        PersistenceBroker broker = PersistenceBrokerFactory.defaultPersistenceBroker();
        Order order = (Order) storeOrder(broker)[0];
        broker.close();
        Implementation odmg = OdmgServiceFactory.instance().getService().getOdmgImplementation();
        Transaction tx = odmg.newTransaction();
        tx.begin();
        tx.lock(order, Transaction.WRITE);
        // While this transaction holds the write lock, another thread's transaction cannot get
        // one; after the commit it can.
        assertFalse(tryWriteLockElsewhere(odmg, order));
        order.name = "changed";
        tx.commit();
        assertTrue(tryWriteLockElsewhere(odmg, order));
        assertEquals(1, count("SELECT COUNT(*) FROM OJB_ORDER WHERE NAME = 'changed'"));
    }

    /** Tries a write lock on the object in a transaction of another thread. */
    private static boolean tryWriteLockElsewhere(final Implementation odmg, final Object object)
            throws InterruptedException {
        // The one-element array lets the thread hand back its result; join makes the written value
        // visible to the caller.
        final boolean[] granted = new boolean[1];
        Thread other = new Thread() {
            public void run() {
                Transaction otherTx = odmg.newTransaction();
                otherTx.begin();
                granted[0] = otherTx.tryLock(object, Transaction.WRITE);
                // Aborting releases any lock the other transaction got, so it does not block the
                // test's own transaction.
                otherTx.abort();
            }
        };
        other.start();
        other.join();
        return granted[0];
    }

    public void testOjbUtilQueries() throws Exception {
        PersistenceBroker broker = PersistenceBrokerFactory.defaultPersistenceBroker();
        Object[] stored = storeOrder(broker);
        broker.beginTransaction();
        // A second item for order 1, so queries on orderId 1 find items 10 and 12.
        broker.store(new Item(12, new Integer(1), "7"));
        broker.commitTransaction();
        broker.close();
        Implementation odmg = OdmgServiceFactory.instance().getService().getOdmgImplementation();
        Transaction tx = odmg.newTransaction();
        tx.begin();
        try {
            Criteria criteria = new Criteria();
            criteria.addEqualTo("orderId", new Integer(1));
            QueryByCriteria query = QueryFactory.newQuery(Item.class, criteria);
            query.addOrderByAscending("id");
            Collection items = OjbUtil.getCollectionByQuery(tx, query);
            assertEquals(2, items.size());
            assertEquals(2, OjbUtil.getCountByQuery(tx, query));
            assertEquals(new Integer(10), ((Item) OjbUtil.getIteratorByQuery(tx, query).next()).id);
            ReportQueryByCriteria report = QueryFactory.newReportQuery(Item.class, criteria);
            report.setAttributes(new String[] {"id"});
            report.addOrderByDescending("id");
            // The descending order puts item 12 first, and the report row is an array of the
            // requested attributes, here only id.
            assertEquals(12, ((Number) ((Object[]) OjbUtil.getObjectByQuery(tx, report))[0]).intValue());
            Identity oid = OjbUtil.getIdentity(tx, stored[0]);
            assertEquals(((Order) stored[0]).name, ((Order) OjbUtil.getObjectByIdentity(tx, oid)).name);
            // Plain SQL rows come back as arrays; the second row is item 12, whose price is the
            // stored text "7".
            List rows = OjbUtil.executeSelect(tx, "SELECT ID, PRICE FROM OJB_ITEM ORDER BY ID");
            assertEquals(2, rows.size());
            assertEquals("7", ((Object[]) rows.get(1))[1]);
            // The stored order is a real object, not a proxy, so it is its own real subject.
            assertTrue(OjbUtil.isMaterialized(stored[0]));
            assertSame(stored[0], OjbUtil.getRealSubject(stored[0]));
        } finally {
            // The transaction only reads, so it is aborted whatever happens.
            tx.abort();
        }
    }

    public void testLocalUserTransactionCommitAndRollback() throws Exception {
        UserTransaction utx = UserTransactionFactory.instance().getUserTransaction();
        assertTrue(utx instanceof LocalOJBUserTransactionFactory);
        Implementation odmg = OdmgServiceFactory.instance().getService().getOdmgImplementation();
        assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());
        utx.begin();
        // Locking a new object in the ODMG transaction tied to the user transaction makes it
        // persistent when the user transaction commits.
        odmg.currentTransaction().lock(new Order(2, "committed"), Transaction.WRITE);
        utx.commit();
        assertEquals(1, count("SELECT COUNT(*) FROM OJB_ORDER WHERE ID = 2"));
        utx.begin();
        odmg.currentTransaction().lock(new Order(3, "rolled back"), Transaction.WRITE);
        utx.rollback();
        assertEquals(0, count("SELECT COUNT(*) FROM OJB_ORDER WHERE ID = 3"));
        utx.begin();
        odmg.currentTransaction().lock(new Order(4, "rollback only"), Transaction.WRITE);
        // After setRollbackOnly, commit throws RollbackException and nothing of order 4 is stored.
        utx.setRollbackOnly();
        assertEquals(Status.STATUS_MARKED_ROLLBACK, utx.getStatus());
        try {
            utx.commit();
            fail("RollbackException expected");
        } catch (javax.transaction.RollbackException e) {
            assertEquals(0, count("SELECT COUNT(*) FROM OJB_ORDER WHERE ID = 4"));
        }
        // Even after the failed commit no transaction remains open.
        assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());
    }
}
