/*
 * A plain data holder filled through setters and read through getters. Nothing links the fields,
 * so a failed result may still carry a value or a count.
 */
package com.brataro.safecampus.utils;

/**
 * Outcome of a server call: success (false until set), the server's message, the parsed value,
 * one raw reply attribute and the reply's total count.
 */
public class Result<T> {

	private boolean success = false;

	private String msg;

	private T returnObj;

	/**
	 * Typed as Object, so readers cast it to whatever the reply held.
	 */
	private Object attr;

	private int total;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getReturnObj() {
		return returnObj;
	}

	public void setReturnObj(T returnObj) {
		this.returnObj = returnObj;
	}

	public Object getAttr() {
		return attr;
	}

	public void setAttr(Object attr) {
		this.attr = attr;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
