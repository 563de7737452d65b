/*
 * Parses one exam result from JSON. The nested course goes through Course.readFrom; the name,
 * date, score, average, comment and creation time are read as strings, and the score bands become
 * Section objects. A field is set only when its key holds a non-null value, so an absent key keeps
 * the field's earlier value.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exam result of a student. sectionlist holds the class's score bands, each with its bounds,
 * the number of students in it and its level "a" (best) to "e".
 */
public class Exam implements IJson, Serializable {

	/**
	 * Stays null when the JSON has no course.
	 */
	private Course course;

	private String examname;

	private String examdate;

	/**
	 * Kept as the server's text; nothing here converts it to a number.
	 */
	private String score;

	private String average;

	private String comment;

	private String createtime;

	/**
	 * Stays null, not empty, when the JSON lacks sectionlist; an empty array gives an empty list.
	 */
	private List<Section> sectionlist;

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public String getExamname() {
		return examname;
	}

	public void setExamname(String examname) {
		this.examname = examname;
	}

	public String getExamdate() {
		return examdate;
	}

	public void setExamdate(String examdate) {
		this.examdate = examdate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<Section> getSectionlist() {
		return sectionlist;
	}

	public void setSectionlist(List<Section> sectionlist) {
		this.sectionlist = sectionlist;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("course")) {
			course = new Course();
			course.readFrom(jsonObject.getJSONObject("course"));
		}
		if (!jsonObject.isNull("examname")) {
			examname = jsonObject.getString("examname");
		}
		if (!jsonObject.isNull("examdate")) {
			examdate = jsonObject.getString("examdate");
		}
		if (!jsonObject.isNull("score")) {
			score = jsonObject.getString("score");
		}
		if (!jsonObject.isNull("average")) {
			average = jsonObject.getString("average");
		}
		if (!jsonObject.isNull("comment")) {
			comment = jsonObject.getString("comment");
		}
		if (!jsonObject.isNull("createtime")) {
			createtime = jsonObject.getString("createtime");
		}
		if (!jsonObject.isNull("sectionlist")) {
			// sectionlist is replaced only after this succeeds, so a non-array value throws
			// JSONException and leaves the old list in place.
			JSONArray ja = jsonObject.getJSONArray("sectionlist");
			sectionlist = new ArrayList<Section>();
			// Bands keep the server's order; nothing here sorts them by level or bounds.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Section s = new Section();
				// Bands are read key by key here; a missing key leaves that Section field null.
				if (!jo.isNull("min")) {
					s.min = jo.getString("min");
				}
				if (!jo.isNull("max")) {
					s.max = jo.getString("max");
				}
				if (!jo.isNull("count")) {
					s.count = jo.getString("count");
				}
				if (!jo.isNull("level")) {
					s.level = jo.getString("level");
				}
				sectionlist.add(s);
			}
		}
	}

	/**
	 * One score band; all values stay strings as sent, so count is not parsed to an int.
	 */
	public static class Section implements Serializable {
		public String min;
		public String max;
		public String count;
		public String level;
	}
}
