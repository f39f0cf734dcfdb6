// Stand-in for the Tencent Weibo SDK's posting API (see component.sso.AuthHelper). A post with the
// signed-in user's token is recorded in POSTED; another token is refused. The callback runs on the
// main looper.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeiboAPI {

	/** The content of each accepted post, with " [pic]" after it when a picture came along. */
	public static final List<String> POSTED = new ArrayList<String>();

	private AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	protected boolean valid() {
		String token = AuthHelper.token();
		return token != null && token.equals(account.getAccessToken());
	}

	protected void answer(final HttpCallback callback, final JSONObject obj) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(new ModelResult(obj, obj == null ? "授权无效" : null));
			}
		});
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> target, int resultType) {
		post(content, false, callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> target, int resultType) {
		post(content, pic != null, callback);
	}

	private void post(String content, boolean pic, HttpCallback callback) {
		JSONObject obj = null;
		if (valid() && content != null && content.length() != 0) {
			synchronized (POSTED) {
				POSTED.add(pic ? content + " [pic]" : content);
			}
			try {
				obj = new JSONObject();
				obj.put("ret", 0);
				obj.put("id", System.currentTimeMillis());
			} catch (Exception e) {
				obj = null;
			}
		}
		answer(callback, obj);
	}
}
