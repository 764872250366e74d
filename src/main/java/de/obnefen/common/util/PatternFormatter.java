package de.obnefen.common.util;

import java.text.FieldPosition;
import java.text.ParseException;

/**
 * Simple pattern to format data into another format. It supports
 * multiple fields to be inserted in a template and conditional sections.
 * The text of a field template is only added, if the field value is neither
 * <code>null</code> nor empty.
 * <br>Example:<br> "{0:+@-}{1:@-}{2:@}{3: ext. @}"<br> includes four fields. If the first one is
 * not <code>null</code>, a "+" is added before the first field. The first field is added with "-" afterwards. The second one is 
 * formatted with a "-" afterwards.
 *
 */
public class PatternFormatter 
{
	private String pattern;
	
    public static final char ESCAPE = '$';
    public static final char TEMPLATE_START = '{';
    public static final char COLON = ':';
    public static final char TEMPLATE_END = '}';
    public static final char VALUE = '@';    
	
	public PatternFormatter(String pattern)
	{
		this.pattern = pattern;
	}
	
	/**
	 * A field is written as "{d:template}", where d is a single digit. Literal text inside a
	 * template appears only when that field has a value, while text outside templates always
	 * appears. '$' outputs the next character literally. With "{0:+@}{1:(@)}{2:@}{3:-@}" and
	 * values "49", "89", null, "12", the result is "+49(89)-12".
	 */
	public StringBuffer apply(StringBuffer s, Object[] values, FieldPosition fp)
		throws ParseException
	{
		int field = -1;
		int pos = 0;
		boolean escape = false;
		while (pos < pattern.length())
		{
			if (escape)
			{
				// An escaped character in a template is text of that template, too.
				if (hasValue(field, values))
					s.append(pattern.charAt(pos));
				pos++;
				escape = false;
				continue;
			}
			switch (pattern.charAt(pos))
			{
			case ESCAPE:
				escape = true;
				break;
			case VALUE:
				if (field < 0)
					throw new ParseException("Unexpected " + VALUE, pos);
				if (hasValue(field, values))
				{
					// The FieldPosition spans only the value itself, not the surrounding template
					// text.
					if (fp != null && fp.getField() == field)
						fp.setBeginIndex(s.length());
					s.append(values[field]);
					if (fp != null && fp.getField() == field)
						fp.setEndIndex(s.length());
				}
				break;
			case TEMPLATE_START:
				if (field >= 0)
					throw new ParseException("Fields cannot be nested", pos);
				// charAt() returns 0 past the end, so a truncated "{" reports a ParseException
				// rather than an index error.
				if (!Character.isDigit(charAt(pattern, pos + 1)))
					throw new ParseException("Digit expected", pos + 1);
				if (charAt(pattern, pos + 2) != COLON)
					throw new ParseException(COLON + " expected", pos + 2);
				field = Character.digit(pattern.charAt(pos + 1), 10);
				// Together with the pos++ below, this skips the brace, the digit and the colon.
				pos += 2;
				break;
			case TEMPLATE_END:
				if (field < 0)
					throw new ParseException("Unexpected " + TEMPLATE_END, pos);
				field = -1;
				break;
			default:
				if (hasValue(field, values))
					s.append(pattern.charAt(pos));
			}
			pos++;
		}
		// A lone escape character at the very end: checked here, since the loop ends before it
		// could see the missing character
		if (escape)
			throw new ParseException("Unexpeced end of pattern", pos);
		return s;
	}

	private static char charAt(String s, int pos)
	{
		return (s != null && pos < s.length()) ? s.charAt(pos) : 0;
	}	
	
	private static boolean hasValue(int field, Object[] values)
	{
		// Text outside any template always counts as having a value. A field index beyond the
		// array, null, or "" counts as empty.
		return (field < 0 || (values.length > field
			&& values[field] != null && !"".equals(values[field])));
	}
	
	public String getPattern()
	{
		return pattern;
	}
	
	public void setPattern(String newPattern)
	{
		pattern = newPattern;
	}
	
	public String toString()
	{
		return pattern;
	}
}
