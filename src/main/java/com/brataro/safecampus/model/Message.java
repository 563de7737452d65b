/*
 * Parses a notice's id, type, title, content and creation time from JSON. status and isShowRed are
 * set only by callers from the local message table, so a freshly parsed Message has status 0 and
 * isShowRed false.
 */
package com.brataro.safecampus.model;

import com.brataro.safecampus.utils.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice. status (1 unread, 0 read) is kept in the local message table; readFrom does not
 * read it.
 */
public class Message implements IJson, Serializable {

	/**
	 * Key of the local message table; TeacherCommFragment checks it with containsId before adding
	 * a row.
	 */
	private String messageId;

	private String messageType;

	private String title;

	private String content;

	/**
	 * TeacherCommFragment uses it as the paging cursor and stores it in the table's date column.
	 */
	private String createTime;

	/**
	 * Defaults to 0 (read) until set; TeacherCommFragment counts entries with status 1 when it
	 * reads the table.
	 */
	private int status;

	/**
	 * readFrom never sets this flag; the notice list sets it from the local status.
	 */
	public boolean isShowRed;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public JSONObject toJsonObj() {
		return null;
	}

	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("messageId")) {
			messageId = jsonObject.getString("messageId");
		}
		if (!jsonObject.isNull("messageType")) {
			messageType = jsonObject.getString("messageType");
		}
		if (!jsonObject.isNull("title")) {
			title = jsonObject.getString("title");
		}
		if (!jsonObject.isNull("content")) {
			content = jsonObject.getString("content");
		}
		if (!jsonObject.isNull("createTime")) {
			createTime = jsonObject.getString("createTime");
		}
	}
}
