/*
 * One page of a paged calendar, where each instance shows a calendar grid for the page number it
 * was created with. create stores the page number in the arguments and the click listener in a
 * field. onCreate turns the page number into a Calendar through CalendarUtils and builds the
 * year-and-month header text and the CalendarAdapter. onCreateView then binds both to the inflated
 * layout. Because the adapter receives click in onCreate, setOnclick has to be called before
 * onCreate runs, as create does.
 */
package com.brataro.safecampus.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.CalendarAdapter;
import com.brataro.safecampus.utils.CalendarUtils;

import java.util.Calendar;

public class CalendarFragment extends Fragment {

	public static final String PAGE = "page";
	private CalendarAdapter mAdapter;

	private TextView popupwindow_calendar_month;

	private String month;

	public static Fragment create(int pageNumber,View.OnClickListener click) {
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putInt(PAGE, pageNumber);
		fragment.setArguments(args);
		fragment.setOnclick(click);
		return fragment;
	}

	private View.OnClickListener click;

	public void setOnclick(View.OnClickListener click) {
		this.click = click;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mPageNumber = getArguments().getInt(PAGE);
		Calendar mCalendar = CalendarUtils.getSelectWeekCalendar(mPageNumber);
		// The header is the year, two spaces, then the month name; Calendar.MONTH counts from 0,
		// so for March it gives 2, getMonthStr gets 3 and reads month_array[2].
		month = new StringBuilder(String.valueOf(mCalendar.get(Calendar.YEAR)))
				.append("  ")
				.append(getMonthStr(mCalendar.get(Calendar.MONTH) + 1))
				.toString();
		mAdapter = new CalendarAdapter(getActivity(), mCalendar, click);
	}

	public void setCalendarMonth(String text) {
		// Before onCreateView has run, the header view is null and the text is dropped.
		if(popupwindow_calendar_month!=null){
			popupwindow_calendar_month.setText(text);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_calendar, container, false);
		GridView calendarView = (GridView) rootView
				.findViewById(R.id.calendarView);
		calendarView.setAdapter(mAdapter);
		popupwindow_calendar_month = (TextView) rootView
				.findViewById(R.id.popupwindow_calendar_month);
		if (!StringUtils.isEmpty(month)) {
			popupwindow_calendar_month.setText(month);
		}
		return rootView;
	}

	/**
	 * 返回月份名称
	 */
	protected String getMonthStr(int month) {
		String[] month_array = getActivity().getResources().getStringArray(
				R.array.array_month);
		return month_array[month - 1];
	}
}
