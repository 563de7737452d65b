/*
 * Holds the locations that make up one track, each built by Location's own readFrom from one
 * element of the locationList array.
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
 * A student's track of one day. Each entry of locationList has the shape Location reads,
 * {"location":{...}}.
 */
public class Track implements IJson, Serializable {

	private List<Location> locationList;

	public List<Location> getLocationList() {
		return locationList;
	}

	public void setLocationList(List<Location> locationList) {
		this.locationList = locationList;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("locationList")) {
			// A new list replaces the old one and keeps the array's order; a missing or null
			// locationList leaves the field as it was, which is null on a new Track.
			JSONArray ja = jsonObject.getJSONArray("locationList");
			locationList = new ArrayList<Location>();
			for (int i = 0; i < ja.length(); i++) {
				Location item = new Location();
				item.readFrom(ja.getJSONObject(i));
				locationList.add(item);
			}
		}
	}
}
