package de.obnefen.common.util;

/**
 * A <code>SurrogateException</code> is a special exception class provided for mirroring
 * server-side exceptions on the client side. Only the wrapped stack trace, message and
 * the original class name are kept.
 */
public class SurrogateException extends Exception {
  /** wrapped class name */
  private String wrappedClassName;
  /** wrapped stack trace */
  private String wrappedStackTrace;
  /** wrapped message */
  private String wrappedMessage;

  /**
   * Package-private, so only this package creates surrogates. The trace text is captured once,
   * here.
   */
  SurrogateException(Throwable serverException) {
    wrappedClassName = serverException.getClass().getName();
    wrappedMessage = serverException.getMessage();
    java.io.StringWriter sw = new java.io.StringWriter();
    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
    serverException.printStackTrace(pw);
    sw.flush();
    wrappedStackTrace = sw.toString();
  }

  public String toString() {
    // Same "class: message" form as Throwable.toString, but it shows the wrapped class name.
    return (wrappedMessage != null ? wrappedClassName + ": " + wrappedMessage : wrappedClassName);
  }

  public String getMessage() {
    return wrappedMessage;
  }

  public String getLocalizedMessage() {
    return wrappedMessage;
  }

  public void printStackTrace() {
    synchronized (System.err) {
      // Prints the captured server trace, not the place where the surrogate was created. Locking
      // the stream keeps the lines together.
      System.err.println(wrappedStackTrace);
    }
  }

  public void printStackTrace(java.io.PrintStream s) {
    synchronized (s) {
      s.println(wrappedStackTrace);
    }
  }

  public void printStackTrace(java.io.PrintWriter s) {
    synchronized (s) {
      s.println(wrappedStackTrace);
    }
  }
}
