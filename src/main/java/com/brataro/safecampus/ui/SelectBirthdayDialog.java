/*
 * Builds a date picker from three WheelView columns for year, month and day, optionally preset
 * from a "year-month-day" string. Each wheel's change listener resizes the day column to the
 * month's length, using a leap-year rule for February, and rebuilds calendar from the three
 * current positions. OK formats that calendar with StringUtils.getFormatTime and passes the result
 * to the listener. Wheel positions are offsets: year index + START_YEAR is the year, and the month
 * and day indexes are one less than the numbers shown.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.NumericWheelAdapter;
import com.brataro.safecampus.utils.StringUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SelectBirthdayDialog extends Dialog {

	private PriorityListener listener;
	TextView btn_ok, btn_back;
	Calendar calendar;
	/**
	 * Year wheel range: index 0 is 1900, so year y sits at index y - 1900.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2399;
    private String yearstr,monthstr,daystr; 
    /**
     * Month numbers, as strings, that have 31 and 30 days; February is the only month in neither
     * list.
     */
    String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    String[] months_little = { "4", "6", "9", "11" };  
    final List<String> list_big = Arrays.asList(months_big);  
    final List<String> list_little = Arrays.asList(months_little); 
    
	public interface PriorityListener {
		public void refreshPriorityUI(String priorityStr);
	}

	/**
	 * Uses the dialog_sel_time layout and sets no listener or preset, so findView places the
	 * wheels on today's date.
	 */
	public SelectBirthdayDialog(Context context) {
		super(context, R.style.groupdialog);
		this.setContentView(R.layout.dialog_sel_time);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		findView();
		setCanceledOnTouchOutside(true);
	}

	@SuppressWarnings("deprecation")
	public SelectBirthdayDialog(Context context, int theme,
			PriorityListener listener,String value) {
		super(context, theme);
		this.listener = listener;
		// setValue must run before findView, which reads the parsed fields to place the wheels.
		if(value!=null&&value.length()>0){
			setValue(value);
		}
		this.setContentView(R.layout.dialog_sel_birthday);

		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		findView();
		setCanceledOnTouchOutside(true);
	}
    private void setValue(String value){
    	// Expects at least three parts split on '-', such as "2008-2-15"; fewer parts throw
    	// ArrayIndexOutOfBoundsException. The parts stay strings until findView parses them.
    	String[] strArray = value.split("-");
    	yearstr = strArray[0];
    	monthstr = strArray[1];
    	daystr = strArray[2];
    }
	private void findView() {
		final WheelView year = (WheelView) findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		final WheelView month = (WheelView) findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setCyclic(true);
		final WheelView day = (WheelView) findViewById(R.id.day);
		day.setAdapter(new NumericWheelAdapter(1990, 2014));
		day.setCyclic(true);

		year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new position gives the year: index 100 is 2000, a leap year because it
				// divides by 400.
				int year_num = newValue + START_YEAR;
				if (list_big.contains(String.valueOf(month.getCurrentItem() + 1))) {
				    day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month.getCurrentItem() + 1))) {
				    day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
				    if ((year_num % 4 == 0 && year_num % 100 != 0)
				            || year_num % 400 == 0) {
				        day.setAdapter(new NumericWheelAdapter(1, 29));
				    } else {
				        day.setAdapter(new NumericWheelAdapter(1, 28));
				    }
				}
				calendar = Calendar.getInstance();
				// The month index already matches Calendar's zero-based months, while the day
				// index needs + 1.
				calendar.set(year.getCurrentItem() + START_YEAR,
						month.getCurrentItem(), day.getCurrentItem() + 1, 0, 0);
			}
		});
		month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				if (list_big.contains(String.valueOf(month_num))) {
					day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
						day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// Same leap-year rule as the year listener, divisible by 4 but not by 100, or
					// by 400: 1900 gives 28 days, 2000 gives 29.
					if(((year.getCurrentItem() + START_YEAR)%4 == 0&&(year.getCurrentItem() + START_YEAR)%100 != 0)||(year.getCurrentItem() + START_YEAR)%400 == 0){
						day.setAdapter(new NumericWheelAdapter(1, 29));
					}else{
						day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				calendar = Calendar.getInstance();
				calendar.set(year.getCurrentItem() + START_YEAR,
						month.getCurrentItem(), day.getCurrentItem() + 1, 0, 0);
			}
		});
        day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				calendar = Calendar.getInstance();
				calendar.set(year.getCurrentItem() + START_YEAR,
						month.getCurrentItem(), day.getCurrentItem() + 1, 0, 0);
			}
		});
		// Today's date is the default for any part the preset string did not supply.
		calendar = Calendar.getInstance();
		int yearNum = calendar.get(Calendar.YEAR);
		int monthNum = calendar.get(Calendar.MONTH);  
		int dayNum = calendar.get(Calendar.DAY_OF_MONTH);  
		if(yearstr!=null&&yearstr.length()>0){
			yearNum = Integer.parseInt(yearstr);
		}
		if(monthstr!=null&&monthstr.length()>0){
			monthNum = Integer.parseInt(monthstr)-1;
		}
		if(daystr!=null&&daystr.length()>0){
			dayNum = Integer.parseInt(daystr);
		}
		// For "2008-2-15" this gives year index 108 and month index 1; February of a leap year
		// gets 29 days, and the day index is 14.
		year.setCurrentItem(yearNum - START_YEAR);
		month.setCurrentItem(monthNum);
		// The day range is chosen for the preset month before the day wheel is positioned, so
		// dayNum - 1 indexes a range of the right length.
		if (list_big.contains(String.valueOf(monthNum+1))) {
		    day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(monthNum+1))) {
		    day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
		    if ((yearNum % 4 == 0 && yearNum % 100 != 0)
		            || yearNum % 400 == 0) {
		        day.setAdapter(new NumericWheelAdapter(1, 29));
		    } else {
		        day.setAdapter(new NumericWheelAdapter(1, 28));
		    }
		}
		// dayNum counts from 1 and the wheel index counts from 0.
		day.setCurrentItem(dayNum-1);
		
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// listener is set only by the four-argument constructor; without it OK only dismisses.
				dismiss();
				if (listener != null)
					listener.refreshPriorityUI(StringUtils
							.getFormatTime(calendar));
			}
		});
		btn_back = (TextView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

}
