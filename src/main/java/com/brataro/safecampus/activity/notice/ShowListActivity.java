/*
 * Shows a pull-to-refresh list of messages of one type for the student chosen by
 * StaticData.notice_student_index, fetched ten at a time through UserService.getMessageList.
 * onCreate reads the type from the "msgtype" extra and starts a first MessageListTask with the
 * loading dialog shown. Later pulls start new tasks: 0 reloads from the current time and 1 appends
 * older pages. Every task writes into the shared list, refills the adapter from it, and sets a red
 * flag on messages whose local database record has status 1. Tapping a row opens
 * NoticeContentActivity and clears that flag in memory.
 */
package com.brataro.safecampus.activity.notice;

import android.app.Activity;
import android.content.Intent;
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

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.MessageAdapter;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.data.DatabaseManager;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Message;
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

public class ShowListActivity extends Activity {

	private LoadingDialog loadingDialog;
	private Student student;
	private PullToRefreshListView lv_info;
	/**
	 * Holds the messages gathered across pages; the adapter is cleared and refilled from this list
	 * after each load, so it decides what is shown.
	 */
	private List<Message> list;
	private MessageAdapter adapter;
	private String msgtype;//消息类型
	private TextView tv_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_show);
		student = LocalUserService.getStudentInfo().get(StaticData.notice_student_index);
		initView();
		setData();
		// The dialog is shown only for the first load, but every task's onPostExecute dismisses
		// it.
		loadingDialog.show();
		// This is assigned after initView has registered the refresh listener, which works because
		// the listener reads the field only when a pull happens.
		msgtype = getIntent().getStringExtra("msgtype");
		new MessageListTask(0).execute(msgtype);
	}
	
	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(this);
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
		lv_info = (PullToRefreshListView)findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// BOTH allows pulling down at the top and up at the bottom; onRefresh tells them apart by
		// the current mode.
		lv_info.setMode(Mode.BOTH);
		adapter = new MessageAdapter(this);
		list = new ArrayList<Message>();
		lv_info.setAdapter(adapter);

		lv_info.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the header with the current date and time as the last update before
				// starting the task.
				String label = DateUtils.formatDateTime(ShowListActivity.this, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)){//下拉刷新
					new MessageListTask(0).execute(msgtype);
				}else{//上拉加载
					new MessageListTask(1).execute(msgtype);
				}
			}
		});
		
		lv_info.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
                // The work is deferred by 50 ms on a new Handler; the row view is captured as
                // final for the delayed run.
                new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The Message is taken from the row view's tag under R.id.tag_first, not
						// looked up in list by position.
						Message message = (Message)view.getTag(R.id.tag_first);
						Intent intent = new Intent(ShowListActivity.this, NoticeContentActivity.class);
						intent.putExtra("message", message);
						ShowListActivity.this.startActivity(intent);
						ShowListActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						// Clears the red mark only in memory; no database status is changed here,
						// so a later reload marks the message again if its record still has status
						// 1.
						message.isShowRed = false;
						adapter.notifyDataSetChanged();
					}
				}, 50);
			}
		});
		
	}
	
	protected void setData() {
		
	}
	
	/**
	 * Public with a single View parameter, the signature Android uses for click handlers named in
	 * a layout; it closes the screen the same way as the back key.
	 */
	public void onTitleBack(View v) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ShowListActivity.this.finish();
				ShowListActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only a first, non-repeated back press schedules the delayed finish with the reverse
		// slide and returns false; held-key repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ShowListActivity.this.finish();
					ShowListActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}, 50);
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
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
		// Page tracking starts on resume and ends on pause under the class name, so each visible
		// period is recorded as one pair.
		MobclickAgent.onPageStart("ShowListActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShowListActivity");
		MobclickAgent.onPause(this);
	}
	
	//==================后台任务===============================
	/**
	 * 信息列表读取任务
	 */
	class MessageListTask extends AsyncTask<String, Void, Result<List<Message>>>{
		/**
		 * Any value other than 0 is treated as load-more in doInBackground.
		 */
		int type;//0下拉刷新，1上拉加载
		String msg_type;
		public MessageListTask(int type) {
			super();
			this.type = type;
		}
		@Override
		protected Result<List<Message>> doInBackground(String... params) {
			// The student id is sent as a one-element bracketed list, so an id of 42 becomes
			// "[42]".
			String ids = "[" + student.getStudentId() + "]";
			String date;
			// A reload asks for messages up to the current time. Load-more uses the createTime of
			// the last message in list as the cursor, and falls back to the current time when the
			// list is empty.
			if(type == 0){
				date = StringUtils.getStringDateLong();
			}else{
				if(list.size() > 0){
					date = list.get(list.size()-1).getCreateTime();
				}else{
					date = StringUtils.getStringDateLong();
				}
			}
			msg_type = params[0];
			// The page size is fixed at "10".
			return UserService.getMessageList(ids, date, "10", params[0]);
		}
		@Override
		protected void onPostExecute(Result<List<Message>> result) {
			super.onPostExecute(result);
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			
			if (result.isSuccess()) {
				List<Message> lm = result.getReturnObj();
				// With type 0 the list is cleared before the new page is added, so a reload
				// replaces the contents while type 1 appends to them.
				if(type == 0){
					list.clear();
				}
				// Each returned message causes its own database open, query and close through
				// getDBMessage, all on the main thread because onPostExecute runs there.
				for(Message m : lm){
					Message dbMessage = getDBMessage(m.getMessageId());
					if(dbMessage != null && dbMessage.getStatus() == 1)
						m.isShowRed = true;
				}
				list.addAll(lm);
				adapter.clear();
				adapter.addList(list);
				adapter.notifyDataSetChanged();
				lv_info.onRefreshComplete();
				// When the merged list is empty, the list view is hidden and the no-data text is
				// shown in its place.
				if(list.isEmpty()){
					tv_nodata.setVisibility(View.VISIBLE);
					lv_info.setVisibility(View.GONE);
				}else{
					tv_nodata.setVisibility(View.GONE);
					lv_info.setVisibility(View.VISIBLE);
				}
			} else {
				// On failure the refresh indicator is still ended and the server's message is
				// shown in a toast; the current list is left as it was.
				lv_info.onRefreshComplete();
				Toast.makeText(ShowListActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/****
	 * 从数据库中获得相关信息，读取状态等信息
	 * @param msgid
	 */
	private Message getDBMessage(String msgid){
		// Opens a fresh DatabaseManager for each lookup and closes it before returning. The caller
		// treats a null result as a message unknown to the database.
		DatabaseManager mDatabaseManager = new DatabaseManager(this);
		Message message = mDatabaseManager.queryMessage(msgid);
		mDatabaseManager.closeDB();
		return message;
	}

}
