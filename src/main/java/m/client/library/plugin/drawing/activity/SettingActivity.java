/*
 * Lets the user set a drawing line's width, red, green, blue and alpha with five seek bars while
 * previewing the result. onCreate reads the starting values from the intent extras, seeds each bar
 * and its label, and wraps each bar in a SeekBarLister that writes progress into the activity's
 * int fields and redraws two preview views. OK sends all five values back as strings through
 * Controller's history-back call, while cancel and the back key send back an empty Parameters.
 * Layouts and views are looked up by resource name at runtime, so the layout must define every
 * name used here.
 */
package m.client.library.plugin.drawing.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.AbstractActivity;

public class SettingActivity extends AbstractActivity {

	/**
	 * Current settings shared by onCreate, the seek bar listeners, both previews and the OK
	 * handler; these initial values are replaced by the intent extras in onCreate.
	 */
	private int lineValue = 10;
	private int redValue = 0;
	private int greenValue = 0;
	private int blueValue = 0;
	private int transparencyValue = 255;
	
	Paint paint = new Paint();
	Path path = new Path();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//not show title bar  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//set capture option
		try
		{
			// Only the stored strings "true" or "false", in any case, change FLAG_SECURE; an empty
			// or other value leaves the window as it is, and any exception is swallowed so the
			// screen still opens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				String flag_secure = CommonLibUtil.getVariableFromStorage("FLAG_SEURE", this);

				if(TextUtils.isEmpty(flag_secure) == false) {
					if(flag_secure.toLowerCase().equals("true")) {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
					} else {
						if(flag_secure.toLowerCase().equals("false")) {
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
						}
					}
				}
			}
		}catch(Exception e) {}
				
		//set content layout
		int id = this.getResources().getIdentifier("plugin_drawing_settinglayout", "layout", this.getPackageName());		
		setContentView(id);		
		
		// All five extras must be present as decimal integer strings, since Integer.parseInt
		// throws NumberFormatException on null or non-numeric input and onCreate would stop here.
		redValue = Integer.parseInt(getIntent().getStringExtra("RED"));
		greenValue = Integer.parseInt(getIntent().getStringExtra("GREEN"));
		blueValue = Integer.parseInt(getIntent().getStringExtra("BLUE"));
		transparencyValue = Integer.parseInt(getIntent().getStringExtra("TRANS"));
		lineValue = Integer.parseInt(getIntent().getStringExtra("LINE_WIDTH"));
		
		//Line width SeekBar
		id = this.getResources().getIdentifier("line_seekBar", "id", this.getPackageName());
		SeekBar line = findViewById(id);
		// Progress is set before the listener is attached, so seeding fires no callback; that is
		// why the label text is set by hand on the next lines.
		line.setProgress(lineValue);
		id = this.getResources().getIdentifier("line_value", "id", this.getPackageName());
		TextView lineView = findViewById(id);
		lineView.setText(lineValue + "");
		new SeekBarLister(line, lineView, "LINE");
		
		//Red SeekBar
		id = this.getResources().getIdentifier("red_seekBar", "id", this.getPackageName());
		SeekBar red = findViewById(id);
		red.setProgress(redValue);
		id = this.getResources().getIdentifier("red_value", "id", this.getPackageName());
		TextView redView = findViewById(id);
		redView.setText(redValue + "");
		new SeekBarLister(red, redView, "RED");
		
		//Green SeekBar
		id = this.getResources().getIdentifier("green_seekBar", "id", this.getPackageName());
		SeekBar green = findViewById(id);
		green.setProgress(greenValue);
		id = this.getResources().getIdentifier("green_value", "id", this.getPackageName());
		TextView greenView = findViewById(id);
		greenView.setText(greenValue + "");
		new SeekBarLister(green, greenView, "GREEN");
				
		//Blue SeekBar
		id = this.getResources().getIdentifier("blue_seekBar", "id", this.getPackageName());
	    SeekBar blue = findViewById(id);
		blue.setProgress(blueValue);
		id = this.getResources().getIdentifier("blue_value", "id", this.getPackageName());
		TextView blueView = findViewById(id);
		blueView.setText(blueValue + "");
		new SeekBarLister(blue, blueView, "BLUE");
		
		//Transparency SeekBar		
		id = this.getResources().getIdentifier("transparency_seekBar", "id", this.getPackageName());
		SeekBar transparency = findViewById(id);		
		transparency.setProgress(transparencyValue);
		id = this.getResources().getIdentifier("transparency_value", "id", this.getPackageName());
		TextView transparencyView = findViewById(id);
		// The alpha label shows a percentage rather than the 0 to 255 value, so an alpha of 255
		// reads as 100.
		transparencyView.setText(getModifyTransparency(transparencyValue) + "");		
		new SeekBarLister(transparency, transparencyView, "TRANS");
		
		// Both previews are drawn once here because no listener was attached when the initial
		// progress values were set.
		setLineColor();
		setLineWidth();
		
		/*
		 * Cancel Button
		 */
		id = this.getResources().getIdentifier("cancel", "id", this.getPackageName());
		Button cancel_btn = findViewById(id);
		cancel_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				// Cancel takes the same path as the back key, so edited values are dropped.
				onBackPressed();
			}
		});
		
		/*
		 * OK Button
		 */
		id = this.getResources().getIdentifier("ok", "id", this.getPackageName());
		Button ok_btn = findViewById(id);
		ok_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				// Values go back as decimal strings under the same keys onCreate reads, so the
				// caller can pass them straight back in next time.
				Parameters backParam = new Parameters();
				backParam.putParam("RED", redValue + "");
				backParam.putParam("GREEN", greenValue + "");
				backParam.putParam("BLUE", blueValue + "");
				backParam.putParam("TRANS", transparencyValue + "");
				backParam.putParam("LINE_WIDTH", lineValue + "");
				
				Controller.getInstance().actionHistoryBack(backParam,
						"DEFAULT");
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/* 백버튼 클릭시 호출되는 오버라이딩 함수 */ 
	public void onBackPressed() 
	{ 
		// An empty Parameters is handed back, so none of the edited values reach the previous
		// screen.
		Parameters backParam = new Parameters();
		Controller.getInstance().actionHistoryBack(backParam,
				"DEFAULT");
	}
	
	public void setLineColor() {
		
		int id = this.getResources().getIdentifier("line_color", "id", this.getPackageName());
		TextView lineColor = findViewById(id);
		// This preview includes alpha; for example alpha 128 with red 255 and green and blue 0
		// shows a half-transparent red.
		lineColor.setBackgroundColor(Color.argb(transparencyValue, redValue, greenValue, blueValue));
	}
	
	public void setLineWidth() {
		
		int id = this.getResources().getIdentifier("width", "id", this.getPackageName());
		
		TextView widthView = findViewById(id);
		// The width preview is opaque because Color.rgb ignores alpha, and its height in pixels
		// equals the line width.
		widthView.setBackgroundColor(Color.rgb(redValue, greenValue, blueValue));
		widthView.setHeight(lineValue);
	}
	
	public int getModifyTransparency(int value) {
		
		// The division runs in int, so the fraction is dropped: 128 gives 12800 / 255 = 50, and
		// 255 gives 100.
		return (value*100)/255;
	}
	
	
	/**
	 * The key string passed in picks which activity field the bar writes; an unmatched key updates
	 * no field, but the previews are still redrawn.
	 */
	public class SeekBarLister {
		private int settingValue;
		
		public int getSettingValue() {
			return settingValue;
		}
		
		public SeekBarLister(SeekBar settingSeekBar, TextView textView, String color) {
			
			settingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar arg0) {
					
				}

				public void onStartTrackingTouch(SeekBar arg0) {
					
				}				
				
				// The progress range comes from the bar's maximum in the layout, and every change,
				// from the user or from code, redraws both previews.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
					if(color.equals("LINE")) {

						lineValue = progress;
						textView.setText(progress + "");
						
					} else if(color.equals("RED")) {
						
						redValue = progress;
						textView.setText(progress + "");
						
					} else if(color.equals("GREEN")) {
						
						greenValue = progress;
						textView.setText(progress + "");
						
					} else if(color.equals("BLUE")) {
						
						blueValue = progress;
						textView.setText(progress + "");
						
					} else if(color.equals("TRANS")) {
						
						transparencyValue = progress;
						textView.setText(getModifyTransparency(transparencyValue) + "");
					}
					
				
					setLineColor();
					setLineWidth();
				}
					
			});
		}
	}

	/**
	 * These AbstractActivity callbacks are left empty because this screen makes no network
	 * requests and has no state to restore.
	 */
	@Override
	public void requestData(String stTrCode, String otherInfos,
			DataHandler dhSendData, NetReqOptions netReqOptions) {
		
	}

	@Override
	public void responseData(int nDataType, String stTrCode, String otherInfos,
			String dhRecvData, NetReqOptions netReqOpt) {
		
	}
	
	@Override
	public void handlingError(String callerServerName, String trCode,
			String errCode, String errMessage, NetReqOptions netReqOpt) {
		
	}

	@Override
	public void onRestoreActivity(Parameters params) {
		
	}

	@Override
	public void onFinishedCaptureView() {
		
	}

	@Override
	public void onApplicationWillTerminate() {
	}
}
