/*
 * Gives a JTA UserTransaction view of OJB's ODMG layer. The ODMG Implementation is fetched once
 * from the OdmgServiceFactory service and cached. getStatus turns that implementation's current
 * transaction into a javax.transaction.Status code, and OJB abort exceptions become
 * JTARollbackException carrying their underlying cause.
 */
package de.obnefen.common.ojb;

import de.obnefen.common.jta.JTARollbackException;
import de.obnefen.common.odmg.LocalODMGUserTransactionFactory;
import de.obnefen.common.odmg.OdmgServiceException;
import de.obnefen.common.odmg.OdmgServiceFactory;

import java.lang.reflect.Field;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.ojb.odmg.TransactionAbortedExceptionOJB;
import org.apache.ojb.odmg.TransactionImpl;
import org.odmg.Implementation;
import org.odmg.Transaction;
import org.odmg.TransactionAbortedException;

/**
 * Provides a UserTransaction working on the ODMG implementation of OJB.
 */
public class LocalOJBUserTransactionFactory extends LocalODMGUserTransactionFactory implements UserTransaction {
    private Implementation implementation;

    protected Implementation getODMGImplementation() throws SystemException {
        // Fetched on first use; a failing lookup leaves the field null so the next call tries
        // again, and only the OdmgServiceException's message survives in the SystemException.
        if (implementation == null) {
            try {
                implementation = OdmgServiceFactory.instance().getService().getOdmgImplementation();
            } catch (OdmgServiceException e) {
                throw new SystemException(e.getMessage());
            }
        }
        return implementation;
    }

    public synchronized int getStatus() throws SystemException {
        Transaction tx = getODMGImplementation().currentTransaction();
        if (tx == null) {
            return Status.STATUS_NO_TRANSACTION;
        }
        if (!(tx instanceof TransactionImpl)) {
            return Status.STATUS_UNKNOWN;
        }
        // Checked before the stored status is read, so a transaction marked rollback-only reports
        // STATUS_MARKED_ROLLBACK whatever txStatus holds.
        if (isRollbackOnly(tx)) {
            return Status.STATUS_MARKED_ROLLBACK;
        }
        try {
            // Reads the private field txStatus by reflection and returns it unchanged as a
            // Status code. If the field is missing or not an Integer, the result is STATUS_UNKNOWN
            // instead of an exception.
            Field statusField = TransactionImpl.class.getDeclaredField("txStatus");
            // Needed because txStatus is private to TransactionImpl.
            statusField.setAccessible(true);
            return ((Integer) statusField.get(tx)).intValue();
        } catch (Exception e) {
            return Status.STATUS_UNKNOWN;
        }
    }

    protected void handleTransactionAbortedException(TransactionAbortedException e) throws JTARollbackException {
        if (e instanceof TransactionAbortedExceptionOJB) {
            TransactionAbortedExceptionOJB ojbEx = (TransactionAbortedExceptionOJB) e;
            // The cause is preferred so callers see the underlying failure; with no cause the OJB
            // exception itself is wrapped. Other abort exceptions fall through to the superclass
            // handling.
            throw new JTARollbackException(ojbEx.getCause() == null ? ojbEx : ojbEx.getCause());
        }
        super.handleTransactionAbortedException(e);
    }
}
