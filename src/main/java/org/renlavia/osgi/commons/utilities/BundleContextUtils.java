package org.renlavia.osgi.commons.utilities;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Miscellaneous utilities related to {@link BundleContext}s
 */
public final class BundleContextUtils {

  /**
   * Searches for a {@link Bundle} reference installed in the OSGi container
   * whose {@link Bundle#getLocation()} value matches {@code bundleLocation},
   * ignoring case
   * 
   * @param bundleLocation
   *          a {@link Bundle} location
   * @param bundleContext
   * @return a {@link Bundle} reference or {@code null} if one matching the
   *         {@code bundleLocation} was not found
   */
  public static Bundle findBundleByLocation(String bundleLocation,
      BundleContext bundleContext) {

    // Scans all installed bundles in order, and the first match wins.
    for (Bundle bundle : bundleContext.getBundles()) {

      // bundleLocation must be non-null. Matching ignores case, so "FILE:/a.jar" finds a bundle at
      // "file:/a.jar".
      if (bundleLocation.equalsIgnoreCase(bundle.getLocation())) {
        return bundle;
      }
    }

    return null;
  }

  // not meant to be instantiated
  private BundleContextUtils() {}
}
