/*
 * Subclasses OJB's per-class statement holder so that the statements it creates or hands out get
 * the same query timeout as OjbStatementManager, taken from the same system property. Both the
 * public statement getters and the protected prepareStatement hooks apply the timeout after the
 * superclass has built the statement. Where both run for one statement, the same value is simply
 * set again.
 */
package de.obnefen.common.ojb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.PersistenceBrokerSQLException;
import org.apache.ojb.broker.accesslayer.StatementsForClassIF;
import org.apache.ojb.broker.accesslayer.StatementsForClassImpl;
import org.apache.ojb.broker.metadata.ClassDescriptor;
import org.apache.ojb.broker.metadata.JdbcConnectionDescriptor;

public class OjbStatementsForClass extends StatementsForClassImpl implements StatementsForClassIF
{
    /**
     * Shares the property name with OjbStatementManager, so one setting controls both classes. It
     * is parsed per instance and defaults to 0 when unset, and an unparseable value throws
     * NumberFormatException when the object is constructed.
     */
    private int m_statementTimeout = Integer.parseInt(System.getProperty(OjbStatementManager.PRP_StatementTimeout, "0"));

    private static Log log_ = LogFactory.getLog(OjbConnectionManager.class);

    public OjbStatementsForClass(JdbcConnectionDescriptor jcd, ClassDescriptor classDescriptor)
    {
        super(jcd, classDescriptor);
    }

    public PreparedStatement getDeleteStmt(Connection con) throws SQLException
    {
        PreparedStatement result = super.getDeleteStmt(con);
        setStatementTimeout(result);
        return result;
    }

    public Statement getGenericStmt(Connection con, boolean scrollable) throws PersistenceBrokerSQLException
    {
        Statement result = super.getGenericStmt(con, scrollable);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getInsertStmt(Connection con) throws SQLException
    {
        PreparedStatement result = super.getInsertStmt(con);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getPreparedStmt(Connection con, String sql, boolean scrollable) throws PersistenceBrokerSQLException
    {
        PreparedStatement result = super.getPreparedStmt(con, sql, scrollable);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getSelectByPKStmt(Connection con) throws SQLException
    {
        PreparedStatement result = super.getSelectByPKStmt(con);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getUpdateStmt(Connection con) throws SQLException
    {
        PreparedStatement result = super.getUpdateStmt(con);
        setStatementTimeout(result);
        return result;
    }

    protected PreparedStatement prepareStatement(Connection con, String sql, boolean scrollable, boolean createPreparedStatement) throws SQLException
    {
        // Because this protected hook is overridden, any superclass code path that prepares
        // through it also gets the timeout, not only statements requested through the getters
        // above.
        PreparedStatement result = super.prepareStatement(con, sql, scrollable, createPreparedStatement);
        setStatementTimeout(result);
        return result;
    }

    protected PreparedStatement prepareStatement(Connection con, String sql, boolean scrollable) throws SQLException
    {
        PreparedStatement result = super.prepareStatement(con, sql, scrollable);
        setStatementTimeout(result);
        return result;
    }

    private void setStatementTimeout(Statement statement)
    {
        // Only positive values are applied; 0, the default, leaves the driver's own timeout
        // setting in place.
        if (m_statementTimeout > 0)
        {
            try
            {
                statement.setQueryTimeout(m_statementTimeout);
            }
            catch (SQLException e)
            {
                // A refusal by the driver is logged without the exception and the statement is
                // returned anyway, so a failed timeout setting never stops the database call.
                log_.warn("Cant set statementtimeout to " + Integer.toString(m_statementTimeout));
            }
        }
    }
}
