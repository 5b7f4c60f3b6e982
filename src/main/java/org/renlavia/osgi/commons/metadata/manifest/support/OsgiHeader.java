/*
 * Exposes a single header name through a read-only getter.
 */
package org.renlavia.osgi.commons.metadata.manifest.support;

public class OsgiHeader {

  private String name;

  public String getName() {
    return name;
  }
}
