/*
 * Runs OsgiManifestParser on raw header values. A header splits into comma-separated clauses, and
 * each clause has one or more semicolon-separated paths followed by directives (:=) and attributes
 * (=). The tests also cover quoted values, the mandatory directive, rejected input, and parsing a
 * whole ManifestHeaders map.
 */
package org.renlavia.osgi.commons.metadata.manifest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.renlavia.osgi.commons.metadata.manifest.support.ManifestHeaders;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;

public class OsgiManifestParserTest
{
	private final OsgiManifestParser parser = new OsgiManifestParser();

	/**
	 * Passes only if parseHeader throws OsgiManifestParsingException. The AssertionError from fail
	 * is not caught, so a value that parses makes the test fail.
	 */
	private void assertFails(String headerValue)
	{
		try
		{
			parser.parseHeader(headerValue);
			fail(headerValue);
		}
		catch (OsgiManifestParsingException expected)
		{
		}
	}

	@Test
	public void parsesClausesWithPathsDirectivesAndAttributes()
	{
		// The quotes stop the ';' inside note and the ',' inside version from being read as
		// separators.
		List<OsgiHeaderClause> clauses = parser.parseHeader(
				"org.a; org.b ;version=\"[1.0,2.0)\";note=\"x;y\";resolution:=optional, org.c");

		assertEquals(2, clauses.size());
		OsgiHeaderClause first = clauses.get(0);
		assertEquals(Arrays.asList("org.a", "org.b"), first.getPaths());
		assertEquals("[1.0,2.0)", first.getAttributesMap().get("version").getValue());
		assertEquals("x;y", first.getAttributesMap().get("note").getValue());
		assertEquals("optional", first.getDirectivesMap().get("resolution").getValue());
		assertEquals(Arrays.asList("org.c"), clauses.get(1).getPaths());
		assertTrue(clauses.get(1).getAttributesMap().isEmpty());
	}

	@Test
	public void mandatoryDirectiveMarksNamedAttributes()
	{
		// The names listed in mandatory:= mark the matching attributes; z is not listed, so it
		// stays non-mandatory.
		OsgiHeaderClause clause = parser.parseHeader("org.a;mandatory:=\"x, y\";x=1;y=2;z=3").get(0);
		assertTrue(clause.getAttributesMap().get("x").isMandatory());
		assertTrue(clause.getAttributesMap().get("y").isMandatory());
		assertFalse(clause.getAttributesMap().get("z").isMandatory());

		// A mandatory directive that names an attribute the clause lacks is rejected.
		assertFails("org.a;mandatory:=q;x=1");
	}

	@Test
	public void rejectsBadClauses()
	{
		// Parsing fails on a repeated directive or attribute, on a clause with no path, and on a
		// path that comes after a parameter.
		assertFails("org.a;resolution:=optional;resolution:=mandatory");
		assertFails("org.a;version=1;version=2");
		assertFails("version=1");
		assertFails("org.a;version=1;org.b");
		try
		{
			// A blank header is an argument error, not a parsing error.
			parser.parseHeader(" ");
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void parsesEachNonBlankHeader()
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Import-Package", "org.a,org.b");
		headers.put("Bundle-Name", " ");
		Map<String, OsgiHeaderClause[]> parsed = parser.parseManifestHeaders(new ManifestHeaders(headers));

		// Headers with blank values are left out of the result.
		assertArrayEquals(new String[] { "Import-Package" }, parsed.keySet().toArray());
		assertEquals(2, parsed.get("Import-Package").length);
	}
}
