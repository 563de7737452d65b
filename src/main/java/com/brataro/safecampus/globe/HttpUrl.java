/*
 * Builds every server endpoint URL once, when the class first loads, by appending a path to HOST.
 * All paths fall under /adtservice/p/, so the target server for every request is set in one place.
 * Callers only read these strings, and none of them changes after initialization.
 */
package com.brataro.safecampus.globe;

public class HttpUrl {

	/**
	 * Read from the system property safecampus.host, with a built-in default when the property is
	 * unset. The property is read only while the class initializes, so setting it later changes no
	 * URL. The value should end without a slash, because every path below starts with one.
	 */
	public static final String HOST = System.getProperty("safecampus.host", "http://203.0.113.10:8080");

	/**
	 * HOST comes from a method call, so these fields are not compile-time constants. Each one is
	 * computed in the static initializer in declaration order, which is why HOST must stay
	 * declared above them.
	 */
	public static final String USER_REGIST = HOST + "/adtservice/p/regist";

	public static final String USER_CHECKCODE = HOST + "/adtservice/p/checkcode";
	
	public static final String USER_CHECKCODE2 = HOST + "/adtservice/p/checkcode2";

	public static final String USER_PASSWD = HOST + "/adtservice/p/passwd";

	public static final String USER_LOGIN = HOST + "/adtservice/p/login";
	
	public static final String USER_LOGOUT = HOST + "/adtservice/p/logout";

	public static final String USER_MODIFY_TELEPHONE = HOST + "/adtservice/p/modifyTelephone";

	public static final String USER_PSD_FORGET = HOST + "/adtservice/p/forget";
	
	public static final String USER_PSD_MODIFY = HOST + "/adtservice/p/chpasswd";

	public static final String UPLOADSTUDENTHEAD = HOST + "/adtservice/p/uploadstudenthead";

	/**
	 * The endpoint names here do not follow one casing rule, so each path must be copied exactly
	 * as the server expects it.
	 */
	public static final String MESSAGELIST = HOST + "/adtservice/p/getMessageList";

	public static final String STUDENT_INFO = HOST + "/adtservice/p/student";
	
	public static final String PARENT_GET = HOST + "/adtservice/p/parent";

	// 更新家长信息
	public static final String STUDENT_MODIFYPARENT = HOST + "/adtservice/p/modifyParent";
	
	// 更新学生信息
	public static final String STUDENT_MODIFYSTUDENT = HOST + "/adtservice/p/modifystudent";

	public static final String STUDENT_TAKER = HOST + "/adtservice/p/getStudentTakerList";

	public static final String STUDENT_TAKER_ADD = HOST + "/adtservice/p/addStudentTaker";
	
	//增加亲情连线 
	public static final String ADDSTUDENTPARENTREF = HOST + "/adtservice/p/addStudentParentRef";

	//解除亲情连线
	public static final String DELETESTUDENTPARENTREF = HOST + "/adtservice/p/deleteStudentParentRef";

	//修改亲情连线  主副号修改
	public static final String MODIFYSTUDENTPARENTREF = HOST + "/adtservice/p/modifyStudentParentRef";

	public static final String STUDENT_LOCATION = HOST + "/adtservice/p/getLocation";
	
	public static final String STUDENTDETAIL = HOST + "/adtservice/p/getStudentDetail";

	public static final String LEAVE_ADD = HOST + "/adtservice/p/addLeave";

	public static final String LEAVE_LIST = HOST + "/adtservice/p/getLeaveList";

	/**
	 * The four barrier URLs cover adding, deleting, listing and modifying; BARRIER_ALARM_LIST
	 * further down is a separate endpoint.
	 */
	public static final String BARRIER_ADD = HOST + "/adtservice/p/addBarrier";

	public static final String BARRIER_DELETE = HOST + "/adtservice/p/deleteBarrier";

	public static final String BARRIER_LIST = HOST + "/adtservice/p/getBarrierList";

	public static final String BARRIER_MODIFY = HOST + "/adtservice/p/modifyBarrier";

	public static final String TRACK_LIST_GET = HOST + "/adtservice/p/getTrack";

	public static final String UPLOADPARENTHEAD = HOST + "/adtservice/p/uploadParentHead";

	public static final String HOMEWORK_LIST = HOST + "/adtservice/p/getHomeworkList";

	public static final String HOMEWORK_FINISH = HOST + "/adtservice/p/modifyHomeworkStatus";

	public static final String MODIFYMESSAGESTATUS = HOST + "/adtservice/p/modifyMessageStatus";

	/**
	 * This is the only path here with an extra /im/ segment.
	 */
	public static final String GETTOKEN = HOST + "/adtservice/p/im/getToken";
	
	public static final String GETPARENT = HOST + "/adtservice/p/getParent";
	
	public static final String GETTEACHERLIST = HOST + "/adtservice/p/getTeacherList";
	
	public static final String STUDENT_RECORD_LIST = HOST + "/adtservice/p/getStudentRecordList";
	
	public static final String STUDENT_RECORD_PIC = HOST + "/adtservice/p/getStudentRecordPic";
	
	public static final String BARRIER_ALARM_LIST = HOST + "/adtservice/p/getBarrierAlarm";
	
	public static final String CLASSCOURSELIST = HOST + "/adtservice/p/getClassCourseList";
	
	public static final String EXAMLIST = HOST + "/adtservice/p/getExamList";
}
