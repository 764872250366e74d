/*
 * Executes SQL through JDBC and copies each result row into a BasicDynaBean, so results stay
 * readable after the ResultSet, Statement and Connection are closed. The overloads form chains.
 * The SQL-only and SQL-plus-array forms fetch a connection from the ConnectionSource set by init,
 * then commit and close it. The forms that take a Connection or Statement use the caller's object
 * and neither commit nor close the connection. All query paths end in resultSetAsDynaBeans and
 * copyResultSet. Static helpers write SQL, bound parameters and row dumps to a debug log.
 */
package de.obnefen.common.jdbc;

import de.obnefen.common.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.ResultSetDynaClass;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class which executes SELECT statements and parameterized SELECT statements
 * and returns the results as an array of DynaBeans. Plain statements can also
 * be executed (CREATE TABLE, INSERT etc.), DynaBeans will be returned but
 * are useless.
 */
public class DynaBeanStatement
{
  /**
   * Fixed-name log used by the static helpers for SQL, parameter and row dumps.
   */
  private static final Log s_log
      = LogFactory.getLog(de.obnefen.common.jdbc.DynaBeanStatement.class);
  /**
   * Named after the runtime class, so a subclass such as DynaBeanPropertiesStatement logs under
   * its own name.
   */
  protected Log m_log = org.apache.commons.
                          logging.LogFactory.getLog(getClass());
  /**
   * Null until init; each method that fetches its own connection calls checkInit before using it.
   */
  private ConnectionSource m_connectionSource = null;

  /**
   * A later call replaces the source for all subsequent calls.
   */
  public synchronized void init(ConnectionSource connectionSource)
  {
    if (connectionSource == null)
    {
      throw new NullPointerException("connectionSource");
    }
    m_connectionSource = connectionSource;
  }

  public DynaBean[] executeQuery(String sql)
    throws SQLException, InvocationTargetException, NoSuchMethodException,
           IllegalAccessException, InstantiationException
  {
    checkInit();
    if (StringUtil.nullOrWhitespace(sql))
    {
      throw new NullPointerException("sql");
    }

    Connection con = m_connectionSource.getConnection();
    try
    {
      try
      {
        return executeQuery(sql, con);
      }
      finally
      {
        // The commit is in a finally block, so it is attempted whether or not the query succeeded.
        con.commit();
      }
    }
    finally
    {
      // Close runs even if commit throws.
      con.close();
    }
  }

  public DynaBean[] executeQuery(String sql, Connection con)
    throws SQLException, InvocationTargetException, NoSuchMethodException,
           IllegalAccessException, InstantiationException
  {
    // This Statement is closed here, but the connection is left open and uncommitted.
    Statement statement = con.createStatement();
    try
    {
      return executeQuery(sql, statement);
    }
    finally
    {
      statement.close();
    }
  }

  /**
   * The caller's Statement stays open; only the ResultSet is closed, and only after its rows have
   * been copied.
   */
  public DynaBean[] executeQuery(String sql, Statement statement)
    throws SQLException, InvocationTargetException, NoSuchMethodException,
           IllegalAccessException, InstantiationException
  {
    logSql(sql);
    ResultSet resultSet = statement.executeQuery(sql);
    try
    {
      return resultSetAsDynaBeans(resultSet);
    }
    finally
    {
      if (resultSet != null)
      {
        resultSet.close();
      }
    }
  }

  public DynaBean[] executePreparedQuery(String sql, Object[] parameters)
    throws SQLException, InvocationTargetException, NoSuchMethodException,
           IllegalAccessException, InstantiationException

  {
    checkInit();
    Connection con = m_connectionSource.getConnection();
    try
    {
      try
      {
        return executePreparedQuery(sql, parameters, con);
      }
      finally
      {
        // Same commit-then-close order as executeQuery(String).
        con.commit();
      }
    }
    finally
    {
      con.close();
    }
  }

  public void executePreparedStatement(String sql, Object[] parameters)
    throws SQLException
  {
    checkInit();
    Connection con = m_connectionSource.getConnection();
    try
    {
      try
      {
        executePreparedStatement(sql, parameters, con);
      }
      finally
      {
        // Commit runs even when execution throws; close follows even if commit fails.
        con.commit();
      }
    }
    finally
    {
      con.close();
    }
  }

