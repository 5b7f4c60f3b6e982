/*
 * Static helpers that read the service id and ranking properties of a ServiceReference. They also
 * pick the preferred reference out of several, using ServiceReferenceComparator.
 */
package org.renlavia.osgi.commons.utilities;

import java.util.Arrays;
import java.util.Collections;

import org.renlavia.osgi.commons.service.ServiceReferenceComparator;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

/**
 * Miscellaneous utilities related to {@link ServiceReference}s
 */
public final class ServiceUtils {

  /**
   * @param serviceReference
   * @return the {@link Constants#SERVICE_ID} property value
   */
  public static long getServiceId(ServiceReference serviceReference) {
    // The cast does no type check, so the property must hold a Long.
    return ((Long) serviceReference.getProperty(Constants.SERVICE_ID)).longValue();
  }

  /**
   * @param serviceReference
   * @return the {@link Constants#SERVICE_RANKING} property value, or 0 if it
   *         is absent or not an {@link Integer}
   */
  public static int getServiceRanking(ServiceReference serviceReference) {
    Object ranking = serviceReference.getProperty(Constants.SERVICE_RANKING);
    // A ranking stored as any other type, such as a Long or a String, counts as 0; instanceof is
    // also false for null.
    return ranking instanceof Integer ? ((Integer) ranking).intValue() : 0;
  }

  /**
   * @param serviceReferences
   * @return the greatest reference by {@link ServiceReferenceComparator}: the
   *         highest ranking, then the lowest id
   */
  public static ServiceReference getBestCandidate(ServiceReference[] serviceReferences) {
    // Collections.max throws NoSuchElementException on an empty array. When two references compare
    // equal, it keeps the first one found.
    return Collections.max(Arrays.asList(serviceReferences), new ServiceReferenceComparator());
  }

  // not meant to be instantiated
  private ServiceUtils() {}
}
