/*
 * Opens the in/out alarm list from the map, pages it, and checks that tapping a row moves the map
 * to that place. The first page holds 10 rows and a pull up adds a second page for 16 in all, each
 * row showing a direction and a place. A row with no position raises a toast. Row 0 closes the
 * list and, after the map refreshes, the camera sits at zoom 14 over a red pin whose info window
 * text equals its snippet, a date and time.
 */
package com.brataro.safecampus.activity.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.activity.indicator.MapTestBase;
import com.brataro.safecampus.activity.indicator.PositionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PointListActivityTest extends MapTestBase {

	/** Opens the list from the map and waits for its first page. */
	private static PointListActivity open(IndicatorActivity main) {
		click(main, R.id.rl_safe);
		PointListActivity screen = waitForNext(main, PointListActivity.class);
		// Every test therefore starts from a loaded first page, and the pull below can only add
		// rows.
		waitUntil("first page", () -> ((ListView) screen.findViewById(android.R.id.list)).getCount() == 10);
		return screen;
	}

	@Test
	public void inOutAlarmsPageAndShowOnTheMap() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		PointListActivity screen = open(main);
		ListView lv = screen.findViewById(android.R.id.list);
		pull(lv, false);
		waitUntil("second page", () -> lv.getCount() == 16);
		View first = row(lv, 0);
		assertText("进", first, R.id.tv_inout);
		assertText("阳光小学", first, R.id.tv_des);
		assertText("出", row(lv, 1), R.id.tv_inout);
		assertText("钢琴班", row(lv, 2), R.id.tv_des);

		tapRow(lv, 4);
		assertEquals("无法在地图上定位这个位置", ShadowToast.getTextOfLatestToast());
		tapRow(lv, 0);
		assertTrue(screen.isFinishing());
		comeBack(main, null);
		PositionFragment f = map(main);
		// The camera is read only after the refresh, so the zoom and target checked are those set
		// for the tapped row.
		awaitRefresh(f);
		CameraPosition view = aMap(f).getCameraPosition();
		Marker pin = await(f, "!进入阳光小学");
		assertEquals(14, view.zoom, 0);
		// A tolerance of 1e-5 degrees, roughly a metre, lets the camera target differ from the pin
		// by rounding only.
		assertEquals(pin.getPosition().latitude, view.target.latitude, 1e-5);
		assertEquals(pin.getPosition().longitude, view.target.longitude, 1e-5);
		assertTrue(hasIcon(pin, R.drawable.icon_redpin));
		assertTrue(pin.isInfoWindowShown());
		assertEquals(pin.getSnippet(), text(f.getView().findViewById(R.id.map), R.id.tv_content));
		// The snippet must be a four-digit year, two-digit month and day, then hours, minutes and
		// seconds, each two digits.
		assertTrue(pin.getSnippet().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void aFailedPullEndsTheRefresh() {
		pullsFail(open(loginAs("13800000001", "123456")).findViewById(android.R.id.list), true);
	}
}
