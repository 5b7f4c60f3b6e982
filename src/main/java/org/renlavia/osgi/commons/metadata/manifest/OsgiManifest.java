/*
 * Builds a typed view of a bundle manifest from raw header text. The constructor passes the
 * headers to an OsgiManifestParser, keeps the resulting map from header name to parsed clauses,
 * and copies selected headers into typed fields. Only Bundle-SymbolicName must be present. Each
 * other header is read only when its key is in the map, and a field whose header is absent keeps
 * its initial value. Setters are protected, so the fields are filled during construction, and the
 * getters return the stored map and arrays themselves rather than copies.
 */
package org.renlavia.osgi.commons.metadata.manifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renlavia.osgi.commons.metadata.manifest.elements.BundleSymbolicNameHeader;
import org.renlavia.osgi.commons.metadata.manifest.elements.FragmentHostHeader;
import org.renlavia.osgi.commons.metadata.manifest.elements.PackageDynamicImportClause;
import org.renlavia.osgi.commons.metadata.manifest.elements.PackageExportClause;
import org.renlavia.osgi.commons.metadata.manifest.elements.PackageImportClause;
import org.renlavia.osgi.commons.metadata.manifest.elements.RequiredBundleClause;
import org.renlavia.osgi.commons.metadata.manifest.elements.RequiredExecutionEnvironmentHeader;
import org.renlavia.osgi.commons.metadata.manifest.support.ManifestHeaders;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;
import org.osgi.framework.Version;

/**
 * Represents the OSGi Manifest.
 */
public class OsgiManifest
{
	/**
	 * Replaced during construction by the parser's map, which leaves out headers whose value has
	 * no text, so such headers count as absent everywhere below.
	 */
	private Map<String, OsgiHeaderClause[]> manifestClauses = 
		new HashMap<String, OsgiHeaderClause[]>();
	
	/**
	 * Returns the stored map itself, so changes made by a caller show up in this manifest.
	 */
	public Map<String, OsgiHeaderClause[]> getManifestClauses()
	{
		return manifestClauses;
	}

	protected void setManifestClauses(
			Map<String, OsgiHeaderClause[]> manifestClauses)
	{
		this.manifestClauses = manifestClauses;
	}

	private BundleSymbolicNameHeader symbolicNameHeader;
	
	/**
	 * @return the symbolicNameHeader
	 */
	public BundleSymbolicNameHeader getSymbolicNameHeader()
	{
		return symbolicNameHeader;
	}

	/**
	 * @param symbolicNameHeader the symbolicNameHeader to set
	 */
	protected void setSymbolicNameHeader(
			BundleSymbolicNameHeader symbolicNameHeader)
	{
		this.symbolicNameHeader = symbolicNameHeader;
	}

	/**
	 * Stays null, not an empty array, when Import-Package is absent; the export, dynamic import
	 * and required bundle arrays follow the same rule.
	 */
	private PackageImportClause[] packageImports;

	/**
	 * @return the packageImports
	 */
	public PackageImportClause[] getPackageImports()
	{
		return packageImports;
	}

	/**
	 * @param packageImports the packageImports to set
	 */
	protected void setPackageImports(PackageImportClause[] packageImports)
	{
		this.packageImports = packageImports;
	}

	private PackageDynamicImportClause[] packageDynamicImports;

	/**
	 * @return the packageDynamicImports
	 */
	public PackageDynamicImportClause[] getPackageDynamicImports()
	{
		return packageDynamicImports;
	}

	/**
	 * @param packageDynamicImports the packageDynamicImports to set
	 */
	protected void setPackageDynamicImports(
			PackageDynamicImportClause[] packageDynamicImports)
	{
		this.packageDynamicImports = packageDynamicImports;
	}

	private RequiredBundleClause[] requiredBundles;
	
	/**
	 * @return the requiredBundles
	 */
	public RequiredBundleClause[] getRequiredBundles()
	{
		return requiredBundles;
	}

	/**
	 * @param requiredBundles the requiredBundles to set
	 */
	protected void setRequiredBundles(RequiredBundleClause[] requiredBundles)
	{
		this.requiredBundles = requiredBundles;
	}
	
