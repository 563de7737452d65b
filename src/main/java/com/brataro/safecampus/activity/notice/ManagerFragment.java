/*
 * Lists the pick-up people (Taker) for one student and reloads them from the server when the view
 * is created, when setStudentIndex is called, on pull-down, and when a REQUESTCODE_MANAGER result
 * arrives. Each load runs TakerListTask, which calls UserService.getStudentTakerList in the
 * background, rebuilds list and refills the adapter. The root view is kept in a field and reused
 * across onCreateView calls. Tapping a row with no Taker tag opens ShuttleAddActivity for a
 * result; tapping a row with a Taker opens ShuttleInfoActivity with it.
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
import com.brataro.safecampus.adapter.EventTakerAdapter;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.Taker;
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
 * 接送人列表
 */
public class ManagerFragment extends Fragment {

	private TextView tv_nodata;
	private PullToRefreshListView lv_info;
	
	private LoadingDialog loadingDialog;
	
	private EventTakerAdapter adapter;
	private List<Taker> list;
	private Student student;
	/**
	 * Stays 0 until setStudentIndex changes it, so the first student is shown by default.
	 */
	private int index;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once; later calls return the same view tree.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_manager, container, false);
		}
		
        // A view can have only one parent, so it is removed from its old container before being
        // returned for attachment again.
        ViewGroup parent = (ViewGroup) view.getParent();  
        if (parent != null) {  
        	parent.removeView(view);  
        }  
		student = LocalUserService.getStudentInfo().get(index);
		// initView runs on every onCreateView, recreating the dialog, adapter and list each time.
		initView();
		loadingDialog.show();
		new TakerListTask(0).execute();
		return view;
	}
	
	/**
	 * Uses loadingDialog, which is created only in initView, so this must not run before
	 * onCreateView.
	 */
	public void setStudentIndex(int index) {
		this.index = index;
		this.student = LocalUserService.getStudentInfo().get(index);
		loadingDialog.show();
		new TakerListTask(0).execute();
	}

	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(getActivity());
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		lv_info = (PullToRefreshListView) view.findViewById(R.id.lv_info);
		
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_info.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		adapter = new EventTakerAdapter(getActivity());
		// Holds the merged result of the loads; the adapter is cleared and refilled from it after
		// each one.
		list = new ArrayList<Taker>();
		lv_info.setAdapter(adapter);
		lv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Only a pull from the start triggers a reload. The last-updated label is set in
				// either case.
				if (refreshView.getCurrentMode().equals(
						PullToRefreshBase.Mode.PULL_FROM_START)) {
					new TakerListTask(0).execute();
				}
			}
		});
		
		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Taker taker = (Taker) view.getTag(R.id.tag_first);
				// A row with no Taker under tag_first is treated as the add-new entry.
				if (taker == null) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(getActivity(), ShuttleAddActivity.class);
							// This is started from the host activity, so the result reaches this
							// fragment's onActivityResult only if that activity passes it on.
							getActivity().startActivityForResult(intent, ConstData.REQUESTCODE_MANAGER);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}, 50);
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent=new Intent(getActivity(),ShuttleInfoActivity.class);
							intent.putExtra("taker", taker);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
						}
					}, 50);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUESTCODE_MANAGER is handled, and resultCode is not checked, so a cancelled add
		// still triggers a reload.
		switch (requestCode) {
		case ConstData.REQUESTCODE_MANAGER:
			loadingDialog.show();
			new TakerListTask(0).execute();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking only, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("ManagerFragment"); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ManagerFragment");
	}
	
	class TakerListTask extends AsyncTask<String, Void, Result<List<Taker>>> {
		/**
		 * 0 means a full reload: the current time is sent as endtime and existing rows are
		 * replaced.
		 */
		int type;
		String msg_type;
		
		public TakerListTask(int type) {
			this.type = type;
		}
		
		@Override
		protected Result<List<Taker>> doInBackground(String... params) {
			// The single student id is wrapped in brackets, so id 42 becomes "[42]".
			String stu_ids = "["+student.getStudentId()+"]";
			String endtime = "";
			// Type 0 sends the current time in StringUtils' long format; any other type sends an
			// empty endtime.
			if (type == 0) {
				endtime = StringUtils.getStringDateLong();
			}
			return UserService.getStudentTakerList(stu_ids, endtime, "100");
		}
		
		@Override
		protected void onPostExecute(Result<List<Taker>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			
			if (result.isSuccess()) {
				List<Taker> lm = result.getReturnObj();
				// Clearing first means a refresh replaces the rows instead of appending
				// duplicates.
				if (type == 0) {
					list.clear();
				}
				list.addAll(lm);
				adapter.clear();
				adapter.addList(list);
				adapter.notifyDataSetChanged();
				// Called on both branches so the pull-to-refresh header stops spinning even when
				// the request fails.
				lv_info.onRefreshComplete();
			} else {
				lv_info.onRefreshComplete();
				Toast.makeText(getActivity(),
						result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
