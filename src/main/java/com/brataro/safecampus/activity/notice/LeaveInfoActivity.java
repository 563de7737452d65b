/*
 * Shows one leave record received as the Serializable Intent extra "leave", turning its cause and
 * status codes into Chinese labels. onCreate reads the extra, initView binds the four text views,
 * and setData fills them, so the extra must be present before setData runs. Closing by the title
 * button or the BACK key waits 50 ms and plays the slide animation.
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
import com.brataro.safecampus.model.Leave;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.umeng.analytics.MobclickAgent;

/**
 * 请假详情页面
 */
public class LeaveInfoActivity extends Activity {
	private TextView tv_content;
	private TextView tv_date;
	private TextView tv_type;
	private TextView tv_state;
	
	private Leave leave;
	private Student student;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_info);
		student = LocalUserService.getStudentInfo().get(
				StaticData.notice_student_index);
		// setData dereferences this value directly, so the caller has to supply a Leave under the
		// key "leave".
		leave = (Leave) getIntent().getSerializableExtra("leave");
		initView();
		setData();
	}

	protected void initView() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_state = (TextView) findViewById(R.id.tv_state);
	}
	
	protected void setData() {
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_leave_record));
		tv_content.setText(leave.getDescription());
		tv_date.setText("请假时间: " + leave.getLeaveDate());
		// The type and state labels are appended to fixed prefixes. An unknown code therefore
		// shows the prefix with nothing after it.
		tv_type.setText("请假类型: " + getType(leave.getCause()));
		tv_state.setText("当前状态: " + getState(leave.getStatus()));
	}
	
	/**
	 * Maps the status codes as follows: "0" pending, "1" in effect, "2" expired, "-1" not in
	 * effect, "-2" revoked. Any other string gives an empty label. The value must be non-null,
	 * because equals is called on it.
	 */
	protected String getState(String value) {
		return (value.equals("0")) ? "待处理" : (value.equals("1")) ? "生效" : (value
				.equals("2")) ? "过期" : (value.equals("-1")) ? "未生效"
				: (value.equals("-2")) ? "撤销" : "";
	}
	
	/**
	 * "1" is sick leave, "2" is personal leave and "3" is other, matching the codes
	 * LeaveApplyActivity sends. Anything else yields an empty string, and a null value throws.
	 */
	protected String getType(String value) {
		return (value.equals("1")) ? "病假" : (value.equals("2")) ? "事假" : (value
				.equals("3")) ? "其他" : "";
	}

	/**
	 * Closes the page 50 ms later with the slide_in_left / slide_out_right animations.
	 */
	public void onTitleBack(View view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				LeaveInfoActivity.this.finish();
				LeaveInfoActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
			}
		}, 50);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK press closes the page; repeats go to super. The first press skips
		// super's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					LeaveInfoActivity.this.finish();
					LeaveInfoActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
				}
			}, 50);
			return false;
		}

		return super.onKeyDown(keyCode, event);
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
		// Umeng page and session tracking, matched in onPause.
		MobclickAgent.onPageStart("LeaveInfoActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeaveInfoActivity");
		MobclickAgent.onPause(this);
	}
}
