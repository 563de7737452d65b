/*
 * Parses a leave request from JSON into four strings; a key that is missing or null leaves its
 * field unchanged.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A leave request of a student; cause "1" sick leave, "2" personal leave.
 */
public class Leave implements IJson, Serializable {

	/**
	 * Kept as the string code sent by the server, not parsed to a number.
	 */
	private String cause;

	private String description;

	private String leaveDate;

	/**
	 * Stored as sent; nothing here interprets its values.
	 */
	private String status;

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLeaveDate() {
		return leaveDate;
	}

	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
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
		if (!jsonObject.isNull("cause")) {
			cause = jsonObject.getString("cause");
		}
		if (!jsonObject.isNull("description")) {
			description = jsonObject.getString("description");
		}
		if (!jsonObject.isNull("leaveDate")) {
			leaveDate = jsonObject.getString("leaveDate");
		}
		if (!jsonObject.isNull("status")) {
			status = jsonObject.getString("status");
		}
	}
}