  public DynaBean[] executePreparedQuery(String sql)
    throws SQLException, InvocationTargetException, NoSuchMethodException,
           IllegalAccessException, InstantiationException
  {
    checkInit();
    // A null parameter array makes the delegate bind nothing.
    return executePreparedQuery(sql, null);
  }

  /**
   * Executes a separately provided Prepared Statement.
   * The Object[] of parameters may be a zero-length array or null.
   * This method does not commit the transaction.
   * @throws SQLException
   * @throws InvocationTargetException
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public DynaBean[] executePreparedQuery(String sql, Object[] parameters,
                                         Connection connection)
    throws SQLException, InvocationTargetException, NoSuchMethodException,
           IllegalAccessException, InstantiationException
  {
    if (StringUtil.nullOrWhitespace(sql))
    {
      throw new NullPointerException("sql");
    }

    if (connection == null)
    {
      throw new NullPointerException("connection");
    }

    logPreparedSql(sql, parameters);
    PreparedStatement preparedStatement = connection.
                                            prepareStatement(sql);

    try
    {
      // A null or empty array binds nothing; element i binds to JDBC index i+1, so {"a", 7} sets
      // index 1 to "a" and index 2 to 7.
      if (parameters != null)
      {
        for (int i = 0; i < parameters.length; i++)
        {
          Object o = parameters[i];
          preparedStatement.setObject(i + 1, o);
        }
      }

      ResultSet resultSet = preparedStatement.executeQuery();
      try
      {
        // Rows are copied before the finally blocks close the ResultSet and PreparedStatement.
        return resultSetAsDynaBeans(resultSet);
      }
      finally
      {
        if (resultSet != null)
        {
          resultSet.close();
        }
      }
    }
    finally
    {
      if (preparedStatement != null)
      {
        preparedStatement.close();
      }
    }
  }

  public void executePreparedStatement(String sql, Object[] parameters,
                                       Connection connection)
    throws SQLException
  {
    if (StringUtil.nullOrWhitespace(sql))
    {
      throw new NullPointerException("sql");
    }

    if (connection == null)
    {
      throw new NullPointerException("connection");
    }

    logPreparedSql(sql, parameters);
    PreparedStatement preparedStatement = connection.
                                            prepareStatement(sql);
    try
    {
      if (parameters != null)
      {
        for (int i = 0; i < parameters.length; i++)
        {
          Object o = parameters[i];
          preparedStatement.setObject(i + 1, o);
        }
      }
      // Any result set or update count from execute() is discarded, and the connection is not
      // committed.
      preparedStatement.execute();
    }
    finally
    {
      if (preparedStatement != null)
      {
        preparedStatement.close();
      }
    }
  }

  protected void checkInit()
  {
    if (m_connectionSource == null)
    {
      throw new IllegalStateException("DynaBeanQuery not initialized. " +
                                      "No ConnectionSource set.");
    }
  }

  /**
   * Converts a ResultSet into an array of DynaBeans by first copying it
   * into a pseudo-disconnected ResultSet and converting the latter to
   * DynaBeans.
   */
  private static DynaBean[] resultSetAsDynaBeans(ResultSet resultSet)
      throws SQLException, InvocationTargetException, NoSuchMethodException,
      IllegalAccessException, InstantiationException
  {
    List resultList = copyResultSet(resultSet);
    // The zero-length typed array makes toArray return a DynaBean[]; an empty result set gives
    // length 0.
    DynaBean[] result
        = (DynaBean[]) resultList.toArray(new DynaBean[0]);
    logDynaBeans(result);
    return result;
  }

