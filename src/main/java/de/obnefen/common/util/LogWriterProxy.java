/*
 * Wraps a commons-logging Log so that every message it accepts is also written, with a timestamp,
 * to a separate output stream. Each logging method asks the wrapped log whether its level is
 * enabled, writes the entry to the stream, then forwards the same call, while the is...Enabled
 * queries just pass through. close ends the stream and drops both references, so it must be the
 * last call on the object.
 */
package de.obnefen.common.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;

public class LogWriterProxy
   implements Log
{
   protected Log trueLog;

   protected PrintStream out;

   /**
    * Prefixes each stream entry with the date and time down to milliseconds in square brackets,
    * followed by a space.
    */
   protected DateFormat timeFormat = new SimpleDateFormat(
      "[yyyy-MM-dd HH:mm:ss,SSS] ");

   public LogWriterProxy(Log log, OutputStream out)
   {
      // A given PrintStream is used as it is; any other stream is wrapped, and close later closes
      // that wrapper.
      if (out instanceof PrintStream)
         this.out = (PrintStream)out;
      else
         this.out = new PrintStream(out);
      trueLog = log;
   }

   public void debug(Object message)
   {
      // The wrapped log's level decides for both outputs, so the stream never gets an entry the
      // wrapped log would drop.
      if (trueLog.isDebugEnabled())
      {
         writeEntry(message, null);
         trueLog.debug(message);
      }
   }

   public void debug(Object message, Throwable throwable)
   {
      if (trueLog.isDebugEnabled())
      {
         writeEntry(message, throwable);
         trueLog.debug(message, throwable);
      }
   }

   public void trace(Object message, Throwable throwable)
   {
      if (trueLog.isTraceEnabled())
      {
         writeEntry(message, throwable);
         trueLog.trace(message, throwable);
      }
   }

   public void fatal(Object message, Throwable throwable)
   {
      if (trueLog.isFatalEnabled())
      {
         writeEntry(message, throwable);
         trueLog.fatal(message, throwable);
      }
   }

   public boolean isTraceEnabled()
   {
      return trueLog.isTraceEnabled();
   }

   public boolean isInfoEnabled()
   {
      return trueLog.isInfoEnabled();
   }

   public void trace(Object message)
   {
      if (trueLog.isTraceEnabled())
      {
         writeEntry(message, null);
         trueLog.trace(message);
      }
   }

   public void info(Object message)
   {
      if (trueLog.isInfoEnabled())
      {
         writeEntry(message, null);
         trueLog.info(message);
      }
   }

   public void error(Object message)
   {
      if (trueLog.isErrorEnabled())
      {
         writeEntry(message, null);
         trueLog.error(message);
      }
   }

   public void error(Object message, Throwable throwable)
   {
      if (trueLog.isErrorEnabled())
      {
         writeEntry(message, throwable);
         trueLog.error(message, throwable);
      }
   }

   public void fatal(Object message)
   {
      if (trueLog.isFatalEnabled())
      {
         writeEntry(message, null);
         trueLog.fatal(message);
      }
   }

   public void info(Object message, Throwable throwable)
   {
      if (trueLog.isInfoEnabled())
      {
         writeEntry(message, throwable);
         trueLog.info(message, throwable);
      }
   }

   public boolean isDebugEnabled()
   {
      return trueLog.isDebugEnabled();
   }

   public boolean isErrorEnabled()
   {
      return trueLog.isErrorEnabled();
   }

   public boolean isFatalEnabled()
   {
      return trueLog.isFatalEnabled();
   }

   public boolean isWarnEnabled()
   {
      return trueLog.isWarnEnabled();
   }

   public void warn(Object message)
   {
      if (trueLog.isWarnEnabled())
      {
         writeEntry(message, null);
         trueLog.warn(message);
      }
   }

   public void warn(Object message, Throwable throwable)
   {
      if (trueLog.isWarnEnabled())
      {
         writeEntry(message, throwable);
         trueLog.warn(message, throwable);
      }
   }

   public void close()
   {
      out.close();
      out = null;
      trueLog = null;
   }

   /**
    * Writes one line: timestamp, the message as print renders it, and for a throwable only its
    * toString in brackets, with no stack trace; flushing after each line makes the entry visible
    * at once.
    */
   protected void writeEntry(Object obj, Throwable e)
   {
      out.print(timeFormat.format(new Date()));
      out.print(obj);
      if (e != null)
      {
         out.print(" [Exception: ");
         out.print(e.toString());
         out.print("]");
      }
      out.println();
      out.flush();
   }

}