	private FragmentHostHeader fragmentHost;
	
	/**
	 * @return the fragmentHost
	 */
	public FragmentHostHeader getFragmentHost()
	{
		return fragmentHost;
	}

	/**
	 * @param fragmentHost the fragmentHost to set
	 */
	protected void setFragmentHost(FragmentHostHeader fragmentHost)
	{
		this.fragmentHost = fragmentHost;
	}
	
	private PackageExportClause[] packageExports;

	public PackageExportClause[] getPackageExports()
	{
		return packageExports;
	}

	protected void setPackageExports(PackageExportClause[] packageExports)
	{
		this.packageExports = packageExports;
	}

	private RequiredExecutionEnvironmentHeader requiredExecutionEnvironment;

	public RequiredExecutionEnvironmentHeader getRequiredExecutionEnvironment()
	{
		return requiredExecutionEnvironment;
	}

	protected void setRequiredExecutionEnvironment(
			RequiredExecutionEnvironmentHeader requiredExecutionEnvironment)
	{
		this.requiredExecutionEnvironment = requiredExecutionEnvironment;
	}

	/**
	 * Starts as an empty array, unlike the clause arrays, so getCategories never returns null
	 * unless a subclass sets it.
	 */
	private String[] categories = new String[0];
	
	/**
	 * @return the categories
	 */
	public String[] getCategories()
	{
		return categories;
	}

	/**
	 * @param categories the categories to set
	 */
	protected void setCategories(String[] categories)
	{
		this.categories = categories;
	}

	/**
	 * Also defaults to an empty array; name stays null without Bundle-Name.
	 */
	private String[] classpaths = new String[0];
	private String name;
	private Version version;
	
	public String[] getClasspaths()
	{
		return classpaths;
	}

	protected void setClasspaths(String[] classpath)
	{
		this.classpaths = classpath;
	}

	/**
	 * A constant, not read from any header in the source.
	 */
	public int getManifestVersion()
	{
		return 2;
	}

	public String getName()
	{
		return name;
	}

	protected void setName(String name)
	{
		this.name = name;
	}

	public Version getVersion()
	{
		return version;
	}

	protected void setVersion(Version version)
	{
		this.version = version;
	}

	/**
	 * The symbolic name header is always set once construction succeeds, so this call reaches a
	 * non-null header.
	 */
	public String getSymbolicName()
	{
		return this.getSymbolicNameHeader().getSymbolicName();
	}

	/**
	 * Constructor with arguments.
	 * @param manifestHeaders
	 */
	public OsgiManifest(ManifestHeaders manifestHeaders)
	{
		this.initializeMetadata(manifestHeaders);
	}

