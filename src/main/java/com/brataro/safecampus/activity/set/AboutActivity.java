/*
 * Shows the About screen: a banner scaled to the screen width, the text from
 * SystemOrder.getAppInfo(), and three rows that each open LocalFileLoadActivity on a raw text
 * resource. The version row runs an update check through UmengUpdateAgent and handles the answer
 * in a listener. Every exit and launch is posted 50 ms later on a Handler and paired with a slide
 * animation. onResume and onPause report the page to MobclickAgent.
 */
package com.brataro.safecampus.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.support.LocalFileLoadActivity;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.tool.SystemOrder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_bg, rl_version;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initView();
		setData();
	}

	/**
	 * Must run after setContentView, because every lookup reads the inflated layout; setData then
	 * relies on tv_version being set here.
	 */
	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.text_set_about));

		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		// The cast works only while rl_bg sits directly in a LinearLayout; any other parent makes
		// it throw ClassCastException.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_bg.getLayoutParams(); // 取控件当前的布局参数
		linearParams.width = StaticData.SCREEN_WIDTH;
		// Integer math truncates, so a 1080-pixel width gives 1080 * 238 / 541 = 475 pixels.
		linearParams.height = linearParams.width * 238 / 541; // 按背景图宽高比设置高度
		rl_bg.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		tv_version = (TextView) findViewById(R.id.tv_version);

		rl_version = (RelativeLayout) findViewById(R.id.rl_version);

		findViewById(R.id.rl_introduce).setOnClickListener(this);
		findViewById(R.id.rl_help).setOnClickListener(this);
		findViewById(R.id.rl_service).setOnClickListener(this);
		rl_version.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener is registered before forceUpdate so that this check's result
				// reaches it; status codes other than 0 and 1 are ignored.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(AboutActivity.this, "当前已是最新版", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				});
				UmengUpdateAgent.forceUpdate(AboutActivity.this);
			}
		});
	}

	protected void setData() {
		tv_version.setText(SystemOrder.getAppInfo());
	}

	public void onTitleBack(View v) {

		// Finishing is deferred 50 ms and then followed by the slide-out animation; onKeyDown
		// repeats these steps for the Back key.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				AboutActivity.this.finish();
				AboutActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}, 50);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a Back press is handled, since holding the key raises the repeat
		// count; repeats and all other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			new Handler().postDelayed(new Runnable() {
				public void run() {
					AboutActivity.this.finish();
					AboutActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}, 50);

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// All three rows pass the raw resource id under "fileid" and a title string; the help row
		// also passes "type" 1 and a pixel text size from R.dimen.text_small.
		switch (view.getId()) {
		case R.id.rl_introduce:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(AboutActivity.this, LocalFileLoadActivity.class);
					intent.putExtra("fileid", R.raw.introduction);
					intent.putExtra("title", getResources().getString(R.string.text_introduce));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_help:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(AboutActivity.this, LocalFileLoadActivity.class);
					intent.putExtra("fileid", R.raw.feedback);
					intent.putExtra("type", 1);
					intent.putExtra("title", getResources().getString(R.string.text_help));
					intent.putExtra("textsize", getResources().getDimensionPixelSize(R.dimen.text_small));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}, 50);
			break;
		case R.id.rl_service:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(AboutActivity.this, LocalFileLoadActivity.class);
					intent.putExtra("fileid", R.raw.eula);
					intent.putExtra("title", getResources().getString(R.string.text_title_role));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}, 50);
			break;

		default:
			break;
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

	public void onResume() {
		super.onResume();
		// The page name here must match the one given to onPageEnd in onPause so the two calls
		// pair up.
		MobclickAgent.onPageStart("AboutActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutActivity");
		MobclickAgent.onPause(this);
	}

}
