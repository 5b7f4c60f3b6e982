/*
 * Exposes a fragment-host clause as a host symbolic name, a bundle-version range and an optional
 * extension directive. The public constructor hands the clause to the superclass, then
 * initializeProperties reads the first path and the maps. A missing bundle-version is filled with
 * the default range both in the field and in the attributes map, so later readers of the map see
 * the same value.
 */
package org.renlavia.osgi.commons.metadata.manifest.elements;

import org.renlavia.osgi.commons.metadata.VersionRange;
import org.renlavia.osgi.commons.metadata.manifest.support.Attribute;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;

public class FragmentHostHeader extends OsgiHeaderClause {
	// Properties
	private String symbolicName;
	private VersionRange bundleVersion;
	private String extension;
	
	protected void setSymbolicName(final String bundleSymbolicName) {
		symbolicName = bundleSymbolicName;
	}

	protected void setBundleVersion(final VersionRange bundleVersion) {
		this.bundleVersion = bundleVersion;
	}
	
	protected void setExtension(final String extension) {
		this.extension = extension;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public VersionRange getBundleVersion() {
		return bundleVersion;
	}
	
	public String getExtension() {
		return extension;
	}
	
	/**
	 * Every name except bundle-version counts as an extension attribute, including null, since the
	 * equals call is made on the constant.
	 */
	public boolean isExtensionAttribute(final String name) {
		return !BUNDLE_VERSION_ATTRIBUTE.equals(name);
	}
	
	// OsgiHeaderClause subclasses protected constructor
	protected FragmentHostHeader() {
		super();
	}
	
	public FragmentHostHeader(final OsgiHeaderClause fragmentHostHeaderClause) {
		super(fragmentHostHeaderClause);
		initializeProperties();
	}
	
	protected void initializeProperties() {
		setSymbolicName(getPaths().get(0));
		if (getAttributesMap().containsKey(BUNDLE_VERSION_ATTRIBUTE)) {
			setBundleVersion(new VersionRange(getAttributesMap().get(BUNDLE_VERSION_ATTRIBUTE).getValue())) ;
		} else {
			setBundleVersion(VersionRange.defaultRange());
			// Writing the default back keeps the attributes map in step with getBundleVersion when
			// no version was given.
			getAttributesMap().put(BUNDLE_VERSION_ATTRIBUTE, new Attribute(BUNDLE_VERSION_ATTRIBUTE, VersionRange.defaultRange().toString()));
		}
		// Looked up in the directives map. The field stays null when the key is absent.
		if (getDirectivesMap().containsKey(EXTENSION_DIRECTIVE)) {
			setExtension(getDirectivesMap().get(EXTENSION_DIRECTIVE).getValue());
		}
	}
	
	// Known Literal(s)
	protected static final String EXTENSION_DIRECTIVE = "extension";
	protected static final String BUNDLE_VERSION_ATTRIBUTE = "bundle-version";
}
