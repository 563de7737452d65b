/*
 * Shows the text of a raw resource file, chosen by the caller through Intent extras. The same
 * extras set the title, the text size in pixels, whether the content is parsed as HTML, and which
 * back control is visible. onCreate reads every extra before initView and setData, because both
 * use those fields.
 */
package com.brataro.safecampus.activity.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * 加载本地文件
 */
public class LocalFileLoadActivity extends Activity{

	private TextView tv_loadview;
	private TextView tv_title;
	private int fileId;
	private String title;
	private float textsize;
	private boolean isShowButton;

	/**
	 * Value callers pass as the "type" extra to request HTML rendering.
	 */
	public static int HTML = 1;
	private int type;//1为HTML

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localfile);
		// The "fileid" extra is required. Without it the default is the field's initial 0, which
		// is not a valid resource id for openRawResource.
		fileId = getIntent().getIntExtra("fileid", fileId);
		title = getIntent().getStringExtra("title");
		// The extra is read as an int and used as raw pixels, with COMPLEX_UNIT_PX applied below.
		// The default is the text_middle dimension already converted to pixels.
		textsize = getIntent().getIntExtra("textsize", getResources().getDimensionPixelSize(R.dimen.text_middle));
		type = getIntent().getIntExtra("type", 0);
		isShowButton = getIntent().getBooleanExtra("showbutton", false);
		initView();
		setData();
	}

	protected void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_loadview = (TextView) findViewById(R.id.tv_loadview);
		tv_loadview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		// This makes the TextView itself scroll long content without a surrounding ScrollView.
		tv_loadview.setMovementMethod(ScrollingMovementMethod.getInstance());
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}, 50);
			}
		});
		// The two back controls are mutually exclusive. "showbutton" true shows the button and
		// hides rl_back, and false does the reverse.
		if(isShowButton){
			btn_back.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_back).setVisibility(View.GONE);
		}else{
			btn_back.setVisibility(View.GONE);
			findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		}
	}

	public void onTitleBack(View v){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}

	protected void setData(){
		// An empty or missing title keeps whatever the layout's title view already shows.
		if(!StringUtils.isEmpty(title)){
			tv_title.setText(title);
		}
		InputStream inputStream = getResources().openRawResource(fileId);
		String content = StringUtils.getString(inputStream);
		// Only type 1 is parsed as HTML. A missing extra (0) or any other value shows the file
		// text unchanged, tags included.
		if(type == HTML){
			tv_loadview.setText(Html.fromHtml(content));
		}else{
			tv_loadview.setText(content);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike other keys, the first back press is consumed (true) and the finish runs 50 ms
		// later. Repeats and other keys fall through to the default.
		boolean returnval = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}, 50);  
		}else{
			returnval = super.onKeyDown(keyCode, event);
		}
		return returnval;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LocalFileLoadActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LocalFileLoadActivity");
		MobclickAgent.onPause(this);
	}
}
