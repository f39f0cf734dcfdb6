/*
 * Shows the signed-in account (name, login type, head picture) and lets the user bind or unbind
 * Sina and QQ tokens, which are kept in the app's SQLite store keyed by the server id. Logging out
 * sets the account state to 2, blanks both tokens, clears the Tencent SDK's shared store,
 * refreshes the user and closes the screen. Sina binding runs through an SsoHandler, whose result
 * must be forwarded from onActivityResult. QQ binding runs through AuthHelper callbacks that save
 * the token to both the SDK store and SQLite. The head picture is fetched on a worker thread, then
 * applied on the UI thread through the handler, and it is reloaded when a FLASH_HEAD broadcast
 * arrives.
 */
package com.ralrelix.octopus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralrelix.octopus.listener.SinaAuthDialogListener;
import com.ralrelix.octopus.listener.SinaOperate;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.ImageUtil;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;

public class AccountActivity extends BaseActivity {

	/**
	 * Broadcast type that onReceive answers by reloading the head picture.
	 */
	public static final int FLASH_HEAD = 0;


	private TextView nameText, typeTaxt;
	private Button loginoutBtn, bachBtn;
	private ImageView icon, sinaBtn, qqBtn;
	private AQuery query;
	private ProgressBar progressBar;
	/**
	 * Order matters: showSingleChoiceDialog maps index 0 to gallery and 1 to camera.
	 */
	private String[] pictureSources;


