/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls or overrides, and the plug-ins that PluginInterface adds.
 */
package m.client.android.library.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.HashMap;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.model.NetReqOptions;

public abstract class AbstractActivity extends Activity {
	/** The screen's size in pixels. */
	public int nLCD_W;
	public int nLCD_H;
	/** The plug-ins created on this screen, by class name. */
	public final HashMap<String, PluginInterface> plugins = new HashMap<>();
	private final HashMap<Integer, String> pluginRequests = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		nLCD_W = metrics.widthPixels;
		nLCD_H = metrics.heightPixels;
		CommonLibHandler.getInstance().g_strAppName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		Controller.getInstance().history.add(this);
	}

	@Override
	protected void onDestroy() {
		Controller.getInstance().history.remove(this);
		super.onDestroy();
	}

	/** The parameters handed back to this screen. */
	public String getParamsHashMap() {
		return CommonLibHandler.getInstance().getBackParameter();
	}

	/** Starts a screen whose result goes to the plug-in of that class name. */
	public void startActivityForResultFromPlugin(String pluginClassName, Intent intent, int requestCode) {
		pluginRequests.put(requestCode, pluginClassName);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginInterface plugin = plugins.get(pluginRequests.remove(requestCode));
		if (plugin != null) {
			// The screens send their values back through the back parameter, not result data.
			plugin.onPluginActivityResult(requestCode, resultCode, null);
		}
	}

	public abstract void requestData(String stTrCode, String otherInfos, DataHandler dhSendData, NetReqOptions netReqOptions);

	public abstract void responseData(int nDataType, String stTrCode, String otherInfos, String dhRecvData, NetReqOptions netReqOpt);

	public abstract void handlingError(String callerServerName, String trCode, String errCode, String errMessage, NetReqOptions netReqOpt);

	public abstract void onRestoreActivity(Parameters params);

	public abstract void onFinishedCaptureView();

	public abstract void onApplicationWillTerminate();
}
