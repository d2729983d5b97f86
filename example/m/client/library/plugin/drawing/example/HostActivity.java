/*
 * Builds the minimal host screen that the tests drive under Robolectric: onCreate gives it a
 * JavaScript-enabled WebView as content, creates the drawing plug-in on that screen and WebView,
 * and exposes the plug-in to the page. HostRun calls plug-in methods through the public plugin
 * field and reads the page's callback line from the public webView.
 */
package m.client.library.plugin.drawing.example;

import android.os.Bundle;
import android.webkit.WebView;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.drawing.WNInterfaceDrawing;

/** The host's part: a screen whose WebView page gets the drawing plug-in as WNInterfaceDrawing. */
public class HostActivity extends AbstractActivity {
	public WebView webView;
	public WNInterfaceDrawing plugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		// onPluginCreate runs before addJavascriptInterface, so the plug-in is set up before the
		// page could reach it.
		plugin = new WNInterfaceDrawing(this, webView);
		plugin.onPluginCreate(this);
		webView.addJavascriptInterface(plugin, "WNInterfaceDrawing");
	}

	public void requestData(String stTrCode, String otherInfos, DataHandler dhSendData, NetReqOptions netReqOptions) {}

	public void responseData(int nDataType, String stTrCode, String otherInfos, String dhRecvData, NetReqOptions netReqOpt) {}

	public void handlingError(String callerServerName, String trCode, String errCode, String errMessage, NetReqOptions netReqOpt) {}

	public void onRestoreActivity(Parameters params) {}

	public void onFinishedCaptureView() {}

	public void onApplicationWillTerminate() {}
}
