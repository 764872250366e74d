package de.obnefen.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class writes key-value pairs into a storeable <code>Properties</code> object in an ordered
 * order by the key and formats the Properties in lines with a dedicated length.
 */
public class PropertiesSerializer
{
   private String indent = "\t";

   private int indentLength = 8;

   public void serialize(OutputStream out, Properties properties, String comment, int lineLength)
      throws IOException
   {
      // Stores into memory first so that the lines can be sorted. With a null comment, store()
      // writes only its date line ahead of the entries.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      properties.store(bos, null);
      bos.close();

      List strings = new ArrayList(250);
      LineNumberReader reader = new LineNumberReader(new InputStreamReader(
         new ByteArrayInputStream(bos.toByteArray()), "ISO-8859-1"));

      // Skip the date comment line written by store()
      String line = reader.readLine();

      while ((line = reader.readLine()) != null)
         strings.add(line);

      // Each line is a complete key=value entry, so sorting the lines orders the entries by key.
      Collections.sort(strings);

      String entry;
      Iterator it;
      StringBuffer buffer;
      // ISO-8859-1 contains the umlauts and ß, so writing them plain below keeps the file
      // loadable.
      OutputStreamWriter writer = new OutputStreamWriter(out, "ISO-8859-1");

      buffer = new StringBuffer();
      if (comment != null)
      {
         // Prefixes every comment line with '#' so that it stays a comment.
         replace(comment, buffer, "\n", "\n#");
         writer.write("#");
         writer.write(buffer.toString());
         writer.write("\n\n");
      }

      for (it = strings.iterator(); it.hasNext();)
      {
         entry = (String)it.next();
         // Breaks values at each escaped \n with a backslash continuation and the indent.
         // Properties.load drops the leading whitespace of continuation lines, so the value is
         // unchanged.
         replace(entry, buffer, "\\n", "\\n\\\n" + indent);
         // replace the escaped umlauts with the plain characters
         replace(buffer.toString(), buffer, "\\u00E4", "ä");
         replace(buffer.toString(), buffer, "\\u00F6", "ö");
         replace(buffer.toString(), buffer, "\\u00FC", "ü");
         replace(buffer.toString(), buffer, "\\u00C4", "Ä");
         replace(buffer.toString(), buffer, "\\u00D6", "Ö");
         replace(buffer.toString(), buffer, "\\u00DC", "Ü");
         replace(buffer.toString(), buffer, "\\u00DF", "ß");
         // One column is reserved for the trailing backslash of a split line.
         splitLines(buffer.toString(), buffer, lineLength - 1);
         writer.write(buffer.toString());
         writer.write('\n');
      }

      writer.flush();
   }

   /**
    * Replaces occurrences of a search string by another string in a given string.
    *
    * @param in string to be processed
    * @param work string buffer used for calculation (may be <code>null</code>)
    * @param search string to search for
    * @param replace replacement string
    * @return string with replaced content
    */
   private static StringBuffer replace(String in, StringBuffer work, String search, String replace)
   {
      int to;
      int from = 0;
      char[] chars;

      if (work == null)
         work = new StringBuffer();
      else
         work.setLength(0);

      // Sizes the buffer for about four replacements. The buffer still grows if more occur.
      work.ensureCapacity(in.length() + 4 * (replace.length() - search.length()));
      chars = in.toCharArray();
      to = -1;
      // in is an independent String taken before work is cleared, so callers may pass work's own
      // content.
      while ((to = in.indexOf(search, from)) >= 0)
      {
         work.append(chars, from, to - from);
         work.append(replace);
         from = to + search.length();
      }
      work.append(chars, from, in.length() - from);

      return work;
   }

   /**
    * Counts a tab as 8 columns. When the limit is reached, it breaks after the last space found
    * more than 7 characters past the current segment start, adding a backslash, a newline and the
    * indent. If there is no such space, the line stays longer than the limit.
    */
   private StringBuffer splitLines(String in, StringBuffer work, int maxLength)
   {
      if (work == null)
         work = new StringBuffer();
      else
         work.setLength(0);

      work.ensureCapacity(in.length() + 4);
      int from = 0;
      int len = 0;
      char chars[] = in.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         switch (chars[i])
         {
         case '\t':
            len += 8;
            break;
         case '\n':
            len = 0;
            break;
         default:
            len++;
            break;
         }
         if (len >= maxLength)
         {
            // break the line at the last space, if there is one
            int j = i;
            while (j > from + 7)
            {
               if (chars[j] == ' ')
               {
                  work.append(chars, from, j - from + 1);
                  work.append("\\\n");
                  work.append(indent);
                  from = j + 1;
                  // Counts the columns of the indent plus the characters carried over after the
                  // space.
                  len = indentLength + i - j;
                  break;
               }
               j--;
            }
            // With no break made, lowering the count makes the next check happen several
            // characters later.
            if (len >= maxLength)
               len -= 8;
         }
      }
      work.append(chars, from, in.length() - from);

      return work;
   }

   public String getIndent()
   {
      return indent;
   }

   public void setIndent(String indent)
   {
      // Null becomes an empty indent.
      this.indent = indent == null ? "" : indent;
      this.indentLength = 0;
      char[] indentChars = this.indent.toCharArray();
      for (int i = 0; i < indentChars.length; i++)
         this.indentLength += indentChars[i] == '\t' ? 8 : 1;
   }

}
