/*
 * Parses one JSON response string, splits off its ret/errcode/msg status fields, and turns the
 * rest into maps. The constructor parses the string and moves the status fields into their own
 * object, which dealWithError turns into a localized message. getListMap first calls
 * changeJsonFormat, which sets the shared jsonArray, jsonObject and length fields. The loop then
 * reads those fields, taking items from the "objects" array or using the whole body as a single
 * item. A body holding both access-token keys is also saved to SharedPreferences. getCount reads
 * the paging total from "meta".
 */
package com.fentanex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/**
	 * Set by changeJsonFormat. jsonObject is the item being converted, and jsonArray holds the
	 * "objects" entries when the body has them.
	 */
	private JSONObject jsonObject = null;
	private JSONArray jsonArray = null;

	/**
	 * The parsed response with the status fields removed, once jsonProcessor has run.
	 */
	private JSONObject mJasonObject;
	/**
	 * Holds only the status fields. It stays null when the response has no "ret" key, and
	 * dealWithError then returns null.
	 */
	private JSONObject mJasonObjectCode;

	/**
	 * Number of items getListMap will convert: the array size, or 1 for a single object. It stays
	 * 0 until changeJsonFormat runs.
	 */
	private int length;
	private static String TAG = "JsonHelper";
	private static String OBJ = "objects";
	private static String OBJ_META = "meta";
	private static String OBJ_COUNT = "total_count";
	private static String OBJ_OFFSET = "offset";
	private static String ACCESSTOKEN = "accessToken";
	private static String ACCESSTOKENSECRET = "accessTokenSecret";
	private static String RET = "ret";
	private static String ERRCODE = "errcode";
	private static String MSG = "msg";

	public JsonHelper(String json) throws JSONException {
		mJasonObject = new JSONObject(json);

		// Must run right after parsing, so that every other method sees the body without its
		// status fields.
		jsonProcessor();
	}

	// Moves the status fields (ret, errcode, msg) out of the response into mJasonObjectCode
	private void jsonProcessor() {
		// If "ret" is present but "errcode" or "msg" is missing, getString throws. The new object
		// then keeps only the fields copied so far, and nothing is removed from the body.
		try {
			if (mJasonObject.has(RET)) {
				mJasonObjectCode = new JSONObject();
				mJasonObjectCode.put(RET, mJasonObject.getString(RET));
				mJasonObjectCode.put(ERRCODE, mJasonObject.getString(ERRCODE));
				mJasonObjectCode.put(MSG, mJasonObject.getString(MSG));

				mJasonObject.remove(RET);
				mJasonObject.remove(ERRCODE);
				mJasonObject.remove(MSG);
			}

		} catch (JSONException e) {
		}

	}

	// Maps the ret/errcode pair to a localized error message, or null if unknown
	public String dealWithError() {
		// Returns null when there is no status object, when no ret/errcode pair matches, or when a
		// value is not numeric, since any exception is swallowed below.
		String strErrorHint = null;
		try {
			if (mJasonObjectCode != null) {

				// getInt also accepts numeric strings, so the values stored by getString compare
				// as numbers. For example, ret "1" with errcode "101" selects error_code_1_101.
				if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 1) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_1);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 2) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_2);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 3) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_3);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 4) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_4);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 5) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_5);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 6) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_6);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 101) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_101);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 102) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_102);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 103) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_103);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 104) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_104);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 105) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_105);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 201) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_201);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 202) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_202);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 203) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_203);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 204) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_204);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 205) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_205);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 206) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_206);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 207) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_207);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 208) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_208);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 209) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_209);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 210) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_210);
				} else if (mJasonObjectCode.getInt(RET) == 1
						&& mJasonObjectCode.getInt(ERRCODE) == 2111) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_1_2111);
				}
				else if (mJasonObjectCode.getInt(RET) == 3
						&& mJasonObjectCode.getInt(ERRCODE) == 8) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_3_8);
				}
				else if (mJasonObjectCode.getInt(RET) == 4
						&& mJasonObjectCode.getInt(ERRCODE) == 1) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_4_1);
				} else if (mJasonObjectCode.getInt(RET) == 4
						&& mJasonObjectCode.getInt(ERRCODE) == 2) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_4_2);
				} else if (mJasonObjectCode.getInt(RET) == 4
						&& mJasonObjectCode.getInt(ERRCODE) == 3) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_4_3);
				} else if (mJasonObjectCode.getInt(RET) == 4
						&& mJasonObjectCode.getInt(ERRCODE) == 4) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_4_4);
				} else if (mJasonObjectCode.getInt(RET) == 4
						&& mJasonObjectCode.getInt(ERRCODE) == 5) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_4_5);
				} else if (mJasonObjectCode.getInt(RET) == 4
						&& mJasonObjectCode.getInt(ERRCODE) == 6) {
					strErrorHint = FentanexApplication.getInstance().getString(R.string.error_code_4_6);
				}
			}
		} catch (Exception e) {

		}

		return strErrorHint;

	}

	/**
	 * Without "meta", the "errcode" branch is reached only when a response has errcode but no
	 * "ret", because jsonProcessor strips errcode whenever ret is present.
	 */
	public int getCount() {
		if (mJasonObject.has(OBJ_META)) {
			try {
				// total_count is read as a string and parsed, so a count of 5 given as "5" or 5
				// returns 5.
				String count = mJasonObject.getJSONObject(OBJ_META).getString(
						OBJ_COUNT);
				return Integer.parseInt(count);

			} catch (JSONException e) {
				return 0;
			}
		} else if (mJasonObject.has(ERRCODE)) {
			try {
				String strErrCode = mJasonObject.getString(ERRCODE);
				// An errcode of "0" returns 1, while "5" falls through and returns 0.
				if (Integer.parseInt(strErrCode) < 1) {
					return 1;
				}

			} catch (JSONException e) {

			}
		} else {
			// A response with neither meta nor errcode is counted as a single result.
			return 1;
		}
		return 0;

	}

	private boolean hasAccessToken() {
		if (mJasonObject.has(ACCESSTOKEN)
				&& mJasonObject.has(ACCESSTOKENSECRET)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * getListMap needs this to run before its loop, because the loop bound comes from the length
	 * field set here.
	 */
	private void changeJsonFormat() {
		if (mJasonObject.has(OBJ)) {
			try {
				jsonArray = mJasonObject.getJSONArray(OBJ);
				length = jsonArray.length();

			} catch (JSONException e) {
				Log.e("changeJsonFormat","json parse fail");
			}
		} else if (hasAccessToken()) {
			try {
				StringBuilder userToken = new StringBuilder();
				// The key joins "user_Token" with the user_id value, so user_id 42 gives
				// "user_Token42". If user_id is missing, get throws, the preference writes are
				// skipped, and the body is still used as one item.
				userToken.append("user_Token").append(mJasonObject.get("user_id"));
				
				SharedPreferences shared = FentanexApplication.getInstance().getSharedPreferences("configuration", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				// In the "configuration" file, that key is stored as its own value and is also
				// recorded as "current_user".
				editor.putString(userToken.toString(), userToken.toString());
				editor.putString("current_user", userToken.toString());
				
				editor.commit();
				// The whole response, converted by getMap, is written to a separate preferences
				// file named after the user key.
				shared = FentanexApplication.getInstance().getSharedPreferences(userToken.toString(), Context.MODE_PRIVATE);
				editor = shared.edit();
				BeanUtil.mapToSharedPreferences(editor, getMap(mJasonObject));
				
				
			} catch (JSONException e) {
			}
			
			// A login-style response is treated as a one-item list, just like the plain-object
			// case below.
			jsonObject = mJasonObject;
			length =1;
		} else {
			jsonObject = mJasonObject;
			length =1;
		}

	}

	/**
	 * Recurses into nested objects, but arrays stay JSONArray values. It returns null if reading a
	 * key fails.
	 */
	public Map<String, Object> getMap(JSONObject object) {
		Map<String, Object> map;
		try {
			map = new HashMap<String, Object>();
			for (Iterator<String> iter = object.keys(); iter.hasNext();) {
				String key = iter.next();
				Object value = object.get(key);
				// JSONObject.NULL equals null, so JSON nulls are dropped instead of stored.
				if (value == null || value.equals(null)) {
					continue;
				} else {
					if (value instanceof JSONObject) {
						value = getMap((JSONObject) value);
					}
					map.put(key, value);
				}
			}
			return map;
		} catch (JSONException e) {
			return null;
		}

	}

	/**
	 * Each call reruns changeJsonFormat, so a token response rewrites its preferences every time.
	 */
	public List<Map<String, Object>> getListMap() {

		List<Map<String, Object>> list = null;
		changeJsonFormat();
		try {

			list = new ArrayList<Map<String, Object>>();

			for (int i = 0; i < length; i++) {
				// Only array responses change jsonObject per index. Otherwise the same body is
				// added once, since length is 1.
				if (mJasonObject.has(OBJ)) {
					jsonObject = jsonArray.getJSONObject(i);
				}
				list.add(getMap(jsonObject));
			}

		} catch (Exception e) {
		}
		// Any exception ends the loop early and returns the items converted so far. If "objects"
		// is not an array, length stays 0 and the list is empty.
		return list;

	}

}
