/*
 * Turns a dynamic-import clause into package names, a package version range, an optional bundle
 * symbolic name and a bundle-version range. The public constructor hands the clause to the
 * superclass, then initializeProperties copies every path and reads three attributes. Only the
 * version default is written back into the attributes map; the bundle-version default stays in the
 * field.
 */
package org.renlavia.osgi.commons.metadata.manifest.elements;

import org.renlavia.osgi.commons.metadata.VersionRange;
import org.renlavia.osgi.commons.metadata.manifest.support.Attribute;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;

public class PackageDynamicImportClause extends OsgiHeaderClause {
	// Properties
	private String[] packageNames;
	private VersionRange version;
	private String bundleSymbolicName;
	private VersionRange bundleVersion;
	
	protected void setPackageNames(final String[] packageNames) {
		this.packageNames = packageNames;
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
	
	public VersionRange getVersion() {
		return version;
	}

	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	public VersionRange getBundleVersion() {
		return bundleVersion;
	}
	
	public boolean isExtensionAttribute(final String name) {
		// True for any name other than the three attributes this class reads into fields.
		return !VERSION_ATTRIBUTE.equals(name) && !BUNDLE_SYMBOLIC_NAME_ATTRIBUTE.equals(name) && !BUNDLE_VERSION_ATTRIBUTE.equals(name);
	}
	
	// OsgiHeaderClause subclasses protected constructor
	protected PackageDynamicImportClause() {
		super();
	}
	
	public PackageDynamicImportClause(final OsgiHeaderClause dynamicImportPackageHeaderClause) {
		super(dynamicImportPackageHeaderClause);
		initializeProperties();
	}

	protected void initializeProperties() {
		// One clause can name several packages; all paths are copied, in order, into a new array.
		setPackageNames(getPaths().toArray(new String[0]));
		if (getAttributesMap().containsKey(VERSION_ATTRIBUTE)) {
			setVersion(new VersionRange(getAttributesMap().get(VERSION_ATTRIBUTE).getValue())) ;
		} else {
			setVersion(VersionRange.defaultRange()) ;
			// Adding the default range's string form keeps the attributes map consistent with
			// getVersion for later readers.
			getAttributesMap().put(VERSION_ATTRIBUTE, new Attribute(VERSION_ATTRIBUTE, VersionRange.defaultRange().toString()));
		}
		if (getAttributesMap().containsKey(BUNDLE_SYMBOLIC_NAME_ATTRIBUTE)) {
			// When the attribute is absent, the field stays null rather than taking a default.
			setBundleSymbolicName(getAttributesMap().get(BUNDLE_SYMBOLIC_NAME_ATTRIBUTE).getValue());
		}
		if (getAttributesMap().containsKey(BUNDLE_VERSION_ATTRIBUTE)) {
			setBundleVersion(new VersionRange(getAttributesMap().get(BUNDLE_VERSION_ATTRIBUTE).getValue()));
		} else {
			// This default is not put into the attributes map, so the map shows no bundle-version
			// even though getBundleVersion returns a range.
			setBundleVersion(VersionRange.defaultRange());
		}
	}
	
	// Helper
	protected String getDefaultResolutionValue() {
		return "mandatory";
	}
	
	// Known Literal(s)
	protected static final String VERSION_ATTRIBUTE = "version";
	protected static final String BUNDLE_SYMBOLIC_NAME_ATTRIBUTE = "bundle-symbolic-name";
	protected static final String BUNDLE_VERSION_ATTRIBUTE = "bundle-version";
}
