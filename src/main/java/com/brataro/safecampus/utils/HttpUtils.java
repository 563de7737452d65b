/*
 * Sends form POST requests and turns the JSON replies into Result objects. postRequest is the
 * shared entry point: a non-200 status or any exception becomes a reply with code 4 and a
 * network-error message, so callers only ever inspect JSON. Each Result helper saves any returned
 * token through LocalUserService, treats code 200 as success and otherwise copies the message,
 * then builds IJson objects by reflection from the named fields. downFile streams a reply body to
 * external storage, and getRedirectUrl resolves a link to the address it redirects to.
 */
package com.brataro.safecampus.utils;

import com.brataro.safecampus.globe.HttpUrl;
import android.util.Log;

import com.brataro.safecampus.SafeCampusApp;
import com.brataro.safecampus.tool.HttpClient;
import com.brataro.safecampus.tool.HttpResponse;
import com.brataro.safecampus.tool.LocalUserService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	public static final String TAG = HttpUtils.class.getSimpleName();

	/**
	 * Keys the helpers below read from each reply.
	 */
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public static final String TOKEN = "token";

	/**
	 * 仅仅发起请求
	 *
	 */
	public static JSONObject postRequest(String url, Map<String, String> params) {
		// Starts empty, and the failure paths below fill this same object, so a body that fails to
		// parse still yields code 4 rather than partial data.
		JSONObject json = new JSONObject();
		HttpResponse response;
		HttpClient httpClient = new HttpClient(SafeCampusApp.getInstance()
				.getApplicationContext());
		try {
			response = httpClient.post(url).params(params).execute();
			StringBuilder buf = new StringBuilder();
			// The body is read before the status check and is discarded when the status is not
			// 200.
			response.read(buf);
			if (response.getStatusCode() != 200) {
				// Code 4 is not 200, so every helper below reports failure with this message.
				json.put("code", 4);
				json.put("message", "网络出现异常");
			} else {
				json = new JSONObject(buf.toString());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// A failure while filling the error reply is swallowed, and the method still returns
			// the object.
			try {
				json.put("code", 4);
				json.put("message", "网络出现异常");
			} catch (JSONException e) {

			}

		}

		return json;
	}

	/**
	 * 下载文件并写入SD卡的/safecampus/目录，返回值始终为null
	 */
	public static File downFile(String url, Map<String, String> params) {
		JSONObject json = new JSONObject();
		HttpResponse response;
		File file = null;

		HttpClient httpClient = new HttpClient(SafeCampusApp.getInstance()
				.getApplicationContext());
		try {
			response = httpClient.post(url).params(params).execute();

			Log.i(TAG, response.toString());

			if (response.getStatusCode() != 200) {
				json.put("success", false);
				if (response.getStatusCode() == 500) {
					json.put("message", "");
				} else {
					json.put("message", "");
				}
			} else {
				// The body is written as /safecampus/<filename>.json, with the name taken from the
				// filename request parameter; without that parameter, Java string concatenation
				// gives null.json.
				InputStream is = response.getPayload();
				FileUtils fileUtils = new FileUtils();
				fileUtils
						.write2SDFromInput("/safecampus/", params.get("filename")
								+ ".json", is);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			try {
				json.put("success", false);
				json.put("message", "网络出现异常");
			} catch (JSONException e) {

			}
		}

		return file;
	}

	/**
	 * 发起请求，只读取返回的状态、消息及指定的attr属性
	 */
	public static Result<Void> postJsonWithoutRet(String url,
			Map<String, String> params, String attr) {

		Result<Void> bResult = new Result<Void>();
		JSONObject json = postRequest(url, params);

		try {
			// code值为200时，表示正确返回
			if (!json.isNull(TOKEN)) {
				// A token in any reply is saved, except for URLs containing HttpUrl.GETTOKEN; the
				// same block repeats in each helper below.
				if (!url
						.contains(HttpUrl.GETTOKEN)) {
					LocalUserService.storeToken(json.getString(TOKEN));
				}
			}
			// Without a code key, success is not set here and keeps the Result's initial value.
			if (!json.isNull(CODE)) {
				if (json.getInt(CODE) == 200) {
					bResult.setSuccess(true);
				} else {
					bResult.setSuccess(false);
					if (!json.isNull(MESSAGE))
						bResult.setMsg(json.getString(MESSAGE));
				}
			}
			// The attribute is stored as whatever json.get returns, such as a String, number,
			// JSONObject or JSONArray.
			if (attr != null) {
				if (!json.isNull(attr)) {
					bResult.setAttr(json.get(attr));
				}
			}
		} catch (JSONException e) {

			// Reached, for instance, when the code value cannot be read as an int.
			bResult.setSuccess(false);

		}

		return bResult;

	}

	/**
	 * 发起请求，只读取返回的状态及消息
	 */
	public static Result<Void> postJsonWithoutRet(String url,
			Map<String, String> params) {
		// Passes a null attr, so no attribute is read.
		return postJsonWithoutRet(url, params, null);
	}

	/**
	 * 从指定的URL中获取JSON对象，并将其中指定的field存到指定类型的List中
	 *
	 * @param url 获取json的网址
	 * @param params 请求参数
	 * @param field 返回json中需要读取的field
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IJson> Result<List<T>> postList(
			Class<T> clazz, String url, Map<String, String> params, String field) {
		Result<List<T>> retResult = new Result<List<T>>();
		JSONObject json = postRequest(url, params);
		try {
			// code值为200时，表示正确返回
			if (!json.isNull(TOKEN)) {
				if (!url
						.contains(HttpUrl.GETTOKEN)) {
					LocalUserService.storeToken(json.getString(TOKEN));
				}
			}
			if (!json.isNull(CODE)) {
				if (json.getInt(CODE) == 200) {
					retResult.setSuccess(true);

				} else {
					if (!json.isNull(MESSAGE))
						retResult.setMsg(json.getString(MESSAGE));
					retResult.setSuccess(false);
				}
			}
			if (!json.isNull("total")) {
				retResult.setTotal(json.getInt("total"));
			}

			// A missing or non-array field throws JSONException, which marks the result failed
			// even after a code of 200.
			JSONArray array = json.getJSONArray(field);
			List<T> list = new ArrayList<T>(array.length());
			for (int i = 0; i < array.length(); i++) {
				// newInstance needs an accessible no-argument constructor; if it fails, the
				// catches below only print, leaving success as the code check set it and no return
				// object.
				T temp = clazz.newInstance();
				temp.readFrom(array.getJSONObject(i));
				list.add(temp);
			}// end for
			// Reaching this line means every element parsed, and success is set true whatever the
			// code value was.
			retResult.setSuccess(true);
			retResult.setReturnObj(list);

		} catch (JSONException e) {
			retResult.setSuccess(false);
			e.printStackTrace();
		} catch (InstantiationException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		}
		return retResult;
	}





	/**
	 * 从指定的URL中获取JSON对象，并将其中指定的各field分别存到指定类型的List中
	 *
	 * @param url 获取json的网址
	 * @param params 请求参数
	 * @param field 返回json中需要读取的field
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IJson> Result<HashMap<String, List<T>>> postList(
			Class<T> clazz, String url, Map<String, String> params, List<String> field) {
		// Same flow as the single-field postList, but each named field gets its own list in a map
		// keyed by that field name.
		Result<HashMap<String, List<T>>> retResult = new Result<HashMap<String, List<T>>>();
		JSONObject json = postRequest(url, params);
		try {
			// code值为200时，表示正确返回
			if (!json.isNull(TOKEN)) {
				if (!url
						.contains(HttpUrl.GETTOKEN)) {
					LocalUserService.storeToken(json.getString(TOKEN));
				}
			}
			if (!json.isNull(CODE)) {
				if (json.getInt(CODE) == 200) {
					retResult.setSuccess(true);

				} else {
					if (!json.isNull(MESSAGE))
						retResult.setMsg(json.getString(MESSAGE));
					retResult.setSuccess(false);
				}
			}
			if (!json.isNull("total")) {
				retResult.setTotal(json.getInt("total"));
			}
			HashMap<String, List<T>> values = new HashMap<>();

			for(String title:field){

				JSONArray array = json.getJSONArray(title);
				List<T> list = new ArrayList<T>(array.length());
				for (int i = 0; i < array.length(); i++) {
					T temp = clazz.newInstance();
					temp.readFrom(array.getJSONObject(i));
					list.add(temp);
				}// end for
				// Example: fields [a, b], with a holding two objects and b empty, give {a: two
				// items, b: empty list}; a missing field aborts the loop and no map is stored.
				values.put(title,list);
			}
			retResult.setSuccess(true);
			retResult.setReturnObj(values);

		} catch (JSONException e) {
			retResult.setSuccess(false);
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return retResult;
	}



	/**
	 * 从指定的URL中获取JSON对象，并将其中指定的各field合并存到指定类型的List中
	 *
	 * @param url    获取json的网址
	 * @param params 请求参数
	 * @param field  返回json中需要读取的field
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IJson> Result<List<T>> postListParams(
			Class<T> clazz, String url, Map<String, String> params, List<String> field) {
		// Unlike the map version, all named arrays are appended to one list in the order of the
		// field list.
		Result<List<T>> retResult = new Result<List<T>>();
		JSONObject json = postRequest(url, params);
		try {
			// code值为200时，表示正确返回
			if (!json.isNull(TOKEN)) {
				if (!url
						.contains(HttpUrl.GETTOKEN)) {
					LocalUserService.storeToken(json.getString(TOKEN));
				}
			}
			if (!json.isNull(CODE)) {
				if (json.getInt(CODE) == 200) {
					retResult.setSuccess(true);

				} else {
					if (!json.isNull(MESSAGE))
						retResult.setMsg(json.getString(MESSAGE));
					retResult.setSuccess(false);
				}
			}
			if (!json.isNull("total")) {
				retResult.setTotal(json.getInt("total"));
			}
			List<T> values = new ArrayList<>();
			// Example: fields [x, y] with two and three elements give five items, with the two
			// from x first.
			for (String title : field) {
				JSONArray array = json.getJSONArray(title);
				for (int i = 0; i < array.length(); i++) {
					T temp = clazz.newInstance();
					temp.readFrom(array.getJSONObject(i));
					values.add(temp);
				}// end for
			}
			retResult.setSuccess(true);
			retResult.setReturnObj(values);
		} catch (JSONException e) {
			retResult.setSuccess(false);
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return retResult;
	}



	/**
	 * Fills one IJson object from the whole reply, including its code and message keys, even when
	 * the code is not 200.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IJson> Result<T> postJsonRetObj(
			Class<T> clazz, String url, Map<String, String> params) {
		Result<T> retResult = new Result<T>();
		JSONObject json = postRequest(url, params);
		try {
			// code值为200时，表示正确返回
			if (!json.isNull(TOKEN)) {
				if (!url
						.contains(HttpUrl.GETTOKEN)) {
					LocalUserService.storeToken(json.getString(TOKEN));
				}
			}
			if (!json.isNull(CODE)) {
				if (json.getInt(CODE) == 200) {
					retResult.setSuccess(true);
				} else {
					retResult.setSuccess(false);
					if (!json.isNull(MESSAGE))
						retResult.setMsg(json.getString(MESSAGE));

				}
			}
			// Runs whatever the code was, so a failed reply still yields an object while success
			// stays false.
			T obj = clazz.newInstance();
			obj.readFrom(json);
			retResult.setReturnObj(obj);
		} catch (JSONException e) {
			// A readFrom error lands here and overwrites any server message.
			retResult.setSuccess(false);
			retResult.setMsg("json数据出错啦");

		} catch (InstantiationException e) {
			e.printStackTrace();
			retResult.setSuccess(false);
			retResult.setMsg("创建返回值对象出错啦");

		} catch (IllegalAccessException e) {
			e.printStackTrace();
			retResult.setSuccess(false);
			retResult.setMsg("创建返回值对象出错啦");
		}
		return retResult;
	}

	/**
	 * 从指定的URL中获取JSON对象，并将其中指定的attr对象取出，存到指定类型的对象中
	 *
	 * @param url 获取json的网址
	 * @param params 请求参数
	 * @param attr 返回json中需要读取的属性
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IJson> Result<T> postJsonRetObj(
			Class<T> clazz, String url, Map<String, String> params, String attr) {
		// Reads only the object under attr; when it is absent, a plain value or an empty object,
		// the return object stays unset and success keeps the value from the code check.
		Result<T> retResult = new Result<T>();
		JSONObject json = postRequest(url, params);
		try {
			// code值为200时，表示正确返回
			if (!json.isNull(TOKEN)) {
				if (!url
						.contains(HttpUrl.GETTOKEN)) {
					LocalUserService.storeToken(json.getString(TOKEN));
				}
			}
			if (!json.isNull(CODE)) {
				if (json.getInt(CODE) == 200) {
					retResult.setSuccess(true);
				} else {
					retResult.setSuccess(false);
					if (!json.isNull(MESSAGE)) {
						retResult.setMsg(json.getString(MESSAGE));
					}
				}
			}
			if (!json.isNull(attr)) {
				// getString on a JSONObject yields its JSON text, which contains ':' once it has a
				// key. Only an object is read, so plain values and empty objects are skipped.
				if (json.get(attr) instanceof JSONObject && json.getString(attr).contains(":")) {
					JSONObject obj = (JSONObject) json.get(attr);
					T temp = clazz.newInstance();
					temp.readFrom(obj);
					retResult.setReturnObj(temp);
					// Success is set true once the object is read, even after a non-200 code.
					retResult.setSuccess(true);
				}
			}
		} catch (JSONException e) {
			retResult.setSuccess(false);
			retResult.setMsg("json数据出错");
		} catch (InstantiationException e) {
			e.printStackTrace();
			retResult.setSuccess(false);
			retResult.setMsg("创建返回值对象出错啦");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			retResult.setSuccess(false);
			retResult.setMsg("创建返回值对象出错啦");
		}

		return retResult;
	}


	/**
	 * 根据短链接获得长链接
	 *
	 * @param url
	 * @return
	 */
	public static Result<String> getRedirectUrl(String url) {
		Result<String> result = new Result<String>();
		try {
			// A malformed URL throws MalformedURLException, which is an IOException, so it also
			// ends in the catch below.
			URL urlClient = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlClient
					.openConnection();
			// 发起请求以跟随重定向
			conn.getResponseCode();

			// After the response, HttpURLConnection.getURL reports the address reached by
			// following redirects (on by default, same protocol only); it is then percent-decoded
			// as UTF-8, so %2F becomes / and + becomes a space.
			String longUrl = URLDecoder.decode(conn.getURL()
					.toString(), "utf-8");
			conn.disconnect();
			result.setSuccess(true);
			result.setReturnObj(longUrl);
		} catch (IOException e) {
			result.setSuccess(false);
			result.setMsg("链接错误");
		}
		return result;
	}

}
