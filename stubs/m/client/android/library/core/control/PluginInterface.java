/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls or overrides.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.webkit.WebView;

import m.client.android.library.core.view.AbstractActivity;

/** A plug-in that the host creates on a screen and hands to the page of its WebView. */
public class PluginInterface {
	protected AbstractActivity callerObject;
	protected WebView webView;

	public PluginInterface(AbstractActivity callerObject, WebView webView) {
		this.callerObject = callerObject;
		this.webView = webView;
		callerObject.plugins.put(getClass().getName(), this);
	}

	public void onPluginCreate(Activity activity) {
	}

	/** The result of a screen that this plug-in started through startActivityForResultFromPlugin. */
	public void onPluginActivityResult(int requestCode, int resultCode, String intentJsonString) {
	}
}
