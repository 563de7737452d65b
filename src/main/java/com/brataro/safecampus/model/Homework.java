/*
 * Parses a homework item from JSON, including its nested course through Course.readFrom. Absent or
 * null keys leave the matching fields as they were.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A homework item; completed is "1" once it is done.
 */
public class Homework implements IJson, Serializable {

	private String homeworkId;

	private Course course;

	private String content;

	/**
	 * Compared as a string: HomeworkAdapter treats only "1" as done, so null or any other value
	 * counts as open.
	 */
	private String completed;

	/**
	 * readFrom never sets this flag; it marks the first item of a course in the day's list.
	 */
	public boolean isShowTitle;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("homeworkId")) {
			homeworkId = jsonObject.getString("homeworkId");
		}
		// course stays null when the key is missing, while HomeworkAdapter calls
		// getCourse().getCourseName() on items that have isShowTitle set.
		if (!jsonObject.isNull("course")) {
			course = new Course();
			course.readFrom(jsonObject.getJSONObject("course"));
		}
		if (!jsonObject.isNull("content")) {
			content = jsonObject.getString("content");
		}
		if (!jsonObject.isNull("completed")) {
			completed = jsonObject.getString("completed");
		}
	}
}
