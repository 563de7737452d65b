/*
 * Shows a paged list of leave records for one student, picked by index from the locally stored
 * student list. onCreateView and setStudentIndex both resolve the student and start a
 * LeaveListTask. Type 0 reloads from the current time, and type 1 continues from the leave date of
 * the last loaded record, ten per request. Results collect in list, which is copied whole into the
 * adapter after each load. Tapping a row opens either the detail screen or the apply screen, and a
 * result carrying REQUESTCODE_APPLY triggers a first-page reload.
 */
package com.brataro.safecampus.activity.notice;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.EventLeaveAdapter;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.model.Leave;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshListView;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 
 * 请假列表
 */
public class StudentLeaveFragment extends Fragment {
	/**
	 * Position in LocalUserService.getStudentInfo(); it stays 0 until setStudentIndex changes it.
	 */
	private int index;
	private LoadingDialog loadingDialog;
	private Student student;
   	/**
   	 * Inflated only once and kept across onCreateView calls, so the same view tree is reattached
   	 * each time.
   	 */
   	private View view;
	private TextView tv_nodata;
	private PullToRefreshListView lv_info;
	private EventLeaveAdapter adapter;
	/**
	 * Leave records loaded so far, in server order; the leave date of the last element is the
	 * cursor for the next page.
	 */
	private List<Leave> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_student_level,
					container, false);
		}
		// 缓存的view需要判断是否已经被加入parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个view已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Re-read on every view creation, because setStudentIndex may have changed index since the
		// last one.
		student = LocalUserService.getStudentInfo().get(index);
		// initView builds a new adapter and an empty list each time, so pages loaded earlier are
		// dropped and the task below reloads from the first page.
		initView();
		loadingDialog.show();
		new LeaveListTask(0).execute();
		return view;
	}

	/**
	 * Switches students and reloads from the first page; it needs loadingDialog, which only
	 * initView creates.
	 */
	public void setStudentIndex(int index) {
		this.index = index;
		student = LocalUserService.getStudentInfo().get(index);
		loadingDialog.show();
		new LeaveListTask(0).execute();
	}

	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(getActivity());
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		lv_info = (PullToRefreshListView) view.findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// BOTH enables pull-down refresh and pull-up load more, and onRefresh tells the two apart
		// by the current mode.
		lv_info.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new EventLeaveAdapter(getActivity());
		list = new ArrayList<>();
		lv_info.setAdapter(adapter);
		lv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				if (refreshView.getCurrentMode().equals(
						PullToRefreshBase.Mode.PULL_FROM_START)) {
					// 下拉刷新
					new LeaveListTask(0).execute();
				} else {
					// 加载更多
					new LeaveListTask(1).execute();
				}
			}
		});
		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The Leave for the tapped row is read from the row view's tag_first tag and may
				// be null.
				final Leave leave = (Leave) view.getTag(R.id.tag_first);
				if(leave == null){
					// Rows with no Leave open the apply screen through the activity with
					// REQUESTCODE_APPLY, after a 50 ms delay on the main thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(getActivity(),
									LeaveApplyActivity.class);
							intent.putExtra("leave", leave);
			  				getActivity().startActivityForResult(intent,ConstData.REQUESTCODE_APPLY);
			  				getActivity().overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}, 50);
					
				}else {
					// Rows with a Leave open the detail screen with it as the "leave" extra, and
					// no result is awaited.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(getActivity(),
									LeaveInfoActivity.class);
							intent.putExtra("leave", leave);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}, 50);
				}
				
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUESTCODE_APPLY reloads, whatever the resultCode; other request codes are
		// ignored.
		switch (requestCode) {
		case ConstData.REQUESTCODE_APPLY:
			loadingDialog.show();
			new LeaveListTask(0).execute();
			break;
		default:
			break;
		}
	}
	/**
	 * Type 0 replaces the list, and any other value appends the next page after the last loaded
	 * record.
	 */
	class LeaveListTask extends
			AsyncTask<String, Void, Result<List<Leave>>> {
		int type;
		String msg_type;

		public LeaveListTask(int type) {
			this.type = type;
		}

		@Override
		protected Result<List<Leave>> doInBackground(String... params) {
			// The single student id is wrapped as an array literal, e.g. id 42 gives "[42]".
			String ids = "["+student.getStudentId()+"]";
			String date;
			if (type == 0) {
				date = StringUtils.getStringDateLong();
			} else {
				// An empty list has no cursor, so load more falls back to the current time and
				// behaves like a refresh.
				if(!list.isEmpty())
					date = list.get(list.size() - 1).getLeaveDate();
				else
					date = StringUtils.getStringDateLong();
			}
			// "10" is the page size sent with the date cursor.
			return UserService.getLeaveList(ids, date, "10");
		}

		@Override
		protected void onPostExecute(Result<List<Leave>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// On failure the loaded list is left untouched, and only the server message is shown.
			if (result.isSuccess()) {
				List<Leave> lm = result.getReturnObj();
				if (type == 0)
					list.clear();
				list.addAll(lm);
				// The adapter is cleared and refilled with the whole accumulated list, not just
				// the new page.
				adapter.clear();
				adapter.addList(list);
				adapter.notifyDataSetChanged();
				lv_info.onRefreshComplete();
			} else {
				lv_info.onRefreshComplete();
				Toast.makeText(getActivity(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onResume() { //统计页面
		super.onResume();
		MobclickAgent.onPageStart("StudentLeaveFragment");
	}
	
	@Override
	public void onPause() {//统计页面
		super.onPause();
		MobclickAgent.onPageEnd("StudentLeaveFragment");
	}
}
