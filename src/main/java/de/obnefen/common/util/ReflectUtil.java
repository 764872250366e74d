package de.obnefen.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts strings into objects of a named class, and reads or writes bean properties through
 * public getters and setters found by reflection.
 */
public class ReflectUtil {
	/**
	 * Returns new Object of type <code>clazz</code>
	 * @param clazz
	 *		fully qualified classname
	 * @return
	 *		new Object, initialized with the default constructor
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Object newInstanceOf( String clazz ) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class classobject = ClassUtil.instance().classForName( clazz );
		// Requires an accessible no-argument constructor; loading and instantiation failures reach
		// the caller unwrapped.
		return classobject.newInstance();
	}
	/**
	 * Returns new Object of Type <code>clazz</code> and initializes it with a string
	 * @param clazz
	 *		fully qualified classname
	 * @param value
	 *		String initializer
	 * @return
	 *		new Object
	 * @throws ReflectUtilException
	 * @throws ClassNotFoundException
	 */
	public Object newInstanceOf( String clazz, String value ) throws ReflectUtilException, ClassNotFoundException {
		Class objectclass = ClassUtil.instance().classForName( clazz );
		Class thisclass = this.getClass();
		// getMethod matches these parameter types exactly. Only classes with their own
		// newInstanceByTemplate overload below take the template path, so a subclass of one of
		// them falls through to the String constructor.
		Class[] classes = { objectclass, String.class };
		Method method = null;
		boolean initializerfound = true;
		Object toreturn = null;

		// find Method for initialization
		try{
			method = thisclass.getMethod( "newInstanceByTemplate", classes );
		} catch( Exception e ) {
			initializerfound = false;
		}
		if( initializerfound ) {
			// initialize using Method (newInstanceByTemplate)
			try {
				// The first argument only selects the overload; null is passed because no overload
				// reads it.
				Object[] arguments = { null, value };
				toreturn = method.invoke( this, arguments );
			} catch( Exception e ) {
				throw new ReflectUtilException( "Unexpected-couldn't invoke initializer" );
			}
		} else {
			// initialize using a constructor that takes a string
			classes = new Class[1];
			classes[0] = String.class;
			Constructor constructor;
			try{
				constructor = objectclass.getConstructor( classes );
			} catch( Exception e ) {
				throw new ReflectUtilException( "Found no way to initialize " + objectclass.getName() + " with '" + value + "'" );
			}
			try {
				Object[] arguments = { value };
				toreturn = constructor.newInstance( arguments );
			} catch( Exception e ) {
				throw new ReflectUtilException( "Unexpected-couldn't invoke constructor" );
			}
		}
		return toreturn;
	}
	/**
	 * Returns new instance of SimpleTimePeriod, initialized from <code>value</code>
	 * @param object
	 *		dummy to identify return type
	 * @param value
	 *		like "5D"
	 * @return
	 *		new instance of SimpleTimePeriod
	 * @throws ReflectUtilException
	 */
	public Object newInstanceByTemplate( SimpleTimePeriod object, String value ) throws ReflectUtilException {
		SimpleTimePeriod toreturn = new SimpleTimePeriod();
		// Null or blank input yields the default period of 0 days. The unit letter is case
		// sensitive ('M' month, 'm' minute), and 'l' is not accepted here although
		// SimpleTimePeriod.parse takes it.
		if( !StringUtil.nullOrWhitespace( value ) ) {
			int newunit;
			value = value.trim();
			char unit = value.charAt( value.length() - 1 );
			switch( unit ) {
				case 'Y':
					newunit = SimpleTimePeriod.YEAR;
					break;
				case 'M':
					newunit = SimpleTimePeriod.MONTH;
					break;
				case 'W':
					newunit = SimpleTimePeriod.WEEK;
					break;
				case 'D':
					newunit = SimpleTimePeriod.DAY;
					break;
				case 'h':
					newunit = SimpleTimePeriod.HOUR;
					break;
				case 'm':
					newunit = SimpleTimePeriod.MINUTE;
					break;
				case 's':
					newunit = SimpleTimePeriod.SECOND;
					break;
				default:
					throw new ReflectUtilException( "Invalid value for SimpleTimePeriod: " + value );
			}
			toreturn.setUnit( newunit );
			try {
				// Everything before the unit letter must be an int: "5D" gives 5, while "D" alone
				// leaves "" and fails.
				int newvalue = Integer.parseInt( value.substring( 0,  value.length() -1 ) );
				toreturn.setValue( newvalue );
			} catch (Exception e) {
				throw new ReflectUtilException( "Invalid value for SimpleTimePeriod: " + value );
			}
		}
		return toreturn;
	}
	/**
	 * Returns new Date
	 * @param object
	 *		dummy to identify return type
	 * @param value
	 *		date as String
	 * @return
	 *		new Date or current date if value is empty
	 * @throws ReflectUtilException
	 */
	public Object newInstanceByTemplate( Date object, String value ) throws ReflectUtilException {
		Date toreturn;
		// A null value throws NullPointerException here; an empty one means now.
		if( value.equals( "" ) ) {
			// return current date
			toreturn = new Date();
		} else {
			// A new formatter per call shares no state between calls. Text whose start does not
			// match fails; trailing text after a match is ignored.
			SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			try {
				toreturn = format.parse( value );
			} catch( Exception e ) {
				throw new ReflectUtilException( "Invalid value for Date: " + value );
			}
		}
		return toreturn;
	}
	/**
	 * Returns new Boolean
	 * @param object
	 *		dummy to identify return type
	 * @param value
	 *		Boolean initialized from this String
	 * @return
	 *		new Boolean
	 * @throws ReflectUtilException
	 */
	public Object newInstanceByTemplate( Boolean object, String value ) throws ReflectUtilException {
		Boolean toreturn;
		// "1" is true. Otherwise only "true" in any case gives true, so "0", "yes" and "" are all
		// false.
		if( value.equals( "1" ) ) {
			toreturn = new Boolean( true );
		} else {
			toreturn = new Boolean( value );
		}
		return toreturn;
	}
	/**
	 * Returns new Character
	 * @param object
	 *		dummy to identify return type
	 * @param value
	 *		Character initialized from this String
	 * @return
	 *		new Character
	 * @throws ReflectUtilException
	 */
	public Object newInstanceByTemplate( Character object, String value ) throws ReflectUtilException {
		// Only the first character is used; an empty string throws StringIndexOutOfBoundsException
		// rather than ReflectUtilException.
		return new Character( value.charAt(0) );
	}
	/**
	 * Returns new Timestamp
	 * @param object
	 *		dummy to identify return type
	 * @param value
	 *		Timestamp initialized from this String
	 * @return
	 *		new Timestamp
	 * @throws ReflectUtilException
	 */
	public Object newInstanceByTemplate( Timestamp object, String value ) throws ReflectUtilException {
		Timestamp toreturn;
		if( value.equals( "" ) ) {
			toreturn = new Timestamp( System.currentTimeMillis() );
		} else {
			// Needs JDBC escape format yyyy-[m]m-[d]d hh:mm:ss[.f...]. Other text throws
			// IllegalArgumentException, unlike the Date overload, which falls back to now.
			toreturn = Timestamp.valueOf( value );
		}
		return toreturn;
	}
	/**
	 * Returns requested field from <code>bean</code>
	 * @param bean
	 *		object
	 * @param fieldname
	 *		name of bean property <b>dont't use a trailing '.'</b>
	 * @param returntype
	 *		maybe interface
	 * @return
	 *		Object returned from getter or in case of primitive types the object representation thereof ( like Integer for int or Boolean for boolean )
	 * @throws ReflectUtilException
	 */
	public Object getField( Object bean, String fieldname, String returntype ) throws ReflectUtilException {
		Class objectclass = bean.getClass();
		Class reqclass;
		try{
			reqclass = ClassUtil.instance().classForName( returntype );
		}catch( Exception e ) {
			throw new ReflectUtilException( "Can't get ClassObject for '" + returntype + "\"" );
		}
		// "name" becomes "getName". An empty fieldname throws StringIndexOutOfBoundsException, and
		// boolean "is" getters are never found.
		String methodname = "get" + Character.toUpperCase( fieldname.charAt(0) ) + fieldname.substring(1);

		Method[] methods = objectclass.getMethods();
		boolean found = false;
		Method method = null;

		// The first public no-argument getter wins, inherited ones included, if its return type is
		// returntype or a subtype; e.g. "java.util.List" matches a getter returning ArrayList.
		for( int index = 0; index < methods.length; ++index ) {
			method = methods[index];
			if( method.getName().equals( methodname ) && method.getParameterTypes().length == 0 ) {
				Class retclass = method.getReturnType();
				if( reqclass.isAssignableFrom( retclass ) ) {
					found = true;
					break;
				}
			}
		}
		if( !found ) {
			throw new ReflectUtilException( "Gettermethod for property '" + fieldname + "' not found in '" + bean.getClass().getName() + "'" );
		}
		try {
			return method.invoke( bean, ( Object[] )null );
		} catch ( Exception e ) {
			throw new ReflectUtilException( "Unexpected-ProppertyGetter couldn't be invoked" );
		}
	}

