package com.fentanex.android.api;

import android.content.Context;

import com.fentanex.android.FentanexApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc Entry point of the app's server calls. Each method runs synchronously (call it from a
 *       background task) and returns the result map of SyncExecuteRequest: "msg" is "success" or
 *       "fail", then "obj", "data", "url" and "fail_msg". {placeholders} in the url are filled
 *       from urlVariables in order.
 */
public class HttpRequest {

	/**
	 * GET; the JSON objects of the reply become a List of cls in "obj".
	 */
	public static HashMap<String, Object> getJson(String url, Class<?> cls,
			Object... urlVariables) {
		// The JSON objects of the reply become a List of cls in "obj"; the rest of the result map
		// is as described for the class.
		return SyncExecuteRequest.jsonRequest(url, cls, urlVariables);
	}

	/**
	 * GET with params sent as the query string, e.g. offset, limit or keyword.
	 */
	public static HashMap<String, Object> getJson(String url, Map<String, ?> params,
			Class<?> cls, Object... urlVariables) {
		// params must not be null. The pairs follow the map's iteration order, so a HashMap gives
		// no fixed order.
		return SyncExecuteRequest.jsonRequest(appendQuery(url, params), cls, urlVariables);
	}

	/**
	 * POST with param as the JSON body: a HashMap as it is, any other object as a bean; null
	 * sends no body.
	 */
	public static HashMap<String, Object> postJson(String url, Object param,
			Object... urlVariables) {
		return SyncExecuteRequest.pushRequest(url, "post", param, urlVariables);
	}

	/**
	 * PUT with param as the JSON body, handled like postJson.
	 */
	public static HashMap<String, Object> put(String url, Object param, Object... urlVariables) {
		return SyncExecuteRequest.pushRequest(url, "put", param, urlVariables);
	}

	/**
	 * DELETE; param is not sent, the resource is named by the url alone.
	 */
	public static HashMap<String, Object> delete(String url, Object param,
			Object... urlVariables) {
		return SyncExecuteRequest.pushRequest(url, "delete", param, urlVariables);
	}

	/**
	 * Multipart POST: param goes as the "json" part, and each entry of filePaths (part name to
	 * file path) as a file part.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> postMultiValue(String url, Object param,
			Map<String, ?> filePaths, Object... urlVariables) {
		// The cast changes only the generic type; the same map object is passed on.
		return SyncExecuteRequest.postFormDataRequest(url, param,
				(Map<String, Object>) filePaths, urlVariables);
	}

	public static HashMap<String, Object> loginByPwd(String url, Object param,
			Object... urlVariables) {
		return SyncExecuteRequest.loginByPwd(url, param, urlVariables);
	}

	public static HashMap<String, Object> loginByOAuth(String url, Class<?> cls) {
		return SyncExecuteRequest.loginByOAuth(url, cls);
	}

	/**
	 * True once a login was confirmed: the "authentication" flag that BeanUtil.writeAuthInfo and
	 * the login screens write. Read in multi-process mode like it is written, for the services.
	 */
	public static boolean isLogin() {
		return FentanexApplication.getInstance()
				.getSharedPreferences("configuration", Context.MODE_MULTI_PROCESS)
				.getBoolean("authentication", false);
	}

	/**
	 * Appends "?k=v&..." for the non-empty values. Values go in as they are: the url is encoded
	 * when its template is expanded, and OAuthUtils signs the pairs from it.
	 */
	private static String appendQuery(String url, Map<String, ?> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			// Null and empty values are dropped, e.g. offset=0 with a null keyword gives
			// "?offset=0".
			if (entry.getValue() != null && entry.getValue().toString().length() > 0) {
				// The first kept pair opens the query with '?', each later one with '&'.
				query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
						.append(entry.getValue());
			}
		}
		// With no kept pair the url comes back unchanged.
		return url + query;
	}
}