	private Weibo sinaWeibo;
	/**
	 * Stays null until the user first starts a Sina bind, which is why onActivityResult checks it.
	 */
	private SsoHandler sinaSsoHandler;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so setHead
	 * uses it to get back to the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_account);
		pictureSources = new String[]{getResources().getString(R.string.gallery), getResources().getString(R.string.camera)};

	}

	@Override
	public void bindView() {

		nameText  = (TextView) bindViewById(R.id.name_text);
		typeTaxt  = (TextView) bindViewById(R.id.type_text);

		loginoutBtn  = (Button) bindViewById(R.id.loginout_btn);
		icon  = (ImageView) bindViewById(R.id.icon);
		bachBtn  = (Button) bindViewById(R.id.back_btn);
		sinaBtn  = (ImageView) bindViewById(R.id.sina_btn);
		qqBtn  = (ImageView) bindViewById(R.id.qq_btn);

		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		query = new AQuery(this);

		// The app key, redirect URL and comma-separated permission scopes configure the Sina
		// instance that the Sina button's SsoHandler uses.
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://app.example", "email,direct_messages_read,"
				+ "direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
				+ "invitation_write");

	}

	@Override
	public void bindData() {
		// setHead works asynchronously, so the icon updates only after the worker thread posts
		// back.
		setHead();
		nameText.setText(application.getName());
		// Login type codes: 0 is an email account, which shows the email. 100 shows the Sina
		// label. Any other value, such as 200, shows the QQ label.
		int type = application.getType();
		if (type == 0) {
			typeTaxt.setText(application.getEmail());
		} else {
			if (type == 100) {
				typeTaxt.setText(R.string.sina);
			} else {
				typeTaxt.setText(R.string.qq);
			}
		}
		// A non-null stored token marks the service as bound: init_sel shows bound and init_add
		// shows not bound.
		if (application.getSqlite().getSinaToken(application.getServerId()) != null) {
			sinaBtn.setBackgroundResource(R.drawable.init_sel);
		} else {
			sinaBtn.setBackgroundResource(R.drawable.init_add);
		}

		if (application.getSqlite().getQQToken(application.getServerId()) != null) {
			qqBtn.setBackgroundResource(R.drawable.init_sel);
		} else {
			qqBtn.setBackgroundResource(R.drawable.init_add);
		}
	}

	@Override
	public void bindListener() {
		loginoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout order matters: the stored state and tokens are cleared before
				// updateUser refreshes the user and the screen closes.
				application.getSqlite().upDateAccountState(2);
				application.getSqlite().insertSina("", "", "");
				application.getSqlite().insertQQ("", "", "");
				Util.clearSharePersistent(AccountActivity.this);
				application.updateUser();
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			}
		});
		bachBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			}
		});
		sinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the account itself was logged in through Sina (type 100), unbinding is
				// refused with a toast. Otherwise the token is blanked to unbind.
				if (application.getSqlite().getSinaToken(application.getServerId()) != null) {
					if (application.getType() == 100) {
						Toast.makeText(AccountActivity.this, R.string.sina_info , 2000).show();
					} else {
						sinaBtn.setBackgroundResource(R.drawable.init_add);
						application.getSqlite().insertSina("", "", "");
					}
				} else {

					// The operate callback is empty, so nothing further runs after a successful
					// authorization beyond what the listener itself does.
					SinaAuthDialogListener sinalistener = new SinaAuthDialogListener(AccountActivity.this, false, progressBar, application, new SinaOperate() {
						@Override
						public void operate() {

						}
					});

					// The icon switches to bound before authorization finishes, whatever its
					// outcome.
					sinaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.init_sel));
					sinaSsoHandler = new SsoHandler(AccountActivity.this, sinaWeibo);
					sinaSsoHandler.authorize(sinalistener, null);
				}
			}
		});

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only email accounts (type 0) may change the head picture.
				if (application.getType() == 0) {
					showSingleChoiceDialog();
				}
			}
		});

		qqBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as Sina, with type 200 as the QQ login. Unbinding also clears the
				// SDK's shared store.
				if (application.getSqlite().getQQToken(application.getServerId()) != null) {
					if (application.getType() == 200) {
						Toast.makeText(AccountActivity.this, R.string.qq_info , 2000).show();
					} else {
						qqBtn.setBackgroundResource(R.drawable.init_add);
						application.getSqlite().insertQQ("", "", "");
						Util.clearSharePersistent(AccountActivity.this);
					}
				} else {
					// Long.valueOf throws NumberFormatException if APP_KEY is missing or not
					// numeric.
					long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
					String app_secket =Util.getConfig().getProperty("APP_KEY_SEC");
					auth(appid,app_secket);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		if (sinaSsoHandler != null) {
			// Lets the Sina SDK finish its single sign-on flow with the result from the Sina
			// activity.
			sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onReceive(Context context, Broad broad) {
		// Only FLASH_HEAD is handled; other broadcast types are ignored.
		switch (broad.getType()) {
			case FLASH_HEAD:
				setHead();
				break;
		}
	}

	/**
	 * Downloads or locates the head file off the UI thread, then applies it on the UI thread. A
	 * null file falls back to the default head image.
	 */
	private void setHead() {
		startThread(new Runnable() {
			@Override
			public void run() {
				final File file = ImageUtil.setHeadIamge(application.getServerId(), application.getHeadurl());

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (file == null) {
							icon.setImageBitmap(com.ralrelix.pdm.util.Util.getDefaultHeadImage(AccountActivity.this));
						} else {
							query.id(icon).image(file, width(40));
						}
					}
				});

			}
		});
	}


	/**
	 * Registers the QQ callbacks, then starts authorization. If Tencent Weibo is not installed,
	 * Authorize opens with t=1 and this screen closes. On a version mismatch, Authorize opens
	 * without the extra and this screen stays. On failure, a toast shows the result code.
	 */
	private void auth(long appid,String app_secket){
		Context context = getApplicationContext();
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(AccountActivity.this, Authorize.class);
				i.putExtra("t",1);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_static);
				finish();

			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(AccountActivity.this, Authorize.class);
				startActivity(i);

			}

			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(AccountActivity.this, "result : " + result, 1000).show();

			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				// The authorization time is saved in seconds since the epoch, and the refresh
				// token is saved as an empty string.
				Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis()/1000l));

				// The expiry is saved as text by string concatenation, alongside the server id and
				// access token.
				application.getSqlite().insertQQ(application.getServerId(), token.accessToken, token.expiresIn + "");
				qqBtn.setBackgroundResource(R.drawable.init_sel);
			}
		});
		AuthHelper.auth(this, "");

	}

	private void showSingleChoiceDialog(){
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(AccountActivity.this);
		singleChoiceDialog.setTitle(getResources().getText(R.string.choose_picture));
		singleChoiceDialog.setItems(pictureSources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(AccountActivity.this, HeadActivity.class);
				// The item index follows the pictureSources order: 0 (gallery) sends num 1 and 1
				// (camera) sends num 2.
				if(which == 0)
				{
					intent.putExtra("num", 1);
					AccountActivity.this.startActivity(intent);
				}
				else if(which == 1){
					intent.putExtra("num", 2);
					AccountActivity.this.startActivity(intent);
				}
			}
		});
		singleChoiceDialog.show();
	}

}
