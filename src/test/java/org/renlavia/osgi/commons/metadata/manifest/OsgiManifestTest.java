/*
 * Checks that ManifestHeaders collects headers from a Manifest or a Dictionary. It also checks
 * that OsgiManifest turns each known header into typed values: symbolic name and its directives,
 * version, exports, imports, dynamic imports, required bundles, fragment host, name, categories,
 * class path and execution environments. One test fills every header with parameters, another
 * gives bare values to pin down the defaults, and the last reads the extension directive of
 * Fragment-Host.
 */
package org.renlavia.osgi.commons.metadata.manifest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.jar.Manifest;

import org.junit.Test;
import org.osgi.framework.Version;
import org.renlavia.osgi.commons.metadata.VersionRange;
import org.renlavia.osgi.commons.metadata.manifest.elements.PackageExportClause;
import org.renlavia.osgi.commons.metadata.manifest.elements.PackageImportClause;
import org.renlavia.osgi.commons.metadata.manifest.elements.RequiredBundleClause;
import org.renlavia.osgi.commons.metadata.manifest.support.ManifestHeaders;

public class OsgiManifestTest
{
	/**
	 * Takes header names and values in alternating order; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last name.
	 */
	private static OsgiManifest manifest(String... headers)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < headers.length; i += 2)
			map.put(headers[i], headers[i + 1]);
		return new OsgiManifest(new ManifestHeaders(map));
	}

	@Test
	public void collectsMainHeadersAsStrings()
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "a.b");
		assertEquals("a.b", new ManifestHeaders(manifest).get("Bundle-SymbolicName"));

		Hashtable<String, Object> dictionary = new Hashtable<String, Object>();
		dictionary.put("Bundle-Version", new Version(1, 2, 3));
		// A non-String dictionary value must come back as text, here 1.2.3 from a Version.
		assertEquals("1.2.3", new ManifestHeaders((Dictionary<String, Object>) dictionary).get("Bundle-Version"));
	}

	@Test
	public void readsEveryTypedHeader()
	{
		// Export-Package has two clauses. The first shares one set of parameters between two
		// packages; the second gives only specification-version.
		OsgiManifest manifest = manifest(
				"Bundle-SymbolicName", "org.example;singleton:=true;fragment-attachment:=never",
				"Bundle-Version", "1.2.3.q",
				"Export-Package", "org.example.api;org.example.spi;uses:=\"org.a, org.b\";version=2.1,"
						+ "org.example.old;specification-version=1.5",
				"Import-Package", "org.a;version=\"[1.0,2.0)\";resolution:=optional",
				"DynamicImport-Package", "org.dyn.*;version=\"[3.0,4.0)\";bundle-symbolic-name=org.host",
				"Require-Bundle", "org.lib;bundle-version=\"[1.0,2.0)\";visibility:=reexport",
				"Fragment-Host", "org.host;bundle-version=\"[1.0,1.5]\"",
				"Bundle-Name", "Example",
				"Bundle-Category", "osgi, test",
				"Bundle-ClassPath", "., lib/a.jar",
				"Bundle-RequiredExecutionEnvironment", "JavaSE-1.8, J2SE-1.5");

		assertEquals("org.example", manifest.getSymbolicName());
		assertTrue(manifest.getSymbolicNameHeader().isSingleton());
		assertEquals("never", manifest.getSymbolicNameHeader().getFragmentAttachment());
		// The fourth part of 1.2.3.q becomes the qualifier.
		assertEquals(new Version(1, 2, 3, "q"), manifest.getVersion());

		PackageExportClause[] exports = manifest.getPackageExports();
		assertArrayEquals(new String[] { "org.example.api", "org.example.spi" }, exports[0].getPackageNames());
		assertArrayEquals(new String[] { "org.a", "org.b" }, exports[0].getUses());
		assertEquals(new Version(2, 1, 0), exports[0].getVersion());
		// With no version attribute, specification-version 1.5 is taken as the export version,
		// giving 1.5.0.
		assertEquals(new Version(1, 5, 0), exports[1].getVersion());

		PackageImportClause imported = manifest.getPackageImports()[0];
		// resolution:=optional is what makes isOptional true.
		assertTrue(imported.isOptional());
		assertEquals(new VersionRange("[1.0,2.0)"), imported.getVersion());

		assertArrayEquals(new String[] { "org.dyn.*" }, manifest.getPackageDynamicImports()[0].getPackageNames());
		assertEquals(new VersionRange("[3.0,4.0)"), manifest.getPackageDynamicImports()[0].getVersion());
		// The bundle-symbolic-name attribute is exposed on the dynamic import clause.
		assertEquals("org.host", manifest.getPackageDynamicImports()[0].getBundleSymbolicName());

		RequiredBundleClause required = manifest.getRequiredBundles()[0];
		assertArrayEquals(new String[] { "org.lib" }, required.getSymbolicNames());
		assertEquals("reexport", required.getVisibility());
		assertEquals(new VersionRange("[1.0,2.0)"), required.getBundleVersion());

		assertEquals("org.host", manifest.getFragmentHost().getSymbolicName());
		assertEquals(new VersionRange("[1.0,1.5]"), manifest.getFragmentHost().getBundleVersion());
		assertEquals("Example", manifest.getName());
		// Comma-separated lists are split and trimmed, so the spaces after commas do not appear in
		// the pieces.
		assertArrayEquals(new String[] { "osgi", "test" }, manifest.getCategories());
		assertArrayEquals(new String[] { ".", "lib/a.jar" }, manifest.getClasspaths());
		assertArrayEquals(new String[] { "JavaSE-1.8", "J2SE-1.5" },
				manifest.getRequiredExecutionEnvironment().getSupportedEnvironments());
	}

	@Test
	public void absentDirectivesAndAttributesTakeDefaults()
	{
		OsgiManifest manifest = manifest(
				"Bundle-SymbolicName", "org.example",
				"Export-Package", "org.example.api",
				"Import-Package", "org.a",
				"Require-Bundle", "org.lib",
				"Fragment-Host", "org.host");

		// The defaults when parameters are absent are: not a singleton, and fragment attachment
		// always. Both the bundle and the export get the empty version, with no uses. Resolution
		// is mandatory, version ranges fall back to the default open range, visibility is private,
		// and there is no extension.
		assertFalse(manifest.getSymbolicNameHeader().isSingleton());
		assertEquals("always", manifest.getSymbolicNameHeader().getFragmentAttachment());
		assertEquals(Version.emptyVersion, manifest.getVersion());
		assertEquals(Version.emptyVersion, manifest.getPackageExports()[0].getVersion());
		assertEquals(0, manifest.getPackageExports()[0].getUses().length);
		assertEquals("mandatory", manifest.getPackageImports()[0].getResolution());
		assertEquals(VersionRange.defaultRange(), manifest.getPackageImports()[0].getVersion());
		assertEquals("private", manifest.getRequiredBundles()[0].getVisibility());
		assertFalse(manifest.getRequiredBundles()[0].isOptional());
		assertEquals(VersionRange.defaultRange(), manifest.getFragmentHost().getBundleVersion());
		assertNull(manifest.getFragmentHost().getExtension());
		// An absent header gives null for its clause array, whereas an absent category list gives
		// an empty array.
		assertNull(manifest.getPackageDynamicImports());
		assertEquals(0, manifest.getCategories().length);
	}

	@Test
	public void fragmentHostReadsExtensionDirective()
	{
		OsgiManifest manifest = manifest(
				"Bundle-SymbolicName", "org.ext",
				"Fragment-Host", "system.bundle; extension:=framework");
		// Spaces after the semicolon are accepted before the directive.
		assertEquals("framework", manifest.getFragmentHost().getExtension());
	}
}
