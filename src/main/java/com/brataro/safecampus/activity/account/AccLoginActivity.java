/*
 * Signs a parent in and sends them to the next screen based on the server's answer. The login
 * button runs AccLoginTask, which stores the credentials and parent record and branches on the
 * parent status. For a normal account StudentInfoTask then caches the students and registers push
 * tags. It then either connects to chat through GetIMTokenTask and connect before opening
 * IndicatorActivity, opens it directly, or falls back to NoStudentActivity. The user field is
 * written by AccLoginTask and read by StudentInfoTask, so the tasks must run in that order.
 */
package com.brataro.safecampus.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.RongCloudEvent;
import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.activity.support.LocalFileLoadActivity;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.proguard.k;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONException;

public class AccLoginActivity extends Activity implements View.OnClickListener {

	private EditText et_phonenum;
	private EditText et_psd;
	private View v_check;
	/**
	 * Mirrors the selected state of v_check. It starts true because initView selects the box, and
	 * AccLoginTask reads it to decide whether the password is kept or cleared.
	 */
	private boolean isSavePsd = true;
	private LoadingDialog loadingDialog;
	private User user;
	/**
	 * Created on the main thread, so messages arrive there. Any message clears isExit, which
	 * closes the double-back window opened by exit().
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * True only during the two seconds after a first back press; a second press inside that window
	 * quits.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acc_login);
		initView();
		setData();

		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(this);
		// Any button pressed in the update dialog finishes this activity.
		UmengUpdateAgent
				.setDialogListener(new UmengDialogButtonListener() {

					@Override
					public void onClick(int status) {
						finish();
					}
				});
		StaticData.isShowUpdate = true;
	}

	protected void initView() {
		findViewById(R.id.ll_bg).setOnClickListener(this);
		findViewById(R.id.tv_role).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.ll_save).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_psd = (EditText) findViewById(R.id.et_psd);
		v_check = findViewById(R.id.v_check);
		v_check.setSelected(true);
		loadingDialog = LoadingDialog.createDialog(this);
	}

	/**
	 * Prefills the form from locally stored credentials. A field is left as the layout defines it
	 * when its stored value is empty.
	 */
	protected void setData() {
		if (!StringUtils.isEmpty(LocalUserService.getUname()))
			et_phonenum.setText(LocalUserService.getUname());
		if (!StringUtils.isEmpty(LocalUserService.getUpassword()))
			et_psd.setText(LocalUserService.getUpassword());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bg:
			SystemOrder.HideInputMode(this);
			break;
		case R.id.tv_role:
			// Navigation here is posted 50 ms later rather than run inline. The EULA page receives
			// its raw resource, a title and a flag to show its button.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(AccLoginActivity.this,
							LocalFileLoadActivity.class);
					intent.putExtra("fileid", R.raw.eula);
					intent.putExtra("title", getResources().getString(
							R.string.text_title_role));
					intent.putExtra("showbutton", true);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.btn_register:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(AccLoginActivity.this,
							PsdEditActivity.class);
					// Registration reuses PsdEditActivity with type 2; the forget-password branch
					// below starts it with no type extra.
					intent.putExtra("type", 2);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.btn_login:
			SystemOrder.HideInputMode(this);
			String phonenum = et_phonenum.getText().toString();
			String psd = et_psd.getText().toString();
			if (StringUtils.isEmpty(phonenum)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.dialog_input_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtils.isEmpty(psd)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.dialog_input_psd),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Phone and password become params[0] and params[1] of the task. The loading dialog
			// shown here is dismissed in the tasks' onPostExecute.
			new AccLoginTask().execute(phonenum, psd);
			loadingDialog.show();
			break;
		case R.id.ll_save:
			// Toggles by reading the check view's selection and inverting it. For example, a
			// selected box gives isSavePsd false and becomes unselected.
			isSavePsd = v_check.isSelected();
			isSavePsd = isSavePsd == true ? false : true;
			v_check.setSelected(isSavePsd);
			break;
		case R.id.tv_forget:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(AccLoginActivity.this,
							PsdEditActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled. Returning without calling super
		// keeps the default back action from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the first press this sets isExit, shows a toast and schedules a message in 2000 ms that
	 * clears the flag. A second press before that message arrives finishes the activity and ends
	 * the process with System.exit(0).
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.dialog_exit),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Logs in off the main thread. The fields keep the credentials because onPostExecute, which
	 * runs on the main thread after doInBackground returns, needs them to store.
	 */
	class AccLoginTask extends AsyncTask<String, Void, Result<User>> {
		String phonenum;
		String psd;

