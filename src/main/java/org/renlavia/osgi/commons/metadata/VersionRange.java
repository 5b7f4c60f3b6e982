package org.renlavia.osgi.commons.metadata;

import java.util.Objects;

import org.renlavia.osgi.commons.utilities.LdapFilterUtils;
import org.osgi.framework.Version;

/**
 * Encapsulates a version range, which can be:
 * <ul>
 * 	<li>Low version is inclusive;</li>
 * 	<li>High version is inclusive;</li>
 * 	<li>An open range, infinitely high.</li>
 * </ul>
 */
public class VersionRange implements Comparable<VersionRange>
{
	/**
	 * Returns the default range. This is the range containing an empty version,
	 * and with the low version inclusive.
	 * @return the default range.
	 */
	public static VersionRange defaultRange()
	{
		// Low bound 0.0.0 inclusive with no high bound, so isVersionInRange accepts every version.
		return new VersionRange(Version.emptyVersion, true);
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) 
	{
		// Equality follows compareTo: two ranges are equal exactly when compareTo returns zero.
		if (other instanceof VersionRange)
		{
			if (this.compareTo((VersionRange)other) == 0)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Equal ranges share their low and high versions, whatever their inclusive flags.
		return Objects.hash(this.getLowVersion(), this.getHighVersion());
	}

	/**
	 * Compares two version ranges. If the ranges are equals (considering empty
	 * version ranges), it returns zero value. If both ranges are singles 
	 * (not ranges), its result is similar to Version.compareTo() method. 
	 * @param other
	 * @return a negative value, zero or a positive value.
	 */
	public int compareTo(VersionRange other)
	{
		// No low version:
		if (this.getLowVersion() == null)
			return -1;

		// Checks if one version is a range of a single version:
		if (this.isRange() != other.isRange())
			return (this.isRange()) ? 1 : -1;

		// Both are single versions.
		if (!this.isRange())
			return this.getLowVersion().compareTo(other.getLowVersion());
		
		// Both are ranges. Compare them:
		// true if the inclusive or exclusive equal in both ranges:
		boolean bothLowInclusive = 
			this.isLowVersionInclusive() == other.isLowVersionInclusive();
		// Ordering used below: the lower low version first, then an exclusive low before an
		// inclusive one, then an open range before a bounded one, then the lower high version,
		// then an exclusive high before an inclusive one. The high inclusive flag also counts for
		// open ranges.
		boolean bothHighInclusive = 
			this.isHighVersionInclusive() == other.isHighVersionInclusive();
		// true if the high or low versions equal in both ranges:
		boolean lowAreEqual = 
			this.getLowVersion().equals(other.getLowVersion());
		// Null-safe: two open ranges (no high version) have equal high versions. A range counts as
		// a single version only when low equals high, as in "[1.0.0,1.0.0]"; an open range such as
		// "1.0.0" is still a range.
		boolean highAreEqual = 
			this.getHighVersion() == other.getHighVersion() || 
			(this.getHighVersion() != null && 
			this.getHighVersion().equals(other.getHighVersion()));
		// Both have same point ranges:
		if (bothLowInclusive && bothHighInclusive && lowAreEqual && highAreEqual)
			return 0;

		// At this point, 'this' and 'other' ranges are not equal, neither in
		// versions nor in inclusive or exclusive attributes. Then:
		
		// If low versions are different, compare only both low versions: 
		if (!lowAreEqual)
			return this.getLowVersion().compareTo(other.getLowVersion());
		// Both have same low version.
		
		// If inclusive atribute is found different set, return greater.
		if (!bothLowInclusive)
			return this.isLowVersionInclusive() ? 1 : -1;
		// Both have same inclusive attribute for low version.

		// If high versions are different and same inclusive attribute,
		// compare only both high versions:
		if (!highAreEqual)
			return (this.getHighVersion() == null) ? -1 : 
				(other.getHighVersion() == null) ? 1 :
				this.getHighVersion().compareTo(other.getHighVersion());
		// Both have same high version.
		
		// If inclusive atribute is found different set, return greater.
		if (!bothHighInclusive)
			return this.isHighVersionInclusive() ? 1 : -1;
		
		// VersionRange's have the same low and high versions and attributes.
		return 0;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// With a high version this prints interval notation, e.g. "[1.0.0, 2.0.0)". Otherwise it
		// prints only the low version, which the string constructor reads back as an inclusive
		// open range.
		if (this.getHighVersion() != null)
		{
			StringBuffer result = new StringBuffer();
			result.append(this.isLowVersionInclusive() ? '[' : '(');
			// Assumes a low version is set.
			result.append(this.getLowVersion().toString());
			result.append(", ");
			result.append(this.getHighVersion());
			result.append(this.isHighVersionInclusive() ? ']' : ')');
			return result.toString();
		}
		else
			return this.getLowVersion().toString();
	}

	/**
	 * Validates a version in this range Version.
	 * @param version candidate Version.
	 * @return true if the version satisfies this versionRange, false otherwise.
	 */
	public boolean isVersionInRange(Version version)
	{
		// With no high version the low bound is always treated as inclusive, whatever
		// lowVersionInclusive says. For example, "1.0.0" contains 1.0.0 and 5.0.0.
		if (this.getHighVersion() == null)
		{
			if (version.compareTo(this.getLowVersion()) >= 0)
				return true;
			else
				return false;
		}

		// One branch for each inclusive combination. For example, [1.0.0, 2.0.0) contains 1.0.0
		// and 1.9.9 but not 2.0.0.
		if (this.isLowVersionInclusive() && this.isHighVersionInclusive())
		{
			if (version.compareTo(this.getLowVersion()) >= 0 && 
					version.compareTo(this.getHighVersion()) <= 0)
				return true;
			else
				return false;
		}
		else if (this.isHighVersionInclusive())
		{
			if (version.compareTo(this.getLowVersion()) > 0 && 
					version.compareTo(this.getHighVersion()) <= 0)
				return true;
			else
				return false;
		}
		else if (this.isLowVersionInclusive())
		{
			if (version.compareTo(this.getLowVersion()) >= 0 && 
					version.compareTo(this.getHighVersion()) < 0)
				return true;
			else
				return false;
		}
		else
		{
			if (version.compareTo(this.getLowVersion()) > 0 && 
					version.compareTo(this.getHighVersion()) < 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Checks if this VersionRange is based in a range of versions.
	 * @return true if this version is a range, false otherwise.
	 */
	public boolean isRange()
	{
		// There is no low version or it's equals high version.
		if (this.getLowVersion() == null || 
				this.getLowVersion().equals(this.getHighVersion()))
			return false;
		else
			return true;
	}
	
	/**
	 * @param expressionParamName
	 * @return the LDAP filter expression for this range.
	 */
	public String toLdapFilter(String expressionParamName)
	{
		return LdapFilterUtils.toLdapFilterExpression(this, expressionParamName);
	}
	
	/**
	 * A null highVersion means the range has no upper bound. In that case highVersionInclusive has
	 * no effect on isVersionInRange or toString.
	 */
	private Version lowVersion;
	private Version highVersion;
	private boolean lowVersionInclusive;
	private boolean highVersionInclusive;

	/**
	 * Returns the lowVersion.
	 * @return the lowVersion.
	 */
	public Version getLowVersion()
	{
		return lowVersion;
	}
	/**
	 * Sets the lowVersion.
	 * @param lowVersion the lowVersion to set.
	 */
	public void setLowVersion(Version lowVersion)
	{
		this.lowVersion = lowVersion;
	}
	/**
	 * Returns the highVersion.
	 * @return the highVersion.
	 */
	public Version getHighVersion()
	{
		return highVersion;
	}
	/**
	 * Sets the highVersion.
	 * @param highVersion the highVersion to set.
	 */
	public void setHighVersion(Version highVersion)
	{
		this.highVersion = highVersion;
	}
	/**
	 * Returns the lowVersionInclusive.
	 * @return the lowVersionInclusive.
	 */
	public boolean isLowVersionInclusive()
	{
		return lowVersionInclusive;
	}
	/**
	 * Sets the lowVersionInclusive.
	 * @param lowVersionInclusive the lowVersionInclusive to set.
	 */
	public void setLowVersionInclusive(boolean lowVersionInclusive)
	{
		this.lowVersionInclusive = lowVersionInclusive;
	}
	/**
	 * Returns the highVersionInclusive.
	 * @return the highVersionInclusive.
	 */
	public boolean isHighVersionInclusive()
	{
		return highVersionInclusive;
	}
	/**
	 * Sets the highVersionInclusive.
	 * @param highVersionInclusive the highVersionInclusive to set.
	 */
	public void setHighVersionInclusive(boolean highVersionInclusive)
	{
		this.highVersionInclusive = highVersionInclusive;
	}

	/**
	 * Constructor.
	 */
	protected VersionRange()
	{
		// Leaves both versions null and both flags false. A low version must be set before
		// toString or isVersionInRange is used.
		super();
	}

	/**
	 * Constructor with arguments.
	 * @param lowVersion
	 * @param lowVersionInclusive
	 */
	public VersionRange(Version lowVersion, boolean lowVersionInclusive)
	{
		// No high version is set, so the range has no upper bound.
		this.setLowVersion(lowVersion);
		this.setLowVersionInclusive(lowVersionInclusive);
	}

	/**
	 * Constructor with arguments.
	 * @param lowVersion
	 * @param lowVersionInclusive
	 * @param highVersion
	 * @param highVersionInclusive
	 */
	public VersionRange(Version lowVersion, boolean lowVersionInclusive, 
			Version highVersion, boolean highVersionInclusive)
	{
		this.setLowVersion(lowVersion);
		this.setLowVersionInclusive(lowVersionInclusive);
		this.setHighVersion(highVersion);
		this.setHighVersionInclusive(highVersionInclusive);
	}

	/**
	 * Constructor with arguments.
	 * @param rangeString
	 */
	public VersionRange(final String rangeString)
	{
		// A comma marks an interval. The first and last characters must be the brackets: any
		// opening character other than '[' means exclusive, and any closing character other than
		// ']' means exclusive. Example: "[1.0.0, 2.0.0)" gives low 1.0.0 inclusive and high 2.0.0
		// exclusive.
		if (rangeString.indexOf(',') >= 0)
		{
			boolean lowInclusive = rangeString.charAt(0) == '[';
			boolean highInclusive = 
				rangeString.charAt(rangeString.length() - 1) == ']';

			// A regex character class matching a single comma.
			String[] values = rangeString.split("[,]");
			// Drops the opening bracket.
			String lowValue = values[0].substring(1).trim();
			// Drops the closing bracket.
			String highValue = values[1].substring(0, values[1].length() - 1).
				trim();

			// Version(String) throws IllegalArgumentException on a malformed version.
			this.setLowVersion(new Version(lowValue));
			this.setLowVersionInclusive(lowInclusive);
			
			this.setHighVersion(new Version(highValue));
			this.setHighVersionInclusive(highInclusive);
		}
		else
		{
			// Without a comma the string is a single low-inclusive version with no upper bound.
			// For example, "1.2" gives 1.2.0 and everything above it.
			this.setLowVersion(new Version(rangeString));
			this.setLowVersionInclusive(true);
		}
	}

}
