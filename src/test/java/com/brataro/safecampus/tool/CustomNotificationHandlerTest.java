/*
 * Plays taps on push notifications through the push agent's click handler and checks which tab the
 * main screen shows once it gets the started intent. Type 5 with subclass 2 opens the notices on
 * their second page, and type 4 opens the in-and-out records. Type 1 with coordinates highlights
 * the map tab and centres the camera on those coordinates.
 */
package com.brataro.safecampus.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.amap.api.maps2d.model.LatLng;
import com.brataro.safecampus.R;
import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.activity.indicator.InoutFragment;
import com.brataro.safecampus.activity.indicator.MapTestBase;
import com.brataro.safecampus.activity.indicator.NoticeFragment;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomNotificationHandlerTest extends MapTestBase {

	/** Plays a tap on a push notification with these extras and returns the screen it starts. */
	private static Intent push(String... extras) {
		// Extras come as key, value pairs, so an odd count would throw
		// ArrayIndexOutOfBoundsException on the last key.
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < extras.length; i += 2)
			map.put(extras[i], extras[i + 1]);
		Application app = RuntimeEnvironment.getApplication();
		// launchApp is given a UMessage built from the map. The intent it starts through the
		// application must target IndicatorActivity.
		SafeCampusApp.getInstance().mPushAgent.getNotificationClickHandler().launchApp(app, new UMessage(map));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(IndicatorActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void pushesOpenTheTabTheyName() {
		// This test logs in as parent 13800000006, not the 13800000001 used in the other tests.
		IndicatorActivity main = loginAs("13800000006", "123456");
		click(main, R.id.ly_btn_5);
		// comeBack hands the push intent to the running main screen. idle() then lets the tab
		// switch finish before the shown fragment is checked.
		comeBack(main, push("type", "5", "subclass", "2"));
		idle();
		NoticeFragment notices = shown(main, NoticeFragment.class);
		assertEquals(1, ((ViewPager) notices.getView().findViewById(R.id.pager)).getCurrentItem());
		comeBack(main, push("type", "4", "subclass", "1"));
		idle();
		shown(main, InoutFragment.class);
		Intent alarm = push("type", "1", "subclass", "1", "latitude", "22.54", "longitude", "114.055");
		// The coordinates arrive as strings in the push but travel on as double extras.
		assertEquals(22.54, alarm.getDoubleExtra("latitude", 0), 0);
		comeBack(main, alarm);
		idle();
		assertTrue(highlighted(main, R.id.iv_btn_1));
		LatLng centre = aMap(map(main)).getCameraPosition().target;
		// The camera target must match the pushed point within 1e-4 degrees, so 22.54, 114.055
		// lands within about ten metres.
		assertEquals(22.54, centre.latitude, 1e-4);
		assertEquals(114.055, centre.longitude, 1e-4);
	}
}
