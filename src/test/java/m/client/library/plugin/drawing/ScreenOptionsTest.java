/*
 * Tests the screen options end to end through HostRun: the pen settings screen and how its values
 * carry into later strokes, the menu or button layout chosen by userInterfaceType, window flags
 * and orientation set from stored preferences and JSON, and the toasts and alert shown for bad
 * input. Settings screens are started by the drawing screen for a result, so the tests open them
 * with HostRun.open and return with HostRun.back.
 */
package m.client.library.plugin.drawing;

import static m.client.library.plugin.drawing.Pictures.assertColor;
import static m.client.library.plugin.drawing.Pictures.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import m.client.library.plugin.drawing.activity.PenDrawingActivity;
import m.client.library.plugin.drawing.activity.SettingActivity;
import m.client.library.plugin.drawing.example.HostRun;

@RunWith(RobolectricTestRunner.class)
public class ScreenOptionsTest {
	/**
	 * PEN lacks its closing brace, so every use appends "}" or more JSON ending with one.
	 */
	private static final String PEN = "{\"callback\":\"cb\",\"savePoint\":\"APPINSIDE\"";

	private static String memo(String more) throws Exception {
		// Each call rewrites the same memo.png in the cache directory.
		return PEN + ",\"path\":\"" + Pictures.greenBlue("memo.png", Bitmap.CompressFormat.PNG) + "\"" + more + "}";
	}

	private static void storage(String key, String value) {
		// commit writes synchronously, so the value is stored before the next screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("storage", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static String text(Activity screen, String id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	@Test
	public void penSettingsChangeLaterStrokesAndTheImageMemoKeepsThem() throws Exception {
		HostRun pen = new HostRun("wn2PluginDrawingCreate", PEN + ",\"userInterfaceType\":\"BUTTON\"}");
		view(pen.screen, "option").performClick();
		Activity settings = HostRun.open(pen.screen);
		assertTrue(settings instanceof SettingActivity);
		assertEquals("10", text(settings, "line_value"));
		assertEquals("100", text(settings, "transparency_value"));
		((SeekBar) view(settings, "red_seekBar")).setProgress(200);
		((SeekBar) view(settings, "transparency_seekBar")).setProgress(128);
		((SeekBar) view(settings, "line_seekBar")).setProgress(30);
		// The sliders above set red 200, alpha 128 and width 30; 128 of 255 shows as 50, the line
		// colour preview carries the alpha while the width preview stays opaque and is 30 high.
		assertEquals("200", text(settings, "red_value"));
		assertEquals("50", text(settings, "transparency_value"));
		assertEquals(Color.argb(128, 200, 0, 0), ((ColorDrawable) view(settings, "line_color").getBackground()).getColor());
		assertEquals(Color.rgb(200, 0, 0), ((ColorDrawable) view(settings, "width").getBackground()).getColor());
		assertEquals(30, ((TextView) view(settings, "width")).getMinHeight());
		view(settings, "ok").performClick();
		HostRun.back(settings, pen.screen);
		pen.stroke(20, 60, 200, 60);
		Bitmap picture = BitmapFactory.decodeFile(HostRun.savedPath(pen.save()));
		// Red 200 at alpha 128 over white: red 200×128/255 + 255×127/255 ≈ 100 + 127 = 227, green
		// and blue 0 + 127 = 127. y=72 is 12 below the stroke, inside half the 30 width.
		assertColor(Color.rgb(227, 127, 127), picture.getPixel(110, 60));
		assertColor(Color.rgb(227, 127, 127), picture.getPixel(110, 72));

		HostRun first = new HostRun("wn2PluginDrawingCreate", memo(""));
		// Menu item 2 opens the settings; an image memo shows red at 255 there.
		shadowOf(first.screen).clickMenuItem(2);
		settings = HostRun.open(first.screen);
		assertEquals("255", text(settings, "red_value"));
		((SeekBar) view(settings, "blue_seekBar")).setProgress(255);
		((SeekBar) view(settings, "red_seekBar")).setProgress(0);
		view(settings, "ok").performClick();
		HostRun.back(settings, first.screen);
		// Saving closes the first memo after its settings were accepted; the next memo's stroke
		// comes out blue, so the chosen colour carries over to later image memos.
		first.save();
		HostRun next = new HostRun("wn2PluginDrawingCreate", memo(""));
		next.stroke(10, 40, 80, 40);
		assertColor(Color.BLUE, BitmapFactory.decodeFile(HostRun.savedPath(next.save())).getPixel(45, 40));
	}

	@Test
	public void cancellingTheSettingsChangesNothing() throws Exception {
		HostRun pen = new HostRun("wn2PluginDrawingCreate", PEN + "}");
		shadowOf(pen.screen).clickMenuItem(2);
		Activity settings = HostRun.open(pen.screen);
		((SeekBar) view(settings, "green_seekBar")).setProgress(255);
		// Cancel returns without applying the green that was set, so the pen stays black.
		view(settings, "cancel").performClick();
		HostRun.back(settings, pen.screen);
		pen.stroke(20, 60, 200, 60);
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(HostRun.savedPath(pen.save())).getPixel(110, 60));
	}

