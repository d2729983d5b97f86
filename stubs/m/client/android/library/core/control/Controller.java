/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls, and the screen history that AbstractActivity keeps.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;

public class Controller {
	private static final Controller instance = new Controller();

	/** The open screens, oldest first; AbstractActivity adds and removes itself. */
	public final ArrayList<Activity> history = new ArrayList<>();

	public static Controller getInstance() {
		return instance;
	}

	/**
	 * On the main thread, keeps params as the back parameter and finishes the current screen with
	 * RESULT_OK.
	 */
	public void actionHistoryBack(final Parameters params, String animation) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CommonLibHandler.getInstance().setBackParameter(params.toString());
				for (int i = history.size() - 1; i >= 0; i--) {
					Activity screen = history.get(i);
					if (!screen.isFinishing()) {
						screen.setResult(Activity.RESULT_OK);
						screen.finish();
						return;
					}
				}
			}
		});
	}
}
