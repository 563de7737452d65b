/*
 * Tests the settings tab, whose list shows the logged-in parent first and then one row per child.
 * Each child row holds a nested list of its linked parents. Rows in that list are swipeable SwView
 * items that reveal edit and delete buttons, and touch replays a finger across given x positions.
 * The tests check that only the main parent can add parents or swipe rows, that the server
 * verifies a link request, and that leaving while a request is still pending does not crash.
 */
package com.brataro.safecampus.activity.indicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.set.PersonalDataActivity;
import com.brataro.safecampus.activity.set.PersonalSetActivity;
import com.brataro.safecampus.activity.set.SetTestBase;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.ui.AddParentDialog;
import com.brataro.safecampus.ui.InputParentAppellationDialog;
import com.brataro.safecampus.ui.InputParentDialog;
import com.brataro.safecampus.ui.SwView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SetFragmentTest extends SetTestBase {

	/** The parents' list of the first child's row, once it shows n parents. */
	private static ListView parents(ListView list, int n) {
		// Position 1 is the first child's row. The wait ends once its nested list has laid out
		// exactly n rows.
		waitUntil(n + " parents", () -> ((ListView) list.getChildAt(1).findViewById(R.id.lv_list)).getChildCount() == n);
		return list.getChildAt(1).findViewById(R.id.lv_list);
	}

	/** A finger put down at the first x, moved through the others and lifted at the last. */
	private static void touch(View view, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first x is the down event, the last is up and any between are moves. Events are
			// 10 ms apart at a fixed y of 15, so two equal xs make a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 15, 0));
		}
		idle();
	}

	private static void enter(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private static Dialog askToLink(ListView list, String phone) {
		// The child row's add button opens the phone dialog. What follows depends on the server's
		// answer: a toast, or the add-parent dialog.
		list.getChildAt(1).findViewById(R.id.iv_add).performClick();
		Dialog input = dialog(InputParentDialog.class);
		enter(input, R.id.et_phone, phone);
		input.findViewById(R.id.rl_sure).performClick();
		return input;
	}

	@Test
	public void settingsTabShowsParentAndChildrenAndOpensTheirScreens() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		ListView list = openSettings(main, "张伟");
		assertText("深圳市福田区莲花路1号", list.getChildAt(0), R.id.tv_add);
		assertText("张小明", list.getChildAt(1), R.id.tv_name);
		assertText("阳光小学三年级(2)班", list.getChildAt(1), R.id.tv_school);
		assertText("张小红", list.getChildAt(2), R.id.tv_name);
		ListView parents = parents(list, 2);
		assertText("爸爸", parents.getChildAt(0), R.id.tv_parent_appellation);
		// The tip icon shows on the main parent's row only and is invisible on the other.
		assertEquals(View.VISIBLE, parents.getChildAt(0).findViewById(R.id.iv_parent_tip).getVisibility());
		assertText("刘芳", parents.getChildAt(1), R.id.tv_parent_name);
		assertEquals(View.INVISIBLE, parents.getChildAt(1).findViewById(R.id.iv_parent_tip).getVisibility());
		// The link is removed on the server directly. A downward pull then reloads the list, which
		// shows one parent.
		UserService.deleteStudentParentRef("1001", "2");
		pull(list, true);
		parents(list, 1);
		list.getChildAt(1).findViewById(R.id.iv_head).performClick();
		waitForNext(main, PersonalDataActivity.class);
		click(main, R.id.ll_set);
		waitForNext(main, PersonalSetActivity.class);
	}

	@Test
	public void leavingBeforeTheParentRequestFailsDoesNotCrash() {
		loginAs("13800000001", "123456");
		ActivityController<IndicatorActivity> main = Robolectric.buildActivity(IndicatorActivity.class).setup();
		finishTasks();
		// The server is reset after setup and before the settings tab is clicked. The activity is
		// destroyed while that request is still pending, and the test passes if the following
		// finishTasks does not throw.
		server.reset();
		main.get().findViewById(R.id.ly_btn_5).performClick();
		main.get().getSupportFragmentManager().executePendingTransactions();
		main.pause().stop().destroy();
		finishTasks();
	}

	@Test
	public void mainParentLinksAnotherParentByPhone() {
		ListView list = openSettings(loginAs("13800000001", "123456"), "张伟");
		askToLink(list, "13800000005");
		Dialog add = dialog(AddParentDialog.class);
		// The dialog shows a masked name. A full name that does not match brings up a mismatch
		// alert, and the correct one adds a third parent.
		assertText("家长姓名：张**", add.getWindow().getDecorView(), R.id.tv_name);
		enter(add, R.id.et_fullname, "张建");
		enter(add, R.id.et_call, "爷爷");
		add.findViewById(R.id.rl_sure).performClick();
		assertEquals("信息不匹配", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		enter(add, R.id.et_fullname, "张建国");
		add.findViewById(R.id.rl_sure).performClick();
		waitForToast("添加成功");
		assertText("爷爷", parents(list, 3).getChildAt(2), R.id.tv_parent_appellation);
		assertText("张建国", parents(list, 3).getChildAt(2), R.id.tv_parent_name);
	}

	@Test
	public void swipingALinkedParentEditsAndRemovesTheLink() {
		ListView list = openSettings(loginAs("13800000001", "123456"), "张伟");
		SwView row = parents(list, 2).getChildAt(1).findViewById(R.id.layout);
		// Dragging left from 300 to 100 opens the row, which stops at a scroll of 120 with its
		// buttons showing.
		touch(row, 300, 250, 150, 100);
		assertEquals(120, row.getScrollX());
		row.findViewById(R.id.edit_btn).performClick();
		Dialog edit = dialog(InputParentAppellationDialog.class);
		enter(edit, R.id.et_appellation, "妈咪");
		edit.findViewById(R.id.rl_sure).performClick();
		waitForToast("修改成功！");
		// parents is called again because the nested list is rebuilt after the edit.
		waitUntil("the new appellation", () -> text(parents(list, 2).getChildAt(1), R.id.tv_parent_appellation).equals("妈咪"));

		row = parents(list, 2).getChildAt(1).findViewById(R.id.layout);
		touch(row, 300, 250, 150, 100);
		row.findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定删除", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("删除成功！");
		assertText("张伟", parents(list, 1).getChildAt(0), R.id.tv_parent_name);
		// Once the link is removed only the main parent remains, and its row keeps the delete
		// button hidden.
		assertEquals(View.GONE, parents(list, 1).getChildAt(0).findViewById(R.id.delete_btn).getVisibility());
	}

	@Test
	public void tappingAParentShowsItsDetailsUntilTapped() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		// Two equal xs make a tap, which shows the info panel with the parent's name, phone and
		// appellation. Tapping the panel hides it.
		touch(parents(openSettings(main, "张伟"), 2).getChildAt(1).findViewById(R.id.layout), 100, 100);
		View info = main.findViewById(R.id.ll_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("姓名:刘芳\n手机:13800000002\n称呼:妈妈", text(info, R.id.tv_info));
		info.performClick();
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void onlyTheMainParentManagesParentsAndTheServerChecksTheLink() {
		ListView list = openSettings(loginAs("13800000001", "123456"), "张伟");
		askToLink(list, "13800000009");
		// The server refuses an unregistered phone and refuses a parent who is already linked to
		// this child.
		waitForToast("该手机号未注册");
		askToLink(list, "13800000002");
		Dialog add = dialog(AddParentDialog.class);
		enter(add, R.id.et_fullname, "刘芳");
		enter(add, R.id.et_call, "妈妈");
		add.findViewById(R.id.rl_sure).performClick();
		waitForToast("该家长已关联这个学生");

		list = openSettings(loginAs("13800000002", "123456"), "刘芳");
		// Logged in as the second parent, the add button is gone and the same swipe leaves the row
		// at scroll 0.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_add).getVisibility());
		SwView row = parents(list, 2).getChildAt(1).findViewById(R.id.layout);
		touch(row, 300, 250, 150, 100);
		assertEquals(0, row.getScrollX());
	}
}
