package de.obnefen.common.util;

/**
 * Throw this class if an exception occured while invoking the methods from class {@link ReflectUtil}
 */
public class ReflectUtilException extends Exception {
	public ReflectUtilException() {}
	/**
	 * Message only; ReflectUtil puts the offending class, property or value into the text.
	 */
	public ReflectUtilException( String message ) {
		super( message );
	}
}
