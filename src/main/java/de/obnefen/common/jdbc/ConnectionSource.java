/*
 * Supplies the JDBC connections that DynaBeanStatement commits and closes after self-managed
 * calls.
 */
package de.obnefen.common.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionSource
{
  public Connection getConnection() throws SQLException;
}
