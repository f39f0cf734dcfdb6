/*
 * A feedback form. Both fields must be non-empty, then the name and content are sent with the
 * server id on a worker thread. The Script callback decides the outcome: "0" closes the screen,
 * "-1" shows a network error, and any other code shows the server's message.
 */
package com.ralrelix.octopus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.widget.ETWidget;

import org.json.JSONObject;

public class BackActivity extends BaseActivity {

	private Button btn, backBtn;
	private ETWidget textname;
	private EditText textcontent;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_back);
	}

	@Override
	public void bindView() {

		// These views come through bindViewByHorizontalAdapteId, while the back button uses plain
		// findViewById.
		textname = (ETWidget) bindViewByHorizontalAdapteId(R.id.a_back_etwidget);
		textcontent = (EditText) bindViewByHorizontalAdapteId(R.id.a_back_content_edText);
		btn  = (Button)bindViewByHorizontalAdapteId(R.id.activity_content_btn);
		backBtn = (Button)findViewById(R.id.activity_content_top_back_btn);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
	}

	@Override
	public void bindData() {


	}

	@Override
	public void bindListener() {

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name =  textname.getText().toString();
				String content =  textcontent.getText().toString();
				// Only exactly empty text is rejected; whitespace-only input passes.
				if (name.equals("") || content.equals("")) {
					Toast.makeText(BackActivity.this, R.string.mandatory_fields  , 2000).show();
					return;
				}
				// The progress bar is hidden again in onResult for every result code.
				progressBar.setVisibility(View.VISIBLE);
				startThread(getWebBinder().sendfk(application.getServerId(), name, content, new Script() {
					@Override
					public boolean onResult(String result, String message, JSONObject obj) {
						progressBar.setVisibility(View.GONE);
						if (result.equals("0")) {
							finish();
							overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);

						} else {
							if (result.equals("-1")) {
								Toast.makeText(BackActivity.this, R.string.network_error,2000).show();
							} else {
								Toast.makeText(BackActivity.this, message, 2000).show();
							}
						}
						return false;
					}
				}));

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The back key leaves with slide_bottom_out, while the back button uses
			// slide_right_out.
			overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			return false;
		}else {
			return  super.onKeyDown(keyCode, event);

		}
	}


}
