package de.obnefen.common.util;

/**
 * Static string helpers. Unless a method says otherwise, passing a null string throws a
 * NullPointerException.
 */
public class StringUtil {

  public static boolean nullOrEmpty(String str) {
    return (str == null || str.length() == 0);
  }

  public static String nullIfEmpty(String str) {
    return (nullOrEmpty(str) ? null : str);
  }

  public static String emptyIfNull(String str) {
    return str == null ? "" : str;
  }

  /**
   * Null and empty both count as blank, so an empty string returns true.
   */
  public static boolean nullOrWhitespace(String str) {
    if (nullOrEmpty(str))
      return true;
    for (int i = 0, l = str.length(); i < l; i++)
      if (!Character.isWhitespace(str.charAt(i)))
        return false;
    return true;
  }

  public static String nullIfWhitespace(String str) {
    return (nullOrWhitespace(str) ? null : str);
  }

  public static int hashCode(String s) {
    return s == null ? 0 : s.hashCode();
  }

  public static String removeWhitespace(String str) {
    if (str == null)
      return null;
    // The first pass returns the same instance with no buffer when there is no whitespace. Only
    // input that holds whitespace is rebuilt.
    boolean noWhitespace = true;
    int l = str.length();
    for (int i = 0; i < l; i++) {
      if (Character.isWhitespace(str.charAt(i))) {
        noWhitespace = false;
        break;
      }
    }
    if (noWhitespace)
      return str;
    StringBuffer sb = new StringBuffer(l);
    for (int i = 0; i < l; i++)
      if (!Character.isWhitespace(str.charAt(i)))
        sb.append(str.charAt(i));
    return sb.toString();
  }

  public static String rtrim(final String s) {
    if (s == null)
      return null;
    int i = s.length();
    // Leaves i at the last non-whitespace index, or -1 if there is none. So "ab  " gives "ab" and
    // "   " gives "".
    while (--i >= 0 && Character.isWhitespace(s.charAt(i)))
      ;
    return s.substring(0, i + 1);
  }

  public static boolean equalOrBothNull(String s1, String s2) {
    if (s1 == null) {
      return (s2 == null ? true : false);
    }
    return s1.equals(s2);
  }

  public static boolean equalOrBothNullOrEmpty(String s1, String s2) {
    if (nullOrEmpty(s1))
      return nullOrEmpty(s2);
    return s1.equals(s2);
  }

  /**
   * Null sorts before every non-null string, and two nulls compare equal.
   */
  public static int compareAllowingNull(String s1, String s2) {
    if (s1 == null) {
      return (s2 == null ? 0 : -1);
    }
    if (s2 == null) {
      return 1;
    }
    return s1.compareTo(s2);
  }

  public static String substring(String s, int beginIndex, int endIndex) {
    // The range is clamped rather than throwing: a begin at or past the end, or an empty range,
    // gives "". An end past the length is cut to the length, so substring("abc", 1, 10) gives
    // "bc".
    if (s.length() <= beginIndex || endIndex <= beginIndex)
      return "";
    else if (s.length() <= endIndex)
      return s.substring(beginIndex);
    else
      return s.substring(beginIndex, endIndex);
  }

  public static String substringAfter(String s, String substring) {
    int i;

    i = s.indexOf(substring);
    return (i < 0 ? null : s.substring(i + substring.length()));
  }

  public static String substringBefore(String s, String substring) {
    int i;

    i = s.indexOf(substring);
    return (i < 0 ? null : s.substring(0, i));
  }

  /**
   * Returns a friendly version of a string e.g. for presentation in a GUI. A friendly
   * string is a shortened version of the original string padded with '...'. If the
   * string is shorter than the maximum length the original string is returned.
   * @param s the original string
   * @param maxLength the maximum length
   * @return a string not longer than the maximum length
   */
  public static String truncateFriendly(String s, int maxLength) {
    /*
     * The trailing part is a quarter of the available length, at most 16 chars. If it
     * would be shorter than 3 chars it is omitted to save space.
     */
    if (s == null || s.length() <= maxLength)
      return s;
    // Example with maxLength 20: trailing is min(17 / 4, 16) = 4, the head is 20 - 3 - 4 = 13, and
    // 13 + 3 + 4 = 20. With maxLength 10 trailing is 1, which is dropped, giving 7 chars plus
    // "...". A tail appears only from maxLength 15 on, and it stops growing at 16 from maxLength
    // 67.
    if (maxLength < 6)
      return s.substring(0, maxLength); // Too short to shorten.
    int trailing = Math.min((maxLength - 3) / 4, 16);
    if (trailing < 3)
      trailing = 0;

    StringBuffer sb = new StringBuffer(maxLength);
    sb.append(s.substring(0, maxLength - 3 - trailing));
    sb.append("...");
    if (trailing > 0)
      sb.append(s.substring(s.length() - trailing));
    return sb.toString();
  }

