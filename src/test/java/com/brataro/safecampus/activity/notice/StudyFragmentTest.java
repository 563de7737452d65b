/*
 * Checks the exam cards of the study page and their filters. card joins a row's eight texts with
 * spaces, and the first test compares row 0 against a date two days before today, checks a
 * missed-exam row and pages from 10 to 12. The second test taps four type filters so only the
 * three monthly exams remain, and checks text contrast between chosen and left-out types and
 * against the bar. It then uses the subject dialog's wheel to narrow the list to one exam and to
 * return to all subjects.
 */
package com.brataro.safecampus.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.ui.SelectSubjectDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class StudyFragmentTest extends NoticeTestBase {

	static String card(View row) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.tv_name, R.id.tv_title, R.id.tv_date, R.id.tv_score, R.id.tv_average,
				R.id.tv_content, R.id.tv_score_01, R.id.tv_score_05 })
			b.append(text(row, id)).append(' ');
		// trim drops the space left after the last field.
		return b.toString().trim();
	}

	@Test
	public void examCardsShowScoresAndPageUp() {
		StudyFragment page = open("13800000001", R.id.tv_study, StudyFragment.class);
		ListView lv = await(page.getView(), 10);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -2);
		// Locale.US keeps the digits in ASCII whatever the default locale, so the string matches
		// the card text.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		assertEquals("语文 第三单元测验 时间：" + date + " 92 平均分:84.5 教师简评：基础扎实，阅读理解有进步 100-90：10人 60-0：3人",
				card(lv.getChildAt(0)));
		assertEquals("缺考", text(lv.getChildAt(2), R.id.tv_score));
		pull(lv, false);
		await(page.getView(), 12);
		pullsFail(lv, false, true);
	}

	@Test
	public void examsAreFilteredByTypeAndSubject() {
		StudyFragment page = open("13800000001", R.id.tv_study, StudyFragment.class);
		ListView lv = await(page.getView(), 10);
		// After these four taps only the month type stays chosen, which leaves the three monthly
		// exams.
		for (int id : new int[] { R.id.tv_unit, R.id.tv_midterm, R.id.tv_terminal, R.id.tv_other })
			page.getView().findViewById(id).performClick();
		await(page.getView(), 3);
		assertEquals(Arrays.asList("十月月考", "十月月考", "十月月考"), column(lv, R.id.tv_title));
		TextView off = page.getView().findViewById(R.id.tv_unit), on = page.getView().findViewById(R.id.tv_month);
		// The cast assumes the bar's background is a ColorDrawable; any other drawable would throw
		// here.
		int bar = ((ColorDrawable) ((View) on.getParent()).getBackground()).getColor();
		// the types left out look unlike the one chosen, and both stay readable on the bar
		assertTrue(ColorUtils.calculateContrast(on.getCurrentTextColor(), off.getCurrentTextColor()) >= 1.5);
		// 4.5 is the common minimum contrast ratio for body text, while 1.5 only asks that chosen
		// and left-out types differ visibly.
		assertTrue(ColorUtils.calculateContrast(off.getCurrentTextColor(), bar) >= 4.5);

		page.getView().findViewById(R.id.rl_sel_subject).performClick();
		Dialog dialog = dialog(SelectSubjectDialog.class);
		// Two items forward lands on the maths subject, leaving one exam; dragging two back below
		// returns to all subjects and three rows.
		drag(dialog.findViewById(R.id.timezone), 2);
		dialog.findViewById(R.id.btn_ok).performClick();
		await(page.getView(), 1);
		assertText("数学", page.getView(), R.id.tv_sel_subject);
		assertEquals("数学 95", text(lv.getChildAt(0), R.id.tv_name) + " " + text(lv.getChildAt(0), R.id.tv_score));

		page.getView().findViewById(R.id.rl_sel_subject).performClick();
		dialog = dialog(SelectSubjectDialog.class);
		drag(dialog.findViewById(R.id.timezone), -2);
		dialog.findViewById(R.id.btn_ok).performClick();
		await(page.getView(), 3);
		assertText("全部科目", page.getView(), R.id.tv_sel_subject);
	}
}
