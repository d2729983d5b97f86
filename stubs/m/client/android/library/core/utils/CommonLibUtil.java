/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls.
 */
package m.client.android.library.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

public class CommonLibUtil {
	/** The values that the page keeps in the host's storage. */
	public static String getVariableFromStorage(String key, Context context) {
		return context.getSharedPreferences("storage", Context.MODE_PRIVATE).getString(key, null);
	}

	public static String getUserConfigInfomation(String key, Context context) {
		return userConfig(context).getString(key, null);
	}

	public static void setUserConfigInfomation(String key, String value, Context context) {
		userConfig(context).edit().putString(key, value).apply();
	}

	private static SharedPreferences userConfig(Context context) {
		return context.getSharedPreferences("userconfig", Context.MODE_PRIVATE);
	}

	public static String getResourceString(Context context, String name) {
		return getResourceString(context, name, null);
	}

	/** The string resource of that name, else the default. */
	public static String getResourceString(Context context, String name, String defaultValue) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? defaultValue : context.getString(id);
	}

	public static void setOrientation(Activity activity, String orientation) {
		if ("PORT".equals(orientation)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("LAND".equals(orientation)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
