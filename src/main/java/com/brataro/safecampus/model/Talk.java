/*
 * Holds one chat-list row in memory; it has no JSON reading, so every field is set through its
 * setters and stays null or false until then.
 */
package com.brataro.safecampus.model;

import java.io.Serializable;

/**
 * A row of the chat tab: a teacher with the last message of the conversation, its sent time
 * (milliseconds, as text) and whether it has unread messages. Built on the device, not from JSON.
 */
public class Talk implements Serializable {

	private Teacher teacher;

	private String talkStr;

	private String time;

	/**
	 * False by default, so a row counts as read unless setUnread(true) is called.
	 */
	private boolean unread;

	public Teacher getTeacher() {
		return teacher;
	}

	public void setTeacher(Teacher teacher) {
		this.teacher = teacher;
	}

	public String getTalkStr() {
		return talkStr;
	}

	public void setTalkStr(String talkStr) {
		this.talkStr = talkStr;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
