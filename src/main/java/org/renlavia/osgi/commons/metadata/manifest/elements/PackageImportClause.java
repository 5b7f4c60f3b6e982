/*
 * Turns an import clause into package names, a resolution directive, a package version range, an
 * optional bundle symbolic name and a bundle-version range. The public constructor hands the
 * clause to the superclass, then initializeProperties reads each value, falling back to defaults.
 * The resolution and version defaults are also written into the clause's maps, so the maps and
 * getters agree; the bundle-version default stays in the field only. isOptional relies on
 * resolution having been set this way.
 */
package org.renlavia.osgi.commons.metadata.manifest.elements;

import org.renlavia.osgi.commons.metadata.VersionRange;
import org.renlavia.osgi.commons.metadata.manifest.support.Attribute;
import org.renlavia.osgi.commons.metadata.manifest.support.Directive;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;

public class PackageImportClause extends OsgiHeaderClause {
	// Properties
	private String[] packageNames;
	private String resolution;
	private VersionRange version;
	private String bundleSymbolicName;
	private VersionRange bundleVersion;
	
	protected void setPackageNames(final String[] packageNames) {
		this.packageNames = packageNames;
	}

	protected void setResolution(final String resolution) {
		this.resolution = resolution;
	}

	protected void setVersion(final VersionRange version) {
		this.version = version;
	}

	protected void setBundleSymbolicName(final String bundleSymbolicName) {
		this.bundleSymbolicName = bundleSymbolicName;
	}

	protected void setBundleVersion(final VersionRange bundleVersion) {
		this.bundleVersion = bundleVersion;
	}

	public String[] getPackageNames() {
		return packageNames;
	}

	public String getResolution() {
		return resolution;
	}

	public VersionRange getVersion() {
		return version;
	}

	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	public VersionRange getBundleVersion() {
		return bundleVersion;
	}
	
	public boolean isOptional() {
		// The comparison is exact and case-sensitive, so only "optional" counts; a missing
		// directive has already been replaced by "mandatory".
		return RESOLUTION_OPTIONAL.equals(getResolution());
	}
	
	public boolean isExtensionAttribute(final String attributeName) {
		// True for any name other than the four attributes read into fields, including null.
		return !VERSION_ATTRIBUTE.equals(attributeName) && !SPECIFICATION_VERSION_ATTRIBUTE.equals(attributeName) && !BUNDLE_SYMBOLIC_NAME_ATTRIBUTE.equals(attributeName) && !BUNDLE_VERSION_ATTRIBUTE.equals(attributeName);
	}
	
	// OsgiHeaderClause subclasses protected constructor
	protected PackageImportClause() {
		super();
	}
	
	public PackageImportClause(final OsgiHeaderClause importPackageHeaderClause) {
		super(importPackageHeaderClause);
		initializeProperties();
	}

	protected void initializeProperties() {
		// Every path is kept, so one clause can import several packages under the same attributes.
		setPackageNames(getPaths().toArray(new String[0]));
		if (getDirectivesMap().containsKey(RESOLUTION_DIRECTIVE)) {
			setResolution(getDirectivesMap().get(RESOLUTION_DIRECTIVE).getValue());
		} else {
			setResolution(defaultResolutionValue());
			// Storing the default directive makes later map lookups see "mandatory" as if it had
			// been written in the clause.
			getDirectivesMap().put(RESOLUTION_DIRECTIVE, new Directive(RESOLUTION_DIRECTIVE, defaultResolutionValue()));
		}
		if (getAttributesMap().containsKey(VERSION_ATTRIBUTE)) {
			setVersion(new VersionRange(getAttributesMap().get(VERSION_ATTRIBUTE).getValue())) ;
		} else if (getAttributesMap().containsKey(SPECIFICATION_VERSION_ATTRIBUTE)) {
			setVersion(new VersionRange(getAttributesMap().get(SPECIFICATION_VERSION_ATTRIBUTE).getValue())) ;
		} else {
			setVersion(VersionRange.defaultRange()) ;
			// The default range is written back under version, not specification-version.
			getAttributesMap().put(VERSION_ATTRIBUTE, new Attribute(VERSION_ATTRIBUTE, VersionRange.defaultRange().toString()));
		}
		if (getAttributesMap().containsKey(BUNDLE_SYMBOLIC_NAME_ATTRIBUTE)) {
			// Left null when absent; no default is applied.
			setBundleSymbolicName(getAttributesMap().get(BUNDLE_SYMBOLIC_NAME_ATTRIBUTE).getValue());
		}
		if (getAttributesMap().containsKey(BUNDLE_VERSION_ATTRIBUTE)) {
			setBundleVersion(new VersionRange(getAttributesMap().get(BUNDLE_VERSION_ATTRIBUTE).getValue()));
		} else {
			// Unlike the version default, this one is not put into the attributes map.
			setBundleVersion(VersionRange.defaultRange());
		}
	}

	/**
	 * Called from the constructor chain, so an override takes effect before any subclass field
	 * initializers run.
	 */
	protected String defaultResolutionValue() {
		return RESOLUTION_MANDATORY;
	}
	
	// Known Literal(s)
	public static final String RESOLUTION_DIRECTIVE = "resolution";
	public static final String VERSION_ATTRIBUTE = "version";
	public static final String SPECIFICATION_VERSION_ATTRIBUTE = "specification-version";
	public static final String BUNDLE_SYMBOLIC_NAME_ATTRIBUTE = "bundle-symbolic-name";
	public static final String BUNDLE_VERSION_ATTRIBUTE = "bundle-version";
	public static final String RESOLUTION_MANDATORY = "mandatory";
	public static final String RESOLUTION_OPTIONAL = "optional";
}
