/*
 * Holds one alarm record, filled from server JSON by readFrom. readFrom also builds a nested
 * Student and an Extras block that arrives as escaped JSON text. Fields stay null until readFrom
 * finds a non-null value for their key, and toJsonObj returns null.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm implements IJson, Serializable {

	private String				msglevel;

	private String				msgtype;

	private String				subclass;

	private String				alarmdesc;

	private Double				longitude;

	private Double				latitude;

	private String				power;

	private String				alarmtime;

	private Extras				extras;

	private Student				student;

	/**
	 * readFrom never sets area, so it stays null unless it is assigned from outside.
	 */
	public String				area;

	public String getMsglevel() {
		return msglevel;
	}

	public void setMsglevel(String msglevel) {
		this.msglevel = msglevel;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getSubclass() {
		return subclass;
	}

	public void setSubclass(String subclass) {
		this.subclass = subclass;
	}

	public String getAlarmdesc() {
		return alarmdesc;
	}

	public void setAlarmdesc(String alarmdesc) {
		this.alarmdesc = alarmdesc;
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

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getAlarmtime() {
		return alarmtime;
	}

	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}

	public Extras getExtras() {
		return extras;
	}

	public void setExtras(Extras extras) {
		this.extras = extras;
	}

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		// isNull is true both for a missing key and for a JSON null, so absent keys leave the
		// field's current value in place. Reusing an instance therefore keeps values from an
		// earlier read.
		if (!jsonObject.isNull("msglevel")) {
			msglevel = jsonObject.getString("msglevel");
		}

		if (!jsonObject.isNull("msgtype")) {
			msgtype = jsonObject.getString("msgtype");
		}

		if (!jsonObject.isNull("subclass")) {
			subclass = jsonObject.getString("subclass");
		}

		if (!jsonObject.isNull("alarmdesc")) {
			alarmdesc = jsonObject.getString("alarmdesc");
		}

		if (!jsonObject.isNull("longitude")) {
			// getDouble also accepts a numeric string such as "116.3". For non-numeric text it
			// throws JSONException, which stops the rest of readFrom.
			longitude = jsonObject.getDouble("longitude");
		}

		if (!jsonObject.isNull("latitude")) {
			latitude = jsonObject.getDouble("latitude");
		}

		if (!jsonObject.isNull("power")) {
			power = jsonObject.getString("power");
		}

		if (!jsonObject.isNull("alarmtime")) {
			alarmtime = jsonObject.getString("alarmtime");
		}

		if (!jsonObject.isNull("extras")) {
			extras = new Extras();
			// The extras value is read as a string that contains escaped quotes. Removing every
			// backslash turns text like {\"type\":\"2\"} into {"type":"2"} before it is parsed. A
			// backslash that belongs inside a value is removed as well, and text that still is not
			// valid JSON throws JSONException.
			JSONObject jo = new JSONObject(jsonObject.getString("extras").replace("\\", ""));

			// Keys missing from the extras object leave the matching Extras field null.
			if (!jo.isNull("level")) {
				extras.level = jo.getString("level");
			}

			if (!jo.isNull("type")) {
				extras.type = jo.getString("type");
			}

			if (!jo.isNull("group")) {
				extras.group = jo.getString("group");
			}

			if (!jo.isNull("object")) {
				extras.object = jo.getString("object");
			}

			if (!jo.isNull("sender")) {
				extras.sender = jo.getString("sender");
			}

			if (!jo.isNull("subclass")) {
				extras.subclass = jo.getString("subclass");
			}

			if (!jo.isNull("name")) {
				extras.name = jo.getString("name");
			}

			if (!jo.isNull("locationtime")) {
				extras.locationtime = jo.getString("locationtime");
			}

			if (!jo.isNull("lac")) {
				extras.lac = jo.getString("lac");
			}

			if (!jo.isNull("cellid")) {
				extras.cellid = jo.getString("cellid");
			}

			if (!jo.isNull("sourceid")) {
				extras.sourceid = jo.getString("sourceid");
			}

			if (!jo.isNull("barriername")) {
				extras.barriername = jo.getString("barriername");
			}
		}

		if (!jsonObject.isNull("student")) {
			// Student.readFrom parses the nested student; getJSONObject throws if the value is not
			// a JSON object.
			Student student = new Student();
			JSONObject jo = jsonObject.getJSONObject("student");
			student.readFrom(jo);
			this.student = student;
		}
	}
}
