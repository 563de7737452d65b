/*
 * Lists barrier alarms for the user's students in pages of ten. Pull-down reloads from the current
 * time, and pull-up loads entries after the last alarm shown. Alarms of msgtype "1" carry a
 * location, and their addresses are filled in one at a time by reverse geocoding, each answer
 * starting the lookup for the next unresolved alarm. Tapping such an alarm stores its position and
 * time in StaticData and finishes the screen, so the choice is passed on through shared static
 * fields rather than an Intent.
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.PointDangerAdapter;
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

public class PointDangerListActivity extends Activity implements
		OnGeocodeSearchListener {

	private PullToRefreshListView lv_info;
	private PointDangerAdapter adapter;
	private Student student;
	/**
	 * All alarms loaded so far, in server order; type-1 tasks append to it, and its last entry's
	 * time is the paging cursor.
	 */
	private List<Alarm> alarmlist;
	private List<Student> studentList;
	private TextView tv_nodata;
	private LoadingDialog loadingDialog;
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_point);
		studentList = LocalUserService.getStudentInfo();
		student = LocalUserService.getStudentInfo().get(0);
		initView();
		setData();
		// Starts a fresh load from now; the dialog, created in initView, is dismissed by the task
		// whatever the outcome.
		new TrackTask(0).execute();
		loadingDialog.show();
	}

	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(this);
		((TextView) findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.title_danger_record));
		lv_info = (PullToRefreshListView) findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Both directions start enabled; onPostExecute switches to pull-down only once a page
		// comes back empty.
		lv_info.setMode(Mode.BOTH);
		adapter = new PointDangerAdapter(this);
		alarmlist = new ArrayList<Alarm>();
		lv_info.setAdapter(adapter);
		lv_info.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						PointDangerListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pulling from the top reloads the first page (type 0); pulling from the bottom
				// fetches the next page (type 1).
				if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
					new TrackTask(0).execute();
				} else {
					new TrackTask(1).execute();
				}
			}
		});
		lv_info.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Alarm alarm = ((Alarm) view.getTag(R.id.tag_first));
				// Only msgtype "1" alarms respond to a tap; other rows do nothing.
				if (alarm.getMsgtype().equals("1")) {
					// A position of exactly 0,0 is treated as having no location, and a toast is
					// shown instead.
					if (alarm.getLatitude() == 0 && alarm.getLongitude() == 0) {
						Toast.makeText(PointDangerListActivity.this,
								"无法在地图上定位这个位置", Toast.LENGTH_SHORT).show();
					} else {
						StaticData.latLng = new LatLng(alarm
								.getLatitude(), alarm.getLongitude());
						StaticData.latLngType = 3;
						StaticData.alarmTime = alarm.getAlarmtime();
						// Finishing is delayed 50 ms and paired with the slide animation, the same
						// exit used by onTitleBack and the back key.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
								overridePendingTransition(
										R.anim.slide_in_left,
										R.anim.slide_out_right);
							}
						}, 50);
					}
				}
			}
		});
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	protected void setData() {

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
		boolean flag = true;
		// Only the first back event (repeat count 0) schedules the delayed finish; every other key
		// goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			flag = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			}, 50);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * Loads one page of alarms: type 0 replaces the list starting from now, and type 1 appends
	 * entries after the last one held.
	 */
	class TrackTask extends AsyncTask<String, Void, Result<List<Alarm>>> {
		int type;

		public TrackTask(int type) {
			this.type = type;
		}

		@Override
		protected Result<List<Alarm>> doInBackground(String... params) {
			String ids = "[";
			// Builds the id list from all local students; for example, ids 3 and 8 give "[3,8,"
			// and then "[3,8]" once the trailing comma is cut.
			for (Student s : studentList) {
				ids += s.getStudentId() + ",";
			}
			ids = ids.substring(0, ids.length() - 1);
			ids += "]";

			String date = "";
			// A load-more with nothing loaded yet behaves like a reload and starts from the
			// current time.
			if (type == 0 || alarmlist.isEmpty()) {
				date = StringUtils.getStringDateLong();
			} else {
				date = alarmlist.get(alarmlist.size() - 1).getAlarmtime();
			}
			// Requests a page of "10" alarms with the chosen time as the cursor; the last argument
			// is passed empty.
			return LocationService.getBarrierAlarm(ids,date , "10", "");
		}

		@Override
		protected void onPostExecute(Result<List<Alarm>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				// An empty page turns pull-up off below, until a later non-empty load restores
				// Mode.BOTH.
				if (result.getReturnObj().size() > 0) {
					lv_info.setMode(Mode.BOTH);
					List<Alarm> list = result.getReturnObj();
					// A reload drops the old entries, while a load-more keeps them and appends.
					if (type == 0) {
						alarmlist.clear();
					}
					alarmlist.addAll(list);
					adapter.clear();
					adapter.addList(alarmlist);
					adapter.notifyDataSetChanged();
					// Starts geocoding only for the first type-1 alarm without an area;
					// onRegeocodeSearched continues the chain for the rest.
					for(int i=0;i<alarmlist.size();i++){
						if(alarmlist.get(i).getMsgtype().equals("1")&& alarmlist.get(i).area == null){
							 getAddress(new LatLonPoint(alarmlist.get(i).getLatitude(), alarmlist.get(i).getLongitude()));
							 break;
						}
					}

					lv_info.onRefreshComplete();
				} else {
					lv_info.onRefreshComplete();
					lv_info.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}
				// The empty-state text replaces the list whenever the adapter holds no rows,
				// including after a reload that returns nothing.
				if (adapter.getCount() > 0) {
					lv_info.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
				} else {
					lv_info.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				}
			} else {
				lv_info.onRefreshComplete();
				Toast.makeText(PointDangerListActivity.this, result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// The lookup is asynchronous, and its answer arrives in onRegeocodeSearched without any
		// mark of which alarm asked for it.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is handled as success; a success without a formatted address and any other code
		// both end with the same fallback text.
		String addressName = null;
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = "在" + result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
			}
		} else {
			addressName = "暂未能获取地点信息";
		}
		if (addressName == null) {
			addressName = "暂未能获取地点信息";
		}
		// The answer goes to the first type-1 alarm still lacking an area, the same one getAddress
		// was called for as long as the list order is unchanged. With unresolved alarms A (type
		// 1), B (type 0) and C (type 1), the first answer fills A; the loop then reaches C, starts
		// its lookup and stops, and the next answer fills C.
		boolean isfirst = true;
		for (int i = 0; i < alarmlist.size(); i++) {
			Alarm alarm = alarmlist.get(i);
			if(alarm.getMsgtype().equals("1") && alarm.area == null && isfirst){
				isfirst = false;
				// A real address is prefixed with the warning and the student's name, while the
				// fallback text is stored alone.
				if(!addressName.equals("暂未能获取地点信息")){
					alarm.area = "危险！"+alarm.getStudent().getStudentName()+addressName;
				}else{
					alarm.area = addressName;
				}
				adapter.notifyDataSetChanged();
				
			}else if(alarm.getMsgtype().equals("1")&& alarm.area == null){
				getAddress(new LatLonPoint(alarm.getLatitude(), alarm.getLongitude()));
				// Stopping here keeps only one lookup in flight at a time.
				break;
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

	/**
	 * Reports the page start and the session resume to the analytics agent; onPause ends both.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PointDangerListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PointDangerListActivity");
		MobclickAgent.onPause(this);
	}
	
}
