/*
 * Covers the personal settings screen: the parent's name and address, the rows that open password,
 * phone and about screens, the cache-clearing prompt, and logout. The logout test follows the
 * app's own route back to the login screen. It checks that the main screen finishes, that the
 * stored DB state for student 1001 ends up true, and that the push alias added at login is
 * removed.
 */
package com.brataro.safecampus.activity.set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brataro.safecampus.R;
import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.activity.account.AccLoginActivity;
import com.brataro.safecampus.activity.account.PsdEditActivity;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.tool.LocalUserService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PersonalSetActivityTest extends SetTestBase {

	@Test
	public void showsTheParentAndOpensEachSetting() {
		PersonalSetActivity set = openPersonalSet(loginAs("13800000001", "123456"));
		assertText("张伟", set.getWindow().getDecorView(), R.id.tv_name);
		assertText("深圳市福田区莲花路1号", set.getWindow().getDecorView(), R.id.tv_add);
		click(set, R.id.rl_psd);
		// The password screen is opened with the int extra "type" set to 1. The default of 0 would
		// make a missing extra fail the check.
		assertEquals(1, waitForNext(set, PsdEditActivity.class).getIntent().getIntExtra("type", 0));
		click(set, R.id.rl_edit_phone);
		waitForNext(set, PhoneSetActivity.class);
		click(set, R.id.rl_about);
		waitForNext(set, AboutActivity.class);
	}

	@Test
	public void clearsTheCacheWhenTheUserSaysYes() throws Exception {
		PersonalSetActivity set = openPersonalSet(loginAs("13800000001", "123456"));
		File cached = new File(set.getCacheDir(), "img/a.bin");
		cached.getParentFile().mkdirs();
		// 3072 zero bytes in a subfolder of the cache directory make the prompt read 3072 / 1024 =
		// "3.00KB". This shows that files in subfolders are counted.
		Files.write(cached.toPath(), new byte[3072]);
		click(set, R.id.rl_clear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前缓存3.00KB，是否清空?", shadowOf(dialog).getMessage().toString());
		// Tapping the positive button leaves the file in place. The emptying is checked after the
		// negative button on a second prompt, when the cache directory must list no entries at
		// all.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(cached.exists());
		click(set, R.id.rl_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertArrayEquals(new File[0], set.getCacheDir().listFiles());
	}

	@Test
	public void logoutEndsTheSessionAndBringsBackTheLoginScreen() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		// The push alias is set after login, so the test waits for it first; otherwise the check
		// for its removal could pass at once.
		waitUntil("the push alias", () -> !SafeCampusApp.getInstance().mPushAgent.getAliases().isEmpty());
		// The DB state of student 1001 is set to false before logout so the later check shows that
		// logout turned it back to true.
		LocalUserService.storeDBState("1001", false);
		PersonalSetActivity set = openPersonalSet(main);
		click(set, R.id.btn_exit);
		waitUntil("the way back", () -> shadowOf(set).peekNextStartedActivity() != null);
		// The settings screen starts an intent meant for the main screen. Delivering it as a new
		// intent is what makes the main screen open the login screen and finish.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(set).getNextStartedActivity());
		waitForNext(main, AccLoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(LocalUserService.getDBState("1001"));
		waitUntil("the alias removed", () -> SafeCampusApp.getInstance().mPushAgent.getAliases().isEmpty());
	}
}
