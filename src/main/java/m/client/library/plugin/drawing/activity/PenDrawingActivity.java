/*
 * Runs a pen drawing screen where a single finger draws strokes that are kept in an offscreen
 * bitmap, which can then be saved as an image. onCreate reads options from the launching Intent,
 * picks either an action-bar menu or a button layout, and builds the shared stroke Paint. MyView
 * collects each stroke as a Path while the finger moves and commits it to the static bitmap when
 * the finger lifts. A settings screen returns color, alpha and width, which settingsChanged
 * applies to that Paint. Back press asks whether to save, and every outcome reports CBFUNC,
 * CBSTATUS, CBSAVE and CBSAVEIMAGEPATH through Controller.actionHistoryBack.
 */
package m.client.library.plugin.drawing.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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

import java.io.File;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.ClassManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.plugin.drawing.ImageSaveManager;
import m.client.library.plugin.drawing.WNInterfaceDrawing;

@SuppressLint("HandlerLeak")
public class PenDrawingActivity extends AbstractActivity {
	String CLASS_TAG = "PenSignImage";
	private Paint mPaint;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Scale applied to the whole drawing in onDraw, around mScaleFocusX/mScaleFocusY; 1 means no
	 * zoom.
	 */
	private float mScaleFactor = 1.f;
	View view;
	private float mScaleFocusX, mScaleFocusY; //scale 사용시 확대,축소 시작지점
	private float mFocusX = 0, mFocusY = 0;
	
	/**
	 * Stroke settings start as opaque black (alpha 255) with width 10. They are sent to the
	 * settings screen and replaced from its result.
	 */
	int red = 0;
	int green = 0;
	int blue = 0;
	int trans = 255;
	int width = 10;

