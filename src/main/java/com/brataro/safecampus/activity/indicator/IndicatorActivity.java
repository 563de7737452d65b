package com.brataro.safecampus.activity.indicator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.account.AccLoginActivity;
import com.brataro.safecampus.data.DatabaseManager;
import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.IndicatorBottomBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class IndicatorActivity extends FragmentActivity {
	private Fragment[] fragments;
	private IndicatorBottomBar ll_bottom_bar;

	private String toPage;

	private int tabIndex;
	private int index;
	private int pageIndex;

	private Student student;

	private final Conversation.ConversationType[] conversationTypes = {
			Conversation.ConversationType.PRIVATE,
			Conversation.ConversationType.DISCUSSION,
			Conversation.ConversationType.GROUP,
			Conversation.ConversationType.SYSTEM,
			Conversation.ConversationType.PUBLIC_SERVICE,
			Conversation.ConversationType.APP_PUBLIC_SERVICE };

	private Handler handler = new Handler();

	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			ll_bottom_bar.setBtn3Num(count);
			fragments[2].onActivityResult(0, 0, null);
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	private boolean isExit = false;

	public static final String BROADCAST_ACTION = "com.brataro.safecampus";
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_indicator);

		student = LocalUserService.getStudentInfo().get(0);

		initView();
		setData();

		if (!StaticData.isShowUpdate) {
			UmengUpdateAgent.setUpdateCheckConfig(false);
			UmengUpdateAgent.update(this);
			UmengUpdateAgent
					.setDialogListener(new UmengDialogButtonListener() {
						@Override
						public void onClick(int status) {
							finish();
						}
					});
		}

		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		registerReceiver(mBroadcastReceiver, intentFilter);

		searchMessageRed();
	}

	protected void initView() {
		ll_bottom_bar = (IndicatorBottomBar) findViewById(R.id.ll_bottom_bar);
		ll_bottom_bar.setButtonDown(pageIndex);
		ll_bottom_bar
				.setOnItemChangedListener(new IndicatorBottomBar.OnItemChangedListener() {
					@Override
					public void onItemChanged(int index, double latitude,
							double longitude) {
						if (pageIndex != index) {
							pageIndex = index;
							showDetails(index, latitude, longitude);
						}
					}
				});
	}

	protected void setData() {
		if (fragments != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment f : fragments) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
		}
		Fragment positionFragment = new PositionFragment();
		Fragment inoutFragment = new InoutFragment();
		Fragment noticeFragment = new NoticeFragment(index);
		Fragment setFragment = new SetFragment();
		Fragment talkFragment = new TalkFragment();

		fragments = new Fragment[] { positionFragment, inoutFragment,
				talkFragment, noticeFragment, setFragment };
		showDetails(pageIndex, 0, 0);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
						mCountListener, Conversation.ConversationType.PRIVATE);
			}
		}, 500);
	}

	private void showDetails(int index, double latitude, double longitude) {
		Fragment newFragment = fragments[index];
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (getSupportFragmentManager().getFragments() == null
				|| !getSupportFragmentManager().getFragments().contains(
						fragments[index])) {
			ft.add(R.id.details, newFragment);
		}
		ft.addToBackStack(null);
		ft.hide(fragments[tabIndex]);
		ft.show(newFragment);
		ft.commitAllowingStateLoss();
		tabIndex = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				exit();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(
					getApplicationContext(),
					getResources()
							.getString(R.string.dialog_exit), Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			moveTaskToBack(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ConstData.REQUESTCODE_APPLY:
			fragments[pageIndex].onActivityResult(requestCode, resultCode, data);
			break;
		case ConstData.REQUESTCODE_MANAGER:
			fragments[pageIndex].onActivityResult(requestCode, resultCode, data);
			break;
		case ConstData.REQUESTCODE_PARENTFLUSH:
			fragments[pageIndex].onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		StaticData.SCREEN_WIDTH = savedInstanceState.getInt("screenwidth");
		StaticData.SCREEN_HEIGHT = savedInstanceState.getInt("screenheight");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("screenwidth", StaticData.SCREEN_WIDTH);
		savedInstanceState.putInt("screenheight", StaticData.SCREEN_HEIGHT);
		super.onSaveInstanceState(savedInstanceState);
	}

	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();
	/**
	 * 提供给Fragment通过getActivity()方法来注册自己的触摸事件的方法
	 * 
	 * @param listener
	 */
	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}
	/**
	 * 提供给Fragment通过getActivity()方法来取消注册自己的触摸事件的方法
	 * 
	 * @param listener
	 */
	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				boolean isFinish = intent.getBooleanExtra("isFinish", false);
				if (isFinish) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent i = new Intent(IndicatorActivity.this, AccLoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
			    			finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}, 50);
				}
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					toPage = bundle.getString("toPage");
					pageIndex = Integer.parseInt(toPage);

					if (pageIndex == 0) {
						StaticData.latLng = new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"));
						StaticData.latLngType = 2;
					} else if (pageIndex == 3) {
						index = bundle.getInt("index");
					}
					setData();
				}
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (StaticData.isUpDateInfo) {
			StaticData.isUpDateInfo = false;
			student = LocalUserService.getStudentInfo().get(0);
			setData();
		}
		if (StaticData.latLng != null) {
			showDetails(0, 0, 0);
			pageIndex = 0;
			ll_bottom_bar.setButtonDown(0);
		}
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int num = intent.getIntExtra("num", 0);
			ll_bottom_bar.setBtn4Num(num);
		}
	}
	
	protected void searchMessageRed() {
		ll_bottom_bar.setBtn4Num(0);
		List<com.brataro.safecampus.model.Message> list = getDBMessageList();
		for (com.brataro.safecampus.model.Message m : list) {
			if (m.getStatus() == 1) {
				ll_bottom_bar.setBtn4Num(1);
				break;
			}
		}
	}
	
	private List<com.brataro.safecampus.model.Message> getDBMessageList() {
		List<com.brataro.safecampus.model.Message> list = new ArrayList<com.brataro.safecampus.model.Message>();
		DatabaseManager mDatabaseManager = new DatabaseManager(this);
		list = mDatabaseManager.query();
		mDatabaseManager.closeDB();
		return list;
	}
}
