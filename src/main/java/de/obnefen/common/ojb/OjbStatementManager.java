/*
 * Subclasses OJB's statement manager so that every statement returned from the overridden getters
 * carries a query timeout read from a system property. Each getter obtains the statement from the
 * superclass and passes it through setStatementTimeout before returning it.
 */
package de.obnefen.common.ojb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerException;
import org.apache.ojb.broker.PersistenceBrokerSQLException;
import org.apache.ojb.broker.accesslayer.StatementManager;
import org.apache.ojb.broker.accesslayer.StatementManagerIF;
import org.apache.ojb.broker.metadata.ClassDescriptor;

public class OjbStatementManager extends StatementManager implements StatementManagerIF
{
    /** Property name: statementTimeout */
    public static final String PRP_StatementTimeout = "de.obnefen.pl24.statementTimeout";
    /**
     * Read once per instance when it is created. A missing property gives 0, which disables the
     * timeout, and a non-numeric value makes Integer.parseInt throw NumberFormatException from the
     * constructor.
     */
    private int m_statementTimeout = Integer.parseInt(System.getProperty(PRP_StatementTimeout, "0"));

    private static Log log_ = LogFactory.getLog(OjbConnectionManager.class);

    /**
     * kreiert einen Statementmanager fuer den Broker
     * 
     * @param pBroker
     */
    public OjbStatementManager(PersistenceBroker pBroker)
    {
        super(pBroker);
    }

    public Statement getGenericStatement(ClassDescriptor cds, boolean scrollable) throws PersistenceBrokerException
    {
        // The superclass creates the statement and the timeout is applied afterwards, so callers
        // only receive it once the timeout step has run.
        Statement result = super.getGenericStatement(cds, scrollable);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getPreparedStatement(ClassDescriptor cds, String sql, boolean scrollable) throws PersistenceBrokerException
    {
        PreparedStatement result = super.getPreparedStatement(cds, sql, scrollable);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getDeleteStatement(ClassDescriptor cld) throws PersistenceBrokerSQLException, PersistenceBrokerException
    {
        PreparedStatement result = super.getDeleteStatement(cld);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getInsertStatement(ClassDescriptor cds) throws PersistenceBrokerSQLException, PersistenceBrokerException
    {
        PreparedStatement result = super.getInsertStatement(cds);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getSelectByPKStatement(ClassDescriptor cds) throws PersistenceBrokerSQLException, PersistenceBrokerException
    {
        PreparedStatement result = super.getSelectByPKStatement(cds);
        setStatementTimeout(result);
        return result;
    }

    public PreparedStatement getUpdateStatement(ClassDescriptor cds) throws PersistenceBrokerSQLException, PersistenceBrokerException
    {
        PreparedStatement result = super.getUpdateStatement(cds);
        setStatementTimeout(result);
        return result;
    }

    private void setStatementTimeout(Statement statement)
    {
        // Zero and negative values leave the driver's timeout untouched. For example, a property
        // value of 30 sets a 30 second JDBC query timeout, while 0 or -5 sets nothing.
        if (m_statementTimeout > 0)
        {
            try
            {
                statement.setQueryTimeout(m_statementTimeout);
            }
            catch (SQLException e)
            {
                // A driver that refuses the timeout only produces a warning; the statement is
                // still returned and used without it.
                log_.warn("Cant set statementtimeout to " + Integer.toString(m_statementTimeout));
            }
        }
    }

}
