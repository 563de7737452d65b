/*
 * Checks that the about screen shows version "1.0" and that tapping its version row reports the
 * app as already current. It also supplies open(), which other tests use to reach the about screen
 * through the home of a parent with no child.
 */
package com.brataro.safecampus.activity.set;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.account.NoStudentActivity;
import com.brataro.safecampus.activity.account.NoStudentActivityTest;

import org.junit.Test;

public class AboutActivityTest extends AppTestBase {

	@Test
	public void aboutShowsTheVersionAndFindsNoUpdate() {
		AboutActivity about = open();
		assertText("1.0", about.getWindow().getDecorView(), R.id.tv_version);
		// The version row starts the update check, and its only visible result is a toast. So the
		// test waits for that toast rather than for a new screen.
		click(about, R.id.rl_version);
		waitForToast("当前已是最新版");
	}

	/** Opens the about screen from the home of the seeded parent without a child. */
	public static AboutActivity open() {
		NoStudentActivity home = NoStudentActivityTest.openHome();
		click(home, R.id.rl_about);
		return waitForNext(home, AboutActivity.class);
	}
}
