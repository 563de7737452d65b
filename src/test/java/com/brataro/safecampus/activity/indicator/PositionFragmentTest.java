/*
 * Tests the map tab for the first parent: child markers with battery and info windows, geofence
 * icons, adding, editing, calling and deleting places, tracks, and the periodic refresh. Marker
 * titles carry a prefix that find matches by contains: "~" marks a child, "&" a parent's place,
 * and "^" a track point. open waits for the school and both children and then for one refresh, so
 * later checks are not raced by the periodic reload replacing markers.
 */
package com.brataro.safecampus.activity.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.Marker;
import com.brataro.safecampus.R;
import com.brataro.safecampus.ui.BarrierInfoDialog;
import com.brataro.safecampus.ui.SelectStudentGridDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PositionFragmentTest extends MapTestBase {

	private PositionFragment open() {
		PositionFragment f = map(loginAs("13800000001", "123456"));
		await(f, "阳光小学");
		await(f, "~张小红");
		await(f, "~张小明");
		awaitRefresh(f);
		return f;
	}

	/** Holds a finger on the middle of the map for 1.5 s, and returns the place dialog it opens. */
	private static Dialog longPress(PositionFragment f) {
		View map = f.getView().findViewById(R.id.map);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// The centre of the map view is taken in window coordinates because the events are sent
		// through the activity.
		float x = at[0] + map.getWidth() / 2f, y = at[1] + map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		f.getActivity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time t. Idling 1.5 s between down and up lets long-press
		// detection fire on the looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		f.getActivity().dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
		return dialog(BarrierInfoDialog.class);
	}

	@Test
	public void childrenShowOnTheMapWithTheirPlaceAndBattery() {
		PositionFragment f = open();
		Marker red = find(f, "~张小红"), blue = find(f, "~张小明");
		assertTrue(hasIcon(red, R.drawable.icon_kid_red));
		assertTrue(hasIcon(blue, R.drawable.icon_kid_blue));
		View w = tap(f, red);
		assertText("张小红", w, R.id.tv_title);
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd"));
		// Only today's month-day and a space are checked, so the time part may vary.
		assertTrue(text(w, R.id.tv_time).startsWith("定位时间:" + today + " "));
		assertText("北纬22.55050 东经114.07550附近", w, R.id.tv_content);
		assertEquals(View.VISIBLE, w.findViewById(R.id.rl_battery).getVisibility());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.tv_show_dialog).getVisibility());
		// The last circle in studentCircle is expected to belong to the tapped child: radius 150,
		// centred on her marker.
		List<Circle> circles = ReflectionHelpers.getField(f, "studentCircle");
		assertEquals(150, circles.get(circles.size() - 1).getRadius(), 0);
		assertEquals(red.getPosition(), circles.get(circles.size() - 1).getCenter());

		LinearLayout heads = f.getView().findViewById(R.id.ll_student_info);
		assertEquals(2, heads.getChildCount());
		// Tapping the first head hides 张小明. Locating again keeps him hidden while 张小红 returns, and
		// a second tap brings him back.
		heads.getChildAt(0).performClick();
		waitUntil("张小明 hidden", () -> find(f, "~张小明") == null && find(f, "~张小红") != null);
		click(f.getActivity(), R.id.rl_position);
		await(f, "~张小红");
		assertNull(find(f, "~张小明"));
		heads.getChildAt(0).performClick();
		await(f, "~张小明");
	}

	@Test
	public void geofencesShowWithTheirIconsAndInfoWindows() {
		PositionFragment f = open();
		assertTrue(hasIcon(find(f, "阳光小学"), R.drawable.icon_map_school));
		assertTrue(hasIcon(find(f, "深南大道施工区"), R.drawable.icon_map_danger));
		assertTrue(hasIcon(find(f, "&家"), R.drawable.icon_map_home));
		assertTrue(hasIcon(find(f, "&钢琴班"), R.drawable.icon_map_building));
		View w = tap(f, find(f, "&外婆家"));
		assertText("外婆家", w, R.id.tv_title);
		assertText("深圳市福田区香蜜湖路7号", w, R.id.tv_content);
		assertNotNull(w.findViewById(R.id.btn_edit));
		w = tap(f, find(f, "明德中学"));
		assertText("明德中学", w, R.id.tv_title);
		assertNull(w.findViewById(R.id.btn_edit));
	}

	@Test
	public void longPressAddsAPlace() {
		PositionFragment f = open();
		Dialog d = longPress(f);
		assertTrue(text(d.getWindow().getDecorView(), R.id.tv_add).matches("北纬22\\.\\d{5} 东经114\\.\\d{5}附近"));
		d.findViewById(R.id.tv_home).performClick();
		// A home place already exists, so choosing home is refused. A name is required before
		// saving, and a 500 radius is chosen before the final confirm.
		assertEquals("不能设定多个地址为家", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.tv_true).performClick();
		assertEquals("请填写地址名称", ShadowToast.getTextOfLatestToast());
		((TextView) d.findViewById(R.id.et_add_name)).setText("补习班");
		d.findViewById(R.id.tv_500).performClick();
		d.findViewById(R.id.tv_true).performClick();
		waitForToast("添加成功");
		assertTrue(hasIcon(await(f, "&补习班"), R.drawable.icon_map_building));
	}

	@Test
	public void parentPlaceIsEditedCalledAndDeleted() {
		PositionFragment f = open();
		View w = tap(f, find(f, "&外婆家"));
		w.findViewById(R.id.btn_edit).performClick();
		Dialog d = dialog(BarrierInfoDialog.class);
		assertText("外婆家", d.getWindow().getDecorView(), R.id.et_add_name);
		((TextView) d.findViewById(R.id.et_add_name)).setText("姥姥家");
		d.findViewById(R.id.tv_true).performClick();
		waitForToast("修改成功");
		w = tap(f, await(f, "&姥姥家"));
		w.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The edited place's phone becomes a tel: dial intent. 少年宫 has no phone, so calling it
		// only shows a toast.
		assertEquals("tel:13800000009", dial.getDataString());
		w = tap(f, find(f, "&少年宫"));
		w.findViewById(R.id.btn_call).performClick();
		assertEquals("此电子围栏没有电话号码", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.btn_del).performClick();
		AlertDialog confirm = dialog(AlertDialog.class);
		// In this confirm dialog the negative button performs the delete.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("成功删除");
		waitUntil("少年宫 gone", () -> find(f, "&少年宫") == null && find(f, "&姥姥家") != null);
	}

	@Test
	public void trackOfAChosenChildShowsAndHides() {
		PositionFragment f = open();
		click(f.getActivity(), R.id.rl_locus);
		GridView grid = dialog(SelectStudentGridDialog.class).findViewById(R.id.gv_students);
		// The child at grid position 1 has no track. Position 0 has one, whose start, end and
		// middle points and last position show as markers along with a polyline.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		waitForToast("暂无轨迹显示");
		click(f.getActivity(), R.id.rl_position);
		await(f, "~张小明");
		click(f.getActivity(), R.id.rl_locus);
		grid = dialog(SelectStudentGridDialog.class).findViewById(R.id.gv_students);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitForToast("获取轨迹成功");
		assertTrue(hasIcon(find(f, "^11."), R.drawable.annotation_track_start));
		assertTrue(hasIcon(find(f, "^18."), R.drawable.annotation_track_end));
		assertNotNull(find(f, "^23."));
		assertNotNull(find(f, "最后位置"));
		assertNotNull(ReflectionHelpers.getField(f, "polyline"));
		// Pressing the track button again clears the polyline, and the usual markers and children
		// return.
		click(f.getActivity(), R.id.rl_locus);
		assertNull(ReflectionHelpers.getField(f, "polyline"));
		waitUntil("track gone", () -> find(f, "^11.") == null && find(f, "阳光小学") != null);
		await(f, "~张小红");
	}

	@Test
	public void aReturnToTheMapRefreshesItInOneLoopWithOneMarkerPerChild() {
		PositionFragment f = open();
		// The first refresh thread is kept so that, after the return and a new refresh, the test
		// can wait for it to end. This proves one loop runs at a time. find is called for its
		// zoom, so that both child markers are in view when the "~" titles are counted.
		Thread first = ReflectionHelpers.getField(f, "thread");
		comeBack(f.getActivity(), null);
		awaitRefresh(f);
		waitUntil("the first loop's end", () -> !first.isAlive());
		find(f, "~");
		int children = 0;
		for (Marker m : aMap(f).getMapScreenMarkers())
			if (m.getTitle().contains("~"))
				children++;
		assertEquals(2, children);
	}

	@Test
	public void aChildWithNoBatteryValueShowsItsInfoWindow() {
		// Removing power from the first location row before open changes the server's live data,
		// so this child's info window is built without a battery value.
		rows("locations").get(0).remove("power");
		PositionFragment f = open();
		assertText("张小明", tap(f, find(f, "~张小明")), R.id.tv_title);
	}
}
