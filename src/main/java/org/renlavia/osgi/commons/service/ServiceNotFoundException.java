package org.renlavia.osgi.commons.service;

/**
 * <p>
 * Use this exception to indicate that an OSGi Service lookup done using the
 * class deemed as the Service interface returned no Service.
 * </p>
 * <p>
 * This exception should be used hand-in-hand with an appropriate OSGi Service
 * lookup invocation that does <b>NOT</b> already throw a
 * {@link ServiceNotFoundException}.
 * </p>
 */
public class ServiceNotFoundException extends RuntimeException {

  /**
   * Same scheme as ManifestHeaders: it stays fixed while the fully qualified class name is
   * unchanged.
   */
  private static final long serialVersionUID =
    ("urn:" + ServiceNotFoundException.class.getName()).hashCode();

  public ServiceNotFoundException(Class<?> serviceInterface) {
    // serviceInterface must be non-null, because getName is called while the message is built.
    super(String.format("Could not acquire a reference to a Service that is "
      + "published under the '%s' interface", serviceInterface.getName()));
  }

  public ServiceNotFoundException(String message) {
    super(message);
  }
}
