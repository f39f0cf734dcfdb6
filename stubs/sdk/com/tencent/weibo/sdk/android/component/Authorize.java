// Stand-in for the Tencent Weibo SDK's web sign-in screen (see sso.AuthHelper). A plain screen:
// with an identity set on AuthHelper its button signs in, keeping the token the way the SDK does
// (api.util.Util's shared preferences), and closes; with none it says that no account is there.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("腾讯微博授权");
		layout.addView(text);
		Button button = new Button(this);
		button.setText("授权");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize();
			}
		});
		layout.addView(button);
		setContentView(layout);
	}

	private void authorize() {
		String token = AuthHelper.token();
		if (token == null) {
			Toast.makeText(this, "没有可授权的腾讯微博账号", Toast.LENGTH_SHORT).show();
			return;
		}
		Util.saveSharePersistent(this, "ACCESS_TOKEN", token);
		Util.saveSharePersistent(this, "EXPIRES_IN", "604800");
		Util.saveSharePersistent(this, "OPEN_ID", AuthHelper.openId());
		Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
		setResult(RESULT_OK);
		finish();
	}
}
