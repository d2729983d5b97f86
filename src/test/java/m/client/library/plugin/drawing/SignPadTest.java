/*
 * Tests the plain pen pad end to end: a stroke saved as PNG under the app's files directory with a
 * SUCCESS callback, the CANCEL callback on both screens when the save question is declined, and
 * the INFO log written when the host creates the plug-in.
 */
package m.client.library.plugin.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import m.client.library.plugin.drawing.activity.ImageDrawingActivity;
import m.client.library.plugin.drawing.activity.PenDrawingActivity;
import m.client.library.plugin.drawing.example.HostActivity;
import m.client.library.plugin.drawing.example.HostRun;

@RunWith(RobolectricTestRunner.class)
public class SignPadTest {
	@Test
	public void signPadSavesTheStrokeAsPngAndCallsThePageBack() throws Exception {
		HostRun run = new HostRun("wn2PluginDrawingCreate", "{\"callback\":\"onDrawn\",\"savePoint\":\"APPINSIDE\"}");
		assertTrue(run.screen instanceof PenDrawingActivity);
		run.stroke(20, 60, 200, 60);
		String url = run.save();

		assertTrue(url, url.startsWith("javascript:onDrawn(\"SUCCESS\",{\"savePoint\":\"APPINSIDE\",\"path\":"));
		File saved = new File(HostRun.savedPath(url));
		assertEquals(new File(run.host.getFilesDir(), "sign"), saved.getParentFile());
		assertTrue(saved.getName(), saved.getName().matches("mcore_img_\\d+\\.png"));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// Exact equality works here because PNG is lossless and the default pen is opaque black;
		// y=90 is 30 below the stroke, beyond its default width of 10.
		assertEquals(Color.BLACK, picture.getPixel(110, 60));
		assertEquals(Color.WHITE, picture.getPixel(110, 90));
	}

	@Test
	public void cancelAtTheSaveQuestionGivesCancelWithAnEmptyPath() throws Exception {
		HostRun pen = new HostRun("wn2PluginDrawingCreate", "{\"callback\":\"cb\",\"savePoint\":\"APPINSIDE\"}");
		// The negative button gives CANCEL, an empty path and the savePoint as passed, for the pen
		// pad and the image memo alike.
		assertEquals("javascript:cb(\"CANCEL\",{\"savePoint\":\"APPINSIDE\",\"path\":\"\"});",
				pen.answer(DialogInterface.BUTTON_NEGATIVE));

		String image = Pictures.greenBlue("cancel.png", Bitmap.CompressFormat.PNG);
		HostRun memo = new HostRun("wn2PluginDrawingCreate", "{\"callback\":\"cb\",\"savePoint\":\"APPOUTSIDE\",\"path\":\"" + image + "\"}");
		assertTrue(memo.screen instanceof ImageDrawingActivity);
		assertEquals("javascript:cb(\"CANCEL\",{\"savePoint\":\"APPOUTSIDE\",\"path\":\"\"});",
				memo.answer(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void pluginCreateLogsNameVersionAndDate() {
		// Building the host alone is enough, since HostActivity.onCreate calls onPluginCreate.
		Robolectric.buildActivity(HostActivity.class).setup();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// |= keeps the flag once any INFO line holds the name, version and date strings.
			logged |= item.type == Log.INFO && item.msg.contains("Plug-In Drawing") && item.msg.contains("2.1.1.12")
					&& item.msg.contains("2021.01.06");
		}
		assertTrue(logged);
	}
}
