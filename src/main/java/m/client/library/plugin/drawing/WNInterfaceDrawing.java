/*
 * Gives the web page two JavaScript-callable entry points that parse a JSON request and start a
 * native drawing activity, then report the result back by calling a named JavaScript function.
 * wn2PluginDrawingCreate opens ImageDrawingActivity over an existing image file when path is
 * given, and PenDrawingActivity when it is absent; wn2PluginDrawingOpen handles only the image
 * case. Both pass the callback name, save point, format, privacy, orientation and interface type
 * as intent extras, with a request code defined here. onPluginActivityResult matches those codes,
 * reads the result values from the caller activity and calls the JavaScript callback on the UI
 * thread.
 */
package m.client.library.plugin.drawing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.utils.ClassManager;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;

import org.json.JSONObject;

/**
 * 공통API Drawing 이미지 넘어와서 그리기하고 다시 이미지 저장하는 플러그인 사용할때
 */

public class WNInterfaceDrawing extends PluginInterface {
    /**
     * The three codes share one base, 0xFF01 plus this class's hashCode, offset by 1, 2 and 3; int
     * addition wraps, so they stay distinct even for large hash codes.
     */
    public static final int ACTY_IMAGEMEMO = 0xFF01+WNInterfaceDrawing.class.hashCode()+1;
    public static final int ACTY_PENSIGNIMAGE = 0xFF01+WNInterfaceDrawing.class.hashCode()+2;
    public static final int ACTY_SETTINGS = 0xFF01+WNInterfaceDrawing.class.hashCode()+3;

    /**
     * These three values are only passed to Logger.versionInfo when the plugin is created.
     */
    String version = "2.1.1.12";
    String date = "2021.01.06";
    String name = "Plug-In Drawing";

    public WNInterfaceDrawing(AbstractActivity callerObject, WebView webView) {
        super(callerObject, webView);
    }

    public void onPluginCreate(Activity activity) {
        Logger.versionInfo(name, version, date);
    }

