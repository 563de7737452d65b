/*
 * Shows the parent a chat list with one row per teacher of their children, backed by the RongIM
 * client. On creation, a TeacherListTask fetches the teachers for students whose parent matches
 * the logged-in parent. It deduplicates them by teacher id into teacherMap and rebuilds talklist
 * with each teacher's unread flag and latest message. The adapter is refilled from talklist after
 * each fetch and again in onActivityResult. Every chat is keyed by the user id "t" plus the
 * teacher's telephone, which the row click, the unread and message queries and getUserInfo all
 * build the same way.
 */
package com.brataro.safecampus.activity.indicator;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.TalkAdapter;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.Talk;
import com.brataro.safecampus.model.Teacher;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase.Mode;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase.OnRefreshListener;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshListView;
import com.brataro.safecampus.utils.Result;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

public class TalkFragment extends Fragment implements RongIM.UserInfoProvider {

	/**
	 * Keyed by teacher id, with insertion order kept, so rows follow the order teachers first
	 * arrived and a teacher returned twice yields one row.
	 */
	private LinkedHashMap<String, Teacher> teacherMap = new LinkedHashMap<String, Teacher>();
	/**
	 * Rows shown by the adapter; rebuilt from teacherMap on each successful fetch and read by
	 * getUserInfo to resolve chat user ids.
	 */
	private List<Talk> talklist= new ArrayList<Talk>();

	/**
	 * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
	 */
	private View view;
	private TalkAdapter adapter;
	private PullToRefreshListView lv_info;
	private TextView tv_nodata;
	private LoadingDialog loadingDialog;
	/**
	 * Local student records; doInBackground filters them by the current parent to build the id
	 * list.
	 */
	private List<Student> students;
	private List<Teacher> teacherList=new ArrayList<Teacher>();

