/*
 * Holds one pick-up permission as the server's text: the taker's name, id number and telephone,
 * the take date, when the entry was created and its status, all filled by readFrom.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person allowed to pick a student up on a given date.
 */
public class Taker implements IJson, Serializable {

	private String takerName;

	private String idnumber;

	private String telephone;

	/**
	 * Kept as the server sends it; nothing here parses the date or checks its format.
	 */
	private String takeDate;

	private String createTime;

	private String status;

	public String getTakerName() {
		return takerName;
	}

	public void setTakerName(String takerName) {
		this.takerName = takerName;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTakeDate() {
		return takeDate;
	}

	public void setTakeDate(String takeDate) {
		this.takeDate = takeDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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
		// Each key is copied only when it is present and not JSON null, so absent keys keep the
		// values already in the object; Android's getString also turns a numeric value into its
		// text.
		if (!jsonObject.isNull("takerName")) {
			takerName = jsonObject.getString("takerName");
		}
		if (!jsonObject.isNull("idnumber")) {
			idnumber = jsonObject.getString("idnumber");
		}
		if (!jsonObject.isNull("telephone")) {
			telephone = jsonObject.getString("telephone");
		}
		if (!jsonObject.isNull("takeDate")) {
			takeDate = jsonObject.getString("takeDate");
		}
		if (!jsonObject.isNull("createTime")) {
			createTime = jsonObject.getString("createTime");
		}
		// status stays null when no reply ever carries it, so code that compares it must allow for
		// null.
		if (!jsonObject.isNull("status")) {
			status = jsonObject.getString("status");
		}
	}
}
