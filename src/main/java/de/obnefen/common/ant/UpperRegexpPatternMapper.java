/*
 * Maps file names like Ant's RegexpPatternMapper, but upper-cases each name first in the default
 * locale, so the from pattern has to match upper-case text; a null name maps to null.
 */
package de.obnefen.common.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.RegexpPatternMapper;

/** 
 * Wandelt Dateinamen vor dem Mapping in Großbuchstaben um.
 */
public class UpperRegexpPatternMapper
		extends RegexpPatternMapper
		implements FileNameMapper
{
	public UpperRegexpPatternMapper() throws BuildException
	{
		super();
	}
	
	public String[] mapFileName(String sourceFileName)
	{
		return (sourceFileName != null)
			? super.mapFileName(sourceFileName.toUpperCase()) 
			: null;
	}
}
