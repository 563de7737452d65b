/*
 * Adds a pick-up person through the add screen and checks the list and the detail screen. The list
 * starts with four rows, the first with no type text shown, and tapping that row opens the form.
 * Sending without a phone number gives a prompt; once the number is typed, sending succeeds. A
 * cancelled result handed to the main screen reloads the page with the new person second and
 * pending, and its detail screen shows the name, card, phone and today's date.
 */
package com.brataro.safecampus.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.utils.StringUtils;

import java.util.Arrays;

import org.junit.Test;

public class ManagerFragmentTest extends NoticeTestBase {

	@Test
	public void aPickUpPersonIsAddedAndShownInTheList() {
		ManagerFragment page = open("13800000001", R.id.tv_manager, ManagerFragment.class);
		ListView lv = await(page.getView(), 4);
		assertEquals(Arrays.asList(null, "张建国", "李阿姨", "王叔叔"), column(lv, R.id.tv_type));
		tap(lv, 0);
		ShuttleAddActivity add = waitForNext(main, ShuttleAddActivity.class);
		type(add, R.id.et_name, "周阿姨");
		type(add, R.id.et_card, "440304198001014444");
		click(add, R.id.btn_send);
		waitForToast("请补充相应内容");
		type(add, R.id.et_phone, "13600000009");
		click(add, R.id.btn_send);
		waitForToast("消息发送成功");

		// Even RESULT_CANCELED makes the page reload, which the five-row wait below shows.
		shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
		await(page.getView(), 5);
		assertEquals(Arrays.asList(null, "周阿姨", "张建国", "李阿姨", "王叔叔"), column(lv, R.id.tv_type));
		assertEquals("待处理", column(lv, R.id.tv_state).get(1));
		tap(lv, 1);
		View info = waitForNext(main, ShuttleInfoActivity.class).getWindow().getDecorView();
		// The expected date comes from StringUtils.getStringDateShort, so the check holds on
		// whatever day the test runs.
		assertEquals("周阿姨 440304198001014444 13600000009 " + StringUtils.getStringDateShort(), text(info, R.id.tv_name)
				+ " " + text(info, R.id.tv_card) + " " + text(info, R.id.tv_phone) + " " + text(info, R.id.tv_date));
		pullsFail(lv, true);
	}
}
