/*
 * Applies for a sick leave through the apply screen and checks it in the list and the detail
 * screen. Sending an empty form asks for a reason. The sick type is then chosen, a date is set on
 * the date dialog's wheels, a reason is typed, and the send succeeds and closes the screen. A
 * cancelled result handed to the main screen reloads the list with the new leave second, and its
 * detail screen shows type, date, pending state and reason.
 */
package com.brataro.safecampus.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.ui.SelectBirthdayDialog;
import com.brataro.safecampus.ui.WheelView;

import java.util.Arrays;

import org.junit.Test;

public class StudentLeaveFragmentTest extends NoticeTestBase {

	@Test
	public void aSickLeaveIsAppliedForAndShownInTheList() {
		StudentLeaveFragment page = open("13800000001", R.id.tv_leave, StudentLeaveFragment.class);
		ListView lv = await(page.getView(), 5);
		assertEquals(Arrays.asList(null, "事假", "病假", "其他", "病假"), column(lv, R.id.tv_type));
		tap(lv, 0);
		LeaveApplyActivity apply = waitForNext(main, LeaveApplyActivity.class);
		click(apply, R.id.btn_send);
		waitForToast("请填写请假事由");

		click(apply, R.id.tv_sick);
		click(apply, R.id.ll_date);
		Dialog dialog = dialog(SelectBirthdayDialog.class);
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(2099 - 1900);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(30);
		// back to February, which has 28 days in 2099
		drag(dialog.findViewById(R.id.month), -1);
		// The day wheel was left on index 30, the 31st, so moving to February must bring it back
		// to 28, which the date text checks.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertText("2099-02-28", apply.getWindow().getDecorView(), R.id.tv_date);
		type(apply, R.id.et_leave_info, "感冒发烧");
		click(apply, R.id.btn_send);
		waitForToast("消息发送成功");
		assertTrue(apply.isFinishing());

		shadowOf(main).receiveResult(apply.getIntent(), Activity.RESULT_CANCELED, null);
		await(page.getView(), 6);
		View row = lv.getChildAt(1);
		// The list row shows only month and day, while the detail screen below keeps the full
		// date.
		assertEquals("02-28 病假 感冒发烧 待处理", text(row, R.id.tv_date) + " " + text(row, R.id.tv_type) + " "
				+ text(row, R.id.tv_content) + " " + text(row, R.id.tv_state));
		tap(lv, 1);
		View info = waitForNext(main, LeaveInfoActivity.class).getWindow().getDecorView();
		assertEquals("请假类型: 病假|请假时间: 2099-02-28|当前状态: 待处理|感冒发烧", text(info, R.id.tv_type) + "|"
				+ text(info, R.id.tv_date) + "|" + text(info, R.id.tv_state) + "|" + text(info, R.id.tv_content));
		pullsFail(lv, true, false);
	}
}
