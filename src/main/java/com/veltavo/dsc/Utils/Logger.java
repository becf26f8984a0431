/*
 * Sends debug and error messages to the Android log under one fixed tag.
 */
package com.veltavo.dsc.Utils;

import android.util.Log;

public class Logger
{
	private static final String TAG = "DSC";

	public static void Log(String message)
	{
		Log.d(TAG, message);
	}

	public static void LogError(String message)
	{
		Log.e(TAG, message);
	}
}
