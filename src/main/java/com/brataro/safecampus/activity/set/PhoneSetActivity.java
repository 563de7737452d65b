/*
 * Lets the user change their account phone number. Tapping the label asks the server
 * (CheckCodeTask) to send a code to the typed number. On success, a 120-second countdown runs on a
 * background thread, which posts each label update through mHandler to the main thread. Confirming
 * sends the password and code to UserService.modifyPhone. On success, the typed number is stored
 * locally as the username and the screen closes. The countdown thread and the click handlers share
 * the fields time and thread.
 */
package com.brataro.safecampus.activity.set;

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

public class PhoneSetActivity extends Activity{

	private TextView tv_validate;
	private EditText et_phonenum;
	private EditText et_checkcode;
	private EditText et_input_psd;
	private Button btn_true;
	private LoadingDialog loadingDialog;

	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the code's countdown, written by the TimeCount thread and read by the
	 * confirm button. The initial 120 also passes the time > 0 check on confirm.
	 */
	private int time = 120;
	/**
	 * Running countdown thread, or null when idle. It is cleared on the main thread once the
	 * countdown ends.
	 */
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_phone);
		initView();
		setData();
	}

	protected void initView(){
		loadingDialog = LoadingDialog.createDialog(this);
		tv_validate = (TextView) findViewById(R.id.tv_validate);
		tv_validate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tel = et_phonenum.getText().toString();
				// Clicks act only while the label equals the idle text that setTimeEnd sets, so
				// taps during the countdown are ignored. Both strings must stay identical.
				if(tv_validate.getText().toString().equals("获取验证码")){
					if(!StringUtils.isEmpty(tel)){
						if(StringUtils.isMobileNum(tel)){
							new CheckCodeTask().execute(tel);
						}else{
							Toast.makeText(getApplicationContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "请填写手机号码", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		et_input_psd = (EditText) findViewById(R.id.et_input_psd);
		btn_true = (Button) findViewById(R.id.btn_true);
		btn_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields must be non-empty. Each is checked separately, and the first
				// empty one short-circuits to the toast.
				if(StringUtils.isEmpty(et_phonenum.getText().toString()) ||
						StringUtils.isEmpty(et_checkcode.getText().toString()) ||
						StringUtils.isEmpty(et_input_psd.getText().toString())){
					Toast.makeText(getApplicationContext(), "请输入完整信息内容", Toast.LENGTH_SHORT).show();
				}else{
					SystemOrder.HideInputMode(PhoneSetActivity.this);
					// A countdown that has reached 0 means the code has expired, so the request is
					// not sent.
					if(time > 0){
						// Argument order matters: ModifyPhoneTask reads index 0 as the password, 1
						// as the code and 2 as the new number.
						new ModifyPhoneTask().execute(et_input_psd.getText().toString(),et_checkcode.getText().toString(),et_phonenum.getText().toString());
					}else{
						Toast.makeText(getApplicationContext(), "验证码无效", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	protected void setData(){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.text_modify_phone));
	}

	public void onTitleBack(View v){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false (not consumed) after scheduling the finish. Repeats
		// and other keys go to the default handling.
		boolean returnval = false;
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

	private void toStartTime(){
		// The null guard keeps a second successful code request from starting a parallel
		// countdown. It also prevents resetting the time of a running countdown.
		if(thread == null){
			time = 120;
			thread = new Thread(new TimeCount());
			thread.start();
		}
	}

	/**
	 * 显示时间
	 */
	protected void setShowTime(){
		tv_validate.setBackgroundColor(getResources().getColor(R.color.gray));
		// The label shows two lines, for example "重新获取" and "(119秒)" just after the first tick.
		tv_validate.setText("重新获取\n("+time+"秒)");
	}

	/**
	 * 结束计时
	 */
	protected void setTimeEnd(){
		tv_validate.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		// This must be exactly the idle text tested in the validate click handler, or the label
		// stops accepting taps.
		tv_validate.setText("获取验证码");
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
		MobclickAgent.onPageStart("PhoneSetActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneSetActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing time makes the TimeCount loop break at its next check. The interrupt alone is
		// not enough, since the loop catches InterruptedException and keeps going.
		time = 0;
		if (thread != null) {
			thread.interrupt();
		}
	}

	class ModifyPhoneTask extends AsyncTask<String, Void, Result<Void>>{

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask orders these, so no extra
		 * locking is used here.
		 */
		String newphone;
		@Override
		protected Result<Void> doInBackground(String... params) {
			newphone = params[2];
			// Only the password and code go to the server. The new number is kept solely for the
			// local username update.
			return UserService.modifyPhone(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if(result.isSuccess()){
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				// The username is stored only after the server reports success, so a failed change
				// leaves the stored name as it was.
				LocalUserService.storeUname(newphone);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}, 50);
			}else{
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class CheckCodeTask extends AsyncTask<String, Void, Result<Void>>{

		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.checkcode2(params[0]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if(result.isSuccess()){
				toStartTime();
			}else{
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each pass decrements time and posts a label refresh, then sleeps one second. Starting from
	 * 120, the labels run 119, 118, … 0 over about two minutes. After that the loop breaks and
	 * posts the reset.
	 */
	class TimeCount implements Runnable {
		@Override
		public void run() {
			while(true){
				if(time > 0){
					time--;
					mHandler.post(new Runnable(){
						public void run() {
							setShowTime();
						}
					});
				}else{
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Restoring the label and nulling thread both happen on the main thread. This way
			// toStartTime, which runs there too, never sees a half-finished reset.
			mHandler.post(new Runnable(){
				public void run() {
					setTimeEnd();
					thread = null;
				}
			});
		}
	}


	/**
	 * Fetches the student list. When the list is non-empty, it stores the list locally and moves
	 * to IndicatorActivity. A successful but empty result leaves this screen open with no message.
	 */
	class StudentInfoTask extends AsyncTask<String, Void, Result<List<Student>>>{

		@Override
		protected Result<List<Student>> doInBackground(String... params) {
			return UserService.getStudentInfo();
		}

		@Override
		protected void onPostExecute(Result<List<Student>> result) {
			super.onPostExecute(result);
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if(result.isSuccess()){
				if(result.getReturnObj().size()>0){
					List<Student> students = result.getReturnObj();
					LocalUserService.storeStudentInfo(students);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(PhoneSetActivity.this, IndicatorActivity.class);
							PhoneSetActivity.this.startActivity(intent);
							PhoneSetActivity.this.finish();
							PhoneSetActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}, 50);
				}
			}else{
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
