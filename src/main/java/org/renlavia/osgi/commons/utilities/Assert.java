package org.renlavia.osgi.commons.utilities;

import java.io.File;
import java.util.Collection;

/**
 * Static precondition checks. Each failure is an IllegalArgumentException carrying the caller's
 * message.
 */
public final class Assert {

  /**
   * Asserts object is not null
   * 
   * @param value
   *          the object to check
   * @param errorMessage
   *          error message in case of assertion does not hold
   */
  public static void notNull(Object value, String errorMessage) {
    if (value == null) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Asserts String object has text
   * 
   * @param text
   * @param errorMessage
   */
  public static void hasText(String text, String errorMessage) {
    if (!StringUtils.hasText(text)) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Asserts collection is not null nor empty
   * 
   * @param collection
   * @param errorMessage
   */
  public static void notEmpty(Collection<?> collection, String errorMessage) {
    // A null collection fails the same way as an empty one.
    if (collection == null || collection.isEmpty()) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Asserts array is not null nor empty
   * 
   * @param objects
   * @param errorMessage
   */
  public static void notEmpty(Object[] objects, String errorMessage) {
    if (objects == null || objects.length == 0) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Asserts File object exists and is a file
   * 
   * @param file
   * @param errorMessage
   */
  public static void fileExists(File file, String errorMessage) {
    // file must be non-null, otherwise this throws NullPointerException instead. An existing
    // directory fails the check.
    if (!file.exists() || !file.isFile()) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Asserts File object exists and is a directory
   * 
   * @param dir
   * @param errorMessage
   */
  public static void dirExists(File dir, String errorMessage) {
    // dir must be non-null. An existing plain file fails the check.
    if (!dir.exists() || !dir.isDirectory()) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  // not meant to be instantiated
  private Assert() {}
}
