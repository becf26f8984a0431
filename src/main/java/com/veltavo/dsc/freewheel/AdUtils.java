/*
 * Builds the site-section suffix for ad requests from a show name, keeping only lowercase ASCII
 * letters and digits.
 */
package com.veltavo.dsc.freewheel;

import java.util.Locale;

public class AdUtils
{
	/** "Gold Rush" -> "_goldrush"; null -> "". */
	public static String parseSiteSectionAppendixFromShowName(String showName)
	{
		if(showName == null)
			return "";
		return "_" + showName.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
	}
}
