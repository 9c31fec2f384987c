package com.jrummyapps.android.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

  /**
   * The alternatives overlap, and \s* then swallows any run that follows, so one match covers a
   * whole stretch of whitespace, including no-break spaces.
   */
  private static final Pattern whitespacePattern = Pattern.compile("(?: |\\u00A0|\\s|[\\s&&[^ ]])\\s*");

  /**
   * <p>Abbreviates a String using ellipses. This will turn
   * "Now is the time for all good men" into "Now is the time for..."</p>
   *
   * <p>Specifically:</p>
   * <ul>
   *   <li>If {@code str} is less than {@code maxWidth} characters
   *       long, return it.</li>
   *   <li>If {@code maxWidth} is less than {@code 4}, return it unchanged.</li>
   *   <li>Else abbreviate it to <code>(substring(str, 0, max-3) + "...")</code>.</li>
   *   <li>In no case will it return an abbreviated String of length greater than
   *       {@code maxWidth}.</li>
   * </ul>
   *
   * @param text the String to check, may be null.
   * @param maxWidth maximum length of result String; smaller than 4 leaves the String unchanged.
   * @return abbreviated String, {@code null} if null String input.
   */
  public static String abbreviate(String text, int maxWidth) {
    return abbreviateWithOffset(text, 0, maxWidth);
  }

  /**
   * <p>Abbreviates a String using ellipses. This will turn
   * "Now is the time for all good men" into "...is the time for..."</p>
   *
   * <p>Works like {@code abbreviate(String, int)}, but allows you to specify
   * a "left edge" offset.  Note that this left edge is not necessarily going to
   * be the leftmost character in the result, or the first character following the
   * ellipses, but it will appear somewhere in the result.
   *
   * <p>In no case will it return an abbreviated String of length greater than
   * {@code maxWidth}.</p>
   *
   * @param text the String to check, may be null.
   * @param offset left edge of source String.
   * @param maxWidth maximum length of result String; smaller than 4 leaves the String unchanged.
   * @return abbreviated String, {@code null} if null String input.
   * @throws IllegalArgumentException if an offset is needed and the width is less than 7.
   */
  public static String abbreviateWithOffset(String text, int offset, int maxWidth) {
    if (text == null)
      return null;

    if (maxWidth >= 4 && text.length() > maxWidth) {
      if (offset > text.length())
        offset = text.length();

      // This pulls the offset back so that the tail still fills maxWidth-3 characters. Example:
      // length 20, maxWidth 10, offset 18 becomes 13.
      if ((text.length() - offset) < (maxWidth - 3))
        offset = text.length() - (maxWidth - 3);

      // For small offsets only a few leading characters would be dropped, so the text is cut at
      // the right-hand end only.
      if (offset <= 4) {
        return text.substring(0, maxWidth - 3) + "...";
      }

      // With an offset there can be an ellipsis on both sides, which needs at least 3+1+3
      // characters.
      if (maxWidth < 7) {
        throw new IllegalArgumentException("Minimum abbreviation width with offset is 7");
      }

      if ((offset + (maxWidth - 3)) < text.length()) {
        // This recursion has offset 0, so it can only add a trailing ellipsis.
        return "..." + abbreviate(text.substring(offset), (maxWidth - 3));
      }

      return "..." + text.substring(text.length() - (maxWidth - 3));
    }
    return text;
  }

  /**
   * Capitalizes the first letter of every word in a phrase.
   *
   * @param phrase The phrase to capitalize.
   * @return The capitalized String.
   */
  public static String capitalizeWords(String phrase) {
    if (isEmpty(phrase)) {
      return phrase;
    }
    char[] array = phrase.toCharArray();
    String result = "";
    // Starting as true makes the first letter of the phrase upper case. Only whitespace starts a
    // new word, so with "o'neil" only the "o" is capitalized.
    boolean foundFirstLetter = true;
    for (char c : array) {
      if (foundFirstLetter && Character.isLetter(c)) {
        result += Character.toUpperCase(c);
        foundFirstLetter = false;
      } else if (Character.isWhitespace(c)) {
        foundFirstLetter = true;
        result += c;
      } else {
        result += c;
      }
    }
    return result;
  }

  /**
   * Convenience method for case insensitive contains.
   *
   * @param str1 The first string.
   * @param str2 The second string.
   * @return Does the first string contain the second?
   */
  public static boolean containsIgnoreCase(String str1, String str2) {
    return str1 != null && str2 != null && toLowerCase(str1).contains(toLowerCase(str2));
  }

  /**
   * Checks if a CharSequence is empty ("") or null.
   *
   * @param cs The CharSequence to check, may be null.
   * @return Is the CharSequence empty or null?
   */
  public static boolean isEmpty(CharSequence cs) {
    return cs == null || cs.length() == 0;
  }

  /**
   * Converts String to lower case
   */
  public static String toLowerCase(String str) {
    // A fixed locale avoids locale-specific mappings such as the Turkish dotless i.
    return str == null ? null : str.toLowerCase(Locale.ENGLISH);
  }

  /**
   * Converts String to upper case
   */
  public static String toUpperCase(String str) {
    return str == null ? null : str.toUpperCase(Locale.ENGLISH);
  }

  /**
   * Converts byte array to hex string
   */
  public static String toHexString(byte[] bytes) {
    if (bytes == null)
      return null;
    else {
      BigInteger bi = new BigInteger(1, bytes);
      String format = bi.toString(16);
      // BigInteger drops leading zeros; they are put back so each byte gives two digits. Example:
      // {0x00,0x01} gives "1", which is padded to "0001".
      while (format.length() < bytes.length * 2) {
        format = "0" + format;
      }
      return format.length() % 2 == 0 ? toUpperCase(format) : "0" + toUpperCase(format);
    }
  }

  /**
   * Returns the message digest of the given byte array using the given algorithm
   */
  public static byte[] digest(byte[] bytes, String algorithm) {
    byte[] hashed = null;
    try {
      MessageDigest digester = MessageDigest.getInstance(algorithm);
      digester.update(bytes);
      hashed = digester.digest();
    } catch (NoSuchAlgorithmException e) {

    }
    // Returns null for an unknown algorithm name.
    return hashed;
  }
}