		@Override
		protected Result<User> doInBackground(String... params) {
			phonenum = params[0];
			psd = params[1];
			return UserService.login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result<User> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "登录成功",
						Toast.LENGTH_SHORT).show();
				LocalUserService.storeUname(phonenum);
				// On success the phone number is always stored. The password is stored only when
				// the box is checked; otherwise any saved password is cleared.
				if (isSavePsd)
					LocalUserService.storeUpassword(psd);
				else
					LocalUserService.clearUpassword();
				user = result.getReturnObj();
				LocalUserService.storeParentInfo(user);
				// Status "0" opens the first-time password page without finishing this activity,
				// and "1" continues to the student lookup. Any other value refuses the login with
				// a dialog.
				if (user.getStatus().equals("0")) {// 第一次登录
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(AccLoginActivity.this,
									PsdEditFirstActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}, 50);
				} else if (user.getStatus().equals("1")) {// 正常用户
					// 看是否有学生信息，否则提示关联学生
					new StudentInfoTask().execute();
				} else {
					dialog("您不是我们的注册家长用户，请咨询服务商");
				}
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs only after a successful login with status "1", and relies on the user field that
	 * AccLoginTask set.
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
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				// An empty list means no bound student and leads to dialogNoStudent. A failed
				// request shows the same refusal dialog as an unknown status.
				if (result.getReturnObj().size() > 0) {
					final List<Student> students = result.getReturnObj();

					LocalUserService.storeStudentInfo(students);
					try {
						// Push tags come from the first student only, prefixing the school, grade
						// and class ids with s, g and c. For example, school 3, grade 1 and class
						// 7 give s3, g1 and c7. The work runs on its own thread, and its
						// exceptions are only printed.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									SafeCampusApp.getInstance().mPushAgent
											.getTagManager().add(
													"s"
															+ students.get(0)
																	.getO_school().schoolId,
													"g"
															+ students.get(0)
																	.getO_grade().gradeId,
													"c"
															+ students.get(0)
																	.getO_class().classId);// 添加标签
									SafeCampusApp.getInstance().mPushAgent
											.addAlias(
													LocalUserService.getUname(),
													"SINA_WEIBO");
								} catch (k.e e1) {
									e1.printStackTrace();
								} catch (JSONException e1) {
									e1.printStackTrace();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The parent counts as main if any student's parent id equals the logged-in
					// parent's id. Only a main parent fetches a chat token before entering the
					// main screen.
					boolean isMainParent = false;
					for (Student student : students) {
						if (student.getParent().getParentId()
								.equals(user.getParentId())) {
							isMainParent = true;
						}
					}
					LocalUserService.storeIsMainParent(isMainParent);
					LocalUserService.storeParentInfo(user);

					if (isMainParent) {
						new GetIMTokenTask().execute();
						return;
					}
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(AccLoginActivity.this,
									IndicatorActivity.class);
							startActivity(intent);
							AccLoginActivity.this.finish();
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}, 50);
				} else {
					// 账号尚未和任何学生绑定
					dialogNoStudent();
				}
			} else {
				dialog("您不是我们的注册家长用户，请咨询服务商");
			}
		}

	}

	/**
	 * Shows a titled dialog whose single button only dismisses it, so the user stays on the login
	 * screen.
	 */
	private void dialog(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("无法登陆");
		builder.setMessage(message);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Fetches the chat token. On success it keeps the token in StaticData and passes it to
	 * connect; on failure it only shows a toast, and the main screen is not opened.
	 */
	class GetIMTokenTask extends AsyncTask<String, Void, Result<Void>> {

		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.getIMToken();
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				String token = (String) result.getAttr();
				StaticData.token = token;
				connect(token);
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * <p>
	 * Connects to the IM server.
	 * </p>
	 * 
	 * @param token
	 *            The token for connecting to the server.
	 */
	private void connect(String token) {
		// Connects only when the current process name equals the package name. In any other
		// process nothing happens and the user remains here.
		if (getApplicationInfo().packageName.equals(SafeCampusApp
				.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
					Toast.makeText(getApplicationContext(), "聊天服务连接失败",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					// The chat user is described by the first stored student: its name, plus a
					// head image URL built from the host, the stored token and that student's id.
					String imgUrl = HttpUrl.HOST + "/adtservice/p/studentHead?token="
							+ LocalUserService.getToken()
							+ "&studentId="
							+ LocalUserService.getStudentInfo().get(0)
									.getStudentId();
					io.rong.imlib.model.UserInfo user = new UserInfo(
							userid,
							LocalUserService.getStudentInfo().get(0)
									.getStudentName(), Uri.parse(imgUrl));
					RongIM.getInstance().setCurrentUserInfo(user);
					RongCloudEvent.getInstance().setOtherListener();
					
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(AccLoginActivity.this,
									IndicatorActivity.class);
							startActivity(intent);
							AccLoginActivity.this.finish();
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}, 50);
				}

				// Like onTokenIncorrect, an error only logs and shows a toast, leaving the user on
				// the login screen.
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
					Toast.makeText(getApplicationContext(), "聊天服务连接失败",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shown when the account has no bound student. Confirming opens NoStudentActivity 50 ms later
	 * and finishes this activity.
	 */
	private void dialogNoStudent() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您的账号尚未和任何学生绑定，部分功能无法使用");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(AccLoginActivity.this,
								NoStudentActivity.class);
						startActivity(intent);
						AccLoginActivity.this.finish();
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				}, 50);
			}
		});
		builder.create().show();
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
		// Page start and end use the same name and are paired across onResume and onPause.
		MobclickAgent.onPageStart("AccLoginActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccLoginActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
