/*
 * Handles the outcome of a Weibo authorization dialog. On success, onComplete reads access_token,
 * expires_in and uid from the returned bundle, shows the progress bar and asynchronously GETs the
 * user's profile from users/show.json. In login mode it takes screen_name and profile_image_url
 * from that profile and runs webBinder.loginThird on a new thread. On result "0" it saves the
 * account and the token under the uid the server returned, calls operate and broadcasts a login
 * refresh. In binding mode it saves the token under the application's current server id and calls
 * operate. Dialog and request errors are shown as toasts.
 */
package com.ralrelix.octopus.listener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrelix.octopus.MainActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Util;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SinaAuthDialogListener implements WeiboAuthListener {

	/**
	 * True for a third-party login; false only binds the new token to the account the application
	 * already holds.
	 */
	private boolean isLogin;
	private Context context;
	/**
	 * token, uid and expires_in are written in onComplete and read later by the nested request and
	 * login callbacks.
	 */
	private String token;
	private String uid;
	private String expires_in;
	private String screenName;
	private String imgurl;
	private ProgressBar progressBar;
	private SinaOperate operate;
	private WebBinder webBinder;
	private OctopusApplication application;
	
	public SinaAuthDialogListener(Context context , boolean isLogin , ProgressBar progressBar , OctopusApplication application ,SinaOperate operate) {
		this.isLogin = isLogin;
		this.context = context;
		this.progressBar = progressBar;
		this.operate = operate;
		this.application = application;
		webBinder = new WebBinder();
	}

	@Override
	public void onCancel() {
		Toast.makeText(context, "Auth cancel",
				Toast.LENGTH_LONG).show();
	}
	@Override
	public void onComplete(Bundle values) {
		Log.i("SinaAuthDialogListener","开始了");
        Log.i("SinaAuthDialogListener","values"+values.keySet());
		token = values.getString("access_token");
		// Logs only whether a token arrived, not its value.
		Log.i("SinaAuthDialogListener","token"+(token != null));
		expires_in = values.getString("expires_in");
		Log.i("SinaAuthDialogListener","expires_in"+expires_in);
		
		 uid = values.getString("uid");
		Log.i("SinaAuthDialogListener","uid"+uid);
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", token);
		bundle.add("uid", uid);
		Log.i("SinaAuthDialogListener",""+progressBar);
		// Shown before the request; the error callbacks and the login result callback hide it
		// again.
		progressBar.setVisibility(View.VISIBLE);
		  AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", bundle, "GET", new RequestListener(){

			@Override
			public void onComplete(String response) {
				if(isLogin){
					JSONObject obj = Util.newJsonObject(response);
					screenName = Util.getString(obj, "screen_name");
					imgurl = Util.getString(obj, "profile_image_url");
					// The returned Runnable is started on its own thread below; its Script
					// receives the server's result code, message and JSON.
					Runnable runnable = webBinder.loginThird(uid, screenName, 100, imgurl, new Script(){

						@Override
						public boolean onResult(String result, String message,JSONObject json) {
							progressBar.setVisibility(View.GONE);
							// Result "0" is success, "-1" shows the generic network error, and any
							// other code shows the server's message.
							if (result.equals("0")) {
								JSONObject data = Util.getJsonObject(json, "data");
								application.getSqlite().upDateAccout(Util.getString(data, "uid"), Util.getString(data, "uuid"), 
									Util.getString(data, "name"), Util.getString(data, "avatar_url"), Util.getString(data, "email"), 
									Util.getString(data, "password"),Util.getInt(data, "bind_type"),0);
								application.updateUser();
								// In login mode the token is keyed by the uid the server returned,
								// unlike the binding branch, which uses the application's server
								// id.
								application.getSqlite().insertSina(Util.getString(data, "uid"), token , expires_in);
								operate.operate();
								// Sends REFRESH_LOGIN_STATE to MainActivity only after the token is
								// stored and operate() has run.
								Broad.send(context, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
							} else if(result.equals("-1")){
								Toast.makeText(context,
										R.string.network_error, 2000).show();
							}else{
								Toast.makeText(context,
										message, 2000).show();
							}
							return false;
						}
						
					});
					new Thread(runnable).start();
					
				}else{
				// Binding mode makes no login call and stores the token straight against the
				// current account.
				application.getSqlite().insertSina(application.getServerId(), token , expires_in);
				operate.operate();
				}
			}

			@Override
			public void onError(WeiboException e) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context,
						e.getMessage(), 2000).show();
				
			}

			@Override
			public void onIOException(IOException e) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context, R.string.network_error, 2000).show();
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream output) {
			}});
	}

	@Override
	public void onError(WeiboDialogError e) {
		Toast.makeText(context, "Auth error : " + e.getMessage(),
				Toast.LENGTH_LONG).show();

	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(context, "Auth exception : " + e.getMessage(),
				Toast.LENGTH_LONG).show();

	}

}
