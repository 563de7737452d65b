/*
 * Checks that the application class is SafeCampusApp and that the package's launch intent opens
 * the login screen. It then checks that this screen, started from that intent, shows all five of
 * its input and action views.
 */
package com.brataro.safecampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brataro.safecampus.activity.account.AccLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void theLauncherIsTheLoginScreenWithItsFields() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof SafeCampusApp);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AccLoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(AccLoginActivity.class, launch).setup().get();
		// The phone and password fields, the login and register buttons, and the forgot link must
		// all be visible.
		for (int id : new int[] { R.id.et_phonenum, R.id.et_psd, R.id.btn_login, R.id.btn_register, R.id.tv_forget }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}
}
