/*
 * Runs the first-launch onboarding screen: a horizontally paged scroll widget whose pages are,
 * when no server id is stored yet, a flipper of login and registration panels, followed by three
 * tag-selection lists built from the JSON passed in the intent. bindView must run before bindData
 * and bindListener, since both use the views and arrays it sets up. Email login, registration,
 * Sina SSO and Tencent Weibo auth all save the account through the application's sqlite store on
 * success. They then remove the flipper so only the tag pages remain. A SET_TAG broadcast submits
 * the chosen tags, stores them locally and opens MainActivity.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralrelix.octopus.entity.InitOver;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.listener.SinaAuthDialogListener;
import com.ralrelix.octopus.listener.SinaOperate;
import com.ralrelix.octopus.view.InitListView;
import com.ralrelix.octopus.view.InitLogin1View;
import com.ralrelix.octopus.view.InitLoginView;
import com.ralrelix.octopus.view.InitRegisteView;
import com.ralrelix.octopus.widget.PageCtrlWidget;
import com.ralrelix.octopus.widget.ScrollBackWidget;
import com.ralrelix.octopus.widget.ScrollWidget;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes its layout to BaseActivity and implements its bind hooks and broadcast handler
 * (onReceive).
 */
public class InitActivity extends BaseActivity {
	
	/**
	 * Broadcast type handled in onReceive that collects the selected tags from every list page and
	 * submits them to the server.
	 */
	public static final int SET_TAG=0;
	
	/**
	 * Three tag pages in fixed order: stars, topics, themes. onReceive walks all of them, both
	 * when building the tag string and when saving tags after success.
	 */
	private InitListView[] views;
	private ScrollWidget scrollWidget;
	/**
	 * Holds loginView, login1View and registeView in that order, so showNext and showPrevious move
	 * between neighbouring panels. It is only placed in the scroll widget when there is no server
	 * id, and it is removed after any successful login.
	 */
	private ViewFlipper flipper;
	private InitLoginView loginView;
	private InitLogin1View login1View;
	private InitRegisteView registeView;
	private PageCtrlWidget pageCtrlWidget;
	private ProgressBar progressBar;
	private JSONArray stars;
	private JSONArray topics;
	private JSONArray themes;
	private Weibo sinaWeibo;
	/**
	 * Stays null until the Sina button is first pressed. onActivityResult forwards results to it
	 * only when it is set.
	 */
	private SsoHandler sinaSsoHandler;
	private LinearLayout backLayout;
	
