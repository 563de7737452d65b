/*
 * Collects one leave request for the student chosen by StaticData.notice_student_index and sends
 * it to the server. The two tabs set pageIndex and restyle the header through changeState, the
 * date row opens a bottom dialog that starts from the current date text, and the edit box holds
 * the reason. Pressing send builds a Leave from those three inputs and runs LeaveAddTask, which
 * calls UserService.addLeave off the main thread. On success the page closes; on failure it shows
 * the server message and keeps the input.
 */
package com.brataro.safecampus.activity.notice;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Leave;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.SelectBirthdayDialog;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 请假申请页面
 */
public class LeaveApplyActivity extends Activity {
	
	private TextView tv_business;
	private TextView tv_sick;
	private Button btn_send;
	private LinearLayout ll_bg_title;
	private LinearLayout ll_date;
	private EditText et_leave_info;
	private TextView tv_date;
	
	private LoadingDialog loadingDialog;
	/**
	 * At send time this is turned into the server cause code: 0 sends "2" and 1 sends "1".
	 */
	private int pageIndex = 0;					// 请假类型: 0 事假, 1 病假
	/**
	 * A new Leave is built on each accepted send and read by LeaveAddTask in the background.
	 */
	private Leave leave;
	private Student student;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_apply);
		// The shared index must already point at an entry in the locally stored student list
		// before this page opens.
		student = LocalUserService.getStudentInfo().get(
				StaticData.notice_student_index);
		initView();
		setData();
	}
	
	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_leave_apply));
		tv_business = (TextView) findViewById(R.id.tv_business);
		tv_sick = (TextView) findViewById(R.id.tv_sick);
		ll_bg_title = (LinearLayout) findViewById(R.id.ll_bg_title);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		tv_date = (TextView) findViewById(R.id.tv_date);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_leave_info = (EditText) findViewById(R.id.et_leave_info);
		// The date defaults to today in StringUtils' short format. The same text is the dialog's
		// starting value and the date that is sent.
		tv_date.setText(StringUtils.getStringDateShort());
		tv_business.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is redrawn when the tab that is already selected is tapped again.
				if (pageIndex != 0) {
					pageIndex = 0;
					changeState();
				}
			}
		});
		
		tv_sick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pageIndex != 1) {
					pageIndex = 1;
					changeState();
				}
			}
		});
		
		ll_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectBirthdayDialog birthDialog = new SelectBirthdayDialog(
						LeaveApplyActivity.this,
						R.style.groupdialog,
						new SelectBirthdayDialog.PriorityListener() {
							@Override
							public void refreshPriorityUI(String sltpriority) {
								// Only the text before the first space is kept. Whatever the
								// dialog appends after a space is dropped from both the display
								// and the sent date.
								String[] birthday = sltpriority.split(" ");
								tv_date.setText(birthday[0]);
							}
						}, tv_date.getText().toString() == null ? "1990-10-1" : tv_date.getText().toString());
				birthDialog.getWindow().setGravity(Gravity.BOTTOM);
				birthDialog.show();
			}
		});
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first, whether or not the reason passes the check.
				SystemOrder.HideInputMode(LeaveApplyActivity.this);
				// Only a non-empty reason is sent, as judged by StringUtils.isEmpty. Otherwise a
				// toast asks for one and nothing is built.
				if (!StringUtils.isEmpty(et_leave_info.getText().toString())) {
					leave = new Leave();
					// For example, the personal-leave tab (pageIndex 0) sends cause "2" and the
					// sick-leave tab (pageIndex 1) sends "1". LeaveInfoActivity.getType reads
					// these same codes.
					leave.setCause(String.valueOf(pageIndex == 0 ? 2 : 1));
					leave.setDescription(et_leave_info.getText().toString());
					leave.setLeaveDate(tv_date.getText().toString());
					// The upload runs off the main thread, and the result is handled in
					// LeaveAddTask.onPostExecute.
					new LeaveAddTask().execute();
				} else {
					Toast.makeText(getApplicationContext(), "请填写请假事由", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	/**
	 * Swaps the header background and the tab text colours so the selected tab shows white text
	 * and the other shows blue.
	 */
	protected void changeState() {
		if (pageIndex == 0) {
			ll_bg_title.setBackgroundResource(R.drawable.leave_title_01);
			tv_business.setTextColor(getResources().getColor(R.color.white));
			tv_sick.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			ll_bg_title.setBackgroundResource(R.drawable.leave_title_02);
			tv_business.setTextColor(getResources().getColor(R.color.text_blue));
			tv_sick.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	protected void setData() {
		
	}
	
	/**
	 * Closes the page after a 50 ms delay, playing the slide_in_left / slide_out_right animation
	 * pair.
	 */
	public void onTitleBack(View view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				LeaveApplyActivity.this.finish();
				LeaveApplyActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
			}
		}, 50);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event is acted on; key repeats fall through to super. For the first
		// press, super.onKeyDown is skipped and the page closes itself through the delayed
		// runnable.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					LeaveApplyActivity.this.finish();
					LeaveApplyActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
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
		// Umeng page and session tracking, matched by the calls in onPause.
		MobclickAgent.onPageStart("LeaveApplyActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeaveApplyActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Sends the leave built in the send handler and reports the outcome on the main thread.
	 */
	class LeaveAddTask extends AsyncTask<String, Void, Result<Void>> {

		@Override
		protected Result<Void> doInBackground(String... params) {
			// Reads the student and leave fields, which the main thread set before execute was
			// called.
			return UserService.addLeave(student.getStudentId(), leave);
		}
		
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			
			// On success the page closes 50 ms after the toast. On failure it stays open with the
			// input intact, so the user can send again.
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "消息发送成功", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						LeaveApplyActivity.this.finish();
						LeaveApplyActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
					}
				}, 50);
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
