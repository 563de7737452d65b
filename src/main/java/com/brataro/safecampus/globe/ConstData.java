/*
 * Collects compile-time constants shared across the app: keys for stored user data, map zoom
 * levels, activity request codes, barrier categories and message type codes. These are static
 * final primitives and strings, so the compiler copies their values into the code that uses them.
 * A change here therefore needs every class that uses it to be recompiled.
 */
package com.brataro.safecampus.globe;

public class ConstData {
	
	public static final boolean DEBUG = true;

	public static final String USER_ID = "user_id";

	public static final String USER_NAME = "user_name";

	public static final String USER_PASSWORD = "user_password";

	public static final String USER_PARENT_STATUS = "user_is_main";

	public static final String TOKEN = "token";

	public static final String STUDENT_INFO = "student_info";

	public static final String PARENT_INFO = "parent_info";

	public static final String DB_STORE = "db_store";

	public static final float MAP_SCALE_VALUE_NORMAL = 14f;

	public static final float MAP_SCALE_VALUE_LARGE = 17f;

	/**
	 * The request codes have distinct values, so a result handler can tell which request returned.
	 */
	public static final int REQUESTCODE_APPLY = 0X000A;

	public static final int REQUESTCODE_MANAGER = 0X0014;

	public static final int REQUESTCODE_PARENTFLUSH = 0X001E;

	public static final int BARRIER_COMMON = 0;

	public static final int BARRIER_SCHOOL = 1;

	public static final int BARRIER_PARENT = 2;

	public static final int BARRIER_POSEND = 3;

	public static final int BARRIER_SOS = 3;

	/**
	 * Message types are strings, so callers must compare them with equals rather than as numbers.
	 */
	public static final String MSG_TYPE_TEACHER = "1";

	public static final String MSG_TYPE_CLASS = "4";

	public static final String MSG_TYPE_SCHOOL = "6";

	public static final String MSG_TYPE_URGENT = "9";

	public static final String url_role = "http://www.baidu.com";
}