	/**
	 * Each of these is overwritten in onCreate by getStringExtra, so an extra missing from the
	 * Intent becomes null.
	 */
	String cbFunction = "";
	String savePoint = "";
	String format = "";
	String privacy = "NO";
	String orientation = "PORT";
	String userInterfaceType = "DEFAULT";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			// Only a stored value of "true" or "false", in any letter case, changes FLAG_SECURE;
			// other values and any exception leave the window flags as they are.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				String flag_secure =  CommonLibUtil.getVariableFromStorage("FLAG_SEURE", this);
				if (!TextUtils.isEmpty(flag_secure)) {
					if (flag_secure.toLowerCase().equals("true")) {
	                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);	
	                } else if (flag_secure.toLowerCase().equals("false")) {
	                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	                }
				}
			}
		} catch (Exception e) {
		}
		
		cbFunction = getIntent().getStringExtra("doneCB");
		savePoint = getIntent().getStringExtra("savePoint");
		format = getIntent().getStringExtra("format");
		privacy = getIntent().getStringExtra("privacy");
		orientation = getIntent().getStringExtra("orientation");
		userInterfaceType = getIntent().getStringExtra("userInterfaceType");
		
		// userInterfaceType must be present, since equals is called on it directly; "DEFAULT"
		// selects the action menu and any other value selects the button layout.
		if(userInterfaceType.equals("DEFAULT")) {
			screenMode = ACTION_MENU_MODE;			
		} else {
			screenMode = BUTTON_MENU_MODE;
		}
		PLog.i(CLASS_TAG, "### onCreate");
		// screenMode must be set before this call, because setScreenLayout branches on it.
		setScreenLayout();
		if(mPaint != null) {
			mPaint = null;
		}
		// MyView draws with this same field, so replacing or changing it affects every stroke
		// drawn afterwards.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
        mPaint.setDither(true);
		mPaint.setColor(Color.argb(trans, red, green, blue));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(width);
		CommonLibUtil.setOrientation(this, orientation);
	}
	
	/**
	 * Creates a new MyView on each call, which clear relies on. In button mode it inflates layout
	 * and ids looked up by name and wires cancel to clear, option to the settings screen and save
	 * to the save dialog.
	 */
	private void setScreenLayout() {
		if(screenMode == BUTTON_MENU_MODE) {
			Resources res = getResources();
			int layout = res.getIdentifier("plugin_drawing_penlayout", "layout", getPackageName());
			int cancel = res.getIdentifier("cancel", "id", getPackageName());
			int option = res.getIdentifier("option", "id", getPackageName());
			int save = res.getIdentifier("save", "id", getPackageName());
			int main = res.getIdentifier("main_layout", "id", getPackageName());
			setContentView(layout);
			Button mCancelBtn = findViewById(cancel);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clear();
				}
			});
			Button mOptionBtn = findViewById(option);
			mOptionBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moveSettingActivity();
				}
			});
			Button mSaveBtn = findViewById(save);
			mSaveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			view = new MyView(this);
			LinearLayout mainLayout = findViewById(main);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainLayout.addView(view);
			// Before the first layout pass, getHeight still returns 0, so this logs 0.
			Logger.i("### setLayout => view.getHeight():: " + view.getHeight());
		} else {
			view = new MyView(this);
			setContentView(view);
		}
	}

	public void requestData(String stTrCode, String otherInfos, DataHandler dhSendData, NetReqOptions netReqOptions) {		
	}

	public void responseData(int nDataType, String stTrCode, String otherInfos,
			String dhRecvData, NetReqOptions netReqOpt) {
		
	}

	public void handlingError(String callerServerName, String trCode,
			String errCode, String errMessage, NetReqOptions netReqOpt) {
		
	}
	
	/**
	 * Committed strokes are already baked into the bitmap, so new settings only affect the stroke
	 * in progress and later ones.
	 */
	public void settingsChanged(){
		mPaint.setColor(Color.argb(trans, red, green, blue));
		mPaint.setStrokeWidth(width);
	}
	public class MyView extends ImageView {

        private static final float MINP = 0.25f;
        private static final float MAXP = 0.75f;

        /**
         * Canvas over mBitmap; touch_up draws finished strokes into it, and touch_start/touch_move
         * read its matrix.
         */
        private Canvas mCanvas;
        private Path mPath = new Path();
        private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        
        public MyView(Context c) {
            super(c);
        }

	    /**
	     * Drops the bitmap reference so the next onSizeChanged sees null and creates a fresh white
	     * bitmap instead of scaling the old drawing.
	     */
	    public void setClear()
	    {
        	if(mPaint != null) {
    			mPath = null;
    		}
    		if(mBitmapPaint != null) {
    			mBitmapPaint = null;
    		}
    		mPath = new Path();
    		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    		mBitmap = null;
	    }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        	PLog.i(CLASS_TAG, "### onSizeChanged => w : " + w + " , h : " + h + " , oldw : " + oldw + h + " , oldh : " + oldh);
            // The first sizing creates a white ARGB_8888 bitmap. Later sizings, for example
            // 1080x1920 to 1920x1080, stretch the existing drawing to the new size with filtering.
            if(mBitmap == null)
            {
            	mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            	mCanvas = new Canvas(mBitmap);
            	mCanvas.drawColor(Color.WHITE);
            }
            else
            {
            	Bitmap converted = Bitmap.createScaledBitmap(mBitmap, w, h, true);
            	// createScaledBitmap can return the same object when the size is unchanged, so the
            	// old bitmap is recycled only when a different one came back.
            	if(mBitmap != converted){
            		mBitmap.recycle();
            		mBitmap = null;
            		mBitmap = converted;
            	}

            	if(mCanvas != null) {
        			mCanvas = null;
        		}
            	// Recreated so the canvas targets the current bitmap rather than the recycled one.
            	mCanvas = new Canvas(mBitmap);
            }
            super.onSizeChanged(w, h, oldw, oldh);
        }
        @Override
        protected void onDraw(Canvas canvas) {
        	// Paints white, then the committed bitmap, then the in-progress path on top, all under
        	// the zoom. save/restore keep that scale from leaking into later drawing on the same
        	// canvas.
        	PLog.i(CLASS_TAG, "### onDraw  => mScaleFocusX : " + mScaleFocusX + " , mScaleFocusY : " + mScaleFocusY);   
            canvas.save();
            canvas.scale(mScaleFactor, mScaleFactor, mScaleFocusX, mScaleFocusY);
            canvas.drawColor(Color.WHITE);			            
            canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
        	if(mPath != null) {
        		canvas.drawPath(mPath, mPaint);
        	}
        	canvas.restore();
        }

        private float mX, mY;
        private float moveX, moveY;
        private static final float TOUCH_TOLERANCE = 4;

        /**
         * Requires mCanvas, so onSizeChanged must have run. View coordinates are mapped to bitmap
         * coordinates by undoing the canvas scale and translation, absolute = (x - transX) /
         * scaleX; for example, scale 2, transX 100 and x 300 give 100.
         */
        private void touch_start(float x, float y) {
        	
	     	Matrix matrix = mCanvas.getMatrix();
	     	
	     	float[] value = new float[9];
            matrix.getValues(value);
            
            float absolute_x = x / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X];
        	float absolute_y = y / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_Y];            	
        	
        	PLog.i(CLASS_TAG, "### touch_start => x : " + x + " , y : " + y);
            mPath.reset();
            mPath.moveTo(absolute_x, absolute_y);
            mX = absolute_x;
            mY = absolute_y;
        }
        /**
         * dx and dy compare the raw touch position with the last stored point. A segment is added
         * only when one of them reaches TOUCH_TOLERANCE. quadTo uses the previous point as control
         * and the midpoint as end, so mX 10 and a new x of 20 curve toward 15, which smooths the
         * line.
         */
        private void touch_move(float x, float y) {
        	
	     	Matrix matrix = mCanvas.getMatrix();
	     	
	     	float[] value = new float[9];
            matrix.getValues(value);
            
            float absolute_x = x / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X];
        	float absolute_y = y / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_Y];            	
        	
        	PLog.i(CLASS_TAG, "### touch_move => x : " + x + " , y : " + y);
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            PLog.i(CLASS_TAG, "touch_move => dx : " + dx + " , dy : " + dy);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (absolute_x + mX)/2, (absolute_y + mY)/2);
                mX = absolute_x;
                mY = absolute_y;
            }
        }
        /**
         * Extends the stroke to its last point and draws it into the bitmap so it persists. The
         * reset keeps onDraw from painting the same stroke a second time.
         */
        private void touch_up() {
        	PLog.i(CLASS_TAG, "### touch_up => mX : " + mX + " , mY : " + mY);
            mPath.lineTo(mX, mY);
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
            // kill this so we don't double draw
            mPath.reset();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The pointer count is capped at 2, and only single-pointer events draw, so a second
            // finger pauses drawing. Returning true for every event keeps this view receiving the
            // rest of the gesture.
            int TOUCH_POINT = 2;
            int _count = event.getPointerCount() > TOUCH_POINT ? TOUCH_POINT :  event.getPointerCount() ; 
            if(_count<TOUCH_POINT){ 
                float x = event.getX();
                float y = event.getY(); 
                PLog.i(CLASS_TAG, "### onTouchEvent => " + x + ", " +  y + ", " + mScaleFocusX + ", " + mScaleFocusY + ", " + mScaleFactor);                
                switch (event.getAction()) {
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
            return true;
        }
    }

	/**
	 * screenMode starts as the action menu and is overwritten in onCreate from userInterfaceType.
	 */
	public static int ACTION_MENU_MODE = 0;
	public static int BUTTON_MENU_MODE = 1;
	int screenMode = ACTION_MENU_MODE;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only action-menu mode adds items; their ids 1, 2 and 3 must match the cases in
		// onOptionsItemSelected. Labels are looked up by resource name with the given default
		// text.
		boolean result = super.onCreateOptionsMenu(menu);
		if(screenMode == ACTION_MENU_MODE) {
			MenuItem item1 = menu.add(0, 1,  0, CommonLibUtil.getResourceString(this, "cancel_label", "취소"));
			MenuItem item2 = menu.add(0, 2, 0, CommonLibUtil.getResourceString(this, "plugin_drawing_edit", "편집"));
			MenuItem item3 = menu.add(0, 3, 0, CommonLibUtil.getResourceString(this, "save_label", "저장"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			return true;
		}
		
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// 1 clears, 2 opens settings and 3 goes to the save prompt, the same actions as the three
		// buttons in button mode.
		switch (item.getItemId()) {
		case 1:
			clear();
			break;
		case 2:
			moveSettingActivity();
			break;
		case 3:
			onBackPressed();
			break;
		}
		return true;
	
	}
	
	/**
	 * Rebuilds the layout with a new view, then a new Paint from the current settings, so a chosen
	 * color survives clearing. setClear on the new view then drops the old bitmap before that view
	 * is sized.
	 */
	public void clear(){
		PLog.i(CLASS_TAG, "### clear");
		setScreenLayout();
		if(mPaint != null) {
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
		if(view != null) {
			((MyView) view).setClear();
		}
	}
	
	/**
	 * Values are sent as strings; the result comes back through onActivityResult under
	 * ACTY_SETTINGS.
	 */
	public void moveSettingActivity(){
		Intent intent = new Intent(this, ClassManager.getClass(getApplicationContext(), "SettingActivity"));
		intent.putExtra("RED", red+"");
		intent.putExtra("GREEN", green+"");
		intent.putExtra("BLUE", blue+"");
		intent.putExtra("TRANS", trans+"");
		intent.putExtra("LINE_WIDTH", width+"");
		startActivityForResult(intent, WNInterfaceDrawing.ACTY_SETTINGS);
	}

	/**
	 * Static, so it is shared by MyView, the save step and onDestroy; this bitmap is what
	 * ImageSaveManager writes.
	 */
	private static Bitmap mBitmap;
	public void onApplicationWillTerminate() {

	}

	@Override
	public void onBackPressed() {
		// Back press always shows this prompt instead of leaving directly; both the save and the
		// cancel button end with actionHistoryBack.
		String strConfirmSave =CommonLibUtil.getResourceString(this, "plugin_drawing_confirm_save", "저장 하시겠습니까?");
		String strSave = CommonLibUtil.getResourceString(this, "save_label", "저장");
		String strCancel = CommonLibUtil.getResourceString(this, "cancel_label", "취소");
		new AlertDialog.Builder(this).setTitle(CommonLibUtil.getResourceString(this, "mp_notice"))
	    .setMessage(strConfirmSave).setPositiveButton(strSave, 
	    	new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dView, int arg1) {
	        		dView.dismiss();
	        		final ProgressDialog dialog = ProgressDialog.show(PenDrawingActivity.this, CommonLibUtil.getResourceString(PenDrawingActivity.this, "plugin_drawing_saving", "저장중.."), CommonLibUtil.getResourceString(PenDrawingActivity.this, "plugin_drawing_saving_image", "이미지를 저장중 입니다."));
	        		

					final Parameters backParam = new Parameters();
					backParam.putParam("CBFUNC", cbFunction);					
	    			// The default target is Pictures/<app name>/sign/ in public storage.
	    			// APPOUTSIDE switches to the app's external files dir and APPINSIDE to its
	    			// internal dir, each under sign/. Any other value keeps the default, and an
	    			// exception while resolving also leaves the default.
	    			String saveFolder = "sign";
	    			
	    			String savePath = null;
	    			
	    			savePath = Environment.getExternalStoragePublicDirectory
        				      (Environment.DIRECTORY_PICTURES).getPath() + File.separator + CommonLibHandler.getInstance().g_strAppName + File.separator + saveFolder + File.separator;
	    			
	    			try {
	    	            if( savePoint.equals("APPOUTSIDE")) { 
	    	            	savePath = CommonLibHandler.getInstance().getExternalFilesDir(getApplicationContext()) + File.separator + "sign" + File.separator;
	                       
	    	            } else if( savePoint.equals("APPINSIDE")) {
	    	            	savePath = CommonLibHandler.getInstance().getInternalFileDir(getApplicationContext()) + File.separator + "sign" + File.separator;
	    	            }
	    			}catch( Exception e) {
	    				e.printStackTrace();
	    			}


					// mkdirs creates any missing parent folders; its result is not checked, so an
					// existing folder is fine.
					File dir = new File(savePath);
					dir.mkdirs();
					dir = null;
	    			
					ImageSaveManager.ImageSaveCallBack callback = new ImageSaveManager.ImageSaveCallBack() {						
						@Override
						public void onSuccess(String path) {
							dialog.dismiss();
							// A success callback with an empty path is still reported as FAIL with
							// that empty path.
							if(path.length() > 0) {
								backParam.putParam("CBSTATUS", "SUCCESS");
								backParam.putParam("CBSAVE", savePoint);
								backParam.putParam("CBSAVEIMAGEPATH",path);
							} else {
								backParam.putParam("CBSTATUS", "FAIL");
								backParam.putParam("CBSAVE", savePoint);
								backParam.putParam("CBSAVEIMAGEPATH", path);
							}
							Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
							
						}
						
						// Every failure reports FAIL with an empty image path and returns through
						// history back, just as success does.
						@Override
						public void onFail(String fail, Exception e) {							
							dialog.dismiss();
							backParam.putParam("CBSTATUS", "FAIL");
							backParam.putParam("CBSAVE", savePoint);
							backParam.putParam("CBSAVEIMAGEPATH", "");
							Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
						}

					};
					
					// Saving runs after start(); both callbacks dismiss the progress dialog before
					// reporting.
					ImageSaveManager saveManager = new ImageSaveManager(PenDrawingActivity.this, savePath, mBitmap, format, callback);
					saveManager.start();       			
	        		
	        	}
	    	}
		).setNegativeButton(strCancel, 
			new DialogInterface.OnClickListener() {  
		        // Cancel saves nothing and reports CANCEL with an empty path.
		        public void onClick(DialogInterface dView, int arg1) { 
		        	dView.dismiss();
					Parameters backParam = new Parameters();
					backParam.putParam("CBFUNC", cbFunction);
					backParam.putParam("CBSTATUS", "CANCEL");
					backParam.putParam("CBSAVE", savePoint);
					backParam.putParam("CBSAVEIMAGEPATH", "");
					Controller.getInstance().actionHistoryBack(backParam, "DEFAULT");
		        	    
		        }  
		    }).show();

	}
	
	@Override
	protected void onDestroy() {
		// Clears the static reference so the finished drawing is not kept by the class after the
		// activity ends.
		if(mBitmap!=null){
			mBitmap = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Values are read from the library's back
		// parameter, not from the Intent data. A parse failure partway through, such as on BLUE,
		// leaves red and green already changed but skips settingsChanged, so the Paint keeps its
		// old values.
		if(resultCode == Activity.RESULT_OK) {
			try {
				String backParams = CommonLibHandler.getInstance().getBackParameter();
				Parameters param = new Parameters(backParams);
				red = Integer.parseInt((String) param.getParam("RED"));
				green = Integer.parseInt((String) param.getParam("GREEN"));
				blue = Integer.parseInt((String) param.getParam("BLUE"));
				trans = Integer.parseInt((String) param.getParam("TRANS"));
				width = Integer.parseInt((String) param.getParam("LINE_WIDTH"));
				settingsChanged();
			} catch(Exception e) {
				
			}
			
		}
	}



	@Override
	public void onRestoreActivity(Parameters params) {
		
	}

	@Override
	public void onFinishedCaptureView() {
		
	}
}
