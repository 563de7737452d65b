/*
 * Parses a date and that day's list of Record entries from JSON, handing each list element to
 * Record.readFrom.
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
 * One day of gate records.
 */
public class RecordDate implements IJson, Serializable {

	private String recordDate;

	/**
	 * Stays null when the JSON has no recordList; an empty array gives an empty list.
	 */
	private List<Record> recordList;

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public List<Record> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<Record> recordList) {
		this.recordList = recordList;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("recordDate")) {
			recordDate = jsonObject.getString("recordDate");
		}
		if (!jsonObject.isNull("recordList")) {
			JSONArray ja = jsonObject.getJSONArray("recordList");
			recordList = new ArrayList<Record>();
			// recordList is assigned before this loop, so a JSONException from an element leaves
			// it holding only the entries read so far.
			for (int i = 0; i < ja.length(); i++) {
				Record item = new Record();
				item.readFrom(ja.getJSONObject(i));
				recordList.add(item);
			}
		}
	}
}
