/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	/** A time stamp for file names. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	public static String getJsonObjectToString(JSONObject json, String key, String defaultValue) {
		return json.optString(key, defaultValue);
	}

	/** A context for dialogs. */
	public static Context getTheme(Context context) {
		return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}
}
