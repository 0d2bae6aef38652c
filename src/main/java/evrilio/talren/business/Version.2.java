package evrilio.talren.business;

public class Version implements Comparable<Version> {
	private final int majorVersion;
	private final int minorVersion;
	private final int majorUpdate;
	private final int minorUpdate;

	public static final Version CURRENT_VERSION = Version.parse("6.2.19");

	public Version(
			int majorVersion,
			int minorVersion,
			int majorUpdate,
			int minorUpdate) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.majorUpdate = majorUpdate;
		this.minorUpdate = minorUpdate;
	}

	public int getMajorVersion() {
		return majorVersion;
	}
	public int getMinorVersion() {
		return minorVersion;
	}
	public int getMajorUpdate() {
		return majorUpdate;
	}
	public int getMinorUpdate() {
		return minorUpdate;
	}

	@Override
	public int compareTo(Version o) {
		int compare;
		compare = Integer.compare(this.majorVersion, o.majorVersion);
		if (compare != 0) {
			return compare;
		}
		compare = Integer.compare(this.minorVersion, o.minorVersion);
		if (compare != 0) {
			return compare;
		}
		compare = Integer.compare(this.majorUpdate, o.majorUpdate);
		if (compare != 0) {
			return compare;
		}
		return Integer.compare(this.minorUpdate, o.minorUpdate);
	}

	public boolean isSuperior(Version version) {
		return this.compareTo(version) > 0;
	}

	@Override
	public String toString() {
		return this.majorVersion + "." + this.minorVersion + "." + this.majorUpdate + "." + this.minorUpdate;
	}

	public static Version parse(String version) throws NumberFormatException {
		String[] split = version.split("\\.");
		if (split == null) {
			throw new NumberFormatException("Unsplittable version string");
		}
		int majorVersion = 0;
		int minorVersion = 0;
		int majorUpdate = 0;
		int minorUpdate = 0;
		if (split.length >= 1) {
			majorVersion = Integer.parseInt(split[0]);
		}
		if (split.length >= 2) {
			minorVersion = Integer.parseInt(split[1]);
		}
		String updateText;
		if (split.length >= 3) {
			// Strip trailing characters until the remainder parses as an integer
			updateText = split[2];
			while (!updateText.isEmpty() && !isParsableAsInteger(updateText.trim())) {
				updateText = updateText.substring(0, updateText.length() - 1);
			}
			if (isParsableAsInteger(updateText.trim())) {
				majorUpdate = Integer.parseInt(updateText.trim());
			} else {
				majorUpdate = 0; // Default value
			}
		}
		if (split.length >= 4) {
			updateText = split[3];
			while (!updateText.isEmpty() && !isParsableAsInteger(updateText.trim())) {
				updateText = updateText.substring(0, updateText.length() - 1);
			}
			if (isParsableAsInteger(updateText.trim())) {
				minorUpdate = Integer.parseInt(updateText.trim());
			} else {
				minorUpdate = 0; // Default value
			}
		}
		return new Version(majorVersion, minorVersion, majorUpdate, minorUpdate);
	}

	private static boolean isParsableAsInteger(String text) {
		try {
			Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
