// Stand-in for the androidutilslib date utility (outside library).
package fi.vincit.androidutilslib.util;

public class DateTime {
	// Current time in seconds.
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}
}
