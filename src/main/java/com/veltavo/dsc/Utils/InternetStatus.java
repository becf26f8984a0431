/*
 * A static flag shared by the whole process gates the offline toast: setOffline shows the toast
 * only while the flag is clear and then sets it, and setOnline clears it so the next setOffline
 * toasts again.
 */
package com.veltavo.dsc.Utils;

import android.content.Context;
import android.widget.Toast;

import com.veltavo.dsc.R;

/** Shows the offline message once until the app is back online. */
public class InternetStatus {
	private static boolean mOfflineShown = false;

	public static void setOffline(Context context) {
		if (mOfflineShown) return;
		mOfflineShown = true;
		Toast.makeText(context, R.string.offline_message, Toast.LENGTH_LONG).show();
	}

	public static void setOnline() {
		mOfflineShown = false;
	}
}
