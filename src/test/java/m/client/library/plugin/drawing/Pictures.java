/*
 * Helpers shared by the drawing tests: greenBlue writes a known test picture into the app's cache
 * directory and returns its path, view looks a view up by its id name, and assertColor compares
 * colours with a tolerance, since JPEG saving shifts colours.
 */
package m.client.library.plugin.drawing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test pictures, views by id name and colour checks. */
class Pictures {
	/** A picture whose left half is green and right half blue. */
	static String greenBlue(String name, Bitmap.CompressFormat format) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		canvas.drawRect(0, 0, 100, 100, paint);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 matters only for JPEG; PNG ignores it. A second call with the same name
			// overwrites the file.
			bitmap.compress(format, 100, out);
		}
		return file.getPath();
	}

	static View view(Activity activity, String idName) {
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	/** Each channel within 48 of the expected one. */
	static void assertColor(int expected, int actual) {
		String message = Integer.toHexString(expected) + " expected, was " + Integer.toHexString(actual);
		// Alpha is not compared; expected 0xFF00FF00 passes against 0xFF10F020 because the channel
		// gaps 16, 15 and 32 are all under 48.
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 48
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 48
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 48);
	}
}
