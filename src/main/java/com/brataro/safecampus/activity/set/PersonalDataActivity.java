/*
 * Shows one student's profile, taken from the "student" intent extra, and lets the user dial the
 * numbers on it. initView wires the rows and setData copies the current student field into the
 * views, so both read the same shared object. The edit row opens EditPersonalDataActivity for a
 * result. Any return from it runs StudentInfoTask, which fetches the full student list, caches it
 * locally and swaps in the record whose studentId matches before calling setData again. Both back
 * paths finish after a 50 ms delay with a slide-out animation.
 */
package com.brataro.safecampus.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PersonalDataActivity extends Activity {
	private TextView tv_name, tv_info, tv_num, tv_add, tv_tel,tv_contact1,tv_contact2;
	private TextView tv_card,tv_date,tv_blood;
	private ImageView iv_portrait;
	private Student student;
	private LinearLayout ll_edit, ll_tel,ll_contact1,ll_contact2;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		// The caller must put a Student under "student", because setData reads from it straight
		// away with no null check.
		student=(Student) getIntent().getSerializableExtra("student");
		initView();
		setData();
	}

	protected void initView() {
		// Created here but never shown in this class; StudentInfoTask only dismisses it.
		loadingDialog = LoadingDialog.createDialog(this);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_personal_info));
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_contact1 = (TextView) findViewById(R.id.tv_contact1);
		tv_contact2 = (TextView) findViewById(R.id.tv_contact2);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_blood = (TextView) findViewById(R.id.tv_blood);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_num = (TextView) findViewById(R.id.tv_num);
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		ll_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launch is posted to a main-thread Handler and runs 50 ms after the tap
				// rather than inside the click callback.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(PersonalDataActivity.this, EditPersonalDataActivity.class);
						intent.putExtra("student", student);
						// Request code 0 is not checked later: onActivityResult refreshes on any
						// return, cancelled or not.
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}, 50);
			}
		});
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_contact1 = (LinearLayout) findViewById(R.id.ll_contact1);
		ll_contact2 = (LinearLayout) findViewById(R.id.ll_contact2);
		ll_tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials whatever the telephone view currently shows, so it follows the last
				// setData; an empty text means nothing happens. ACTION_DIAL only opens the dialer
				// with the number filled in.
				if (!StringUtils.isEmpty(tv_tel.getText().toString())) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + tv_tel.getText().toString());
					intent.setData(data);
					startActivity(intent);
				}
			}
		});
		ll_contact1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the phone from the student object, not the label, so the row still dials
				// when the label is blank because the contact name is empty.
				if (!StringUtils.isEmpty(student.getContactPhone1())) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + student.getContactPhone1());
					intent.setData(data);
					startActivity(intent);
				}
			}
		});
		ll_contact2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(student.getContactPhone2())) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + student.getContactPhone2());
					intent.setData(data);
					startActivity(intent);
				}
			}
		});
	}

	protected void setData() {
		// The portrait URL carries the stored token and this student's id, so after a refresh it
		// is rebuilt for the replaced record.
		String imgUrl = HttpUrl.HOST + "/adtservice/p/studentHead?token="+LocalUserService.getToken()+"&studentId="+student.getStudentId();
		ImageManager.getInstance().get(imgUrl, iv_portrait,
				R.drawable.default_head);
		tv_name.setText(student.getStudentName());
		// Expects both the school and class objects to be present, since their fields are read
		// directly.
		tv_info.setText(student.getO_school().schoolName+" "+student.getO_class().className);
		tv_num.setText("学号:"+student.getStudentNo());
		tv_add.setText(student.getStudentAddress());
		tv_tel.setText(student.getTelephone());
		// The label is the name plus two spaces and the phone: name "Li" with phone "123" gives
		// "Li  123", "Li" alone if the phone is empty, and "" whenever the name is empty, even if
		// a phone exists.
		tv_contact1.setText(StringUtils.isEmpty(student.getContactName1())?"":student.getContactName1()+(StringUtils.isEmpty(student.getContactPhone1())?"":"  "+student.getContactPhone1()));
		tv_contact2.setText(StringUtils.isEmpty(student.getContactName2())?"":student.getContactName2()+(StringUtils.isEmpty(student.getContactPhone2())?"":"  "+student.getContactPhone2()));
		tv_card.setText(student.getIdnumber());
		tv_date.setText(student.getBirthday());
		tv_blood.setText(student.getBloodType());
	}

	public void onTitleBack(View v) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first down event of a back press counts; auto-repeats fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(
							R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			};
			handler.postDelayed(runnable, 50);

			// super is skipped, so the default back handling is not triggered from here; the
			// posted runnable does the finish.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		new StudentInfoTask().execute();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs the network fetch in doInBackground; onPostExecute then updates the cache and views on
	 * the UI thread.
	 */
	class StudentInfoTask extends AsyncTask<String, Void, Result<List<Student>>> {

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
				// An empty list leaves both the cache and the screen unchanged.
				if (result.getReturnObj().size() > 0) {
					List<Student> students = result.getReturnObj();
					LocalUserService.storeStudentInfo(students);
					// refresh with the updated record of the shown student
					for (Student s : students) {
						// If no returned record has this id, the cache is still replaced but the
						// screen keeps the old data.
						if (s.getStudentId().equals(student.getStudentId())) {
							student = s;
							setData();
							break;
						}
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call to track the time this screen is visible in the analytics
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
