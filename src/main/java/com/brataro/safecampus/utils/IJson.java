/*
 * Lets model types fill themselves from, and render themselves as, JSON objects.
 */
package com.brataro.safecampus.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json读写操作
 * 
 */
public interface IJson {

	public void readFrom(JSONObject json) throws JSONException;

	public JSONObject toJsonObj();
}
