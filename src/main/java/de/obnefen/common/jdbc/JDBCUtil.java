package de.obnefen.common.jdbc;

import de.obnefen.common.util.StringUtil;

import java.sql.SQLException;

public class JDBCUtil
{
  /**
   * Returns a detailed description of all SQL states generating
   * the exception.
   */
  public static String getSQLExceptionDescription(SQLException e)
  {
    StringBuffer sb = new StringBuffer();
    boolean continued = false;
    while (e != null) {
      if (continued)
      {
        sb.append('\n');
      }
      continued = true;
      sb.append(e.toString());
      sb.append("; SQL state ");
      sb.append(e.getSQLState());
      e = e.getNextException();
    }
    return sb.toString();
  }

  /**
   * Konvertiert ein Pattern in das Pattern-Format fuer ein SQL-LIKE Statement.
   * Dabei werden LIKE-Sonderzeichen maskiert.<br>
   * Folgende Ensetzungen werden vorgenommen
   * <ul>
   * <li><code>*</code> zu <code>%</code>
   * <li><code>?</code> zu <code>_</code>
   * <li><code>\</code> zu <code>\\</code>
   * <li><code>%</code> zu <code>\%</code>
   * <li><code>_</code> zu <code>\_</code>
   * </ul>
   */
  public static String patternToDbFormat(String pattern)
  {
    String real_pattern;

    if (pattern != null)
    {
      // The result is upper-cased. Example: "a_b*" becomes "A\_B%".
      real_pattern = pattern.toUpperCase();

      // The order matters. Backslashes are escaped first so the escapes added for % and _ are not
      // doubled. Literal % and _ are escaped before * and ? turn into % and _.
      real_pattern = StringUtil.replaceAll(real_pattern, "\\", "\\\\");
      real_pattern = StringUtil.replaceAll(real_pattern, "%", "\\%");
      real_pattern = StringUtil.replaceAll(real_pattern, "_", "\\_");

      real_pattern = StringUtil.replaceAll(real_pattern, "*", "%");
      real_pattern = StringUtil.replaceAll(real_pattern, "?", "_");
    }
    else
    {
      real_pattern = null;
    }

    return real_pattern;
  }
}
