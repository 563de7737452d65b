/*
 * Caches homework lists per date string in one static map, reached through the single instance the
 * static initializer creates; any instance reads and writes that same map.
 */
package com.brataro.safecampus.utils;

import com.brataro.safecampus.model.Homework;

import java.util.HashMap;
import java.util.List;

public class HomeworkManager {

	public static HashMap<String, List<Homework>> homeWorkMap = new HashMap<String, List<Homework>>();
	public static HomeworkManager homeWorkManager;

	static {
		homeWorkManager = new HomeworkManager();
	}

	public static HomeworkManager createHomeworkManager() {
		return homeWorkManager;
	}

	public void addHomework(String date, List<Homework> homeworks) {
		homeWorkMap.put(date, homeworks);
	}

	public List<Homework> getHomework(String date) {
		return homeWorkMap.get(date);
	}

	public boolean isHasHomework(String date) {
		// A date stored with a null list counts for isHasDate but not here.
		return homeWorkMap.containsKey(date) && (homeWorkMap.get(date) != null);
	}

	public boolean isHasDate(String date) {
		return homeWorkMap.containsKey(date);
	}

}
