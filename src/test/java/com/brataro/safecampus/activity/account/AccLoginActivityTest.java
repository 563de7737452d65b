/*
 * Drives the login screen against the local server's seeded accounts. One main parent reaches the
 * main screen with a token and push setup, and one case uses a wrong password. Other accounts lead
 * to the main screen without a token, to the first password change, or to the no-child dialog.
 * start, logIn and waitForDialog are package helpers that other tests reuse.
 */
package com.brataro.safecampus.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.globe.StaticData;
import com.umeng.message.PushAgent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccLoginActivityTest extends AppTestBase {

	@Test
	public void mainParentLogsInToTheMainScreen() {
		// Cleared first, so the later check shows that this login set the token.
		StaticData.token = null;
		IndicatorActivity main = loginAs("13800000001", "123456");
		assertNotNull(main.findViewById(R.id.details));
		assertTrue(StaticData.token.startsWith("im1-"));
		PushAgent push = SafeCampusApp.getInstance().mPushAgent;
		// The alias is set in the background, so it is polled; its type is the SINA_WEIBO key.
		waitUntil("push alias", () -> "13800000001".equals(push.getAliases().get("SINA_WEIBO")));
		assertEquals(Arrays.asList("s1", "g13", "c101"), push.getTagManager().getTags());
		// A new login screen comes up filled with the last phone and password.
		AccLoginActivity next = start();
		assertText("13800000001", next.getWindow().getDecorView(), R.id.et_phonenum);
		assertText("123456", next.getWindow().getDecorView(), R.id.et_psd);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		AccLoginActivity login = Robolectric.buildActivity(AccLoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		// With both fields empty, the phone is asked for first.
		assertEquals(login.getString(R.string.dialog_input_phone), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phonenum, "13800000001");
		type(login, R.id.et_psd, "wrong");
		click(login, R.id.btn_login);
		// The earlier empty-phone toast stays the latest until the reply arrives, so it is
		// excluded.
		waitUntil("a login reply", () -> ShadowToast.getTextOfLatestToast() != null
				&& !login.getString(R.string.dialog_input_phone).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachKindOfAccountOpensItsScreen() {
		StaticData.token = null;
		AccLoginActivity login = start();
		type(login, R.id.et_phonenum, "13800000002");
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.dialog_input_psd), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_psd, "123456");
		// After ll_save is clicked, the next login screen shows only the phone, not the password.
		click(login, R.id.ll_save);
		click(login, R.id.btn_login);
		waitForNext(login, IndicatorActivity.class);
		// This account reaches the main screen without setting a token.
		assertNull(StaticData.token);
		AccLoginActivity again = start();
		assertText("13800000002", again.getWindow().getDecorView(), R.id.et_phonenum);
		assertText("", again.getWindow().getDecorView(), R.id.et_psd);

		logIn(again, "13800000003", "888888");
		waitForNext(again, PsdEditFirstActivity.class);

		AccLoginActivity noChild = start();
		logIn(noChild, "13800000004", "123456");
		AlertDialog dialog = waitForDialog(NO_CHILD);
		// The negative button leads to the no-child home.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForNext(noChild, NoStudentActivity.class);
	}

	static AccLoginActivity start() {
		return Robolectric.buildActivity(AccLoginActivity.class).setup().get();
	}

	static void logIn(AccLoginActivity login, String phone, String password) {
		type(login, R.id.et_phonenum, phone);
		type(login, R.id.et_psd, password);
		click(login, R.id.btn_login);
	}

	static final String NO_CHILD = "您的账号尚未和任何学生绑定，部分功能无法使用";

	static AlertDialog waitForDialog(String message) {
		waitUntil("the dialog " + message, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The message of the latest alert dialog must match exactly, and that dialog must be
			// showing.
			return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
