/*
 * Shows a settings page: a row that opens the personal settings screen, and a pull-to-refresh list
 * filled first from the students stored in LocalUserService. When the view is created,
 * ParentGetTask loads the authorized parent data in the background, stores it and passes it to the
 * adapter. Pulling the list down, or returning with REQUESTCODE_PARENTFLUSH, runs StudentInfoTask,
 * which fetches the student relations, stores them and refills the adapter. Tapping a list entry
 * tagged with a User opens an overlay showing that parent's avatar and details, and tapping the
 * overlay hides it again.
 */
package com.brataro.safecampus.activity.indicator;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.set.PersonalSetActivity;
import com.brataro.safecampus.adapter.ParentAdapter;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshListView;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 设置
 */
public class SetFragment extends Fragment {

	private View view;
	// 个人基本设置
	private LinearLayout ll_set;

	private PullToRefreshListView lv_info;
	private LoadingDialog loadingDialog;
	
	/**
	 * Parent data last loaded by ParentGetTask; it is also stored through LocalUserService.
	 */
	private User user;
	private List<Student> students;
	
	private ParentAdapter adapter;

	/**
	 * Shared with ParentAdapter, which is expected to tag clicked views with a User for this
	 * listener to read.
	 */
	private View.OnClickListener clickListener;

	// head
	private LinearLayout ll_info;
	private TextView tv_info;
	// 家长信息
	private ImageView iv_head;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused if it already exists, but initView still runs each time and
		// rebinds every listener.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_set, container, false);
		}
		students = LocalUserService.getStudentInfo();
		initView();
		setData();

		// The parent list loads on every view creation, while the student rows above come straight
		// from local storage with no network call.
		new ParentGetTask().execute();
		return view;
	}

	protected void initView() {
		ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
		ll_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A Handler created here uses the main thread's looper, so the settings activity
				// starts on the UI thread 50 ms after the click, with a slide-in from the right.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getActivity(),
								PersonalSetActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}, 50);
			}
		});

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Views with no User tag are ignored; otherwise the overlay is shown with the
				// parent's avatar and a three-line name, telephone and appellation text.
				User u = (User) view.getTag();
				if (u != null) {
					ll_info.setVisibility(View.VISIBLE);
					// 设置头像
					String imgUrl = HttpUrl.HOST + "/adtservice/p/parentHead?token="
							+ LocalUserService.getToken()
							+ "&parentId="
							+ u.getParentId();
					ImageManager.getInstance().get(imgUrl, iv_head,
							R.drawable.default_head);
					// 设置信息
					String info = "姓名:" + u.getParentName() + "\n" + "手机:"
							+ u.getTelephone() + "\n" + "称呼:"
							+ u.getAppellation();
					tv_info.setText(info);
				}
			}
		};

		lv_info = (PullToRefreshListView) view.findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_info.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		adapter = new ParentAdapter(getActivity(), clickListener);
		lv_info.setAdapter(adapter);
		// The adapter is emptied before the stored students are added, so rebuilding the view does
		// not duplicate rows.
		adapter.clear();
		adapter.addList(students);
		
		lv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The refresh header's last-updated label is set to the current date and time,
				// abbreviated.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Only a pull from the start of the list reloads student data; other modes just
				// update the label.
				if (refreshView.getCurrentMode().equals(
						PullToRefreshBase.Mode.PULL_FROM_START)) {
					new StudentInfoTask().execute();
				}
			}
		});

		// head
		ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		ll_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping anywhere on the overlay hides it until another tagged entry is clicked.
				ll_info.setVisibility(View.GONE);
			}
		});
	}

	protected void setData() {
	}

	// 授权家长列表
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
			// On success the parent is saved locally and given to the adapter; on failure a toast
			// shows the server message, but only while the fragment is still attached to an
			// activity.
			if (result.isSuccess()) {
				user = result.getReturnObj();
				LocalUserService.storeParentInfo(user);
				adapter.setParent(user);
				adapter.notifyDataSetChanged();
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//关联关系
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
				// An empty successful result leaves both the stored students and the list
				// unchanged, so a blank response cannot wipe existing rows.
				if(result.getReturnObj().size()>0){
					List<Student> students = result.getReturnObj();
					LocalUserService.storeStudentInfo(students);
					adapter.clear();
					adapter.addList(students);
					adapter.notifyDataSetChanged();
				}
			}
			// Runs whatever the outcome, so the pull-to-refresh spinner always stops, even on
			// failure.
			lv_info.onRefreshComplete();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetFragment");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Returning with REQUESTCODE_PARENTFLUSH reloads the student relations; every other
		// request code is ignored.
		case ConstData.REQUESTCODE_PARENTFLUSH:
			new StudentInfoTask().execute();
			break;
		}
	}
}
