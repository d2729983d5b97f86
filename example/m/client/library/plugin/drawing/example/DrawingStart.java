/*
 * Runs one plug-in call outside the test suite, steered by system properties: HostRun builds the
 * host and invokes the named method reflectively, then this method reports either the latest
 * toast, when no screen opened, or the callback line and the size of the file that saving wrote.
 */
package m.client.library.plugin.drawing.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: builds the host under Robolectric, calls the plug-in's method (-Dmethod, default
 * wn2PluginDrawingCreate) with the JSON text (-Djson) as the page would, saves on the screen that
 * opens and prints the javascript: line that the page receives.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingStart {
	@Test
	public void start() throws Exception {
		HostRun run = new HostRun(System.getProperty("method", "wn2PluginDrawingCreate"),
				System.getProperty("json", "{\"callback\":\"onDrawn\",\"savePoint\":\"APPINSIDE\"}"));
		if (run.screen == null) {
			System.out.println("No screen opened. Toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println("Screen: " + run.screen.getClass().getSimpleName());
		String url = run.save();
		System.out.println("The page receives: " + url);
		// For a FAIL or CANCEL line the path is empty, so this prints a length of 0.
		File saved = new File(HostRun.savedPath(url));
		System.out.println("Saved: " + saved + " (" + saved.length() + " bytes)");
	}
}
