/*
 * Supplies OJB's singleton ODMG Implementation to the OdmgServiceImpl machinery through its
 * newImplementation hook.
 */
package de.obnefen.common.ojb;

import de.obnefen.common.odmg.OdmgService;
import de.obnefen.common.odmg.OdmgServiceException;
import de.obnefen.common.odmg.OdmgServiceImpl;

import org.apache.ojb.odmg.OJB;
import org.odmg.Implementation;

public class OdmgServiceOjbImpl extends OdmgServiceImpl implements OdmgService {
	public OdmgServiceOjbImpl() throws OdmgServiceException {}

	protected Implementation newImplementation() {
		return OJB.getInstance();
	}
}