	/**
	 * Broadcast type sent by the Tencent login path so the flipper is removed from within
	 * onReceive.
	 */
	public static final int FLASH_LOGIN=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_init);
	}

	@Override
	public void bindData() {
		// An empty server id means no account is stored, so the login flipper becomes page 0 ahead
		// of the tag pages. Otherwise the first tag page is page 0.
		if(application.getServerId().equals("")){
			flipper.addView(loginView.getBase(),new ViewGroup.LayoutParams(PDM.SCREEN_WIDTH,PDM.SHOW_HEIGHT));
			flipper.addView(login1View.getBase(),new ViewGroup.LayoutParams(PDM.SCREEN_WIDTH,PDM.SHOW_HEIGHT));
			flipper.addView(registeView.getBase(),new ViewGroup.LayoutParams(PDM.SCREEN_WIDTH,PDM.SHOW_HEIGHT));
			scrollWidget.addView(flipper);
		}	
		// The arrays come from bindView. Their index order matches the type numbers 1, 2 and 3
		// passed to each list page.
		views=new InitListView[3];
		views[0]=new InitListView(this, stars,1);
		scrollWidget.addView(views[0].getBase());
		views[1]=new InitListView(this, topics,2);
		scrollWidget.addView(views[1].getBase());
		views[2]=new InitListView(this, themes,3);
		scrollWidget.addView(views[2].getBase());
		scrollWidget.setCanMoveOut(false);
		ScrollBackWidget backWidget=new ScrollBackWidget(this, R.drawable.init_back);
		backLayout.addView(backWidget);
		scrollWidget.setBackWidget(backWidget);
		// The count is taken after every page is added, so the dots match the pages: 4 with the
		// login flipper, 3 without it.
		pageCtrlWidget.setCount(scrollWidget.getChildCount());
		scrollWidget.setPageCtrWidget(pageCtrlWidget);
		pageCtrlWidget.generatePageControl(0);
	}

	@Override
	public void bindListener() {
		scrollWidget.setOnScrollingListener(new ScrollWidget.OnScrollingListener() {
			// Lets the dimming animation start only once per scroll. onScrollFinish clears it
			// again.
			private boolean animing;
			@Override
			public void onScrollStart(int screenPage) {
				if(!animing){
					scrollWidget.clearAnimation();
					// Fades every page to half opacity in 20 ms. fillAfter keeps them dimmed until
					// a later animation restores them.
					AlphaAnimation anim=new AlphaAnimation(1, 0.5f);
					anim.setDuration(20);
					anim.setFillAfter(true);
					for(int i=0;i<scrollWidget.getChildCount();i++)
						scrollWidget.getChildAt(i).startAnimation(anim);
					animing=true;
				}
			}
			
			@Override
			public void onScrollFinish(int currentIndex,int screenPage) {
				scrollWidget.clearAnimation();
				AlphaAnimation anim=new AlphaAnimation(0.5f, 1);
				anim.setDuration(200);
				anim.setFillAfter(true);
				// Only the page that ends up on screen is faded back to full opacity over 200 ms.
				// The other pages stay at 0.5 until they are scrolled to.
				scrollWidget.getChildAt(screenPage).startAnimation(anim);
				animing=false;
			}
		});
		loginView.setLoginListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides up from the first panel to login1View, the email login form.
				flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_up_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_up_out));
				flipper.showNext();
			}
		});
		loginView.setGoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 1 is the first tag page, because the flipper sits at index 0 whenever
				// loginView is shown.
				scrollWidget.snapToScreen(1);
			}
		});
		loginView.setSinaListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success the Sina listener runs this callback, which does the same flipper
				// removal and page-control reset as LoginSucuss.
				SinaAuthDialogListener sinaAuthDialogListener=new SinaAuthDialogListener(InitActivity.this, true, progressBar, application, new SinaOperate() {
					@Override
					public void operate() {
						scrollWidget.removeView(flipper);
						pageCtrlWidget.setCount(scrollWidget.getChildCount());
						pageCtrlWidget.generatePageControl(0);
					}
				});
				// A new handler is made on each press and kept in the field so onActivityResult
				// can hand it the SSO result.
				sinaSsoHandler = new SsoHandler(InitActivity.this, sinaWeibo);
				sinaSsoHandler.authorize(sinaAuthDialogListener,null);
			}
		});
		loginView.setqqListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app key and secret come from the Tencent SDK config. Long.valueOf throws
				// NumberFormatException if the key is missing or not numeric.
				long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY")); 
				String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
				
				auth(appid,app_secket);
				
			}
		});
		login1View.setOtherListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves forward from the email login panel to the registration panel.
				flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_up_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_up_out));
				flipper.showNext();
			}
		});
		login1View.setCancleBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides back down from the email login panel to the first panel.
				flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_down_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_down_out));
				flipper.showPrevious();
			}
		});
		login1View.setLoginBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email=login1View.getEmailString();
				String pw=login1View.getPwString();
				// Checks run in order and only the first failure is shown: empty email, then an
				// email missing '@' or '.', then an empty password. For example "a@b" fails the
				// second check.
				if(email==null||email.equals(""))
					Toast.makeText(InitActivity.this, R.string.please_non_input_email, 2000).show();
				else if(!email.contains("@")||!email.contains("."))
					Toast.makeText(InitActivity.this, R.string.please_input_email, 2000).show();
				else if(pw==null||pw.equals(""))
					Toast.makeText(InitActivity.this, R.string.please_non_input_password, 2000).show();
				else{
					progressBar.setVisibility(View.VISIBLE);
					// Email login uses type 1 with an empty name. Result "0" means success, "-1"
					// shows the network error, and any other code shows the server's message.
					startThread(getWebBinder().login(login1View.getEmailString(), pw, "", 1, new Script() {
						@Override
						public boolean onResult(String result, String message, JSONObject obj) {
							progressBar.setVisibility(View.GONE);
							if(result.equals("0")){
								// The account record is the first element of the "data" array in
								// the response.
								LoginSucuss(com.ralrelix.pdm.util.Util.getJsonObject(com.ralrelix.pdm.util.Util.getJsonArray(obj, "data"), 0));
							}else if(result.equals("-1"))
								Toast.makeText(InitActivity.this, R.string.network_error, 2000).show();
							else
								Toast.makeText(InitActivity.this, message, 2000).show();
							return false;
						}
					}));
				}
			}
		});
		registeView.setCancleBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides back down from registration to the email login panel.
				flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_down_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.login_down_out));
				flipper.showPrevious();
			}
		});
		registeView.setLoginBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=registeView.getName();
				final String email=registeView.getEmail();
				String pw=registeView.getPassWord();
				// Registration adds a nickname check ahead of the same email and password checks
				// used by the login form.
				if(name==null||name.equals(""))
					Toast.makeText(InitActivity.this, R.string.please_non_input_nickname, 2000).show();
				else if(email==null||email.equals(""))
					Toast.makeText(InitActivity.this, R.string.please_non_input_email, 2000).show();
				else if(!email.contains("@")||!email.contains("."))
					Toast.makeText(InitActivity.this, R.string.please_input_email, 2000).show();
				else if(pw==null||pw.equals(""))
					Toast.makeText(InitActivity.this, R.string.please_non_input_password, 2000).show();
				else{
					progressBar.setVisibility(View.VISIBLE);
					// Registration reuses the login call with type 2 and the nickname. On success
					// it handles the response the same way as login.
					startThread(getWebBinder().login(email, pw, name, 2, new Script() {
						@Override
						public boolean onResult(String result, String message, JSONObject obj) {
							progressBar.setVisibility(View.GONE);
							if(result.equals("0")){
								// Before saving the account, it records a registration analytics
								// event with the device id and the name the server returned.
								HashMap<String,String> map=new HashMap<>();
								map.put("device_id", PDM.DEVICE_ID);
								map.put("name", com.ralrelix.pdm.util.Util.getString(com.ralrelix.pdm.util.Util.getJsonObject(com.ralrelix.pdm.util.Util.getJsonArray(obj, "data"), 0), "name"));
								MobclickAgent.onEvent(InitActivity.this, "register_user_event_id", map);
								LoginSucuss(com.ralrelix.pdm.util.Util.getJsonObject(com.ralrelix.pdm.util.Util.getJsonArray(obj, "data"), 0));
							}else if(result.equals("-1"))
								Toast.makeText(InitActivity.this, R.string.network_error, 2000).show();
							else
								Toast.makeText(InitActivity.this, message, 2000).show();
							return false;
						}
					}));
				}
			}
		});
	}

	@Override
	public void bindView() {
		PDM.start(this);
		scrollWidget=(ScrollWidget)bindViewById(R.id.scrollwidget);
		backLayout=(LinearLayout)bindViewById(R.id.back_layout);
		pageCtrlWidget=(PageCtrlWidget)bindViewById(R.id.pagectrwidget);
		progressBar=(ProgressBar)bindViewById(R.id.progress_bar);
		// The flipper and its three panels are built in code rather than from the layout. bindData
		// decides whether to show them.
		flipper=new ViewFlipper(this);
		loginView=new InitLoginView(this);
		login1View=new InitLogin1View(this);
		registeView=new InitRegisteView(this);
		// The intent extra "obj" carries the "star", "topic" and "theme" arrays that feed the
		// three tag pages.
		JSONObject obj=com.ralrelix.pdm.util.Util.newJsonObject(getIntent().getStringExtra("obj"));
		stars=com.ralrelix.pdm.util.Util.getJsonArray(obj, "star");
		topics=com.ralrelix.pdm.util.Util.getJsonArray(obj, "topic");
		themes=com.ralrelix.pdm.util.Util.getJsonArray(obj, "theme");
		// Sets up the Sina client with its app key, redirect URL and requested permission scopes.
		// The SSO handler created on the Sina click uses it.
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceive(Context context, Broad broad) {
		switch (broad.getType()) {
		case SET_TAG:
			progressBar.setVisibility(View.VISIBLE);
			// Builds a comma-separated list with a trailing comma. For example, tags "a" and "b"
			// give "a,b,".
			String tags="";
			for(int i=0;i<views.length;i++){
				JSONArray arr=views[i].addTag();
				for(int j=0;j<arr.length();j++)
					tags=tags+com.ralrelix.pdm.util.Util.getString(com.ralrelix.pdm.util.Util.getJsonObject(arr, j), "name")+",";
			}
			// Submits the tags with the stored server id and type 1. The progress bar stays
			// visible until the callback runs.
			startThread(getWebBinder().takeTag(application.getServerId(), tags, 1, new Script() {
				@Override
				public boolean onResult(String result, String message, JSONObject obj) {
					progressBar.setVisibility(View.GONE);
					if(result.equals("0")){
						// addTag is read again here, and each name is stored locally only after
						// the server has accepted the submission.
						for(int i=0;i<views.length;i++){
							JSONArray arr=views[i].addTag();
							for(int j=0;j<arr.length();j++)
								application.getSqlite().addTag(com.ralrelix.pdm.util.Util.getString(com.ralrelix.pdm.util.Util.getJsonObject(arr, j), "name"));
						}
						// After tags are saved, it opens the main screen, finishes this one and
						// marks onboarding as over through InitOver.
						startActivity(new Intent(InitActivity.this,MainActivity.class));
						finish();
						InitOver over=new InitOver(InitActivity.this);
						over.setIsOver(true);
					}else if(result.equals("-1"))
						Toast.makeText(InitActivity.this, R.string.network_error, 2000).show();
					else
						Toast.makeText(InitActivity.this, message, 2000).show();
					return false;
				}
			}));
			break;
		case FLASH_LOGIN:
			// Same removal as LoginSucuss: dropping the flipper leaves 3 pages, and the dots are
			// rebuilt from page 0.
			scrollWidget.removeView(flipper);
			pageCtrlWidget.setCount(scrollWidget.getChildCount());
			pageCtrlWidget.generatePageControl(0);
			break;
		}
	}
	
	/**
	 * Saves the account fields from the response object (with a final argument of 0), refreshes
	 * the application's user, then removes the flipper. The first tag page becomes page 0 and the
	 * page control is recounted, for example from 4 to 3.
	 */
	private void LoginSucuss(JSONObject obj){
		application.getSqlite().upDateAccout(com.ralrelix.pdm.util.Util.getString(obj, "uid"), com.ralrelix.pdm.util.Util.getString(obj, "uuid"), com.ralrelix.pdm.util.Util.getString(obj, "name"), com.ralrelix.pdm.util.Util.getString(obj, "avatar_url"), com.ralrelix.pdm.util.Util.getString(obj, "email"), com.ralrelix.pdm.util.Util.getString(obj, "password"), com.ralrelix.pdm.util.Util.getInt(obj, "bind_type"), 0);
		application.updateUser();
		scrollWidget.removeView(flipper);
		pageCtrlWidget.setCount(scrollWidget.getChildCount());
		pageCtrlWidget.generatePageControl(0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a Sina SSO flow sets the handler. Other activity results are passed to the
		// superclass only.
		if(sinaSsoHandler != null) {
			sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}		
	}
	/**
	 * Registers a listener with AuthHelper, then starts authorisation. The listener must be in
	 * place before auth is called so that its callbacks are received.
	 */
	private void auth(long appid,String app_secket){
		Context context = getApplicationContext();
		/**
		 * 1. 调用Auth的register方法，进行微博授权注册 2. 注册结果会回调到注册方法的参数回调中
		 */
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				// When the Weibo client is absent, it opens the Authorize screen with extra "t" =
				// 0. The version-mismatch case opens it without that extra.
				Intent i = new Intent(InitActivity.this, Authorize.class);
				i.putExtra("t", 0);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Toast.makeText(InitActivity.this, "onWeiboVersionMisMatch", 1000).show();
				Intent i = new Intent(InitActivity.this, Authorize.class);
				startActivity(i);
			}

			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(InitActivity.this, "result : " + result, 1000).show();
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Stores the token, expiry, open id, client id and the auth time in seconds since
				// the epoch in shared preferences. The refresh token is stored as an empty string.
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig()
						.getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000L));
				
				// Fetches the user's profile with the new access token. The callback then logs in
				// to this app's server with that profile.
				AccountModel account=new AccountModel(token.accessToken);
				UserAPI userAPI=new UserAPI(account);
				HttpCallback callback=new HttpCallback() {
					@Override
					public void onResult(Object arg0) {
						ModelResult result=(ModelResult)arg0;
						// The SDK result is turned into a string and parsed again. Its "data"
						// object supplies the "nick" and "head" fields.
						JSONObject obj=com.ralrelix.pdm.util.Util.getJsonObject(com.ralrelix.pdm.util.Util.newJsonObject(result.getObj().toString()), "data");
						progressBar.setVisibility(View.VISIBLE);
						// Sends the open id, nickname, the number 200 and the head URL with "/30"
						// appended.
						startThread(getWebBinder().loginThird(token.openID, com.ralrelix.pdm.util.Util.getString(obj, "nick"), 200, com.ralrelix.pdm.util.Util.getString(obj, "head")+"/30", new Script(){
							@Override
							public boolean onResult(String result, String message, JSONObject obj) {
								if(result.equals("0")){
									JSONObject jsonObject=com.ralrelix.pdm.util.Util.getJsonObject(obj, "data");
									// Saves the same account fields as LoginSucuss, but from a
									// "data" object instead of the first element of an array.
									// insertQQ also stores the uid with the access token and
									// expiry.
									application.getSqlite().upDateAccout(com.ralrelix.pdm.util.Util.getString(jsonObject, "uid"), com.ralrelix.pdm.util.Util.getString(jsonObject, "uuid"), com.ralrelix.pdm.util.Util.getString(jsonObject, "name"), com.ralrelix.pdm.util.Util.getString(jsonObject, "avatar_url"), com.ralrelix.pdm.util.Util.getString(jsonObject, "email"), com.ralrelix.pdm.util.Util.getString(jsonObject, "password"), com.ralrelix.pdm.util.Util.getInt(jsonObject, "bind_type"), 0);
									application.updateUser();
									application.getSqlite().insertQQ(com.ralrelix.pdm.util.Util.getString(jsonObject, "uid"), token.accessToken, token.expiresIn+"");
									// QQ login also notifies MainActivity with REFRESH_LOGIN_STATE,
									// then moves on to the tag pages like the email login.
									Broad.send(InitActivity.this, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
									progressBar.setVisibility(View.GONE);
									// The flipper is removed by the FLASH_LOGIN branch of
									// onReceive rather than directly here.
									Broad.send(InitActivity.this, InitActivity.class, FLASH_LOGIN);
								}else if(result.equals("-1")){
									progressBar.setVisibility(View.GONE);
									Toast.makeText(InitActivity.this, R.string.network_error, 2000).show();
								}else{
									progressBar.setVisibility(View.GONE);
									Toast.makeText(InitActivity.this, message, 2000).show();
								}
								return false;
							}
						}));
					 
					}
				};
				// Requests the profile in JSON format. The callback above handles the reply.
				userAPI.getUserInfo(InitActivity.this, "json", callback, null, 4);
			}
		});
		// Starts the authorisation that reports to the listener registered above.
		AuthHelper.auth(this, "");
	}
}
