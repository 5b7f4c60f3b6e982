package org.renlavia.osgi.commons.service;

import java.util.Comparator;

import org.renlavia.osgi.commons.utilities.ServiceUtils;
import org.osgi.framework.ServiceReference;

/**
 * <p>
 * A {@link Comparator} for {@link ServiceReference}s making a comparison based
 * on {@link ServiceUtils#getServiceId(ServiceReference)} and
 * {@link ServiceUtils#getServiceRanking(ServiceReference)} properties
 * </p>
 * <p>
 * The {@link ServiceReference} with the higher service rank compares as the
 * greater one; for equal ranks the one with the lower service id compares as
 * the greater one.
 * </p>
 */
public class ServiceReferenceComparator implements
  Comparator<ServiceReference> {

  /**
   * Compares the specified service handles for relative order based on their
   * {@link org.osgi.framework.Constants#SERVICE_ID} and
   * {@link org.osgi.framework.Constants#SERVICE_RANKING} properties
   * 
   * @param serviceRef1
   *          the service reference to be compared
   * @param serviceRef2
   *          the service reference to compare against
   * @return a negative int if {@code serviceRef2} is better (ordered before)
   *         {@code serviceRef1}, a positive int if {@code serviceRef1} is
   *         better than {@code serviceRef2}, and zero if their service ids
   *         are equal
   */
  @Override
  public int compare(ServiceReference serviceRef1, ServiceReference serviceRef2) {
    long id1 = ServiceUtils.getServiceId(serviceRef1);
    long id2 = ServiceUtils.getServiceId(serviceRef2);

    // The same id means the same registration, so the references compare equal before ranks are
    // read.
    if (id1 == id2) {
      return 0;
    }

    int rank1 = ServiceUtils.getServiceRanking(serviceRef1);
    int rank2 = ServiceUtils.getServiceRanking(serviceRef2);

    // Uses explicit comparisons rather than rank1 - rank2, which would overflow for ranks such as
    // Integer.MIN_VALUE against Integer.MAX_VALUE.
    if (rank1 < rank2) {
      return -1;
    } else if (rank1 > rank2) {
      return 1;
    } else {
      // When ranks tie, the lower id (the earlier registration) compares greater. For ids 5 and 7
      // at rank 0, compare(ref5, ref7) is 1, so an ascending sort puts the best candidate last.
      return id1 < id2 ? 1 : -1;
    }
  }
}
