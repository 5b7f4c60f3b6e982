package org.renlavia.osgi.commons.utilities;

import java.util.Map;

import org.renlavia.osgi.commons.metadata.VersionRange;
import org.osgi.framework.Constants;

/**
 * <p>
 * LDAP filter utilities and other expression resolving
 * </p>
 */
public abstract class LdapFilterUtils {

  /**
   * Utility method to create an LDAP pattern to be used in combination with
   * {@link org.osgi.framework.BundleContext#createFilter(String)} which
   * involves the "version" property attribute as it pertains to OSGi packages
   * 
   * @param versionRange
   *          A {@link VersionRange}
   * @return an OSGi-compatible LDAP pattern
   * @see #toLdapFilterExpression(VersionRange, String)
   */
  public static String toLdapFilterExpression(VersionRange versionRange) {
    Assert.notNull(versionRange, "Argument 'versionRange' can not be null");

    // Uses the "version" attribute. For example, [1.0,2.0) becomes
    // (&(version>=1.0)(!(version>=2.0))).
    return toLdapFilterExpression(versionRange, "version");
  }

  /**
   * <p>
   * Utility method to create an LDAP pattern to be used in combination with
   * {@link org.osgi.framework.BundleContext#createFilter(String)} which
   * involves a {@code expressionParamName} property attribute.
   * </p>
   * 
   * @param versionRange
   *          A {@link VersionRange}
   * @param expressionParamName
   *          the property attribute name, must have text
   * @return an OSGi-compatible LDAP expression
   */
  public static String toLdapFilterExpression(VersionRange versionRange,
      String expressionParamName) {
    Assert.notNull(versionRange, "Argument 'versionRange' can not be null");
    Assert.hasText(expressionParamName, "Argument 'expressionParamName' can not be empty text");

    String lowVersionCondition = null;

    if (versionRange.isLowVersionInclusive()) {
      lowVersionCondition =
        String.format("(%s>=%s)", expressionParamName,
          versionRange.getLowVersion());
    } else {
      // LDAP filters have no strict > or < operator, so an exclusive bound is written as the
      // negation of the inclusive opposite. An exclusive low 1.0 becomes (!(version<=1.0)).
      lowVersionCondition =
        String.format("(!(%s<=%s))", expressionParamName,
          versionRange.getLowVersion());
    }

    // No high version means no upper bound, and the low condition alone is returned.
    if (versionRange.getHighVersion() == null) {
      return lowVersionCondition;
    }

    String highVersionCondition = null;

    if (versionRange.isHighVersionInclusive()) {
      highVersionCondition =
        String.format("(%s<=%s)", expressionParamName,
          versionRange.getHighVersion());
    } else {
      highVersionCondition =
        String.format("(!(%s>=%s))", expressionParamName,
          versionRange.getHighVersion());
    }

    return String.format("(&%s%s)", lowVersionCondition, highVersionCondition);
  }

  /**
   * <p>
   * Utility method to create an LDAP pattern to be used in combination with
   * {@link org.osgi.framework.BundleContext#createFilter(String)} by combining
   * name-value pairs into name-value filters and concatenating them.
   * </p>
   * <p>
   * Entries with a {@code null} value are skipped. Values enclosed in
   * {@code [} or {@code (} and {@code ]} or {@code )}, such as
   * {@code [1.0,2.0)}, are turned into range filters.
   * </p>
   * <p>
   * If more than one filter results, they are combined with the {@code (&...)}
   * concatenation operator. If no filter results the empty {@link String} is
   * returned.
   * </p>
   * <p>
   * For example, the entries {@code objectAttrib = networkObject} and
   * {@code version = [2.0.1,3.0.1)} result in:
   * </p>
   * 
   * <pre>
   * (&(objectAttrib=networkObject)(&(version>=2.0.1)(!(version>=3.0.1))))
   * </pre>
   * 
   * @param filterParameters
   *          A map of filter parameter/value pairs, with the parameter name
   *          forming the left-side part of the filter and the value the
   *          right-side part of the filter
   * @return an OSGi-compatible LDAP filter expression
   * @see #toLdapFilterExpression(VersionRange, String)
   */
  public static String createFilterExpression(Map<String, String> filterParameters) {

    Assert.notNull(filterParameters, "Argument 'filterParameters' can not be null");

    StringBuffer filtersCombined = new StringBuffer();
    int filtersCount = 0;

    for (Map.Entry<String, String> filterParam : filterParameters.entrySet()) {

      String value = filterParam.getValue();

      // this could be null because service properties can be null as well
      if (value != null) {

        // value must be non-empty here. isRangeValue reads its first character, so "" throws
        // StringIndexOutOfBoundsException.
        if (isRangeValue(value)) {
          filtersCombined.append(formRangeFilterExpression(
            filterParam.getKey(), value));

        } else {
          // Key and value go in verbatim, so a value such as abc* acts as an LDAP substring
          // pattern.
          filtersCombined.append(String.format("(%s=%s)", filterParam.getKey(),
            filterParam.getValue()));
        }

        filtersCount++;
      }
    }

    // Filters follow the map's iteration order. A single filter is returned bare: {a=1} gives
    // (a=1), while {a=1, b=2} gives (&(a=1)(b=2)).
    if (filtersCount > 0) {

      if (filtersCount == 1) {
        return filtersCombined.toString();
      }

      // prepend (& - OSGi expression '&' concatenation operator
      filtersCombined.insert(0, "(&");
      // append )
      filtersCombined.append(")");

      return filtersCombined.toString();

    } else {
      // Reached for an empty map or one holding only null values.
      return "";
    }
  }

