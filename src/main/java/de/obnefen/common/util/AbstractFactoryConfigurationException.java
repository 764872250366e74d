/*
 * Carries failures of reflective object construction, such as AbstractFactoryHelper's class
 * lookup, subclass check and constructor errors; each of the four constructors passes its message
 * and cause to ChainableException unchanged.
 */
package de.obnefen.common.util;

/**
 * Checked-exception that indicates that an abstract factory wasn't configured properly.
 * 
 */
public class AbstractFactoryConfigurationException extends ChainableException
{
    public AbstractFactoryConfigurationException()
    {
        super();
    }
    
    public AbstractFactoryConfigurationException(String message)
    {
        super(message);
    }

    public AbstractFactoryConfigurationException(Throwable cause)
    {
        super(cause);
    }

    public AbstractFactoryConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
