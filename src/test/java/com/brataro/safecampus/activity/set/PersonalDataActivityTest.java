/*
 * Checks that a child's profile shows the child's details, that its phone rows open the dialer
 * with the right numbers, and that its edit button hands the child over to the edit screen. The
 * second child has no second contact, so that row stays empty and a tap on it starts nothing.
 */
package com.brataro.safecampus.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.model.Student;

import org.junit.Test;

public class PersonalDataActivityTest extends SetTestBase {

	/**
	 * Returns the intent the tap started, or null when it started none; the check on the second
	 * child relies on that null.
	 */
	private static Intent tap(PersonalDataActivity data, int id) {
		click(data, id);
		return shadowOf(data).getNextStartedActivity();
	}

	@Test
	public void showsTheChildsProfileAndDialsItsNumbers() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		PersonalDataActivity data = openChild(main, 0);
		View v = data.getWindow().getDecorView();
		assertText("张小明", v, R.id.tv_name);
		assertText("阳光小学 三年级(2)班", v, R.id.tv_info);
		assertText("学号:20190301", v, R.id.tv_num);
		assertText("深圳市福田区莲花路1号", v, R.id.tv_add);
		assertText("张伟  13800000001", v, R.id.tv_contact1);
		assertText("刘芳  13800000002", v, R.id.tv_contact2);
		assertText("440304201503120012", v, R.id.tv_card);
		assertText("2015-03-12", v, R.id.tv_date);
		assertText("A", v, R.id.tv_blood);
		// The child's own phone row dials 13700000001, a number that is not shown among the texts
		// checked above.
		Intent dial = tap(data, R.id.ll_tel);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());
		assertEquals("tel:13800000001", tap(data, R.id.ll_contact1).getDataString());
		assertEquals("tel:13800000002", tap(data, R.id.ll_contact2).getDataString());
		click(data, R.id.ll_edit);
		EditPersonalDataActivity edit = waitForNext(data, EditPersonalDataActivity.class);
		// The edit screen receives the whole Student object as the "student" extra.
		assertEquals("张小明", ((Student) edit.getIntent().getSerializableExtra("student")).getStudentName());

		// Index 1 is the second child. Its empty second contact gives empty text and no dial
		// intent.
		PersonalDataActivity second = openChild(main, 1);
		assertText("", second.getWindow().getDecorView(), R.id.tv_contact2);
		assertNull(tap(second, R.id.ll_contact2));
	}
}
