/*
 * Wraps a finished HttpURLConnection: the constructor waits for the status and keeps the matching
 * stream, and read drains that stream into a StringBuilder.
 */
package com.brataro.safecampus.tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

/**
 * A server's reply: its status and its body, which is read once, by read or through getPayload.
 * For an error status the body is the error body.
 */
public class HttpResponse {

	private String url;

	private int statusCode;

	private InputStream payload;

	HttpResponse(HttpURLConnection connection) throws IOException {
		url = connection.getURL().toString();
		statusCode = connection.getResponseCode();
		// getErrorStream can be null when the server sent no error body, so an empty stream is
		// used instead and read then appends nothing.
		InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
		payload = in != null ? in : new ByteArrayInputStream(new byte[0]);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public InputStream getPayload() {
		return payload;
	}

	/**
	 * Appends the body, decoded as UTF-8, to buffer and closes it.
	 */
	public void read(StringBuilder buffer) throws IOException {
		// Closing the reader also closes payload, so a second read or a later getPayload gets a
		// closed stream.
		Reader reader = new InputStreamReader(payload, "UTF-8");
		try {
			char[] chars = new char[4096];
			int n;
			while ((n = reader.read(chars)) != -1) {
				buffer.append(chars, 0, n);
			}
		} finally {
			reader.close();
		}
	}

	@Override
	public String toString() {
		return "HttpResponse " + statusCode + " " + url;
	}
}
