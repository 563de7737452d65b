/*
 * Holds process-wide mutable state that screens read and write directly: the session token, a map
 * point with its type, screen size and several flags. Nothing synchronizes access, and every value
 * goes back to its default when the process restarts.
 */
package com.brataro.safecampus.globe;

import com.amap.api.maps2d.model.LatLng;

public class StaticData {
	
	/**
	 * token
	 */
	public static String token;
	
	/**
	 * 地图标记
	 */
	public static LatLng latLng;
	
	/**
	 * 地图标记类型
	 */
	public static int latLngType = 0;
	
	/**
	 * 是否刷新通知
	 */
	public static boolean isFlushNotice = false;
	
	/**
	 * 屏幕宽度
	 */
	public static int SCREEN_WIDTH = 0;
	
	/**
	 * 屏幕高度
	 */
	public static int SCREEN_HEIGHT = 0;
	
	/**
	 * 是否在亲情连线中更新了用户信息
	 */
	public static boolean isUpDateInfo = false;
	
	/**
	 * 在亲情连线中切换学生
	 */
	public static int			notice_student_index	= 0;
	
	/**
	 * 请假
	 */
	public static boolean isApplyLeave = false;
	
	/**
	 * 告警标题
	 */
	public static String alarmTitle;
	
	/**
	 * 告警时间
	 */
	public static String alarmTime;
	
	/**
	 * 是否显示更新提示
	 */
	public static boolean isShowUpdate;
}
