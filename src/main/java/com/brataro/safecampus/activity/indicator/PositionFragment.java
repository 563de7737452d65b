/*
 * Shows the parent's students on an AMap 2D map with their latest positions, the fenced barrier
 * zones around them and, on request, one student's track for today. Data comes from
 * LocationService through AsyncTasks (BarrierTask, StudentInfoTask, TrackTask and the barrier
 * add/modify/delete tasks), and their onPostExecute methods draw onto the shared aMap. A
 * background thread re-runs StudentInfoTask every two minutes between onResume and onPause.
 * Student markers are placed only when a reverse-geocode reply arrives; onRegeocodeSearched
 * matches each reply by order against hasStudentList/hasLocationList, or sends it to the
 * barrier-add or track-address flow according to flags. A tag character in each marker title picks
 * the info window layout and how it is filled.
 */
package com.brataro.safecampus.activity.indicator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMapLongClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.account.UrgentContactsActivity;
import com.brataro.safecampus.activity.indicator.IndicatorActivity.MyTouchListener;
import com.brataro.safecampus.activity.location.PointDangerListActivity;
import com.brataro.safecampus.activity.location.PointListActivity;
import com.brataro.safecampus.comm.LocationService;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Barrier;
import com.brataro.safecampus.model.Location;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.Track;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.BarrierInfoDialog;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.SelectStudentGridDialog;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 首页定位主界面
 */
