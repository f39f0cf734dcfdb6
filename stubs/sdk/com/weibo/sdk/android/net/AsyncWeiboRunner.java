// Stand-in for the Sina Weibo SDK's web API (see Weibo). It answers users/show, get_token_info
// and the two status posts from the identity set on Weibo, refuses any other token, and records
// each accepted post in POSTED. The answer comes on a worker thread, posted back to the caller's
// looper when it has one.
package com.weibo.sdk.android.net;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AsyncWeiboRunner {

	/** Each accepted post: its "api" (the last part of the url), "status" and "url". */
	public static final List<Map<String, String>> POSTED = new ArrayList<Map<String, String>>();

	public static void request(final String url, final WeiboParameters params, String method,
			final RequestListener listener) {
		final Handler handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				WeiboException error = null;
				try {
					response = answer(url, params);
				} catch (WeiboException e) {
					error = e;
				}
				final String r = response;
				final WeiboException e = error;
				Runnable reply = new Runnable() {
					@Override
					public void run() {
						if (e != null) {
							listener.onError(e);
						} else {
							listener.onComplete(r);
						}
					}
				};
				if (handler == null) {
					reply.run();
				} else {
					handler.post(reply);
				}
			}
		}).start();
	}

	private static String answer(String url, WeiboParameters params) throws WeiboException {
		String token = params.getValue("access_token");
		if (token == null || !token.equals(Weibo.token())) {
			throw new WeiboException("invalid_access_token");
		}
		String api = url.substring(url.lastIndexOf('/') + 1);
		JSONObject obj = new JSONObject();
		try {
			if (api.equals("show.json")) {
				obj.put("id", Weibo.uid());
				obj.put("screen_name", Weibo.screenName());
				obj.put("profile_image_url", Weibo.profileImageUrl());
			} else if (api.equals("get_token_info")) {
				obj.put("uid", Weibo.uid());
				obj.put("expire_in", 86400);
			} else if (api.equals("update.json") || api.equals("upload_url_text.json")) {
				String status = params.getValue("status");
				if (status == null || status.length() == 0) {
					throw new WeiboException("content is null");
				}
				Map<String, String> post = new HashMap<String, String>();
				post.put("api", api);
				post.put("status", status);
				post.put("url", params.getValue("url"));
				synchronized (POSTED) {
					POSTED.add(post);
				}
				obj.put("id", System.currentTimeMillis());
				obj.put("text", status);
			} else {
				throw new WeiboException("unknown api " + api);
			}
		} catch (WeiboException e) {
			throw e;
		} catch (Exception e) {
			throw new WeiboException(e.getMessage());
		}
		return obj.toString();
	}
}
