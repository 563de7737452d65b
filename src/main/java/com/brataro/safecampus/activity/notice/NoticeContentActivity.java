/*
 * Shows one notice received as the Serializable Intent extra "message", rendering its content as
 * HTML. It then marks the notice in the local database through markMessageRead and sets the shared
 * flag StaticData.isFlushNotice. setData and markMessageRead both dereference message, so the
 * extra must be present. Closing by the title button or the BACK key waits 50 ms and plays the
 * slide animation.
 */
package com.brataro.safecampus.activity.notice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.data.DatabaseManager;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Message;
import com.umeng.analytics.MobclickAgent;

/**
 * 通知正文
 */
public class NoticeContentActivity extends Activity {
	
	private TextView tv_edit_content;
	
	private Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_content);
		message = (Message) getIntent().getSerializableExtra("message");
		initView();
		setData();
		markMessageRead(message.getMessageId());
		// Set after the database update, on every opening of a notice.
		StaticData.isFlushNotice = true;
	}

	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("通知正文");
		tv_edit_content=(TextView)this.findViewById(R.id.tv_edit_content);
	}
	
	protected void setData() {
		// Html.fromHtml turns the markup into styled text.
		tv_edit_content.setText(Html.fromHtml(message.getContent()));
		if (message.getContent().contains("http://") || message.getContent().contains("https://")) {
			tv_edit_content.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	public void onTitleBack(View view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				NoticeContentActivity.this.finish();
				NoticeContentActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
			}
		}, 50);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK press closes the page; repeats go to super, which is skipped for the
		// first press.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					NoticeContentActivity.this.finish();
					NoticeContentActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
				}
			}, 50);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	// 将该消息在本地数据库中标记为已读
	private Message markMessageRead(String noticeId) {
		// A fresh DatabaseManager is opened for this single update and closed right after it.
		DatabaseManager mDatabaseManager = new DatabaseManager(this);
		mDatabaseManager.updateMessage(noticeId, 0);
		mDatabaseManager.closeDB();
		// Returns the activity's message field as it is, not a record read back from the database.
		return message;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking, matched in onPause.
		MobclickAgent.onPageStart("NoticeContentActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeContentActivity");
		MobclickAgent.onPause(this);
	}
}
