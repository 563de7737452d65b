/*
 * Holds a school's id and name as read from a server JSON object by readFrom.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class School implements IJson, Serializable {

	private String schoolId;

	private String schoolName;

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		// A key that is missing or JSON null leaves its field unchanged, so reading a second
		// object into the same instance keeps the first one's value for that key.
		if (!jsonObject.isNull("schoolId")) {
			schoolId = jsonObject.getString("schoolId");
		}
		if (!jsonObject.isNull("schoolName")) {
			schoolName = jsonObject.getString("schoolName");
		}
	}
}