	/**
	 * @param manifestHeaders
	 */
	protected void initializeMetadata(ManifestHeaders manifestHeaders)
	{
		// Parsing comes first because every later step reads from this map; a malformed clause
		// throws OsgiManifestParsingException and construction stops.
		Map<String, OsgiHeaderClause[]> manifestClauses = 
			this.getOsgiHeaderParser().parseManifestHeaders(manifestHeaders);
		
		this.setManifestClauses(manifestClauses);
		
		// A missing or blank Bundle-SymbolicName makes get return null, and indexing it throws
		// NullPointerException. Only the first clause is used.
		this.setSymbolicNameHeader(
				new BundleSymbolicNameHeader(
						manifestClauses.get(
								"Bundle-SymbolicName")[0]));
		
		// The first path of the first clause is the version text, e.g. "1.2.0" becomes Version
		// 1.2.0. When the header is absent the version is emptyVersion, so getVersion is not null
		// after construction.
		if (manifestClauses.containsKey(
				"Bundle-Version"))
			this.setVersion(
					Version.parseVersion(
							manifestClauses.get(
									"Bundle-Version")[0].getPaths().get(0)));
		else
			this.setVersion(Version.emptyVersion);

		// Each comma-separated clause becomes one PackageExportClause in header order, e.g.
		// "a.b,c.d;version=1.0" yields two exports.
		if (manifestClauses.containsKey(
				"Export-Package"))
		{
			List<PackageExportClause> exports = new ArrayList<PackageExportClause>();
			for (OsgiHeaderClause headerClause : 
				manifestClauses.get("Export-Package"))
				exports.add(new PackageExportClause(headerClause));
			this.setPackageExports(
					exports.toArray(new PackageExportClause[0]));
		}

		if (manifestClauses.containsKey(
					"Import-Package"))
		{
			List<PackageImportClause> imports = new ArrayList<PackageImportClause>();
			for (OsgiHeaderClause headerClause : 
				manifestClauses.get("Import-Package"))
				imports.add(new PackageImportClause(headerClause));
			this.setPackageImports(
					imports.toArray(new PackageImportClause[0]));
		}
		// Same per-clause conversion as exports and imports.
		if (manifestClauses.containsKey(
				"DynamicImport-Package"))
		{
			List<PackageDynamicImportClause> dynamicImports = new ArrayList<PackageDynamicImportClause>();
			for (OsgiHeaderClause headerClause : 
				manifestClauses.get("DynamicImport-Package"))
				dynamicImports.add(new PackageDynamicImportClause(headerClause));
			this.setPackageDynamicImports(
					dynamicImports.toArray(new PackageDynamicImportClause[0]));
		}
		
		if (manifestClauses.containsKey(
				"Require-Bundle"))
		{
			List<RequiredBundleClause> requiredBundleClauses = new ArrayList<RequiredBundleClause>();
			for (OsgiHeaderClause headerClause : 
				manifestClauses.get("Require-Bundle"))
				requiredBundleClauses.add(new RequiredBundleClause(headerClause));
			this.setRequiredBundles(
					requiredBundleClauses.toArray(new RequiredBundleClause[0]));
		}

		// Only the first clause is wrapped; any further clauses remain only in the raw map.
		if (manifestClauses.containsKey(
				"Fragment-Host"))
			this.setFragmentHost(new FragmentHostHeader(
					manifestClauses.get("Fragment-Host")[0]));

		// The name is split like any other header, so a value such as "Foo, Bar" leaves only "Foo"
		// as the name.
		if (manifestClauses.containsKey(
				"Bundle-Name"))
			this.setName(
					manifestClauses.get(
							"Bundle-Name")[0].getPaths().get(0));
		
		// Each clause contributes its first path, e.g. "network,security" yields {"network",
		// "security"}.
		if (manifestClauses.containsKey(
				"Bundle-Category"))
		{
			List<String> categories = new ArrayList<String>();
			for (OsgiHeaderClause headerClause : 
				manifestClauses.get("Bundle-Category"))
				categories.add(headerClause.getPaths().get(0));
			this.setCategories(
					categories.toArray(new String[0]));
		}
		
		// Same as categories, e.g. ".,lib/x.jar" yields {".", "lib/x.jar"}; without the header the
		// array stays empty.
		if (manifestClauses.containsKey(
				"Bundle-ClassPath"))
		{
			List<String> classpaths = new ArrayList<String>();
			for (OsgiHeaderClause headerClause : 
				manifestClauses.get("Bundle-ClassPath"))
				classpaths.add(headerClause.getPaths().get(0));
			this.setClasspaths(
					classpaths.toArray(new String[0]));
		}

		// Unlike the other single-header fields, the whole clause array is passed on, so every
		// listed environment reaches the header object.
		if (manifestClauses.containsKey(
				"Bundle-RequiredExecutionEnvironment"))
		{
			this.setRequiredExecutionEnvironment(
					new RequiredExecutionEnvironmentHeader(
							manifestClauses.get("Bundle-RequiredExecutionEnvironment")));
		}
	}

	/**
	 * Field initializers run before the constructor body, so this parser already exists when the
	 * constructor calls initializeMetadata, even though it is declared last.
	 */
	private final OsgiManifestParser osgiHeaderParser = new OsgiManifestParser();

	/**
	 * @return the osgiHeaderParser
	 */
	protected OsgiManifestParser getOsgiHeaderParser() 
	{
		return osgiHeaderParser;
	}
}
