/*
 * Opens the notice tab on its teacher page for the first parent, then switches child through the
 * select dialog. It checks that every page reloads for the second child: homework, leave, manager
 * and study pages with their new counts and contents. The new notices are also expected in the
 * local database, and the list screen opened from the first type button shows her entries.
 */
package com.brataro.safecampus.activity.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.notice.HomeJobFragment;
import com.brataro.safecampus.activity.notice.ManagerFragment;
import com.brataro.safecampus.activity.notice.NoticeTestBase;
import com.brataro.safecampus.activity.notice.ShowListActivity;
import com.brataro.safecampus.activity.notice.StudentLeaveFragment;
import com.brataro.safecampus.activity.notice.StudyFragment;
import com.brataro.safecampus.activity.notice.TeacherCommFragment;
import com.brataro.safecampus.data.DatabaseManager;
import com.brataro.safecampus.ui.SelectStudentDialog;

import java.util.Arrays;

import org.junit.Test;

public class NoticeFragmentTest extends NoticeTestBase {

	@Test
	public void switchingChildReloadsEveryPage() {
		TeacherCommFragment notices = open("13800000001", R.id.tv_teacher, TeacherCommFragment.class);
		// The first child's counts, 5 leaves and 10 study items, are awaited before switching.
		// Later counts of 2 and 4 therefore show a reload and not the first load.
		await(page(StudentLeaveFragment.class).getView(), 5);
		await(page(StudyFragment.class).getView(), 10);
		click(main, R.id.iv_select_student);
		tap((ListView) dialog(SelectStudentDialog.class).findViewById(R.id.lv_student), 1);

		ListView homework = await(page(HomeJobFragment.class).getView(), 2);
		assertEquals(Arrays.asList("阅读《朝花夕拾》两章", "完成几何练习第3节"), column(homework, R.id.tv_content));
		ListView leaves = await(page(StudentLeaveFragment.class).getView(), 2);
		assertEquals(Arrays.asList(null, "回老家参加婚礼"), column(leaves, R.id.tv_content));
		assertEquals(Arrays.asList(null, "刘姥姥"), column(await(page(ManagerFragment.class).getView(), 2), R.id.tv_type));
		await(page(StudyFragment.class).getView(), 4);
		// Storing happens after the pages load, so the check polls, opening and closing a fresh
		// DatabaseManager on each try.
		waitUntil("her notices stored", () -> {
			DatabaseManager db = new DatabaseManager(main);
			boolean stored = db.containsId("14");
			db.closeDB();
			return stored;
		});

		((ViewGroup) notices.getView().findViewById(R.id.ll_types)).getChildAt(0).performClick();
		ShowListActivity list = waitForNext(main, ShowListActivity.class);
		ListView lv = await(list.getWindow().getDecorView(), 3);
		assertTrue(column(lv, R.id.tv_title).get(0).startsWith("赵老师：张小红"));
	}
}