  /**
   * Checks whether the given string is part of the given string array. The given string
   * may be <code>null</code> which is only accepted when the array contains
   * <code>null</code>.
   */
  public static boolean containsString(String[] strings, String string) {
    // Linear scan. Only the searched string may be null; the array itself must not be.
    for (int i = 0; i < strings.length; i++)
      if (equalOrBothNull(string, strings[i]))
        return true;
    return false;
  }

  public static String wildcard2RegExp(String wildcardString) {
    // Each input char adds at most four chars ("\\" plus char, or ".{1}"). The two anchors may
    // cause one buffer growth.
    StringBuffer s = new StringBuffer(wildcardString.length() * 4);

    // Anchored at both ends, so the whole input must match, not just a part of it.
    s.append('^');
    for (int i = 0; i < wildcardString.length(); i++) {
      char c = wildcardString.charAt(i);
      if ("()[]{}\\-.,+|$^".indexOf(c) >= 0)
        s.append('\\').append(c);
      else if (c == '*')
        s.append(".*?");
      else if (c == '?')
        s.append(".{1}");
      else
        s.append(c);
    }
    s.append('$');
    return s.toString();
  }

  /**
   * Returns the name of the class without the package name, i.e. the name as would follow
   * the import statement. E.g <code>String</code> for
   * <code>java.lang.String.class</code>. The method accepts <code>null</code> as
   * parameter and returns <code>null</code> if the given class is <code>null</code>.
   */
  public static String shortClassName(Class c) {
    int p;
    String name;

    if (c == null)
      return null;
    name = c.getName();
    // Cuts after the last '.', so a nested class keeps its "Outer$Inner" form.
    p = name.lastIndexOf('.');
    return p < 0 ? name : name.substring(p + 1);
  }

  public static String[] split(String input, String delimeter) {
    java.util.ArrayList result = new java.util.ArrayList();

    if (input == null)
      return new String[0];
    // The input is trimmed. StringTokenizer treats each char of delimeter as a separator and
    // merges runs, so no empty tokens appear: " a,,b " with "," gives ["a", "b"]. Null input gives
    // an empty array.
    java.util.StringTokenizer tokens = new java.util.StringTokenizer(input.trim(), delimeter);
    String current = null;
    for (; tokens.hasMoreElements();) {
      current = (String) tokens.nextElement();
      result.add(current);
    }
    return (String[]) result.toArray(new String[result.size()]);
  }

  /**
   * Splits the given input into a maximum of two parts.
   * @param input input string
   * @param delimeter delimeter, the location of the first occurence is used
   * @return an array of size 2; one or both elements may be <code>null</code>
   */
  public static String[] splitInTwo(String input, String delimeter) {
    String result[] = new String[2];

    if (input == null)
      return result;

    // Only the first occurrence splits. "k=v=w" gives ["k", "v=w"], and input without the
    // delimiter leaves result[1] null.
    int position = input.indexOf(delimeter);
    if (position < 0) {
      result[0] = input;
    }
    else {
      result[0] = input.substring(0, position);
      result[1] = input.substring(position + delimeter.length());
    }
    return result;
  }

  /**
   * Concatenate the non-null strings with a delimiter.
   * @param input string array
   * @param delimeter e.g. ","
   * @return the joined string
   */
  public static String join(String[] input, String delimeter) {
    StringBuffer result = new StringBuffer();
    String inputValue;
    for (int inputIndex = 0; inputIndex < input.length; inputIndex++) {
      inputValue = input[inputIndex];
      if (inputValue != null) {
        // The delimiter goes in only once something has been written. A leading "" therefore adds
        // no delimiter: {"", "a"} gives "a", while {"a", "", "b"} gives "a,,b".
        if (result.length() > 0)
          result.append(delimeter);
        result.append(inputValue);
      }
    }
    return result.toString();
  }

