/*
 * Drives the chat tab of the main screen as two different logins and checks what each one sees.
 * The first test waits for six teacher rows, feeds in a message through RongIM.receive, and
 * follows it through the tab badge and the row's text, time and red dot. It then taps that row and
 * checks that both marks clear while the text stays. The second test waits for the loading dialog
 * to close and checks that the tab shows a no-permission text in place of a list.
 */
package com.brataro.safecampus.activity.indicator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.brataro.safecampus.AppTestBase;
import com.brataro.safecampus.R;
import com.brataro.safecampus.ui.LoadingDialog;

import io.rong.imkit.RongIM;

import org.junit.Test;

public class TalkFragmentTest extends AppTestBase {

	/**
	 * The tab's fragment is taken as index 1 of the support fragment manager's list, so this
	 * depends on the order in which the main screen adds its fragments.
	 */
	static View openTalk(IndicatorActivity main) {
		click(main, R.id.ly_btn_3);
		return main.getSupportFragmentManager().getFragments().get(1).getView();
	}

	@Test
	public void teachersShowTheirLastMessagesAndUnreadCount() {
		IndicatorActivity main = loginAs("13800000001", "123456");
		View tab = openTalk(main);
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		// getChildCount counts laid-out row views, not adapter items, so six means every row has
		// been built and can be read by getChildAt.
		waitUntil("the teachers", () -> list.getChildCount() == 6);
		assertText("王丽(语文 )", list.getChildAt(0), R.id.tv_name);
		assertText("孙磊(体育 科学 )", list.getChildAt(3), R.id.tv_name);
		assertText("赵敏(数学 )", list.getChildAt(4), R.id.tv_name);
		assertText("暂无沟通记录", list.getChildAt(0), R.id.tv_des);
		View badge = main.findViewById(R.id.tv_num_3);
		assertFalse(badge.isShown());

		// The sender id belongs to the row at position 1, which is why that row's description,
		// date and dot are read below while row 0 keeps its no-record text.
		RongIM.receive("t13900000002", "明天带尺子");
		waitUntil("the count", () -> badge.isShown());
		assertText("1", main.getWindow().getDecorView(), R.id.tv_num_3);
		// idle() lets the list rebind after the badge changes, before the row texts are read.
		idle();
		assertText("明天带尺子", list.getChildAt(1), R.id.tv_des);
		assertText("刚刚", list.getChildAt(1), R.id.tv_date);
		assertTrue(list.getChildAt(1).findViewById(R.id.iv_red).isShown());
		assertText("暂无沟通记录", list.getChildAt(0), R.id.tv_des);

		list.performItemClick(list.getChildAt(1), 1, 1);
		waitUntil("the count to go", () -> !badge.isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.iv_red).isShown());
		assertText("明天带尺子", list.getChildAt(1), R.id.tv_des);
		// Binding position 0 into row 1's view checks that a reused row has its date emptied and
		// does not keep the text of the row it came from.
		assertText("", list.getAdapter().getView(0, list.getChildAt(1), list), R.id.tv_date);
		pullsFail(list, true);
	}

	@Test
	public void aParentWhoIsNotMainHasNoChat() {
		View tab = openTalk(loginAs("13800000002", "123456"));
		Dialog loading = lastShown(LoadingDialog.class);
		waitUntil("the teacher list's reply", () -> !loading.isShowing());
		assertTrue(tab.findViewById(R.id.tv_nodata).isShown());
		assertText("您没有使用即时通讯功能的权限", tab, R.id.tv_nodata);
	}
}
