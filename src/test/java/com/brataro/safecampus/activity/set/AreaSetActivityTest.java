/*
 * Drives the area settings screen, which lists the school, the home, often-visited places and
 * danger zones. The screen is reached from the main screen's settings tab through the personal
 * settings screen. One test lists places and deletes one, one logs in against trimmed seed data,
 * and one taps a place to get back to the main map with that place's marker open.
 */
package com.brataro.safecampus.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.model.Marker;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.activity.indicator.MapTestBase;
import com.brataro.safecampus.activity.indicator.PositionFragment;
import com.brataro.safecampus.tool.SystemOrder;

import org.json.JSONObject;
import org.junit.Test;

public class AreaSetActivityTest extends MapTestBase {

	/**
	 * Walks tab 5, the settings entry and the area row. It returns only once the danger-zone list
	 * has rows, because the lists fill after the screen has opened.
	 */
	private static AreaSetActivity open(IndicatorActivity main) {
		click(main, R.id.ly_btn_5);
		click(main, R.id.ll_set);
		PersonalSetActivity set = waitForNext(main, PersonalSetActivity.class);
		click(set, R.id.rl_area);
		AreaSetActivity screen = waitForNext(set, AreaSetActivity.class);
		waitUntil("places", () -> ((ListView) screen.findViewById(R.id.sl_pos_danger)).getCount() > 0);
		return screen;
	}

	@Test
	public void placesAreListedAndDeleted() {
		AreaSetActivity screen = open(loginAs("13800000001", "123456"));
		View root = screen.getWindow().getDecorView();
		assertText("阳光小学", root, R.id.tv_school);
		assertText("深圳市福田区阳光路18号", root, R.id.tv_school_add);
		assertText("家", root, R.id.tv_home);
		assertText("深圳市福田区莲花路1号", root, R.id.tv_home_add);
		ListView often = screen.findViewById(R.id.sl_pos_often), danger = screen.findViewById(R.id.sl_pos_danger);
		assertEquals(2, often.getCount());
		// The often-visited list is sized to its rows at 59.5 dp each, so the two seeded places
		// give a height of dip2px(119).
		assertEquals(SystemOrder.dip2px(2 * 59.5f), often.getLayoutParams().height);
		assertText("外婆家", row(often, 0), R.id.tv_name);
		assertText("少年宫", row(often, 1), R.id.tv_name);
		assertText("深南大道施工区", row(danger, 0), R.id.tv_name);
		// Deletes the second often-visited place through its own delete view. The success toast is
		// not enough: the test also waits for the list to reload down to one row.
		row(often, 1).findViewById(R.id.tv_delete).performClick();
		waitForToast("成功删除");
		waitUntil("reload", () -> ((ListView) screen.findViewById(R.id.sl_pos_often)).getCount() == 1);
	}

	@Test
	public void aSchoolWithoutAPlaceAndAWatchWithoutAFixLeaveTheOtherPlacesListed() throws Exception {
		// The seed rows are changed before login, so the app loads them as edited. Barriers of
		// type "1" are dropped and every location's coordinates are set to 0, 0.
		rows("barriers").removeIf(b -> b.optString("barrier_type").equals("1"));
		for (JSONObject l : rows("locations")) {
			l.put("latitude", 0).put("longitude", 0);
		}
		AreaSetActivity screen = open(loginAs("13800000001", "123456"));
		// With those barriers gone, the school row falls back to the plain label "学校". The two
		// often-visited places are still listed.
		assertText("学校", screen.getWindow().getDecorView(), R.id.tv_school);
		assertEquals(2, ((ListView) screen.findViewById(R.id.sl_pos_often)).getCount());
	}

	@Test
	public void tappingAPlaceShowsItOnTheMap() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		// The map must already hold the "&外婆家" marker before the settings are opened. Later the
		// same marker is looked up to see whether its info window is shown.
		await(map(main), "&外婆家");
		AreaSetActivity screen = open(main);
		tapRow(screen.findViewById(R.id.sl_pos_often), 0);
		// Tapping a place does not act on the map directly; it starts IndicatorActivity. The
		// intent is handed back to the existing main screen with comeBack, and idle() then lets it
		// run.
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(IndicatorActivity.class.getName(), back.getComponent().getClassName());
		comeBack(main, back);
		idle();
		PositionFragment f = map(main);
		assertTrue(find(f, "&外婆家").isInfoWindowShown());
		assertText("外婆家", f.getView().findViewById(R.id.map), R.id.tv_title);
		// Besides the info window and its title, tab 1 must be highlighted, which shows that the
		// main screen switched back to its map tab.
		assertTrue(highlighted(main, R.id.iv_btn_1));
	}
}
