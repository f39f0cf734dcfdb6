/*
 * Tencent Weibo sign-in through the OAuth2 page in the inherited WebView, stored either for the
 * signed-in user or as a new server login. bindData installs a WebViewClient that watches for the
 * configured redirect address, then puts the page title and authorize address on the intent before
 * the inherited bindData runs. When the redirect arrives, authorized saves the token into the
 * SDK's shared preferences and branches on the "t" extra. It either stores the token for the
 * current account, or fetches the Tencent profile and logs in to the server with it. Both branches
 * end in done.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralrelix.octopus.listener.Script;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Util;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

/**
 * Tencent Weibo sign-in on Tencent's OAuth2 page, shown as WebActivity shows a page, for when the
 * Tencent Weibo client is missing.
 * The "t" extra, an int or a String, says who is signed in: 0 nobody, and the Tencent account
 * signs in to the server; 1 a user, whose account gets the QQ token.
 */
public class Authorize extends WebActivity {

	@Override
	public void bindData() {
		final String redirect = com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("REDIRECT_URI");
		((WebView) findViewById(R.id.webview)).setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other address, the authorize page included, loads normally; only the
				// redirect is consumed and never loaded.
				if (!url.startsWith(redirect)) {
					return false;
				}
				// The page hands the token over in the fragment of the redirect address.
				Uri fragment = Uri.parse(redirect + "?" + Uri.parse(url).getEncodedFragment());
				// For "R#access_token=t1&expires_in=3600&openid=o1" the parsed
				// "R?access_token=t1&expires_in=3600&openid=o1" yields t1, 3600 and o1; an absent
				// key gives null.
				authorized(fragment.getQueryParameter("access_token"), fragment.getQueryParameter("expires_in"),
						fragment.getQueryParameter("openid"));
				return true;
			}
		});
		// The extras must be on the intent before super.bindData runs, so they are in place when
		// it does.
		getIntent().putExtra("text", getString(R.string.authorization)).putExtra("url",
				"https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id="
						+ com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("APP_KEY")
						+ "&response_type=token&redirect_uri=" + Uri.encode(redirect));
		super.bindData();
	}

	private void authorized(final String token, final String expiresIn, final String openid) {
		Context context = getApplicationContext();
		// The SDK session keys are filled so later SDK calls find the token; the implicit flow
		// gives no refresh token, so that key is blanked, and AUTHORIZETIME is in seconds.
		com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "ACCESS_TOKEN", token);
		com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "EXPIRES_IN", expiresIn);
		com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "OPEN_ID", openid);
		com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
		com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "CLIENT_ID", com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("APP_KEY"));
		com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
		// An int 0 and a String "0" both become "0"; a missing "t" becomes "null" and takes the
		// bound-user branch.
		if (!"0".equals(String.valueOf(getIntent().getExtras().get("t")))) {
			application.getSqlite().insertQQ(application.getServerId(), token, expiresIn);
			done();
			return;
		}
		// Tencent profile lookup; a null result object means failure and only the SDK's error
		// message is shown, leaving the page open.
		new UserAPI(new AccountModel(token)).getUserInfo(this, "json", new HttpCallback() {
			@Override
			public void onResult(Object object) {
				ModelResult result = (ModelResult) object;
				if (result.getObj() == null) {
					Toast.makeText(Authorize.this, result.getError_message(), 2000).show();
					return;
				}
				JSONObject user = Util.getJsonObject(Util.newJsonObject(result.getObj().toString()), "data");
				// The server login is made with the openid, the Tencent nick, account type 200 and
				// the head address with "/30" appended.
				startThread(getWebBinder().loginThird(openid, Util.getString(user, "nick"), 200, Util.getString(user, "head") + "/30", new Script() {
					@Override
					public boolean onResult(String result, String message, JSONObject obj) {
						if (result.equals("0")) {
							JSONObject data = Util.getJsonObject(obj, "data");
							application.getSqlite().upDateAccout(Util.getString(data, "uid"), Util.getString(data, "uuid"), Util.getString(data, "name"), Util.getString(data, "avatar_url"), Util.getString(data, "email"), Util.getString(data, "password"), Util.getInt(data, "bind_type"), 0);
							application.updateUser();
							// The QQ token is stored under the uid the server just returned, which
							// becomes the app's account by the update above.
							application.getSqlite().insertQQ(Util.getString(data, "uid"), token, expiresIn);
							Broad.send(Authorize.this, InitActivity.class, InitActivity.FLASH_LOGIN);
							Broad.send(Authorize.this, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
							done();
						} else if (result.equals("-1")) {
							Toast.makeText(Authorize.this, R.string.network_error, 2000).show();
						} else {
							Toast.makeText(Authorize.this, message, 2000).show();
						}
						return false;
					}
				}));
			}
		}, null, 4);
	}

	/** Lets a post that waits for the sign-in go out, and closes. */
	private void done() {
		Broad.send(this, ShareContentActivity.class, ShareContentActivity.SEND_QQ);
		finish();
	}
}
