/*
 * Turns a pager page number into a Calendar: page 500 is now, and each page above or below it
 * shifts the date one week later or earlier.
 */
package com.brataro.safecampus.utils;

import java.util.Calendar;

/**
 * 日历及时间辅助功能
 *
 */
public class CalendarUtils {

	public static Calendar getSelectWeekCalendar(int mPageNumber) {
		Calendar calendar = Calendar.getInstance();
		// Example: page 503 makes three forward steps, and page 498 makes two backward ones.
		if(mPageNumber>500){
			for(int i=0;i<mPageNumber-500;i++){
				calendar = setNextWeekItem(calendar);
			}
			
		}else if(mPageNumber <500){
			for(int i=0;i<500-mPageNumber;i++){
				calendar = setPrevWeekItem(calendar);
				
			}
		}
		return calendar;
	}

	private static Calendar setPrevWeekItem(Calendar calendar) {
		calendar.add(Calendar.WEEK_OF_MONTH, -1);
		return calendar;
	}

	private static Calendar setNextWeekItem(Calendar calendar) {
		calendar.add(Calendar.WEEK_OF_MONTH, 1);
		return calendar;
	}
	
	
	
}
