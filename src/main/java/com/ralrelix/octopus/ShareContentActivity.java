/*
 * Lets the user edit a share message about a channel, previews its image when there is one, and
 * posts it to Sina Weibo or Tencent Weibo according to the intent's "type" extra. The "data" JSON
 * supplies the title and id for the preset text and for linkStr, which is appended to every post,
 * and "imgurl" picks between the text-only and picture send paths. The send button routes Sina to
 * a token check or an SSO login, and Tencent to a stored token or SDK authorization; every path
 * ends in one of four send methods, which finish the activity on success. Network callbacks reach
 * the views through handler, and a text watcher trims input so the text plus the link stays within
 * MAX_COUNT.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.listener.SinaAuthDialogListener;
import com.ralrelix.octopus.listener.SinaOperate;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Print;
import com.ralrelix.pdm.util.Util;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ShareContentActivity extends BaseActivity {
	private ImageView img;
	private FrameLayout imgLayout;
	private TextView lenText,text;
	private Button backBtn,sendBtn;
	private EditText editText;
	private ProgressBar progressBar;
	private AQuery query;
	
	/**
	 * Broadcast type handled in onReceive, which then posts to Tencent Weibo using the stored
	 * token.
	 */
	public static final int SEND_QQ=0;
	
	//sina
	private Weibo sinaWeibo;
	private SsoHandler sinaSsoHandler;
	
	/**
	 * Shared by the text watcher and the remaining-count label; the appended link counts against
	 * it too.
	 */
	private final int MAX_COUNT=140;
	/**
	 * Read from the intent in bindData; an empty string selects the text-only send paths
	 * everywhere it is checked.
	 */
	private String imgurl;
	/**
	 * Only assigned in sendQQWb, just before the picture is posted.
	 */
	private Bitmap bm=null;
	
	/**
	 * Set in bindData and appended to the status text by all four send methods, so it is also
	 * counted against MAX_COUNT.
	 */
	private String linkStr="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_share_content);
	}

	@Override
	public void bindData() {
		// The placeholder starts hidden and is shown again by the text watcher when the field is
		// emptied.
		text.setVisibility(View.GONE);
		JSONObject obj=Util.newJsonObject(getIntent().getStringExtra("data"));
		// Preset message is the channel title from the "data" JSON followed by a fixed string
		// resource.
		String str="【"+Util.getString(obj, "channel_brief_info_title")+getString(R.string.share_text2_wb);
		linkStr=getString(R.string.share_link)+"&id="+Util.getString(obj, "channel_brief_info_id");
		editText.setText(str);
		imgurl=getIntent().getStringExtra("imgurl");
		// With no image URL the preview area stays hidden; otherwise setImg loads it in the
		// background and may still hide it if decoding fails.
		if(imgurl.equals("")){
			imgLayout.setVisibility(View.GONE);
		}else{
			imgLayout.setVisibility(View.VISIBLE);
			setImg(imgurl);
		}
	}

	@Override
	public void bindListener() {
		editText.addTextChangedListener(mTextWatcher);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows a toast; nothing is sent.
				if(editText.getText().toString().length()>0){
					// Only "sina" goes to Sina; any other type value goes to Tencent Weibo.
					if(getIntent().getStringExtra("type").equals("sina")){
						// A stored Sina token is first checked with the server; with no token the
						// user authorizes through SSO before sending.
						if(application.getSqlite().getSinaToken(application.getServerId())!=null){
							checkSinaToken();
						}else{
							sinaLoginSend();
						}
					}else{
						// For Tencent the spinner is shown here; the Sina send methods show it
						// themselves.
						progressBar.setVisibility(View.VISIBLE);
						sendToQq();
					}
				}else{
					Toast.makeText(ShareContentActivity.this, R.string.please_input_content, 2000).show();
				}
			}
		});
	}

	@Override
	public void bindView() {
		query=new AQuery(this);
		
		img=(ImageView) bindViewById(R.id.icon);
		imgLayout=(FrameLayout) bindViewById(R.id.icon_layout);
		text=(TextView) bindViewById(R.id.default_text);
		backBtn=(Button) bindViewById(R.id.back_btn);
		sendBtn=(Button) bindViewById(R.id.confirm_btn);
		lenText=(TextView) bindViewById(R.id.num_text);
		editText=(EditText) bindViewById(R.id.edittext);
		progressBar=(ProgressBar) bindViewById(R.id.progressbar);
		
		sinaWeibo=Weibo.getInstance("YOUR_SINA_APP_KEY", "http://octopus.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The SSO handler is tied to this activity, so onActivityResult must forward results to it
		// for a Sina login to complete.
		sinaSsoHandler=new SsoHandler(this, sinaWeibo);
	}
	
	@Override
	public void onReceive(Context context, Broad broad) {
		switch (broad.getType()) {
		case SEND_QQ:
			// Chooses the text or picture post the same way as the other send paths.
			if(imgurl.equals("")){
				sendQQTextWb();
			}else{
				sendQQWb();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide-out as the back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(sinaSsoHandler!=null){
			// Lets an SSO login started by sinaLoginSend finish and call its listener.
			sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);	
		}
	}
	
	/**
	 * Created with the activity on the main thread; background callbacks post view updates through
	 * it.
	 */
	private Handler handler=new Handler();
	
	/**
	 * Caches the image via ImageUtil.setImage on a worker thread, reads only its bounds, then
	 * sizes the view on the main thread.
	 */
	public void setImg(final String url){
		startThread(new Runnable() {
			@Override
			public void run() {
				final File file=ImageUtil.setImage(url, Const.PATH_CACHE_PIC_LOW);
				final BitmapFactory.Options opt = new BitmapFactory.Options();
				// Decodes dimensions only, without loading pixels, to compute the aspect ratio.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(),opt);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Zero dimensions mean the file could not be decoded, so the preview area
						// is hidden.
						if (opt.outHeight != 0 && opt.outWidth != 0){
							if (opt.outWidth >= opt.outHeight) {
								// Landscape: width is fixed at width(66) and height scaled; a
								// 400x200 image gets a height of width(66)*200/400, half the
								// width.
								int h = width(66) * opt.outHeight/opt.outWidth;
								ViewGroup.MarginLayoutParams ll=(ViewGroup.MarginLayoutParams) img.getLayoutParams();
								ll.height=h;
								img.setLayoutParams(ll);
								query.id(img).image(file,width(66));
							} else if (opt.outWidth<opt.outHeight) {
								// Portrait: height is fixed at height(66) and width scaled by
								// outWidth/outHeight.
								int w = height(66) * opt.outWidth/opt.outHeight;
								ViewGroup.MarginLayoutParams ll=(ViewGroup.MarginLayoutParams) img.getLayoutParams();
								ll.width=w;
								img.setLayoutParams(ll);
								query.id(img).image(file,w);
							}
						}else{
							imgLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}
	
	//************新浪微博**********************************
	private void sinaLoginSend(){
		// islogin is true only when the app has no server id; the listener gets it with the
		// progress bar and application.
		boolean islogin=false;
		if(application.getServerId().equals("")){
			islogin=true;
		}
		// Once authorization succeeds, the SinaOperate callback sends the text or picture post.
		SinaAuthDialogListener sinaAuthDialogListener=new SinaAuthDialogListener(this, islogin, progressBar, application, new SinaOperate() {
			@Override
			public void operate() {
				if(imgurl.equals("")){
					sendToSinaText();
				}else{
					sendToSina();
				}
			}
		});
		sinaSsoHandler.authorize(sinaAuthDialogListener, null);
	}
	
	private void checkSinaToken(){
		WeiboParameters param=new WeiboParameters();
		// Element 0 of the stored Sina token pair is sent as the access token.
		param.add("access_token", application.getSqlite().getSinaToken(application.getServerId())[0]);
		AsyncWeiboRunner.request("https://api.weibo.com/oauth2/get_token_info", param, "POST", new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				// A network failure only shows a toast; the post is not sent.
				fhandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ShareContentActivity.this, R.string.network_error, 2000).show();
					}
				});
			}
			@Override
			public void onError(WeiboException arg0) {
				// A rejected token starts a fresh SSO login, which then sends the post itself.
				fhandler.post(new Runnable() {
					@Override
					public void run() {
						sinaLoginSend();
					}
				});
			}
			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
				
			}
			@Override
			public void onComplete(String arg0) {
				JSONObject obj=Util.newJsonObject(arg0);
				long expire_in=Util.getLong(obj, "expire_in");
				// Sends only when the token info reports expire_in above 10. At 10 or below the
				// token is as good as gone, and the user authorizes again as for a rejected one.
				if(expire_in>10){
					// Posted to the main thread because the send methods touch views.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(imgurl.equals("")){
								sendToSinaText();
							}else{
								sendToSina();
							}
						}
					});
				}else{
					onError(null);
				}
			}
		});
	}
	
	//新浪无图片的时候
	private void sendToSinaText(){
		progressBar.setVisibility(View.VISIBLE);
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("access_token", application.getSqlite().getSinaToken(application.getServerId())[0]);
		// The status sent is the edited text followed by linkStr.
		bundle.add("status", editText.getText().toString()+linkStr);
		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/update.json", bundle, "POST", new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				// Wraps the I/O failure so both failure kinds share one UI path.
				onError(new WeiboException(e.getMessage()));
			}
			@Override
			public void onError(final WeiboException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						Print.out(e.getMessage());
						Toast.makeText(ShareContentActivity.this, R.string.weibo_publish_error, 2000).show();
					}
				});
			}
			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {}
			@Override
			public void onComplete(String arg0) {
				// Any completed response counts as success: the spinner hides, a toast shows, and
				// the screen closes.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(ShareContentActivity.this, R.string.send_sina_success, 2000).show();
						finish();
						overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
					}
				});
			}
		});
	}
	
	//新浪有图片的时候
	private void sendToSina(){
		progressBar.setVisibility(View.VISIBLE);
		WeiboParameters bundle=new WeiboParameters();
		// Passes the image by URL for the upload_url_text endpoint rather than uploading its
		// bytes.
		bundle.add("url", imgurl);
		bundle.add("status", editText.getText().toString()+linkStr);
		bundle.add("access_token",application.getSqlite().getSinaToken(application.getServerId())[0]);
		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/upload_url_text.json", bundle, "POST", new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				onError(new WeiboException(e.getMessage()));
			}
			@Override
			public void onError(final WeiboException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Failure leaves the screen open with the text intact so the user can try
						// again.
						Print.out("sendToSina:"+e.getMessage());
						progressBar.setVisibility(View.GONE);
						Toast.makeText(ShareContentActivity.this, R.string.weibo_publish_error, 2000).show();
					}
				});
			}
			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
				
			}
			@Override
			public void onComplete(String arg0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(ShareContentActivity.this, R.string.send_sina_success, 2000).show();
						finish();
						overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
					}
				});
			}
		});
	}
	
	//***********************腾讯微博******************************
	private void sendToQq(){
		// With no stored Tencent token, the app key and secret are read from the Tencent SDK
		// config and authorization starts; Long.valueOf throws NumberFormatException if APP_KEY is
		// not numeric.
		if(application.getSqlite().getQQToken(application.getServerId())==null){
			long appid =Long.valueOf(com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("APP_KEY")); 
			String app_secket=com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("APP_KEY_SEC");
	    	auth(appid,app_secket);
		}else{
			if(imgurl.equals("")){
				sendQQTextWb();
			}else{
				sendQQWb();
			}
		}
	}
	
	private void auth(long appid,String app_secket){
		// Application context used for the persistent token writes in onAuthPassed.
		final Context context=getApplicationContext();
		//OnAuthListener:第三方自己实现的回调，主要是返回用户授权的信息，向服务器请求登录或绑定
	   	AuthHelper.register(this, appid, app_secket, new OnAuthListener() {
			//未安装腾讯微博时跳转至授权页面进行授权
			@Override
			public void onWeiBoNotInstalled() {
				
		        Intent i = new Intent(ShareContentActivity.this, Authorize.class);
		        // The Authorize screen gets t "0" when there is no server id and "1" otherwise.
		        if(application.getServerId().equals("")){
		        	i.putExtra("t", "0");
		        }else{
		        	i.putExtra("t", "1");
		        }
		        startActivity(i);
		        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
			
			//腾讯微博版本不支持授权时跳转至授权页面进行授权
			@Override
			public void onWeiboVersionMisMatch() {
		        Intent i = new Intent(ShareContentActivity.this, Authorize.class);
		        startActivity(i);
			}
			
			//授权失败时执行这里
			@Override
			public void onAuthFail(int result, String err) {
				// Only the numeric result code is shown; err is not displayed.
				Toast.makeText(ShareContentActivity.this, "result : " + result, 1000).show();
			}
	
			//授权成功时执行这里
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Stores the token fields in the SDK's shared persistence; REFRESH_TOKEN is left
				// empty and AUTHORIZETIME is in seconds.
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context,"CLIENT_ID", com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("APP_KEY"));
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis() / 1000l));
				// With no server id, the Tencent user info is fetched first and used for a
				// third-party login, which creates the local account before sending.
				if(application.getServerId().equals("")){
					AccountModel account=new AccountModel(token.accessToken);
					UserAPI userAPI=new UserAPI(account);
					HttpCallback cb=new HttpCallback() {
						@Override
						public void onResult(Object obj) {
							ModelResult result=(ModelResult) obj;
							JSONObject userInfo=Util.newJsonObject(result.getObj().toString());
							JSONObject user=Util.getJsonObject(userInfo, "data");
							progressBar.setVisibility(View.VISIBLE);
							startThread(getWebBinder().loginThird(token.openID, Util.getString(user,"nick"), 200, Util.getString(user,"head")+"/30", new Script() {
								@Override
								public boolean onResult(String result,String msg, JSONObject obj) {
									// "0" means success: the account is saved, the app user
									// refreshed, the Tencent token stored under the new uid, two
									// screens notified by broadcast, and then the post sent.
									if(result.equals("0")){
										JSONObject data=Util.getJsonObject(obj, "data");
										//将数据存到本地
										application.getSqlite().upDateAccout(Util.getString(data, "uid"), Util.getString(data, "uuid"), Util.getString(data, "name"), Util.getString(data, "avatar_url"), Util.getString(data, "email"), Util.getString(data, "password"), Util.getInt(data, "bind_type"), 0);
										//更新application
										application.updateUser();
										//qq token
										application.getSqlite().insertQQ(Util.getString(data, "uid"), token.accessToken, token.expiresIn+"");
										Broad.send(ShareContentActivity.this,MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
										Broad.send(ShareContentActivity.this,PersonActivity.class, PersonActivity.GO_COM);
										//发送微博
										if(imgurl.equals("")){
											sendQQTextWb();
										}else{
											sendQQWb();
										}
									}else if(result.equals("-1")){
										Toast.makeText(ShareContentActivity.this, R.string.network_error, 2000).show();
									}else{
										Toast.makeText(ShareContentActivity.this, msg, 2000).show();
									}
									return false;
								}
							}));
						}
					};
					userAPI.getUserInfo(ShareContentActivity.this, "json", cb, null, 4);
				}else{
					//qq token
					application.getSqlite().insertQQ(application.getServerId(), token.accessToken, token.expiresIn+"");
					if(imgurl.equals("")){
						sendQQTextWb();
					}else{
						sendQQWb();
					}
				}
			}
			
		});
		// register must run first so the listener is in place when authorization starts.
		AuthHelper.auth(ShareContentActivity.this, "");
	}
	
	private void sendQQTextWb() {
		// Element 0 of the stored Tencent token pair is used as the access token.
		AccountModel account=new AccountModel(application.getSqlite().getQQToken(application.getServerId())[0]);
		WeiboAPI weiboAPI=new WeiboAPI(account);
		HttpCallback cb=new HttpCallback() {
			@Override
			public void onResult(Object obj) {
				ModelResult result=(ModelResult) obj;
				// A null result object means the post failed: the spinner hides and the SDK's
				// error message is shown; otherwise the screen closes.
				if(result.getObj()==null){
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ShareContentActivity.this, result.getError_message(), 2000).show();
				}else{
					finish();
					overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
				}
			}
		};
		Location mLocation = com.tencent.weibo.sdk.android.api.util.Util.getLocation(ShareContentActivity.this);
		// Coordinates stay 0.0 when no location is available.
		double longitude = 0.0;
		double latitude = 0.0;
		if (mLocation != null) {
			longitude = mLocation.getLongitude();
			latitude = mLocation.getLatitude();
		}
		// Text plus link is passed through Util.sinaEncode before posting.
		weiboAPI.addWeibo(this, Util.sinaEncode(editText.getText().toString()+linkStr), "json", longitude, latitude, 0, 0, cb, null, 4);
	}
	
	//腾讯微博
	private void sendQQWb() {
		AccountModel account=new AccountModel(application.getSqlite().getQQToken(application.getServerId())[0]);
		WeiboAPI weiboAPI=new WeiboAPI(account);
		// The cache file name is the part of the URL after the last '/'; for "a/b/c.jpg"
		// lastIndexOf gives 3, so i is 4 and the name is "c.jpg", and with no '/' i is 0 and the
		// whole string is used.
		int i= imgurl.lastIndexOf("/")+1;
		File f=new File(Const.PATH_CACHE_PIC_LOW+imgurl.substring(i, imgurl.length()));
		// Uses the cached picture when the file exists; otherwise the login_icon drawable is
		// posted instead.
		if(!imgurl.equals("")&&f.exists()){
			bm=BitmapFactory.decodeFile(Const.PATH_CACHE_PIC_LOW+imgurl.substring(i, imgurl.length()));
		}else{
			bm=BitmapFactory.decodeResource(getResources(), R.drawable.login_icon);
		}
		HttpCallback cb=new HttpCallback() {
			@Override
			public void onResult(Object obj) {
				ModelResult result=(ModelResult) obj;
				if(result.getObj()==null){
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ShareContentActivity.this, result.getError_message(), 2000).show();
				}else{
					finish();
					overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
				}
			}
		};
		Location mLocation = com.tencent.weibo.sdk.android.api.util.Util.getLocation(ShareContentActivity.this);
		double longitude = 0.0;
		double latitude = 0.0;
		if (mLocation != null) {
			longitude = mLocation.getLongitude();
			latitude = mLocation.getLatitude();
		}
		weiboAPI.addPic(this, Util.sinaEncode(editText.getText().toString()+linkStr), "json", longitude, latitude, bm, 0, 0, cb, null, 4);
	}
	//******************************************************************************************
	
	//字计算
	private TextWatcher mTextWatcher=new TextWatcher() {
		private int editStart;
		private int editEnd;
		@Override
		public void afterTextChanged(Editable arg0) {
			// Cursor position is taken before trimming so deletions remove the characters just
			// typed.
			editStart =editText.getSelectionStart();
			editEnd   = editText.getSelectionEnd();
			
			// Detached while the text is rewritten so setText does not trigger this watcher again.
			editText.removeTextChangedListener(mTextWatcher);
			// Deletes the character just before the cursor until the field and linkStr, which goes
			// out with it, hold at most MAX_COUNT characters, as getInputCount counts them.
			while (calculateLength(arg0.toString()) + linkStr.length() > MAX_COUNT) {
				// With MAX_COUNT 140 and a 40-character link, the field holds at most 100
				// characters; typing to 102 deletes the two characters before the cursor.
				arg0.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Puts the trimmed text back, restores the cursor, then reattaches the watcher.
			editText.setText(arg0);
			editText.setSelection(editStart);
			editText.addTextChangedListener(mTextWatcher);
			setLeftCount();
			// Shows the count label while there is text, and the placeholder when the field is
			// empty.
			if(arg0.length()>0){
				lenText.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
			}else{
				lenText.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		}
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	};
	
	/**
	 * Every character counts as one, so Chinese and Latin characters weigh the same.
	 */
	private long calculateLength(CharSequence c) {
		return c.length();
	}
	
	private void setLeftCount() {
		// Remaining = MAX_COUNT minus text plus link; 100 typed characters and a 30-character link
		// leave 10.
		lenText.setText("还可以输入"+(MAX_COUNT - getInputCount()) + "个字");
	}
	
	private long getInputCount() {
		return  calculateLength(editText.getText().toString()) + linkStr.length();
	}
}
