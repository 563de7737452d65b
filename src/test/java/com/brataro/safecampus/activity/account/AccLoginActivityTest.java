package com.brataro.safecampus.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccLoginActivityTest extends AppTestBase {

	@Test
	public void mainParentLogsInToTheMainScreen() {
		AccLoginActivity login = Robolectric.buildActivity(AccLoginActivity.class).setup().get();
		type(login, R.id.et_phonenum, "13800000001");
		type(login, R.id.et_psd, "123456");
		click(login, R.id.btn_login);
		IndicatorActivity main = waitForNext(login, IndicatorActivity.class);
		assertNotNull(main.findViewById(R.id.details));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		AccLoginActivity login = Robolectric.buildActivity(AccLoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.dialog_input_phone), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phonenum, "13800000001");
		type(login, R.id.et_psd, "wrong");
		click(login, R.id.btn_login);
		waitUntil("a login reply", () -> ShadowToast.getTextOfLatestToast() != null
				&& !login.getString(R.string.dialog_input_phone).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
	}
}