	public TalkFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_inout, container, false);
		}
		students = LocalUserService.getStudentInfo();
		// initView must run before show(), since it is what creates loadingDialog.
		initView();
		setData();
		loadingDialog.show();
		// The task dismisses the dialog when it finishes, whether the fetch succeeds or fails.
		new TeacherListTask().execute();

		// Registers this fragment so RongIM can ask getUserInfo for teacher names and avatars.
		RongIM.setUserInfoProvider(this, true);
		return view;
	}

	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(getActivity());
		((TextView) view.findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.title_talk));
		lv_info = (PullToRefreshListView) view.findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_info.setMode(Mode.PULL_DOWN_TO_REFRESH);
		adapter = new TalkAdapter(getActivity());
		lv_info.setAdapter(adapter);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		lv_info.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's Talk is read from the clicked view's tag_first tag, and the target id
				// uses the same "t"+telephone form as the unread queries.
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(getActivity(), "t"+((Talk) view.getTag(R.id.tag_first)).getTeacher().getTelephone(),
							((Talk) view.getTag(R.id.tag_first)).getTeacher().getTeacherName());
				}
			}
		});
		lv_info.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The list allows only pull-down, so this is the branch that runs; clearing
				// teacherMap first lets the refetch drop teachers no longer returned.
				if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
					teacherMap.clear();
					new TeacherListTask().execute();
				}
			}
		});
		// Non-main parents get the notice text in place of the list, though the teacher fetch
		// started in onCreateView still runs for them.
		if (!LocalUserService.getIsMainParent()) {
			lv_info.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("您没有使用即时通讯功能的权限");
		}

	}

	protected void setData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TalkFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TalkFragment");
	}

	/**
	 * Resolves a RongIM user id by scanning talklist for the teacher whose "t"+telephone equals
	 * it; returns null when talklist is empty or no teacher matches, for example before the first
	 * fetch completes.
	 */
	@Override
	public UserInfo getUserInfo(String userId) {
		if (talklist != null && !talklist.isEmpty()) {			
			for (Talk t : talklist) {
				if (t.getTeacher() != null
						&& ("t"+t.getTeacher().getTelephone()).equals(userId)) {
					// The avatar URL carries the login token and the teacher id as query
					// parameters.
					String imgUrl = HttpUrl.HOST + "/adtservice/p/teacherHead?token="+LocalUserService.getToken()+"&teacherId="+t.getTeacher().getTeacherId();
					return new UserInfo(userId, t
							.getTeacher().getTeacherName(), Uri.parse(imgUrl));
				}
			}
		}
		return null;
	}

	/**
	 * Refreshes each row's unread flag and latest message preview when a result comes back;
	 * requestCode and resultCode are not looked at.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (adapter != null && talklist != null) {
			for (Talk talk : talklist) {
				int count = RongIM.getInstance().getRongIMClient()
						.getUnreadCount(ConversationType.PRIVATE,
								"t"+talk.getTeacher().getTelephone());
				// Any unread count above zero marks the row; zero clears a flag left from an
				// earlier pass.
				if (count > 0) {
					talk.setUnread(true);
				} else {
					talk.setUnread(false);
				}
				List<Message> mglist = RongIM.getInstance().getRongIMClient()
						.getLatestMessages(ConversationType.PRIVATE,"t"+ talk.getTeacher().getTelephone(), 1);
				// Only the single newest message is fetched; rows with no history keep their
				// previous text and time.
				if (mglist != null && mglist.size() > 0) {
					MessageContent messageContent = mglist.get(0).getContent();
					talk.setTalkStr(getMessageContent(messageContent));
					// The time is stored as the sent-time number turned into a string.
					talk.setTime(mglist.get(0).getSentTime() + "");
				}
			}
			// The adapter is cleared before re-adding so rows are not duplicated.
			adapter.clear();
			adapter.addList(talklist);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps a message to preview text: text messages show their own content, image, voice, rich and
	 * notification messages show a bracketed label, and any other type falls to the location
	 * label.
	 */
	public String getMessageContent(MessageContent messageContent) {
		String content;
		if (messageContent instanceof TextMessage) {// 文本消息
			TextMessage textMessage = (TextMessage) messageContent;
			content = textMessage.getContent();
		} else if (messageContent instanceof ImageMessage) {// 图片消息
			content = "[图片消息]";
		} else if (messageContent instanceof VoiceMessage) {// 语音消息
			content = "[语音消息]";
		} else if (messageContent instanceof RichContentMessage) {// 图文消息
			content = "[图文消息]";
		} else if (messageContent instanceof InformationNotificationMessage) {// 小灰条消息
			content = "[小灰条消息]";
		} else {
			content = "[位置消息]";
		}
		return content;
	}
	/**
	 * Fetches the teachers for the current parent's children off the main thread and rebuilds the
	 * chat rows on completion.
	 */
	class TeacherListTask extends
			AsyncTask<String, Void, Result<List<Teacher>>> {

		@Override
		protected Result<List<Teacher>> doInBackground(String... params) {
			// Builds a bracketed, comma-separated id list: for matching students 5 and 7 it grows
			// to "[5,7," and the trailing comma is then cut to give "[5,7]".
			String ids = "[";
			for (Student s : students) {
				// Only students whose parent id equals the logged-in parent's id are included.
				if (s.getParent().getParentId()
						.equals(LocalUserService.getParentInfo().getParentId())) {
					ids += s.getStudentId()+",";
				}
			}
			ids = ids.substring(0, ids.length() - 1);
			ids += "]";
			return UserService.getTeacherList2(ids);
		}

		@Override
		protected void onPostExecute(Result<List<Teacher>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				teacherList = result.getReturnObj();
				for (Teacher t : teacherList) {
					// A teacher id already in the map keeps its first Teacher object, so repeats
					// within this result or from earlier fetches are skipped.
					if (!teacherMap.containsKey(t.getTeacherId())) {
						teacherMap.put(t.getTeacherId(), t);
					}
				}
				// talklist is rebuilt from the whole map, so it holds every teacher gathered since
				// the map was last cleared, not just this result.
				talklist.clear();
				Iterator<Entry<String, Teacher>> iter = teacherMap.entrySet().iterator();
				while (iter.hasNext()) {// 进行遍历
					Entry<String, Teacher> entry = iter.next();// 取得一个map节点
					Teacher val = entry.getValue();// 得到该节点的具体教师实体
					Talk talk = new Talk();
					talk.setTeacher(val);
					talklist.add(talk);
				}
				for (Talk talk : talklist) {
					int count = 0;
					// When the RongIM client is null, the row is shown as read with no preview.
					if (RongIM.getInstance().getRongIMClient() != null) {
						count = RongIM.getInstance().getRongIMClient()
								.getUnreadCount(ConversationType.PRIVATE,
										"t"+talk.getTeacher().getTelephone());
					}
					if (count > 0) {
						talk.setUnread(true);
					} else {
						talk.setUnread(false);
					}
					List<Message> mglist = null;
					if (RongIM.getInstance().getRongIMClient() != null) {
						mglist = RongIM.getInstance().getRongIMClient()
								.getLatestMessages(ConversationType.PRIVATE,
										"t"+talk.getTeacher().getTelephone(), 1);
					}
					if (mglist != null && mglist.size() > 0) {
						MessageContent messageContent = mglist.get(0)
								.getContent();
						talk.setTalkStr(getMessageContent(messageContent));
						talk.setTime(mglist.get(0).getSentTime() + "");
					}
				}
				adapter.clear();
				adapter.addList(talklist);
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh animation; the failure branch does the same.
				lv_info.onRefreshComplete();
			}else{
				lv_info.onRefreshComplete();
				// The toast is skipped when the fragment is no longer attached to an activity.
				if (getActivity() != null)
					Toast.makeText(getActivity(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
			}
		}

	}
}
