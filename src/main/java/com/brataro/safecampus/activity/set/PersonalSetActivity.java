/*
 * Parent settings screen: shows the parent's portrait, name and address from the local store, and
 * routes each row tap to a sub-screen, a cache-clearing prompt or logout. Editing the parent uses
 * request code 10. When it returns, ParentGetTask re-fetches the parent, stores it and calls
 * setData, which reads the store again. Logout runs LogoutTask. On success it clears the push
 * alias and chat session on background threads, marks each cached student's DB state, and returns
 * to IndicatorActivity with the back stack cleared above it.
 */
package com.brataro.safecampus.activity.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.activity.account.PsdEditActivity;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.DataCleanManager;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;
import com.umeng.message.proguard.k;

import io.rong.imkit.RongIM;

import org.json.JSONException;

import java.util.List;

public class PersonalSetActivity extends Activity implements OnClickListener {

	private ImageView iv_portrait;
	private TextView tv_name, tv_add;
	private User user;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set);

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
		findViewById(R.id.rl_area).setOnClickListener(this);
		findViewById(R.id.rl_psd).setOnClickListener(this);
		findViewById(R.id.rl_edit_phone).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_clear).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	protected void setData() {
		// Always rereads the parent from local storage, so any new data must be stored before
		// setData runs; ParentGetTask does that before calling it.
		user = LocalUserService.getParentInfo();
		String imgUrl = HttpUrl.HOST + "/adtservice/p/parentHead?token="+LocalUserService.getToken()+"&parentId="+user.getParentId();
		ImageManager.getInstance().get(imgUrl, iv_portrait,
				R.drawable.default_head);
		tv_name.setText(user.getParentName());
		// An empty address leaves the label as it was, keeping the layout text or a previously
		// shown address.
		if(!StringUtils.isEmpty(user.getParentAddress())){
			tv_add.setText(user.getParentAddress());
		}
	}

	public void onTitleBack(View v) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}, 50);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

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

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_info:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(PersonalSetActivity.this,
							EditParentInfoActivity.class);
					// Code 10 is the only request onActivityResult reacts to; the other rows use
					// plain startActivity.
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
					Intent intent = new Intent(PersonalSetActivity.this,
							PsdEditActivity.class);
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
					Intent intent = new Intent(PersonalSetActivity.this,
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
					Intent intent = new Intent(PersonalSetActivity.this,
							AboutActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.btn_exit:
			new LogoutTask().execute();
			break;
		case R.id.rl_area:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(PersonalSetActivity.this,
							AreaSetActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_clear:
			try {
				// The size string from DataCleanManager goes into the prompt; if measuring throws,
				// the trace is printed and no dialog appears.
				dialog(DataCleanManager.getTotalCacheSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void dialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前缓存" + msg + "，是否清空?");
		// The positive button carries the "否" label and only dismisses; clearing sits on the
		// negative button labelled "是".
		builder.setPositiveButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The cache is cleared after the dialog closes; the size is not measured again or
				// shown afterwards.
				DataCleanManager.clearAllCache(PersonalSetActivity.this);
			}
		});
		builder.create().show();
	}

	/**
	 * Sends the logout request off the UI thread. Only a successful result triggers the local
	 * cleanup and navigation; a failure shows the server message and the screen stays open.
	 */
	class LogoutTask extends AsyncTask<String, Void, Result<Void>> {

		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.logout();
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				try {
					// Alias removal and the chat logout run on a new thread that is not awaited,
					// so navigation goes ahead whether or not they finish.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								SafeCampusApp.getInstance().mPushAgent.removeAlias(LocalUserService.getUname(), "SINA_WEIBO");
								RongIM.getInstance().logout();
							} catch (k.e e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					// Marks every locally cached student with a DB state of true. If this throws,
					// for example on a missing list, the outer catch prints it and navigation
					// still happens.
					List<Student> list=LocalUserService.getStudentInfo();
					for(Student s:list){
						LocalUserService.storeDBState(s.getStudentId(), true);
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								SafeCampusApp.getInstance().mPushAgent.removeAlias(LocalUserService.getUname(), "SINA_WEIBO");
							} catch (k.e e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (k.e e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(PersonalSetActivity.this,
								IndicatorActivity.class);
						// With CLEAR_TOP, an existing IndicatorActivity in the task is brought
						// forward and everything above it, this screen included, is finished; the
						// "isFinish" flag goes with it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isFinish", true);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				}, 50);
			} else {
				Toast.makeText(PersonalSetActivity.this, result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Fetches the parent from the server. On success it stores the result before calling setData,
	 * because setData reads only from the store.
	 */
	class ParentGetTask extends AsyncTask<String, Void, Result<User>> {

		@Override
		protected Result<User> doInBackground(String... params) {
			return UserService.getParent();
		}

		@Override
		protected void onPostExecute(Result<User> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				user = result.getReturnObj();
				LocalUserService.storeParentInfo(user);
				setData();
			} else {
				Toast.makeText(PersonalSetActivity.this, result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-fetches for request 10 whatever the result code, so a cancelled edit also triggers a
		// server round trip.
		if (requestCode == 10) {
			new ParentGetTask().execute();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
