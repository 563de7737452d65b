/*
 * Links a class course id and status with a nested Course and a nested Teacher. When readFrom
 * finds a non-null course or teacher object, it builds that object with its own readFrom.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassCourse implements IJson, Serializable {

	private String				classCourseId;

	private Course				course;

	private Teacher				teacher;
	
	private String				status;
	
	public String getClassCourseId() {
		return classCourseId;
	}

	public void setClassCourseId(String classCourseId) {
		this.classCourseId = classCourseId;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public Teacher getTeacher() {
		return teacher;
	}

	public void setTeacher(Teacher teacher) {
		this.teacher = teacher;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("classCourseId")) {
			classCourseId = jsonObject.getString("classCourseId");
		}

		if (!jsonObject.isNull("course")) {
			// A new Course replaces any earlier one. If the value is not a JSON object,
			// getJSONObject throws and the later keys, teacher and status, are not read.
			course = new Course();
			course.readFrom(jsonObject.getJSONObject("course"));
		}

		if (!jsonObject.isNull("teacher")) {
			teacher = new Teacher();
			teacher.readFrom(jsonObject.getJSONObject("teacher"));
		}

		if (!jsonObject.isNull("status")) {
			status = jsonObject.getString("status");
		}
	}
}
