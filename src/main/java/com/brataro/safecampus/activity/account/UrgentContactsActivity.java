/*
 * Collects an emergency contact name and mobile number for the Student passed in the "student"
 * intent extra, and sends them to the server through UserService. ModifyStudentTask sends the
 * update; on success it chains StudentInfoTask, which refreshes the locally stored student list
 * and closes the screen. Back and title-back close the screen with a slide animation after 50 ms.
 */
package com.brataro.safecampus.activity.account;

import android.app.Activity;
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
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;

import java.util.List;

/**
 * 紧急联系人设置
 * 
 * 
 */
public class UrgentContactsActivity extends Activity {

	/**
	 * Taken from the "student" extra in onCreate. Its id keys the update, so the caller must
	 * supply it.
	 */
	private Student student;
	private EditText et_contacts_name;
	private EditText et_contacts_tel;
	private Button btn_goon;

	/**
	 * Copied from the inputs on the main thread just before the task starts, so the background
	 * call sends the values that passed validation.
	 */
	private String contactName;
	private String contactTel;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgent_contacts);
		student = (Student) getIntent().getSerializableExtra("student");
		initView();
		setData();
	}

	/**
	 * 初始化组件
	 */
	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.title_contacts_urgent));

		et_contacts_name = (EditText) findViewById(R.id.et_contacts_name);

		et_contacts_tel = (EditText) findViewById(R.id.et_contacts_tel);

		btn_goon = (Button) findViewById(R.id.btn_goon);
		btn_goon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (StringUtils.isEmpty(et_contacts_name.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请填写紧急联系人",
							Toast.LENGTH_SHORT).show();
				} else {
					// The number must be non-empty and pass isMobileNum; otherwise a message is
					// shown and nothing is sent.
					if (!StringUtils.isEmpty(et_contacts_tel.getText()
							.toString())
							&& StringUtils.isMobileNum(et_contacts_tel
									.getText().toString())) {
						contactName = et_contacts_name.getText().toString();
						contactTel = et_contacts_tel.getText().toString();
						new ModifyStudentTask().execute();
					} else {
						Toast.makeText(getApplicationContext(), "请填写正确紧急联系人电话",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	/**
	 * 数据加载显示
	 */
	protected void setData() {

	}

	public void onTitleBack(View view) {
		new Handler().postDelayed(new Runnable() {

			public void run() {
				UrgentContactsActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}, 50);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; it is not passed to super, and the posted runnable
		// finishes the screen.
		if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					UrgentContactsActivity.this.finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			}, 50);

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 修改学生信息
	 * 
	 * 
	 */
	class ModifyStudentTask extends
			AsyncTask<String, Void, Result<Void>> {

		@Override
		protected Result<Void> doInBackground(String... params) {

			return UserService.modifyStudentUrgentContacts(
					student.getStudentId(), contactName, contactTel);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				// A successful update triggers a reload of the student list. A failure keeps the
				// screen open and shows the server's message.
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
				// A non-empty list is stored and the screen closes. An empty list keeps it open. A
				// failed fetch still closes the screen, since the contact was already saved.
				if (result.getReturnObj().size() > 0) {
					final List<Student> students = result.getReturnObj();
					LocalUserService.storeStudentInfo(students);
					UrgentContactsActivity.this.finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			} else {
				UrgentContactsActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}

	}
}
