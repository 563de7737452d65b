/*
 * Stateless text helpers for input checks, stream reading and dates. Each date method builds its
 * own SimpleDateFormat, which is not thread-safe, so calls from different threads don't interfere.
 * Locale.US keeps digits and separators the same on every device.
 */
package com.brataro.safecampus.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	private static final String SHORT = "yyyy-MM-dd";

	private static final String LONG = "yyyy-MM-dd HH:mm:ss";

	/**
	 * True for null and for text that is blank after trimming.
	 */
	public static boolean isEmpty(String str) {
		// trim drops every character at or below a space, so text of only tabs and newlines also
		// counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A mainland mobile number: 11 digits, starting 13 to 19.
	 */
	public static boolean isMobileNum(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/**
	 * A resident ID number: 15 digits, or 17 digits followed by a digit or X.
	 */
	public static boolean isCardId(String str) {
		// matches needs the whole text to fit the pattern; a lowercase x is accepted too.
		return str != null && str.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; on a read error returns what was read.
	 */
	public static String getString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// toString("UTF-8") declares an encoding exception; the fallback uses the platform's
			// default charset.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return out.toString();
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm"
	 */
	public static String getFormatTime(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(calendar.getTime());
	}

	/**
	 * Two digits at least: 5 gives "05".
	 */
	public static String formatInt(int i) {
		// Negative numbers pass unchanged: -5 gives "-5".
		return i < 10 && i >= 0 ? "0" + i : String.valueOf(i);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not match.
	 */
	public static Date stringToDate(String str) {
		try {
			// parse reads from the start of the text and ignores anything after a full match.
			return new SimpleDateFormat(LONG, Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getStringDateShort() {
		return new SimpleDateFormat(SHORT, Locale.US).format(new Date());
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getStringDateLong() {
		return new SimpleDateFormat(LONG, Locale.US).format(new Date());
	}

	/**
	 * The day before a "yyyy-MM-dd" date, in the same form; the text itself when it is not a date.
	 */
	public static String minusDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat(SHORT, Locale.US);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			// Calendar carries over months and years, so the first of a month gives the last day
			// of the previous month.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * How long ago a time given in seconds since 1970 was: "刚刚", "n分钟前", "n小时前", "n天前".
	 */
	public static String getStandardDate(String seconds) {
		// Text that isn't a number throws NumberFormatException. A time in the future gives a
		// negative difference and so "刚刚"; a time 7200 seconds ago gives 2小时前.
		long diff = System.currentTimeMillis() / 1000 - Long.parseLong(seconds);
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		}
		return diff / 86400 + "天前";
	}
}
