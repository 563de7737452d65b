/*
 * Collects a name, ID card number, phone number and date into a Taker and submits it through
 * UserService.addTaker for the student at StaticData.notice_student_index. The date starts as
 * today's short date string and is changed through a SelectBirthdayDialog. The send button checks
 * that the three text fields are filled, builds the taker field and then starts TakerAddTask,
 * which reads that field on its background thread. Success shows a toast and closes the screen;
 * failure shows the server's message and keeps the form.
 */
package com.brataro.safecampus.activity.notice;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.Taker;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.SelectBirthdayDialog;
import com.brataro.safecampus.ui.SelectBirthdayDialog.PriorityListener;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class ShuttleAddActivity extends Activity {

	private Student student;
	/**
	 * Set on the main thread just before TakerAddTask starts and read from its background thread;
	 * a new Taker is built for each send.
	 */
	private Taker taker;
	private LoadingDialog loadingDialog;

	private EditText et_name,et_card,et_phone;
	private TextView tv_date;
	private Button btn_send;
	private RelativeLayout rl_date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shuttle_add);
		student = LocalUserService.getStudentInfo().get(StaticData.notice_student_index);
		initView();
		setData();
	}
	
	protected void initView() {
		et_name = (EditText)findViewById(R.id.et_name);
		et_card = (EditText)findViewById(R.id.et_card);
		et_phone = (EditText)findViewById(R.id.et_phone);
		tv_date = (TextView)findViewById(R.id.tv_date);
		btn_send = (Button)findViewById(R.id.btn_send);
		rl_date = (RelativeLayout)findViewById(R.id.rl_date);
		
		// Pre-fills today's date from StringUtils.getStringDateShort, so a date is present even if
		// the dialog is never opened.
		tv_date.setText(StringUtils.getStringDateShort());
		
		tv_date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog is seeded with the date currently shown, so reopening it starts from
				// the last choice, and it is anchored at the bottom of the screen.
				SelectBirthdayDialog birthDialog = new SelectBirthdayDialog(
						ShuttleAddActivity.this, R.style.groupdialog,
						new PriorityListener() {
							public void refreshPriorityUI(String string) {
								// The dialog's result is split on spaces and only the first token
								// is kept, which drops anything after the date part.
								String[] brithday = string.split(" ");
								tv_date.setText(brithday[0]);
							}
						}, tv_date.getText().toString() == null ? "1990-10-1" : tv_date
								.getText().toString());
				birthDialog.getWindow().setGravity(Gravity.BOTTOM);
				birthDialog.show();
			}
		});
		
		btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The soft keyboard is hidden first. The send is then refused with a toast if
				// StringUtils.isEmpty reports the name, card or phone field empty; the date is not
				// checked here.
				SystemOrder.HideInputMode(ShuttleAddActivity.this);
				if(StringUtils.isEmpty(et_name.getText().toString())||
						StringUtils.isEmpty(et_card.getText().toString())||
						StringUtils.isEmpty(et_phone.getText().toString())){
					Toast.makeText(getApplicationContext(), "请补充相应内容", Toast.LENGTH_SHORT).show();
					return;
				}
				taker = new Taker();
				taker.setTakerName(et_name.getText().toString());
				taker.setIdnumber(et_card.getText().toString());
				taker.setTelephone(et_phone.getText().toString());
				taker.setTakeDate(tv_date.getText().toString());
				// The task takes no parameters and reads the student and taker fields directly, so
				// taker must be assigned before execute.
				new TakerAddTask().execute();
			}
		});
	}

	/**
	 * Only sets the title; the form views are looked up in initView, which onCreate calls first.
	 */
	protected void setData() {
		((TextView)findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_shuttle_add));
	}
	
	/**
	 * Public with a single View parameter, the signature Android uses for click handlers named in
	 * a layout; it finishes with the reverse slide after 50 ms.
	 */
	public void onTitleBack(View v) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ShuttleAddActivity.this.finish();
				ShuttleAddActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only a first, non-repeated back press schedules the delayed finish and returns false;
		// repeats and other keys go to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ShuttleAddActivity.this.finish();
					ShuttleAddActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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
		// Analytics page tracking is paired across onResume and onPause under the class name.
		MobclickAgent.onPageStart("ShuttleAddActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShuttleAddActivity");
		MobclickAgent.onPause(this);
	}
	
	//==================后台服务===============================
	//添加临时接送人
	class TakerAddTask extends AsyncTask<String, Void, Result<Void>>{
		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.addTaker(student.getStudentId(), taker);
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			
			// On success the screen closes after 50 ms with the reverse slide animation. On
			// failure it stays open with the entered values, so the same form can be sent again.
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "消息发送成功", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ShuttleAddActivity.this.finish();
						ShuttleAddActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}, 50);
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
