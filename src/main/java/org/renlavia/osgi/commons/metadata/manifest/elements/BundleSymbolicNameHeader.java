/*
 * Exposes the first path of a parsed header clause as a bundle symbolic name, along with a
 * singleton flag and a fragment-attachment value read from the clause's directives. The public
 * constructor hands the clause to the superclass and then calls initializeProperties, which fills
 * each field from the directives map or from an overridable default. toString returns the symbolic
 * name alone.
 */
package org.renlavia.osgi.commons.metadata.manifest.elements;

import org.renlavia.osgi.commons.metadata.manifest.support.Directive;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;

public class BundleSymbolicNameHeader extends OsgiHeaderClause {
	@Override
	public String toString() {
		return getSymbolicName();
	}
	
	// Properties
	private String symbolicName;
	private boolean singleton;
	private String fragmentAttachment;
	
	protected void setSymbolicName(final String bundleSymbolicName) {
		symbolicName = bundleSymbolicName;
	}

	protected void setSingleton(final boolean singleton) {
		this.singleton = singleton;
	}

	protected void setFragmentAttachment(final String fragmentAttachment) {
		this.fragmentAttachment = fragmentAttachment;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public String getFragmentAttachment() {
		return fragmentAttachment;
	}
	
	// OsgiHeaderClause subclasses protected constructor
	protected BundleSymbolicNameHeader() {
		super();
	}

	public BundleSymbolicNameHeader(final OsgiHeaderClause bundleSymbolicNameHeaderClause) {
		super(bundleSymbolicNameHeaderClause);
		initializeProperties();
	}

	protected void initializeProperties() {
		// Only the first path is used; any further paths in the clause are ignored.
		setSymbolicName(getPaths().get(0));
		if (getDirectivesMap().containsKey(SINGLETON_DIRECTIVE)) {
			// Boolean.parseBoolean yields true only for "true" in any letter case, so a value such
			// as "yes" or "1" makes the flag false.
			setSingleton(Boolean.parseBoolean(getDirectivesMap().get(SINGLETON_DIRECTIVE).getValue()));
		} else {
			// Unlike the import and bundle clauses, the defaults here are stored only in the
			// fields and are not added to the directives map.
			setSingleton(defaultSingletonValue());
		}
		if (getDirectivesMap().containsKey(FRAGMENT_ATTACHMENT_DIRECTIVE)) {
			setFragmentAttachment(getDirectivesMap().get(FRAGMENT_ATTACHMENT_DIRECTIVE).getValue());
		} else {
			setFragmentAttachment(defaultFragmentAttachmentValue());
		}
	}

	/**
	 * initializeProperties calls this from the constructor, so an overriding subclass runs it
	 * before its own fields are initialized.
	 */
	protected boolean defaultSingletonValue() {
		return false;
	}

	protected String defaultFragmentAttachmentValue() {
		return FRAGMENT_ATTACHMENT_ALWAYS;
	}
	
	// Known Literal(s)
	public static final String SINGLETON_DIRECTIVE = "singleton";
	public static final String FRAGMENT_ATTACHMENT_DIRECTIVE = "fragment-attachment";
	public static final String FRAGMENT_ATTACHMENT_ALWAYS = "always";
}
