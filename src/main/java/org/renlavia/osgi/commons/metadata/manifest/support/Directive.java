/*
 * Holds one clause directive as an immutable name and value pair; only the value is exposed.
 */
package org.renlavia.osgi.commons.metadata.manifest.support;

/**
 * A named directive ({@code name:=value}) of a manifest header clause.
 */
public class Directive {

  private final String name;
  private final String value;

  public Directive(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
