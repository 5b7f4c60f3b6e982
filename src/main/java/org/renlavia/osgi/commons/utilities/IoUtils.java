package org.renlavia.osgi.commons.utilities;

import java.io.Closeable;

public class IoUtils {

  /**
   * Closes the argument if it is not {@code null}, ignoring any failure
   * 
   * @param closeable
   */
  public static void closeIfPossible(Closeable closeable) {
    // Null is a no-op, so callers can close in finally blocks whether or not opening succeeded.
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Throwable t) {
        // failures on close are deliberately ignored
      }
    }
  }
}
