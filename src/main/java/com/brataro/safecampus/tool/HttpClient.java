/*
 * Both body builders end in send, which opens the connection, lets requestHandler see it before
 * the body is written, then wraps the reply in an HttpResponse and passes it to responseHandler
 * before returning it. The two handlers belong to the client and are shared by all its requests;
 * every failure reaches the caller as an HttpClientException.
 */
package com.brataro.safecampus.tool;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs to the server through HttpURLConnection: post(url) gives a request, which takes its
 * parameters and is sent as a UTF-8 form (execute) or as multipart/form-data with a file
 * (uploadWithParam). A parameter whose value is null is left out.
 */
public class HttpClient {

	/**
	 * Milliseconds to wait for the connection; READ_TIMEOUT bounds each wait for reply data, and
	 * either one expiring raises the SocketTimeoutException handled in send.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	private Context context;

	private HttpRequestHandler requestHandler = new HttpRequestHandler();

	private HttpResponseHandler responseHandler = new HttpResponseHandler();

	public HttpClient(Context context) {
		this.context = context;
	}

	public Request post(String url) {
		return new Request(url);
	}

	public class Request {

		private String url;

		/**
		 * LinkedHashMap keeps the order in which parameters were added; a repeated key replaces
		 * the value but keeps its first position.
		 */
		private Map<String, String> params = new LinkedHashMap<String, String>();

		Request(String url) {
			this.url = url;
		}

		public Request param(String key, String value) {
			if (value != null) {
				params.put(key, value);
			}
			return this;
		}

		public Request params(Map<String, String> map) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				param(e.getKey(), e.getValue());
			}
			return this;
		}

		public HttpResponse execute() throws HttpClientException {
			try {
				StringBuilder body = new StringBuilder();
				// Example: a="1 2" then b="x" gives a=1+2&b=x, since URLEncoder writes a space as
				// +; with no parameters the body is empty and is sent with length 0.
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				return send("application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
			} catch (IOException e) {
				throw new HttpClientException(String.valueOf(e.getMessage()), e);
			}
		}

		/**
		 * Sends the parameters as text parts and the file at path as the part called name.
		 */
		public HttpResponse uploadWithParam(String name, String path) throws HttpClientException {
			String boundary = "----safecampus" + System.currentTimeMillis();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (Map.Entry<String, String> e : params.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				File file = new File(path);
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is copied into the in-memory body so that its total length is
				// known for setFixedLengthStreamingMode; a missing file throws
				// FileNotFoundException, which becomes an HttpClientException.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				return send("multipart/form-data; boundary=" + boundary, body.toByteArray());
			} catch (IOException e) {
				throw new HttpClientException(String.valueOf(e.getMessage()), e);
			}
		}

		private HttpResponse send(String contentType, byte[] body) throws HttpClientException {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setRequestProperty("User-Agent", context.getPackageName());
				// Must come before getOutputStream; the body is then sent with exactly this
				// Content-Length.
				connection.setFixedLengthStreamingMode(body.length);
				// The handler gets the connection before anything is written, so it can still add
				// headers.
				requestHandler.onRequest(connection);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
				HttpResponse response = new HttpResponse(connection);
				responseHandler.onResponse(response);
				return response;
			} catch (SocketTimeoutException e) {
				try {
					responseHandler.onTimeout();
				} catch (Exception t) {
					throw wrap(t);
				}
				throw new HttpClientException("Timeout", e);
			} catch (Exception e) {
				throw wrap(e);
			}
		}
	}

	/**
	 * An HttpClientException, such as one thrown by a handler, passes through unwrapped; other
	 * errors are wrapped, and a null message becomes the text "null".
	 */
	private static HttpClientException wrap(Exception e) {
		if (e instanceof HttpClientException) {
			return (HttpClientException) e;
		}
		return new HttpClientException(String.valueOf(e.getMessage()), e);
	}
}
