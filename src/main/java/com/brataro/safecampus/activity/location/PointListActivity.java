/*
 * Shows a student's alarm records for entering and leaving barriers as a paged pull-to-refresh
 * list, loaded by TrackTask with the ids of every locally stored student. Pulling from the top
 * reloads from the current time, and pulling from the bottom asks for records older than the last
 * one held in alarmlist, which is the cursor. Tapping a row with a usable position copies it into
 * the shared StaticData fields and closes the screen after a short delay. The back button and the
 * title back action close the screen the same way.
 */
package com.brataro.safecampus.activity.location;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.PointAdapter;
import com.brataro.safecampus.comm.LocationService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Alarm;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase.Mode;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase.OnRefreshListener;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshListView;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：电子围栏告警信息
 */
public class PointListActivity extends Activity {
	private Student student;
	
	private LoadingDialog loadingDialog;
	private TextView tv_nodata;
	private PullToRefreshListView lv_info;
	
	/**
	 * Every student in this list is sent in each request, not only the student field.
	 */
	private List<Student> studentList;
	/**
	 * Accumulates all loaded pages in display order, and its last element's alarm time is the
	 * paging cursor for the next bottom load.
	 */
	private List<Alarm> alarmlist;
	private PointAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_point);
		
		studentList = LocalUserService.getStudentInfo();
		student = LocalUserService.getStudentInfo().get(0);
		initView();
		setData();

		// Type 0 loads the first page, and the dialog shown here is dismissed in
		// TrackTask.onPostExecute whether the request succeeds or fails.
		new TrackTask(0).execute();
		loadingDialog.show();
	}
	
	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(this);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_safe_record));
		lv_info = (PullToRefreshListView) findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// BOTH enables pulling at both edges, and TrackTask switches to a top-only mode once a
		// load returns no rows.
		lv_info.setMode(Mode.BOTH);
		adapter = new PointAdapter(PointListActivity.this);
		alarmlist = new ArrayList<Alarm>();
		lv_info.setAdapter(adapter);
		lv_info.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//调用接口，加载数据
				String label = DateUtils.formatDateTime(PointListActivity.this,System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The mode of the current pull picks the task type, where 0 restarts from now and
				// 1 appends older records.
				if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
					new TrackTask(0).execute();
				} else {// 底部刷新，更新下一页数据
					new TrackTask(1).execute();
				}
			} 
		});
		
		lv_info.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's Alarm is read from the view tag stored under tag_first, not
				// from the adapter position.
				Alarm alarmitem = (Alarm)view.getTag(R.id.tag_first);
				// A latitude and longitude that are both exactly 0 are treated as having no
				// position, so nothing is handed on.
				if(alarmitem.getLatitude() == 0 && alarmitem.getLongitude() == 0){
					Toast.makeText(PointListActivity.this, "无法在地图上定位这个位置", Toast.LENGTH_SHORT).show();
				}else{
					StaticData.latLng = new LatLng(alarmitem.getLatitude(),alarmitem.getLongitude());
					StaticData.latLngType = 4;
					// Subclasses "6" and "8" build an entering title and "7" and "9" a leaving
					// title, while any other subclass leaves the previous alarmTitle in place.
					if(alarmitem.getSubclass().equals("6") ||alarmitem.getSubclass().equals("8")){
						StaticData.alarmTitle = "进入"+alarmitem.getExtras().barriername;
					}else if(alarmitem.getSubclass().equals("7") ||alarmitem.getSubclass().equals("9")){
						StaticData.alarmTitle = "离开"+alarmitem.getExtras().barriername;
					}
					StaticData.alarmTime = alarmitem.getAlarmtime();
					// Finishing 50 ms later lets the click complete before the slide-out animation
					// replaces the default transition.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run(){					    	
							finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}, 50);	
				}
			}
		});
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
	}

	protected void setData() {
		
	}

	// 点击返回，关闭页面
	public void onTitleBack(View v) {	
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){					    	
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back schedules the delayed finish, and held-key repeats fall
		// through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){					    	
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}, 50);	
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The type field is 0 for a refresh from the current time and 1 to load the page after the
	 * last held alarm.
	 */
	class TrackTask extends AsyncTask<String, Void, Result<List<Alarm>>> {
		int type;

		public TrackTask(int type) {
			this.type = type;
		}

		@Override
		protected Result<List<Alarm>> doInBackground(String... arg0) {
			String ids = "[";
			for(Student s:studentList){
				ids += s.getStudentId()+",";
			}
			// The trailing comma is dropped, so students 11 and 12 produce "[11,12]".
			ids = ids.substring(0, ids.length()-1);
			ids += "]";
			String date;
			// An empty list has no cursor, so a bottom load also starts from the current time.
			if (type == 0 || alarmlist.isEmpty()) {
				date = StringUtils.getStringDateLong();
			} else {
				date = alarmlist.get(alarmlist.size()-1).getAlarmtime();
			}
			return LocationService.getBarrierAlarm(ids, date,"10","2");
		}
		
		@Override
		protected void onPostExecute(Result<List<Alarm>> result) {
			super.onPostExecute(result);
			if(loadingDialog !=null){
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				if (result.getReturnObj().size() > 0) {
					lv_info.setMode(Mode.BOTH);
					List<Alarm> list = result.getReturnObj();
					//刷新数据
					if(type == 0){
						// A refresh replaces the list, while type 1 appends the new page after the
						// existing rows.
						alarmlist.clear();
					}
					alarmlist.addAll(list);
					
					// The adapter is refilled from the whole accumulated list rather than only the
					// new page.
					adapter.clear();
					adapter.addList(alarmlist);
					adapter.notifyDataSetChanged();

					lv_info.onRefreshComplete();
				} else {
					lv_info.onRefreshComplete();
					// An empty page means nothing older is left, so bottom loading is switched off
					// until a later non-empty load restores BOTH.
					lv_info.setMode(Mode.PULL_DOWN_TO_REFRESH);					
				}
				// The empty-state text is chosen from the adapter count, so after an empty page
				// that follows earlier pages the old rows stay visible.
				if(adapter.getCount()>0){
					lv_info.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
				}else{
					lv_info.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				}
			} else {
				// On failure the rows already loaded are kept, and only the pull indicator is
				// reset.
				lv_info.onRefreshComplete();
				Toast.makeText(PointListActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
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
		// Page start and end are paired in onResume and onPause, so the analytics page time covers
		// only the time this screen is in the foreground.
		MobclickAgent.onPageStart("PointListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PointListActivity");
		MobclickAgent.onPause(this);
	}

}
