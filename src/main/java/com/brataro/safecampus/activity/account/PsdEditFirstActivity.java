/*
 * Lets a signed-in user set a new password using an SMS verification code, then reloads the
 * account's student list and moves on to IndicatorActivity. The phone field is filled from the
 * stored user name. Tapping the code label runs CheckCodeTask, and a successful send starts a
 * background thread that counts the shared time field down, posting label updates to the main
 * thread through mHandler. The confirm button checks the inputs and that time is above zero, then
 * runs ModifyPsdFirstTask, which on success stores the new password and chains StudentInfoTask.
 * Leaving by either back path clears the stored password.
 */
package com.brataro.safecampus.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PsdEditFirstActivity extends Activity {

	private TextView tv_validate;
	private EditText et_phonenum;
	private EditText et_checkcode;
	private EditText et_new_psd;
	private EditText et_sure_psd;
	private Button btn_true;
	private LoadingDialog loadingDialog;
	// 定时器任务
	private Handler mHandler = new Handler();

	/**
	 * Seconds left on the code countdown. It starts at 120, so a submit before any code request is
	 * not blocked. It reaches 0 when TimeCount finishes, or when onDestroy sets it.
	 */
	private int time = 120;

	/**
	 * Countdown worker; it is non-null while a countdown runs, so toStartTime never starts a
	 * second one. It is reset to null on the main thread once the countdown ends.
	 */
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psd_edit);
		initView();
		setData();
	}

	/**
	 * 初始化组件
	 */
	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(this);

		tv_validate = (TextView) findViewById(R.id.tv_validate);

		tv_validate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phonenum = et_phonenum.getText().toString();
				// Only the idle label sends a code. During the countdown, setShowTime replaces the
				// label, so repeated taps do nothing until setTimeEnd restores it.
				if (tv_validate.getText().toString().equals("获取验证码")) {
					if (!StringUtils.isEmpty(phonenum)) {
						if (StringUtils.isMobileNum(phonenum)) {
							new CheckCodeTask().execute(phonenum);
						} else {
							Toast.makeText(getApplicationContext(), "请填写正确的手机号码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请填写手机号码",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// These lookups happen after the label listener is installed; that listener only reads
		// et_phonenum when tapped, by which time this assignment has run.
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		et_new_psd = (EditText) findViewById(R.id.et_new_psd);
		et_sure_psd = (EditText) findViewById(R.id.et_sure_psd);

		btn_true = (Button) findViewById(R.id.btn_true);
		btn_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(et_phonenum.getText().toString())
						&& !StringUtils.isEmpty(et_checkcode.getText()
								.toString())
						&& !StringUtils
								.isEmpty(et_new_psd.getText().toString())
						&& !StringUtils
								.isEmpty(et_sure_psd.getText().toString())) {
					if (et_new_psd.getText().toString()
							.equals(et_sure_psd.getText().toString())) {
						SystemOrder.HideInputMode(PsdEditFirstActivity.this);
						// After a countdown has run out, time stays 0 until a new code is
						// requested, so the submit is refused with an invalid-code message.
						if (time > 0) {
							new ModifyPsdFirstTask().execute(et_new_psd
									.getText().toString(), et_checkcode
									.getText().toString());
						} else {
							Toast.makeText(getApplicationContext(), "验证码无效",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "两次密码输入不一致",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请输入完整信息内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 数据加载显示
	 */
	protected void setData() {
		((TextView) findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.text_psd_modify_first));
		// The phone number comes from the stored user name and is made unfocusable, so the code is
		// sent to the account's own number rather than one the user types.
		et_phonenum.setText(LocalUserService.getUname());
		et_phonenum.setFocusable(false);
		et_phonenum.setFocusableInTouchMode(false);
	}

	public void onTitleBack(View view) {
		// The stored password is cleared, then the screen finishes with a slide animation, 50 ms
		// after the tap.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				LocalUserService.clearUpassword();
				PsdEditFirstActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}, 50);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled here; it is not passed to super,
		// and the posted runnable clears the password and finishes.
		if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					LocalUserService.clearUpassword();
					PsdEditFirstActivity.this.finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			}, 50);

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动计时器
	 */
	private void toStartTime() {
		if (thread == null) {
			// 重置倒计时
			time = 120;
			thread = new Thread(new TimeCount());
			thread.start();
		}

	}

	/**
	 * 设置授权获取时间显示
	 */
	protected void setShowTime() {
		tv_validate.setBackgroundColor(getResources().getColor(R.color.gray));
		tv_validate.setText("重新获取\n(" + time + "秒)");
	}

	/**
	 * 设置计时结束后的显示内容
	 */
	protected void setTimeEnd() {
		tv_validate.setBackgroundColor(getResources()
				.getColor(R.color.bg_blue));
		tv_validate.setText("获取验证码");
	}

	class TimeCount implements Runnable {

		/**
		 * 启动定时器
		 */
		@Override
		public void run() {
			// Each pass decrements before posting, so from 120 the first label shows 119 seconds
			// and the last shows 0. After about 120 seconds, setTimeEnd restores the idle label.
			while (time > 0) {
				time--;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						setShowTime();
					}
				});
				try {
					// An interrupt from onDestroy lands here; the loop then exits because
					// onDestroy has already set time to 0.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					setTimeEnd();
					// Clearing the reference on the main thread lets the next successful code
					// request start a fresh countdown from 120.
					thread = null;

				}
			});
		}
	}

	/**
	 * 获取验证码
	 * 
	 * 
	 */
	class CheckCodeTask extends
			AsyncTask<String, Void, Result<Void>> {

		@Override
		protected Result<Void> doInBackground(String... params) {

			return UserService.checkcode(params[0], "passwd");
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				// The countdown starts only after the server accepts the request. On failure the
				// label stays idle, so the user can tap again.
				toStartTime();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 修改密码
	 * 
	 * 
	 */
	class ModifyPsdFirstTask extends
			AsyncTask<String, Void, Result<Void>> {

		String password;

		@Override
		protected Result<Void> doInBackground(String... params) {
			// The password is kept so onPostExecute can store it locally, but only after the
			// server accepts the change.
			password = params[0];
			// Arguments are read in the order they are passed to execute: new password first,
			// check code second.
			return UserService.password(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				LocalUserService.storeUpassword(password);
				new StudentInfoTask().execute();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 获取我的所有的学生信息
	 * 
	 * 
	 */
	class StudentInfoTask extends
			AsyncTask<String, Void, Result<List<Student>>> {

		@Override
		protected Result<List<Student>> doInBackground(String... params) {
			return UserService.getStudentInfo();
		}

		@Override
		protected void onPostExecute(Result<List<Student>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				// An empty student list leaves the user on this screen with no message.
				if (result.getReturnObj().size() > 0) {
					final List<Student> students = result.getReturnObj();
					LocalUserService.storeStudentInfo(students);
					// Stores the list, then after 50 ms opens IndicatorActivity and finishes this
					// screen, so back does not return here.
					new Handler().postDelayed(new Runnable() {

						public void run() {
							Intent intent = new Intent(
									PsdEditFirstActivity.this,
									IndicatorActivity.class);
							PsdEditFirstActivity.this.startActivity(intent);
							PsdEditFirstActivity.this.finish();
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}, 50);
				}
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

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
		MobclickAgent.onPageStart("PsdEditFirstActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PsdEditFirstActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing time ends the TimeCount loop, and the interrupt cuts short its current
		// one-second sleep.
		time = 0;
		if (thread != null) {
			thread.interrupt();
		}
	}
}
