/*
 * Opens a notice type's list from the teacher page and checks paging and read marks. openType
 * waits for the types bar's unread marks before tapping a row. The first test pages from 10 to 13
 * rows, pulls down back to 10, then hands the list to pullsFail. The second reads the one urgent
 * notice and checks that its stored status becomes 0 and its red dot goes. A pause and resume of
 * the main screen with "back", and then a fresh load of the page, both show the urgent type
 * without its mark.
 */
package com.brataro.safecampus.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.data.DatabaseManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ShowListActivityTest extends NoticeTestBase {

	ShowListActivity openType(int row) {
		TeacherCommFragment page = open("13800000001", R.id.tv_teacher, TeacherCommFragment.class);
		// A first mark ending in "*" shows that the types and their unread state have loaded.
		waitUntil("marks", () -> TeacherCommFragmentTest.marks(page).get(0).endsWith("*"));
		((ViewGroup) page.getView().findViewById(R.id.ll_types)).getChildAt(row).performClick();
		return waitForNext(main, ShowListActivity.class);
	}

	@Test
	public void pagesUpAndReloadsDown() {
		ShowListActivity screen = openType(0);
		View root = screen.getWindow().getDecorView();
		ListView lv = await(root, 10);
		assertEquals("王老师：今天张小明上课认", column(lv, R.id.tv_title).get(0));
		// The last row of the first page still carries its unread dot.
		assertTrue(lv.getChildAt(9).findViewById(R.id.iv_red).isShown());
		pull(lv, false);
		await(root, 13);
		assertEquals("王老师：本周张小明被评为", column(lv, R.id.tv_title).get(12));
		// Pulling down reloads the first page and drops the second, so the count falls from 13
		// back to 10.
		pull(lv, true);
		await(root, 10);
		pullsFail(lv, true, false);
	}

	@Test
	public void readingANoticeClearsItsMarkForGood() {
		ShowListActivity screen = openType(3);
		ListView lv = await(screen.getWindow().getDecorView(), 1);
		assertTrue(lv.getChildAt(0).findViewById(R.id.iv_red).isShown());
		tap(lv, 0);
		NoticeContentActivity content = waitForNext(screen, NoticeContentActivity.class);
		assertTrue(text(content.getWindow().getDecorView(), R.id.tv_edit_content).startsWith("受台风影响，明天全校停课一天"));
		DatabaseManager db = new DatabaseManager(main);
		// The message queried by "27" drops to status 0 once it has been read;
		// TeacherCommFragmentTest sums these statuses as the unread count.
		assertEquals(0, db.queryMessage("27").getStatus());
		db.closeDB();
		idle();
		assertFalse(lv.getChildAt(0).findViewById(R.id.iv_red).isShown());

		// back on page 0
		ReflectionHelpers.callInstanceMethod(main, "performPause");
		// performPause and performResume are not public Activity methods, so they are called
		// through ReflectionHelpers, and the argument types must match that method's parameters
		// exactly.
		ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false),
				ClassParameter.from(String.class, "back"));
		idle();
		TeacherCommFragment page = page(TeacherCommFragment.class);
		assertEquals("[教师通知*, 班级通知*, 学校通知*, 紧急通知]", TeacherCommFragmentTest.marks(page).toString());
		// The badge stays visible because three types still hold unread notices.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_num_4).getVisibility());

		// the next load keeps what was read
		TeacherCommFragment again = open("13800000001", R.id.tv_teacher, TeacherCommFragment.class);
		waitUntil("marks", () -> TeacherCommFragmentTest.marks(again).get(0).endsWith("*"));
		assertEquals("[教师通知*, 班级通知*, 学校通知*, 紧急通知]", TeacherCommFragmentTest.marks(again).toString());
	}
}
