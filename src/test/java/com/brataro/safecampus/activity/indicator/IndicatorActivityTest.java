/*
 * Tests the main screen's bottom bar, the back key and the unread-notice badge. Tab checks use
 * MapTestBase's shown and highlighted helpers. The back-key test advances the main looper's clock
 * to step across the two-second window. The badge test writes to the local message database and
 * builds a new activity after each change to see the effect.
 */
package com.brataro.safecampus.activity.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.brataro.safecampus.R;
import com.brataro.safecampus.data.DatabaseManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class IndicatorActivityTest extends MapTestBase {

	@Test
	public void tabsSwitchTheScreenAndTheHighlightedButton() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		int[] buttons = { R.id.ly_btn_1, R.id.ly_btn_2, R.id.ly_btn_3, R.id.ly_btn_4, R.id.ly_btn_5 };
		int[] icons = { R.id.iv_btn_1, R.id.iv_btn_2, R.id.iv_btn_3, R.id.iv_btn_4, R.id.iv_btn_5 };
		Class<?>[] tabs = { PositionFragment.class, InoutFragment.class, TalkFragment.class, NoticeFragment.class,
				SetFragment.class };
		map(main);
		// The order visits tabs 1 to 4 and then returns to 0, so the first tab is checked after
		// being left and not only as the default. Each step expects exactly one icon to be
		// highlighted.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			click(main, buttons[i]);
			assertEquals(tabs[i], shown(main, Fragment.class).getClass());
			for (int j = 0; j < 5; j++)
				assertEquals(j == i, highlighted(main, icons[j]));
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.dialog_exit), ShadowToast.getTextOfLatestToast());
		// Idling 2100 ms runs past the two-second window, so the next back press counts as a first
		// press again: it shows one more toast and does not leave. The third press comes within
		// the window and moves the task to the back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		int toasts = ShadowToast.shownToastCount();
		main.dispatchKeyEvent(back);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.dispatchKeyEvent(back);
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void noticeButtonIsMarkedWhileAMessageIsUnread() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		assertEquals(View.GONE, main.findViewById(R.id.tv_num_4).getVisibility());
		DatabaseManager db = new DatabaseManager(main);
		// Message 900 with flag 1 should make the badge visible on a newly built activity. After
		// updateMessage sets it to 0, another new activity should hide the badge.
		db.add("900", "1", "2020-01-01 08:00", 1);
		IndicatorActivity again = Robolectric.buildActivity(IndicatorActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_num_4).getVisibility());
		db.updateMessage("900", 0);
		db.closeDB();
		again = Robolectric.buildActivity(IndicatorActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.tv_num_4).getVisibility());
	}
}
