/*
 * Drives one page-to-plug-in round trip under Robolectric: the constructor invokes a plug-in
 * method by name and opens the activity it started for a result, and answer presses back, clicks a
 * button of the save question, returns the result to the host through back and reads the
 * javascript: line the WebView loaded.
 */
package m.client.library.plugin.drawing.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import m.client.library.plugin.drawing.WNInterfaceDrawing;

/**
 * One round trip as the host runs it under Robolectric: the page calls the plug-in, the screen that
 * it asks for opens, the person draws and answers, and the screen's result comes back to the host.
 */
public class HostRun {
	private static final HashMap<Activity, ActivityController<? extends Activity>> opened = new HashMap<>();
	public final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
	/** The screen that the plug-in started, or null. */
	public final Activity screen;

	/** Calls the plug-in's method with the JSON text, as the page's script would. */
	public HostRun(String method, String json) throws Exception {
		// The method must be public and take one String; a wrong name throws
		// NoSuchMethodException, and an exception inside the plug-in arrives wrapped in
		// InvocationTargetException.
		WNInterfaceDrawing.class.getMethod(method, String.class).invoke(host.plugin, json);
		screen = open(host);
	}

	/** Opens the screen that from started for a result, or gives null. */
	public static Activity open(Activity from) throws ClassNotFoundException {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		if (next == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next.intent).setup();
		opened.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Waits until child finishes, hands its result to parent and closes it. */
	public static void back(Activity child, Activity parent) throws InterruptedException {
		// Polls at most 1000 times at 10 ms, about 10 seconds; each idle runs posted main-thread
		// work, which is where a screen's finish may be queued. After the limit the result is
		// handed over anyway.
		for (int i = 0; i < 1000 && !child.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// remove gives null for a screen that open did not build, so back needs a screen that came
		// from open.
		opened.remove(child).pause().stop().destroy();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves as the person would: back, then the question's save button. Gives the page's line. */
	public String save() throws InterruptedException {
		return answer(DialogInterface.BUTTON_POSITIVE);
	}

	public String answer(int button) throws InterruptedException {
		screen.onBackPressed();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(button).performClick();
		back(screen, host);
		return shadowOf(host.webView).getLastLoadedUrl();
	}

	/** The saved file's path in a callback line. */
	public static String savedPath(String url) throws Exception {
		// Example: for javascript:cb("SUCCESS",{"savePoint":"APPINSIDE","path":"/f/a.png"}); the
		// cut runs from the { after ",{" up to the last ), leaving the JSON object whose path is
		// /f/a.png.
		return new JSONObject(url.substring(url.indexOf(",{") + 1, url.lastIndexOf(")"))).getString("path");
	}

	/** The screen's drawing view. */
	public static View drawingView(View view) {
		// Searches depth first and returns the first ImageView, so the screen's drawing view must
		// be the first ImageView in its tree.
		if (view instanceof ImageView) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = drawingView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger stroke on the screen's drawing view, from one point to another. */
	public void stroke(float fromX, float fromY, float toX, float toY) {
		View view = drawingView(screen.getWindow().getDecorView());
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			// Ten moves at tenths of the way; from (20,60) to (200,60) they land at x = 38, 56 and
			// so on up to 200.
			float x = fromX + (toX - fromX) * step / 10, y = fromY + (toY - fromY) * step / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}
}
