/*
 * Keeps a wrapped cause twice: the real Throwable in a transient field and a SurrogateException
 * built from it, which is serialized with the default fields. writeObject appends the real cause
 * after those fields, and readObject reads it back in the same order. If that read fails with an
 * IOException or ClassNotFoundException, the surrogate stands in as rootCause.
 */
package de.obnefen.common.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Superclass of all exceptions that may contain an inner cause of some another Throwable class.
 *
 */
public class ChainableException extends Exception {

	private transient Throwable rootCause;
	private SurrogateException surrogateCause;

	public ChainableException() {
		super();
	}

	public ChainableException(final String s) {
		super(s);
	}

	/**
	 * cause must not be null, since its getMessage() is called first.
	 */
	public ChainableException(final Throwable cause) {
		super(cause.getMessage());
		this.rootCause = cause;

		this.surrogateCause = new SurrogateException(cause);
	}

	public ChainableException(final String s, final Throwable cause) {
		super(s);
		this.rootCause = cause;

		this.surrogateCause = new SurrogateException(cause);
	}

	public Throwable getRootCause() {
		// Without a live cause, the surrogate is returned, so a deserialized exception still
		// reports one.
		return rootCause != null ? rootCause : surrogateCause;
	}

	public Throwable getRootCauseOrThis() {
		if (rootCause != null) {
			return rootCause;
		} else if (surrogateCause != null) {
			return surrogateCause;
		}
		return this;
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			rootCause = (Throwable)in.readObject();
		} catch (IOException e) {
			rootCause = surrogateCause;
		} catch (ClassNotFoundException e) {
			rootCause = surrogateCause;
		}
	}

	synchronized private void writeObject(final ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(rootCause);
	}
}
