package de.obnefen.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Helper class that helps to construct an instance of a given class for the
 * <em>abstract-factory pattern</em>.<br>
 * This class is "thread-safe".
 * 
 */
public class AbstractFactoryHelper
{
    /**
     * No instances allowed
     */
    private AbstractFactoryHelper()
    {
    }
 

    /**
     * Builds an instance of the given class and typecast it. 
     *  
     * @param className the no-arg class name.
     * @return the instance.
     * @throws AbstractFactoryConfigurationException
     */    
    public static Object buildFactory(String className, Class baseClass) 
    throws AbstractFactoryConfigurationException
    {
        // A null argument array selects the public no-arg constructor through Class.newInstance.
        return newInstance(className, baseClass, null);
    }

    /**
     * Builds an instance of the given class name and call  
     * constructor expecting the given arguments. 
     * 
     * @param className the class from which a new instance is to be created.
     * @param baseClass a class from which <code>className</code> must derive.
     * @param arguments the arguments for the class' constructor.
     * @return the newly created instance of the class.
     * @throws AbstractFactoryConfigurationException
     */
    public static Object newInstance(String className, Class baseClass, 
            Object[] arguments) throws AbstractFactoryConfigurationException
    {
        Class resultClass;
        Class[] argumentClasses = null;
        
        try
        {
            resultClass = ClassUtil.instance().classForName(className);

            // The type is checked before anything is constructed, so an instance of the wrong type
            // is never created.
            if (!baseClass.isAssignableFrom(resultClass))
            {
                throw new AbstractFactoryConfigurationException(className + " is not a sub-class of " + baseClass.getName());
            }
            
            if (arguments != null)
            {
                // find constructor 
                argumentClasses = new Class[arguments.length];
                // The constructor lookup uses each argument's runtime class and needs an exact
                // match. A parameter declared as a supertype, an interface or a primitive is not
                // found, and a null argument throws NullPointerException here.
                for (int i = 0; i < arguments.length; ++i) {
                    argumentClasses[i] = arguments[i].getClass();
                }
                Constructor constructor = resultClass.getConstructor( argumentClasses );
                
                // instantiage object with constructor and instantiate
                return constructor.newInstance( arguments );
            }
            else
            {
                return resultClass.newInstance();
            }
        }
        catch (ClassNotFoundException cex)
        {
            throw new AbstractFactoryConfigurationException("Class " + className + " not found", cex);
        }
        catch (InstantiationException iex)
        {
            throw new AbstractFactoryConfigurationException("Failed to instantiate " + className, iex);
        }
        catch (IllegalAccessException acex)
        {
            throw new AbstractFactoryConfigurationException("Failed to instantiate " + className, acex);
        }
        catch (NoSuchMethodException mex)
        {
            StringBuffer buf = new StringBuffer(className);
            buf.append(" has no constructor for (");
            // The null check covers a NoSuchMethodException raised before the argument classes
            // were collected. Example message: "x.Foo has no constructor for (java.lang.String,
            // java.lang.Integer)."
            for (int i = 0; argumentClasses != null && i < argumentClasses.length; i++) {
                Class clazz = argumentClasses[i];
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(clazz.getName());
            }
            buf.append(").");
            
            throw new AbstractFactoryConfigurationException(buf.toString(), mex);
        }
        catch (InvocationTargetException iex)
        {
            // Unwraps the constructor's own exception so that it becomes the cause; the wrapper is
            // kept only if no target is recorded.
            Throwable innerException = iex.getTargetException();
            
            throw new AbstractFactoryConfigurationException("InvocationTargetException while instantiating " + className, 
                    (innerException == null) ? (Throwable)iex : innerException);
        }
    }
}
