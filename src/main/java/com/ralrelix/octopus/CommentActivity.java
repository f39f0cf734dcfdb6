/*
 * Shows a paged list of comments for one news item, named by the intent extras "news_id" and
 * "news_time", and lets the user post a comment or reply. Each list request goes through
 * startThread with the shared page counter current. Results come back in listscript, which clears
 * or appends rows and builds one ItemParentComment view per row. The field js holds the reply
 * target: initjs sets it to defaults, and a SEND_POP broadcast replaces it and puts an "@name:"
 * prefix in the edit box. Sends go to script, which reloads page 1 after a success. A rightward
 * swipe closes the screen, and input is capped at MAX_COUNT weighted characters.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.item.ItemParentComment;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.widget.ListView;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Print;
import com.ralrelix.pdm.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	/**
	 * Broadcast type handled in onReceive: reloads the list from page 1.
	 */
	public static final int FLASH = 0;

	/**
	 * Broadcast type whose "js" string becomes the reply target.
	 */
	public static final int SEND_POP = 1;

	/**
	 * Counted in calculateLength units, where ASCII counts half, so 140 units fit about 280 ASCII
	 * characters.
	 */
	private final int MAX_COUNT = 140;

	private Button backBtn;

	private ProgressBar progressBar;

	private ListView listview;

	private TextView text, lenText;

	private RelativeLayout editeLayout;

	private EditText editText;

	private Button sendBtn;

	/**
	 * Target sent with each post: decomment_id, channel_brief_info_date, channel_brief_info_id and
	 * byuid.
	 */
	private JSONObject js;

	private ImageView shafaImg;

	/**
	 * 1-based page to request next. Reloads set it to 1, and onPage raises it after each page
	 * arrives, so the next load-more asks for the following page.
	 */
	private int current = 1;

	private int pagesize = 10;

	/**
	 * Rows shown so far. Its size tells listscript whether an empty reply means there are no
	 * comments at all or only no more pages.
	 */
	private List<JSONObject> data = new LinkedList<JSONObject>();

	private GestureDetector gestureDetector;

	public GestureDetector getmGestureDetector() {
		return gestureDetector;
	}

	/**
	 * comment_num from the last successful list reply, copied into each row as total_num.
	 */
	private int comNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_comment);
	}

	@Override
	public void bindData() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		gestureDetector = new GestureDetector(this);
		// js gets defaults here, so a send whose text has "@" and ":" but came without a SEND_POP
		// still has a target.
		initjs();
		progressBar.setVisibility(View.VISIBLE);
		shafaImg.setVisibility(View.GONE);
		// The first page request. Its result arrives in listscript.
		startThread(getWebBinder().getComment(application.getServerId(), getIntent().getStringExtra("news_id"),
				getIntent().getStringExtra("news_time"), current, pagesize, listscript));
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// finish and the slide-out run 100 ms after the keyboard hide is requested.
				fhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
					}
				}, 100L);
			}
		});
		listview.setOnRefreshListener(new ListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The old rows stay on screen until page 1 arrives, and onPage clears them then.
				current = 1;
				shafaImg.setVisibility(View.GONE);
				startThread(getWebBinder().getComment(application.getServerId(), getIntent().getStringExtra("news_id"),
						getIntent().getStringExtra("news_time"), current, pagesize, listscript));
			}
		});
		listview.setOnLoadDataListener(new ListView.OnLoadDataListener() {
			@Override
			public void onLoadData() {
				// Uses current unchanged, which onPage has already moved to the next page.
				startThread(getWebBinder().getComment(application.getServerId(), getIntent().getStringExtra("news_id"),
						getIntent().getStringExtra("news_time"), current, pagesize, listscript));
			}
		});
		editeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		});
		editText.addTextChangedListener(mTextWatcher);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty server id counts as not logged in, so tapping the field opens
				// LoginActivity instead.
				if (application.getServerId().equals("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					startActivity(new Intent(CommentActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
				}
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.getServerId().equals("")) {
					startActivity(new Intent(CommentActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					String s = editText.getText().toString();
					s = s.trim();
					// Text with both "@" and ":" is sent as a reply to js, minus everything up to
					// the first colon. For example, "@Ann: hi" sends " hi", and "@Ann:" sends
					// nothing. Other text resets js, so an old reply target is not reused.
					if (s.contains("@") && s.contains(":")) {
						s = s.substring(s.indexOf(":") + 1, s.length());
					} else {
						initjs();
					}
					// If nothing is left after trimming or stripping, the spinner is hidden and a
					// prompt is shown with no request.
					if (s.length() == 0) {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(CommentActivity.this, R.string.input_comments, 2000).show();
					} else {
						startThread(getWebBinder().reply(application.getServerId(),
								Util.getString(js, "decomment_id"),
								Util.getString(js, "channel_brief_info_date"), Util.getString(js,
										"channel_brief_info_id"), s, Util.getString(js, "byuid"), script));
					}
				}
			}
		});
	}

	@Override
	public void bindView() {
		backBtn = (Button) bindViewById(R.id.list_btn);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		listview = (ListView) bindViewById(R.id.listview);
		shafaImg = (ImageView) bindViewById(R.id.shafa_img);
		text = (TextView) bindViewById(R.id.default_text);
		lenText = (TextView) bindViewById(R.id.num_text);
		editText = (EditText) bindViewById(R.id.edittext);
		sendBtn = (Button) bindViewById(R.id.send_btn);
		editeLayout = (RelativeLayout) bindViewById(R.id.edite_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			// The back key finishes at once, with no keyboard delay, and returns false.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles getComment replies. onResult returns true only for code "0".
	 */
	private PageScript listscript = new PageScript() {
		@Override
		public boolean onResult(String resultCode, String msg, JSONObject js) {
			boolean b = false;
			progressBar.setVisibility(View.GONE);
			// Every reply ends the loading. "0" is success. "m0002" means nothing came back: with
			// no rows yet, the empty image is shown; otherwise the list is marked as finished.
			listview.stopLoadData();
			listview.stopRefreshData();
			if (resultCode.equals("0")) {
				b = true;
				comNum = Util.getInt(js, "comment_num");
			} else if (resultCode.equals("m0002")) {
				if (data.size() <= 0)
					shafaImg.setVisibility(View.VISIBLE);
				else
					listview.noMoreData();
			} else if (resultCode.equals("-1")) {
				Toast.makeText(CommentActivity.this, R.string.network_error, 2000).show();
			} else
				Toast.makeText(CommentActivity.this, msg, 2000).show();
			return b;
		}

		public void onPage(int page, int size, int count, int pageNum) {
			// On page 1 the rows and data are cleared, so a reload replaces the list instead of
			// appending to it.
			if (current == 1) {
				listview.removeAllViews();
				data.clear();
			}
			current++;
		}

		public void onItem(int position, int length, JSONObject js) {
			// onPage has already moved current from 1 to 2. So this marks only the first item of
			// the first page.
			if (current == 2 && position == 0)
				Util.putInt(js, "show_top", 1);
			else
				Util.putInt(js, "show_top", 2);
			Util.putInt(js, "total_num", comNum);
			// The touch listener lets swipes that start on a comment reach the gesture detector.
			ItemParentComment ip = new ItemParentComment(CommentActivity.this, js, listener, application);
			listview.addView(ip.getBase());
			data.add(js);
		}
	};

	private Script script = new Script() {
		@Override
		public boolean onResult(String resultCode, String msg, JSONObject js) {
			progressBar.setVisibility(View.GONE);
			// The server msg is shown for every result code, before the code is checked.
			Toast.makeText(CommentActivity.this, msg, 2000).show();
			// After a successful send, the list is reloaded from page 1 after one second.
			// ContentActivity is also sent FLASH_ALL.
			if (resultCode.equals("0")) {
				// 隐藏软键盘
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(CommentActivity.this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				editText.setText("");
				progressBar.setVisibility(View.VISIBLE);
				shafaImg.setVisibility(View.GONE);
				// current is reset before the delayed request, so that request asks for page 1.
				current = 1;
				fhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startThread(getWebBinder().getComment(application.getServerId(),
								getIntent().getStringExtra("news_id"), getIntent()
										.getStringExtra("news_time"), current, pagesize, listscript));
					}
				}, 1000L);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
				Broad.send(CommentActivity.this, ContentActivity.class, ContentActivity.FLASH_ALL);
			} else if (resultCode.equals("-1")) {
				Toast.makeText(CommentActivity.this, R.string.network_error, 2000).show();
			}
			return false;
		}
	};

	@Override
	public void onReceive(Context c, Broad broad) {
		switch (broad.getType()) {
		case SEND_POP:
			// The next send goes to this target as long as the "@name:" prefix stays in the text.
			js = Util.newJsonObject(broad.getString("js"));
			String str = "@" + Util.getString(js, "name") + ":";
			editText.setText(str);
			// Puts the cursor after the prefix so the user types after it.
			editText.setSelection(str.length());
			break;
		case FLASH:
			progressBar.setVisibility(View.VISIBLE);
			shafaImg.setVisibility(View.GONE);
			current = 1;
			startThread(getWebBinder().getComment(application.getServerId(), getIntent().getStringExtra("news_id"),
					getIntent().getStringExtra("news_time"), current, pagesize, listscript));
			break;
		}
	}

	/**
	 * Passes touches to the gesture detector and returns false, so the view's own touch handling
	 * still runs.
	 */
	private View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			return false;
		}
	};

	private void initjs() {
		js = new JSONObject();
		// The "0" values for decomment_id and byuid are the defaults. The date and id come from
		// the intent.
		Util.putString(js, "decomment_id", "0");
		Util.putString(js, "channel_brief_info_date", getIntent().getStringExtra("news_time"));
		Util.putString(js, "channel_brief_info_id", getIntent().getStringExtra("news_id"));
		Util.putString(js, "byuid", "0");
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the previous x minus the current x, so below -20 means the finger moved
		// more than 20 px to the right in one scroll step, which closes the screen.
		if (distanceX < -20) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			fhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
				}
			}, 100L);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Characters 1 to 126 count 0.5 each, and all others, including 0 and 127, count 1. The sum is
	 * rounded half up. For example, "ab中" = 0.5+0.5+1 = 2, and "abc" = 1.5, which rounds to 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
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

	private void setLeftCount() {
		// The count is in calculateLength units and can differ from the raw character count.
		lenText.setText("还可以输入" + (MAX_COUNT - getInputCount()) + "个字");
	}

	private long getInputCount() {
		return calculateLength(editText.getText().toString());
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Print.out("beforeTextChanged");
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Print.out("onTextChanged");
		}

		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// The watcher is removed so that the edits and setText below do not call
			// afterTextChanged again. It is re-added after the cursor is restored.
			editText.removeTextChangedListener(mTextWatcher);
			// With a collapsed cursor, each pass deletes the one character before it and moves the
			// cursor back. For example, pasting that reaches 141 units with a final CJK character
			// removes that character and ends at 140.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Writes the trimmed text back and then puts the cursor where the deletions left it.
			editText.setText(s);
			editText.setSelection(editStart);
			editText.addTextChangedListener(mTextWatcher);
			setLeftCount();
			// Non-empty text shows the remaining-count label in place of the default text.
			if (s.length() > 0) {
				lenText.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
			} else {
				lenText.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
			}
			Print.out("afterTextChanged");
		}
	};
}
