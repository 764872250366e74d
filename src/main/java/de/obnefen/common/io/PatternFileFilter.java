/*
 * Accepts a file name when the regular expression matches it, ignoring the directory; the String
 * constructor first converts a wildcard pattern with StringUtil.wildcard2RegExp.
 */
package de.obnefen.common.io;

import de.obnefen.common.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.regexp.RE;

/**
 * FilenameFilter for wildcard-style patterns.
 */

public class PatternFileFilter
  implements FilenameFilter
{

  private RE re;

  public PatternFileFilter( String pattern )
  {
    re = new RE( StringUtil.wildcard2RegExp( pattern ) );
  }

  public PatternFileFilter( RE re )
  {
    this.re = re;
  }

  public boolean accept( File dir, String name )
  {
    return re.match( name );
  }
}
