/*
 * Read-only view of one Taker passed in the "taker" intent extra, showing its name, ID number,
 * phone and date under a fixed title. onCreate reads the extra before calling initView and then
 * setData. The order matters because setData writes the taker's fields into the text views that
 * initView looks up, and it expects the extra to be present. Back navigation from the title button
 * or the back key finishes after 50 ms with a reverse slide.
 */
package com.brataro.safecampus.activity.notice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.Taker;
import com.brataro.safecampus.tool.LocalUserService;
import com.umeng.analytics.MobclickAgent;

public class ShuttleInfoActivity extends Activity {

	private Student student;
	private Taker taker;

	private TextView tv_name,tv_card,tv_phone,tv_date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shuttle_info);
		student = LocalUserService.getStudentInfo().get(StaticData.notice_student_index);
		// The extra is cast to Taker, so the sender must put a Serializable Taker under the
		// "taker" key.
		taker = (Taker)getIntent().getSerializableExtra("taker");
		initView();
		setData();
	}
	
	protected void initView() {
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_card = (TextView)findViewById(R.id.tv_card);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_date = (TextView)findViewById(R.id.tv_date);
	}

	/**
	 * Runs after initView, which must already have assigned the four text views; the title comes
	 * from the title_shuttle_info string resource.
	 */
	protected void setData() {
		((TextView)findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_shuttle_info));
		tv_name.setText(taker.getTakerName());
		tv_card.setText(taker.getIdnumber());
		tv_phone.setText(taker.getTelephone());
		tv_date.setText(taker.getTakeDate());
	}
	
	public void onTitleBack(View v) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ShuttleInfoActivity.this.finish();
				ShuttleInfoActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first non-repeated back press schedules the delayed finish and returns false;
		// auto-repeats and other keys fall through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ShuttleInfoActivity.this.finish();
					ShuttleInfoActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}, 50);
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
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
		// Starts analytics page tracking under the class name, matched by the end call in onPause.
		MobclickAgent.onPageStart("ShuttleInfoActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShuttleInfoActivity");
		MobclickAgent.onPause(this);
	}
	
}
