/*
 * Holds a course id and name read from JSON; Exam and Homework parse their nested course through
 * it.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Course implements IJson, Serializable {

	private String courseId;

	private String courseName;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("courseId")) {
			courseId = jsonObject.getString("courseId");
		}
		if (!jsonObject.isNull("courseName")) {
			courseName = jsonObject.getString("courseName");
		}
	}
}
