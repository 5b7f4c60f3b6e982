/*
 * Checks the LDAP filter strings built from version ranges, property maps and service classes.
 */
package org.renlavia.osgi.commons.utilities;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.renlavia.osgi.commons.metadata.VersionRange;

public class LdapFilterUtilsTest {

  @Test
  public void buildsFiltersFromVersionRanges() {
    // An inclusive lower bound becomes >= and an exclusive upper bound becomes a negated >=, so
    // [1.0.0,2.0.0) gives the conjunction shown.
    assertEquals("(&(version>=1.0.0)(!(version>=2.0.0)))",
      LdapFilterUtils.toLdapFilterExpression(new VersionRange("[1.0.0,2.0.0)")));
    // toLdapFilter takes the attribute name. Here the exclusive lower bound becomes a negated <=
    // and the inclusive upper bound a plain <=.
    assertEquals("(&(!(bundle-version<=1.0.0))(bundle-version<=2.0.0))",
      new VersionRange("(1.0.0,2.0.0]").toLdapFilter("bundle-version"));
    assertEquals("(version>=1.2.0)",
      LdapFilterUtils.toLdapFilterExpression(new VersionRange("1.2")));
  }

  @Test
  public void buildsFiltersFromPropertyMaps() {
    Map<String, String> properties = new LinkedHashMap<String, String>();
    properties.put("objectAttrib", "networkObject");
    properties.put("skipped", null);
    properties.put("version", "[2.0.1,3.0.1)");
    // Entries with null values are dropped, a range-shaped value expands to its range filter, and
    // several terms are joined under &.
    assertEquals("(&(objectAttrib=networkObject)(&(version>=2.0.1)(!(version>=3.0.1))))",
      LdapFilterUtils.createFilterExpression(properties));

    assertEquals("(a=1)", LdapFilterUtils.createFilterExpression(Collections.singletonMap("a", "1")));
    // A range with an empty end keeps only its other bound: (1.0, ) becomes a negated <= and
    // [,2.0] a plain <=.
    assertEquals("(!(v<=1.0))",
      LdapFilterUtils.createFilterExpression(Collections.singletonMap("v", "(1.0, )")));
    assertEquals("(v<=2.0)",
      LdapFilterUtils.createFilterExpression(Collections.singletonMap("v", "[,2.0]")));
    // A map with no non-null value gives the empty string.
    assertEquals("", LdapFilterUtils.createFilterExpression(Collections.singletonMap("a", (String) null)));
  }

  @Test
  public void buildsServiceClassFilters() {
    assertEquals("(objectClass=java.lang.Runnable)",
      LdapFilterUtils.createServiceClassFilterExpression(Runnable.class));
    assertEquals("(&(objectClass=java.lang.Runnable)(a=1))",
      LdapFilterUtils.createServiceClassFilterExpression(Runnable.class,
        Collections.singletonMap("a", "1")));
    // A blank extra filter adds nothing, leaving the objectClass term alone.
    assertEquals("(objectClass=java.lang.Runnable)",
      LdapFilterUtils.createServiceClassFilterExpression(Runnable.class, " "));
  }
}
