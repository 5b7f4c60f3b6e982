/*
 * Holds one clause as a list of paths plus directive and attribute maps keyed by name. The getters
 * return the live collections and the setters store the given ones, so callers share them with the
 * clause; only the copying constructor builds new containers.
 */
package org.renlavia.osgi.commons.metadata.manifest.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OsgiHeaderClause {

  private List<String> paths = new ArrayList<String>();

  public List<String> getPaths() {
    return paths;
  }

  public void setPaths(List<String> paths) {
    this.paths = paths;
  }

  private Map<String, Directive> directivesMap = new HashMap<String, Directive>();

  public Map<String, Directive> getDirectivesMap() {
    return directivesMap;
  }

  public void setDirectivesMap(Map<String, Directive> directivesMap) {
    this.directivesMap = directivesMap;
  }

  private Map<String, Attribute> attributesMap = new HashMap<String, Attribute>();

  public Map<String, Attribute> getAttributesMap() {
    return attributesMap;
  }

  public void setAttributesMap(Map<String, Attribute> attributesMap) {
    this.attributesMap = attributesMap;
  }

  public OsgiHeaderClause() {}

  public OsgiHeaderClause(String[] paths,
      Map<String, Directive> directivesMap,
      Map<String, Attribute> attributesMap) {
    // Arrays.asList gives a fixed-size view of the array, so adding a path throws and writes to
    // the array show through.
    setPaths(Arrays.asList(paths));
    setDirectivesMap(directivesMap);
    setAttributesMap(attributesMap);
  }

  public OsgiHeaderClause(OsgiHeaderClause clause) {
    // The copies are shallow: new containers holding the same Directive and Attribute objects.
    setPaths(new ArrayList<String>(clause.getPaths()));
    setDirectivesMap(new HashMap<String, Directive>(clause.getDirectivesMap()));
    setAttributesMap(new HashMap<String, Attribute>(clause.getAttributesMap()));
  }
}
