/*
 * Checks the teacher page's four notice types and the stored data behind their marks. marks lists
 * each type's title with "*" when its red dot shows, and ShowListActivityTest uses it too. unread
 * adds up the status of every stored message of a type through a freshly opened DatabaseManager.
 * The test expects all four types marked, the tab badge shown, 13 unread of type "1" and 1 of type
 * "9", and that the fourth row opens a list with msgtype "9".
 */
package com.brataro.safecampus.activity.notice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.brataro.safecampus.R;
import com.brataro.safecampus.data.DatabaseManager;
import com.brataro.safecampus.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TeacherCommFragmentTest extends NoticeTestBase {

	static List<String> marks(TeacherCommFragment page) {
		ViewGroup types = (ViewGroup) page.getView().findViewById(R.id.ll_types);
		List<String> marks = new ArrayList<>();
		for (int i = 0; i < types.getChildCount(); i++) {
			View row = types.getChildAt(i);
			marks.add(text(row, R.id.tv_title) + (row.findViewById(R.id.iv_red).isShown() ? "*" : ""));
		}
		return marks;
	}

	/**
	 * The sum equals the unread count while every unread message has status 1 and every read one
	 * 0, as ShowListActivityTest finds after reading a notice.
	 */
	int unread(String type) {
		DatabaseManager db = new DatabaseManager(main);
		int n = 0;
		for (Message m : db.queryforType(type))
			n += m.getStatus();
		// The handle is closed on each call, so repeated calls do not leave open databases.
		db.closeDB();
		return n;
	}

	@Test
	public void showsTheFourTypesWithTheirUnreadMarksAndOpensOne() {
		TeacherCommFragment page = open("13800000001", R.id.tv_teacher, TeacherCommFragment.class);
		waitUntil("marks", () -> marks(page).get(0).endsWith("*"));
		assertEquals("[教师通知*, 班级通知*, 学校通知*, 紧急通知*]", marks(page).toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_num_4).getVisibility());
		// every notice of the child, on every page, went into the table as unread
		assertEquals(13, unread("1"));
		assertEquals(1, unread("9"));

		((ViewGroup) page.getView().findViewById(R.id.ll_types)).getChildAt(3).performClick();
		ShowListActivity list = waitForNext(main, ShowListActivity.class);
		assertEquals("9", list.getIntent().getStringExtra("msgtype"));
		assertText("紧急通知", list.getWindow().getDecorView(), R.id.tv_title);
	}
}
