/*
 * Opens the danger list from the map and checks its rows and what a tap does. Rows show an SOS
 * place as coordinates or a base station, an in/out event, or a low-battery warning with its icon,
 * and a pull up grows the list from 10 to 13 rows. A row that cannot be placed raises a toast,
 * while one that can closes the screen and leaves a red SOS pin with its info window open. The
 * second test ends the server session so that the first load fails, then checks that pulling the
 * empty list asks again.
 */
package com.brataro.safecampus.activity.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps2d.model.Marker;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.activity.indicator.MapTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PointDangerListActivityTest extends MapTestBase {

	private static PointDangerListActivity open(IndicatorActivity main) {
		click(main, R.id.rl_danger);
		return waitForNext(main, PointDangerListActivity.class);
	}

	@Test
	public void sosAndBatteryAlarmsShowTheirPlaceAndPin() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		PointDangerListActivity screen = open(main);
		ListView lv = screen.findViewById(android.R.id.list);
		// The wait needs both the full first page and row 3's danger text before any row is read.
		waitUntil("SOS places", () -> lv.getCount() == 10 && text(row(lv, 3), R.id.tv_des).startsWith("危险！"));
		assertText("危险！张小明在北纬22.54000 东经114.05500附近", row(lv, 0), R.id.tv_des);
		assertText("张小红进", row(lv, 1), R.id.tv_inout);
		assertText("福田河", row(lv, 1), R.id.tv_des);
		View battery = row(lv, 2);
		assertText("张小红的手表电量低于30%，请及时充电", battery, R.id.tv_des);
		assertEquals(View.VISIBLE, battery.findViewById(R.id.iv_logo_battery).getVisibility());
		assertText("危险！张小红在基站(9520,3801)附近", row(lv, 3), R.id.tv_des);
		pull(lv, false);
		waitUntil("second page", () -> lv.getCount() == 13);

		tapRow(lv, 3);
		assertEquals("无法在地图上定位这个位置", ShadowToast.getTextOfLatestToast());
		tapRow(lv, 0);
		assertTrue(screen.isFinishing());
		// Once the list screen finishes, control returns to the main screen, and the pin is
		// awaited on its map fragment by the title string given.
		comeBack(main, null);
		Marker pin = await(map(main), "!SOS告警");
		assertTrue(hasIcon(pin, R.drawable.icon_redpin));
		assertTrue(pin.isInfoWindowShown());
	}

	@Test
	public void pullingUpAnEmptyListAsksForTheFirstPageAgain() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		await(map(main), "~张小红");
		// The reset happens only after the map has shown a pin, so the login itself succeeded and
		// only the list request meets the expired-login toast.
		server.reset();
		PointDangerListActivity screen = open(main);
		waitForToast("登录已过期，请重新登录");
		ListView lv = screen.findViewById(android.R.id.list);
		assertEquals(0, lv.getCount());
		// The toast count is taken before the pull, so a second toast with the same text can be
		// told apart from the first.
		int shown = ShadowToast.shownToastCount();
		pull(lv, false);
		waitUntil("a second reply", () -> ShadowToast.shownToastCount() == shown + 1);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(((ViewGroup) lv.getParent()).getChildAt(2).isShown());
	}
}
