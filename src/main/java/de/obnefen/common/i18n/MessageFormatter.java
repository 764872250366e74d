package de.obnefen.common.i18n;

import java.text.MessageFormat;

/**
 * Class which allows creation of formatted messages. The constant arguments are analyzed
 * for single quotes since these would be removed by MessageFormat.format().
 * 
 */
public class MessageFormatter
{
    /**
     * Contstructor
     */
    private MessageFormatter()
    {
        // The constructor is private because only the static methods are meant to be used.
        super();
    }

    /**
     * Creates and returns a formatted text representation of a message.
     * @param pattern The string containing the formatting instructions.
     * @param args An array of objects to be used by the formatter.
     * @return The complete formatted text string.
     */
    public static String format(String pattern, Object[] args)
    {
    	return format(pattern, args, true);
    }
    
    /**
     * Creates and returns a formatted text representation of a message.
     * @param pattern The string containing the formatting instructions.
     * @param args An array of objects to be used by the formatter.
     * @param fix If <code>true</code> single quotes are modified to avoid problems with MessageFormat. 
     * @return The complete formatted text string.
     */
    public static String format(String pattern, Object[] args, boolean fix)
    {
    	// A null pattern yields the text "(null)" instead of an exception.
    	if(pattern == null)
    	{
    		return "(null)";
    	}
    	// Without args the pattern is returned unparsed and unescaped, so "it's" stays "it's".
    	if(args == null || args.length == 0)
    	{
    		return pattern;
    	}
    	// fix messages containing '''
    	if(fix)
    	{
    		// Doubling every quote makes MessageFormat print quotes literally. As a result,
    		// quoting cannot be used to suppress a placeholder such as {0}.
    		pattern = escape(pattern);
    	}
        return MessageFormat.format(pattern, args);
    }

	/**
     * Replaces every single quote '&#39;' by two single quotes '&#39;&#39;'.
     * @param arg_string The string representing the message.
     * @return A String object where all ' is replaced by ''.
	 */
	protected static String escape(String arg_string)
    {
        // Null and quote-free strings are returned as the same instance.
        if(arg_string != null && arg_string.indexOf('\'') >= 0)
        {
            int n = arg_string.length();
            // The extra capacity of 4 is only an initial guess, and the buffer grows past it. For
            // example, "it's" (4 chars) becomes "it''s" (5 chars).
            StringBuffer sb = new StringBuffer(n + 4);
            for(int i = 0; i < n; i++)
            {
                char ch = arg_string.charAt(i);
                if(ch == '\'')
                {
                    sb.append('\'');
                }
                sb.append(ch);
            }
            return sb.toString();
        }
        else
        {
            return arg_string;
        }
    }

}
