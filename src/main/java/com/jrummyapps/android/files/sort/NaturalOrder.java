package com.jrummyapps.android.files.sort;

/**
 * Compare strings with natural order.
 */
public class NaturalOrder {

  /**
   * Tests if the given character is a digit 0..9.
   *
   * @param ch a character.
   * @return true if the given character is a digit.
   */
  private static boolean isDigit(char ch) {
    // 48 to 57 are the char codes of '0' to '9'; other Unicode digits count as non-digits.
    return ch >= 48 && ch <= 57;
  }

  /**
   * Get the substring that starts at the given position, extending up to the next "same group".
   *
   * <p>Same group means all digits or all non-digits.</p>
   *
   * @param string     a string.
   * @param stringLength  a precomputed length of {@code string}.
   * @param pos        a start position.
   * @return substring that starts at pos and is all digits or all non-digits.
   */
  private static String nextChunk(String string, int stringLength, int pos) {
    // Callers must pass pos < stringLength, because charAt(pos) is read before any bounds check.
    StringBuilder buffer = new StringBuilder();
    char ch = string.charAt(pos);
    buffer.append(ch);
    pos++;
    if (NaturalOrder.isDigit(ch)) {
      while (pos < stringLength) {
        ch = string.charAt(pos);
        if (!NaturalOrder.isDigit(ch)) {
          break;
        }
        buffer.append(ch);
        pos++;
      }
    } else {
      while (pos < stringLength) {
        ch = string.charAt(pos);
        if (NaturalOrder.isDigit(ch)) {
          break;
        }
        buffer.append(ch);
        pos++;
      }
    }
    return buffer.toString();
  }

  /**
   * Compare two strings with natural order.
   *
   * @param string1 String to compare.
   * @param string2 Another String to compare.
   * @return the comparison result, < 0 if string1 < string2, 0 if equal, > 0 if string1 > string2.
   */
  public static int compareNatural(String string1, String string2) {
    final int string1Length = string1.length();
    final int string2Length = string2.length();
    int string1Pos = 0;
    int string2Pos = 0;
    // Chunks are compared pairwise until either string runs out; then the shorter string sorts
    // first.
    while (string1Pos < string1Length && string2Pos < string2Length) {
      String chunk1 = NaturalOrder.nextChunk(string1, string1Length, string1Pos);
      string1Pos += chunk1.length();
      String chunk2 = NaturalOrder.nextChunk(string2, string2Length, string2Pos);
      string2Pos += chunk2.length();
      // Compare chunks.
      int result;
      // Numbers are compared by digit count first, then digit by digit, so "9" < "10" with no
      // integer parsing or overflow. Leading zeros count as digits, so "007" sorts after "10".
      if (NaturalOrder.isDigit(chunk1.charAt(0)) && NaturalOrder.isDigit(chunk2.charAt(0))) {
        int thatChunkLength = chunk1.length();
        result = thatChunkLength - chunk2.length();
        if (result == 0) {
          for (int i = 0; i < thatChunkLength; i++) {
            result = chunk1.charAt(i) - chunk2.charAt(i);
            if (result != 0) {
              return result;
            }
          }
        }
      } else {
        // A digit chunk against a text chunk, or two text chunks, falls back to case-insensitive
        // string order.
        result = chunk1.compareToIgnoreCase(chunk2);
      }
      if (result != 0) {
        return result;
      }
    }
    // Reached when one string is a chunk-wise prefix of the other, e.g. "a1" vs "a1b" gives -1.
    // "A" and "a" return 0 here.
    return string1Length - string2Length;
  }
}
