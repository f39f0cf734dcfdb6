// Stand-in for the QQ connect SDK (tauth), which can't be had here. A QZone share is recorded in
// SHARED and answered as complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Tencent {

	/** Every share's parameters, in order. */
	public static final List<Bundle> SHARED = new ArrayList<Bundle>();

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		synchronized (SHARED) {
			SHARED.add(new Bundle(params));
		}
		JSONObject reply = new JSONObject();
		try {
			reply.put("ret", 0);
			reply.put("appid", appId);
		} catch (Exception e) {
		}
		listener.onComplete(reply);
	}
}
