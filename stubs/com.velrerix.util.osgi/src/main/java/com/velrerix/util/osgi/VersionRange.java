/*
 * Stand-in for the maker's OSGi utility library (which may not be fetched): a version range in
 * the OSGi syntax, "[1.0,2.0)" or "1.0" for a range with no upper bound.
 */
package com.velrerix.util.osgi;

import org.osgi.framework.Version;

public class VersionRange {

	private static final Version MAX = new Version(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

	/** All versions. */
	public static final VersionRange NATURAL_NUMBER_RANGE = new VersionRange("0");

	private final Version floor;

	private final boolean floorInclusive;

	private final Version ceiling;

	private final boolean ceilingInclusive;

	/** Parses the range; throws IllegalArgumentException for a missing or malformed one. */
	public VersionRange(String range) {
		if (range == null || range.trim().length() == 0) {
			throw new IllegalArgumentException("No version range");
		}
		String text = range.trim();
		char first = text.charAt(0);
		if (first == '[' || first == '(') {
			int comma = text.indexOf(',');
			char last = text.charAt(text.length() - 1);
			if (comma < 0 || (last != ']' && last != ')')) {
				throw new IllegalArgumentException("Invalid version range " + range);
			}
			floor = Version.parseVersion(text.substring(1, comma).trim());
			floorInclusive = first == '[';
			ceiling = Version.parseVersion(text.substring(comma + 1, text.length() - 1).trim());
			ceilingInclusive = last == ']';
		} else {
			floor = Version.parseVersion(text);
			floorInclusive = true;
			ceiling = MAX;
			ceilingInclusive = true;
		}
	}

	public Version getCeiling() {
		return ceiling;
	}

	public boolean includes(Version version) {
		int fromFloor = version.compareTo(floor);
		int toCeiling = version.compareTo(ceiling);
		return (floorInclusive ? fromFloor >= 0 : fromFloor > 0) && (ceilingInclusive ? toCeiling <= 0 : toCeiling < 0);
	}

	@Override
	public String toString() {
		if (ceiling.equals(MAX)) {
			return floor.toString();
		}
		return (floorInclusive ? "[" : "(") + floor + ", " + ceiling + (ceilingInclusive ? "]" : ")");
	}

}
