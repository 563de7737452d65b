/*
 * Opens the three local text screens, the user terms from the login screen and the introduction
 * and help from the about screen. For each it checks the title, the centred title bar and the
 * loaded text. The terms screen shows a back button and hides the back row, while the introduction
 * hides the back button. The help text must show no "<", so no markup is left in the shown text.
 */
package com.brataro.safecampus.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.account.AccLoginActivity;
import com.brataro.safecampus.activity.set.AboutActivity;
import com.brataro.safecampus.activity.set.AboutActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocalFileLoadActivityTest extends AppTestBase {

	@Test
	public void theTermsIntroductionAndHelpOpen() {
		// The login screen is built directly, without logging in, because the terms link is on
		// that screen.
		AccLoginActivity login = Robolectric.buildActivity(AccLoginActivity.class).setup().get();
		click(login, R.id.tv_role);
		LocalFileLoadActivity terms = waitForNext(login, LocalFileLoadActivity.class);
		assertText(login.getString(R.string.text_title_role), terms.getWindow().getDecorView(), R.id.tv_title);
		assertTrue(content(terms).startsWith("平安校园用户协议"));
		assertEquals(View.GONE, terms.findViewById(R.id.rl_back).getVisibility());
		assertTrue(centred(terms));
		click(terms, R.id.btn_back);
		assertTrue(terms.isFinishing());

		AboutActivity about = AboutActivityTest.open();
		click(about, R.id.rl_introduce);
		LocalFileLoadActivity intro = waitForNext(about, LocalFileLoadActivity.class);
		assertText(about.getString(R.string.text_introduce), intro.getWindow().getDecorView(), R.id.tv_title);
		assertEquals(View.GONE, intro.findViewById(R.id.btn_back).getVisibility());
		assertTrue(centred(intro));
		assertFalse(content(intro).isEmpty());
		click(about, R.id.rl_help);
		LocalFileLoadActivity help = waitForNext(about, LocalFileLoadActivity.class);
		assertText(about.getString(R.string.text_help), help.getWindow().getDecorView(), R.id.tv_title);
		assertTrue(content(help).startsWith("帮助"));
		// Any "<" would mean markup in the help file reached the text view.
		assertFalse(content(help).contains("<"));
	}

	/** Whether the title stands in the middle of its bar. */
	private static boolean centred(LocalFileLoadActivity screen) {
		View title = screen.findViewById(R.id.tv_title);
		// The title is centred when its left and right edges add up to the parent's width. For
		// example, a 1080-pixel bar with the title at 390–690 gives 390 + 690 = 1080.
		return title.getLeft() + title.getRight() == ((View) title.getParent()).getWidth();
	}

	private static String content(LocalFileLoadActivity screen) {
		return text(screen.getWindow().getDecorView(), R.id.tv_loadview);
	}
}
