/*
 * Shows a web page whose URL and title come from the "url" and "text" intent extras. JavaScript is
 * enabled, scroll bars and fading edges are turned off, and the back button finishes the activity.
 */
package com.ralrelix.octopus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class WebActivity extends BaseActivity {

	private WebView webview;
	private Button btn;
	private TextView text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_web);
	}

	@Override
	public void bindView() {
		webview = (WebView) findViewById(R.id.webview);
		btn = (Button) findViewById(R.id.back_btn);
		text = (TextView) findViewById(R.id.title_text);
	}

	@Override
	public void bindData() {
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		webview.setHorizontalFadingEdgeEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalFadingEdgeEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		// getStringExtra returns null when the extra is absent. webview and text must already be
		// set by bindView.
		webview.loadUrl(getIntent().getStringExtra("url"));
		text.setText(getIntent().getStringExtra("text"));
	}

	@Override
	public void bindListener() {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WebActivity.this.finish();
			}
		});
	}
}
