/*
 * Profile screen for a parent account with no bound student. It shows the cached parent record and
 * opens pages for parent info, password, phone and about. It logs out through LogoutTask.
 * Returning from the parent edit page triggers ParentGetTask, which refreshes the cache and reruns
 * setData. Both the back key and the title back button open AccLoginActivity and finish this
 * screen instead of returning to the previous one.
 */
package com.brataro.safecampus.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.set.AboutActivity;
import com.brataro.safecampus.activity.set.EditParentInfoActivity;
import com.brataro.safecampus.activity.set.PhoneSetActivity;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;

public class NoStudentActivity extends Activity implements View.OnClickListener {

	private ImageView iv_portrait;
	private TextView tv_name;
	private TextView tv_add;
	private User user;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_student);
		initView();
		setData();
	}

	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.text_set_personal));
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_add = (TextView) findViewById(R.id.tv_add);
		findViewById(R.id.rl_info).setOnClickListener(this);
		findViewById(R.id.rl_psd).setOnClickListener(this);
		findViewById(R.id.rl_edit_phone).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	/**
	 * Reads the parent from LocalUserService, so storeParentInfo must already have run, as it does
	 * during login. The avatar URL is built from the host, the stored token and the parent id,
	 * with default_head shown as the placeholder.
	 */
	protected void setData() {
		user = LocalUserService.getParentInfo();
		String imgUrl = HttpUrl.HOST + "/adtservice/p/parentHead?token="
				+ LocalUserService.getToken() + "&parentId="
				+ user.getParentId();
		ImageManager.getInstance().get(imgUrl, iv_portrait,
				R.drawable.default_head);
		tv_name.setText(user.getParentName());
		// The address is written only when non-empty. On a refresh, an address that became empty
		// leaves the previous text in place.
		if (!StringUtils.isEmpty(user.getParentAddress()))
			tv_add.setText(user.getParentAddress());
	}

	/**
	 * Opens the login screen 50 ms later and finishes this one, the same action the back key
	 * takes.
	 */
	public void onTitleBack(View view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(NoStudentActivity.this,
						AccLoginActivity.class);
				startActivity(intent);
				NoStudentActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}, 50);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled. It is replaced by navigation to
		// the login screen, and returning false skips the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(NoStudentActivity.this,
							AccLoginActivity.class);
					startActivity(intent);
					NoStudentActivity.this.finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			}, 50);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_info:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(NoStudentActivity.this,
							EditParentInfoActivity.class);
					// Request code 10 links this launch to onActivityResult, which refetches the
					// parent record.
					startActivityForResult(intent, 10);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_psd:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(NoStudentActivity.this,
							PsdEditActivity.class);
					// The password page gets type 1 here, while the login screen passes 2 for
					// registration.
					intent.putExtra("type", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_edit_phone:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(NoStudentActivity.this,
							PhoneSetActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_about:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(NoStudentActivity.this,
							AboutActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.btn_exit:
			// Logs out on a worker thread. Only on success is the login screen opened and this one
			// finished; otherwise the server message is shown as a toast.
			new LogoutTask().execute();
			break;
		default:
			break;
		}
	}

	class LogoutTask extends AsyncTask<String, Void, Result<Void>> {

		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.logout();
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				Intent intent = new Intent(NoStudentActivity.this,
						AccLoginActivity.class);
				startActivity(intent);
				NoStudentActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			} else {
				Toast.makeText(NoStudentActivity.this, result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the refetch runs whether the edit page saved or was
		// cancelled.
		switch (requestCode) {
		case 10:// 返回修改家长信息页面
			new ParentGetTask().execute();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the parent record, stores it locally and redraws through setData, so the screen and
	 * the local cache show the same data.
	 */
	class ParentGetTask extends AsyncTask<String, Void, Result<User>> {

		@Override
		protected Result<User> doInBackground(String... params) {
			return UserService.getParent();
		}

		@Override
		protected void onPostExecute(Result<User> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				user = result.getReturnObj();
				LocalUserService.storeParentInfo(user);
				setData();
			} else {
				Toast.makeText(NoStudentActivity.this, result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
