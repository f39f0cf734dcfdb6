/*
 * Delivers server replies to script callbacks on the handler's thread: each post method wraps the
 * work in a Runnable and posts it, so the network thread never runs scripts. All four methods
 * report a null reply as result "-1" with a null message and null object. Otherwise onResult gets
 * the reply's result and message, and for page, array and object scripts its boolean return
 * decides whether the data is unpacked.
 */
package com.ralrelix.octopus.service;

import android.os.Handler;

import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.octopus.listener.ObjectScript;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.pdm.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebHandler extends Handler {
	/**
	 * For a non-null reply, onPage gets the paging fields right after onResult even when onResult
	 * returns false; items follow only on true. A data array of three objects gives onItem(0,3,…),
	 * (1,3,…), (2,3,…).
	 */
	public void postPage(final JSONObject obj, final PageScript script,
			final String key) {
		post(new Runnable() {
			@Override
			public void run() {
				if (obj == null) {
					script.onResult("-1", null, obj);
				} else {
					String result = Util.getString(obj, "result");
					String message = Util.getString(obj, "message");
					boolean isResult = script.onResult(result, message, obj);

					script.onPage(Util.getInt(obj, "current"),
							Util.getInt(obj, "pagesize"),
							Util.getInt(obj, "count"),
							Util.getInt(obj, "pageNum"));

					if (isResult) {
						JSONArray jsonArray;
						// The key "data" reads the data field as the array; any other key reads
						// that field from inside the data object.
						if (key.equals("data")) {
							jsonArray = Util.getJsonArray(obj, "data");
						} else {
							jsonArray = Util.getJsonArray(
									Util.getJsonObject(obj, "data"), key);
						}
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = Util.getJsonObject(jsonArray,
										i);
								script.onItem(i, jsonArray.length(), item);
							}
						}
					}
				}
			}
		});
	}

	public void postObject(final JSONObject obj, final ObjectScript script) {
		post(new Runnable() {
			@Override
			public void run() {
				if (obj == null) {
					script.onResult("-1", null, obj);
				} else {
					String result = Util.getString(obj, "result");
					String message = Util.getString(obj, "message");
					boolean isResult = script.onResult(result, message, obj);

					if (isResult) {
						script.onItem(Util.getJsonObject(obj, "data"));
					}
				}
			}
		});
	}

	public void postNormal(final JSONObject obj, final Script script) {
		post(new Runnable() {
			@Override
			public void run() {
				if (obj == null) {
					script.onResult("-1", null, obj);
				} else {
					String result = Util.getString(obj, "result");
					String message = Util.getString(obj, "message");
					script.onResult(result, message, obj);
				}
			}
		});
	}

	/**
	 * Works like postPage but makes no onPage call and has no length check. Dropping the check
	 * changes nothing, since an empty array runs the loop zero times.
	 */
	public void postArray(final JSONObject obj, final ArrayScript script,
			final String key) {
		post(new Runnable() {
			@Override
			public void run() {
				if (obj == null) {
					script.onResult("-1", null, obj);
				} else {
					String result = Util.getString(obj, "result");
					String message = Util.getString(obj, "message");
					JSONArray jsonArray;
					boolean isResult = script.onResult(result, message, obj);

					if (isResult) {
						if (key.equals("data")) {
							jsonArray = Util.getJsonArray(obj, "data");
						} else {
							jsonArray = Util.getJsonArray(
									Util.getJsonObject(obj, "data"), key);
						}
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = Util.getJsonObject(jsonArray, i);
								script.onItem(i, jsonArray.length(), item);
							}
						}
					}
				}
			}
		});
	}
}
