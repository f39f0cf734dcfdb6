// Stand-in for the Sina Weibo SDK (see Weibo).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream output);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
