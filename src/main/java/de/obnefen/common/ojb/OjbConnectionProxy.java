/*
 * Wraps a JDBC Connection so that the statements it creates get a query timeout, while everything
 * else goes straight to the wrapped connection. The timeout is set through setStatementTimeout
 * after construction and read only when a statement is created, so statements made earlier keep
 * whatever they got. Building a proxy from another proxy unwraps it to the inner connection, so
 * proxies never nest, but the inner proxy's timeout is not carried over. A static helper turns
 * isolation-level constants into names.
 */
package de.obnefen.common.ojb;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A {@link Connection} wrapping the one that OJB's delegate connection factory
 * looked up. Every statement it creates gets the statement timeout set here as
 * query timeout (0: none); every other call is handed on to the wrapped
 * connection. A proxy handed in again is not wrapped a second time.
 */
public class OjbConnectionProxy implements Connection {

	/**
	 * Always the driver's connection, never another proxy, because of the unwrapping in the
	 * constructor; final, so a proxy serves one connection for its whole life.
	 */
	private final Connection target;
	/**
	 * Seconds, as JDBC's setQueryTimeout takes them; zero or less means the driver's own setting
	 * is left alone.
	 */
	private int statementTimeout = 0;

	public OjbConnectionProxy(Connection con) {
		// Example: new OjbConnectionProxy(new OjbConnectionProxy(c)) targets c directly, so
		// statements pass through one withTimeout only, and the new proxy starts at timeout 0
		// whatever the inner one had.
		this.target = (con instanceof OjbConnectionProxy) ? ((OjbConnectionProxy) con).target : con;
	}

	/**
	 * The value is not checked; it applies to statements created after this call, not to ones
	 * already handed out.
	 */
	public void setStatementTimeout(int timeout) {
		this.statementTimeout = timeout;
	}

	/** The name of a JDBC transaction isolation level, e.g. READ_COMMITTED. */
	public static String getIsolationLevelName(int level) {
		// Values that are not among the five JDBC constants, e.g. 3, give "UNKNOWN" rather than an
		// exception.
		switch (level) {
			case TRANSACTION_NONE :
				return "NONE";
			case TRANSACTION_READ_UNCOMMITTED :
				return "READ_UNCOMMITTED";
			case TRANSACTION_READ_COMMITTED :
				return "READ_COMMITTED";
			case TRANSACTION_REPEATABLE_READ :
				return "REPEATABLE_READ";
			case TRANSACTION_SERIALIZABLE :
				return "SERIALIZABLE";
			default :
				return "UNKNOWN";
		}
	}

	/**
	 * Only positive values are applied, so with timeout 0 the statement keeps the driver's setting
	 * instead of being set to 0; an SQLException from the driver passes to the caller.
	 */
	private Statement withTimeout(Statement statement) throws SQLException {
		if (statementTimeout > 0) {
			statement.setQueryTimeout(statementTimeout);
		}
		return statement;
	}

	/**
	 * Every statement-creating method, plain, prepared or callable, with any arguments, passes its
	 * result through withTimeout.
	 */
	public Statement createStatement() throws SQLException {
		return withTimeout(target.createStatement());
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// The cast holds because withTimeout returns the very object it was given.
		return (PreparedStatement) withTimeout(target.prepareStatement(sql));
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return (CallableStatement) withTimeout(target.prepareCall(sql));
	}

	/**
	 * nativeSQL only translates text and creates no statement, so no timeout is involved.
	 */
	public String nativeSQL(String sql) throws SQLException {
		return target.nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		target.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return target.getAutoCommit();
	}

	public void commit() throws SQLException {
		target.commit();
	}

	public void rollback() throws SQLException {
		target.rollback();
	}

	/**
	 * Closing goes to the target; the proxy has no state of its own to release.
	 */
	public void close() throws SQLException {
		target.close();
	}

	public boolean isClosed() throws SQLException {
		return target.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return target.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		target.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return target.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		target.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return target.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		target.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return target.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return target.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		target.clearWarnings();
	}

	/**
	 * The overloads with result-set type, concurrency and holdability get the same timeout as the
	 * plain ones.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return withTimeout(target.createStatement(resultSetType, resultSetConcurrency));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return (PreparedStatement) withTimeout(target.prepareStatement(sql, resultSetType, resultSetConcurrency));
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return (CallableStatement) withTimeout(target.prepareCall(sql, resultSetType, resultSetConcurrency));
	}

	public Map getTypeMap() throws SQLException {
		return target.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		target.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		target.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return target.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return target.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return target.setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		target.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		target.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return withTimeout(target.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return (PreparedStatement) withTimeout(target.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return (CallableStatement) withTimeout(target.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	/**
	 * The generated-keys variants are statements too and are wrapped like the others.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return (PreparedStatement) withTimeout(target.prepareStatement(sql, autoGeneratedKeys));
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return (PreparedStatement) withTimeout(target.prepareStatement(sql, columnIndexes));
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return (PreparedStatement) withTimeout(target.prepareStatement(sql, columnNames));
	}

	/**
	 * LOB, XML, array and struct factories create no statements and pass straight through.
	 */
	public Clob createClob() throws SQLException {
		return target.createClob();
	}

	public Blob createBlob() throws SQLException {
		return target.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return target.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return target.createSQLXML();
	}

	/**
	 * The timeout here is isValid's own argument in seconds and has nothing to do with
	 * statementTimeout.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return target.isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		target.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		target.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return target.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return target.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return target.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return target.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		target.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return target.getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		target.abort(executor);
	}

	/**
	 * The network timeout, in milliseconds, is the target's own setting and separate from the
	 * query timeout set on statements.
	 */
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		target.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return target.getNetworkTimeout();
	}

	/**
	 * unwrap and isWrapperFor ask the target alone, so the proxy's own class is not among the
	 * types they report.
	 */
	public Object unwrap(Class iface) throws SQLException {
		return target.unwrap(iface);
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		return target.isWrapperFor(iface);
	}
}
