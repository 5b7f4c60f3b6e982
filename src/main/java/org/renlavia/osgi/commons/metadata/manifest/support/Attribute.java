/*
 * Holds one clause attribute: a name and value fixed at construction, plus a mandatory flag that
 * the two-argument constructor leaves false.
 */
package org.renlavia.osgi.commons.metadata.manifest.support;

/**
 * A named attribute ({@code name=value}) of a manifest header clause.
 */
public class Attribute {

  private final String name;
  private final String value;
  /**
   * Not final, unlike name and value, so the flag can still be set after the attribute is built.
   */
  private boolean mandatory;

  public Attribute(String name, String value, boolean mandatory) {
    this.name = name;
    this.value = value;
    this.mandatory = mandatory;
  }

  public Attribute(String name, String value) {
    this(name, value, false);
  }

  public String getValue() {
    return value;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }
}
