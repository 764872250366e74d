package de.obnefen.common.odmg;

import de.obnefen.common.jta.JTAException;
import de.obnefen.common.jta.JTARollbackException;
import de.obnefen.common.jta.UserTransactionFactory;
import de.obnefen.common.util.InstanceKey;
import de.obnefen.common.util.SyncTimer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.odmg.Implementation;
import org.odmg.Transaction;
import org.odmg.TransactionAbortedException;
import org.odmg.TransactionInProgressException;
import org.odmg.TransactionNotInProgressException;

/**
 * A JTA <code>UserTransaction</code> implementation based on
 * the functionality offered by ODMG.<p>
 *
 * If a transaction has been set to rollback-only, it can no longer
 * be committed: <code>commit()</code> rolls it back and throws a
 * <code>RollbackException</code>. For this, the factory keeps a list
 * of transactions that have been set rollback-only. Closed transactions
 * are removed from that list by a periodic clean-up.
 */
public abstract class LocalODMGUserTransactionFactory extends UserTransactionFactory implements UserTransaction, SyncTimer.Listener {

    private static Log log =
            LogFactory.getLog(LocalODMGUserTransactionFactory.class);

    /**
     * Keys are built by wrapping the transaction in an InstanceKey. add, remove and contains all
     * wrap it the same way, so lookups match.
     */
    private Set transactionsSetRollbackOnly = Collections.synchronizedSet(new HashSet());
    /**
     * onTimer() is invoked through this timer. triggerCleanup() pokes it at the start of every
     * transaction operation.
     */
    private SyncTimer cleanupTimer = new SyncTimer(this, 60000L, true, true);

    /**
     * Gives the implementation cooperating with the JTA factory.
     *
     * @return the implementation
     */
    protected abstract Implementation getODMGImplementation() throws SystemException;

    /**
     * Gives 'this' UserTransaction for JTA.
     *
     * @return this UserTransaction.
     */
    public UserTransaction getUserTransaction() throws JTAException {
        // The factory itself is the UserTransaction, so all callers share one object. Which
        // transaction is current is decided by the ODMG implementation.
        return this;
    }// getUserTransaction()

    /**
     * Creates a new transaction. Nested transactions are not supported
     * by ODMG.
     *
     * @throws NotSupportedException already one transaction active
     */
    public synchronized void begin() throws NotSupportedException, SystemException {
        Implementation odmg;

        log.debug("Beginning new ODMG user transaction");
        triggerCleanup();
        odmg = getODMGImplementation();
        try {
            Transaction tx = odmg.newTransaction();

            // If a transaction is already open for the caller, begin throws
            // TransactionInProgressException. That is mapped to the JTA NotSupportedException.
            tx.begin();
        } catch (TransactionInProgressException e) {
            throw new NotSupportedException("Nested transactions not supported by ODMG");
        }
    }// begin()

    /**
     * Commits a running transaction, if the transaction hasn't been set to rollback-only
     * before.
     *
     * @throws HeuristicRollbackException if no backing transaction is found
     * @throws RollbackException if the transaction is marked as rollback-only
     */
    public synchronized void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
        Implementation odmg;
        Transaction tx = null;

