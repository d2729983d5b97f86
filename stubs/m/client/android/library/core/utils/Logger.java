/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls; it writes to Android's log.
 */
package m.client.android.library.core.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "Logger";

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void versionInfo(String name, String version, String date) {
		Log.i(TAG, name + " version " + version + " (" + date + ")");
	}
}
