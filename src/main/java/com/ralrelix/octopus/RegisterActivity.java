/*
 * Registers a new account from the nickname, email and password fields. registerRequst checks the
 * fields on the screen, then starts the web binder's login call with the name and the value 2 on a
 * background thread through startThread. On success the account returned by the server is written
 * to the application's SQLite store and the user is refreshed. An analytics event is logged,
 * refresh messages are broadcast to MainActivity and PersonActivity, and the screen closes.
 * Failures only show a toast.
 */
package com.ralrelix.octopus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.widget.ETWidget;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private Button registerBtn;
	private Button backBtn;
	private ETWidget nameEtWidget;
	private ETWidget emailEtWidget;
	private ETWidget pwEtWidget;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_register);
	}

	@Override
	public void bindData() {

	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_bottom_out);
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerRequst();
			}
		});
	}

	@Override
	public void bindView() {
		backBtn = (Button) bindViewById(R.id.back_btn);
		registerBtn = (Button) bindViewById(R.id.btn);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		nameEtWidget = (ETWidget) bindViewById(R.id.name_etwidget);
		pwEtWidget = (ETWidget) bindViewById(R.id.password_etwidget);
		emailEtWidget = (ETWidget) bindViewById(R.id.email_etwidget);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the slide-out animation and returns false; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static,
					R.anim.slide_bottom_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * The checks run in order: nickname, then email present, then email format, then password. The
	 * first one that fails shows its toast and stops the request.
	 */
	private void registerRequst() {
		String name = nameEtWidget.getText();
		String email = emailEtWidget.getText();
		String pw = pwEtWidget.getText();

		if (name == null || name.equals("")) {
			Toast.makeText(this, R.string.please_non_input_nickname,
					2000).show();
			return;
		}
		if (email == null || email.equals("")) {
			Toast.makeText(this, R.string.please_non_input_email,
					2000).show();
			return;
		}
		// The format test only requires an "@" and a "." somewhere, so "a.b@c" passes.
		if (!email.contains("@") || !email.contains(".")) {
			Toast.makeText(this, R.string.please_input_email, 2000)
					.show();
			return;
		}
		if (pw == null || pw.equals("")) {
			Toast.makeText(this, R.string.please_non_input_password,
					2000).show();
			return;
		}
		// The progress bar is hidden again at the start of the callback, whatever the outcome.
		progressBar.setVisibility(View.VISIBLE);
		startThread(getWebBinder().login(email, pw, name, 2, new Script() {

			@Override
			public boolean onResult(String result, String message, JSONObject obj) {
				progressBar.setVisibility(View.GONE);
				// "0" means success, "-1" shows the generic network error, and any other code
				// shows the server's message.
				if (result.equals("0")) {
					// The account fields come from the first element of the response's "data"
					// array.
					JSONObject jsonObject = Util.getJsonObject(
							Util.getJsonArray(obj, "data"), 0);
					application.getSqlite().upDateAccout(
							Util.getString(jsonObject, "uid"),
							Util.getString(jsonObject, "uuid"),
							Util.getString(jsonObject, "name"),
							Util.getString(jsonObject, "avatar_url"),
							Util.getString(jsonObject, "email"),
							Util.getString(jsonObject, "password"),
							Util.getInt(jsonObject, "bind_type"), 0);

					// Called only after the account row has been written.
					application.updateUser();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("device_id", PDM.DEVICE_ID);
					map.put("name", Util.getString(jsonObject, "name"));
					MobclickAgent.onEvent(RegisterActivity.this,
							"register_user_event_id", map);
					// Tells MainActivity to refresh its login state and PersonActivity to act on
					// GO_COM before this screen closes.
					Broad.send(RegisterActivity.this, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
					Broad.send(RegisterActivity.this, PersonActivity.class, PersonActivity.GO_COM);
					finish();
					overridePendingTransition(R.anim.slide_static,
							R.anim.slide_bottom_out);

				} else if (result.equals("-1")) {
					Toast.makeText(RegisterActivity.this,
							R.string.network_error, 2000).show();
				} else {
					Toast.makeText(RegisterActivity.this, message,
							2000).show();
				}
				return false;
			}
		}));
	}
}
