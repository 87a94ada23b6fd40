package no.torteno.tools;

/** A version number, consisting of major, minor and patch numbers and an optional qualifier.
* Capable of comparing versions of different semantic orders.
*/
public class Version implements Comparable {
	private final String versionString;
	private final int major;
	private final int minor;
	private final int patch;

	public Version(String versionString) {
		this.versionString = versionString;
		// Only the text before the first '-' is parsed, and missing minor or patch numbers become
		// 0, so "1.2" reads as 1.2.0. A component that is not a number throws
		// NumberFormatException.
		String[] components = versionString.split("-", 2)[0].split("\\.");
		this.major = components.length > 0 ? Integer.parseInt(components[0]) : 0;
		this.minor = components.length > 1 ? Integer.parseInt(components[1]) : 0;
		this.patch = components.length > 2 ? Integer.parseInt(components[2]) : 0;
	}

	@Override
	public String toString() {
		return versionString;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Version)) {
			return false;
		}
		Version version = (Version) o;
		// Equality uses the raw string, so "1.2" and "1.2.0" compare as 0 but are not equal.
		return versionString.equals(version.versionString);
	}

	@Override
	public int hashCode() {
		return versionString.hashCode();
	}

	/** Text after the first '-', or "z" when there is none so that plain versions sort last */
	private String qualifier() {
		int qualifierPos = versionString.indexOf('-');
		if (qualifierPos == -1) {
			return "z";
		}
		return versionString.substring(qualifierPos + 1);
	}

	/** Return a negative number, 0 or a positive number for this version being before, equal to or after another version */
	public int compareVersion(Version other) {
		if (major != other.major) {
			return major < other.major ? -1 : 1;
		}
		if (minor != other.minor) {
			return minor < other.minor ? -1 : 1;
		}
		if (patch != other.patch) {
			return patch < other.patch ? -1 : 1;
		}
		// Qualifiers compare as plain strings, so "1.0-rc10" sorts before "1.0-rc9".
		return qualifier().compareTo(other.qualifier());
	}

	public boolean isBefore(Version other) {
		return compareVersion(other) < 0;
	}

	public boolean isAfter(Version other) {
		return compareVersion(other) > 0;
	}

	/** Compares with another Version */
	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when the argument is not a Version.
		return compareVersion((Version) o);
	}
}
