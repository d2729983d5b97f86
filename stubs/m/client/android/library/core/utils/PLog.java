/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls; it writes to Android's log.
 */
package m.client.android.library.core.utils;

import android.util.Log;

public class PLog {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void printTrace(Exception e) {
		Log.e("PLog", Log.getStackTraceString(e));
	}
}
