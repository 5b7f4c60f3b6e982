/*
 * Holds an array of parsed execution-environment clauses and derives from them one environment
 * name per clause, taken from each clause's first path. Unlike the other header types it does not
 * extend OsgiHeaderClause. The public constructor stores the array first and then calls
 * initializeProperties, which depends on it.
 */
package org.renlavia.osgi.commons.metadata.manifest.elements;

import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;

public class RequiredExecutionEnvironmentHeader {
	// Properties
	private OsgiHeaderClause[] headerClauses;
	private String[] supportedEnvironments;

	protected void setOsgiHeaderClause(final OsgiHeaderClause[] headerClauses) {
		this.headerClauses = headerClauses;
	}

	protected void setSupportedEnvironments(final String[] supportedEnvironments) {
		this.supportedEnvironments = supportedEnvironments;
	}

	protected OsgiHeaderClause[] getHeaderClauses() {
		return headerClauses;
	}
	
	public String[] getSupportedEnvironments() {
		return supportedEnvironments;
	}
	
	// Protected constructor
	protected RequiredExecutionEnvironmentHeader() {
		super();
	}
	
	public RequiredExecutionEnvironmentHeader(OsgiHeaderClause[] requiredExecutionEnvironmentClauses) {
		setOsgiHeaderClause(requiredExecutionEnvironmentClauses);
		initializeProperties();
	}

	protected void initializeProperties() {
		int index = 0;
		// The result has the same length as the clause array, and entry i comes from clause i; a
		// null array fails here on length, and an empty one gives an empty result.
		final String[] supportedEnvironments = new String[getHeaderClauses().length];
		for (final OsgiHeaderClause executionEnvironmentClause : getHeaderClauses()) {
			// Only the first path of each clause is used; any further paths are ignored.
			supportedEnvironments[index++] = executionEnvironmentClause.getPaths().get(0);
		}
		setSupportedEnvironments(supportedEnvironments);
	}
}
