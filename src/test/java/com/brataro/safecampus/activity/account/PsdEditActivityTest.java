/*
 * Drives the password screen through its three modes: registering from the login screen,
 * recovering a forgotten password from the login screen, and changing the password from the home
 * screen of a logged-in parent. Each test types into fields and clicks, then checks the toasts in
 * the order the screen's checks reject the input. It then proves the new credentials work by
 * logging in with them. sendCode is shared by all three modes and must run before a code is typed,
 * because the code is read back from the test server for that phone number.
 */
package com.brataro.safecampus.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.tool.LocalUserService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PsdEditActivityTest extends AppTestBase {

	@Test
	public void registerANewAccountThenLogIn() {
		AccLoginActivity login = AccLoginActivityTest.start();
		click(login, R.id.btn_register);
		PsdEditActivity reg = waitForNext(login, PsdEditActivity.class);
		View root = reg.getWindow().getDecorView();
		assertText(reg.getString(R.string.text_register), root, R.id.tv_title);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_name).getVisibility());
		// With the phone field empty, the presence check is the first to fail. The toast is shown
		// at once, so the latest toast can be read without waiting.
		click(reg, R.id.tv_validate);
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the format check locally. An eleven-digit number that is already seeded
		// as an account is refused only after a server reply, so that case uses waitForToast.
		type(reg, R.id.et_phonenum, "1390000000");
		click(reg, R.id.tv_validate);
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phonenum, "13800000001");
		click(reg, R.id.tv_validate);
		waitForToast("该手机号已注册");
		type(reg, R.id.et_phonenum, "13900000009");
		sendCode(reg);

		// server.lastCode is read for the same number that sendCode used. Typing a code before the
		// send would find nothing to read.
		type(reg, R.id.et_checkcode, server.lastCode("13900000009"));
		type(reg, R.id.et_new_psd, "abc123");
		// A mismatched confirmation is reported before the empty name. The name field, shown only
		// in register mode, is therefore filled last so that each check is reached in turn.
		type(reg, R.id.et_sure_psd, "abc124");
		click(reg, R.id.btn_true);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_sure_psd, "abc123");
		click(reg, R.id.btn_true);
		assertEquals("请输入完整信息内容", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_name, "王五");
		click(reg, R.id.btn_true);
		// The negative button dismisses the success dialog. The register screen then finishes, and
		// waitUntil waits for that before a new login screen is started.
		AccLoginActivityTest.waitForDialog("注册已成功，请登录").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the register screen to close", reg::isFinishing);

		AccLoginActivity again = AccLoginActivityTest.start();
		// The fresh login screen already holds the new phone and password, which shows that
		// registering stored both locally.
		assertText("13900000009", again.getWindow().getDecorView(), R.id.et_phonenum);
		assertText("abc123", again.getWindow().getDecorView(), R.id.et_psd);
		click(again, R.id.btn_login);
		waitForToast("登录成功");
		// A freshly registered account has no child, so logging in ends on the no-child dialog
		// rather than the main screen.
		AccLoginActivityTest.waitForDialog(AccLoginActivityTest.NO_CHILD);
	}

	@Test
	public void forgottenPasswordIsResetWithACode() {
		AccLoginActivity login = AccLoginActivityTest.start();
		click(login, R.id.tv_forget);
		PsdEditActivity forget = waitForNext(login, PsdEditActivity.class);
		assertText(forget.getString(R.string.text_psd_find), forget.getWindow().getDecorView(), R.id.tv_title);
		// Recovery mode hides the name row. Its number check runs the other way round: an
		// unregistered number is refused and a seeded one is accepted.
		assertEquals(View.GONE, forget.findViewById(R.id.ll_name).getVisibility());
		type(forget, R.id.et_phonenum, "13900000009");
		click(forget, R.id.tv_validate);
		waitForToast("该手机号未注册");
		type(forget, R.id.et_phonenum, "13800000001");
		sendCode(forget);
		// A wrong code "x" passes the local checks and is refused by the server. Only the real
		// code leads to success, after which the screen is already finishing.
		type(forget, R.id.et_checkcode, "x");
		type(forget, R.id.et_new_psd, "654321");
		type(forget, R.id.et_sure_psd, "654321");
		click(forget, R.id.btn_true);
		waitForToast("验证码错误");
		type(forget, R.id.et_checkcode, server.lastCode("13800000001"));
		click(forget, R.id.btn_true);
		waitForToast("修改成功");
		assertTrue(forget.isFinishing());
		assertNotNull(loginAs("13800000001", "654321"));
	}

	@Test
	public void changePasswordWithACodeToTheStoredPhone() {
		NoStudentActivity home = NoStudentActivityTest.openHome();
		click(home, R.id.rl_psd);
		PsdEditActivity change = waitForNext(home, PsdEditActivity.class);
		assertText(change.getString(R.string.text_psd_modify), change.getWindow().getDecorView(), R.id.tv_title);
		// Change mode fills in the stored user's number and makes the field unfocusable, so the
		// code can only go to that phone.
		assertText("13800000004", change.getWindow().getDecorView(), R.id.et_phonenum);
		assertFalse(change.findViewById(R.id.et_phonenum).isFocusable());
		sendCode(change);
		type(change, R.id.et_checkcode, server.lastCode("13800000004"));
		type(change, R.id.et_new_psd, "111111");
		type(change, R.id.et_sure_psd, "111111");
		click(change, R.id.btn_true);
		waitForToast("修改成功");
		// The new password is also saved locally. The server then refuses the old password and
		// accepts the new one.
		assertEquals("111111", LocalUserService.getUpassword());

		AccLoginActivity login = AccLoginActivityTest.start();
		AccLoginActivityTest.logIn(login, "13800000004", "123456");
		waitForToast("手机号或密码错误");
		AccLoginActivityTest.logIn(login, "13800000004", "111111");
		waitForToast("登录成功");
		AccLoginActivityTest.waitForDialog(AccLoginActivityTest.NO_CHILD);
	}

	/** Asks for a code to the phone typed in and waits for the countdown on tv_validate. */
	static void sendCode(PsdEditActivity screen) {
		click(screen, R.id.tv_validate);
		waitForToast("验证码已发送");
		// The countdown label on tv_validate shows that the screen accepted the send and started
		// counting down. Waiting for it keeps the next typing from racing the request.
		waitUntil("the countdown", () -> text(screen.getWindow().getDecorView(), R.id.tv_validate).startsWith("重新获取\n("));
	}
}
