// Stand-in for the Sina Weibo SDK (see Weibo). No Weibo client is reached: a sign-in completes at
// once with a token for the identity set on Weibo, or is cancelled when none is set.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		String token = Weibo.token();
		if (token == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", "86400");
		values.putString("uid", Weibo.uid());
		listener.onComplete(values);
	}

	/** The sign-in has already answered in authorize. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
