/*
 * Starts from the main screen that opens after a first password is set, where an urgent contact
 * screen for child 1003 follows. The test checks that the contact name is validated before the
 * phone, and that the saved values end up in the locally stored student.
 */
package com.brataro.safecampus.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UrgentContactsActivityTest extends AppTestBase {

	@Test
	public void theMapAsksForAnUrgentContactAndSavesIt() {
		IndicatorActivity main = PsdEditFirstActivityTest.setFirstPassword("abcdef");
		UrgentContactsActivity urgent = waitForNext(main, UrgentContactsActivity.class);
		assertEquals("1003", ((Student) urgent.getIntent().getSerializableExtra("student")).getStudentId());
		click(urgent, R.id.btn_goon);
		assertEquals("请填写紧急联系人", ShadowToast.getTextOfLatestToast());
		type(urgent, R.id.et_contacts_name, "陈奶奶");
		type(urgent, R.id.et_contacts_tel, "1391111222");
		click(urgent, R.id.btn_goon);
		assertEquals("请填写正确紧急联系人电话", ShadowToast.getTextOfLatestToast());
		// Eleven digits pass where ten failed. The screen closes after saving, so the local
		// student list is read only after waiting for it to finish.
		type(urgent, R.id.et_contacts_tel, "13911112222");
		click(urgent, R.id.btn_goon);
		waitUntil("the screen to close", urgent::isFinishing);
		// get(0) takes the first stored child, which here is the child whose contact was just
		// entered.
		Student saved = LocalUserService.getStudentInfo().get(0);
		assertEquals("陈奶奶", saved.getContactName1());
		assertEquals("13911112222", saved.getContactPhone1());
	}
}
