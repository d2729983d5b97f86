/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls, and the setter that the stand-in's Controller uses.
 */
package m.client.android.library.core.common;

import android.content.Context;

public class CommonLibHandler {
	private static final CommonLibHandler instance = new CommonLibHandler();

	/** The app's name; AbstractActivity sets it from the app's label. */
	public String g_strAppName = "";
	private String backParameter;

	public static CommonLibHandler getInstance() {
		return instance;
	}

	/** The text of the last Parameters that a screen sent back. */
	public String getBackParameter() {
		return backParameter;
	}

	public void setBackParameter(String backParameter) {
		this.backParameter = backParameter;
	}

	public String getExternalFilesDir(Context context) {
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	public String getInternalFileDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