  public static String createServiceClassFilterExpression(Class<?> serviceClass) {
    return createServiceClassFilterExpression(serviceClass, (String) null);
  }

  public static String createServiceClassFilterExpression(Class<?> serviceClass,
      Map<String, String> filterParameters) {
    return createServiceClassFilterExpression(serviceClass,
      createFilterExpression(filterParameters));
  }

  public static String createServiceClassFilterExpression(Class<?> serviceClass, String serviceFilter) {
    Assert.notNull(serviceClass, "Argument 'serviceClass' can not be null");

    if (!StringUtils.hasText(serviceFilter)) {
      // For example, (objectClass=java.lang.Runnable).
      return String.format("(%s=%s)", Constants.OBJECTCLASS,
        serviceClass.getName());
    }

    // serviceFilter is appended as is and must already be a parenthesized filter, e.g.
    // (&(objectClass=java.lang.Runnable)(a=1)).
    return String.format("(&(%s=%s)%s)", Constants.OBJECTCLASS,
      serviceClass.getName(), serviceFilter);
  }

  static boolean isRangeValue(String value) {

    // Only the first and last characters are checked. formRangeFilterExpression then requires a
    // comma between the bounds.
    if ((value.charAt(0) == '[' || value.charAt(0) == '(')
      && (value.charAt(value.length() - 1) == ']' || value.charAt(value.length() - 1) == ')')) {

      return true;
    }

    return false;
  }

  static String formRangeFilterExpression(String key, String value) {

    boolean minIncluded = value.charAt(0) == '[';
    boolean maxIncluded = value.charAt(value.length() - 1) == ']';

    // Exactly one comma is expected. Without one, values[1] throws ArrayIndexOutOfBoundsException.
    String[] values = value.split("[,]");

    // Strips the bracket and surrounding whitespace: "[1.0, 2.0)" gives minValue 1.0 and maxValue
    // 2.0.
    String minValue = values[0].substring(1).trim();
    String maxValue = values[1].substring(0, values[1].length() - 1).trim();

    // A side without text leaves that end open, so "[1.0,)" gives (key>=1.0).
    boolean minHasValue = StringUtils.hasText(minValue);
    boolean maxHasValue = StringUtils.hasText(maxValue);

    StringBuffer result = new StringBuffer();

    if (minHasValue) {
      String pattern = minIncluded ? "(%s>=%s)" : "(!(%s<=%s))";
      result.append(String.format(pattern, key, minValue));
    }

    if (maxHasValue) {
      String pattern = maxIncluded ? "(%s<=%s)" : "(!(%s>=%s))";
      result.append(String.format(pattern, key, maxValue));
    }

    // if we have min and max version, create a combined LDAP filter
    if (minHasValue && maxHasValue) {
      // With both bounds present, [1.0,2.0) gives (&(key>=1.0)(!(key>=2.0))).
      result.insert(0, "(&"); // prepend (& - concatenation operator
      result.append(")"); // append )
    }

    return result.toString();
  }
}
