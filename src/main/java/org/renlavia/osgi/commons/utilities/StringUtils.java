/*
 * Static String helpers: a blank-text check, and a split on a literal separator character that
 * trims each piece.
 */
package org.renlavia.osgi.commons.utilities;

import java.util.regex.Pattern;

/**
 * Static helpers for {@link String}s
 */
public final class StringUtils {

  /**
   * Checks that the text is not {@code null} and holds a character other than
   * white space
   * 
   * @param text
   *          the text to check, may be {@code null}
   * @return {@code true} if the text has text
   */
  public static boolean hasText(String text) {
    return text != null && text.trim().length() > 0;
  }

  /**
   * Splits the text at each {@code separator}, trimming every piece
   * 
   * @param text
   * @param separator
   * @return the pieces between the separators
   */
  public static String[] splitString(String text, char separator) {
    // Pattern.quote makes characters such as '.' or '|' split literally. String.split drops
    // trailing empty pieces, so "a,b,," gives [a, b] while "a,,b" keeps an empty middle piece.
    String[] pieces = text.split(Pattern.quote(String.valueOf(separator)));
    for (int i = 0; i < pieces.length; i++) {
      pieces[i] = pieces[i].trim();
    }
    return pieces;
  }

  // not meant to be instantiated
  private StringUtils() {}
}
