/*
 * Checks how VersionRange parses, tests membership, prints, orders, compares for equality and
 * hashes. Square brackets mark an inclusive end, round ones an exclusive end, and a bare version
 * means a range with only a lower bound.
 */
package org.renlavia.osgi.commons.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.osgi.framework.Version;

public class VersionRangeTest
{
	/**
	 * Shorthand that parses both strings and tests membership.
	 */
	private static boolean in(String range, String version)
	{
		return new VersionRange(range).isVersionInRange(new Version(version));
	}

	@Test
	public void parsesTestsAndPrintsRange()
	{
		VersionRange range = new VersionRange("[1.0.0,2.0.0)");
		assertTrue(range.isVersionInRange(new Version("1.5")));
		assertFalse(range.isVersionInRange(new Version("2.0.0")));
		// The printed form puts a space after the comma and keeps both bracket types.
		assertEquals("[1.0.0, 2.0.0)", range.toString());
	}

	@Test
	public void eachBracketCombinationBoundsBothEnds()
	{
		assertTrue(in("[1,2]", "1") && in("[1,2]", "2"));
		assertTrue(!in("(1,2]", "1") && in("(1,2]", "2"));
		assertTrue(in("[1,2)", "1") && !in("[1,2)", "2"));
		assertTrue(!in("(1,2)", "1") && !in("(1,2)", "2") && in("(1,2)", "1.9"));
		assertFalse(in("[1,2]", "0.9") || in("[1,2]", "2.0.1"));
	}

	@Test
	public void openRangeHasNoUpperBound()
	{
		// A bare version is an inclusive minimum with no maximum: 1.2 admits 1.2 and 99 but not
		// 1.1.9.
		assertTrue(in("1.2", "1.2") && in("1.2", "99"));
		assertFalse(in("1.2", "1.1.9"));
		assertTrue(VersionRange.defaultRange().isVersionInRange(Version.emptyVersion));
		// The open form prints the version in three parts, so 1.2 becomes 1.2.0.
		assertEquals("1.2.0", new VersionRange("1.2").toString());
	}

	@Test
	public void ordersAndComparesRanges()
	{
		// The list is in ascending compareTo order, and each adjacent pair is checked in both
		// directions. By this order the open range 2.0 falls between (2.0,3.0) and [2.0,3.0).
		String[] ascending = { "[1.0,1.0]", "[1.0,3.0]", "(2.0,3.0)", "2.0", "[2.0,3.0)", "[2.0,3.0]", "[2.0,4.0)" };
		for (int i = 0; i + 1 < ascending.length; i++)
		{
			String lower = ascending[i], higher = ascending[i + 1];
			assertTrue(lower + " < " + higher, new VersionRange(lower).compareTo(new VersionRange(higher)) < 0);
			assertTrue(higher + " > " + lower, new VersionRange(higher).compareTo(new VersionRange(lower)) > 0);
		}
		// Equality depends on the parsed versions, so ranges that differ only in spacing or
		// trailing zeros are equal and hash alike.
		assertEquals(new VersionRange("[1.0, 2.0)"), new VersionRange("[1.0.0,2.0.0)"));
		assertEquals(1, new HashSet<VersionRange>(Arrays.asList(
			new VersionRange("[1.0, 2.0)"), new VersionRange("[1.0.0,2.0.0)"))).size());
		assertNotEquals(new VersionRange("[1.0,2.0)"), new VersionRange("[1.0,2.0]"));
	}

	@Test
	public void toStringReadsBack()
	{
		// 3.1.4.x carries a qualifier; each text must come out equal after parsing, printing and
		// parsing again.
		for (String text : new String[] { "(1.0,2.0]", "[1.0,2.0)", "[1.0.0,1.0.0]", "3.1.4.x" })
		{
			VersionRange range = new VersionRange(text);
			assertEquals(range, new VersionRange(range.toString()));
		}
	}
}
