/*
 * Keeps a Vector that OJB fills and iterates as a collection field, and marks each element taken
 * out of it for deletion in the currently open ODMG transaction. The removing paths (remove by
 * object or index, removeAll, retainAll, clear, and set with a different value) end in markDelete.
 * markDelete looks up the transaction through TxManagerFactory at call time; with no open
 * transaction the element still leaves the list, but it is only logged as a warning.
 */
package de.obnefen.common.ojb;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.ManageableCollection;
import org.apache.ojb.broker.util.collections.IRemovalAwareCollection;
import org.apache.ojb.odmg.TransactionExt;
import org.apache.ojb.odmg.TxManagerFactory;

/**
 * Implementation of the <code>ManageableCollection</code> interface.
 * <p>
 * Can be used for composition relationships: removed elements are marked
 * for deletion in the current transaction.
 */
public class CompositionList extends
	java.util.Vector implements java.util.List, ManageableCollection, IRemovalAwareCollection {

	private static Log log = LogFactory.getLog(CompositionList.class);

	public synchronized boolean remove(Object o) {
		if (super.remove(o)) {
			markDelete(o);
			return true;
		} else {
			return false;
		}
	}

	private void markDelete(Object o) {
		TransactionExt tx = getTransaction();
		if (tx != null) {
			log.debug("Marking " + o + " for deletion");
			tx.markDelete(o);
		} else {
			log.warn("Removing object without transaction");
		}
	}

	private TransactionExt getTransaction() {
		TransactionExt tx = (TransactionExt) TxManagerFactory.instance().getTransaction();
		// A transaction that exists but whose isOpen() is false counts as none, so removals made
		// then are not marked.
		return tx != null && tx.isOpen() ? tx : null;
	}

	public synchronized boolean removeAll(Collection c) {
		boolean changed = false;
		for (Iterator iter = c.iterator(); iter.hasNext();) {
			if (remove(iter.next())) {
				changed = true;
			}
		}
		return changed;
	}

	public synchronized boolean retainAll(Collection c) {
		boolean changed = false;
		for (Iterator iter = iterator(); iter.hasNext();) {
			Object o = iter.next();
			// Removing through the iterator goes through the overridden remove(int), which marks
			// the element for deletion.
			if (!c.contains(o)) {
				changed = true;
				iter.remove();
			}
		}
		return changed;
	}

	public synchronized void clear() {
		for (Iterator iter = iterator(); iter.hasNext();) {
			markDelete(iter.next());
		}
		super.clear();
	}

	public synchronized Object set(int index, Object element) {
		Object removed = super.set(index, element);
		// Setting an element equal to the one it replaces, such as the same object again, marks
		// nothing; a null slot also marks nothing.
		if (removed != null && !removed.equals(element)) {
			// this is a change of value of the underlying object
			markDelete(removed);
		}
		return removed;
	}

	public synchronized Object remove(int index) {
		Object removed = super.remove(index);
		if (removed != null) {
			markDelete(removed);
		}
		return removed;
	}

	public synchronized void ojbAdd(Object anObject) {
		add(anObject);
	}

	public synchronized void ojbAddAll(ManageableCollection otherCollection) {
		addAll((CompositionList) otherCollection);
	}

	public java.util.Iterator ojbIterator() {
		return iterator();
	}

	public void afterStore(org.apache.ojb.broker.PersistenceBroker pb) throws org.apache.ojb.broker.PersistenceBrokerException {
	}
}