	@Test
	public void defaultGivesMenuItemsAndAnyOtherTypeGivesButtons() throws Exception {
		HostRun pen = new HostRun("wn2PluginDrawingCreate", PEN + "}");
		Menu menu = shadowOf(pen.screen).getOptionsMenu();
		// With no userInterfaceType the actions are options-menu items: ids 1 to 3 on the pen pad,
		// and the image memo adds id 4.
		assertEquals(3, menu.size());
		assertEquals("취소", menu.findItem(1).getTitle());
		assertEquals("편집", menu.findItem(2).getTitle());
		assertEquals("저장", menu.findItem(3).getTitle());
		shadowOf(pen.screen).clickMenuItem(3);
		assertEquals("저장 하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		HostRun memo = new HostRun("wn2PluginDrawingCreate", memo(""));
		assertEquals("회전", shadowOf(memo.screen).getOptionsMenu().findItem(4).getTitle());

		// OTHER, like BUTTON, gives on-screen buttons: the drawing view sits in main_layout,
		// cancel replaces it with a new view, save asks the same question and option opens the
		// settings.
		HostRun buttons = new HostRun("wn2PluginDrawingCreate", memo(",\"userInterfaceType\":\"OTHER\""));
		View drawing = HostRun.drawingView(buttons.screen.getWindow().getDecorView());
		assertEquals(view(buttons.screen, "main_layout"), drawing.getParent());
		view(buttons.screen, "cancel").performClick();
		assertNotSame(drawing, HostRun.drawingView(buttons.screen.getWindow().getDecorView()));
		view(buttons.screen, "save").performClick();
		assertEquals("저장 하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		view(buttons.screen, "option").performClick();
		assertTrue(HostRun.open(buttons.screen) instanceof SettingActivity);
	}

	@Test
	public void storageAndOrientationSetTheWindows() throws Exception {
		// With FLAG_SEURE stored as TRUE, the pen pad, its settings screen and the image memo all
		// get FLAG_SECURE; orientation LAND and PORT set the requested orientation.
		storage("FLAG_SEURE", "TRUE");
		HostRun pen = new HostRun("wn2PluginDrawingCreate", PEN + ",\"orientation\":\"LAND\"}");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pen.screen.getRequestedOrientation());
		shadowOf(pen.screen).clickMenuItem(2);
		Activity settings = HostRun.open(pen.screen);
		HostRun memo = new HostRun("wn2PluginDrawingCreate", memo(",\"orientation\":\"PORT\""));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, memo.screen.getRequestedOrientation());
		for (Activity screen : new Activity[] {pen.screen, settings, memo.screen}) {
			assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		}
		// Preferences stay set within a test, so the flag is turned off explicitly before the next
		// screen.
		storage("FLAG_SEURE", "false");
		storage("KEY_USE_IMAGE_RATIO", "true");
		HostRun fixed = new HostRun("wn2PluginDrawingCreate", memo(""));
		assertEquals(0, fixed.screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		// With KEY_USE_IMAGE_RATIO the view is as wide as the display and keeps the picture's 2:1
		// ratio; under w150dp-h90dp that gives 150 by 75.
		View view = HostRun.drawingView(fixed.screen.getWindow().getDecorView());
		assertEquals(fixed.screen.getResources().getDisplayMetrics().widthPixels, view.getWidth());
		assertEquals(view.getWidth() / 2, view.getHeight());
		// setQualifiers changes the configuration for screens built after it, so only larger sees
		// the new size.
		RuntimeEnvironment.setQualifiers("w150dp-h90dp");
		HostRun larger = new HostRun("wn2PluginDrawingCreate", memo(""));
		view = HostRun.drawingView(larger.screen.getWindow().getDecorView());
		assertEquals(150, view.getWidth());
		assertEquals(75, view.getHeight());
	}

	@Test
	public void wrongInputIsToldAndAnUnreadableImageGoesBack() throws Exception {
		assertNull(new HostRun("wn2PluginDrawingCreate", PEN + ",\"path\":\"/no/such/file.png\"}").screen);
		assertEquals("file path가 잘못 입력되었습니다!!", ShadowToast.getTextOfLatestToast());
		assertNull(new HostRun("wn2PluginDrawingCreate", "{\"callback\":").screen);
		assertEquals("입력값이 옳바르지 않습니다.", ShadowToast.getTextOfLatestToast());
		// Clearing toasts keeps the next check from passing on the previous identical message.
		ShadowToast.reset();
		assertNull(new HostRun("wn2PluginDrawingOpen", "{\"callback\":\"cb\",\"path\":\"/\"}").screen);
		assertEquals("입력값이 옳바르지 않습니다.", ShadowToast.getTextOfLatestToast());

		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		Files.write(text.toPath(), "not an image".getBytes());
		// Both a directory and a text file open the memo screen, which shows an alert; its
		// positive button finishes the screen.
		for (File unreadable : new File[] {text.getParentFile(), text}) {
			HostRun memo = new HostRun("wn2PluginDrawingCreate", PEN + ",\"path\":\"" + unreadable + "\"}");
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Image를 정상적으로 읽어오지 못했습니다!", shadowOf(alert).getMessage());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			HostRun.back(memo.screen, memo.host);
			assertTrue(memo.screen.isFinishing());
		}
	}
}
