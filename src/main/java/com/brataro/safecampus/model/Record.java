/*
 * Holds one record's id, event, time, channel, two image strings and school, filled from a server
 * JSON object by readFrom and passed around as a Serializable. readFrom copies each key only when
 * it is present and not JSON null, so calling it on an existing object overwrites just the fields
 * the JSON supplies. The nested school object is parsed by handing it to School.readFrom.
 * toJsonObj returns null rather than building JSON.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Record implements IJson , Serializable {
	
	private String recordId;
	private String recordevent;
	private String recordTime;
	private String recordChannel;
	private String recordImage1;
	private String recordImage2;
	/**
	 * Built fresh by readFrom whenever the JSON has a non-null school entry; otherwise the
	 * previous value, possibly null, is kept.
	 */
	private School school;
	
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getRecordevent() {
		return recordevent;
	}
	public void setRecordevent(String recordevent) {
		this.recordevent = recordevent;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public String getRecordChannel() {
		return recordChannel;
	}
	public void setRecordChannel(String recordChannel) {
		this.recordChannel = recordChannel;
	}
	public String getRecordImage1() {
		return recordImage1;
	}
	public void setRecordImage1(String recordImage1) {
		this.recordImage1 = recordImage1;
	}
	public String getRecordImage2() {
		return recordImage2;
	}
	public void setRecordImage2(String recordImage2) {
		this.recordImage2 = recordImage2;
	}
	public School getSchool() {
		return school;
	}
	public void setSchool(School school) {
		this.school = school;
	}
	
	@Override
	public JSONObject toJsonObj() {
		return null;
	}
	@Override
	public void readFrom(JSONObject jsonObject)
			throws JSONException {
		// isNull is true both for a missing key and for an explicit JSON null, so each guard
		// leaves its field unchanged in either case instead of throwing.
		if(!jsonObject.isNull("recordId")){
            this.recordId = jsonObject.getString("recordId");
        }
        if(!jsonObject.isNull("recordevent")){
            this.recordevent = jsonObject.getString("recordevent");
        }
        if(!jsonObject.isNull("recordTime")){
            this.recordTime = jsonObject.getString("recordTime");
        }
       
        if(!jsonObject.isNull("recordChannel")){
            this.recordChannel = jsonObject.getString("recordChannel");
        }
        
        if(!jsonObject.isNull("recordImage1")){
            this.recordImage1 = jsonObject.getString("recordImage1");
        }
        if(!jsonObject.isNull("recordImage2")){
            this.recordImage2 = jsonObject.getString("recordImage2");
        }
        
        if(!jsonObject.isNull("school")){
        	// A new School replaces any earlier one before it is filled, so school data from a
        	// previous readFrom call is not merged with the new one; getJSONObject throws
        	// JSONException if the value is not an object.
        	school = new School();
        	JSONObject jb = jsonObject.getJSONObject("school");
        	school.readFrom(jb);
        }
	}

}
