/*
 * Checks the homework page: today's task list, its done buttons, and the dot the week calendar
 * draws on each day. The calendar is a ViewPager of CalendarFragment pages told apart by their
 * "page" argument, with 500 used for the current week and 499 for the week before. cell finds a
 * day by the date tag on its tv_data view, and dot reports which drawable that day's red view was
 * built from. Each test first clears the static homework map and the adapter's static date fields,
 * which would otherwise carry over from an earlier test in the same process.
 */
package com.brataro.safecampus.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.CalendarAdapter;
import com.brataro.safecampus.ui.fragment.CalendarFragment;
import com.brataro.safecampus.utils.HomeworkManager;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

public class HomeJobFragmentTest extends NoticeTestBase {

	@Before
	public void freshCalendar() {
		HomeworkManager.homeWorkMap.clear();
		CalendarAdapter.currentyear = CalendarAdapter.currentmonth = CalendarAdapter.currentday = 0;
	}

	/** The cell of the day daysAgo in the calendar page of the given week. */
	static View cell(HomeJobFragment page, int week, int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		// Month comes from the zero-based Calendar.MONTH plus one, and neither month nor day is
		// zero-padded, so the string must match the cells' tags exactly as written.
		String tag = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
		for (Fragment f : page.getChildFragmentManager().getFragments())
			if (f instanceof CalendarFragment && f.getView() != null && f.getArguments().getInt("page") == week) {
				ViewGroup grid = (ViewGroup) f.getView().findViewById(R.id.calendarView);
				for (int i = 0; i < grid.getChildCount(); i++)
					if (tag.equals(grid.getChildAt(i).findViewById(R.id.tv_data).getTag()))
						return grid.getChildAt(i);
			}
		// null means no built page of that week holds the day, and dot then returns "".
		return null;
	}

	/** The day's dot: "" when hidden or cut off, else which drawable shows it. */
	static String dot(HomeJobFragment page, int week, int daysAgo) {
		View cell = cell(page, week, daysAgo);
		View red = cell == null ? null : cell.findViewById(R.id.iv_red);
		// The dot counts only if shown and its bottom, offset by the cell's top, fits in the grid;
		// a cell at top 300 with a dot bottom of 40 in a 320-high grid gives 340 > 320, so it is
		// treated as cut off.
		if (red == null || !red.isShown() || cell.getTop() + red.getBottom() > ((View) cell.getParent()).getHeight())
			return "";
		int res = shadowOf(red.getBackground()).getCreatedFromResId();
		// Any other drawable yields "?", so an unexpected background fails the equality checks.
		return res == R.drawable.calendar_date_focused ? "todo" : res == R.drawable.calendar_date_focused2 ? "done" : "?";
	}

	@Test
	public void todaysHomeworkIsMarkedDone() {
		HomeJobFragment page = open("13800000001", R.id.tv_job, HomeJobFragment.class);
		ListView lv = await(page.getView(), 3);
		assertEquals(Arrays.asList("语文", "数学", "英语"), column(lv, R.id.tv_course));
		// Before any tap, tv_done is hidden on all three rows, which column reports as null.
		assertEquals(Arrays.asList(null, null, null), column(lv, R.id.tv_done));
		waitUntil("today's dot", () -> dot(page, 500, 0).equals("todo"));

		lv.getChildAt(1).findViewById(R.id.btn_done).performClick();
		waitUntil("done row", () -> column(lv, R.id.tv_done).equals(Arrays.asList(null, "已完成", null)));
		lv.getChildAt(0).findViewById(R.id.btn_done).performClick();
		waitUntil("done row", () -> "已完成".equals(column(lv, R.id.tv_done).get(0)));
		assertEquals("todo", dot(page, 500, 0));
		lv.getChildAt(2).findViewById(R.id.btn_done).performClick();
		waitUntil("all done", () -> dot(page, 500, 0).equals("done"));
		assertEquals(Arrays.asList("已完成", "已完成", "已完成"), column(lv, R.id.tv_done));
	}

	@Test
	public void swipingBackAWeekShowsItsDotsAndATapLoadsThatDay() {
		HomeJobFragment page = open("13800000001", R.id.tv_job, HomeJobFragment.class);
		// a homework marked done just before the swipe: its week is fetched again after last week
		await(page.getView(), 3).getChildAt(1).findViewById(R.id.btn_done).performClick();
		((ViewPager) page.getView().findViewById(R.id.viewPager)).setCurrentItem(499, true);
		// Last week's day shows as done once the swipe to page 499 has fetched that week.
		waitUntil("last week's dot", () -> dot(page, 499, 7).equals("done"));

		// Tapping the day loads its homework into the list, two rows, the second without a course
		// shown.
		cell(page, 499, 7).findViewById(R.id.tv_data).performClick();
		ListView lv = await(page.getView(), 2);
		assertEquals(Arrays.asList("预习第六课", "练字一页"), column(lv, R.id.tv_content));
		assertEquals(Arrays.asList("语文", null), column(lv, R.id.tv_course));
		assertTrue(cell(page, 499, 7).findViewById(R.id.iv_bg).isShown());
	}

	@Test
	public void aFailedWeekFetchLetsTheNextSwipeFetchAgain() {
		HomeJobFragment page = open("13800000001", R.id.tv_job, HomeJobFragment.class);
		await(page.getView(), 3);
		waitUntil("today's dot", () -> dot(page, 500, 0).equals("todo"));
		ViewPager pager = (ViewPager) page.getView().findViewById(R.id.viewPager);
		server.reset();
		pager.setCurrentItem(499, true);
		// finishTasks lets the failed fetch for page 499 complete before logging in again, so the
		// later swipes start from that failure.
		finishTasks();
		loginAs("13800000001", "123456");
		// Swiping away and back to page 499 makes it fetch again; the done dot shows that the
		// earlier failure did not stop the retry.
		pager.setCurrentItem(500, true);
		pager.setCurrentItem(499, true);
		waitUntil("last week's dot", () -> dot(page, 499, 7).equals("done"));
	}
}
