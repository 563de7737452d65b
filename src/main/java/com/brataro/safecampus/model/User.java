/*
 * Holds a parent's account details as text fields filled by readFrom, plus a public isMainParent
 * flag that nothing in this class sets.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parent account, read from the "parent" object of the account replies and from the
 * parent entries of a student.
 */
public class User implements IJson, Serializable {

	/**
	 * The parent's id as the server sends it; it stays null when no reply has carried parentId.
	 */
	private String parentId;

	private String parentName;

	private String parentAddress;

	private String telephone;

	/**
	 * Kept as text, so an id number sent as a string with leading zeros or a letter is held
	 * exactly as sent.
	 */
	private String idnumber;

	/**
	 * Kept as the server's text; nothing here checks it against a fixed set of values.
	 */
	private String appellation;

	private String status;

	/**
	 * readFrom never sets this flag; ParentAdapter marks a student's main parent with it.
	 */
	public boolean isMainParent;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentAddress() {
		return parentAddress;
	}

	public void setParentAddress(String parentAddress) {
		this.parentAddress = parentAddress;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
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
		// Each field is taken only from a key that is present and not JSON null; the others keep
		// what the object already held, so a User reused for a second reply can carry over fields
		// from the first.
		if (!jsonObject.isNull("parentId")) {
			parentId = jsonObject.getString("parentId");
		}
		if (!jsonObject.isNull("parentName")) {
			parentName = jsonObject.getString("parentName");
		}
		if (!jsonObject.isNull("parentAddress")) {
			parentAddress = jsonObject.getString("parentAddress");
		}
		if (!jsonObject.isNull("telephone")) {
			telephone = jsonObject.getString("telephone");
		}
		if (!jsonObject.isNull("idnumber")) {
			idnumber = jsonObject.getString("idnumber");
		}
		if (!jsonObject.isNull("appellation")) {
			appellation = jsonObject.getString("appellation");
		}
		if (!jsonObject.isNull("status")) {
			status = jsonObject.getString("status");
		}
	}
}
