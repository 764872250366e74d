package de.obnefen.common.odmg;

import org.odmg.Database;
import org.odmg.Implementation;

/**
 * Provides access to one or more ODMG implementations
 * and their underlying database(s).
 */
public interface OdmgService {

    /**
     * Gives the default ODMG implementation.
     *
     * @return the ODMG implementation
     */
    Implementation getOdmgImplementation();

    /**
     * Gives the ODMG implementation registered under the given alias.
     *
     * @param odmgAlias the ODMG implementation identifier
     * @return the ODMG implementation
     */
    Implementation getOdmgImplementation(String odmgAlias);

    /**
     * Gives the database opened with a given name.
     *
     * @param dbAlias the database identifier
     * @return the DB
     */
    Database getDatabase(String dbAlias);
}// OdmgService
