package com.evtera;

/** A class for getting the Tipc version.
*/
public class Version{
	/**
	 * Get the version and build information.
	 * @return the version.
	 */
    public static String getVersion(){
		// The build stamp text is fixed; only the numbers come from the constants below.
		return "Version "+version_major+"."+version_minor+"."+version_patch+" [GA]  2009/04/13 16:27";
	}
	
	/**
	 * Get the version in integer form (6.8.0 returns 680)
	 */
	public static int getVersionNumber(){
		// Each part is assumed to be a single digit; a minor or patch of 10 or more would collide,
		// for example 6.10.0 and 7.0.0 both give 700.
		return (version_major)*100+(version_minor)*10+version_patch;
	}

    /** Entry point.
	@param args unused.
	*/
    public static void main(String[] args){
		Tut.out("EvteRa "+getVersion());
    }

	private static final int version_major = 6;

	private static final int version_minor = 8;

	private static final int version_patch = 2;
}