    /**
     * Only RESULT_OK with one of the two drawing request codes leads to a callback; a cancelled or
     * unrelated result calls nothing in the page.
     */
    public void onPluginActivityResult(int requestCode, int resultCode, String intentJsonString) {
        if( resultCode == Activity.RESULT_OK ) {
			if(requestCode == ACTY_PENSIGNIMAGE || requestCode == ACTY_IMAGEMEMO) {
				// The result values are read from the caller activity's parameter map under
				// CBFUNC, CBSTATUS, CBSAVE and CBSAVEIMAGEPATH, not from intentJsonString.
				String paramData = callerObject.getParamsHashMap();

				Parameters returnValue = new Parameters(paramData);
				final String cbFunction = (String) returnValue.getParam("CBFUNC");
				final String cbStatus = (String) returnValue.getParam("CBSTATUS");
				final String cbSave = (String) returnValue.getParam("CBSAVE");
				final String cbSavePath = (String) returnValue.getParam("CBSAVEIMAGEPATH");

				// WebView.loadUrl must be called on the UI thread, so the callback is posted
				// there.
				callerObject.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        JSONObject obj = new JSONObject();
                        // JSONObject.put with a null value removes the key, so a missing save
                        // point or path yields an empty object rather than an exception.
                        try {
                            obj.put("savePoint", cbSave);
                            obj.put("path", cbSavePath);
                        } catch (Exception ignored) {}

						// For function onDone, status SUCCESS, save point m1 and path a.png this
						// runs javascript:onDone("SUCCESS",{"savePoint":"m1","path":"a.png"}); a
						// null status becomes the quoted string "null".
						webView.loadUrl("javascript:" + cbFunction + "(" + JSONObject.quote(String.valueOf(cbStatus)) + ","+obj+");");
					}
				});
            }
        }
    }

	/**
     * 단말단에서 이미지를 그리기 위해 사용된다. ImageMemo는 picture위에 자유로운 글자를 쓰는 용도로 사용되고, PenSign은 picture전체 화면을 사인하기 위한 용도로 사용된다.
     * @param jsonData
     * 0. path(en, Optional, String) : 배경이미지를 설정할 Path (null일 경우 PenSignImage로 동작)
	 * 1. savePoint(en, String) : 콜백으로 반환시 저장공간을 명시하여 나중에 콜백 이벤트만으로 그 이미지를 참조할 수 있도록 한다.
     * 2. callback(en, String) : 종료 후 호출할 callback 함수명. callback(status, {"savePoint":..., "path":...}) 형태로 호출된다.
	 * 3. format(en, Optional, String) : 이미지 저장 type("JPG", "PNG") (default: PNG)
	 * 4. privacy(En, Optional, String) : ("YES", "NO") (Default: "NO")
	 * 5. orientation(En, Optional, String) : 이미지 orientation("PORT", "LAND") (Default: "PORT")
	 * 6. userInterfaceType(en, Optional, String) : 화면 구성 type (Default: "DEFAULT")
     *
     * 잘못된 입력일 경우 Toast로 알린다.
     */
	@JavascriptInterface
	public void wn2PluginDrawingCreate(String jsonData) {
		// These defaults apply when the matching key is absent from the request; orientation
		// defaults to PORT here.
		String cbFunction = "";
		String saveMemo = "";
		String path = "";
		String format = "PNG";
		String privacy = "NO";
		String orientation = "PORT";
		String userInterfaceType = "DEFAULT";
		try {
			JSONObject value = new JSONObject(jsonData);
			Logger.i(jsonData);

			// path is optional, but callback and savePoint use getString, which throws when they
			// are missing, so the catch below shows a toast and no activity starts.
			path = Utils.getJsonObjectToString(value, "path", null);
			cbFunction = value.getString("callback");
			saveMemo = value.getString("savePoint");
			if (value.has("format")) {
				format = value.getString("format");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate format:: " +format);
			}
			if (value.has("privacy")) {
				privacy = value.getString("privacy");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate privacy:: " +privacy);
			}
			if (value.has("orientation")) {
				orientation = value.getString("orientation");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate orientation:: " +orientation);
			}
			if (value.has("userInterfaceType")) {
				userInterfaceType = value.getString("userInterfaceType");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate userInterfaceType:: " +userInterfaceType);
			}

			// A non-empty path must name an existing file; if it does not, only a toast is shown
			// and the page never gets a callback. An absent or empty path selects pen signing
			// instead.
			if(path != null && path.length() > 0) {
				File file = new File(path);
				if(file != null && file.exists()) {
					Parameters params = new Parameters();
					// Orientation is sent twice, once inside this Parameters object under
					// ORIENT_TYPE and once as a plain extra.
					params.putParam("ORIENT_TYPE", orientation);

					Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate ImageDrawingActivity:: " +format);
					Intent intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(), "ImageDrawingActivity"));
					intent.putExtra("path", path);
					intent.putExtra("doneCB", cbFunction);
					intent.putExtra("savePoint", saveMemo);
					intent.putExtra("format", format);
					intent.putExtra("privacy", privacy);
					intent.putExtra("orientation", orientation);
					intent.putExtra("userInterfaceType", userInterfaceType);

					intent.putExtra("PARAMS", params);
					// ACTY_IMAGEMEMO is one of the two codes onPluginActivityResult accepts, so
					// the page callback depends on this code.
					callerObject.startActivityForResultFromPlugin(this.getClass().getName(), intent, ACTY_IMAGEMEMO);
				} else {
					Toast.makeText(callerObject, "file path가 잘못 입력되었습니다!!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate PenDrawingActivity:: " +format);
				// The pen-sign activity gets no path and no PARAMS extra, only the shared options.
				Intent intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(), "PenDrawingActivity"));
				intent.putExtra("doneCB", cbFunction);
				intent.putExtra("savePoint", saveMemo);
				intent.putExtra("format", format);
				intent.putExtra("privacy", privacy);
				intent.putExtra("orientation", orientation);
				intent.putExtra("userInterfaceType", userInterfaceType);
				callerObject.startActivityForResultFromPlugin(this.getClass().getName(), intent, ACTY_PENSIGNIMAGE);

			}
		} catch (Exception e) {
			// Catches any failure, including malformed JSON, and reports it only as a toast; the
			// page receives no callback.
			e.printStackTrace();
			Toast.makeText(callerObject, "입력값이 옳바르지 않습니다.", Toast.LENGTH_SHORT).show();
		}



	}

	/**
	 * 단말에 저장된 이미지 호출하여 그림을 그리기 위해 사용된다.
	 * @param jsonData
	 * 0. path(en, String) : 배경이미지를 설정할 Path (없으면 아무 동작도 하지 않는다)
	 * 1. savePoint(en, String) : 콜백으로 반환시 저장공간을 명시하여 나중에 콜백 이벤트만으로 그 이미지를 참조할 수 있도록 한다.
	 * 2. callback(en, String) : 종료 후 호출할 callback 함수명. callback(status, {"savePoint":..., "path":...}) 형태로 호출된다.
	 * 3. format(en, Optional, String) : 이미지 저장 type("JPG", "PNG") (default: PNG)
	 * 4. privacy(En, Optional, String) : ("YES", "NO") (Default: "NO")
	 * 5. orientation(En, Optional, String) : 이미지 orientation("PORT", "LAND") (Default: "LAND")
	 * 6. userInterfaceType(en, Optional, String) : 화면 구성 type (Default: "DEFAULT")
	 *
	 * 잘못된 입력일 경우 Toast로 알린다.
	 */
	@JavascriptInterface
	public void wn2PluginDrawingOpen(String jsonData) {
		String cbFunction = "";
		String saveMemo = "";
		String path = "";
		String format = "PNG";
		String privacy = "NO";
		// Unlike wn2PluginDrawingCreate, orientation defaults to LAND here.
		String orientation = "LAND";
		String userInterfaceType = "DEFAULT";
		try {
			JSONObject value = new JSONObject(jsonData);
			Logger.i(jsonData);

			path = Utils.getJsonObjectToString(value, "path", null);
			cbFunction = value.getString("callback");
			saveMemo = value.getString("savePoint");
			if (value.has("format")) {
				format = value.getString("format");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate format:: " +format);
			}
			if (value.has("privacy")) {
				privacy = value.getString("privacy");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate privacy:: " +privacy);
			}
			if (value.has("orientation")) {
				orientation = value.getString("orientation");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate orientation:: " +orientation);
			}
			if (value.has("userInterfaceType")) {
				userInterfaceType = value.getString("userInterfaceType");
				Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate userInterfaceType:: " +userInterfaceType);
			}

			// With an absent or empty path this method does nothing at all: no activity, no toast
			// and no callback.
			if(path != null && path.length() > 0) {
				File file = new File(path);
				if(file != null && file.exists()) {
					Parameters params = new Parameters();
					params.putParam("ORIENT_TYPE", orientation);

					Log.d("WNInterfaceDrawing", "wn2PluginDrawingCreate ImageDrawingActivity:: " +format);

					Intent intent = new Intent(callerObject, ClassManager.getClass(callerObject.getApplicationContext(), "ImageDrawingActivity"));
					intent.putExtra("path", path);
					intent.putExtra("doneCB", cbFunction);
					intent.putExtra("savePoint", saveMemo);
					intent.putExtra("format", format);
					intent.putExtra("privacy", privacy);
					intent.putExtra("orientation", orientation);
					intent.putExtra("userInterfaceType", userInterfaceType);

					intent.putExtra("PARAMS", params);
					callerObject.startActivityForResultFromPlugin(this.getClass().getName(), intent, ACTY_IMAGEMEMO);
				} else {
					// A path naming a missing file shows this toast and starts nothing.
					Toast.makeText(callerObject, "file path가 잘못 입력되었습니다!!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(callerObject, "입력값이 옳바르지 않습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
