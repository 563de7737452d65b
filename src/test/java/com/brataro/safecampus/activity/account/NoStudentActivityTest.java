/*
 * Covers the home screen of a parent with no child: the parent's name and address, editing them,
 * the rows that open the password, phone and about screens, and exiting. openHome is public so
 * that other tests can reach this screen the same way.
 */
package com.brataro.safecampus.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.set.AboutActivity;
import com.brataro.safecampus.activity.set.EditParentInfoActivity;
import com.brataro.safecampus.activity.set.PhoneSetActivity;
import com.brataro.safecampus.comm.UserService;

import org.junit.Test;

public class NoStudentActivityTest extends AppTestBase {

	/** Logs in as the seeded parent without a child and follows the dialog to the no-child home. */
	public static NoStudentActivity openHome() {
		AccLoginActivity login = AccLoginActivityTest.start();
		AccLoginActivityTest.logIn(login, "13800000004", "123456");
		AlertDialog dialog = AccLoginActivityTest.waitForDialog(AccLoginActivityTest.NO_CHILD);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return waitForNext(login, NoStudentActivity.class);
	}

	@Test
	public void homeWithoutAChildShowsTheParentAndOpensItsRows() {
		NoStudentActivity home = openHome();
		assertText("黄敏", home.getWindow().getDecorView(), R.id.tv_name);
		assertText("深圳市南山区科技园", home.getWindow().getDecorView(), R.id.tv_add);

		click(home, R.id.rl_info);
		EditParentInfoActivity edit = waitForNext(home, EditParentInfoActivity.class);
		type(edit, R.id.et_name, "黄敏敏");
		type(edit, R.id.et_add, "深圳市南山区后海");
		click(edit, R.id.ll_edit);
		waitForToast("信息修改成功");
		// The two screens are built separately, so the edit screen's result is handed to home by
		// hand for home to reload the parent.
		shadowOf(home).receiveResult(new Intent(home, EditParentInfoActivity.class),
				shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Polled because the reloaded parent comes back from the server.
		waitUntil("the refreshed parent", () -> text(home.getWindow().getDecorView(), R.id.tv_name).equals("黄敏敏"));
		assertText("深圳市南山区后海", home.getWindow().getDecorView(), R.id.tv_add);

		click(home, R.id.rl_psd);
		assertEquals(1, waitForNext(home, PsdEditActivity.class).getIntent().getIntExtra("type", 0));
		click(home, R.id.rl_edit_phone);
		waitForNext(home, PhoneSetActivity.class);
		click(home, R.id.rl_about);
		waitForNext(home, AboutActivity.class);

		// Exit finishes home and opens login. Afterwards a parent request gets the expired-login
		// message, so the session no longer works.
		click(home, R.id.btn_exit);
		waitForNext(home, AccLoginActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("登录已过期，请重新登录", UserService.getParent().getMsg());
	}
}
