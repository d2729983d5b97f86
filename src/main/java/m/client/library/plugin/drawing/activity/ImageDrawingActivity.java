/*
 * Lets the user draw freehand strokes over a picture file and save the result, reporting the
 * outcome through the app's Controller history. onCreate reads the file path, save options and UI
 * mode from the launching Intent, decodes a downsampled copy, turns it by its EXIF orientation and
 * builds the view. MyView then paints strokes into the shared static mBitmap, committing each
 * stroke when the finger lifts. Cancel, rotate, pen settings and save can come from action-bar
 * items or from layout buttons, and both routes call the same methods. Pen colour and width
 * persist in user config between runs, and onBackPressed hands mBitmap to ImageSaveManager and
 * returns CBSTATUS, CBSAVE and CBSAVEIMAGEPATH to the caller.
 */
package m.client.library.plugin.drawing.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.ClassManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.drawing.ImageSaveManager;
import m.client.library.plugin.drawing.WNInterfaceDrawing;

/**
 * The Honeycomb target matches the API level needed by getActionBar and MenuItem.setShowAsAction,
 * which the action-bar mode uses.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageDrawingActivity extends AbstractActivity {

	/**
	 * Pinch state updated by ScaleListener, with the factor clamped to the range 0.7 to 3.0.
	 */
	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleDetector;
	private float mScaleFocusX;
	private float mScaleFocusY;
	View view;
	
	/**
	 * Pen colour channels, alpha and stroke width, passed as they are to Color.argb and
	 * setStrokeWidth. The defaults give an opaque red 10-pixel line; onCreate overrides them from
	 * user config and onActivityResult from the settings screen.
	 */
	int red = 255;
	int green = 0;
	int blue = 0;
	int trans = 255;
	int width = 10;  
	/**
	 * Launch options whose initial values are overwritten in onCreate from the Intent, so an
	 * absent extra leaves null rather than these defaults.
	 */
	String path = "";
	String cbFunction = "";
	String savePoint = "";
	String format = "";
	String privacy = "NO";
	String orientation = "PORT";
	String userInterfaceType = "DEFAULT";
	
	/**
	 * Selects the UI: ACTION_MENU_MODE shows action-bar items and BUTTON_MENU_MODE inflates a
	 * layout with four buttons. Only a userInterfaceType of exactly DEFAULT picks the action bar.
	 */
	int screenMode = PenDrawingActivity.ACTION_MENU_MODE;
	private Paint mPaint;
	private float mX, mY;
	/**
	 * The editable picture. Finished strokes are painted into it through MyView's canvas, and it
	 * is what gets saved. It is static, so one bitmap is shared by every instance of this activity
	 * and outlives the view being rebuilt in clear.
	 */
	private static Bitmap mBitmap;
	/**
	 * Decoded source image before scaling and rotation; rotate recycles it whenever it returns a
	 * different bitmap.
	 */
	Bitmap _bit;
	/**
	 * Extra turn applied before the EXIF one; at 0, rotate only scales the bitmap to nLCD_W by
	 * nLCD_H.
	 */
	private int currentAngle = 0; 
	private static final int ROTATE_VALUE = 90; 
	private boolean zoomFlag = false ;
	/**
	 * Pixel size of the file, read only when mIsFixedLayout is on. In that mode the view keeps the
	 * image's aspect ratio instead of filling the screen.
	 */
	double oriImageWidth = 0;
	double oriImageHeight = 0;
	boolean mIsFixedLayout = false;
	/**
	 * Order matters here: the fixed-layout branch shrinks nLCD_W and nLCD_H before setScreenLayout
	 * and the decode use them, and mBitmap must be set before the view's first onSizeChanged reads
	 * it. Any exception or out-of-memory error in the main block ends in cancleAlert instead of a
	 * crash.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try
		{
			// The secure flag, which keeps the window out of screenshots, changes only for the
			// strings true or false in any letter case. Any other value leaves the window as it
			// is, and a failure here is ignored.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				String flag_secure = CommonLibUtil.getVariableFromStorage("FLAG_SEURE", this);

				if(!TextUtils.isEmpty(flag_secure))
				{
					if(flag_secure.toLowerCase().equals("true"))
					{
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
					else if(flag_secure.toLowerCase().equals("false"))
					{
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
				}
			}
		}
		catch(Exception e){}
		
		path = getIntent().getStringExtra("path");
		Logger.i("### onCreate path:: "+path);
		cbFunction = getIntent().getStringExtra("doneCB");
		savePoint = getIntent().getStringExtra("savePoint");
		format = getIntent().getStringExtra("format");
		privacy = getIntent().getStringExtra("privacy");
		orientation = getIntent().getStringExtra("orientation");
		userInterfaceType = getIntent().getStringExtra("userInterfaceType");
		screenMode = (userInterfaceType.equals("DEFAULT"))? PenDrawingActivity.ACTION_MENU_MODE : PenDrawingActivity.BUTTON_MENU_MODE;

		if(screenMode == PenDrawingActivity.ACTION_MENU_MODE)
		{
			getActionBar().show();
		}
		
		try
		{
			// Saved pen values override the defaults only when present and non-empty. A
			// non-numeric value throws NumberFormatException, and the catch below turns that into
			// the load-failure dialog.
			String temp_red = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_RED", this);
			if(temp_red != null && temp_red.length() > 0)
			{
				red = Integer.parseInt(temp_red);
			}
			
			String temp_green = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_GREEN", this);
			if(temp_green != null && temp_green.length() > 0)
			{
				green = Integer.parseInt(temp_green);
			}
			
			String temp_blue = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_BLUE", this);
			if(temp_blue != null && temp_blue.length() > 0)
			{
				blue = Integer.parseInt(temp_blue);
			}
			
			String temp_trans = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_TRANS", this);
			if(temp_trans != null && temp_trans.length() > 0)
			{
				trans = Integer.parseInt(temp_trans);
			}
			
			String temp_width = CommonLibUtil.getUserConfigInfomation("IMAGEMEMO_WIDTH", this);
			if(temp_width != null && temp_width.length() > 0)
			{
				width = Integer.parseInt(temp_width);
			}
		
			CommonLibUtil.setOrientation(this, orientation);
			
			// Boolean.valueOf reads only "true", in any letter case, as true, so every other
			// stored value keeps the screen-filling layout.
			String isFixLayout = CommonLibUtil.getVariableFromStorage("KEY_USE_IMAGE_RATIO",this);
			if(!TextUtils.isEmpty(isFixLayout) && Boolean.valueOf(isFixLayout))
	        {
	        	mIsFixedLayout = true;

	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    	    options.inJustDecodeBounds = true;
	    	    // A bounds-only decode fills outWidth and outHeight without loading any pixels.
	    	    BitmapFactory.decodeFile(path, options);

		        oriImageWidth = options.outWidth;
		        oriImageHeight = options.outHeight;
		        double ratioX = 0;
		        double ratioY = 0;

		        // Fit the image to the screen: the smaller ratio is used, so one side matches the
		        // screen and the other stays within it. Example: a 1080x1920 screen and a 4000x3000
		        // image give ratioX 0.27 and ratioY 0.64, so the size becomes 1080x810. A 540x960
		        // image gives 2 and 2, so the size becomes 1080x1920.
		        ratioX = nLCD_W / oriImageWidth;
		        ratioY = nLCD_H / oriImageHeight;

		        double ratio = Math.min(ratioX, ratioY);

		        nLCD_H = (int)(oriImageHeight * ratio);
				nLCD_W = (int)(oriImageWidth * ratio);
	        }
			
			// The layout is built before the bitmap is ready. MyView's onSizeChanged runs later,
			// on the first layout pass, so it sees the mBitmap assigned below.
			setScreenLayout();
			
			// Decodes at a power-of-two reduction that keeps the image larger than the target
			// size. A null result means the file could not be decoded, and the check below reports
			// it.
			_bit = decodeSampledBitmapFromFile(path,nLCD_W,nLCD_H);
			
			// Round joins and caps keep corners and stroke ends smooth; clear rebuilds the pen
			// with the same settings.
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(Color.argb(trans, red, green, blue));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(width);
			
			if(mScaleDetector != null)
			{
				mScaleDetector = null;
			}
			mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
			
			if(mBitmap != null)
			{
				mBitmap = null;
			}
			mBitmap = Bitmap.createBitmap(nLCD_W, nLCD_H, Bitmap.Config.ARGB_8888);
			if(_bit == null)
			{
				throw new IOException("Cannot decode the image: " + path);
			}

			// Orientations other than the three pure rotations map to 0 and leave the image
			// unturned.
			ExifInterface exif = new ExifInterface(path);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
			ExifInterface.ORIENTATION_NORMAL); 
			int exifDegree = exifOrientationToDegrees(exifOrientation); 
			Log.d(ImageDrawingActivity.class.getSimpleName(), "exifDegree::"+exifDegree);
			
			// The first call scales _bit to nLCD_W by nLCD_H, since currentAngle 0 means scale
			// only. The second turns that result by the EXIF angle without rescaling, so a 90 or
			// 270 degree photo ends with width and height swapped until onSizeChanged scales it to
			// the view.
			mBitmap = rotate(_bit, currentAngle,nLCD_W,nLCD_H);
			mBitmap = rotate(mBitmap, exifDegree,nLCD_W,nLCD_H);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			cancleAlert();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			cancleAlert();
		}
	} 
	
 //ImageView 를 등록하는 함수
 private void setScreenLayout()
 {
  // Button mode inflates the layout by resource name, wires its cancel, option, save and spin
  // buttons to the same actions as menu items 1 to 4, and adds a fresh MyView to main_layout.
  // Action-bar mode makes MyView the whole content, or, with mIsFixedLayout, centres it in a
  // wrapper at exactly nLCD_W by nLCD_H. Every call creates a new MyView, so the earlier view and
  // any stroke in progress are dropped.
  if(screenMode == PenDrawingActivity.BUTTON_MENU_MODE)
  {
   Resources res = getResources();
   int layout = res.getIdentifier("plugin_drawing_drawinglayout", "layout", getPackageName());
   int cancel = res.getIdentifier("cancel", "id", getPackageName());
   int option = res.getIdentifier("option", "id", getPackageName());
   int save = res.getIdentifier("save", "id", getPackageName());
   int spin = res.getIdentifier("spin", "id", getPackageName());
   int main = res.getIdentifier("main_layout", "id", getPackageName());
   setContentView(layout);

   Button mCancelBtn = findViewById(cancel);
   mCancelBtn.setOnClickListener(new View.OnClickListener() 
   {
    @Override
    public void onClick(View v) {
     clear(false);        
    }
   });
   Button mOptionBtn = findViewById(option);
   mOptionBtn.setOnClickListener(new View.OnClickListener() 
   {
    @Override
    public void onClick(View v) {
     moveSettingActivity();    
    }
   });

   Button mSaveBtn = findViewById(save);
   mSaveBtn.setOnClickListener(new View.OnClickListener() 
   {
    @Override
    public void onClick(View v) 
    {
     onBackPressed();
    }
   });

   Button mSpinBtn = findViewById(spin);
   mSpinBtn.setOnClickListener(new View.OnClickListener() 
   {
    @Override
    public void onClick(View v) 
    {
     clear(true);          
    }
   });

   view = new MyView(this);
   if(mIsFixedLayout)
   {
	   view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
   }
   else
   {
	   view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
   }
   LinearLayout mainLayout = findViewById(main);
   mainLayout.addView(view);
   // The new view has not been measured yet, so this logs 0.
   Logger.i("### setLayout => view.getHeight():: "+view.getHeight());
  }
  else
  {
   view = new MyView(this);
   if(mIsFixedLayout)
   {
		LinearLayout parent = new LinearLayout(this);
	    parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    parent.setOrientation(LinearLayout.VERTICAL);
	    parent.setGravity(Gravity.CENTER);
	    
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(nLCD_W, nLCD_H);
	    layoutParams.gravity = Gravity.CENTER;
	    
	    parent.addView(view, layoutParams);
	    setContentView(parent);
   }
   else
   {
	   setContentView(view);
   }
  }
 }
	
	/**
	 * Doubles the sample size while half of each side, divided by it, still exceeds the request on
	 * both axes. Example: 4000x3000 against 1080x810 gives halves of 2000 and 1500. At 1 both
	 * exceed the request, so the size becomes 2. At 2 the height is 750, which is not above 810,
	 * so 2 is returned and the decode yields 2000x1500. An image that already fits on either axis
	 * returns 1.
	 */
	public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        Log.d(ImageDrawingActivity.class.getSimpleName(), "height: "+height+"width: "+width);
        Log.d(ImageDrawingActivity.class.getSimpleName(), "reqHeight: "+reqHeight+"reqWidth: "+reqWidth);
        
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d(ImageDrawingActivity.class.getSimpleName(), "calculateInSampleSize: "+inSampleSize);
        return inSampleSize;
    }

	/**
	 * Runs two passes over the same Options: bounds first, then a real decode at the computed
	 * sample size. Returns null when BitmapFactory cannot decode the file.
	 */
	public Bitmap decodeSampledBitmapFromFile(String path,
            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
	
	public int exifOrientationToDegrees(int exifOrientation) { 
		if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
		{ 
			return 90; 
		} 
		else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
		{ 
			return 180; 
		} 
		else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
		{ 
			return 270; 
		} 
		return 0; 

	} 
	/**
	 * Shown when onCreate cannot load the image. The dialog cannot be dismissed with back or by
	 * touching outside it. Its button leaves through Controller.actionHistoryBack with empty
	 * parameters, so the caller receives no CBSTATUS.
	 */
	public void cancleAlert(){
		new AlertDialog.Builder(Utils.getTheme(ImageDrawingActivity.this))
		.setTitle(CommonLibUtil.getResourceString(ImageDrawingActivity.this,"mp_ok"))
		.setMessage(CommonLibUtil.getResourceString(ImageDrawingActivity.this,"plugin_drawing_cannot_loading", "Image를 정상적으로 읽어오지 못했습니다!"))
		.setPositiveButton(CommonLibUtil.getResourceString(ImageDrawingActivity.this,"mp_yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
				Parameters backParam = new Parameters();
				// 액션 백 실행
				Controller.getInstance().actionHistoryBack(backParam, "DEFALUT");
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				Parameters backParam = new Parameters();
				// 액션 백 실행
				Controller.getInstance().actionHistoryBack(backParam, "DEFALUT");
			}
		})
		.setCancelable(false)
		.show();
	}
	/**
	 * Applies the current colour and width fields to the existing pen. Strokes already committed
	 * to mBitmap keep their old look.
	 */
	public void settingsChanged()
	{
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStrokeWidth(width);
	}
	/**
	 * mCanvas wraps mBitmap, so finished strokes become pixels, while mPath holds the stroke in
	 * progress and is painted over the bitmap in each onDraw. The pan and pinch fields are used
	 * only when zoomFlag is set.
	 */
	public class MyView extends ImageView {
 
		private Canvas  mCanvas;
		private Path    mPath;
		private Paint   mBitmapPaint;
		
		// 비트맵 확대, 스크롤 변수
		static final int NONE = 0;
	    /**
	     * mode follows the zoom gesture: DRAG after the first finger goes down, ZOOM after a
	     * second finger, and NONE when any finger lifts.
	     */
	    static final int DRAG = 1;
	    static final int ZOOM = 2;
	    int mode = NONE;
	 
		private float X;// 축소확대될 비트맵의 사작 점 x 
	    private float Y;// 축소확대될 비트맵의 사작 점 y
	    private float Width;// 축소확대될 비트맵의 가로길이
	    private float Height;// 축소확대될 비트맵의 세로길이
	    private float offsetX;// 스크롤의 시작지점을 잡기위해
	    private float offsetY;// 스크롤의 시작지점을 잡기위해
		
	            int posX1 = 0, posX2 = 0;//좌표변수
	            int posY1 = 0, posY2 = 0;//좌표변수
	 
	    float oldDist = 1;         //거리
	    float newDist = 1;         //거리
	    float bitmapScale = 1;     //비트맵 크기 
		
		/**
		 * Minimum move, in pixels on either axis, before touch_move extends the path. Smaller
		 * moves are ignored without updating mX and mY, so they add up until one axis reaches 4.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		
		public MyView(Context c) 
		{
			super(c);
 
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}
 
		/**
		 * Rescales mBitmap to the new size, which is forced to nLCD_W by nLCD_H when
		 * mIsFixedLayout is on. The old bitmap is recycled when a new one comes back, and mCanvas
		 * is rebuilt so strokes land on the current bitmap. It runs on every size change,
		 * including the first layout, and needs mBitmap to be non-null.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			
			Logger.i("### onSizeChanged => w : "+w+ " , h : "+h + " , oldw : "+oldw + h + " , oldh : " + oldh);
			
			if(mIsFixedLayout)
	        {
				w = nLCD_W;
				h = nLCD_H;
	        }
			
			Bitmap converted = Bitmap.createScaledBitmap(mBitmap, w, h, true);
			if(mBitmap != converted)
			{
				mBitmap.recycle();
				mBitmap = null;
				
				mBitmap = converted;
			}
			
			if(mCanvas != null)
			{
				mCanvas = null;
			}
			mCanvas = new Canvas(mBitmap);
			super.onSizeChanged(w, h, oldw, oldh);
		}
		
		/**
		 * Paints white, then mBitmap at the origin, then the live path with the pen, all under a
		 * scale of bitmapScale around posX1, posY1. bitmapScale changes only in the zoom branch,
		 * so while drawing it stays 1 and this is a plain draw. The newDist clamp does not affect
		 * what is drawn.
		 */
		@Override
		protected void onDraw(Canvas canvas) 
		{
			Logger.i("### onDraw  => mScaleFocusX : "+ mScaleFocusX +" , mScaleFocusY : "+mScaleFocusY);
			canvas.save(); 

			newDist = Math.max(0.7f, Math.min(newDist, 3.0f)); 

			canvas.scale(bitmapScale, bitmapScale, posX1, posY1);//축소확대할 xy좌표와 확대비율scale 을 적용
						
						canvas.drawColor(Color.WHITE);
						
						canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
						
						canvas.drawPath( mPath, mPaint);
			
						canvas.restore();//위의 백업을 돌려놓는다.
		 }
		
		/**
		 * Fits the bitmap into maxResolution by maxResolution2 using its longer side, and leaves
		 * it unchanged when that side already fits. Example: 4000x3000 into 1000 by 1000 gives a
		 * rate of 0.25 and a height of 750, so the result is 1000x750. Square and portrait images
		 * take the height branch.
		 */
		public Bitmap resizeBitmapImage(Bitmap source, int maxResolution, int maxResolution2)
	    {
	         int width = source.getWidth();
	         int height = source.getHeight();
	         int newWidth = width;
	         int newHeight = height;
	         float rate = 0.0f;
	         int w = maxResolution;
	         int h = maxResolution2;

	         if(width > height )
	         {
	          if(w < width)
	          {
	           rate = w / (float) width;
	           newHeight = (int) (height * rate);
	           int temp = (int) (height * rate);
	           if(temp <= h){
	            newHeight = temp;
	           }else{
	            newHeight = h;
	           }
	           newWidth = w;
	          }
	         }
	         else
	         {
	          if(h < height)
	          {
	           rate = h / (float) height;
	           newWidth = (int) (width * rate);
	           int temp = (int) (width * rate);
	           if(temp <= w){
	            newWidth = temp;
	           }else{
	            newWidth = w;
	           }
	           newHeight = h;
	          }
	         }
	         return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	    }
		
 
		/**
		 * Starts a new stroke at the finger position and discards any uncommitted path. mX and mY,
		 * which are activity fields, hold the last accepted point.
		 */
		private void touch_start(float x, float y) {
			
			Logger.i("### touch_start => x : "+x+ " , y : "+y);
			
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
		/**
		 * Smooths the line by curving to the midpoint between the last accepted point and the
		 * finger, using the last point as the control. Example: last point (10,10) and finger
		 * (20,14) give dx 10, so a curve ends at (15,12) and (20,14) becomes the last point.
		 */
		private void touch_move(float x, float y) 
		{
			Logger.i("### touch_move => x : "+x+ " , y : "+y);
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);

			Logger.i("touch_move => dx : "+dx + " , dy : "+dy);
			
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
			{
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
			
		}
		/**
		 * Finishes the stroke at the last accepted point, paints it permanently into mBitmap
		 * through mCanvas, then empties mPath so onDraw stops drawing it as an overlay.
		 */
		private void touch_up() 
		{
			Logger.i("### touch_up => mX : "+mX+ " , mY : "+mY);
			
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
		}

		/**
		 * Returns true for every event, so the view keeps receiving the rest of each gesture.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Pan and zoom mode: the first finger sets the drag anchor, and a second finger
			// switches to ZOOM and records the distance between the fingers.
			if(zoomFlag)
			{
				int act = event.getAction();
				switch (act & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN: // 멀티터치 드래그 감지
					posX1 = (int) event.getX();
					posY1 = (int) event.getY();
					offsetX = posX1 - X;
					offsetY = posY1 - Y;
					PLog.d("zoom", "mode=DRAG");
					mode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:    //멀티터치 확대 감지
					mode = ZOOM;
					newDist = spacing(event);
					oldDist = spacing(event);    //거리
					PLog.d("zoom", "newDist=" + newDist);
					PLog.d("zoom", "oldDist=" + oldDist);
					PLog.d("zoom", "mode=ZOOM");
					break;
				case MotionEvent.ACTION_MOVE:
					// X and Y come from the previous posX2 and posY2, before those are refreshed.
					// The anchor posX1, posY1, which onDraw uses as the scale pivot, moves only
					// once the finger is more than 20 pixels from it on either axis.
					if (mode == DRAG) 
						// 멀티터치 드래그  처리
					{
						X = posX2 - offsetX;
						Y = posY2 - offsetY;

						posX2 = (int) event.getX();
						posY2 = (int) event.getY();
						if (
								Math.abs(posX2 - posX1) > 20 | Math.abs(posY2 - posY1) > 20) {
							posX1 = posX2;
							posY1 = posY2;
							PLog.d("drag", "mode=DRAG  X=> " + X + ", Y=> " +    Y);

							PLog.d("drag", "mode=DRAG");
						}

						this.invalidate();
					} else if (mode == ZOOM) 
						// 멀티터치 확대 처리
					{
						newDist = spacing(event);    //거리
						// Each move that widens the finger distance by more than 20 pixels since
						// the last step adds 0.05 to bitmapScale, up to 3. Example: a distance
						// going from 100 to 125 raises the scale from 1.0 to 1.05 and makes 125
						// the new reference. Narrowing by more than 20 takes off 0.05, down to
						// 0.7.
						if (newDist - oldDist > 20) {
							float scale = (float) Math.sqrt((newDist - oldDist) * (newDist - oldDist) / (Height * Height + Width * Width));
							Y = Y - (Height * scale) / 2;
							X = X - (Width * scale) / 2;
							Height = Height * (1 + scale);
							Width = Width * (1 + scale);
							PLog.d("drag", "zoom in  X=> " + X + ", Y=> " + Y);
							oldDist = newDist;
							bitmapScale = (float) (bitmapScale + 0.05);
							if (3 < bitmapScale) {
								bitmapScale = 3;
								//비트맵을 확대하는데 몇만배까지 확대 할수 있도록 방지함.
							}
						} else if (oldDist - newDist > 20) {

							float scale = (float) Math.sqrt((newDist - oldDist) * (newDist - oldDist) / (Height * Height + Width * Width));
							scale = 0 - scale;
							Y = Y - (Height * scale) / 2;
							X = X - (Width * scale) / 2;
							Height = Height * (1 + scale);
							Width = Width * (1 + scale);
							PLog.d("drag", "zoom out  X=> " + X + ", Y=> " + Y);
							oldDist = newDist;
							bitmapScale = (float) (bitmapScale - 0.05);
							if (bitmapScale < 0.7f) {
								bitmapScale = 0.7f;
							}
						}

						this.invalidate();
					}
					break;
				}
			}
			else
			{
				// Drawing mode: only events with one pointer draw. While two or more fingers are
				// down every event is ignored, so the stroke is neither extended nor committed
				// until one finger remains.
				int TOUCH_POINT = 2; //모션 감지를 허용할 손가락 갯수
				int _count = event.getPointerCount();

				if(_count > TOUCH_POINT) _count = TOUCH_POINT;

				if(_count < TOUCH_POINT)
				{
					float x = event.getX();
					float y = event.getY();


					// The touch point is mapped into bitmap space by undoing the canvas scale
					// (MSCALE_X, MSCALE_Y) and translation (MTRANS_X, MTRANS_Y). For example, with
					// scale 2 and translation 100, x = 300 becomes 300/2 - 100/2 = 100. With the
					// untransformed matrix of mCanvas, coordinates pass through unchanged.
					Matrix matrix = mCanvas.getMatrix();

					float [] value = new float[9];
					matrix.getValues(value);

					float absolute_x = x / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X];
					float absolute_y = y / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_Y];

					x = absolute_x;
					y = absolute_y;

					Logger.i ("### onTouchEvent => " + x + ", " + y + ", " + mScaleFocusX + ", " + mScaleFocusY + ", " + mScaleFactor);

					// getAction is compared unmasked; this matches the plain constants because
					// only single-pointer events reach here.
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						touch_start(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						touch_move(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_UP:
						touch_up();
						invalidate();
						break;
					}
				}
			}

			return true;
		}
		/////////멀티터치 메소드
		private float spacing(MotionEvent event)
		{ 
			// Straight-line distance between the first two pointers; offsets of 3 and 4 give 5. It
			// needs two pointers, which the POINTER_DOWN and ZOOM-mode MOVE events that call it
			// have.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
	}
	
    /**
     * In action-bar mode this adds four items whose ids 1 to 4 are the cases in
     * onOptionsItemSelected, with labels taken from string resources or the given fallbacks. In
     * button mode no items are added and the superclass result is returned.
     */
    @Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
 
		if(screenMode == PenDrawingActivity.ACTION_MENU_MODE)
		{
			MenuItem item1 = menu.add(0, 1, 0, CommonLibUtil.getResourceString(this, "cancel_label", "취소"));
			MenuItem item2 = menu.add(0, 2, 0, CommonLibUtil.getResourceString(this, "plugin_drawing_edit", "편집"));
			MenuItem item3 = menu.add(0, 3, 0, CommonLibUtil.getResourceString(this, "save_label", "저장"));
			MenuItem item4 = menu.add(0, 4, 0, CommonLibUtil.getResourceString(this, "spin_label", "회전"));
	
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    	{
				item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    	}
			return true;
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * Returns true so the menu is shown whatever the superclass returns.
	 */
	@Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
    	super.onPrepareOptionsMenu(menu);
    	
    	return true;
    }
	
	/**
	 * Item 1 reloads the image without strokes, 2 opens pen settings, 3 goes to the save prompt,
	 * and 4 turns the picture 90 degrees keeping its strokes. Returns true for any id.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) 
	{
		switch(item.getItemId())
		{
		case 1:// 취소
			clear(false);
			break;
		case 2:// 편집
			moveSettingActivity();
			break;
		case 3:// 저장
			onBackPressed();
			break;
		case 4:// 회전
			clear(true);
			break;
		}
		return true;
	}
	
	/**
	 * Rebuilds the screen with a fresh MyView and a new pen from the current settings. With rotate
	 * set, the current mBitmap, strokes included, is turned 90 degrees clockwise. Otherwise the
	 * file is decoded again with its EXIF rotation, discarding every stroke. Replacing mBitmap
	 * after setScreenLayout works because the new view reads it only in its later onSizeChanged.
	 */
	public void clear( boolean rotate )
	{ 
		if(view != null)
		{
			
			view = null;
		}
		
		Logger.i("### clear");
		setScreenLayout();
		
		if(mPaint != null)
		{
			mPaint = null;
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);

		if(rotate)
		{
			Logger.i("### clear ROTATE_VALUE90");
			mBitmap = rotate(mBitmap, ROTATE_VALUE,nLCD_W,nLCD_H);
		}
		else
		{
			Logger.i("### clear else");
			_bit = decodeSampledBitmapFromFile(path,nLCD_W,nLCD_H);
			
			try
			{
				ExifInterface exif = new ExifInterface(path);
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
				ExifInterface.ORIENTATION_NORMAL); 
				int exifDegree = exifOrientationToDegrees(exifOrientation); 
				Log.d(ImageDrawingActivity.class.getSimpleName(), "exifDegree::"+exifDegree);
				
				mBitmap = rotate(_bit, currentAngle,nLCD_W,nLCD_H);
				mBitmap = rotate(mBitmap,exifDegree,nLCD_W,nLCD_H);
				
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			// rotate has already recycled this bitmap whenever it produced a new one, so the field
			// is dropped after use.
			_bit = null;
		}

	}
	
	/**
	 * A non-zero angle turns the whole bitmap about its centre into a new bitmap sized to the
	 * rotated bounds, and width and high are not used. Zero scales to exactly width by high, which
	 * can change the aspect ratio. Whenever a different bitmap comes back the input is recycled,
	 * so callers must use only the return value. A null input, or an out-of-memory error, returns
	 * the input as it was.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees,int width, int high)
	{
		PLog.i("rotate", "degrees => "+degrees);
		if(degrees != 0 && bitmap != null)
		{
			Matrix m1 = new Matrix();
            
			try
			{
				m1.setRotate(degrees, (float) bitmap.getWidth()/2, (float) bitmap.getHeight()/2);
                Bitmap _bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m1, true);

                if(bitmap != _bitmap)
                {
                    bitmap.recycle();
                    bitmap = null;
                    bitmap = _bitmap;
                }
			}
			catch(OutOfMemoryError ex)
			{
				ex.printStackTrace();
			}
		}
		else if(degrees == 0 && bitmap != null)
		{
			try
			{
				Bitmap converted = Bitmap.createScaledBitmap(bitmap, width, high, true);
	            if(bitmap != converted)
	            {
	                bitmap.recycle();
	                bitmap = null;
	                bitmap = converted;
	            }
			}
			catch(OutOfMemoryError ex)
			{
				ex.printStackTrace();
			}
		}
		
		return bitmap;		
	}
	
	/**
	 * Sends the current pen values as strings to the class registered as SettingActivity; the
	 * result arrives in onActivityResult.
	 */
	public void moveSettingActivity()
	{
		Intent intent = new Intent(this, ClassManager.getClass(getApplicationContext(),"SettingActivity"));
		intent.putExtra("RED", red+"");
		intent.putExtra("GREEN", green+"");
		intent.putExtra("BLUE", blue+"");
		intent.putExtra("TRANS", trans+"");
		intent.putExtra("LINE_WIDTH", width+"");
		startActivityForResult(intent, WNInterfaceDrawing.ACTY_SETTINGS);
	}
	
	/**
	 * Replaces the default back behaviour with a save prompt; the back key, the save item and the
	 * save button all end here. Saving writes mBitmap through ImageSaveManager, and cancelling
	 * returns CBSTATUS CANCEL. Either way the screen leaves through Controller.actionHistoryBack,
	 * with CBFUNC set to the callback name from the Intent.
	 */
	public void onBackPressed () 
	{
		String confirm_save = CommonLibUtil.getResourceString(ImageDrawingActivity.this, "plugin_drawing_confirm_save", "저장 하시겠습니까?");
		new AlertDialog.Builder(Utils.getTheme(ImageDrawingActivity.this))
		.setTitle(CommonLibUtil.getResourceString(this, "mp_notice"))
		.setMessage(confirm_save)
		.setPositiveButton(CommonLibUtil.getResourceString(this, "save_label"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dView, int which) 
			{
				dView.dismiss(); 
				
				//밖으로 보내줌.저장하기 
				String saving = CommonLibUtil.getResourceString(ImageDrawingActivity.this, "plugin_drawing_saving", "저장중..");
				String saving_image = CommonLibUtil.getResourceString(ImageDrawingActivity.this, "plugin_drawing_saving_image", "이미지를 저장중입니다.");
				final ProgressDialog dialog = ProgressDialog.show(ImageDrawingActivity.this, saving, saving_image); 
				final Parameters backParam = new Parameters();
				backParam.putParam("CBFUNC", cbFunction);
				// The default target is the public Pictures folder under the app name, using
				// sign_nomedia there when privacy is YES. APPOUTSIDE and APPINSIDE switch to the
				// app's external or internal files directory with the folder sign, whatever the
				// privacy setting. An exception while resolving these keeps the default.
				String saveFolder = privacy.equals("YES") ? "sign_nomedia" : "sign";
				String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() +
						File.separator + CommonLibHandler.getInstance().g_strAppName + File.separator + saveFolder + File.separator;
				
				try 
				{
					if(savePoint.equals("APPOUTSIDE"))
					{
						savePath = CommonLibHandler.getInstance().getExternalFilesDir(getApplicationContext()) + 
								File.separator + "sign" + File.separator;
					}
					else if(savePoint.equals("APPINSIDE"))
					{
						savePath = CommonLibHandler.getInstance().getInternalFileDir(getApplicationContext()) +
								File.separator + "sign" + File.separator;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				File dir = new File(savePath);
				dir.mkdirs();
				dir = null;
				
				// With privacy YES an empty .nomedia file goes into the chosen folder, which tells
				// the Android media scanner to skip it.
				if(privacy.equals("YES"))
				{
					File nomediaFile = new File(savePath +".nomedia");
					if(!nomediaFile.exists()){
						try {
							nomediaFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Both outcomes close the progress dialog and go back. An empty path passed to
				// onSuccess is still reported as FAIL.
				ImageSaveManager.ImageSaveCallBack callback = new ImageSaveManager.ImageSaveCallBack() 
				{
					@Override
					public void onSuccess(String path) 
					{
						dialog.dismiss();
						if(path.length() > 0)
						{
							backParam.putParam("CBSTATUS", "SUCCESS");
							backParam.putParam("CBSAVE", savePoint);
							backParam.putParam("CBSAVEIMAGEPATH", path);
						}
						else
						{
							backParam.putParam("CBSTATUS", "FAIL");
							backParam.putParam("CBSAVE", savePoint);
							backParam.putParam("CBSAVEIMAGEPATH", path);
						}
						Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
					}

					@Override
					public void onFail(String fail, Exception e) 
					{
						dialog.dismiss();
						backParam.putParam("CBSTATUS", "FAIL");
						backParam.putParam("CBSAVE", savePoint);
						backParam.putParam("CBSAVEIMAGEPATH", "");
						Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");

					}
				};
				
				// Saves the static mBitmap as it is at this moment, strokes included; the callback
				// carries the result back.
				new ImageSaveManager(ImageDrawingActivity.this, savePath, mBitmap, format, callback).start();
			}
		})
		
		.setNegativeButton(CommonLibUtil.getResourceString(this, "cancel_label"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dView, int which) 
			{
				dView.dismiss(); 
				
				Parameters backParam = new Parameters();
				backParam.putParam("CBFUNC", cbFunction);
				backParam.putParam("CBSTATUS", "CANCEL");
				backParam.putParam("CBSAVE", savePoint);
				backParam.putParam("CBSAVEIMAGEPATH", "");
				// 액션 백 실행
				Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
			}
		})
		
		.show();
	}

	
	/**
	 * Acts on RESULT_OK for any requestCode. The values are read from CommonLibHandler's back
	 * parameter rather than from the returned Intent, saved under the IMAGEMEMO keys that onCreate
	 * reads, and applied to the pen. A missing or non-numeric value stops the sequence there:
	 * fields parsed before it keep their new values, but nothing is saved or applied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) 
		{
			try 
			{
				String backParams = CommonLibHandler.getInstance().getBackParameter();
				Parameters param = new Parameters(backParams);

				red = Integer.parseInt((String)param.getParam("RED"));
				green = Integer.parseInt((String)param.getParam("GREEN"));
				blue = Integer.parseInt((String)param.getParam("BLUE"));
				trans = Integer.parseInt((String)param.getParam("TRANS"));
				width = Integer.parseInt((String)param.getParam("LINE_WIDTH"));

				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_RED", red+"",this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_GREEN", green+"",this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_BLUE", blue+"",this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_TRANS", trans+"",this);
				CommonLibUtil.setUserConfigInfomation("IMAGEMEMO_WIDTH", width+"",this);
				
				settingsChanged();
			}
			catch(Exception e){}
		}
	}
	
	 /**
	  * Multiplies the running factor by each gesture step and clamps it; 2.5 times a step of 1.5
	  * gives 3.75, which is stored as 3.0.
	  */
	 private class ScaleListener
     extends ScaleGestureDetector.SimpleOnScaleGestureListener
 {
		 public boolean onScale(ScaleGestureDetector detector)
		 {
			 mScaleFactor *= detector.getScaleFactor();
			 
			 mScaleFocusX = detector.getFocusX();
			 mScaleFocusY = detector.getFocusY();

			 // Don't let the object get too small or too large.
			 mScaleFactor = Math.max(0.7f, Math.min(mScaleFactor, 3.0f));

			 return true;
		 }
	}
	
	/**
	 * Recycles both bitmaps. mBitmap is static, so this also clears it for any other instance of
	 * the activity.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if(_bit != null)
		{
			_bit.recycle();
			_bit = null;
		}
		
		if(mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}
	
	/**
	 * Overrides of AbstractActivity hooks, left empty because this screen does not act on them.
	 */
	@Override
	public void handlingError(String callerServerName, String trCode, String errCode, String errMessage, NetReqOptions netReqOpt) {}

	@Override
	public void onApplicationWillTerminate() {}

	@Override
	public void requestData(String stTrCode, String otherInfos, DataHandler dhSendData, NetReqOptions netReqOptions) {}

	@Override
	public void responseData(int nDataType, String stTrCode, String otherInfos, String dhRecvData, NetReqOptions netReqOpt) {}

	@Override
	public void onRestoreActivity(Parameters param) {}

	@Override
	public void onFinishedCaptureView() {}

}
