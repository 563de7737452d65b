/*
 * Gives the notice tests one way in: open logs in, switches to the fourth bottom tab, taps a title
 * and returns that title's page from NoticeFragment's child fragments. The main field keeps the
 * logged-in activity for page and for the subclasses' later checks. await, column and tap read and
 * drive the page's list. The tall screen qualifier lets every row be laid out, which column and
 * the getChildAt indexes depend on.
 */
package com.brataro.safecampus.activity.notice;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.activity.indicator.NoticeFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Config;

/** Opens the notice tab's pages on a tall screen (every row laid out) and reads and pulls their lists. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class NoticeTestBase extends AppTestBase {

	/**
	 * Set by open, so open must run before page or any use of main.
	 */
	protected IndicatorActivity main;

	protected <T extends Fragment> T open(String phone, int title, Class<T> page) {
		main = loginAs(phone, "123456");
		click(main, R.id.ly_btn_4);
		click(main, title);
		return page(page);
	}

	/**
	 * Throws an AssertionError carrying the class name when no child fragment matches.
	 */
	protected <T extends Fragment> T page(Class<T> page) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof NoticeFragment)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (page.isInstance(c))
						return page.cast(c);
		throw new AssertionError(page.getSimpleName());
	}

	protected static ListView list(View root) {
		return (ListView) root.findViewById(android.R.id.list);
	}

	/** Waits for the list to hold count rows and lays them out. */
	protected static ListView await(View root, int count) {
		ListView lv = list(root);
		// The count is the adapter's; the idle() that follows lets the rows be laid out before
		// they are read.
		waitUntil(count + " rows", () -> lv.getCount() == count);
		idle();
		return lv;
	}

	/** The text of view id in each laid-out row; null where it is hidden. */
	protected static List<String> column(ListView lv, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView v = (TextView) lv.getChildAt(i).findViewById(id);
			// isShown is false when the view or any of its parents is not visible, and such views
			// give null.
			texts.add(v.isShown() ? v.getText().toString() : null);
		}
		return texts;
	}

	protected static void tap(ListView lv, int position) {
		// setSelection scrolls the position into view; the child index is the position minus the
		// first visible one, so position 12 with row 9 first visible taps child 3.
		lv.setSelection(position);
		idle();
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
		idle();
	}

	/** Drags a wheel by the given number of items (positive: later items come to the middle). */
	protected static void drag(View wheel, int items) {
		// Each item is 36 dp, so two items at density 2 give dy of -144 px, an upward drag that
		// brings later items to the middle.
		float dy = -items * 36 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp and x, so the gesture is a single jump of dy with no
		// moves in between.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0);
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 + dy, 0);
		wheel.dispatchTouchEvent(down);
		wheel.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}
}
