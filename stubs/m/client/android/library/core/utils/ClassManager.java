/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the member that the plug-in calls.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class ClassManager {
	/** The activity of that simple name that the app's manifest declares, or null. */
	public static Class<?> getClass(Context context, String name) {
		try {
			ActivityInfo[] activities = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo activity : activities) {
				if (activity.name.endsWith("." + name)) {
					return Class.forName(activity.name);
				}
			}
		} catch (Exception e) {
			PLog.printTrace(e);
		}
		return null;
	}
}
