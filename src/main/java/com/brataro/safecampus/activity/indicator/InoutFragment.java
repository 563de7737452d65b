package com.brataro.safecampus.activity.indicator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.InoutAdapter;
import com.brataro.safecampus.comm.LocationService;
import com.brataro.safecampus.model.RecordDate;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.SelectStudentDialog;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshListView;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InoutFragment extends Fragment {
	private Student student;

	private View view;
	private ImageView iv_select_student;
	private PullToRefreshListView lv_info;
	private InoutAdapter adapter;
	private TextView tv_nodata;

	private LoadingDialog loadingDialog;

	private List<RecordDate> recordlist = new ArrayList<RecordDate>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_inout, container, false);
		}
		student = LocalUserService.getStudentInfo().get(0);
		initView();
		setData();
		loadingDialog.show();
		new RecordDataListTask(0).execute();
		return view;
	}

	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(getActivity());
		lv_info = (PullToRefreshListView) view.findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_info.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new InoutAdapter(getActivity());
		lv_info.setAdapter(adapter);
		lv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (refreshView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					new RecordDataListTask(0).execute();
				} else {
					new RecordDataListTask(1).execute();
				}
				loadingDialog.show();
			}
		});
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		iv_select_student = (ImageView) view
				.findViewById(R.id.iv_select_student);
		iv_select_student.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectStudentDialog dialog = new SelectStudentDialog(getActivity(),
						(new SelectStudentDialog.OnSelectStudentListener() {
							@Override
							public void refreshPriorityUI(int index) {
								student = LocalUserService.getStudentInfo()
										.get(index);
								setData();
								loadingDialog.show();
								new RecordDataListTask(0).execute();
							}
						}));
				WindowManager.LayoutParams params = dialog.getWindow()
						.getAttributes();
				dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
				int[] location = new int[2];
				v.getLocationInWindow(location);
				int x = location[0];
				int y = location[1];
				params.x = x + SystemOrder.dip2px(-5);
				params.y = y + SystemOrder.dip2px(10);
				dialog.getWindow().setAttributes(params);
				dialog.show();
			}
		});
		if (LocalUserService.getStudentInfo().size() > 1) {
			iv_select_student.setVisibility(View.VISIBLE);
		} else {
			iv_select_student.setVisibility(View.GONE);
		}
	}

	protected void setData() {
		String imgUrl = HttpUrl.HOST + "/adtservice/p/studentHead?token="
				+ LocalUserService.getToken() + "&studentId="
				+ student.getStudentId();
		ImageManager.getInstance().get(imgUrl, iv_select_student,
				R.drawable.default_head);
	}

	class RecordDataListTask extends
			AsyncTask<String, Void, Result<List<RecordDate>>> {
		int type;

		public RecordDataListTask(int type) {
			this.type = type;
		}

		@Override
		protected Result<List<RecordDate>> doInBackground(String... params) {
			String studentId = student.getStudentId();
			String date;
			if (type == 0) {
				date = StringUtils.getStringDateShort();
			} else {
				if (recordlist.size() > 0) {
					date = StringUtils.minusDate(
							recordlist.get(recordlist.size() - 1)
									.getRecordDate());
				} else {
					date = StringUtils.getStringDateShort();
				}
			}
			return LocationService
					.getStudentRecordList(studentId, date, "5");
		}

		@Override
		protected void onPostExecute(Result<List<RecordDate>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (!isAdded()) {
				return;
			}
			if(result.isSuccess()) {
				if (result.getReturnObj().size() > 0) {
					List<RecordDate> list = result.getReturnObj();
					if (type == 0) {
						recordlist.clear();
					}
					recordlist.addAll(list);
					adapter.clear();
					adapter.addList(recordlist);
					adapter.notifyDataSetChanged();
				} else {
					if (type == 0) {
						recordlist.clear();
					}
					adapter.clear();
					adapter.addList(recordlist);
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), getResources()
								.getString(R.string.dialog_nomore),
						Toast.LENGTH_SHORT).show();
				}
				lv_info.onRefreshComplete();
				if (recordlist.isEmpty()) {
					tv_nodata.setVisibility(View.VISIBLE);
					lv_info.setVisibility(View.GONE);
				} else {
					tv_nodata.setVisibility(View.GONE);
					lv_info.setVisibility(View.VISIBLE);
				}
			} else {
				lv_info.onRefreshComplete();
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InoutFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InoutFragment");
	}
}
