/*
 * Drives one screen that serves three account flows, chosen by the intent's "type" extra:
 * recovering a forgotten password, changing the current password, and registering. setData reads
 * the type and adjusts the title and fields. The verification-code link starts a CheckCodeTask,
 * and its success launches a 120-second countdown on a worker thread. The confirm button validates
 * the inputs and runs the task that matches the type. The countdown thread and the UI share the
 * time and thread fields, and updates reach the views only through mHandler posts on the main
 * thread. Each task dismisses the loading dialog, stores credentials locally on success, then
 * closes the screen or shows a login prompt.
 */
package com.brataro.safecampus.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class PsdEditActivity extends Activity{
 	
	private EditText et_phonenum,et_checkcode,et_new_psd,et_sure_psd,et_name;
	private LinearLayout ll_name;
	private LinearLayout ll_name_line;
	private Button btn_true;
	private TextView tv_validate;
	private LoadingDialog loadingDialog;
	
	/**
	 * Flow codes compared against the "type" intent extra; a missing extra falls back to FINDPSD
	 * (0).
	 */
	private final int FINDPSD = 0, MODIFYPSD = 1, REGIST = 2;
	private int type;
	
	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the code countdown, written by the worker thread and read on the main
	 * thread; it starts at 120, so a submit before any code request passes the time > 0 check.
	 */
	private int time = 120;
	/**
	 * Non-null while a countdown runs; toStartTime uses it to avoid starting a second counter.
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
	 * 创建视图信息
	 */
	@SuppressLint("NewApi")
	protected void initView() {
		
		loadingDialog = LoadingDialog.createDialog(this);
		
		tv_validate = (TextView) findViewById(R.id.tv_validate);
		tv_validate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneumber = et_phonenum.getText().toString();
				// The label reads "获取验证码" only when no countdown is running, so taps during the
				// countdown, when it shows the remaining seconds, do nothing.
				if (tv_validate.getText().toString().equals("获取验证码") 
						) {
					if (!StringUtils.isEmpty(phoneumber)) {
						// A non-empty number must also pass the mobile-number check before a code
						// is requested; the task receives the number as params[0].
						if(StringUtils.isMobileNum(phoneumber)){
							CheckCodeTask task = new CheckCodeTask();
							task.execute(phoneumber);
						}else {
							Toast.makeText(getApplicationContext(),
									"请填写正确的手机号码", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"请填写手机号码", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		et_new_psd = (EditText) findViewById(R.id.et_new_psd);
		et_sure_psd = (EditText) findViewById(R.id.et_sure_psd);
		
		et_name = (EditText) findViewById(R.id.et_name);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_name_line = (LinearLayout) findViewById(R.id.ll_name_line);
		
		btn_true = (Button) findViewById(R.id.btn_true);
		btn_true.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断输入的数据正确性
				if (!StringUtils.isEmpty(et_phonenum.getText().toString())
						&&!StringUtils.isEmpty(et_checkcode.getText().toString())&&
						!StringUtils.isEmpty(et_new_psd.getText().toString())
						&&!StringUtils.isEmpty(et_sure_psd.getText().toString())
						) {
					if (et_new_psd.getText().toString().
							equals(et_sure_psd.getText().toString())) {
						SystemOrder.HideInputMode(PsdEditActivity.this);
						// A countdown that has run out leaves time at 0, so the code is treated as
						// expired until a new one is requested and toStartTime resets time to 120.
						if(time >0){
							if (type == FINDPSD) {
								
								// Argument order is phone, new password, code, matching how
								// ForgetPsdTask reads params.
								ForgetPsdTask task = new ForgetPsdTask();
								task.execute(et_phonenum.getText().toString(),
										et_new_psd.getText().toString(),
										et_checkcode.getText().toString());
							} else if(type == MODIFYPSD){
								// Only the new password and code are sent; the phone field in this
								// flow holds the stored user name and is not passed.
								ModifyPsdTask task = new ModifyPsdTask();
								task.execute( 
										et_new_psd.getText().toString(),et_checkcode.getText().toString()
										);
							} else if(type == REGIST){
								// Registration additionally needs a name, which the other flows
								// keep hidden.
								if (!StringUtils.isEmpty(et_phonenum.getText().toString())&&
										!StringUtils.isEmpty(et_name.getText().toString())) {
									
									RegistTask task = new RegistTask();
									task.execute( 
											et_new_psd.getText().toString(),et_checkcode.getText().toString(),
											et_phonenum.getText().toString(),et_name.getText().toString()
											);
								}else{
									Toast.makeText(getApplicationContext(),
											"请输入完整信息内容", Toast.LENGTH_SHORT).show();
								}
								
							}
						}else{
							Toast.makeText(getApplicationContext(),
									"验证码无效", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(getApplicationContext(),
								"两次密码输入不一致", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(),
							"请输入完整信息内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	protected void setData(){
		type = getIntent().getIntExtra("type", FINDPSD);
		if (type == FINDPSD) {
			((TextView) findViewById(R.id.tv_title)).setText(getResources()
					.getString(R.string.text_psd_find));
		}else if(type == MODIFYPSD){
			((TextView) findViewById(R.id.tv_title)).setText(getResources()
					.getString(R.string.text_psd_modify));
			// Changing a password targets the logged-in account, so the number is filled from
			// local storage and locked against editing.
			et_phonenum.setText(LocalUserService.getUname());
			et_phonenum.setFocusable(false);
			et_phonenum.setFocusableInTouchMode(false);
		}else if(type == REGIST){
			((TextView) findViewById(R.id.tv_title)).setText(getResources()
					.getString(R.string.text_register));
			// The name row is shown only for registration; the REGIST submit path requires it to
			// be filled.
			ll_name.setVisibility(View.VISIBLE);
			ll_name_line.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 点击返回键
	 * 
	 * @param v
	 */
	public void onTitleBack(View v) {
		// Closing is delayed 50 ms and paired with a slide-out animation; every exit path on this
		// screen uses the same pattern.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}

	/**
	 * 系统返回键监听，默认关闭该页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here, so a held key does not schedule repeated
		// finishes; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}, 50);
			return false;
		}else{

		return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * A restart is allowed only after the previous thread has cleared the field, so one tap cannot
	 * produce two counters decrementing time together.
	 */
	private void toStartTime() {
		if (thread == null) {
			time = 120;
			thread = new Thread(new TimeCount());
			thread.start();
		}
	}

	class TimeCount implements Runnable {

		@Override
		public void run() {
			// Each pass decrements before posting, so the label first shows 119 and the loop ends
			// about 120 seconds later when time reaches 0; setting time to 0 elsewhere also stops
			// it at the next check.
			while (time > 0) {
				time--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setShowTime();
					}
				});
				try {
					// An interrupt during the sleep is only logged; the loop then re-checks time,
					// which onDestroy has already set to 0.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setTimeEnd();
					// Cleared on the main thread after the label is restored, which lets
					// toStartTime start a new countdown.
					thread = null;
				}
			});
		}

	}

	protected void setShowTime() {
		tv_validate.setBackgroundColor(getResources().getColor(R.color.gray));
		tv_validate.setText("重新获取\n(" + time + "秒)");
	}
	protected void setTimeEnd(){
		tv_validate.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		tv_validate.setText("获取验证码");
	}
	
	class CheckCodeTask extends AsyncTask<String, Void, Result<Void>> {
		
		@Override
		protected Result<Void> doInBackground(String... params) {
				// The purpose string sent with the number follows the flow type; the one-argument
				// call is reached only for a type outside the three codes.
				if(type == REGIST){
					return UserService.checkcode(params[0],"regist");
				}else if(type == FINDPSD){
					return UserService.checkcode(params[0],"forget");
				}else if(type == MODIFYPSD){
					return UserService.checkcode(params[0],"chpaswd");
				}
				return UserService.checkcode(params[0]);
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Only a successful send starts the countdown; a failure shows the server message and
			// leaves the label clickable.
			if (result.isSuccess()) {
				toStartTime();
				Toast.makeText(getApplicationContext(), "验证码已发送",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**注册成功，提示登录**/
	private void dialogToLogin() {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(
				PsdEditActivity.this);
		normalDialog.setMessage("注册已成功，请登录");
		// 显示确定按钮
		normalDialog.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {

					// Acknowledging closes the dialog and then the screen, returning the user to
					// log in.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
								overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
							}
						}, 50);
					}
				});
		// 显示
		normalDialog.create().show();

	}
	class ForgetPsdTask extends AsyncTask<String, Void, Result<Void>> {
		String phonenum;
		String password;

		@Override
		protected Result<Void> doInBackground(String... params) {
			// Kept in fields so that onPostExecute, which AsyncTask runs after doInBackground, can
			// store them.
			phonenum = params[0];
			password = params[1];
			return UserService.forgetPsd(params[0], params[1],
					params[2]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				// The recovered account and its new password replace the locally stored
				// credentials.
				LocalUserService.storeUname(phonenum);
				LocalUserService.storeUpassword(password);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}, 50);
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	class ModifyPsdTask extends AsyncTask<String, Void, Result<Void>> {
		String password;

		@Override
		protected Result<Void> doInBackground(String... params) {
			password = params[0];
			return UserService.modifyPsd(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				// Only the password is stored, because this flow leaves the stored user name
				// unchanged.
				LocalUserService.storeUpassword(password);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}, 50);
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	class RegistTask extends AsyncTask<String, Void, Result<Void>> {
		String phonenum;
		String password;

		@Override
		protected Result<Void> doInBackground(String... params) {
			password = params[0];
			// params follow the order password, code, phone, name, as built by the submit handler.
			phonenum = params[2];
			return UserService.regist(params[0],params[1],params[2],params[3]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				LocalUserService.storeUname(phonenum);
				LocalUserService.storeUpassword(password);
				// The login prompt is shown instead of finishing directly; the screen closes when
				// the user confirms it.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dialogToLogin();
					}
				}, 50);
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Nothing extra is saved, so a recreated screen re-reads type from the intent and starts time
	 * again at 120 through field initialisation.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 *  页面注册
	 */
	@Override
	public void onResume() {
		// umeng
		super.onResume();
		// Reports page start and session resume to the analytics agent; onPause reports the
		// matching end and pause.
		MobclickAgent.onPageStart("PsdEditActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 *  页面注销
	 */
	@Override
	public void onPause() {
		// umeng
		super.onPause();
		MobclickAgent.onPageEnd("PsdEditActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing time ends the countdown loop, and the interrupt wakes the thread from its sleep
		// so it exits without waiting out the second.
		time = 0;
		if (thread != null) {
			thread.interrupt();
		}
	}
	
 }
