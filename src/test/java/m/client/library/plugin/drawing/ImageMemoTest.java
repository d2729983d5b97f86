/*
 * Tests the image memo and the save options end to end: each test builds a HostRun with JSON from
 * json, draws or clicks on the opened screen, saves through the save question and checks the
 * callback line, the saved file's folder and type, and its pixels. Pictures.greenBlue images,
 * green left and blue right, let colour checks tell how a picture was turned.
 */
package m.client.library.plugin.drawing;

import static m.client.library.plugin.drawing.Pictures.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import m.client.library.plugin.drawing.activity.ImageDrawingActivity;
import m.client.library.plugin.drawing.activity.PenDrawingActivity;
import m.client.library.plugin.drawing.example.HostRun;

@RunWith(RobolectricTestRunner.class)
public class ImageMemoTest {
	/**
	 * more is pasted straight after savePoint, so it must start with a comma; json("APPINSIDE",
	 * "") gives {"callback":"cb","savePoint":"APPINSIDE"}.
	 */
	private static String json(String savePoint, String more) {
		return "{\"callback\":\"cb\",\"savePoint\":\"" + savePoint + "\"" + more + "}";
	}

	@Test
	public void imageMemoShowsTheTurnedImageAndSavesItWithTheStroke() throws Exception {
		String jpeg = Pictures.greenBlue("turned.jpg", Bitmap.CompressFormat.JPEG);
		// Only the EXIF orientation tag changes, to a quarter turn; the pixels stay green left and
		// blue right, so green on top after saving shows the screen applied the tag.
		ExifInterface exif = new ExifInterface(jpeg);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		HostRun run = new HostRun("wn2PluginDrawingCreate", json("APPINSIDE", ",\"path\":\"" + jpeg + "\""));
		assertTrue(run.screen instanceof ImageDrawingActivity);
		View view = HostRun.drawingView(run.screen.getWindow().getDecorView());
		int w = view.getWidth(), h = view.getHeight();
		run.stroke(w * 0.6f, h / 2f, w * 0.9f, h / 2f);
		String url = run.save();

		assertTrue(url, url.startsWith("javascript:cb(\"SUCCESS\",{\"savePoint\":\"APPINSIDE\","));
		File saved = new File(HostRun.savedPath(url));
		assertEquals(new File(run.host.getFilesDir(), "sign"), saved.getParentFile());
		// The checks read the saved picture at the drawing view's coordinates: green above, blue
		// below, and red where the stroke from 0.6 to 0.9 of the width crosses 0.75 at half
		// height.
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertColor(Color.GREEN, picture.getPixel(w / 4, h / 4));
		assertColor(Color.BLUE, picture.getPixel(w / 4, h * 3 / 4));
		assertColor(Color.RED, picture.getPixel(w * 3 / 4, h / 2));
	}

