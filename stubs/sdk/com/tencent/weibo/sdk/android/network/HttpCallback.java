// Stand-in for the Tencent Weibo SDK (see component.sso.AuthHelper).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
