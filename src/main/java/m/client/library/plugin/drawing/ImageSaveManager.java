/*
 * Writes a bitmap to a new image file on a background thread and reports the saved path, or a
 * failure, through an ImageSaveCallBack. The constructor checks the bitmap and target directory;
 * on bad input it reports failure at once and clears the callback, which makes run do nothing. run
 * calls saveFile, which builds a timestamped file name, compresses the bitmap and starts a
 * MediaScanner so the new file is indexed. The callback fires on whichever thread executes run,
 * normally the worker after start.
 */
package m.client.library.plugin.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.Utils;

public class ImageSaveManager extends Thread {
	private Context mContext;
	private String mSavePath = "";
	private Bitmap mBitMap = null;
	private String mFormat = "";
	/**
	 * Set to null when the constructor rejects its input; run treats null as the signal to skip
	 * all work.
	 */
	private ImageSaveCallBack imageSaveCallBackObj = null;


	/**
	 * Only onSuccess must be implemented; the default onFail prints the trace of the exception,
	 * which is null for every failure reported in this file.
	 */
	public abstract static class ImageSaveCallBack {
		public abstract void onSuccess(String imagePath);
		public void onFail(String failMsg, Exception e) {
			PLog.printTrace(e);
		}
	}

	public ImageSaveManager(final Context context, final String srcPath, Bitmap bitmap, String format, final ImageSaveCallBack callBackObj) {
		mContext = context;
		mSavePath = srcPath;
		mBitMap = bitmap;
		mFormat = format;

		imageSaveCallBackObj = callBackObj;
		// Failure is reported synchronously here, before any thread runs, and the callback is
		// dropped so run stays silent.
		if (bitmap == null) {
			Logger.e("Source path is empty!!");
			imageSaveCallBackObj.onFail("FAIL", null);
			imageSaveCallBackObj = null;
			return;
		}
		// A null or empty directory is rejected the same way; this is the last check, so no return
		// is needed.
		if (srcPath == null || srcPath.equals("")) {
			Logger.e("Target path is empty!!");
			imageSaveCallBackObj.onFail("FAIL", null);
			imageSaveCallBackObj = null;
		}
	}


    @Override
    public void run() {
    	if (imageSaveCallBackObj != null ) {
    		String returnPath = null;
			try {
				returnPath = saveFile(mSavePath, mBitMap, mFormat);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		// saveFile returns null for an unsupported format, a write exception or a failed
    		// close, and all of these end in onFail.
    		if (returnPath != null) {
				Logger.i("start 0x02");
    			imageSaveCallBackObj.onSuccess(returnPath);
    		}
    		else {
			    try{
				    // Waits briefly before reporting failure; an interruption of the sleep is
				    // ignored and onFail still follows.
				    Thread.sleep(100);
			    } catch (Exception ignored) {
			    }
				Logger.i("start 0x03");
		    	imageSaveCallBackObj.onFail("FAIL", null);
    		}
    	}
    }

    /**
     * Connects on construction, scans the one file once connected and disconnects when the scan
     * completes, so callers need only construct it.
     */
    public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConnection;
        private File mTargetFile;

        public MediaScanner(final Context mContext, final File targetFile) {
            mTargetFile = targetFile;

            mConnection = new MediaScannerConnection(mContext, this);
            mConnection.connect();
        }

        public void onMediaScannerConnected() {
            mConnection.scanFile(mTargetFile.getAbsolutePath(), null);
        }

        public void onScanCompleted(final java.lang.String path, final Uri uri) {
            mConnection.disconnect();
        }
    }

    @SuppressLint("NewApi")
	private String saveFile(String savePath, final Bitmap bitmap, final String format) throws IOException {

        if (!isValidFormat(format)) {
            Log.d("ImageSaveManager", "Not supported format: " + format);
            return null;
        }

        // savePath is used as a directory prefix with no separator added, so it must end with one:
        // "/pics/" and "JPG" give "/pics/mcore_img_<current time>.jpg".
        savePath += "mcore_img_" + Utils.getCurrentTime() + "." + format.toLowerCase(Locale.US);

		final File copyFile = new File(savePath);
		OutputStream out = null;
		try {
			copyFile.createNewFile();
			out = new FileOutputStream(copyFile);

            // Quality 70 only affects JPEG output; PNG compression is lossless and ignores it.
            if (format.equals("PNG")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            } else if (format.equals("JPG")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            }

			// Any exception up to this point, including from the scanner, turns the result into
			// null.
			new MediaScanner(mContext, copyFile);
		} catch (Exception e) {
			savePath = null;
			e.printStackTrace();
		} finally {
			// A failed close also discards the path, so the caller never receives a path for a
			// file whose stream could not be closed.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				savePath = null;
				e.printStackTrace();
			}
		}

		return savePath;
	}

    private boolean isValidFormat(final String format) {
        // Case-sensitive: only upper-case "PNG" and "JPG" pass, so "png" is rejected.
        if(format.equals("PNG") || format.equals("JPG")) {
            return true;
        }
        return false;
    }
}
