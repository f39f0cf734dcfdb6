/*
 * Composes a reply to a comment described by a JSON object passed in the intent's "data" extra.
 * bindView parses that extra. bindData pre-fills "@name:" with the cursor after it. A TextWatcher
 * keeps the text within MAX_COUNT weighted units and updates the remaining-count label. Sending
 * strips the "@name:" prefix, posts the reply through getWebBinder().reply, and hands the result
 * to the shared script. On success the script closes the screen and broadcasts refreshes to
 * CommentActivity and ContentActivity.
 */
package com.ralrelix.octopus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.listener.Script;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Util;

import org.json.JSONObject;

public class FastReplyActivity extends BaseActivity {

	private JSONObject data;
	private EditText editText;
	private TextView text;
	private TextView lenText;
	private Button sendBtn;
	private ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_fast_reply);
		
	}

	@Override
	public void bindData()
	{
		text.setVisibility(View.GONE);
		String string = "@" + Util.getString(data, "name") + ":";
		editText.setText(string);
		// The cursor is placed at the end of the prefix. For example, "@abc:" has length 5, so the
		// selection is set to 5.
		editText.setSelection(string.length());
	}

	@Override
	public void bindListener() {
		editText.addTextChangedListener(mTextWatcher);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
		        // An empty server id opens LoginActivity instead of sending anything.
		        if(application.getServerId().equals("")){
		            Intent intent = new Intent(FastReplyActivity.this, LoginActivity.class);
		            FastReplyActivity.this.startActivity(intent);
		            FastReplyActivity.this.overridePendingTransition(
		                    R.anim.slide_bottom_in,R.anim.slide_static);
		        }else{
		            progressBar.setVisibility(View.VISIBLE);
		            String str = editText.getText().toString();
		            str = str.trim();
		            // Keeps only the text after the first ':' when both '@' and ':' are present,
		            // so "@abc:hi" becomes "hi". A bare "@abc:" becomes empty, which hides the
		            // progress bar and shows the input_comments toast.
		            if(str.contains("@") && str.contains(":")){
		            	str = str.substring(str.indexOf(":")+1, str.length());
		            }
		            if ( str.length() == 0 ) {
		            	progressBar.setVisibility(View.GONE);
		            	Toast.makeText(FastReplyActivity.this,R.string.input_comments,2000).show();
		            } else {
		                //回复别人的回复
		                startThread(getWebBinder().reply(
		                    application.getServerId(),
		                    Util.getString(data, "decomment_id"),
		                    Util.getString(data, "channel_brief_info_date"),
		                    Util.getString(data, "channel_brief_info_id"),
		                    str,
		                    Util.getString(data, "byuid"),
		                    script
		                ));
		            }
		        }
		    }
		});
	}

	@Override
	public void bindView()
	{
		text = (TextView)bindViewById(R.id.default_text);
		lenText = (TextView)bindViewById(R.id.num_text);
		editText = (EditText)bindViewById(R.id.edittext);
		sendBtn = (Button)bindViewById(R.id.send_btn);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		// Parsed here so that bindData and the send handler can read name, decomment_id and the
		// other reply fields.
		data = Util.newJsonObject(
				getIntent().getStringExtra("data") );
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(R.anim.slide_static,
									  R.anim.slide_bottom_out );
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Script script = new Script() {
		@Override
		public boolean onResult(String result, String message, JSONObject data) {
        	// The server message is always shown and the progress bar always hidden. A result of
        	// "-1" also shows the network error toast, and the callback always returns false.
        	progressBar.setVisibility(View.GONE);
        	Toast.makeText(FastReplyActivity.this, message, 2000).show();
            if ( result.equals("0") ) {
            	finish();
            	overridePendingTransition(R.anim.slide_static,
  					R.anim.slide_bottom_out);
            	Broad.send(FastReplyActivity.this, CommentActivity.class,
            			   CommentActivity.FLASH);
            	// A decomment_id of "0" notifies ContentActivity with FLASH_ALL, and any other id
            	// with FLASH.
            	if (Util.getString(FastReplyActivity.this.data, "decomment_id").equals("0")) {
            		Broad.send(FastReplyActivity.this, ContentActivity.class,
            				   ContentActivity.FLASH_ALL);
            	} else {
            		//replay的话
            		Broad.send(FastReplyActivity.this, ContentActivity.class,
            				   ContentActivity.FLASH);
            	}
            } else if ( result.equals("-1") ) {
            	Toast.makeText(FastReplyActivity.this, R.string.network_error,
            			       2000)
            	     .show();
            }
			return false;
		}
	};
	
	/**
	 * A limit in calculateLength units, not in characters.
	 */
	private final int MAX_COUNT = 140;
	private TextWatcher mTextWatcher = new TextWatcher() {
		// 监听EditText里文本的变化长度
		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			editText.removeTextChangedListener(mTextWatcher);
			// While the text is over the limit, this removes the selection plus the character
			// before it, moving back one place each pass. With the cursor at the end and the text
			// at 141 units, one pass removes the last character. setSelection then restores the
			// cursor at the adjusted position.
			while ( calculateLength(s.toString()) > MAX_COUNT ) {
				// 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			editText.setText(s);
			editText.setSelection(editStart);
			// 恢复监听器
			editText.addTextChangedListener(mTextWatcher);
			setLeftCount();
			// Empty text shows the default hint instead of the remaining-count label.
			if ( s.length() > 0 ) {
				lenText.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
			} else {
				lenText.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private long calculateLength(CharSequence c) {
		double len = 0;
		// Characters with codes 1 to 126 count half a unit and all others count one. The total is
		// then rounded, so "ab中" is 0.5 + 0.5 + 1 = 2, and "abc" is 1.5, which rounds to 2. The
		// 140-unit limit therefore allows about 280 ASCII characters or 140 CJK ones.
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 刷新剩余输入字数
	 */
	private void setLeftCount() {
		// The second setText replaces this one, so the label is built from the also_can_input and
		// words strings around 140 minus the current units.
		lenText.setText("还可以输入" + (MAX_COUNT - getInputCount()) + "个字");
		lenText.setText(getResources().getString(R.string.also_can_input)+""
				+ (MAX_COUNT - getInputCount()) + getResources().getString(R.string.words));
	}
	/**
	 * 获取用户输入的内容字数
	 */
	private long getInputCount() {
		// Measures the field's current content, so it reflects any truncation already done by the
		// watcher.
		return calculateLength(editText.getText().toString());
	}

}
