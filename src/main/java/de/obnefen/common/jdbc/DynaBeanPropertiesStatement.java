/*
 * Runs SQL that is looked up by key in a Properties object, passing it to the execution methods
 * inherited from DynaBeanStatement. It can also rewrite statements that use @name@ placeholders
 * into JDBC '?' statements with an ordered parameter array. init must supply both the Properties
 * and a ConnectionSource, and every execute method calls checkInit first. parameterizeStatement
 * scans the SQL once from left to right and hands each value to the addParameter helpers, which
 * write text and values into a ParameterizedStatement. Inside that scan, array values expand into
 * comma lists, and an @=@ marker placed before a parameter becomes "=?" or " IS NULL".
 */
package de.obnefen.common.jdbc;

import de.obnefen.common.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.DynaBean;

/**
 * Class to execute SQL-statements which are found in a property configuration.
 */
public class DynaBeanPropertiesStatement
    extends DynaBeanStatement
{
  /**
   * Statement texts keyed by name; set only by init and required by checkInit and
   * getSqlByPropertyKey.
   */
  private Properties m_configuration;

  // The character for denoting parameters in the statements
  private static final char STM_PARAMETER_IDENTIFIER = '@';
  // The character for denoting null-safe-equal in the statements
  private static final char STM_NULL_SAFE_EQUAL = '=';

  /**
   * Both arguments are checked before any field is assigned, so a rejected call leaves earlier
   * state unchanged; the Properties are held by reference, so later edits to them affect later
   * lookups.
   */
  public void init( Properties configuration,
                    ConnectionSource connectionSource )
  {
    if( configuration == null )
    {
      throw new NullPointerException( "configuration" );
    }
    if( connectionSource == null )
    {
      throw new NullPointerException( "connectionSource" );
    }
    m_configuration = configuration;
    super.init( connectionSource );
  }

  public DynaBean[] executePropertyQuery( String key )
      throws NullPointerException, SQLException, InvocationTargetException,
      NoSuchMethodException, IllegalAccessException, InstantiationException
  {
    checkInit();
    return executeQuery( getSqlByPropertyKey( key ) );
  }

  /**
   * Runs on the caller's connection, which is neither committed nor closed here.
   */
  public DynaBean[] executePropertyQuery( String key, Connection connection )
      throws NullPointerException, SQLException, InvocationTargetException,
      NoSuchMethodException, IllegalAccessException, InstantiationException
  {
    checkInit();
    return executeQuery( getSqlByPropertyKey( key ), connection );
  }

  /**
   * Uses the caller's Statement, which stays open; only the ResultSet is closed.
   */
  public DynaBean[] executePropertyQuery( String key, Statement statement )
      throws NullPointerException, SQLException, InvocationTargetException,
      NoSuchMethodException, IllegalAccessException, InstantiationException
  {
    checkInit();
    return executeQuery( getSqlByPropertyKey( key ), statement );
  }

  /**
   * Values bind in array order: parameter[0] goes to JDBC index 1, parameter[1] to index 2, and so
   * on.
   */
  public DynaBean[] executePreparedPropertyQuery( String key,
                                                  Object[] parameter )
      throws NullPointerException, SQLException, InvocationTargetException,
      NoSuchMethodException, IllegalAccessException, InstantiationException
  {
    checkInit();
    return executePreparedQuery( getSqlByPropertyKey( key ), parameter );
  }

  public DynaBean[] executePreparedPropertyQuery( String key, Map parameter )
      throws NullPointerException, SQLException, InvocationTargetException,
      NoSuchMethodException, IllegalAccessException, InstantiationException
  {
    checkInit();
    ParameterizedStatement parameterizedStatement = parameterizeStatement( key,
        parameter );
    return executePreparedQuery( parameterizedStatement.getStatement(),
                                 parameterizedStatement.getParameterArray() );
  }

  /**
   * Same translation, but on the caller's connection, without commit or close.
   */
  public DynaBean[] executePreparedPropertyQuery( String key, Map parameter,
      Connection con )
      throws NullPointerException, SQLException, InvocationTargetException,
      NoSuchMethodException, IllegalAccessException, InstantiationException
  {
    checkInit();
    ParameterizedStatement parameterizedStatement = parameterizeStatement( key,
        parameter );
    return executePreparedQuery( parameterizedStatement.getStatement(),
                                 parameterizedStatement.getParameterArray(),
                                 con );
  }

  /**
   * Nothing is bound, so this suits stored SQL that has no '?' markers.
   */
  public DynaBean[] executePreparedPropertyQuery( String key )
      throws NullPointerException, SQLException, InvocationTargetException,
      NoSuchMethodException, IllegalAccessException, InstantiationException
  {
    checkInit();
    return executePreparedQuery( getSqlByPropertyKey( key ) );
  }

  public DynaBean[] executePreparedPropertyQuery( String key,
                                                  Object[] parameters,
                                                  Connection connection )
      throws SQLException, InvocationTargetException, NoSuchMethodException,
      IllegalAccessException, InstantiationException
  {
    checkInit();
    return executePreparedQuery( getSqlByPropertyKey( key ), parameters,
                                 connection );
  }

  /**
   * Returns an unexecuted PreparedStatement for the stored SQL, and closing it is the caller's
   * job; a null connection or a key rejected by StringUtil.nullOrWhitespace raises
   * NullPointerException before the lookup.
   */
  public PreparedStatement preparePropertyStatement( Connection connection,
      String key )
      throws SQLException
  {
    checkInit();
    if( connection == null )
    {
      throw new NullPointerException( "connection" );
    }
    if( StringUtil.nullOrWhitespace( key ) )
    {
      throw new NullPointerException( "key" );
    }

    String sql = getSqlByPropertyKey( key );
    return connection.prepareStatement( sql );
  }

  /**
   * Binds the array positionally and executes without reading results or committing the caller's
   * connection.
   */
  public void executePreparedPropertyStatement( String key,
                                                Object[] parameters,
                                                Connection connection )
      throws NullPointerException, SQLException
  {
    checkInit();
    executePreparedStatement( getSqlByPropertyKey( key ), parameters,
                              connection );
  }

  /**
   * Translated statement runs on a connection the base class fetches, commits and closes.
   */
  public void executePreparedPropertyStatement( String key, Map parameter )
      throws SQLException
  {
    checkInit();
    ParameterizedStatement parameterizedStatement = parameterizeStatement( key,
        parameter );
    executePreparedStatement( parameterizedStatement.getStatement(),
                              parameterizedStatement.getParameterArray() );
  }

  /**
   * Translated statement runs on the caller's connection, with no commit or close.
   */
  public void executePreparedPropertyStatement( String key, Map parameter,
      Connection con )
      throws SQLException
  {
    checkInit();
    ParameterizedStatement parameterizedStatement = parameterizeStatement( key,
        parameter );
    executePreparedStatement( parameterizedStatement.getStatement(),
                              parameterizedStatement.getParameterArray(),
                              con );

  }

  /**
   * The base check runs first, so a missing ConnectionSource is reported before missing
   * Properties.
   */
  protected void checkInit()
  {
    super.checkInit();

    if( m_configuration == null )
    {
      throw new IllegalStateException(
          "DynaBeanPropertiesQuery not initialized. No Properties set." );
    }

  }

  /**
   * Throws NullPointerException for a key that StringUtil.nullOrWhitespace rejects, and for a
   * configuration that is not set yet.
   */
  protected String getSqlByPropertyKey( String key )
      throws NullPointerException
  {
    if( StringUtil.nullOrWhitespace( key ) )
    {
      throw new NullPointerException( "key" );
    }

    if( m_configuration == null )
    {
      throw new NullPointerException( "configuration" );
    }

    String sql = m_configuration.getProperty( key );
    // A key absent from the Properties and a key mapped to blank text are both rejected with
    // IllegalArgumentException.
    if( StringUtil.nullOrWhitespace( sql ) )
    {
      throw new IllegalArgumentException( "Value for key '" + key + "' not set in properties file for DynaBeanPropertiesQuery." );
    }

    if( m_log.isDebugEnabled() )
    {
      m_log.
          debug(
          "getSqlByPropertyKey(\"" + key + "\") == \"" + sql + "\"" );
    }

    return sql;
  }

  /**
   * Converts a set of parameters and a statement using @-signs as parameter
   * indicators into a statement with ?-signs and an array of parameter objects.
   * May throw an IllegalStateException if parsing goes awry or not all named
   * parameters are in the given Map. Ignores additional parameters in the Map.
   * An outstanding null-safe-equal at the end of the statement also results in
   * an IllegalStateException.
   */
  public ParameterizedStatement parameterizeStatement( String key,
      Map parameter )
      throws IllegalStateException
  {
    // Errors from the key lookup propagate before any parsing starts.
    String rawStatement = getSqlByPropertyKey( key );

    ParameterizedStatement parameterizedStatement
                             = new ParameterizedStatement();

    int mapParamCount = 0;
    if( parameter != null )
    {
      mapParamCount = parameter.size();
    }

    // scanPosition: character idx of where we want to look for parameters next;
    // will be set to first character after parameter
    int scanPosition = 0;

    // rawParamStart: character idx of '@' starting a parameter in rawStatement
    // or -1 if no parameter is found until end of string
    int rawParamStart = rawStatement.indexOf( STM_PARAMETER_IDENTIFIER,
                                              scanPosition );

    // rawParamEnd: character idx of '@' ending a parameter in rawStatement
    // or = -1 if start-n/a or no parameter beginning
    int rawParamEnd, rawParamCount = 0;
    // True when the previous placeholder was the @=@ marker; it routes the next value through
    // addSingleParameterNullSafe.
    boolean hadNullSafeEqual  = false;

    // Each pass consumes one @...@ pair and the text before it. Example: "WHERE a@=@@x@ AND b IN
    // (@ids@)" with x=5 and ids={1,2} yields "WHERE a=? AND b IN (?,?)" with parameters [5,1,2];
    // with x=null it yields "WHERE a IS NULL AND b IN (?,?)" with [1,2].
    while( true )
    {
      // If there is no parameter starting we have arrived at the end
      if( rawParamStart < 0 )
      {
        // A trailing @=@ has no value to compare, so it is rejected.
        if( hadNullSafeEqual )
        {
          throw new IllegalStateException(
              "Last parameter was a null-safe-equal - no value following!" );
        }
        // Text after the last placeholder, possibly empty, closes the statement.
        String fragment = rawStatement.substring( scanPosition );
        parameterizedStatement.addStatementFragment( fragment );
        return parameterizedStatement;
      }

      // Every '@' in the SQL, including one inside a string literal, is paired as a delimiter, so
      // an odd count fails here.
      rawParamEnd = rawStatement.indexOf( STM_PARAMETER_IDENTIFIER,
                                          rawParamStart + 1 );

      if( rawParamEnd < 0 )
      {
        throw new IllegalStateException(
            "No parameter termination found for statement '" + key + "'." );
      }

      // "@@" has no name between the delimiters.
      if( rawParamStart + 1 == rawParamEnd )
      {
        throw new IllegalStateException(
            "Empty parameter found in statement '" + key + "'." );
      }

      // '@name@' -> 'name'; rawParamStart < rawParamEnd so this is always ok
      String rawParam = rawStatement.substring( rawParamStart + 1,
                                                rawParamEnd );

      // Text between the previous placeholder and this '@' is copied unchanged.
      String fragment = rawStatement.substring( scanPosition, rawParamStart );
      parameterizedStatement.addStatementFragment( fragment );

      // The @=@ marker itself adds no text or value; it only sets hadNullSafeEqual below.
      if( ! isNullSafeEqual( rawParam ) )
      {
        // This is how many free float parameters we found
        rawParamCount++;
        // containsKey is used instead of a null check on get, so a key mapped to null is accepted
        // and binds null, or becomes IS NULL after @=@.
        if( parameter == null || ! parameter.containsKey( rawParam ) )
        {
          throw new IllegalStateException(
              "No value given for parameter '" + rawParam + "'." );
        }

        // Our replacement for the parameter reference: the parameter value
        Object singleParam = parameter.get( rawParam );

        if( m_log.isDebugEnabled() )
        {
          m_log.debug( "Identified parameter '" + rawParam + "'." );
        }

        // Passes the marker state from the previous placeholder, so "a@=@@x@" compares column a
        // null-safely with x.
        addParameter( parameterizedStatement, singleParam, hadNullSafeEqual );
      }

      // Second null-safe-equal right after the first
      if( hadNullSafeEqual && isNullSafeEqual( rawParam ) )
      {
        // The flag survives any text between placeholders, so "@=@ AND @=@" is rejected as well.
        throw new IllegalStateException(
            "Two null-safe-equals follow each other - illegal!" );
      }

      // Reset after every placeholder, so a marker affects only the next placeholder.
      hadNullSafeEqual  = isNullSafeEqual( rawParam );

      // Do not add null-safe-equals to the final statement!
      scanPosition = rawParamEnd + 1;
      // Scanning resumes after the closing '@', so the delimiters never reach the output.
      rawParamStart = rawStatement.indexOf( STM_PARAMETER_IDENTIFIER,
                                            scanPosition );
    }
  }

  /**
   * This method does not add a null-safe-equal.
   */
  private void addParameter( ParameterizedStatement parameterizedStatement,
                             Object param,
                             boolean nullSafe )
  {
    // The null-safe case is tested first, so an Object[] after @=@ is bound as one value and not
    // expanded.
    if( nullSafe )
    {
      addSingleParameterNullSafe( parameterizedStatement, param );
    }
    else if( param instanceof Object[] )
    {
      addArrayParameter( parameterizedStatement, param );
    }
    else
    {
      addSingleParameter( parameterizedStatement, param );
    }

  }

  private void addArrayParameter( ParameterizedStatement parameterizedStatement,
                                  Object arrayParam )
  {

    Object[] array = (Object[])arrayParam;

    if( m_log.isDebugEnabled() )
    {
      m_log.debug( "This is an array-parameter with length " + array.length );
    }

    // Elements become "?,?,..." in array order; nested arrays are bound as single values, and an
    // empty array adds neither markers nor values, leaving for example "IN ()".
    for( int j = 0; j < array.length; j++ )
    {
      addSingleParameter( parameterizedStatement, array[j] );

      // Not the last value? -> Add ','
      if( j < array.length - 1 )
      {
        parameterizedStatement.addStatementFragment( "," );
      }
    }
  }

  /**
   * Adds a parameter for a null-safe equal. If the parameter is null
   * this will automatically convert the null-safe equal to an
   * SQL IS NULL without adding a parameter.
   */
  private void addSingleParameterNullSafe(
      ParameterizedStatement parameterizedStatement, Object param )
  {
    if( m_log.isDebugEnabled() )
    {
      if( param != null )
      {
        m_log.debug( "Adding value '" + param.toString() + "'." );
      }
      else
      {
        m_log.debug( "Adding value null." );
      }
    }

    // The preceding fragment ends where @=@ stood, for example "a", so the appended text completes
    // "a IS NULL" or "a=?".
    if( param == null )
    {
      parameterizedStatement.addStatementFragment( " IS NULL" );
    }
    else
    {
      parameterizedStatement.addStatementFragment( "=?" );
      parameterizedStatement.addParameter( param );
    }
  }

  /**
   * Markers and values are appended during the same left-to-right pass, so each value's list
   * position matches its '?' position in the SQL.
   */
  private void addSingleParameter( ParameterizedStatement parameterizedStatement,
                                   Object param )
  {
    if( m_log.isDebugEnabled() )
    {
      m_log.debug( "Adding value '" + param + "'." );
    }

    parameterizedStatement.addParameter( param );
    parameterizedStatement.addStatementFragment( "?" );
  }

  /**
   * True only for the exact one-character name "="; names such as "==" or " = " are treated as
   * ordinary parameter names.
   */
  private boolean isNullSafeEqual( String identifyMe )
  {
    if( identifyMe.length() == 1 && identifyMe.charAt( 0 ) == STM_NULL_SAFE_EQUAL )
    {
      return true;
    }
    return false;
  }

  /**
   * Collects SQL text and bind values separately; as an inner class, each instance belongs to an
   * enclosing DynaBeanPropertiesStatement, and the buffer and list are created on first use.
   */
  public class ParameterizedStatement
  {
    private StringBuffer m_statementBuffer = null;
    private List m_parameterList = null;
    private Object[] m_parameterArray = null;
    private String m_statementString = null;

    private void ensureParameterList()
    {
      if( m_parameterList == null )
      {
        m_parameterList = new ArrayList();
      }
    }

    private void ensureStatementBuffer()
    {
      if( m_statementBuffer == null )
      {
        m_statementBuffer = new StringBuffer();
      }
    }

    /**
     * Rebuilds the array from the list on every call, creating the list first if it is absent.
     */
    private void ensureParameterArray()
    {
      ensureParameterList();
      m_parameterArray = m_parameterList.toArray();
    }

    /**
     * Rebuilds the string from the buffer on every call, creating the buffer first if it is
     * absent.
     */
    private void ensureStatementString()
    {
      ensureStatementBuffer();
      m_statementString = m_statementBuffer.toString();
    }

    private void invalidateParameterArray()
    {
      m_parameterArray = null;
    }

    private void invalidateStatementString()
    {
      m_statementString = null;
    }

    /**
     * After clear, getStatement returns "" and getParameterArray an empty array, because the
     * getters recreate the buffer and list.
     */
    public void clear()
    {
      m_statementString = null;
      m_statementBuffer = null;
      m_parameterArray = null;
      m_parameterList = null;
    }

    /**
     * This method does not add a null-safe-equal.
     */
    public void addParameter( Object parameter )
    {
      // Called for its side effect of creating the list; the array it builds is dropped on the
      // next line.
      ensureParameterArray();
      invalidateParameterArray();
      m_parameterList.add( parameter );
    }

    public void addStatementFragment( String fragment )
    {
      ensureStatementBuffer();
      invalidateStatementString();
      m_statementBuffer.append( fragment );
    }

    /**
     * Each call returns a new array copied from the list, so changing it does not affect later
     * bindings.
     */
    public Object[] getParameterArray()
    {
      ensureParameterArray();
      return m_parameterArray;
    }

    public String getStatement()
    {
      ensureStatementString();
      return m_statementString;
    }
  }
}
