/*
 * Turns an export clause into package names, an OSGi framework Version and four comma-separated
 * directive lists. The public constructor hands the clause to the superclass, then
 * initializeProperties copies every path, splits each list directive that is present, and picks
 * the version. Nothing is written back into the maps, and absent list directives leave their
 * fields as empty arrays.
 */
package org.renlavia.osgi.commons.metadata.manifest.elements;

import org.renlavia.osgi.commons.metadata.manifest.support.Attribute;
import org.renlavia.osgi.commons.metadata.manifest.support.Directive;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;
import org.renlavia.osgi.commons.utilities.StringUtils;
import org.osgi.framework.Version;

public class PackageExportClause extends OsgiHeaderClause {
	// Properties
	private String[] packageNames;
	private Version version;
	
	protected void setPackageNames(final String[] packageNames) {
		this.packageNames = packageNames;
	}

	protected void setVersion(final Version version) {
		this.version = version;
	}
	
	public String[] getPackageNames() {
		return packageNames;
	}
	
	public Version getVersion() {
		return version;
	}
	
	// Uses - dependencies between export packages
	private String[] uses = new String[0];
	
	public String[] getUses() {
		return uses;
	}
	
	protected void setUses(final String[] packageNames) {
		this.uses = packageNames;
	}

	// Include & Exclude
	private String[] include = new String[0];
	
	public String[] getInclude() {
		return include;
	}

	protected void setInclude(final String[] include) {
		this.include = include;
	}
	
	private String[] exclude = new String[0];
	
	public String[] getExclude() {
		return exclude;
	}

	protected void setExclude(final String[] exclude) {
		this.exclude = exclude;
	}
	
	// Mandatory
	private String[] mandatory = new String[0];
	
	public String[] getMandatory() {
		return mandatory;
	}
	
	protected void setMandatory(final String[] mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isExtensionAttribute(final String attributeName) {
		// Both version spellings are excluded, since either one can set the exported version.
		return !VERSION_ATTRIBUTE.equals(attributeName) && !SPECIFICATION_VERSION_ATTRIBUTE.equals(attributeName);
	}
	
	// OsgiHeaderClause subclasses protected constructor
	protected PackageExportClause() {
		super();
	}
	
	public PackageExportClause(final OsgiHeaderClause exportPackageHeaderClause) {
		super(exportPackageHeaderClause);
		initializeProperties();
	}
	
	protected void initializeProperties() {
		setPackageNames(getPaths().toArray(new String[0]));
		if (getDirectivesMap().containsKey(USES_DIRECTIVE)) {
			// Each list directive's value is split on commas by StringUtils.splitString.
			setUses(StringUtils.splitString(getDirectivesMap().get(USES_DIRECTIVE).getValue(), ','));
		}
		if (getDirectivesMap().containsKey(INCLUDE_DIRECTIVE)) {
			setInclude(StringUtils.splitString(getDirectivesMap().get(INCLUDE_DIRECTIVE).getValue(), ','));
		}
		if (getDirectivesMap().containsKey(EXCLUDE_DIRECTIVE)) {
			setExclude(StringUtils.splitString(getDirectivesMap().get(EXCLUDE_DIRECTIVE).getValue(), ','));
		}
		if (getDirectivesMap().containsKey(MANDATORY_DIRECTIVE)) {
			setMandatory(StringUtils.splitString(getDirectivesMap().get(MANDATORY_DIRECTIVE).getValue(), ','));
		}
		// version wins over specification-version, which is read only when version is absent.
		// Version.parseVersion throws IllegalArgumentException on a malformed value, and "1.2"
		// parses as 1.2.0.
		if (getAttributesMap().containsKey(VERSION_ATTRIBUTE)) {
			setVersion(Version.parseVersion(getAttributesMap().get(VERSION_ATTRIBUTE).getValue()));
		} else if (getAttributesMap().containsKey(SPECIFICATION_VERSION_ATTRIBUTE)) {
			setVersion(Version.parseVersion(getAttributesMap().get(SPECIFICATION_VERSION_ATTRIBUTE).getValue()));
		} else {
			// With neither attribute present, the version is Version.emptyVersion, 0.0.0.
			setVersion(Version.emptyVersion);
		}
	}
	
	// Known Literal(s)
	public static final String USES_DIRECTIVE = "uses";
	public static final String INCLUDE_DIRECTIVE = "include";
	public static final String EXCLUDE_DIRECTIVE = "exclude";
	public static final String MANDATORY_DIRECTIVE = "mandatory";
	public static final String VERSION_ATTRIBUTE = "version";
	public static final String SPECIFICATION_VERSION_ATTRIBUTE = "specification-version";
}
