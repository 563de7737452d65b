/*
 * Opens the records tab, taps a picture in a day's grid and checks that the image viewer receives
 * that day's original-size picture URLs, opens at the tapped one and moves on by one page after a
 * swipe.
 */
package com.brataro.safecampus.activity.support;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.tool.LocalUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ImagePagerActivityTest extends AppTestBase {

	@Test
	public void tappingAPictureOpensTheDaysPicturesAtItAndSwipes() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		click(main, R.id.ly_btn_2);
		// The records list is found through the fragment at index 1 in the fragment manager. The
		// test waits for more than one child row because it uses the row at position 1.
		ListView days = (ListView) main.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(android.R.id.list);
		waitUntil("the records", () -> days.getChildCount() > 1);
		GridView grid = (GridView) days.getChildAt(1).findViewById(R.id.gv_inout);
		// Taps the third picture, at position 2, in that row's grid.
		grid.performItemClick(grid.getChildAt(2), 2, 2);

		ImagePagerActivity viewer = waitForNext(main, ImagePagerActivity.class);
		List<String> urls = new ArrayList<>();
		// The viewer gets four pictures, r2_1, r2_2, r3_1 and r3_2, each as the record-picture URL
		// with "/original", the token and the file name. Position 2, r3_1, is the one tapped.
		for (String pic : Arrays.asList("r2_1", "r2_2", "r3_1", "r3_2")) {
			urls.add(HttpUrl.STUDENT_RECORD_PIC + "/original?token=" + LocalUserService.getToken() + "&pic=" + pic + ".jpg");
		}
		assertEquals(urls, viewer.getIntent().getSerializableExtra("image_urls"));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// A fake drag of −200 px, leftward, must settle on the next page, 3, once idle() has run
		// the settling.
		pager.beginFakeDrag();
		pager.fakeDragBy(-200);
		pager.endFakeDrag();
		idle();
		assertEquals(3, pager.getCurrentItem());
	}
}
