/*
 * Holds a four-part version number compared part by part from major to minor update. parse accepts
 * one to four dot-separated parts, sets absent parts to zero and ignores parts after the fourth.
 * It trims trailing non-digits from the third and fourth parts, so "1.4.7b" becomes 1.4.7.0.
 */
package evrilio.talren.business;

public class Version implements Comparable<Version> {
	private final int majorVersion;
	private final int minorVersion;
	private final int majorUpdate;
	private final int minorUpdate;
	public static final Version CURRENT_VERSION = parse("6.2.19");
	
	public Version(int majorVersion, int minorVersion, int majorUpdate, int minorUpdate) {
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
	
	public int compareTo(Version o) {
		int compare = Integer.compare(majorVersion, o.majorVersion);
		
		if(compare != 0)
			return compare;
		
		compare = Integer.compare(minorVersion, o.minorVersion);
			
		if(compare != 0)
			return compare;
			
		compare = Integer.compare(majorUpdate, o.majorUpdate);
			
		if(compare != 0)
			return compare;
			
		return Integer.compare(minorUpdate, o.minorUpdate);
	}
	
	/**
	 * True only when strictly greater, so an equal version gives false.
	 */
	public boolean isSuperior(Version version) {
		return this.compareTo(version) > 0;
	}
	
	@Override
	public String toString() {
		return majorVersion + "." + minorVersion + "." + majorUpdate + "." + minorUpdate;
	}
	
	public static Version parse(String version) throws NumberFormatException {
		String[] split = version.split("\\.");
			
		if(split == null)
			throw new NumberFormatException("Unsplittable version string");
			
		int majorVersion = 0;
		int minorVersion = 0;
		int majorUpdate = 0;
		int minorUpdate = 0;
			
		// The first two parts are parsed strictly: "6a" or an empty string such as the one from ""
		// throws NumberFormatException.
		if(split.length >= 1)
			majorVersion = Integer.parseInt(split[0]);
			
		if(split.length >= 2)
			minorVersion = Integer.parseInt(split[1]);
				
		if(split.length >= 3) {
			String string = split[2];
					
			// Characters are dropped from the end until the trimmed rest parses. For example,
			// "19beta" gives 19, "19b2" gives 19, and "rc" shrinks to empty and gives 0.
			while(!string.isEmpty() && !isParsableAsInteger(string.trim()))
				string = string.substring(0, string.length() - 1);
					
			if(isParsableAsInteger(string.trim()))
				majorUpdate = Integer.parseInt(string.trim());
			else
				majorUpdate = 0;
		}
					
		if(split.length >= 4) {
			String string = split[3];
						
			while(!string.isEmpty() && !isParsableAsInteger(string.trim()))
				string = string.substring(0, string.length() - 1);
						
			if(isParsableAsInteger(string.trim()))
				minorUpdate = Integer.parseInt(string.trim());
			else
				minorUpdate = 0;
		}
				
		return new Version(majorVersion, minorVersion, majorUpdate, minorUpdate);
	}
	
	/**
	 * Returns false for anything Integer.parseInt rejects, including empty text and numbers
	 * outside the int range.
	 */
	private static boolean isParsableAsInteger(String string) {
		try {
			Integer.parseInt(string);
			return true;
		}catch(NumberFormatException e) {
			return false;
		}
	}
}