	@Test
	public void openTakesThePathAndPrivacyYesSavesBesideNomedia() throws Exception {
		String png = Pictures.greenBlue("private.png", Bitmap.CompressFormat.PNG);
		HostRun run = new HostRun("wn2PluginDrawingOpen", json("GALLERY", ",\"privacy\":\"YES\",\"path\":\"" + png + "\""));
		assertTrue(run.screen instanceof ImageDrawingActivity);
		File saved = new File(HostRun.savedPath(run.save()));
		// privacy YES puts the file in sign_nomedia with a .nomedia file in the same folder,
		// although the savePoint is GALLERY.
		assertEquals("sign_nomedia", saved.getParentFile().getName());
		assertTrue(new File(saved.getParentFile(), ".nomedia").exists());

		// Open with no path starts no screen and shows no toast, while Create with no path opens
		// the blank pen pad.
		HostRun none = new HostRun("wn2PluginDrawingOpen", json("APPINSIDE", ""));
		assertNull(none.screen);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void savePointAndFormatChooseFolderAndFileType() throws Exception {
		String png = Pictures.greenBlue("places.png", Bitmap.CompressFormat.PNG);
		String path = ",\"path\":\"" + png + "\"";
		HostRun outside = new HostRun("wn2PluginDrawingCreate", json("APPOUTSIDE", path));
		assertEquals(new File(outside.host.getExternalFilesDir(null), "sign"), new File(HostRun.savedPath(outside.save())).getParentFile());
		HostRun pictures = new HostRun("wn2PluginDrawingCreate", json("GALLERY", path));
		File publicSign = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Drawing/sign");
		assertEquals(publicSign, new File(HostRun.savedPath(pictures.save())).getParentFile());

		HostRun jpg = new HostRun("wn2PluginDrawingCreate", json("APPINSIDE", path + ",\"format\":\"JPG\""));
		File jpeg = new File(HostRun.savedPath(jpg.save()));
		assertTrue(jpeg.getName().endsWith(".jpg"));
		try (FileInputStream in = new FileInputStream(jpeg)) {
			// 0xFF 0xD8 is the JPEG start-of-image marker, so the file is really JPEG, not just
			// named .jpg.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}

		HostRun gif = new HostRun("wn2PluginDrawingCreate", json("APPINSIDE", ",\"format\":\"GIF\""));
		assertTrue(gif.screen instanceof PenDrawingActivity);
		// An unknown format still opens the pen pad, but saving reports FAIL with an empty path.
		assertEquals("javascript:cb(\"FAIL\",{\"savePoint\":\"APPINSIDE\",\"path\":\"\"});", gif.save());
	}

	@Test
	public void clearStartsThePadBlankAndReloadsTheImageWithoutStrokes() throws Exception {
		HostRun pen = new HostRun("wn2PluginDrawingCreate", json("APPINSIDE", ""));
		pen.stroke(20, 60, 200, 60);
		// Menu item 1 clears the pad, so the pixel the stroke crossed is white again.
		shadowOf(pen.screen).clickMenuItem(1);
		HostRun.idle();
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(HostRun.savedPath(pen.save())).getPixel(110, 60));

		String png = Pictures.greenBlue("clear.png", Bitmap.CompressFormat.PNG);
		HostRun memo = new HostRun("wn2PluginDrawingCreate", json("APPINSIDE", ",\"userInterfaceType\":\"BUTTON\",\"path\":\"" + png + "\""));
		View view = HostRun.drawingView(memo.screen.getWindow().getDecorView());
		memo.stroke(10, 40, view.getWidth() / 3f, 40);
		// The cancel button reloads the picture without strokes: the red stroke from x=10 to a
		// third of the width covered a sixth of the width, which reads green again.
		Pictures.view(memo.screen, "cancel").performClick();
		HostRun.idle();
		assertColor(Color.GREEN, BitmapFactory.decodeFile(HostRun.savedPath(memo.save())).getPixel(view.getWidth() / 6, 40));
	}

	@Test
	public void spinTurnsThePictureWithItsStrokes() throws Exception {
		String png = Pictures.greenBlue("spin.png", Bitmap.CompressFormat.PNG);
		HostRun run = new HostRun("wn2PluginDrawingCreate", json("APPINSIDE", ",\"userInterfaceType\":\"BUTTON\",\"path\":\"" + png + "\""));
		View view = HostRun.drawingView(run.screen.getWindow().getDecorView());
		int w = view.getWidth(), h = view.getHeight();
		run.stroke(w * 0.05f, h * 0.1f, w * 0.3f, h * 0.1f);
		Pictures.view(run.screen, "spin").performClick();
		HostRun.idle();

		// turned a quarter clockwise: the left half is now on top and the stroke on the right
		Bitmap picture = BitmapFactory.decodeFile(HostRun.savedPath(run.save()));
		assertColor(Color.GREEN, picture.getPixel(w / 4, h / 4));
		assertColor(Color.BLUE, picture.getPixel(w / 4, h * 3 / 4));
		assertColor(Color.RED, picture.getPixel(w * 9 / 10, h / 6));
	}

	@Test
	public void decodeSamplesByPowersOfTwoThatKeepTheRequestedSize() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// A bare ImageDrawingActivity with hand-set outWidth and outHeight is enough, so
		// calculateInSampleSize needs neither onCreate nor a decoded image.
		ImageDrawingActivity memo = new ImageDrawingActivity();
		// At 4000 by 3000, exactly a quarter (1000 by 750) gives 2 rather than 4, slightly less
		// (900 by 700) gives 4, and the full size gives 1.
		assertEquals(2, memo.calculateInSampleSize(options, 1000, 750));
		assertEquals(4, memo.calculateInSampleSize(options, 900, 700));
		assertEquals(1, memo.calculateInSampleSize(options, 4000, 3000));
	}
}