        log.debug("Committing ODMG user transaction");
        triggerCleanup();
        odmg = getODMGImplementation();
        try {
            tx = odmg.currentTransaction();
            if (tx == null) {
                // A missing transaction is reported as a heuristic rollback, not as
                // IllegalStateException.
                throw new HeuristicRollbackException("No backing ODMG transaction found. Probably it has already been aborted.");
            }
            {
                InstanceKey txKey = new InstanceKey(tx);

                // remove() both tests and clears the mark. rollback() then aborts the transaction
                // while this monitor is still held, since the lock is reentrant.
                if (transactionsSetRollbackOnly.remove(txKey)) {
                    rollback();
                    throw new RollbackException("Transaction rolled back because it has been set rollback-only");
                }
            }
        } catch (TransactionNotInProgressException e) {
            // JTA reports "no transaction" as IllegalStateException.
            throw new IllegalStateException(e.getMessage());
        }
        try {
            tx.commit();
        } catch (TransactionAbortedException e) {
            // Subclasses can override the reaction to an abort. The default throws
            // JTARollbackException.
            handleTransactionAbortedException(e);
        }
    }// commit()

    /**
     * Handles a transaction aborted exception.
     *
     * @param e the exception
     * @throws JTARollbackException the 'roll back now'-signal
     */
    protected void handleTransactionAbortedException(TransactionAbortedException e) throws JTARollbackException {
        throw new JTARollbackException(e);
    }// handleTransactionAbortedException()

    /**
     * Rolls back a running transaction.
     *
     * @throws IllegalStateException no running transaction
     */
    public synchronized void rollback() throws IllegalStateException, SecurityException, SystemException {
        Implementation odmg;
        Transaction tx = null;

        log.debug("Rolling back ODMG user transaction");
        triggerCleanup();
        odmg = getODMGImplementation();
        try {
            tx = odmg.currentTransaction();
            if (tx == null) {
                // it's probably already gone
                log.warn("rollback() but no transaction found - hopefully it just has already been aborted");
            } else {
                InstanceKey txKey = new InstanceKey(tx);

                // The mark is cleared before the abort, so the key does not outlive the
                // transaction.
                transactionsSetRollbackOnly.remove(txKey);
                tx.abort();
            }
        } catch (TransactionNotInProgressException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }// rollback()

    /**
     * Marks the running transactions as rollback-only.
     *
     * @throws IllegalStateException no running transaction
     */
    public synchronized void setRollbackOnly() throws IllegalStateException, SystemException {
        Implementation odmg;
        Transaction tx = null;

        log.debug("Setting ODMG user transaction to rollback-only");
        triggerCleanup();
        odmg = getODMGImplementation();
        try {
            tx = odmg.currentTransaction();
            if (tx == null) {
                // Thrown only so that the catch below turns a missing transaction into
                // IllegalStateException.
                throw new TransactionNotInProgressException("No transaction");
            }
            // remember it so that commit() can fail
            {
                InstanceKey txKey = new InstanceKey(tx);

                // Marking the same transaction twice keeps a single entry.
                transactionsSetRollbackOnly.add(txKey);
            }
        } catch (TransactionNotInProgressException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }// setRollbackOnly()

    /**
     * Answers if a transaction is already marked as rollback-only.
     *
     * @param tx the transaction to test
     * @return if it's already rollback-only
     */
    protected synchronized boolean isRollbackOnly(Transaction tx) {
        // Uses the same key wrapping as setRollbackOnly(), so a marked transaction is found.
        InstanceKey txKey = new InstanceKey(tx);

        return transactionsSetRollbackOnly.contains(txKey);
    }// isRollbackOnly()


    /**
     * Gives the JTA status of the current transaction.
     *
     * @return the corresponding JTA <code>Status</code> constant
     */
    public abstract int getStatus() throws SystemException;

    /**
     * Does nothing.
     *
     * @param timeout the timeout to set
     * @throws javax.transaction.SystemException
     */
    public void setTransactionTimeout(int timeout) throws SystemException {
    }// setTransactionTimeout()

    /**
     * Removes closed transactions from the rollback-only list.
     */
    public void onTimer(Object data) {
        // Removes marks for transactions that ended without going through commit() or rollback()
        // of this factory.
        Iterator it = transactionsSetRollbackOnly.iterator();

        while (it.hasNext()) {
            InstanceKey txKey = (InstanceKey) it.next();

            if (!((Transaction) txKey.getObject()).isOpen()) {
                log.debug("Removing closed transaction from rollback-only list: " + txKey);
                it.remove();
            }
        }
    }// onTimer()

    /**
     * Does some delayed clean-up operations for this factory
     */
    protected void triggerCleanup() {
        try {
            // A cleanup failure is turned into a RuntimeException. This aborts the begin, commit,
            // rollback or setRollbackOnly call that triggered it.
            cleanupTimer.notifyListener((Object) null);
        } catch (SyncTimer.ListenerException e) {
            log.error("Unexpected exception during clean-up", e);
            throw new RuntimeException(e.getMessage());
        }
    }

}// LocalODMGUserTransactionFactory
