/*
 * Logs in as the seeded parent 13800000003, which leads to the forced first-password screen
 * instead of the main screen. setFirstPassword sends a code, is refused once with a wrong code,
 * succeeds with the server's code and returns the main screen that opens next. Other tests, such
 * as the urgent contact test, use it as their starting point.
 */
package com.brataro.safecampus.activity.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;

import org.junit.Test;

public class PsdEditFirstActivityTest extends AppTestBase {

	/** Logs in as the seeded parent who must set a password first, sets it with a code, and returns the main screen. */
	static IndicatorActivity setFirstPassword(String password) {
		AccLoginActivity login = AccLoginActivityTest.start();
		AccLoginActivityTest.logIn(login, "13800000003", "888888");
		PsdEditFirstActivity first = waitForNext(login, PsdEditFirstActivity.class);
		assertText(first.getString(R.string.text_psd_modify_first), first.getWindow().getDecorView(), R.id.tv_title);
		assertText("13800000003", first.getWindow().getDecorView(), R.id.et_phonenum);
		assertFalse(first.findViewById(R.id.et_phonenum).isFocusable());
		click(first, R.id.tv_validate);
		// Only the retry label prefix is awaited here, not the bracketed countdown that sendCode
		// in PsdEditActivityTest checks.
		waitUntil("the countdown", () -> text(first.getWindow().getDecorView(), R.id.tv_validate).startsWith("重新获取"));
		type(first, R.id.et_checkcode, "x");
		type(first, R.id.et_new_psd, password);
		type(first, R.id.et_sure_psd, password);
		click(first, R.id.btn_true);
		waitForToast("验证码错误");
		type(first, R.id.et_checkcode, server.lastCode("13800000003"));
		click(first, R.id.btn_true);
		waitForToast("修改成功");
		return waitForNext(first, IndicatorActivity.class);
	}

	@Test
	public void firstPasswordIsSetWithACodeThenTheChildrenOpen() {
		setFirstPassword("abcdef");
		// A separate login with the new password shows that the server stored it.
		assertNotNull(loginAs("13800000003", "abcdef"));
	}
}