  /**
   * Finds v2 in v1 from fromIndex, in the manner of String.indexOf on char arrays. A negative
   * fromIndex is treated as 0.
   */
  public static int indexOf(char[] v1, char[] v2, int fromIndex) {
    if (fromIndex >= v1.length) {
      if (v1.length == 0 && fromIndex == 0 && v2.length == 0) {
        /*
         * The empty string contains the empty string
         */
        return 0;
      }
      return -1;
    }
    if (fromIndex < 0) {
      fromIndex = 0;
    }
    if (v2.length == 0) {
      /*
       * The empty string always contains the empty string
       */
      return fromIndex;
    }
    char first = v2[0];
    // max is the last start index where v2 still fits inside v1.
    int max = v1.length - v2.length;

    for (int i = fromIndex; i <= max; i++) {
      /*
       * Look for first character.
       */
      if (v1[i] != first) {
        while (++i <= max && v1[i] != first)
          ;
      }
      /*
       * Found first character, now look at the rest of v2
       */
      if (i <= max) {
        int j = i + 1;
        // end is one past the last index of the candidate match. Reaching it means every char
        // matched.
        int end = j + v2.length - 1;
        for (int k = 1; j < end && v1[j] == v2[k]; j++, k++)
          ;
        if (j == end) {
          /*
           * Found whole string.
           */
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * This method encodes the "<", ">", "'", """ and "&" characters within a text. This is
   * useful to answer a text with a status message, displaying Strings within a HTML
   * template file and much more.
   * @param str the String that will be encoded.
   * @return the encoded String.
   */
  public static String escapeXML(String str) {
    if (str == null)
      return null;
    char[] c = str.toCharArray();

    // Starts at 1.5 times the input length; StringBuffer grows if more entities are needed.
    StringBuffer s = new StringBuffer(c.length + c.length / 2);
    int p = 0; // First non-printed position
    // Unescaped runs are copied in bulk: p marks the start of the run not yet written.
    for (int i = 0; i < c.length; i++) {
      String escape;

      switch (c[i]) {
      case '<':
        escape = "&lt;";
        break;
      case '>':
        escape = "&gt;";
        break;
      case '"':
        // Quotes use numeric character references.
        escape = "&#34;";
        break;
      case '\'':
        escape = "&#39;";
        break;
      case '&':
        escape = "&amp;";
        break;
      default:
        continue;
      }
      s.append(c, p, i - p).append(escape);
      p = i + 1;
    }
    // Writes the tail after the last escaped char, or the whole input if nothing was escaped.
    if (p < c.length)
      s.append(c, p, c.length - p);
    return s.toString();
  }

  /**
   * This method encodes characters within a JavaScript string.
   * This is useful to answer a text with a status message, displaying Strings within a HTML
   * template file and much more.
   * @param str the String that will be encoded.
   * @return the encoded String.
   */
  public static String escapeJS(String str) {
    if (str == null)
      return null;
    char[] c = str.toCharArray();

    StringBuffer s = new StringBuffer(c.length + c.length / 2);
    int p = 0; // First non-printed position
    for (int i = 0; i < c.length; i++) {
      String escape;

      // Only these eight chars are escaped; all other control chars pass through unchanged.
      // jsEncode additionally entity-encodes '&', '<' and '>'.
      switch (c[i]) {
      case '\"':
        escape = "\\\"";
        break;
      case '\\':
        escape = "\\\\";
        break;
      case '\b':
        escape = "\\b";
        break;
      case '\f':
        escape = "\\f";
        break;
      case '\n':
        escape = "\\n";
        break;
      case '\r':
        escape = "\\r";
        break;
      case '\t':
        escape = "\\t";
        break;
      case '\'':
        escape = "\\'";
        break;
      default:
        continue;
      }
      s.append(c, p, i - p).append(escape);
      p = i + 1;
    }
    if (p < c.length)
      s.append(c, p, c.length - p);
    return s.toString();
  }

  public static String encodeUTF8Url(String s) {
    try {
      // URLEncoder produces form encoding, so a space becomes '+'. Every Java platform supports
      // UTF-8, so the catch is not reached in practice.
      return java.net.URLEncoder.encode(s, "UTF-8");
    }
    catch (java.io.UnsupportedEncodingException e) {
      throw new RuntimeException(e.toString());
    }
  }

  public static char[] bytesToHex(byte[] b) {
    char[] c = new char[2 * b.length];

    for (int i = 0; i < b.length; i++) {
      int v;

      // Maps the signed byte to 0..255, so -1 becomes 255 and is written as "ff".
      // Character.forDigit yields lowercase digits.
      v = b[i] < 0 ? b[i] + 256 : b[i];
      c[2 * i] = Character.forDigit(v / 16, 16);
      c[2 * i + 1] = Character.forDigit(v % 16, 16);
    }
    return c;
  }

  public static byte[] hexToBytes(char[] c) {
    // An odd trailing char is ignored. "7f" gives 127, and "ff" gives 255, which the byte cast
    // stores as -1.
    byte[] b = new byte[c.length / 2];

    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) (Character.digit(c[2 * i], 16) * 16 + Character.digit(c[2 * i + 1], 16));
    }
    return b;
  }

  /**
   * Replace all occurrencies of the string "replace" within the character array "work"
   * with the string "replacewith". If both strings have the same length the replace is
   * performed in-place, otherwise a new array is created.
   * @param work the character array
   * @param replace the string being replaced
   * @param replacewith the string replacing
   * @param fromIndex the start of the work array to be replaced
   * @param length the length of the work array to be replaced
   */
  private static char[]
      replaceAll(char[] work, char[] replace, char[] replacewith, int fromIndex, int length) {
    int worklength = length;
    int replacelength = replace.length;
    int replacewithlength = replacewith.length;
    int position = fromIndex;
    // Equal lengths write into work itself when the range covers the whole array, so the caller's
    // array is changed.
    if (replacelength == replacewithlength) {
      if (fromIndex != 0 || length != work.length) {
        /*
         * Copy into an array of the intended length if we are working on a substring of
         * the array
         */
        char[] result = new char[length];
        System.arraycopy(work, fromIndex, result, 0, length);
        work = result;
        position = 0;
      }
      position = indexOf(work, replace, position);
      while (position != -1) {
        System.arraycopy(replacewith, 0, work, position, replacewithlength);
        // Skipping past the replaced text keeps matches non-overlapping, from left to right. The
        // search string must not be empty: an empty one is found at every position and the
        // position never advances.
        position += replacelength;
        position = indexOf(work, replace, position);
      }
      return work;
    }
    /*
     * Count the occurences to determine the length of the result array.
     */
    int occurences = 0;
    while ((position = indexOf(work, replace, position)) != -1
        && (position <= fromIndex + worklength)) {
      occurences++;
      position += replacelength;
    }
    if (occurences == 0) {
      /*
       * Must return new string if we're working on a substring of the input array
       */
      if (fromIndex == 0 && length == work.length)
        return work;
      char[] result = new char[length];
      System.arraycopy(work, fromIndex, result, 0, length);
      return result;
    }

    // Example: "a&b" with "&" to "&amp;" has 1 occurrence, so 3 + 1 * (5 - 1) = 7 chars,
    // "a&amp;b".
    int resultlength = worklength + occurences * (replacewithlength - replacelength);
    char[] result = new char[resultlength];
    position = fromIndex;
    int oldposition = position;
    int destposition = 0;
    do {
      position = indexOf(work, replace, position);
      /*
       * Copy the part before the occurence, then the replacement.
       */
      int copylength = position - oldposition;
      System.arraycopy(work, oldposition, result, destposition, copylength);
      destposition += copylength;
      System.arraycopy(replacewith, 0, result, destposition, replacewithlength);
      position += replacelength;
      destposition += replacewithlength;
      oldposition = position;
    } while (--occurences > 0);
    System.arraycopy(work, position, result, destposition, worklength - position);
    return result;
  }

  /**
   * Replace all occurences of the string searchFor with replaceWith.
   * @param work string to work on
   * @param searchFor
   * @param replaceWith
   * @return new string
   */
  public static String replaceAll(String work, String searchFor, String replaceWith) {
    // toCharArray yields a new array, so the in-place path never alters the String passed in.
    return new String(replaceAll(work.toCharArray(), searchFor.toCharArray(), replaceWith
        .toCharArray(), 0, work.length()));
  }

  private final static char AMP[] = { '&' };
  private final static char AMP_ENC[] = { '&', 'a', 'm', 'p', ';' };
  private final static char LT[] = { '<' };
  private final static char LT_ENC[] = { '&', 'l', 't', ';' };
  private final static char GT[] = { '>' };
  private final static char GT_ENC[] = { '&', 'g', 't', ';' };
  private final static char QUOT[] = { '\"' };
  private final static char QUOT_ENC[] = { '&', 'q', 'u', 'o', 't', ';' };

  private final static char CHR_ASTERISK = '*';
  private final static char CHR_QUESTIONMARK = '?';

  /**
   * Encodes the string to comply with SGML rules. The characters "&", "<", ">" and """
   * are replaced by their entities.
   * @param input
   * @return encoded string
   */
  public static String encodeForSGML(String input) {
    char[] work = input.toCharArray();
    // '&' must be encoded first. Otherwise the '&' of the entities added later would be encoded
    // again, turning "<" into "&amp;lt;".
    work = replaceAll(work, AMP, AMP_ENC, 0, work.length);
    work = replaceAll(work, LT, LT_ENC, 0, work.length);
    work = replaceAll(work, GT, GT_ENC, 0, work.length);
    work = replaceAll(work, QUOT, QUOT_ENC, 0, work.length);
    return new String(work);
  }

  /**
   * Escape the chracters of a string for inclusion in JavaScript.
   */
  public static String jsEncode(String s) {
    if (s == null)
      return null;
    // The initial capacity is double the length. Entities of up to five chars can still make the
    // buffer grow.
    StringBuffer result = new StringBuffer(s.length() * 2);

    char c;
    int len = s.length();
    for (int i = 0; i < len; i++) {
      c = s.charAt(i);
      // Applies JavaScript backslash escapes and the HTML entities for '&', '<' and '>' in a
      // single pass.
      switch (c) {
      case '\"':
        result.append("\\\"");
        break;
      case '\\':
        result.append("\\\\");
        break;
      case '\b':
        result.append("\\b");
        break;
      case '\f':
        result.append("\\f");
        break;
      case '\n':
        result.append("\\n");
        break;
      case '\r':
        result.append("\\r");
        break;
      case '\t':
        result.append("\\t");
        break;
      case '\'':
        result.append("\\'");
        break;
      case '&':
        result.append("&amp;");
        break;
      case '<':
        result.append("&lt;");
        break;
      case '>':
        result.append("&gt;");
        break;
      default:
        result.append(c);
        break;
      }
    }
    return result.toString();
  }

  /**
   * Converts text with SGML (XML) entities back to binary form.
   * @param input
   * @return converted string
   */
  public static String decodeFromSGML(String input) {
    char[] work = input.toCharArray();
    work = replaceAll(work, QUOT_ENC, QUOT, 0, work.length);
    work = replaceAll(work, GT_ENC, GT, 0, work.length);
    work = replaceAll(work, LT_ENC, LT, 0, work.length);
    // "&amp;" must be decoded last, so "&amp;lt;" becomes the literal text "&lt;" rather than "<".
    work = replaceAll(work, AMP_ENC, AMP, 0, work.length);
    return new String(work);
  }

  /**
   * Scan the search string for wildcard characters (*,?). If none are found the string
   * is extended with leading and/or trailing wildcard characters. Otherwise the original
   * string is retured. A StringBuffer may be passed to be reused (without reinstantiating
   * it) or <code>null</code> to instantiate the buffer on the fly.
   * @param pattern search string to be scanned and extended
   * @param prependAsterisk prepend a wildcard to the left
   * @param appendAsterisk append a wildcard to the right
   * @param buffer optional StringBuffer to be reused (null to instantiate)
   * @return extended string or original string if a wildcard was found
   */
  public static String semiIntelligentSearchExtension(String pattern, boolean prependAsterisk,
      boolean appendAsterisk, StringBuffer buffer) {
    if (nullOrEmpty(pattern))
      return pattern;

    if (pattern.indexOf(CHR_ASTERISK) >= 0 || pattern.indexOf(CHR_QUESTIONMARK) >= 0)
      return pattern; // Has wildcards. Do not modify.
    if (!prependAsterisk && !appendAsterisk)
      return pattern;

    // A reused buffer is cleared, so its previous contents are lost. Example: "abc" with both
    // flags gives "*abc*".
    if (buffer == null)
      buffer = new StringBuffer(pattern.length() + 2);
    else
      buffer.setLength(0); // Reset
    if (prependAsterisk)
      buffer.append('*');
    buffer.append(pattern);
    if (appendAsterisk)
      buffer.append('*');
    return buffer.toString();
  }

}