	public void setField( Object bean, String fieldname, Object value ) throws ReflectUtilException {
		// The setter is chosen by the runtime class of value, so a null value throws
		// NullPointerException here.
		Class fieldclass = value.getClass();
		Class objectclass = bean.getClass();
		Class[] classes;
		try{
			classes = ( Class[] )java.lang.reflect.Array.newInstance( ClassUtil.instance().classForName( "java.lang.Class" ), 1 );
		} catch( Exception e ) {
			throw new ReflectUtilException( "Unexpected-java.lang.Class not found" );
		}
		classes[0] = fieldclass;
		String methodname = "set" + Character.toUpperCase( fieldname.charAt(0) ) + fieldname.substring(1);

		Method[] methods = objectclass.getMethods();
		boolean found = false;
		Method method = null;

		for( int index = 0; index < methods.length; ++index ) {
			method = methods[index];
			if( method.getName().equals( methodname ) && method.getParameterTypes().length == 1 ) {
				Class param = method.getParameterTypes()[0];
				// The parameter must be a supertype of the value's class. A setter taking a
				// primitive such as int never matches, because int.class is not assignable from
				// Integer.
				if( param.isAssignableFrom( fieldclass ) ) {
					found = true;
					break;
				}
			}
		}
		if( !found ) {
			throw new ReflectUtilException( "Settermethod for property '" + fieldname + "' not found in '" + bean.getClass().getName() + "'" );
		}
		// The array is typed to the value's class; it still serves as the Object[] for invoke
		// because reference arrays are covariant.
		Object[] arguments = ( Object[] )java.lang.reflect.Array.newInstance( fieldclass, 1 );
		arguments[0] = value;
			try {
				method.invoke( bean, arguments );
			} catch ( Exception e ) {
				throw new ReflectUtilException( "Unexpected-ProppertySetter couldn't be invoked" );
			}
	}
}
