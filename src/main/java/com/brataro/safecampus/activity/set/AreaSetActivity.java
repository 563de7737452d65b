/*
 * Loads the barriers of the first stored student in BarrierTask, then setBarrierView splits them
 * into a school row, a home row, a list of the other parentBarriers and a list of commonBarriers.
 * Tapping a filled row stores its coordinates in StaticData.latLng with latLngType 1 and opens
 * IndicatorActivity after 50 ms. A delete runs BarrierDeleteTask and, on success, a new
 * BarrierTask that rebuilds both lists. onCreate must run initView before showing loadingDialog,
 * and setData before any load, since setBarrierView hands delListener to each adapter.
 */
package com.brataro.safecampus.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.adapter.PositionAdapter;
import com.brataro.safecampus.comm.LocationService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Barrier;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.SwipeListView;
import com.brataro.safecampus.utils.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class AreaSetActivity extends Activity {

	private SwipeListView sl_pos_often, sl_pos_danger;

	private List<Barrier> commonBarriers, schoolBarriers, parentBarriers;

	private View.OnClickListener delListener;

	private PositionAdapter adapter;

	private TextView tv_home, tv_home_add;

	private Barrier barrier_school, barrier_home;

	private TextView tv_school, tv_school_add;

	private LinearLayout ll_home, ll_school;

	private ScrollView sv_list;

	private LoadingDialog loadingDialog;

	private Student student;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_set);

		// An empty list from getStudentInfo() makes get(0) throw, so this screen needs at least
		// one stored student.
		student = LocalUserService.getStudentInfo().get(0);

		initView();
		setData();

		// 获取电子围栏
		loadingDialog.show();
		// The dialog is dismissed in onPostExecute, on success and on failure alike.
		new BarrierTask().execute();
	}

	protected void initView() {
		// Created first, because onCreate shows it right after initView and both tasks dismiss it.
		loadingDialog = LoadingDialog.createDialog(this);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.text_set_area));

		sl_pos_often = (SwipeListView) findViewById(R.id.sl_pos_often);
		sl_pos_often.setSelector(new ColorDrawable(Color.TRANSPARENT));
		sl_pos_danger = (SwipeListView) findViewById(R.id.sl_pos_danger);
		sl_pos_danger.setSelector(new ColorDrawable(Color.TRANSPARENT));
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_home_add = (TextView) findViewById(R.id.tv_home_add);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_school_add = (TextView) findViewById(R.id.tv_school_add);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_school = (LinearLayout) findViewById(R.id.ll_school);
		sv_list = (ScrollView) findViewById(R.id.sv_list);
		ll_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stays null until a load finds a parentBarriers entry with area "1", so until
				// then a tap does nothing.
				if (barrier_home != null) {
					StaticData.latLng = new LatLng(barrier_home.getBarrier_latitude(), barrier_home.getBarrier_longitude());
					StaticData.latLngType = 1;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(AreaSetActivity.this, IndicatorActivity.class);
							// With CLEAR_TOP, an IndicatorActivity already on the back stack is
							// brought forward and the activities above it, this one included, are
							// removed.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isFinish", false);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}, 50);

				}
			}
		});
		ll_school.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (barrier_school != null) {
					StaticData.latLng = new LatLng(barrier_school.getBarrier_latitude(), barrier_school.getBarrier_longitude());
					StaticData.latLngType = 1;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(AreaSetActivity.this, IndicatorActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isFinish", false);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}, 50);

				}
			}
		});

	}

	protected void setData() {

		// Expects the clicked view's tag to hold a Barrier; its id is the single parameter
		// BarrierDeleteTask reads as params[0].
		delListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Barrier barrier = (Barrier) view.getTag();
				new BarrierDeleteTask().execute(barrier.getBarrier_id());
			}
		};

	}

	/**
	 * Runs on the main thread after BarrierTask. It needs schoolBarriers and commonBarriers to be
	 * non-null; the school row keeps its text when schoolBarriers is empty.
	 */
	protected void setBarrierView() {

		// Only the first school barrier is shown; any others are not displayed.
		if (!schoolBarriers.isEmpty()) {
			barrier_school = schoolBarriers.get(0);
			tv_school.setText(barrier_school.getBarrier_name());
			tv_school_add.setText(barrier_school.getBarrier_address());
		}
		// A new adapter on every call, so a reload after a delete replaces the old rows instead of
		// adding to them.
		adapter = new PositionAdapter(this, delListener);
		int length = 0;
		if (parentBarriers != null) {
			for (Barrier barrier : parentBarriers) {
				// Area "1" marks the home barrier; it is left out of the list and not counted, and
				// if several match, the last one fills the home row.
				if (barrier.getBarrier_area().equals("1")) {
					barrier_home = barrier;
					tv_home.setText(barrier.getBarrier_name());
					tv_home_add.setText(barrier.getBarrier_address());
					continue;
				}
				adapter.addData(barrier);
				length++;
			}
		}
		// The home row is hidden only when there are no parent barriers at all; if some exist but
		// none has area "1", it stays visible with its layout text.
		if (parentBarriers == null || parentBarriers.isEmpty()) {
			ll_home.setVisibility(View.GONE);
		}
		// Height is 59.5 per row: 3 list rows pass 178.5 to SystemOrder.dip2px, whose result
		// becomes the list height.
		sl_pos_often.setLayoutParams(new LinearLayout.LayoutParams(StaticData.SCREEN_WIDTH, SystemOrder.dip2px(length * 59.5f)));
		sl_pos_often.setAdapter(adapter);
		sl_pos_often.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Rows carry their Barrier under R.id.tag_first, not under the plain tag that
				// delListener reads.
				Barrier barrier = (Barrier) view.getTag(R.id.tag_first);
				StaticData.latLng = new LatLng(barrier.getBarrier_latitude(), barrier.getBarrier_longitude());
				StaticData.latLngType = 1;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(AreaSetActivity.this, IndicatorActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isFinish", false);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}, 50);
			}
		});

		// The field is reused, so after this line it refers to the danger-list adapter only.
		adapter = new PositionAdapter(this, delListener);
		sl_pos_danger.setLayoutParams(new LinearLayout.LayoutParams(StaticData.SCREEN_WIDTH, SystemOrder.dip2px(commonBarriers.size() * 59.5f)));
		adapter.addList(commonBarriers);
		sl_pos_danger.setAdapter(adapter);
		sl_pos_danger.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				Barrier barrier = (Barrier) view.getTag(R.id.tag_first);
				StaticData.latLng = new LatLng(barrier.getBarrier_latitude(), barrier.getBarrier_longitude());
				StaticData.latLngType = 1;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(AreaSetActivity.this, IndicatorActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isFinish", false);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}, 50);
			}
		});

	}

	public void onTitleBack(View v) {

		new Handler().postDelayed(new Runnable() {
			public void run() {
				AreaSetActivity.this.finish();
				AreaSetActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			new Handler().postDelayed(new Runnable() {
				public void run() {
					AreaSetActivity.this.finish();
					AreaSetActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}, 50);

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	class BarrierTask extends AsyncTask<String, Void, Result<HashMap<String, List<Barrier>>>> {
		@Override
		protected Result<HashMap<String, List<Barrier>>> doInBackground(String... params) {
			// Sends a one-element bracketed list, so a student id of 42 becomes "[42]".
			String studentIds = "[" + student.getStudentId() + "]";
			return LocationService.getBarrier(studentIds);
		}

		@Override
		protected void onPostExecute(Result<HashMap<String, List<Barrier>>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				// An empty map changes nothing and shows no message; keys missing from the map
				// keep the lists of the previous load.
				if (result.getReturnObj().size() > 0) {
					HashMap<String, List<Barrier>> barriers = result.getReturnObj();
					if (barriers.containsKey("commonBarriers")) {
						commonBarriers = barriers.get("commonBarriers");
					}
					if (barriers.containsKey("schoolBarriers")) {
						schoolBarriers = barriers.get("schoolBarriers");
					}
					if (barriers.containsKey("parentBarriers")) {
						parentBarriers = barriers.get("parentBarriers");
					}
					setBarrierView();
					// Scrolls back to the top after the rows are rebuilt.
					sv_list.smoothScrollTo(0, 0);
				}
			} else {
				Toast.makeText(AreaSetActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class BarrierDeleteTask extends AsyncTask<String, Void, Result<Void>> {
		@Override
		protected Result<Void> doInBackground(String... params) {
			// params[0] is the barrier id given by delListener.
			return LocationService.BarrierDelete(student.getStudentId(), params[0]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "成功删除", Toast.LENGTH_SHORT).show();
				// Reloads from the server so both lists and the home and school rows match the
				// remaining barriers.
				new BarrierTask().execute();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AreaSetActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AreaSetActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not stay attached to the window
		// being destroyed.
		loadingDialog.dismiss();
		super.onDestroy();
	}

}
