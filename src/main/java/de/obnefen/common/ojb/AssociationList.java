/*
 * Lets OJB fill and iterate a plain Vector as a collection field; removing elements marks nothing
 * for deletion, and afterStore does nothing.
 */
package de.obnefen.common.ojb;

import org.apache.ojb.broker.ManageableCollection;

/**
 * Implementation of the <code>ManageableCollection</code> interface.
 */
public class AssociationList extends java.util.Vector implements java.util.List, ManageableCollection {
    public synchronized void ojbAdd(Object anObject) {
        add(anObject);
    }

    public synchronized void ojbAddAll(ManageableCollection otherCollection) {
        // Throws ClassCastException unless the other collection is an AssociationList.
        addAll((AssociationList) otherCollection);
    }

    public java.util.Iterator ojbIterator() {
        return iterator();
    }

    public void afterStore(org.apache.ojb.broker.PersistenceBroker pb) throws org.apache.ojb.broker.PersistenceBrokerException {
    }
}
