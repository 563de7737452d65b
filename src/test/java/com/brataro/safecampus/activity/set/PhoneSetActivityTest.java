/*
 * Changes the parent's phone number with a verification code and then logs in with the new number,
 * and checks the refusals for a missing number, a malformed one, one already in use and an
 * incomplete form. The resend countdown is cut short through reflection so that a second code can
 * be requested at once.
 */
package com.brataro.safecampus.activity.set;

import static org.junit.Assert.assertEquals;

import com.brataro.safecampus.R;
import com.brataro.safecampus.tool.LocalUserService;

import java.lang.reflect.Field;

import org.junit.Test;

public class PhoneSetActivityTest extends SetTestBase {

	/** Lets the code's countdown run out now instead of in two minutes. */
	private static void endCountdown(PhoneSetActivity phone) throws Exception {
		// This relies on PhoneSetActivity keeping its remaining seconds in an int field named
		// "time". Setting it to 0 lets the next tick restore the "获取验证码" label.
		Field time = PhoneSetActivity.class.getDeclaredField("time");
		time.setAccessible(true);
		time.setInt(phone, 0);
		waitUntil("the countdown's end", () -> text(phone.getWindow().getDecorView(), R.id.tv_validate).equals("获取验证码"));
	}

	private static void requestCode(PhoneSetActivity phone) {
		click(phone, R.id.tv_validate);
		waitUntil("the countdown", () -> text(phone.getWindow().getDecorView(), R.id.tv_validate).startsWith("重新获取"));
	}

	@Test
	public void changesThePhoneAfterASecondCodeAndLogsInWithIt() throws Exception {
		PersonalSetActivity set = openPersonalSet(loginAs("13800000001", "123456"));
		click(set, R.id.rl_edit_phone);
		PhoneSetActivity phone = waitForNext(set, PhoneSetActivity.class);
		type(phone, R.id.et_phonenum, "13900000001");
		// Two codes are requested for 13900000001, and lastCode gives the second. The change goes
		// through with that code.
		requestCode(phone);
		endCountdown(phone);
		requestCode(phone);
		type(phone, R.id.et_checkcode, server.lastCode("13900000001"));
		type(phone, R.id.et_input_psd, "123456");
		click(phone, R.id.btn_true);
		waitForToast("修改成功");
		// The countdown started by the second request is ended here as well before the test
		// finishes.
		endCountdown(phone);
		// After the change, the locally stored user name is the new number, and a fresh login with
		// it must succeed.
		assertEquals("13900000001", LocalUserService.getUname());
		loginAs("13900000001", "123456");
	}

	@Test
	public void refusesMissingOrWrongInput() {
		PersonalSetActivity set = openPersonalSet(loginAs("13800000001", "123456"));
		click(set, R.id.rl_edit_phone);
		PhoneSetActivity phone = waitForNext(set, PhoneSetActivity.class);
		click(phone, R.id.tv_validate);
		waitForToast("请填写手机号码");
		// A 7-digit number fails the format check. 13800000002 is well formed but refused because
		// an account already uses it.
		type(phone, R.id.et_phonenum, "1390000");
		click(phone, R.id.tv_validate);
		waitForToast("请填写正确的手机号码");
		type(phone, R.id.et_phonenum, "13800000002");
		click(phone, R.id.tv_validate);
		waitForToast("该手机号已被使用");
		click(phone, R.id.btn_true);
		waitForToast("请输入完整信息内容");
	}
}
