package org.renlavia.osgi.commons.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renlavia.osgi.commons.utilities.LdapFilterUtils;
import org.renlavia.osgi.commons.utilities.ServiceUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * <p>
 * OSGi Service lookups consist of defining a Service interface and,
 * optionally, applying an LDAP filtering expression to them. This class offers
 * the functionality to register a {@link ServiceListener} with the OSGi
 * framework in order to keep track of the last looked up, available,
 * {@link ServiceReference}'s service.
 * </p>
 * <p>
 * It also offers a method to perform a lookup and retrieve a reference to a
 * service instance based on those set parameters.
 * </p>
 * <p>
 * Finally, it offers the user the ability to add a
 * {@link SingleServiceListener} callback who will be notified by a
 * {@link ServiceListener} upon changes that affected the service.
 * </p>
 */
public class SingleServiceReferenceManager implements ServiceListener {

  /**
   * <p>
   * A SingleServiceListener receives the newly looked up OSGi Service instance
   * every time a framework {@link ServiceEvent} changes the looked up Service
   * </p>
   */
  public interface SingleServiceListener {

    /**
     * Notification invoked upon any interesting {@link ServiceEvent} that
     * changed the looked up {@link ServiceReference}'s {@link Object}
     * reference
     * 
     * @param serviceInstance
     *          the newly looked up service instance, or {@code null} if none
     *          is available
     */
    void serviceChanged(Object serviceInstance);
  }

  /**
   * All four fields are set in the constructor before the listener is registered, so
   * serviceChanged never sees them unset.
   */
  private final BundleContext bundleContext;
  private final Filter serviceFilter;
  private final Class<?> serviceInterface;
  private final String servicePropertiesFilter;

  /**
   * Holds the last instance from a lookup that updated it. serviceChanged compares new lookups
   * against it by identity.
   */
  private Object lastRetrievedService;

  /**
   * <p>
   * Notification of {@link ServiceEvent#REGISTERED} and
   * {@link ServiceEvent#UNREGISTERING} {@link ServiceEvent}s matching the
   * Service query. If a lookup then yields a different service instance, all
   * {@link SingleServiceListener}s are notified of it.
   * </p>
   * 
   * {@inheritDoc}
   */
  @Override
  public void serviceChanged(ServiceEvent serviceEvent) {

    // Only registrations and unregistrations of matching services trigger a lookup. MODIFIED
    // events are ignored, even when a property change alters which service matches.
    if (isRelatedServiceEvent(serviceEvent)
      && (serviceEvent.getType() == ServiceEvent.REGISTERED || serviceEvent
        .getType() == ServiceEvent.UNREGISTERING)) {

      // Passing false keeps the previous value in place for the identity check below; the new
      // value is stored only if it differs.
      Object service = retrieveService(false);

      // This is an identity comparison: getting the same instance again, or null again, notifies
      // nobody.
      if (service != getLastRetrievedService()) {
        setLastRetrievedService(service);

        // Listeners run in the order they were added, on the thread delivering the framework
        // event. The loop walks a snapshot, so a listener added or removed meanwhile, even from
        // a callback, changes only later notifications.
        for (SingleServiceListener listener : getSingleServiceListeners()) {
          try {
            listener.serviceChanged(service);
          } catch (Throwable t) {
            // a failing listener must not keep the others from being notified
          }
        }
      }
    }
  }

  /**
   * Retrieves the LDAP parameters set on
   * {@link #SingleServiceReferenceManager(Class, Map, BundleContext)} or
   * {@link #SingleServiceReferenceManager(Class, String, BundleContext)} and
   * immediately looks the OSGi service up using the framework.
   * 
   * @return a best-candidate service {@link Object} based on the LDAP
   *         criteria parameters defined setting up the
   *         {@link SingleServiceReferenceManager}
   */
  public Object retrieveService() {
    // Updates lastRetrievedService, so later events notify listeners only when a lookup yields an
    // instance different from this one.
    return retrieveService(true);
  }

  /**
   * Adds a specific {@link SingleServiceListener} callback to be notified
   * when changes affect the looked up {@link ServiceReference} service
   * instance
   * 
   * @param singleServiceListener
   *          the {@link SingleServiceListener} callback
   */
  public void addListener(
    SingleServiceListener singleServiceListener) {
    // Duplicates are allowed. A listener added twice is notified twice, and each removeListener
    // call drops one occurrence.
    getSingleServiceListeners().add(singleServiceListener);
  }

  /**
   * Removes a specific {@link SingleServiceListener} callback to be notified
   * when changes affect the looked up {@link ServiceReference} service
   * instance
   * 
   * @param singleServiceListener
   *          the {@link SingleServiceListener} callback
   */
  public void removeListener(
    SingleServiceListener singleServiceListener) {
    getSingleServiceListeners().remove(singleServiceListener);
  }

  /**
   * Removes this manager as a framework {@link ServiceListener}: no
   * {@link SingleServiceListener} is notified after it
   */
  public void close() {
    getBundleContext().removeServiceListener(this);
  }

