/*
 * Holds a student's reported position. readFrom reads it from JSON where the position fields sit
 * inside a nested location object and the student sits beside it, as in
 * {"location":{...},"student":{...}}. A missing location object leaves every position field unset,
 * and toJsonObj returns null.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements IJson, Serializable {

	private String		locationId;

	private Double		longitude;

	private Double		latitude;

	private String		reporttime;

	/**
	 * This is a primitive int, so a missing sourceid reads as 0.
	 */
	private int			sourceid;

	private Student		student;

	private String		power;

	private String		zonetype;

	private String		lasttime;

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getZonetype() {
		return zonetype;
	}

	public void setZonetype(String zonetype) {
		this.zonetype = zonetype;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public int getSourceid() {
		return sourceid;
	}

	public void setSourceid(int sourceid) {
		this.sourceid = sourceid;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {

		// Both nested blocks are optional and parsed separately, so a missing location object does
		// not stop the student from being read.
		if (!jsonObject.isNull("location")) {
			JSONObject jo = jsonObject.getJSONObject("location");

			if (!jo.isNull("locationId")) {
				locationId = jo.getString("locationId");
			}

			if (!jo.isNull("longitude")) {
				longitude = jo.getDouble("longitude");
			}

			if (!jo.isNull("latitude")) {
				latitude = jo.getDouble("latitude");
			}

			if (!jo.isNull("reporttime")) {
				reporttime = jo.getString("reporttime");
			}

			if (!jo.isNull("sourceid")) {
				// getInt cuts off any fraction and accepts a numeric string. Other text throws
				// JSONException, which skips the remaining keys and the student block.
				sourceid = jo.getInt("sourceid");
			}

			if (!jo.isNull("power")) {
				power = jo.getString("power");
			}

			if (!jo.isNull("zonetype")) {
				zonetype = jo.getString("zonetype");
			}

			if (!jo.isNull("lasttime")) {
				lasttime = jo.getString("lasttime");
			}
		}

		if (!jsonObject.isNull("student")) {
			// Parsing of the student is left to Student.readFrom, and the result is assigned only
			// after that call succeeds.
			Student student = new Student();
			JSONObject jo = jsonObject.getJSONObject("student");
			student.readFrom(jo);
			this.student = student;
		}
	}
}
