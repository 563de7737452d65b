/*
 * Holds one barrier record, filled from server JSON by readFrom. readFrom copies each barrier_ key
 * when it is present and non-null, and passes a nested student object to Student.readFrom. Getters
 * and setters expose the parsed values; style is a public field that readFrom does not set.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Barrier implements IJson, Serializable {

	private String		barrier_id;

	private String		barrier_name;

	private String		barrier_address;

	private String		barrier_type;

	/**
	 * This is a boxed Double, so it stays null when the key is missing; unboxing it into a double
	 * would then throw NullPointerException.
	 */
	private Double		barrier_longitude;

	private Double		barrier_latitude;

	/**
	 * This is a primitive int, so an absent barrier_radius reads back as 0 rather than null,
	 * unlike the boxed coordinates.
	 */
	private int			barrier_radius;

	private String		barrier_contactphone;

	private String		barrier_area;

	private Student		student;

	public int			style;

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		// Absent or null keys are skipped, which leaves the field's previous value in place.
		if (!jsonObject.isNull("barrier_id")) {
			barrier_id = jsonObject.getString("barrier_id");
		}

		if (!jsonObject.isNull("barrier_name")) {
			barrier_name = jsonObject.getString("barrier_name");
		}

		if (!jsonObject.isNull("barrier_longitude")) {
			barrier_longitude = jsonObject.getDouble("barrier_longitude");
		}

		if (!jsonObject.isNull("barrier_latitude")) {
			barrier_latitude = jsonObject.getDouble("barrier_latitude");
		}

		if (!jsonObject.isNull("barrier_type")) {
			barrier_type = jsonObject.getString("barrier_type");
		}

		if (!jsonObject.isNull("barrier_address")) {
			barrier_address = jsonObject.getString("barrier_address");
		}

		if (!jsonObject.isNull("barrier_area")) {
			barrier_area = jsonObject.getString("barrier_area");
		}

		if (!jsonObject.isNull("barrier_radius")) {
			// getInt cuts off the fraction of a decimal number, so 150.7 becomes 150; text that is
			// not a number throws JSONException.
			barrier_radius = jsonObject.getInt("barrier_radius");
		}

		if (!jsonObject.isNull("barrier_contactphone")) {
			barrier_contactphone = jsonObject.getString("barrier_contactphone");
		}

		if (!jsonObject.isNull("student")) {
			// A new Student replaces any earlier one, and a failure inside Student.readFrom leaves
			// this.student unchanged.
			Student student = new Student();
			JSONObject jo = jsonObject.getJSONObject("student");
			student.readFrom(jo);
			this.student = student;
		}
	}

	public String getBarrier_contactphone() {
		return barrier_contactphone;
	}

	public void setBarrier_contactphone(String barrier_contactphone) {
		this.barrier_contactphone = barrier_contactphone;
	}

	public String getBarrier_id() {
		return barrier_id;
	}

	public void setBarrier_id(String barrier_id) {
		this.barrier_id = barrier_id;
	}

	public String getBarrier_name() {
		return barrier_name;
	}

	public void setBarrier_name(String barrier_name) {
		this.barrier_name = barrier_name;
	}

	public Double getBarrier_longitude() {
		return barrier_longitude;
	}

	public void setBarrier_longitude(Double barrier_longitude) {
		this.barrier_longitude = barrier_longitude;
	}

	public Double getBarrier_latitude() {
		return barrier_latitude;
	}

	public void setBarrier_latitude(Double barrier_latitude) {
		this.barrier_latitude = barrier_latitude;
	}

	public int getBarrier_radius() {
		return barrier_radius;
	}

	public void setBarrier_radius(int barrier_radius) {
		this.barrier_radius = barrier_radius;
	}

	public String getBarrier_type() {
		return barrier_type;
	}

	public void setBarrier_type(String barrier_type) {
		this.barrier_type = barrier_type;
	}

	public String getBarrier_address() {
		return barrier_address;
	}

	public void setBarrier_address(String barrier_address) {
		this.barrier_address = barrier_address;
	}

	public String getBarrier_area() {
		return barrier_area;
	}

	public void setBarrier_area(String barrier_area) {
		this.barrier_area = barrier_area;
	}
}
