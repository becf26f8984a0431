/*
 * Date helpers for the schedule: the current local time, feed timestamps converted from UTC to the
 * device time zone, and localised month names.
 */
package com.veltavo.dsc.Utils;

import android.text.format.Time;

import java.text.DateFormatSymbols;

public class ScheduleDateUtils {
	// Now in the local zone, from the system clock.
	public static Time getCurrentTime() {
		Time t = new Time();
		t.set(System.currentTimeMillis());
		return t;
	}

	// Parses an RFC 3339 time ("Z" or "+hh:mm", optional fraction) into a new local Time.
	public static Time parseGmtTime(String gmt) {
		Time t = new Time(Time.TIMEZONE_UTC);
		t.parse3339(gmt);
		// Switching zone keeps the instant and rewrites the fields, so the hour and minute read
		// afterwards are local.
		t.switchTimezone(Time.getCurrentTimezone());
		return t;
	}

	// month is 1..12
	public static String getLocalisedMonthName(int month) {
		return new DateFormatSymbols().getMonths()[month - 1];
	}
}
