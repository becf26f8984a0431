/*
 * Decides tablet layouts from a boolean resource, so resource qualifiers choose the answer.
 */
package com.veltavo.dsc.Utils;

import android.content.Context;

import com.veltavo.dsc.R;

public class ScreenInformation
{
	/** True on sw600dp screens, where values-sw600dp sets the flag. */
	public static boolean isTablet(Context context)
	{
		return context.getResources().getBoolean(R.bool.is_tablet);
	}
}