public class PositionFragment extends Fragment implements
		InfoWindowAdapter, OnInfoWindowClickListener, OnMapClickListener,
		 OnMarkerClickListener, OnGeocodeSearchListener,  OnClickListener, OnMapLongClickListener, OnMapLoadedListener, OnMarkerDragListener{
	private MapView mapView;
	private AMap aMap;
	/**
	 * Reused builder for whichever marker is being added; each drawing path replaces it before
	 * calling addMarker, so it holds no state between markers.
	 */
	private MarkerOptions markerOption;
	/**
	 * Latitude and longitude of the last qualifying long press, written by onMapLongClick and read
	 * in onRegeocodeSearched to seed a new barrier.
	 */
	private double currentLongLatitude;
	private double currentLonglongitude;
	/**
	 * When true, the next reverse-geocode reply opens the add-barrier dialog instead of placing a
	 * student marker; it is cleared as soon as that reply is used.
	 */
	private boolean isAddBuild; //是否是添加
	/**
	 * Set by onMarkerClick when a track node ("^" title) is tapped, so the next geocode reply is
	 * stored on currentMarker and its window is re-rendered.
	 */
	private boolean isShowTrack;//是否显示轨迹
	/**
	 * Updated by the touch listener on every touch: false while more than one pointer is down, so
	 * a pinch does not count as a long press that adds a barrier.
	 */
	private boolean isLongClick;//是否可以长按
	/**
	 * Non-null exactly while a track is drawn; onClick and TrackTask use it to tell whether the
	 * track button should show or hide a track.
	 */
	private Polyline polyline;
	private UiSettings mUiSettings;
	/**
	 * Marker whose info window is open; render reads its attached object as the geocoded address
	 * for track nodes.
	 */
	private Marker currentMarker;//当前点击的点
	/**
	 * Location of the last student matched in StudentInfoTask; setPosView and the low-battery
	 * check read this field, not a parameter.
	 */
	private Location location;//当前定位点
	private List<Location> locationList;
	/**
	 * Every student of the logged-in user, in LocalUserService order; the head row and the
	 * show/hide state (isShow) come from this list.
	 */
	private List<Student> studentList;
	/**
	 * Student whose id the barrier add/modify/delete requests send; always reset to the first
	 * student.
	 */
	private Student currentStudent;
	/**
	 * Single alert or last-track-position marker; it is removed before a new one is added so only
	 * one exists at a time.
	 */
	private Marker sosMarker;
	/**
	 * Loop flag for the polling thread; stopThread clears it so the loop ends after its current
	 * sleep.
	 */
	private boolean isStart;
	private Thread thread;
	
	/**
	 * Barrier lists from the last BarrierTask reply; a list is replaced only when the reply
	 * contains its key, so an earlier list otherwise remains.
	 */
	private List<Barrier> commonBarriers;
	private List<Barrier> schoolBarriers;
	private List<Barrier> parentBarriers;
	
	/**
	 * Inflated once and kept across onCreateView calls, so a recreated view hierarchy reuses the
	 * same map and header row.
	 */
	private View view;// 仅仅是引用
	
	/**
	 * Students whose ids are sent to the location, barrier and track requests; it holds the shown
	 * students, or just one while a track is being fetched.
	 */
	private List<Student> locationStudentList;
	private LinearLayout ll_student_info;
	/**
	 * Student markers and accuracy circles added by onRegeocodeSearched, kept so StudentInfoTask
	 * can remove them before drawing fresh ones.
	 */
	private List<Marker> studentMarker;
	private List<Circle> studentCircle;
	/**
	 * Parallel lists filled in the same order as reverse-geocode requests are sent; entry n pairs
	 * with the n-th geocode reply.
	 */
	private List<Student> hasStudentList;
	private List<Location> hasLocationList;
	
	/**
	 * Cursor into hasStudentList/hasLocationList for the next geocode reply; StudentInfoTask
	 * resets it to 0 before sending new requests.
	 */
	int index;
	private LoadingDialog loadingDialog;
	/**
	 * Set by addMarkersToMap when a parent barrier with area "1" is drawn, and passed to
	 * BarrierInfoDialog on add and edit.
	 */
	private boolean isHasHome;
	private ImageView iv_locus;
	private TextView tv_show_dialog;
	
	private GeocodeSearch geocoderSearch;//用于地址编码转换
	/**
	 * Point of the last long press or tapped track node that was sent for reverse geocoding.
	 */
	private LatLonPoint longLatLonPoint;

	 public PositionFragment() {
	    }
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only on the first call; later calls return the cached view but
		// still rerun the setup below.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_position, container,
					false);
		}
		
		// Single-touch versus multi-touch is recorded before the map sees the gesture, so
		// onMapLongClick can ignore long presses made during a pinch.
		MyTouchListener mTouchListener = new MyTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				int count= event.getPointerCount();
				if(count>1){
					isLongClick=false;
				}else{
					isLongClick=true;
				}
			}
		};
		
		((IndicatorActivity)getActivity()).registerMyTouchListener(mTouchListener);
		
		// MapView must get the fragment's lifecycle calls (onCreate here, and onResume, onPause,
		// onSaveInstanceState, onDestroy below) for the map to render and release resources.
		mapView = (MapView) view.findViewById(R.id.map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);
		// All students start as shown: locationStudentList is a copy of studentList, so later
		// hide/show clicks change which ids are queried without touching studentList.
		studentList=LocalUserService.getStudentInfo();
		locationStudentList=new ArrayList<Student>();
		locationStudentList.addAll(studentList);
		currentStudent=studentList.get(0);
		studentMarker=new ArrayList<Marker>();
		studentCircle=new ArrayList<Circle>();
		hasStudentList=new ArrayList<Student>();
		hasLocationList=new ArrayList<Location>();
		initView();
		return view;
	}
	
	/**
	 * Order matters here: the loading dialog and the header views must exist before init() creates
	 * aMap, and aMap must exist before the tasks finish and draw on it.
	 */
	protected void initView() {
		loadingDialog=LoadingDialog.createDialog(getActivity());
		view.findViewById(R.id.rl_safe).setOnClickListener(this);
		view.findViewById(R.id.rl_danger).setOnClickListener(this);
		view.findViewById(R.id.rl_position).setOnClickListener(this);
		view.findViewById(R.id.rl_locus).setOnClickListener(this);
		tv_show_dialog=(TextView) view.findViewById(R.id.tv_show_dialog);
		ll_student_info = (LinearLayout) view.findViewById(R.id.ll_student_info);
		initStudentInfo();
		init();
		
		new StudentInfoTask(true).execute();
		new BarrierTask().execute();
		new StudentInfoTask(true).execute();
		searchUrgentContacts();//判断当前孩子紧急联系人信息完不完整
	}
	
	/**
	 * Walks the students from last to first and stops at the first one that has either contact
	 * name. If none has one, index ends at 0 and the first student's urgent-contacts screen opens.
	 * With students A and B both lacking contacts, i=1 sets index=1, then i=0 sets index=0, so A
	 * is sent.
	 */
	protected void searchUrgentContacts() {
		boolean isSet=false;
		int index=0;
		for (int i = studentList.size()-1; i >=0; i--) {
			if( !StringUtils.isEmpty(studentList.get(i).getContactName1()) || !StringUtils.isEmpty(studentList.get(i).getContactName2())){
				isSet=true;
				break;
			}else{
				index=i;
			}
		}
		
		if(!isSet){
	    	Intent intent = new Intent(getActivity(), UrgentContactsActivity.class);
	    	intent.putExtra("student", studentList.get(index));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
	}

	/**
	 * Starts at most one polling thread; calling it twice while a thread exists only sets isStart
	 * again. Each round starts a StudentInfoTask without moving the camera, then sleeps 120000 ms
	 * (2 minutes).
	 */
	protected void startThread() {
		isStart = true;
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (isStart) {
							new StudentInfoTask(false).execute();
							try {
								Thread.sleep(1000*60*2);
							} catch (InterruptedException e) {
								break;// stopThread 打断休眠，结束这一轮定时刷新
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Interrupting wakes the sleeping thread so it exits at once instead of after up to two
	 * minutes; the thread reference is dropped so the next startThread creates a new one.
	 */
	protected void stopThread() {
		isStart = false;
		if (thread != null) {
			thread.interrupt();
		}
		thread = null;
	}

	/**
	 * Rebuilds the header row with one avatar per student. Each avatar keeps its image URL, show
	 * state and student id in view tags, so the shared click handler can act on the right student
	 * without holding loop variables.
	 */
	protected void initStudentInfo() {
		ll_student_info.removeAllViews();
		if(getActivity() != null){
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			for (int i = 0; i < studentList.size(); i++) {
				final Student student=studentList.get(i);
				View item_multiple = layoutInflater.inflate(R.layout.item_student_head,
						null);
				item_multiple.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f));
				item_multiple.setTag(i+"");
				
				ImageView iv_portrait=(ImageView) item_multiple.findViewById(R.id.iv_portrait);
				String imgUrl = HttpUrl.HOST + "/adtservice/p/studentHead?token="
						+ LocalUserService.getToken() + "&studentId="
						+ student.getStudentId();
				ImageManager
				.getInstance().get(imgUrl, iv_portrait, R.drawable.default_head);
				iv_portrait.setTag(R.id.tag_first, imgUrl);
				iv_portrait.setTag(R.id.tag_second, student.isShow? "show":"unshow");
				iv_portrait.setTag(R.id.tag_third, student.getStudentId());
				// A hidden student's avatar is replaced by a grayscale copy of the drawable
				// currently in the view.
				if(!student.isShow){
					Bitmap bitmap= ((BitmapDrawable)iv_portrait.getDrawable()).getBitmap();
					iv_portrait.setImageBitmap(toGrayscale(bitmap));
				}
				RelativeLayout rl_battery=(RelativeLayout) item_multiple.findViewById(R.id.rl_battery);
				LinearLayout ll_battery_in=(LinearLayout) item_multiple.findViewById(R.id.ll_battery_in);
				ImageView iv_battery=(ImageView) item_multiple.findViewById(R.id.iv_battery);
				ImageView iv_power_in=(ImageView) item_multiple.findViewById(R.id.iv_power_in);
				RelativeLayout rl_battery_show=(RelativeLayout) item_multiple.findViewById(R.id.rl_battery_show);
				if(student.getLocation()!=null){
					// A missing power value counts as 0. The value must parse as an integer; the
					// comparisons below parse it again each time.
					String power="";
					if(student.getLocation().getPower()==null){
						power="0";
					}else{
						power=student.getLocation().getPower();
					}
					
					// The inner bar gets the share of the full width that the power does not fill.
					// With width 100 and power 30 it is 100-30*100/100 = 70; with power 10 it is
					// 90, then 87 after the extra 3 taken off in the under-20 branch.
					int width=rl_battery.getLayoutParams().width;//原始控件宽度
					int height=rl_battery.getLayoutParams().height;//原始控件高度
					RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ll_battery_in.getLayoutParams(); //取控件当前的布局参数
					linearParams.width = width-Integer.parseInt(power)*width/100;// 进度条设置宽度
					
					if(Integer.parseInt(power)<20){//当电量小于20%红色
						iv_battery.setBackgroundResource(R.drawable.icon_battery_in_02);
						linearParams.width-=3;
					}else if(Integer.parseInt(power)<50){//当电量小于50%黄色
						iv_battery.setBackgroundResource(R.drawable.icon_battery_in_03);
					}else{//绿色
						iv_battery.setBackgroundResource(R.drawable.icon_battery_in);
					}
					linearParams.height = height;
					
					// Power 200 shows the power-in icon instead of the battery icon; a negative
					// value or any other value shows the battery icon.
					if(Integer.parseInt(power)==200){//充电中
						iv_power_in.setVisibility(View.VISIBLE);
						iv_battery.setVisibility(View.GONE);
					}else if(Integer.parseInt(power)<0){//未知
						iv_power_in.setVisibility(View.GONE);
						iv_battery.setVisibility(View.VISIBLE);
					}else{
						iv_power_in.setVisibility(View.GONE);
						iv_battery.setVisibility(View.VISIBLE);
					}
					
					ll_battery_in.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
					rl_battery_show.setVisibility(View.VISIBLE);
				}else{
					rl_battery_show.setVisibility(View.INVISIBLE);
				}
				
				item_multiple.setOnClickListener(new OnClickListener() {
					// Toggles the tapped student between shown and hidden. Hiding grays the
					// avatar, clears every overlay from the map, drops the student from
					// locationStudentList and refetches barriers and positions. Showing reloads
					// the avatar and adds the student back before the same refetch. The isShow
					// flag on studentList is updated to match.
					@Override
					public void onClick(View view) {
						ImageView iv=(ImageView) view.findViewById(R.id.iv_portrait);
						if(((String) iv.getTag(R.id.tag_second)).equals("show")){
							iv.setTag(R.id.tag_second, "unshow");
							Bitmap bitmap= ((BitmapDrawable)iv.getDrawable()).getBitmap();
							iv.setImageBitmap(toGrayscale(bitmap));
							aMap.clear();
							for (int i = 0; i < locationStudentList.size(); i++) {
								if(locationStudentList.get(i).getStudentId().equals(iv.getTag(R.id.tag_third))){
									locationStudentList.remove(i);
									if(studentList.size()>0){
										currentStudent=studentList.get(0);
									}
									new BarrierTask().execute();
									new StudentInfoTask(true).execute();
									break;
								}
							}
							
							for (Student s : studentList) {
								if(s.getStudentId().equals(iv.getTag(R.id.tag_third))){
									s.isShow=false;
									break;
								}
							}
						}else{
							iv.setTag(R.id.tag_second, "show");
							String imgUrl=(String) iv.getTag(R.id.tag_first);
							ImageManager
							.getInstance().get(imgUrl, iv, R.drawable.default_head);
							for (Student s : studentList) {
								if(s.getStudentId().equals(iv.getTag(R.id.tag_third))){
									locationStudentList.add(s);
									if(studentList.size()>0){
										currentStudent=studentList.get(0);
									}
									s.isShow=true;
									new BarrierTask().execute();
									new StudentInfoTask(true).execute();
									break;
								}
							}
						}
					}
				});
				
				ll_student_info.addView(item_multiple);
			}
		}
		
	}
	
	/**
	 * Fetches the barriers for every student in locationStudentList; the ids are joined as "[5,8]"
	 * for students 5 and 8, or "[]" when the list is empty because the trailing-comma trim is
	 * skipped.
	 */
	class BarrierTask extends AsyncTask<String, Void, Result<HashMap<String, List<Barrier>>>> {
		@Override
		protected Result<HashMap<String, List<Barrier>>> doInBackground(String... params) {
			String ids="[";
			for (Student s : locationStudentList) {
				ids+=s.getStudentId()+",";
			}
			if(locationStudentList.size()>0){
				ids=ids.substring(0, ids.length()-1);
			}
				
			return LocationService.getBarrier(ids+"]");
		}

		@Override
		protected void onPostExecute(Result<HashMap<String, List<Barrier>>> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			// A failed or empty reply changes nothing, so the barriers already on the map stay.
			if (result.isSuccess()) {
				if (result.getReturnObj().size() > 0) {
					HashMap<String, List<Barrier>> barriers=result.getReturnObj();
					if(barriers.containsKey("commonBarriers")){
						commonBarriers=barriers.get("commonBarriers");
					}
					if(barriers.containsKey("schoolBarriers")){
						schoolBarriers=barriers.get("schoolBarriers");
					}
					if(barriers.containsKey("parentBarriers")){
						parentBarriers=barriers.get("parentBarriers");
					}
					//定位数据为空，使用学校地址定位
					if(location!=null && location.getLatitude()!=null && location.getLongitude()!=null){
						if(location.getLatitude()==0 && location.getLongitude()==0 && !schoolBarriers.isEmpty()){
							location.setLatitude(schoolBarriers.get(0).getBarrier_latitude());
							location.setLongitude(schoolBarriers.get(0).getBarrier_longitude());
							setPosView(1,true);
						}
					}
					// setBarrierView clears the whole map before redrawing, so this reply removes
					// any student markers drawn earlier.
					setBarrierView();
					
				}
			}
		}

	}
	
	/**
	 * Fetches the latest location of every student in locationStudentList. isMove decides whether
	 * the camera follows the results; the polling thread passes false so the user's view is left
	 * alone.
	 */
	class StudentInfoTask extends AsyncTask<String, Void, Result<List<Location>>> {
		boolean isMove;
		
		public StudentInfoTask(boolean isMove) {
			super();
			this.isMove = isMove;
		}

		@Override
		protected Result<List<Location>> doInBackground(String... params) {
			String ids="[";
			for (Student s : locationStudentList) {
				ids+=s.getStudentId()+",";
			}
			if(locationStudentList.size()>0){
				ids=ids.substring(0, ids.length()-1);
			}
			
			return LocationService.getLocations(ids+"]");
		}

		@Override
		protected void onPostExecute(Result<List<Location>> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				if (result.getReturnObj().size() > 0) {
					locationList=result.getReturnObj();
					// Resetting the cursor and the parallel lists before new geocode requests
					// keeps each reply paired with the right student.
					index=0;
					for (Marker m : studentMarker) {
						m.remove();
					}
					studentMarker.clear();
					for (Circle c : studentCircle) {
						c.remove();
					}
					studentCircle.clear();
					hasStudentList.clear();
					hasLocationList.clear();
					for (Student student : locationStudentList) {
						for (Location location : locationList) {
							// The fragment's location field is set before setPosView because
							// setPosView reads the field. Only non-zero coordinates are geocoded
							// and recorded, so a student at 0,0 gets no marker.
							if(student.getStudentId().equals(location.getStudent().getStudentId())){
								student.setLocation(location);
								PositionFragment.this.location=location;
								if(location!=null && location.getLatitude()!=null && location.getLongitude()!=null){
									if(!(location.getLatitude()==0 && location.getLongitude()==0)){
										setPosView(0,isMove);
										
										hasStudentList.add(student);
										hasLocationList.add(location);
									}
								}
								break;
							}
						}
					}
					// The header row is rebuilt so the battery bars reflect the locations just
					// attached to each student.
					initStudentInfo();
					
					// Uses the last matched student's power: values 1 to 29 show the warning, and
					// anything else hides it. An empty power leaves the warning as it was.
					if(!StringUtils.isEmpty(location.getPower())){//电量低于30%时显示提示
						if(Integer.parseInt(location.getPower())<30 && Integer.parseInt(location.getPower())>0){
							tv_show_dialog.setVisibility(View.VISIBLE);
						}else{
							tv_show_dialog.setVisibility(View.GONE);
						}
					}
					
					// With several results, the camera fits every non-zero position inside the
					// view with 10 px padding. This replaces the single-point zoom that setPosView
					// made for the last student.
					if(isMove && result.getReturnObj().size()>1){
						LatLngBounds.Builder builder=new LatLngBounds.Builder();
						int all=0;
						for (Location location : result.getReturnObj()) {
							if(location.getLatitude()!=null && location.getLongitude()!=null){
								if(!(location.getLatitude()==0 && location.getLongitude()==0)){
									LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
									builder.include(latLng);
									all++;
								}
							}
						}
						if(all>0){
							LatLngBounds bounds = builder.build();
							aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,10));
						}
					}
				} else {
					Toast.makeText(getActivity(), "无法定位学生位置", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "暂时无法获取定位信息", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Fetches today's track (StringUtils.getStringDateShort) for the students in
	 * locationStudentList and draws only the first track returned.
	 */
	class TrackTask extends AsyncTask<String, Void, Result<List<Track>>> {
		@Override
		protected Result<List<Track>> doInBackground(String... params) {
			String ids="[";
			for (Student s : locationStudentList) {
				ids+=s.getStudentId()+",";
			}
			if(locationStudentList.size()>0){
				ids=ids.substring(0, ids.length()-1);
			}
			ids+="]";
			return LocationService.getTrack(ids,StringUtils.getStringDateShort());
		}

		@Override
		protected void onPostExecute(Result<List<Track>> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				if (result.getReturnObj().size() > 0) {
					List<Track> list=result.getReturnObj();
					if(list.size()>0){
						if(list.get(0).getLocationList().size()>0){
							List<LatLng> latLngsList = new ArrayList<LatLng>();
							for (int i=0;i<list.get(0).getLocationList().size(); i++) {
								Location location=list.get(0).getLocationList().get(i);
								latLngsList.add(new LatLng(location.getLatitude(), location.getLongitude()));
								
								markerOption = new MarkerOptions();
								markerOption.position(new LatLng(location.getLatitude(), location.getLongitude()));
								// The title starts with "^", then sourceid, then the 1-based point
								// number. For sourceid 1 at i=0 it is "^11.经过时间:..."; render takes
								// character 1 as the type ("1") and shows the rest from index 2
								// ("1.经过时间:...").
								markerOption.title("^"+location.getSourceid()+(i+1)+".经过时间:"+location.getReporttime()).snippet("正在获取所在地的街道地址...");
								markerOption.draggable(true);//设置Marker可拖动 
								// The first point gets the start icon and the last point the end
								// icon. Each middle point gets the node icon rotated by the
								// bearing from gps2d toward the next point, anchored at its centre
								// so it turns in place.
								if(i==0){
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.annotation_track_start));
									markerOption.anchor(0.5f, 1.0f);
								}else if(i==list.get(0).getLocationList().size()-1){
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.annotation_track_end));
									markerOption.anchor(0.2f, 0.8f);
								}else{
									Location nextLocation=list.get(0).getLocationList().get(i+1);
									double angle=gps2d(location.getLatitude(), location.getLongitude(), nextLocation.getLatitude(), nextLocation.getLongitude());
									BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.annotation_track_node);
									Bitmap bm=adjustPhotoRotation(bd.getBitmap(),(int) angle);
									markerOption.icon(BitmapDescriptorFactory.fromBitmap(bm));
									markerOption.anchor(0.5f, 0.5f);
								}
								aMap.addMarker(markerOption);
								latLngsList.add(new LatLng(location.getLatitude(), location.getLongitude()));
							}
							
							setTrackShow(latLngsList);
							Toast.makeText(getActivity(), "获取轨迹成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "暂无轨迹显示", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), "暂无轨迹显示", Toast.LENGTH_SHORT).show();
					}
				} else {
					iv_locus.setImageResource(R.drawable.btn_locus);
					Toast.makeText(getActivity(), "暂无轨迹显示", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
			// When nothing was drawn, the single student chosen for the track is replaced by all
			// shown students again; after a drawn track this happens when the track is closed.
			if(polyline==null){//没有轨迹可显示
				resetLocationStudents();
			}
		}

	}

	
	/**
	 * Runs once per fragment instance: aMap stays non-null afterwards, so the listeners and the
	 * geocoder are registered a single time. Drag and map-loaded listeners are not registered
	 * here.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setInfoWindowAdapter(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setOnMapClickListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnMapLongClickListener(this);
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setZoomControlsEnabled(false);
			geocoderSearch = new GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
	}

	/**
	 * 设置定位点
	 * @param type 0-当前定位 1-非定位
	 */
	protected void setPosView(int type,boolean isMoveCamera) {
		// type 0 also sends a reverse geocode whose reply places the student marker; type 1 only
		// moves the camera.
		if(isMoveCamera){
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), ConstData.MAP_SCALE_VALUE_NORMAL));
		}
		if(type==0){
			getAddress(new LatLonPoint(location.getLatitude(), location.getLongitude()));
		}
		
	}
	
	/**
	 * Clears every overlay, then draws parent, school and common barriers in that order, tagging
	 * each with its style constant. isHasHome is recomputed from the parent barriers drawn.
	 */
	protected void setBarrierView() {
		aMap.clear();
		isHasHome=false;
		for (Barrier barrier : parentBarriers) {
			barrier.style=ConstData.BARRIER_PARENT;
			addMarkersToMap(barrier, ConstData.BARRIER_PARENT);
		}
		
		for (Barrier barrier : schoolBarriers) {
			barrier.style=ConstData.BARRIER_SCHOOL;
			addMarkersToMap(barrier, ConstData.BARRIER_SCHOOL);
		}
		
		for (Barrier barrier : commonBarriers) {
			barrier.style=ConstData.BARRIER_COMMON;
			addMarkersToMap(barrier, ConstData.BARRIER_COMMON);
		}
	}

	/**
	 * 响应地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Replies arrive asynchronously in onRegeocodeSearched, which decides from isAddBuild,
		// isShowTrack and index what the address is for.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	
	/**
	 * @param barrier
	 * @param type 0-普通电子围栏 、1-学校、2-家庭
	 */
	private void addMarkersToMap(Barrier barrier, int type) {
		// Every barrier gets a centred marker and a circle of its radius. The fill colour tells
		// the type: red for common, blue for school, orange for a parent barrier with area "1",
		// and green for other parent barriers, each at alpha 30 of 255.
		LatLng pos=new LatLng(barrier.getBarrier_latitude(), barrier.getBarrier_longitude());
		
		markerOption = new MarkerOptions().anchor(0.5f, 0.5f).position(pos).snippet(barrier.getBarrier_address()).draggable(true);//设置Marker可拖动 
		if(type==ConstData.BARRIER_COMMON){
			markerOption.title(barrier.getBarrier_name());
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_danger));
			aMap.addCircle(new CircleOptions()
			.center(pos)
			.radius(barrier.getBarrier_radius())
			.strokeColor(Color.argb(50, 1, 1, 1))
			.fillColor(Color.argb(30, 255, 0, 0))
			.strokeWidth(1));
		}else if(type==ConstData.BARRIER_SCHOOL){
			markerOption.title(barrier.getBarrier_name());
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_school));
			aMap.addCircle(new CircleOptions()
			.center(pos)
			.radius(barrier.getBarrier_radius())
			.strokeColor(Color.argb(50, 1, 1, 1))
			.fillColor(Color.argb(30, 0, 0, 255))
			.strokeWidth(1));
		}else if(type==ConstData.BARRIER_PARENT){
			// The "&" prefix makes the info window use the editable layout with edit, delete and
			// call buttons.
			markerOption.title("&"+barrier.getBarrier_name());
			if(barrier.getBarrier_area().equals("1")){
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_home));
				aMap.addCircle(new CircleOptions()
				.center(pos)
				.radius(barrier.getBarrier_radius())
				.strokeColor(Color.argb(50, 1, 1, 1))
				.fillColor(Color.argb(30, 255, 160, 0))
				.strokeWidth(1));
				
				isHasHome=true;
			}else{
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_building));
				aMap.addCircle(new CircleOptions()
				.center(pos)
				.radius(barrier.getBarrier_radius())
				.strokeColor(Color.argb(50, 1, 1, 1))
				.fillColor(Color.argb(30, 0, 255, 0))
				.strokeWidth(1));
			}
			
		}
		aMap.addMarker(markerOption);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The polling thread is stopped here as well as in onPause, so it does not outlive the
		// fragment.
		stopThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// StaticData.latLng is a one-shot request from another screen to focus the map; it is set
		// to null afterwards so it applies only once. The type picks the zoom level and whether to
		// open an existing marker or add an alert pin.
		if(StaticData.latLng!=null){
			if(StaticData.latLngType==0){
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(StaticData.latLng, ConstData.MAP_SCALE_VALUE_LARGE));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(ConstData.MAP_SCALE_VALUE_LARGE));
			}else if(StaticData.latLngType==1){
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(StaticData.latLng, ConstData.MAP_SCALE_VALUE_NORMAL));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(ConstData.MAP_SCALE_VALUE_NORMAL));
				
				// Only markers currently on screen are searched, and a match needs exactly equal
				// coordinates; every matching marker has its info window opened.
				List<Marker>  allList=aMap.getMapScreenMarkers();
				for (Marker m : allList) {
					if(m.getPosition().latitude==StaticData.latLng.latitude && m.getPosition().longitude==StaticData.latLng.longitude){
						currentMarker=m;
						getInfoWindow(currentMarker);
						currentMarker.showInfoWindow();
					}
				}
			}else if(StaticData.latLngType==2){
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(StaticData.latLng, ConstData.MAP_SCALE_VALUE_NORMAL));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(ConstData.MAP_SCALE_VALUE_NORMAL));
			}else if(StaticData.latLngType==3){
				// Types 3 and 4 replace any earlier alert pin with a red pin whose "!" title
				// selects the alert layout. Type 3 uses a fixed title and type 4 the title from
				// StaticData.alarmTitle; both show the alarm time or an empty string.
				if(sosMarker!=null){
					sosMarker.remove();
				}
				
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(StaticData.latLng, ConstData.MAP_SCALE_VALUE_NORMAL));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(ConstData.MAP_SCALE_VALUE_NORMAL));
				
				markerOption = new MarkerOptions().anchor(0.5f, 0.5f).position(StaticData.latLng).title("!SOS告警").snippet(StaticData.alarmTime==null?"":StaticData.alarmTime).draggable(true);//设置Marker可拖动 
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_redpin));
				sosMarker = aMap.addMarker(markerOption);
				
				sosMarker.showInfoWindow();
			}else if(StaticData.latLngType==4){
				if(sosMarker!=null){
					sosMarker.remove();
				}
				
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(StaticData.latLng, ConstData.MAP_SCALE_VALUE_NORMAL));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(ConstData.MAP_SCALE_VALUE_NORMAL));
				
				markerOption = new MarkerOptions().anchor(0.5f, 0.5f).position(StaticData.latLng).title("!"+StaticData.alarmTitle).snippet(StaticData.alarmTime==null?"":StaticData.alarmTime).draggable(true);//设置Marker可拖动 
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_redpin));
				sosMarker = aMap.addMarker(markerOption);
				
				sosMarker.showInfoWindow();
			}
			StaticData.latLng=null;
		}
		MobclickAgent.onPageStart("PositionFragment");
		
		// Polling runs only while the fragment is resumed; onPause stops it.
		startThread();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd("PositionFragment");
		stopThread();
	}

	
	/**
	 * Expects a non-empty list and uses its last point: the camera centres there, the blue
	 * polyline is drawn, and a red pin replaces sosMarker. The pin title has no tag, so its window
	 * uses the normal layout.
	 */
	protected void setTrackShow(List<LatLng> list) {
		aMap.moveCamera(CameraUpdateFactory.newLatLng(list.get(list.size()-1)));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ConstData.MAP_SCALE_VALUE_NORMAL));
		
		polyline = aMap.addPolyline(new PolylineOptions()
      	  .addAll(list)
	      .color(0xff0000ff).width(3));
		
		getAddress(new LatLonPoint(list.get(list.size()-1).latitude, list.get(list.size()-1).longitude));
		
		markerOption = new MarkerOptions().anchor(0.5f, 0.5f).position(list.get(list.size()-1)).title("最后位置：").snippet(StaticData.alarmTime==null?"":StaticData.alarmTime).draggable(true);//设置Marker可拖动 
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_redpin));
		sosMarker = aMap.addMarker(markerOption);
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = null;
		if (marker.getTitle().contains("~")) {
			infoContent = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_map_person, null);
		}else if (marker.getTitle().contains("!")) {
			infoContent = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_map_sos, null);
		}else if (marker.getTitle().contains("^")) {
			infoContent = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_map_track, null);
			// A track node's window also asks for the street address of the node; the reply is
			// stored on currentMarker and the window is redrawn.
			longLatLonPoint=new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
			if(longLatLonPoint!=null){
				getAddress(longLatLonPoint);
			}
		}else if (marker.getTitle().startsWith("&")) {
			infoContent = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_map_add, null);
		} else {
			infoContent = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_map_normal, null);
		}

		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {
		TextView tv_title = ((TextView) view.findViewById(R.id.tv_title));
		TextView tv_content = ((TextView) view.findViewById(R.id.tv_content));
		String title = marker.getTitle();
		String snippet = marker.getSnippet();
		// A student marker title is "lasttime~name" and its snippet is "power~address", as built
		// in onRegeocodeSearched. Date.getMonth is zero-based, hence the +1.
		if (title.contains("~")) {
			TextView tv_time = ((TextView) view.findViewById(R.id.tv_time));
			
			String time=title.substring(0,title.indexOf("~"));
			Date date=StringUtils.stringToDate(time);
			
			tv_title.setText(title.substring(title.indexOf("~")+1, title.length()));
			tv_time.setText("定位时间:"+StringUtils.formatInt(date.getMonth()+1)+"-"+StringUtils.formatInt(date.getDate())+" "+StringUtils.formatInt(date.getHours())+":"+StringUtils.formatInt(date.getMinutes()));
			tv_content.setText(snippet.substring(snippet.indexOf("~")+1,snippet.length()));
			
			RelativeLayout rl_battery=(RelativeLayout) view.findViewById(R.id.rl_battery);
			TextView tv_battery_s=(TextView) view.findViewById(R.id.tv_battery_s);
			int width=rl_battery.getLayoutParams().width;//原始控件宽度
			int height=rl_battery.getLayoutParams().height;//原始控件高度
			
			LinearLayout ll_battery_in=(LinearLayout) view.findViewById(R.id.ll_battery_in);
			String power=snippet.substring(0,snippet.indexOf("~"));
			
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ll_battery_in.getLayoutParams(); //取控件当前的布局参数
			// Same bar sizing as the header row: with width 80 and power 50 the inner bar is 80-40
			// = 40.
			linearParams.width = width-Integer.parseInt(power)*width/100;// 进度条设置宽度
			
			ImageView iv_battery=(ImageView) view.findViewById(R.id.iv_battery);
			if(Integer.parseInt(power)<20){//当电量小于20%红色
				iv_battery.setBackgroundResource(R.drawable.icon_battery_in_02);
				linearParams.width-=3;
			}else if(Integer.parseInt(power)<50){//当电量小于50%黄色
				iv_battery.setBackgroundResource(R.drawable.icon_battery_in_03);
			}else{//绿色
				iv_battery.setBackgroundResource(R.drawable.icon_battery_in);
			}
			linearParams.height = height;
			ll_battery_in.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
			
			// Power 200 shows the battery block, a negative power shows the text label in its
			// place, and any other value shows the battery block.
			if(Integer.parseInt(power)==200){
				tv_battery_s.setVisibility(View.GONE);
				rl_battery.setVisibility(View.VISIBLE);
			}else if(Integer.parseInt(power)<0){//未知电量
				tv_battery_s.setVisibility(View.VISIBLE);
				rl_battery.setVisibility(View.GONE);
			}else{
				rl_battery.setVisibility(View.VISIBLE);
				tv_battery_s.setVisibility(View.GONE);
			}
		}else if (title.startsWith("!")) {
			tv_title.setText(title.substring(1,title.length()));
			tv_content.setText(snippet);
			
			// Closing an alert removes the pin and refetches barriers and positions without moving
			// the camera.
			TextView tv_close = ((TextView) view.findViewById(R.id.tv_close));
			tv_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					sosMarker.remove();
					new BarrierTask().execute();
					new StudentInfoTask(false).execute();
				}
			});
		}else if (title.startsWith("^")) {
			// For a track node the second character is the source type, choosing the GPS, GPRS or
			// fallback Wi-Fi icon; the geocoded address on currentMarker is shown when present,
			// otherwise the placeholder snippet.
			String type=title.substring(1,2);
			title=title.substring(2,title.length());
			
			tv_title.setText(title);
			
			String address=(String)currentMarker.getObject();
			if(!StringUtils.isEmpty(address)){
				tv_content.setText(address);
			}else{
				tv_content.setText(snippet);
			}
			
			ImageView iv_type_position=(ImageView) view.findViewById(R.id.iv_type_position);
			if(type.equals("1")){
				iv_type_position.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.location_gps));
			}else if(type.equals("2")){
				iv_type_position.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.location_gprs));
			}else{
				iv_type_position.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.location_wifi));
			}
			
		}else if (title.startsWith("&")) {
			final String b_name=title.substring(1,title.length());
			tv_title.setText(b_name);
			tv_content.setText(snippet);
			
			// The barrier is found by name among parentBarriers, so parent barriers sharing a name
			// resolve to the first one; a name not found gives null.
			final Barrier barrier=getBarrrierByName(b_name);
			LinearLayout btn_edit = (LinearLayout)view.findViewById(R.id.btn_edit);
			btn_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Saving in the dialog sends the edited barrier to BarrierModifyTask, which
					// refetches on success.
					BarrierInfoDialog actionDialog = new BarrierInfoDialog(getActivity(), R.style.showdialog,new BarrierInfoDialog.PriorityListener() {
								@Override
								public void refreshPriorityUI(Barrier barrier) {
									new BarrierModifyTask(barrier).execute();
								}
							},barrier,isHasHome);
					actionDialog.getWindow().setGravity(Gravity.CENTER);
					actionDialog.show();
				}
			});
			LinearLayout btn_del = (LinearLayout)view.findViewById(R.id.btn_del);
			
			btn_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog(barrier.getBarrier_id());
				}
				
			});
			
			LinearLayout btn_call = (LinearLayout)view.findViewById(R.id.btn_call);
			btn_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the dialer with the number filled in; nothing is called without the
					// user's action.
					if(!StringUtils.isEmpty(barrier.getBarrier_contactphone())){
						Intent intent = new Intent(Intent.ACTION_DIAL);   
						Uri data = Uri.parse("tel:" + barrier.getBarrier_contactphone());   
						intent.setData(data);   
						startActivity(intent); 
					}else{
						Toast.makeText(getActivity(), "此电子围栏没有电话号码", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		} else {
			tv_title.setText(title);
			tv_content.setText(snippet);
		}
	}

	/**
	 * Linear search by exact name; returns null when parentBarriers has no match.
	 */
	protected Barrier getBarrrierByName(String name) {
		for (Barrier s : parentBarriers) {
			if (s.getBarrier_name().equals(name)) {
				return s;
			}
		}
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			currentMarker = marker;
			
			marker.showInfoWindow();
			isShowTrack=marker.getTitle().startsWith("^");
			return true;
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (currentMarker != null && currentMarker.isInfoWindowShown()) {
			currentMarker.hideInfoWindow();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is the only result code treated as success here; any other code shows the
		// no-location toast.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress() + "附近";
				// The three branches share one reply stream: a pending long press wins, then a
				// pending track-node tap, and otherwise the reply belongs to the next student in
				// the parallel lists.
				if(isAddBuild){
					isAddBuild=false;
					
					Barrier barrier=new Barrier();
					barrier.setBarrier_address(addressName);
					barrier.setBarrier_longitude(currentLonglongitude);
					barrier.setBarrier_latitude(currentLongLatitude);
					
					BarrierInfoDialog actionDialog = new BarrierInfoDialog(getActivity(), R.style.showdialog,new BarrierInfoDialog.PriorityListener() {
								@Override
								public void refreshPriorityUI(Barrier barrier) {
									new BarrierAddTask(barrier).execute();
								}
							},barrier,isHasHome);
					actionDialog.getWindow().setGravity(Gravity.CENTER);
					actionDialog.show();
				}else if(isShowTrack){
					isShowTrack=false;
					// The address is stored as the marker's object for render to read. Hiding and
					// reshowing the window forces it to be rebuilt with the address.
					currentMarker.setObject(addressName);
					
					View infoContent = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_map_track, null);
					render(currentMarker, infoContent);
					currentMarker.hideInfoWindow();
					currentMarker.showInfoWindow();
				}else if(index<hasLocationList.size()){// 两次定位请求的地址回复可能多于当前列表
					Location location=hasLocationList.get(index);
					Student currentStudent=hasStudentList.get(index);
					index++;
					
					markerOption = new MarkerOptions();
					markerOption.position(new LatLng(location.getLatitude(), location.getLongitude()));
					markerOption.title(location.getLasttime()+"~"+currentStudent.getStudentName()).snippet((location.getPower()==null?"0":location.getPower())+"~"+addressName);
					markerOption.draggable(true);//设置Marker可拖动 
					
					// Whatever the zone type, the icon is red when the position lies strictly
					// inside any common barrier's radius (distance in metres below radius) and
					// blue otherwise, including when there are no common barriers.
					if(StringUtils.isEmpty(location.getZonetype())){
						if(commonBarriers!=null && commonBarriers.size()>0){
							boolean isDanger=false;
							for (Barrier b : commonBarriers) {
								if(distance(b.getBarrier_latitude(), b.getBarrier_longitude(), location.getLatitude(), location.getLongitude())<b.getBarrier_radius()){
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_red));
									isDanger=true;
									break;
								}
							}
							if(!isDanger){
								markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_blue));
							}
						}else{
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_blue));
						}
					}else if(location.getZonetype().equals("1")){
						if(commonBarriers!=null && commonBarriers.size()>0){
							boolean isDanger=false;
							for (Barrier b : commonBarriers) {
								if(distance(b.getBarrier_latitude(), b.getBarrier_longitude(), location.getLatitude(), location.getLongitude())<b.getBarrier_radius()){
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_red));
									isDanger=true;
									break;
								}
							}
							if(!isDanger){
								markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_blue));
							}
						}else{
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_blue));
						}
					}else{
						if(commonBarriers!=null && commonBarriers.size()>0){
							boolean isDanger=false;
							for (Barrier b : commonBarriers) {
								if(distance(b.getBarrier_latitude(), b.getBarrier_longitude(), location.getLatitude(), location.getLongitude())<b.getBarrier_radius()){
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_red));
									isDanger=true;
									break;
								}
							}
							if(!isDanger){
								markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_blue));
							}
						}else{
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_kid_blue));
						}
					}
					Marker smarker=aMap.addMarker(markerOption);
					studentMarker.add(smarker);
					// Locations with sourceid 2 or 3 also get a grey 150 m circle around the
					// marker, tracked in studentCircle for removal on the next refresh.
					if(location.getSourceid()==2 || location.getSourceid()==3){
						Circle circle=aMap.addCircle(new CircleOptions()
						.center(new LatLng(location.getLatitude(), location.getLongitude()))
						.radius(150)
						.strokeColor(Color.argb(50, 1, 1, 1))
						.fillColor(Color.argb(30, 159, 160, 160))
						.strokeWidth(2));
						studentCircle.add(circle);
					}
				}
			}
		} else {
			Toast.makeText(getActivity(), "没有位置信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 计算地球上两点位置间的距离 ，返回米
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		// Spherical law of cosines: the central angle in degrees times 60 gives nautical miles,
		// times 1.1515 statute miles, times 1609.344 metres. Two points 1 degree apart on one
		// meridian give 60*1.1515 = 69.09 miles, about 111189 m.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		double miles = dist * 60 * 1.1515;

		return (miles * 1609.344);
	}
	
	/**
	 * 角度转弧度
	 */
	private double deg2rad(double degree) {
		// 180 degrees gives PI; 90 gives PI/2.
		return (degree / 180 * Math.PI);
	}

	/**
	 * 弧度转角度
	 */
	private double rad2deg(double radian) {
		return (radian * 180 / Math.PI);
	}

	@Override
	public void onClick(View view) {
		// The safe and danger lists open after a 50 ms delay posted on a new Handler. The position
		// button refetches barriers and moves the camera to fresh positions.
		switch (view.getId()) {
		case R.id.rl_safe:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),PointListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_danger:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),PointDangerListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_position:
			new BarrierTask().execute();
			new StudentInfoTask(true).execute();
			break;
		case R.id.rl_locus:
			iv_locus=(ImageView) getActivity().findViewById(R.id.iv_locus);
			// The track button toggles: with no polyline it starts a track (asking which student
			// when there are several); otherwise it removes the track, restores the shown students
			// and refetches with camera movement.
			if(polyline==null){
				if(studentList.size()>1){
					showStudentGrid();
				}else{
					iv_locus.setImageResource(R.drawable.btn_locus_pressed);
					loadingDialog.show();
					new BarrierTask().execute();
					new TrackTask().execute();	
				}
			}else{
				iv_locus.setImageResource(R.drawable.btn_locus);
				
				polyline.remove(); //删除线
				aMap.invalidate(); //刷新地图
				
				resetLocationStudents();
				new BarrierTask().execute();
				new StudentInfoTask(true).execute();
				
				polyline = null;
			}
			break;
		}
	}
	
	/**
	 * The chosen index is looked up in a fresh LocalUserService.getStudentInfo() list.
	 * locationStudentList is narrowed to that one student, so TrackTask requests only their track
	 * until resetLocationStudents restores the shown set.
	 */
	protected void showStudentGrid() {
		SelectStudentGridDialog dialog=new SelectStudentGridDialog(getActivity(),new SelectStudentGridDialog.OnSelectStudentListener() {
			@Override
			public void refreshPriorityUI(int index) {
				Student student=LocalUserService.getStudentInfo().get(index);
				locationStudentList.clear();
				locationStudentList.add(student);
				
				iv_locus.setImageResource(R.drawable.btn_locus_pressed);
				loadingDialog.show();
				new BarrierTask().execute();
				new TrackTask().execute();	
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = StaticData.SCREEN_WIDTH;
		lp.height = StaticData.SCREEN_HEIGHT;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * 轨迹结束后，重新定位所有显示的孩子（选择孩子看轨迹时只留下了这一个）
	 */
	private void resetLocationStudents() {
		locationStudentList.clear();
		for (Student s : studentList) {
			if (s.isShow) {
				locationStudentList.add(s);
			}
		}
	}
	
	/**
	 * The positive button only dismisses. The negative button, labelled 确定, dismisses and starts
	 * BarrierDeleteTask with the barrier id.
	 */
	private void dialog(final String barrier_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定删除此位置？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new BarrierDeleteTask().execute(barrier_id);
			}
		});

		builder.create().show();
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// A long press adds a barrier only after a single-finger touch. The point is geocoded
		// first so the add dialog opens already filled with an address.
		if(isLongClick){
			this.currentLongLatitude=latLng.latitude;
			this.currentLonglongitude=latLng.longitude;
			
			longLatLonPoint=new LatLonPoint(currentLongLatitude, currentLonglongitude);
			isAddBuild=true;
			getAddress(longLatLonPoint);
		}
	}
	
	/**
	 * Sends the new barrier under currentStudent's id. On success it refetches barriers and
	 * positions without moving the camera, so the new zone appears in place.
	 */
	class BarrierAddTask extends AsyncTask<String, Void, Result<Void>> {
		Barrier sendBarrier;
		
		public BarrierAddTask(Barrier barrier) {
			super();
			this.sendBarrier = barrier;
		}

		@Override
		protected Result<Void> doInBackground(String... params) {
			return LocationService.BarrierAdd(currentStudent.getStudentId(),sendBarrier);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(result.isSuccess()){
				Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
				new BarrierTask().execute();
				new StudentInfoTask(false).execute();
			}else{
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Expects the barrier id as the first execute argument, as dialog passes it.
	 */
	class BarrierDeleteTask extends AsyncTask<String, Void, Result<Void>> {
		@Override
		protected Result<Void> doInBackground(String... params) {
			return LocationService.BarrierDelete(currentStudent.getStudentId(),params[0]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(result.isSuccess()){
				Toast.makeText(getActivity(), "成功删除", Toast.LENGTH_SHORT).show();
				new BarrierTask().execute();
				new StudentInfoTask(false).execute();
			}else{
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sends the edited barrier under currentStudent's id and refreshes the map like the add task.
	 */
	class BarrierModifyTask extends AsyncTask<String, Void, Result<Void>> {
		Barrier sendBarrier;
		
		public BarrierModifyTask(Barrier barrier) {
			super();
			this.sendBarrier = barrier;
		}

		@Override
		protected Result<Void> doInBackground(String... params) {
			return LocationService.BarrierModifyState(currentStudent.getStudentId(),sendBarrier);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(result.isSuccess()){
				Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
				new BarrierTask().execute();
				new StudentInfoTask(false).execute();
			}else{
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onMapLoaded() {
		
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
		
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
		
	}
	
	/**
	 * A saturation of 0 in the colour matrix turns each pixel gray. The copy is RGB_565, which has
	 * no alpha channel, so transparent areas of the original come out black.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal)      
	{             
		int height = bmpOriginal.getHeight();      
		int width = bmpOriginal.getWidth();          
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Config.RGB_565);      
		Canvas c = new Canvas(bmpGrayscale);      
		Paint paint = new Paint();      
		ColorMatrix cm = new ColorMatrix();      
		cm.setSaturation(0);      
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);      
		paint.setColorFilter(f);      
		c.drawBitmap(bmpOriginal, 0, 0, paint);      
		return bmpGrayscale;      
	} 
	
	//根据地球上任意两点的经纬度获取两点间的角度
	private double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
		double x = 0;
		double y = 0;
		double i = 0;

		double radLatA = (Math.PI * lat_a / 180);
		double radLngA = (Math.PI * lng_a / 180);

		double radLatB = (Math.PI * lat_b / 180);
		double radLngB = (Math.PI * lng_b / 180);

		i = Math.sin(radLatA) * Math.sin(radLatB) + Math.cos(radLatA) * Math.cos(radLatB) * Math.cos(radLngB - radLngA);
		x = Math.sqrt((1 - i * i));
		y = Math.cos(radLatB) * Math.sin(radLngB - radLngA) / x;

		x = Math.asin(y) * 180 / Math.PI;

		if (radLatA > radLatB)
			x = 180 - x;

		return x;
	}
	
	/** 调整Bitmap旋转 */
	public Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
		// Rotates around the bitmap's centre; createBitmap grows the output so the rotated corners
		// fit.
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,(float) bm.getHeight() / 2);

		Bitmap bitmap = null;
		try {
			// Returns null instead of throwing when memory runs out while creating the rotated
			// bitmap.
			bitmap=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			// 内存不足时返回null
		}
		return bitmap;

	}
}
