/*
 * Holds a teacher's id, name and telephone and the courses they teach, filled from a server JSON
 * object; readFrom builds each Course through Course's own readFrom.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher implements IJson, Serializable {

	private String teacherId;

	private String teacherName;

	private String telephone;

	/**
	 * Null until a reply carrying courseList is read; an empty JSON array gives an empty list
	 * instead.
	 */
	private List<Course> courseList;

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public List<Course> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("teacherId")) {
			teacherId = jsonObject.getString("teacherId");
		}
		if (!jsonObject.isNull("teacherName")) {
			teacherName = jsonObject.getString("teacherName");
		}
		if (!jsonObject.isNull("telephone")) {
			telephone = jsonObject.getString("telephone");
		}
		if (!jsonObject.isNull("courseList")) {
			// A fresh list replaces any earlier one, so two replies' courses are never mixed; an
			// entry that is not an object makes getJSONObject throw, and the list then holds only
			// the entries before it.
			JSONArray ja = jsonObject.getJSONArray("courseList");
			courseList = new ArrayList<Course>();
			for (int i = 0; i < ja.length(); i++) {
				Course item = new Course();
				item.readFrom(ja.getJSONObject(i));
				courseList.add(item);
			}
		}
	}
}