  /**
   * Retrieves a Service {@link Object} for the pre-set LDAP criteria setting
   * and, if requested, stores it as the {@link #lastRetrievedService}
   * 
   * @param updateLastRetrievedService
   *          {@code true} to update the {@link #lastRetrievedService} member
   * @return a matching service object or {@code null} if one is not found
   * @see #retrieveService()
   */
  protected Object retrieveService(boolean updateLastRetrievedService) {

    ServiceReference[] serviceRefs = null;

    try {
      // A null properties filter matches by interface name only. The framework returns null rather
      // than an empty array when nothing matches, and a malformed filter surfaces as an unchecked
      // RuntimeException.
      serviceRefs =
        getBundleContext().getServiceReferences(
          getServiceInterface().getName(), getServicePropertiesFilter());
    } catch (InvalidSyntaxException isex) {
      throw new RuntimeException(isex.getMessage(), isex);
    }

    // Null when nothing matches. getService can also return null if the chosen reference was
    // unregistered in the meantime.
    Object service =
      serviceRefs != null ? getBundleContext().getService(
        ServiceUtils.getBestCandidate(serviceRefs)) : null;

    if (updateLastRetrievedService) {
      setLastRetrievedService(service);
    }

    return service;
  }

  /**
   * Checks if the event's {@link ServiceReference} matches the Service
   * query's filter, i.e. it is published under the {@link #serviceInterface}
   * class and possesses the property attributes matching the filter
   * 
   * @param serviceEvent
   *          a {@link ServiceEvent} reference
   * @return {@code true} if the event concerns a matching service
   */
  protected boolean isRelatedServiceEvent(ServiceEvent serviceEvent) {
    // The filter built in the constructor tests objectClass and the property filter together.
    return getServiceFilter().match(serviceEvent.getServiceReference());
  }

  /**
   * Instantiates a {@link SingleServiceReferenceManager} using the argument
   * values and, importantly, sets itself as a {@link #serviceChanged}
   * listener. This framework callback is used to issue upcalls to the
   * {@link SingleServiceListener} callback set using
   * {@link #addListener(SingleServiceListener)}
   * 
   * @param serviceInterface
   *          the class of the Service
   * @param bundleContext
   *          an OSGi {@link BundleContext} reference
   */
  public SingleServiceReferenceManager(Class<?> serviceInterface,
      BundleContext bundleContext) {

    // With no property filter, any service published under serviceInterface matches.
    this(serviceInterface, (String) null, bundleContext);
  }

  /**
   * Instantiates a {@link SingleServiceReferenceManager} using the argument
   * values and, importantly, sets itself as a {@link #serviceChanged}
   * listener. This framework callback is used to issue upcalls to the
   * {@link SingleServiceListener} callback set using
   * {@link #addListener(SingleServiceListener)}
   * 
   * @param serviceInterface
   *          the class of the Service
   * @param servicePropertiesFilter
   *          name-value pairs to create an LDAP filter expression
   * @param bundleContext
   *          an OSGi {@link BundleContext} reference
   */
  public SingleServiceReferenceManager(Class<?> serviceInterface,
      Map<String, String> servicePropertiesFilter, BundleContext bundleContext) {

    // createFilterExpression rejects a null map with IllegalArgumentException.
    this(serviceInterface, LdapFilterUtils
      .createFilterExpression(servicePropertiesFilter), bundleContext);
  }

  /**
   * Instantiates a {@link SingleServiceReferenceManager} using the argument
   * values and, importantly, sets itself as a {@link #serviceChanged}
   * listener. This framework callback is used to issue upcalls to the
   * {@link SingleServiceListener} callback set using
   * {@link #addListener(SingleServiceListener)}
   * 
   * @param serviceInterface
   *          the class of the Service
   * @param servicePropertiesFilter
   *          an LDAP filter expression
   * @param bundleContext
   *          an OSGi {@link BundleContext} reference
   */
  public SingleServiceReferenceManager(Class<?> serviceInterface,
      String servicePropertiesFilter, BundleContext bundleContext) {

    this.bundleContext = bundleContext;
    this.serviceInterface = serviceInterface;
    this.servicePropertiesFilter = servicePropertiesFilter;

    try {

      // A malformed filter fails here, at construction, instead of on the first event or lookup.
      this.serviceFilter =
        bundleContext.createFilter(LdapFilterUtils
          .createServiceClassFilterExpression(serviceInterface,
            servicePropertiesFilter));

    } catch (InvalidSyntaxException isex) {
      throw new RuntimeException(isex.getMessage(), isex);
    }

    // Registered last, after every field is set, because events may be delivered as soon as the
    // listener is added. No filter string is passed, so every service event arrives and is
    // screened by isRelatedServiceEvent.
    bundleContext.addServiceListener(this);
  }

  /**
   * @return the bundleContext
   */
  protected BundleContext getBundleContext() {
    return bundleContext;
  }

  /**
   * @return the Service query's OSGi {@link Filter} instance
   */
  protected Filter getServiceFilter() {
    return serviceFilter;
  }

  /**
   * @return the Service class set for the Service query
   */
  protected Class<?> getServiceInterface() {
    return serviceInterface;
  }

  /**
   * @return the LDAP expresssion set for the Service query
   */
  protected String getServicePropertiesFilter() {
    return servicePropertiesFilter;
  }

  /**
   * @return the {@link #lastRetrievedService} instance
   */
  protected Object getLastRetrievedService() {
    return lastRetrievedService;
  }

  /**
   * @param lastRetrievedService
   *          the {@link #lastRetrievedService} instance to set
   */
  protected void setLastRetrievedService(Object lastRetrievedService) {
    this.lastRetrievedService = lastRetrievedService;
  }

  /**
   * Although declared after the constructors, this initializer runs before any constructor body,
   * so the list exists by the time addServiceListener makes events possible.
   */
  private List<SingleServiceListener> singleServiceListeners =
    new CopyOnWriteArrayList<SingleServiceListener>();

  /**
   * @return the singleServiceListeners
   */
  protected List<SingleServiceListener> getSingleServiceListeners() {
    return singleServiceListeners;
  }
}
