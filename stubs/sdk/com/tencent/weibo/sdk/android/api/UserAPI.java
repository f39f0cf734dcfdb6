// Stand-in for the Tencent Weibo SDK's user API (see component.sso.AuthHelper). The user's nick and
// head come from the identity set on AuthHelper; another token is refused. The callback runs on
// the main looper.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

public class UserAPI extends WeiboAPI {

	public UserAPI(AccountModel account) {
		super(account);
	}

	public void getUserInfo(Context context, String format, HttpCallback callback, Class<?> target, int resultType) {
		JSONObject obj = null;
		if (valid()) {
			try {
				JSONObject data = new JSONObject();
				data.put("openid", AuthHelper.openId());
				data.put("nick", AuthHelper.nick());
				data.put("head", AuthHelper.head());
				obj = new JSONObject();
				obj.put("ret", 0);
				obj.put("data", data);
			} catch (Exception e) {
				obj = null;
			}
		}
		answer(callback, obj);
	}
}
