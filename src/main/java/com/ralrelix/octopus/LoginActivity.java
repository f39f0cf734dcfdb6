/*
 * Login screen that signs a user in by email and password, by Tencent Weibo SSO or by Sina Weibo
 * SSO. bindView fills the view and SDK fields, and bindData and bindListener then use them, so
 * bindView must run before both. Each login path ends in a background request whose Script
 * callback treats "0" as success, saves the account through application.getSqlite(), broadcasts to
 * PersonActivity (and to MainActivity for the email and Tencent paths) and closes the screen. Sina
 * SSO results arrive through onActivityResult, which hands them to the SsoHandler stored by the
 * Sina click handler.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.listener.SinaAuthDialogListener;
import com.ralrelix.octopus.listener.SinaOperate;
import com.ralrelix.octopus.widget.ETWidget;
import com.ralrelix.pdm.Broad;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity  extends BaseActivity {
	private Weibo               sinaWeibo;
	/**
	 * Built again on each Sina click and kept here so onActivityResult can pass the returned
	 * result back to it; stays null until the first Sina click.
	 */
	private SsoHandler 			sinaSsoHandler;
	private RelativeLayout      sinaLayout;
	private RelativeLayout      qqLayout;
	private ETWidget      		emailEtWidget;
	private ETWidget      		pwEtWidget;
	private Button      		loginBtn;
	private Button      		registBtn;
	private ProgressBar         progressBar;
	private TextView      		getPwText;
	private Button              backBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_login);
	}
	@Override
	public void bindData() {		
	    // Builds the two-part "forgot password" link text: a gray prompt followed by a darker
	    // action word.
	    SpannableString spanString = new SpannableString(getResources().getText(R.string.forgot_password_click));
	    AbsoluteSizeSpan spanFont = new AbsoluteSizeSpan(12, true);
	    // Styles only characters 0 to 8 at 12dp, so the resource text must be at least nine
	    // characters long or setSpan throws an IndexOutOfBoundsException.
	    spanString.setSpan(spanFont, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#b4b4b4"));
	    spanString.setSpan(span, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    getPwText.append(spanString);		
	    
	    SpannableString spanString1 = new SpannableString(getResources().getText(R.string.retrieve_password));
	    AbsoluteSizeSpan spanFont1 = new AbsoluteSizeSpan(12, true);
	    // Same styling over characters 0 to 3, so this resource needs at least four characters.
	    spanString1.setSpan(spanFont1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#565656"));
	    spanString1.setSpan(span1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    getPwText.append(spanString1);
	}

	@Override
	public void bindListener() {
        getPwText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.putExtra("url", Const.HTTP_RESET);
				// WebActivity receives both the reset URL and the retrieve_password text as a
				// title under the "url" and "text" keys.
				intent.putExtra("text", getResources().getText(R.string.retrieve_password));
				startActivity(intent);
			}
		
        });
        loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginRequst();
			}
		});
        registBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				// The login screen is closed when switching to registration, so going back from
				// registration does not return here.
				finish();
				overridePendingTransition(R.anim.slide_bottom_in,R.anim.slide_static);
			}
		});
        qqLayout.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Long.valueOf throws NumberFormatException if the SDK config has no numeric
				// APP_KEY, so the Tencent login needs that property set.
				long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
				String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
				auth(appid,app_secket);
			}
        });
        
        sinaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SinaAuthDialogListener sinaAuthDialogListener = 
						new SinaAuthDialogListener(LoginActivity.this, true, progressBar, application, new SinaOperate() {
							@Override
							public void operate() {
								Broad.send(LoginActivity.this, PersonActivity.class, PersonActivity.GO_COM);
								finish();
								overridePendingTransition(R.anim.slide_static,R.anim.slide_bottom_out);
							}
						});
				sinaSsoHandler = new SsoHandler(LoginActivity.this, sinaWeibo);
				sinaSsoHandler.authorize(sinaAuthDialogListener, null);
			}
		});
        
        backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static,R.anim.slide_bottom_out);
			}
		});
	}

	@Override
	public void bindView() {
		sinaLayout = (RelativeLayout) bindViewById(R.id.sina_layout);
		qqLayout = (RelativeLayout) bindViewById(R.id.qq_layout);
		pwEtWidget = (ETWidget) bindViewById(R.id.password_etwidget);
		emailEtWidget = (ETWidget) bindViewById(R.id.email_etwidget);
		loginBtn = (Button) bindViewById(R.id.login_btn);
		registBtn = (Button) bindViewById(R.id.register_btn);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		// Scopes are one comma-separated string, joined here from several literals, asking for
		// email, direct message, friendship group, mention and invitation rights.
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://app.example",
				"email,direct_messages_read,direct_messages_write," +
						"friendships_groups_read,friendships_groups_write," +
						"statuses_to_me_read,follow_app_official_microblog," +
						"invitation_write");
		getPwText = (TextView)bindViewById(R.id.getpw_text);
		backBtn = (Button) bindViewById(R.id.back_btn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Sina path uses this result; if the Sina button was never tapped the handler is
		// null and the result is ignored.
		if (sinaSsoHandler != null) {
            sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-down animation and returns false; every other key
		// goes to the default handling.
		boolean isBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static,R.anim.slide_bottom_out);
		}else{
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	private void auth(long appid,String app_secket){
		final Context context = this.getApplicationContext();
		// The listener is registered before AuthHelper.auth starts the Tencent login, and all
		// further work happens in its callbacks.
		AuthHelper.register(this, appid,app_secket, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				// Without the Weibo app installed, login falls back to the Authorize screen with
				// extra "t" set to 0, and this screen is finished.
				Intent i=new Intent(LoginActivity.this,Authorize.class);
				i.putExtra("t", 0);
				LoginActivity.this.startActivity(i);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
				LoginActivity.this.finish();
			}

			@Override
			public void onWeiboVersionMisMatch() {
				// On a version mismatch Authorize opens without the "t" extra and this screen
				// stays open.
				Intent i=new Intent(LoginActivity.this,Authorize.class);
				LoginActivity.this.startActivity(i);			
			}

			@Override
			public void onAuthFail(int result, String err) {
				// Only the numeric result code is shown; err is not displayed.
				Toast.makeText(LoginActivity.this, "result : "+result, 1000).show();
			}

			@Override
			public void onAuthPassed(String name, final WeiboToken token) {
				// Stores the token in shared preferences; REFRESH_TOKEN is set to an empty string
				// because WeiboToken supplies none here.
				Util.saveSharePersistent(context, "ACCESS_TOKEN",token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));	
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN","");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				// Authorization time is saved in whole seconds: a clock of 12345678 ms is stored
				// as "12345".
				Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis()/1000l));
				AccountModel account=new AccountModel(token.accessToken);
				UserAPI userAPI= new UserAPI(account);
				HttpCallback callback= new HttpCallback() {
					@Override
					public void onResult(Object object) {
						ModelResult result = (ModelResult)object;
						// The user-info reply is turned from its string form into JSON, and its
						// "data" object supplies the nickname and head image URL for the server
						// login.
						JSONObject jsonObject = com.ralrelix.pdm.util.Util.newJsonObject(result.getObj().toString());
						JSONObject obj = com.ralrelix.pdm.util.Util.getJsonObject(jsonObject, "data");
						progressBar.setVisibility(View.VISIBLE);
						// Registers the Tencent account with the app server by openID, passing the
						// nick, the value 200 and the head URL with "/30" appended.
						startThread(getWebBinder().loginThird(token.openID,
								 			com.ralrelix.pdm.util.Util.getString(obj, "nick"), 200,
								 			com.ralrelix.pdm.util.Util.getString(obj, "head")+"/30", 
								 			new Script() {
													
													@Override
													public boolean onResult(String result, String message, JSONObject obj) {
														progressBar.setVisibility(View.GONE);
														if (result.equals("0")) {
															JSONObject jsonObject = com.ralrelix.pdm.util.Util.getJsonObject(obj, "data");
															// Saves the server's account row; the last argument
															// is always 0 on this path and on the email path.
															application.getSqlite().upDateAccout(
																	com.ralrelix.pdm.util.Util.getString(jsonObject, "uid"), 
																	com.ralrelix.pdm.util.Util.getString(jsonObject, "uuid"),
																	com.ralrelix.pdm.util.Util.getString(jsonObject, "name"),
																	com.ralrelix.pdm.util.Util.getString(jsonObject, "avatar_url"),
																	com.ralrelix.pdm.util.Util.getString(jsonObject, "email"),
																	com.ralrelix.pdm.util.Util.getString(jsonObject, "password"),
																	com.ralrelix.pdm.util.Util.getInt(jsonObject,"bind_type"),0);
															application.updateUser();
															// Also stores the Tencent access token and expiry
															// under the server uid, so the token is kept
															// alongside the account.
															application.getSqlite().insertQQ(
																	com.ralrelix.pdm.util.Util.getString(jsonObject, "uid"), 
																	token.accessToken, 
																	""+token.expiresIn);
															Broad.send(LoginActivity.this, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
															Broad.send(LoginActivity.this, PersonActivity.class, PersonActivity.GO_COM);
															progressBar.setVisibility(View.GONE);
															
															finish();
															overridePendingTransition(R.anim.slide_static,R.anim.slide_bottom_out);	
														}else if (result.equals("-1")) {
															Toast.makeText(LoginActivity.this,R.string.network_error, 2000).show();
														}else {
															Toast.makeText(LoginActivity.this, message, 2000).show();
														}
														// Both Script callbacks return false after handling
														// the result.
														return false;
													}
											})
								);

						
					}
				};
				userAPI.getUserInfo(LoginActivity.this, "json", callback, null, 4);
			}
    
		});
		AuthHelper.auth(LoginActivity.this, "");	
	}
	
	private void loginRequst(){
		String email = emailEtWidget.getText();
		String pw = pwEtWidget.getText();
		// Checks run in order and only the first failure is shown: empty email, then malformed
		// email, then empty password.
		if (email == null || email.equals("")) {
			Toast.makeText(this, R.string.please_non_input_email, 2000).show();
		}else if(!email.contains("@")||!email.contains(".")){
			Toast.makeText(this, R.string.please_input_email, 2000).show();
		}else if (pw == null || pw.equals("")) {
			Toast.makeText(this, R.string.please_non_input_password, 2000).show();
		}else {
			progressBar.setVisibility(View.VISIBLE);
			// Sends the email and password with an empty string and the value 1; the progress bar
			// stays visible until onResult hides it.
			startThread(getWebBinder().login(email,pw,"",1,new Script(){

				@Override
				public boolean onResult(String result, String message, JSONObject obj) {
					progressBar.setVisibility(View.GONE);
					if (result.equals("0")) {
						// On success the account comes from the first element of the "data" array,
						// whereas the Tencent path reads "data" as a single object.
						JSONArray array = com.ralrelix.pdm.util.Util.getJsonArray(obj, "data");
						JSONObject jsonObject = com.ralrelix.pdm.util.Util.getJsonObject (array, 0);
						application.getSqlite().upDateAccout(
								com.ralrelix.pdm.util.Util.getString(jsonObject, "uid"), 
								com.ralrelix.pdm.util.Util.getString(jsonObject, "uuid"),
								com.ralrelix.pdm.util.Util.getString(jsonObject, "name"),
								com.ralrelix.pdm.util.Util.getString(jsonObject, "avatar_url"),
								com.ralrelix.pdm.util.Util.getString(jsonObject, "email"),
								com.ralrelix.pdm.util.Util.getString(jsonObject, "password"),
								com.ralrelix.pdm.util.Util.getInt(jsonObject,"bind_type"),0);
						application.updateUser();
						// finish runs before the broadcasts, so PersonActivity and MainActivity
						// are notified as this screen is closing.
						finish();
						overridePendingTransition(R.anim.slide_static,R.anim.slide_bottom_out);	
						Broad.send(LoginActivity.this, PersonActivity.class, PersonActivity.GO_COM);
						Broad.send(LoginActivity.this, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
					}else if (result.equals("-1")) {
						Toast.makeText(LoginActivity.this,R.string.network_error, 2000).show();
					}else {
						Toast.makeText(LoginActivity.this, message, 2000).show();
					}
					return false;
				}
				
			}));
		}

	}
}