  /**
   * Copies a ResultSet into a List of DynaBeans.
   */
  private static List copyResultSet(ResultSet resultSet)
      throws SQLException, InvocationTargetException, NoSuchMethodException,
      IllegalAccessException, InstantiationException
  {
    if (resultSet == null)
    {
      throw new NullPointerException("resultSet");
    }
    // ResultSetDynaClass reads rows live from the ResultSet, and its properties give the column
    // names and types for the BasicDynaClass copies.
    ResultSetDynaClass resultSetDynaClass = new ResultSetDynaClass(resultSet);
    BasicDynaClass bdc
        = new BasicDynaClass("resultSet",
                             BasicDynaBean.class,
                             resultSetDynaClass.getDynaProperties());

    List result = new ArrayList();
    // Each row is copied into a new BasicDynaBean, so its values survive after the ResultSet
    // closes.
    for (Iterator it = resultSetDynaClass.iterator(); it.hasNext(); )
    {
      DynaBean oldRow = (DynaBean) it.next();
      DynaBean newRow = bdc.newInstance();
      PropertyUtils.copyProperties(newRow, oldRow);
      result.add(newRow);
    }

    return result;
  }

  private static void logSql(String sql)
  {
    if (s_log.isDebugEnabled())
    {
      s_log.debug(sql);
    }
  }

  private static void logPreparedSql(String sql, Object[] parameters)
  {
    if (s_log.isDebugEnabled())
    {
      // Output is the SQL followed by one line per non-null value, for example "1: a
      // (java.lang.String)" and "2: 7 (java.lang.Integer)"; null values are left out but the
      // numbering still follows the array index.
      StringBuffer sb = new StringBuffer(sql);
      if (parameters != null)
      {
        for (int i = 0; i < parameters.length; i++)
        {
          Object object = parameters[i];
          if (object != null)
          {
            sb.append('\n');
            sb.append(i + 1);
            sb.append(": ");
            sb.append(object.toString());
            sb.append(" (");
            sb.append(object.getClass().getName());
            sb.append(')');
          }
        }
      }
      s_log.debug(sb.toString());
    }
  }

  /**
   * DEBUG used to check the contents of a result set.
   */
  private static void logDynaBeans(DynaBean[] dynaBeans)
  {
    if (!s_log.isDebugEnabled())
    {
      return;
    }

    int i, j;
    if (dynaBeans == null)
    {
      s_log.debug("dynaBean == null");
    }

    if (dynaBeans.length < 1)
    {
      return;
    }

    // The column header comes from the first row's DynaClass; rows from copyResultSet all share
    // one BasicDynaClass.
    DynaBean firstRow = dynaBeans[0];
    if (firstRow == null)
    {
      s_log.debug("dynaBeans[0] == null");
      return;
    }

    DynaClass dynaClass = firstRow.getDynaClass();
    if (dynaClass == null)
    {
      s_log.debug("dynaBeans[0].getDynaClass() == null");
      return;
    }

    DynaProperty[] dynaProperties = dynaClass.getDynaProperties();
    if (dynaProperties == null)
    {
      s_log.debug(
          "dynaBeans[0].getDynaClass().getDynaProperties() == null");
      return;
    }
    DynaProperty property;
    StringBuffer sb = new StringBuffer(dynaClass.getName());
    sb.append('(');
    for (i = 0; i < dynaProperties.length; i++)
    {
      property = dynaProperties[i];
      if (property != null)
      {
        sb.append("\n  ");
        Class cls = property.getType();
        if (cls != null)
        {
          sb.append(cls.getName());
          sb.append(' ');
        }
        sb.append(property.getName());
      }
    }
    sb.append("\n)\n");
    DynaBean bean;
    Object o;
    for (i = 0; i < dynaBeans.length; i++)
    {
      bean = dynaBeans[i];
      if (bean != null)
      {
        for (j = 0; j < dynaProperties.length; j++)
        {
          property = dynaProperties[j];
          if (property != null)
          {
            if (j != 0)
            {
              sb.append(", ");
            }
            // Values are read by property name, with null printed as NULL and the rest separated
            // by ", ".
            o = bean.get(property.getName());
            if (o == null)
            {
              sb.append("NULL");
            }
            else
            {
              sb.append(o.toString());
            }
          }
        }
        sb.append('\n');
      }
      else
      {
        sb.append("dynaBean row " + i + " is null");
      }
    }

    s_log.debug(sb.toString());
  }
}
