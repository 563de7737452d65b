/*
 * Shows a swipeable series of full-screen pictures. onCreate reads the URL list and start page
 * from the intent. ImagePagerAdapter builds one ImageView per page on demand, hands its URL to the
 * shared ImageLoader and removes the view when the pager drops the page. Page start and end, plus
 * resume and pause, are reported to MobclickAgent.
 */
package com.brataro.safecampus.activity.support;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.brataro.safecampus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Pages through full-size pictures: extras "image_urls" (an ArrayList of URLs) and "image_index"
 * (the page shown first).
 */
public class ImagePagerActivity extends Activity {

	private ViewPager pager;

	private ArrayList<String> urls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);
		// The list must be present, since getCount reads its size.
		urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Set after the adapter, because ViewPager ignores setCurrentItem while it has no adapter.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so a page matches its
			// view by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The view is added to the container first; the loader fills it in when the image
			// arrives.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(urls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned for this page.
			container.removeView((View) object);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImagePagerActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImagePagerActivity");
		MobclickAgent.onPause(this);
	}
}
