/*
 * Gives callers one static call that halts a ListView's scrolling.
 */
package com.veltavo.dsc.Utils;

import android.widget.ListView;

public class StopListFling {
	// A zero-distance smooth scroll ends any running fling.
	public static void stop(ListView list) {
		list.smoothScrollBy(0, 0);
	}
}
