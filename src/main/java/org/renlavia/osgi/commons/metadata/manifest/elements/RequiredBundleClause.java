/*
 * Turns a require-bundle clause into bundle symbolic names, a bundle-version range, a visibility
 * directive and a resolution directive. The public constructor hands the clause to the superclass,
 * then initializeProperties copies every path and reads each value. Each of the three defaults is
 * stored in its field and also written back into the attributes or directives map, so map readers
 * and getters agree afterwards.
 */
package org.renlavia.osgi.commons.metadata.manifest.elements;

import org.renlavia.osgi.commons.metadata.VersionRange;
import org.renlavia.osgi.commons.metadata.manifest.support.Attribute;
import org.renlavia.osgi.commons.metadata.manifest.support.Directive;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;

public class RequiredBundleClause extends OsgiHeaderClause {
	// Properties
	private String[] symbolicNames;
	private VersionRange bundleVersion;
	private String visibility;
	private String resolution;

	protected void setSymbolicName(final String[] bundleSymbolicNames) {
		symbolicNames = bundleSymbolicNames;
	}

	protected void setBundleVersion(final VersionRange bundleVersion) {
		this.bundleVersion = bundleVersion;
	}
	
	protected void setVisibility(final String visibility) {
		this.visibility = visibility;
	}

	protected void setResolution(final String resolution) {
		this.resolution = resolution;
	}

	public String[] getSymbolicNames() {
		return symbolicNames;
	}
	
	public VersionRange getBundleVersion() {
		return bundleVersion;
	}
	
	public String getVisibility() {
		return visibility;
	}
	
	public String getResolution() {
		return resolution;
	}
	
	// OsgiHeaderClause subclasses protected constructor
	protected RequiredBundleClause() {
		super();
	}

	public RequiredBundleClause(final OsgiHeaderClause requireBundleHeaderClause) {
		super(requireBundleHeaderClause);
		initializeProperties();
	}

	public boolean isOptional() {
		// Exact, case-sensitive match; a missing resolution has already defaulted to "mandatory",
		// so this is false unless "optional" was given.
		return RESOLUTION_OPTIONAL.equals(getResolution());
	}
	
	public boolean isExtensionAttribute(final String name) {
		// Any name other than bundle-version, null included, counts as an extension attribute.
		return !BUNDLE_VERSION_ATTRIBUTE.equals(name);
	}
	
	protected void initializeProperties() {
		// All paths are kept as symbolic names, in clause order.
		setSymbolicName(getPaths().toArray(new String[0]));
		if (getAttributesMap().containsKey(BUNDLE_VERSION_ATTRIBUTE)) {
			setBundleVersion(new VersionRange(getAttributesMap().get(BUNDLE_VERSION_ATTRIBUTE).getValue())) ;
		} else {
			setBundleVersion(VersionRange.defaultRange());
			// The default range's string form is stored so later map lookups find a
			// bundle-version.
			getAttributesMap().put(BUNDLE_VERSION_ATTRIBUTE, new Attribute(BUNDLE_VERSION_ATTRIBUTE, VersionRange.defaultRange().toString()));
		}
		if (getDirectivesMap().containsKey(VISIBILITY_DIRECTIVE)) {
			setVisibility(getDirectivesMap().get(VISIBILITY_DIRECTIVE).getValue());
		} else {
			setVisibility(getDefaultVisibilityValue());
			// Absent visibility becomes "private" in both the field and the directives map.
			getDirectivesMap().put(VISIBILITY_DIRECTIVE, new Directive(VISIBILITY_DIRECTIVE, getDefaultVisibilityValue()));
		}
		if (getDirectivesMap().containsKey(RESOLUTION_DIRECTIVE)) {
			setResolution(getDirectivesMap().get(RESOLUTION_DIRECTIVE).getValue());
		} else {
			setResolution(getDefaultResolutionValue());
			// Absent resolution becomes "mandatory" in both places, which is what makes isOptional
			// false by default.
			getDirectivesMap().put(RESOLUTION_DIRECTIVE, new Directive(RESOLUTION_DIRECTIVE, getDefaultResolutionValue()));
		}
	}
	
	// Helper
	protected String getDefaultVisibilityValue() {
		return VISIBILITY_PRIVATE;
	}
	
	protected String getDefaultResolutionValue() {
		return RESOLUTION_MANDATORY;
	}
	
	// Known Literal(s)
	protected static final String BUNDLE_VERSION_ATTRIBUTE = "bundle-version";
	protected static final String VISIBILITY_DIRECTIVE = "visibility";
	protected static final String RESOLUTION_DIRECTIVE = "resolution";
	protected static final String VISIBILITY_PRIVATE = "private";
	protected static final String RESOLUTION_MANDATORY = "mandatory";
	protected static final String RESOLUTION_OPTIONAL = "optional";
}
