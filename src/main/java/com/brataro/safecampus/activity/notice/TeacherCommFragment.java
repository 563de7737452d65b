/*
 * Lists the notice types, syncs the selected child's notices from the server into the local table
 * and marks types that have unread notices. onCreateView builds the rows once and calls
 * setStudentIndex, which picks the child, shows the loading dialog and starts MessageTask. The
 * task's onPostExecute dismisses the dialog and calls showRed, which reads the table again,
 * toggles each row's mark and sends the count. Tapping a row opens ShowListActivity for that type,
 * and onResume recounts when StaticData.isFlushNotice is set.
 */
package com.brataro.safecampus.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.data.DatabaseManager;
import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Message;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 通知: one row per notice type with its unread mark from the local message table. Notices not
 * stored yet go into the table as unread; the unread count is broadcast to the bottom bar.
 */
public class TeacherCommFragment extends Fragment {
	/**
	 * TYPES and TITLES are parallel: index i gives a type's server code, its row title and its
	 * slot in reds.
	 */
	private static final String[] TYPES = { ConstData.MSG_TYPE_TEACHER, ConstData.MSG_TYPE_CLASS,
			ConstData.MSG_TYPE_SCHOOL, ConstData.MSG_TYPE_URGENT };
	private static final String[] TITLES = { "教师通知", "班级通知", "学校通知", "紧急通知" };
	/**
	 * Index into LocalUserService.getStudentInfo(); it stays 0 until setStudentIndex is called
	 * with another value, so a fresh view shows the first child.
	 */
	private int index;
	private View view;
	private LoadingDialog loadingDialog;
	private Student student;
	/**
	 * One mark per row, filled by initView in TYPES order; showRed indexes it the same way.
	 */
	private ImageView[] reds = new ImageView[TYPES.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the rows are built only once.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_teacher_comm, container, false);
			initView(inflater);
		}
		// A View can have only one parent; the kept view is detached from its previous container,
		// because adding it to a new one while attached throws IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Every onCreateView reloads notices for the current child.
		setStudentIndex(index);
		return view;
	}

	/**
	 * Only valid after onCreateView, since loadingDialog is created in initView.
	 */
	public void setStudentIndex(int index) {
		this.index = index;
		// getStudentInfo() must hold an entry at this index.
		student = LocalUserService.getStudentInfo().get(index);
		loadingDialog.show();
		new MessageTask().execute();
	}

	protected void initView(LayoutInflater inflater) {
		loadingDialog = LoadingDialog.createDialog(getActivity());
		LinearLayout ll_types = (LinearLayout) view.findViewById(R.id.ll_types);
		for (int i = 0; i < TYPES.length; i++) {
			// Copied into a final local so each row's listener refers to its own type.
			final int type = i;
			View row = inflater.inflate(R.layout.item_message, ll_types, false);
			((TextView) row.findViewById(R.id.tv_title)).setText(TITLES[i]);
			// Type rows show no date.
			row.findViewById(R.id.tv_date).setVisibility(View.GONE);
			reds[i] = (ImageView) row.findViewById(R.id.iv_red);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list activity starts 50 ms after the tap, then slides in from the right.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(getActivity(), ShowListActivity.class);
							intent.putExtra("msgtype", TYPES[type]);
							intent.putExtra("title", TITLES[type]);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}, 50);
				}
			});
			ll_types.addView(row);
		}
	}

	/**
	 * Shows each type's mark and broadcasts the number of unread notices in the table.
	 */
	protected void showRed() {
		// Counts unread notices, not rows: 2 unread teacher notices and 1 urgent one give num 3
		// while two rows show the mark.
		int num = 0;
		DatabaseManager mDatabaseManager = new DatabaseManager(getActivity());
		for (int i = 0; i < TYPES.length; i++) {
			boolean isRed = false;
			for (Message m : mDatabaseManager.queryforType(TYPES[i])) {
				if (m.getStatus() == 1) {
					isRed = true;
					num++;
				}
			}
			reds[i].setVisibility(isRed ? View.VISIBLE : View.GONE);
		}
		mDatabaseManager.closeDB();
		Intent intent = new Intent(IndicatorActivity.BROADCAST_ACTION);
		intent.putExtra("num", num);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Stores the child's notices that the table lacks, newest first in pages of 10. While the
	 * child's DB state is true every page is read once; after that reading stops at the first page
	 * holding a notice already stored.
	 */
	class MessageTask extends AsyncTask<Void, Void, Result<List<Message>>> {
		/**
		 * Both are captured when the task is built in setStudentIndex, so a later change of
		 * student does not affect a run already started.
		 */
		Context context = getActivity();
		String studentId = student.getStudentId();

		@Override
		protected Result<List<Message>> doInBackground(Void... params) {
			// The child id wrapped in brackets is sent as the request's ids parameter.
			String ids = "[" + studentId + "]";
			// True makes this run read every page. The state is set false only after all types
			// were read without a failed request, so later runs stop early.
			boolean storeAll = LocalUserService.getDBState(studentId);
			Result<List<Message>> result = null;
			DatabaseManager mDatabaseManager = new DatabaseManager(context);
			try {
				for (String type : TYPES) {
					// Each type starts paging from the current time; after each page the cursor
					// moves to that page's oldest createTime.
					String date = StringUtils.getStringDateLong();
					while (true) {
						result = UserService.getMessageList(ids, date, "10", type);
						// A failed request ends the whole sync at once; notices stored so far stay
						// in the table and the DB state is left unchanged.
						if (!result.isSuccess()) {
							return result;
						}
						List<Message> lm = result.getReturnObj();
						boolean isStored = false;
						for (Message m : lm) {
							// Stored ids keep their stored status; only new ids are added, with
							// status 1 (unread).
							if (mDatabaseManager.containsId(m.getMessageId())) {
								isStored = true;
							} else {
								mDatabaseManager.add(m.getMessageId(), type, m.getCreateTime(), 1);
							}
						}
						// Stops on a short page, when a stored notice was met and storeAll is
						// false, or when the oldest createTime equals the cursor, since asking
						// again would return the same page. Example: a first sync with pages of
						// 10, 10 and 4 makes three requests; a later sync whose first page holds a
						// stored id makes one.
						if (lm.size() < 10 || (isStored && !storeAll)
								|| lm.get(lm.size() - 1).getCreateTime().equals(date)) {
							break;
						}
						// The next request starts from this page's oldest creation time.
						date = lm.get(lm.size() - 1).getCreateTime();
					}
				}
			} finally {
				// Closed on every path, including the early return and exceptions.
				mDatabaseManager.closeDB();
			}
			LocalUserService.storeDBState(studentId, false);
			// Here result is the last page's response, which succeeded.
			return result;
		}

		@Override
		protected void onPostExecute(Result<List<Message>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// showRed still runs after a failure, so the marks reflect whatever was stored.
			if (!result.isSuccess()) {
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
			showRed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeacherCommFragment");
		// A notice was opened: its status changed in the table.
		if (StaticData.isFlushNotice && view != null) {
			StaticData.isFlushNotice = false;
			showRed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeacherCommFragment");
	}
}
