/*
 * Tests the second tab, which lists gate records by day, newest first, with each day's entries in
 * a grid. The helpers open the tab and wait until it has loaded, find a day's grid and date by
 * list position, build dates counted back from today, and pick a child in the select dialog. The
 * tests cover paging back through older days and reloading, a child without records, and switching
 * child, which reloads the records and the head image.
 */
package com.brataro.safecampus.activity.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.model.RecordDate;
import com.brataro.safecampus.ui.SelectStudentDialog;

import java.time.LocalDate;

import org.junit.Test;

public class InoutFragmentTest extends AppTestBase {

	static View openInout(IndicatorActivity main) {
		click(main, R.id.ly_btn_2);
		// Index 1 relies on the fragment manager holding the tab fragments in bar order, the
		// second being this tab.
		View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
		// It waits for either more than one row or the no-data view, so the same helper works for
		// a child with records and for one without.
		waitUntil("the records", () -> list(tab).getChildCount() > 1 || tab.findViewById(R.id.tv_nodata).isShown());
		return tab;
	}

	static ListView list(View tab) {
		return (ListView) tab.findViewById(android.R.id.list);
	}

	static GridView day(View tab, int position) {
		// getChildAt takes an index among visible children, so the adapter position is shifted by
		// the first visible position. With the first visible position at 0, position 1 is child 1.
		return (GridView) list(tab).getChildAt(position - list(tab).getFirstVisiblePosition()).findViewById(R.id.gv_inout);
	}

	static String date(View tab, int position) {
		return ((RecordDate) list(tab).getItemAtPosition(position)).getRecordDate();
	}

	static String ago(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	static int width(Drawable d) {
		// Any drawable other than a bitmap gives -1, so a placeholder never matches the 120-pixel
		// width that the tests wait for.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	static void pick(ImageView head, int index) {
		head.performClick();
		ListView students = (ListView) dialog(SelectStudentDialog.class).findViewById(R.id.lv_student);
		// idle lets the dialog's list lay out its rows before their names are read.
		idle();
		assertText("张小明", students.getChildAt(0), R.id.tv_name);
		assertText("张小红", students.getChildAt(1), R.id.tv_name);
		// The index serves as the view, the position and the id of the click.
		students.performItemClick(students.getChildAt(index), index, index);
	}

	@Test
	public void gateRecordsShowDaysNewestFirstAndPageBack() {
		View tab = openInout(loginAs("13800000001", "123456"));
		// The first page holds 5 days. Each upward pull (false) appends older days: to 10, then to
		// 12, and a third pull only shows the no-more toast. Position 5 is seven days back after
		// position 4 at four days, so days without records are absent. A downward pull (true)
		// reloads the first 5.
		assertEquals(5, list(tab).getCount());
		assertEquals(ago(0), text(list(tab).getChildAt(0), R.id.tv_date));
		assertEquals(ago(1), text(list(tab).getChildAt(1), R.id.tv_date));
		GridView grid = day(tab, 1);
		assertEquals(4, grid.getCount());
		assertEquals(4, grid.getNumColumns());
		assertText("07:41 校外", grid.getChildAt(0), R.id.tv_content);
		assertText("07:41 校內", grid.getChildAt(1), R.id.tv_content);
		assertText("16:31 校內", grid.getChildAt(2), R.id.tv_content);

		pull(list(tab), false);
		waitUntil("the days before", () -> list(tab).getCount() == 10);
		assertEquals(ago(4), date(tab, 4));
		assertEquals(ago(7), date(tab, 5));
		pull(list(tab), false);
		waitUntil("the last days", () -> list(tab).getCount() == 12);
		assertEquals(ago(15), date(tab, 11));
		pull(list(tab), false);
		waitForToast(tab.getContext().getString(R.string.dialog_nomore));
		assertEquals(12, list(tab).getCount());
		pull(list(tab), true);
		waitUntil("a reload", () -> list(tab).getCount() == 5);
		pullsFail(list(tab), true);
	}

	@Test
	public void aChildWithoutRecordsShowsNoData() {
		View tab = openInout(loginAs("13800000006", "123456"));
		assertTrue(tab.findViewById(R.id.tv_nodata).isShown());
		assertFalse(tab.findViewById(R.id.lv_info).isShown());
		assertFalse(tab.findViewById(R.id.iv_select_student).isShown());
	}

	@Test
	public void switchingChildShowsItsHeadAndReloadsItsRecords() {
		View tab = openInout(loginAs("13800000001", "123456"));
		ImageView head = (ImageView) tab.findViewById(R.id.iv_select_student);
		assertTrue(head.isShown());
		// A width of 120 and the centre pixel identify the bitmap served by the test server rather
		// than a default image.
		waitUntil("the server's head", () -> width(head.getDrawable()) == 120);
		Bitmap served = ((BitmapDrawable) head.getDrawable()).getBitmap();
		assertEquals(0xff4a90d9, served.getPixel(60, 60));

		pick(head, 1);
		// The tag ends with the chosen student's id. Choosing child 1 changes both the third
		// record of the second day and the head bitmap.
		assertTrue(((String) head.getTag()).endsWith("studentId=1002"));
		waitUntil("the other child's records", () -> thirdPicture(tab).equals("17:41 校內"));
		waitUntil("the other head", () -> width(head.getDrawable()) == 120
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() != served);

		pick(head, 0);
		// On switching back, the first bitmap is expected at once, before any wait, while the
		// records still take a reload.
		assertEquals(served, ((BitmapDrawable) head.getDrawable()).getBitmap());
		waitUntil("the first child's records", () -> thirdPicture(tab).equals("16:31 校內"));
	}

	static String thirdPicture(View tab) {
		// It returns "" while the list or grid is not yet built, so waitUntil can keep polling
		// without an exception.
		GridView grid = list(tab).getChildCount() > 1 ? day(tab, 1) : null;
		return grid != null && grid.getChildCount() > 2 ? text(grid.getChildAt(2), R.id.tv_content) : "";
	}
}
