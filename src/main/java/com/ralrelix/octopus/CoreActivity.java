/*
 * Shows a channel list fetched page by page from the server, narrows it by the text typed into a
 * search box, and lets the user subscribe to or unsubscribe from a channel. Every list request
 * goes through getWebBinder().coreList and reports back to one shared PageScript. That script
 * clears the views on the first page, advances current, and builds one ItemTag per row. Those rows
 * are added both to scrollLayout and to list, so a row's position in list is its index. Subscribe
 * and unsubscribe requests arrive as broadcasts. takeTag turns each one into a server call and
 * then updates the matching row.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.entity.SetLite;
import com.ralrelix.octopus.item.ItemTag;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.page.ListPage;
import com.ralrelix.octopus.page.Page;
import com.ralrelix.octopus.page.PageHolder;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CoreActivity extends BaseActivity
{
	private LinearLayout scrollLayout;
	private Button backbtn;
	private EditText etext;
	private TextView stext;
	private ImageView helpImg;
	/** 当前页 */
	private int current = 1;
	/** 每页条目 */
	private int pagesize = 1000;
	/** 查询标签 */
	private String tag = null;
	/**
	 * Holds the rows in display order. onReceive's index is used as a position into this list, so
	 * it must stay in step with scrollLayout's children.
	 */
	private List<ItemTag> list = new LinkedList<ItemTag>();
	
	/** 数据初始化加载 */
	private PageScript script = new PageScript() {
		@Override
		public boolean onResult(String result, String message, JSONObject data) {
			boolean flag = false;
			// Only "0" makes this return true, and that value is handed back to the script's
			// caller. "-1" additionally shows a network error toast, and any other code is silent.
			if ( result.equals("0") ) {
				flag = true;
			} else if ( result.equals("-1") ) {
				Toast.makeText(CoreActivity.this, R.string.network_error, 2000)
				     .show();
			}
			return flag;
		}
		@Override
		public void onPage(int current, int pagesize, int count, int pageNum) {
			// Views are cleared whenever a first page arrives, so later pages append to what is
			// already shown, and of several searches in flight only the last reply stays.
			if ( current == 1 ) {
				scrollLayout.removeAllViews();
				list.clear();
			}
			// Stores the number of the next page to request. onItem reads it back, so after page 1
			// arrives current is 2.
			CoreActivity.this.current = current + 1;
		}
		@Override
		public void onItem(int index, int count, JSONObject data) {
			String name = Util.getString(data, "channel_info_id");
			// The position is (current - 2) * pagesize + index. After page 1, current is 2, so
			// item 5 gets 0 * 1000 + 5 = 5. After page 2, current is 3, so item 5 gets 1000 + 5 =
			// 1005, which matches its slot in list.
			final ItemTag item = new ItemTag(
					CoreActivity.this.getThisContext(),
					Util.getInt(data, "is_subscription") == 1 ? 2
												 : 0,
							 (current - 2) * pagesize + index
			);
			item.setText(name);
			item.setList(false);
			scrollLayout.addView(item.getBase());
			list.add(item);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closes this screen and opens ListPage, passing the row's shown text under
					// the key "name".
					CoreActivity.this.finish();
					Page.start(CoreActivity.this, ListPage.class, PageHolder.FRONT,
							   new String[] { "name" },
							   new Object[] { item.getText() });
				}
			});
		}
	};
	/**
	 * Broadcast types that onReceive acts on. Any other type is ignored.
	 */
	public static final int ADD_TAG = 0;
	public static final int DEL_TAG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("CoreActivity", "onCreate");
		super.onCreate(savedInstanceState, R.layout.activity_core);
	}
	
	@Override
	public void bindData()
	{
		Log.i("CoreActivity", "bindData");
		
		SetLite sl = new SetLite(this);
    	// The help overlay is shown only until SetLite's core flag is set. The overlay's click
    	// handler sets that flag.
    	if ( sl.getCore() ) {
    		helpImg.setVisibility(View.GONE);
    	} else {
    		helpImg.setVisibility(View.VISIBLE);
    		final int SHOW_HEIGHT = PDM.SHOW_HEIGHT;
    		// 0.6956521739130435 is 16/23, so the image is fitted at a 16:23 aspect. A screen
    		// narrower than that keeps the full height: SHOW_HEIGHT 1150 gives width 1150 * 16 /
    		// 23 = 800. Otherwise it keeps the full width: SCREEN_WIDTH 800 gives height 800 * 23
    		// / 16 = 1150.
    		if ( PDM.SCREEN_WIDTH * 1.0 / SHOW_HEIGHT < 0.6956521739130435 ) {
    			// 限高
    			helpImg.getLayoutParams().height = SHOW_HEIGHT;
    			helpImg.getLayoutParams().width = SHOW_HEIGHT * 16 / 23;
    		} else {
    			// 限宽
    			helpImg.getLayoutParams().width = PDM.SCREEN_WIDTH;
    			helpImg.getLayoutParams().height = PDM.SCREEN_WIDTH * 23 / 16;
    		}
    	}
		
		// First load: page 1 with a null tag, so no search filter is sent.
		startThread(getWebBinder().coreList(
				application.getServerId(),
				current, pagesize, null,
				script
		));
	}

	@Override
	public void bindListener()
	{
		Log.i("CoreActivity", "bindListener");
		
		helpImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Animation animation = AnimationUtils.loadAnimation(
								CoreActivity.this,
								R.anim.slide_bottom_out );
				animation.setAnimationListener(new Animation.AnimationListener() {
			        @Override
			        public void onAnimationStart(Animation animation) {}
			        @Override
			        public void onAnimationRepeat(Animation animation) {}
			        @Override
			        public void onAnimationEnd(Animation animation) {
			        	helpImg.setVisibility(View.GONE);
			        	// Setting the flag only after the slide-out ends means bindData hides the
			        	// overlay from then on.
			        	new SetLite(CoreActivity.this).setCore(true);
					}
			    });
				helpImg.startAnimation(animation);
			}
		});

		etext.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String tag = etext.getText().toString().trim();
				CoreActivity.this.tag = tag;
				// Each edit restarts from page 1, so onPage will clear the old results when the
				// reply arrives.
				current = 1;
				// Non-empty text clears the rows at once and searches by that text. Empty text
				// shows the stext hint and reloads with a null tag. Its views are left for onPage
				// to remove when page 1 comes back.
				if ( !tag.equals("") ) {
					stext.setVisibility(View.GONE);
					scrollLayout.removeAllViews();
					list.clear();
					startThread(getWebBinder().coreList(
							application.getServerId(),
							current, pagesize, tag,
							script
					));
				} else {
					stext.setVisibility(View.VISIBLE);
					list.clear();
					CoreActivity.this.tag = null;
					startThread(getWebBinder().coreList(
							application.getServerId(),
							current, pagesize, CoreActivity.this.tag,
							script
					));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// Both leaving paths, this button and the back key, tell MainActivity to show its
				// main view.
				Broad.send(CoreActivity.this, MainActivity.class, MainActivity.SHOW_MAIN);
			}
		});
	}

	@Override
	public void bindView()
	{
		Log.i("CoreActivity", "bindView");
		
		scrollLayout = (LinearLayout) bindViewById(R.id.scroll_layout);
		backbtn      = (Button) bindViewById(R.id.back_btn);
		etext        = (EditText) bindViewById(R.id.search_text);
		stext        = (TextView) bindViewById(R.id.search_text_);
		etext.clearFocus();
		helpImg      = (ImageView) bindViewById(R.id.help_img);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Broad.send(this, MainActivity.class, MainActivity.SHOW_MAIN);
		}
		// Calls super for every key, so the back key still gets its default handling after the
		// broadcast.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onReceive(Context context, final Broad broad)
	{
		Log.i("CoreActivity", "onReceive");
		
		int type   = broad.getType();
		// The index is a position in list. It is not checked here, so it must refer to a row that
		// is already loaded.
		final int index  = broad.getInt("index");
		switch ( type ) {
			case ADD_TAG: {
				// Type 1 means subscribe and type 2 means unsubscribe. takeTag's callback uses the
				// same values to pick the toast, the row state and the local store call.
				takeTag(broad.getString("name"), 1, index);
				break;
			}
			case DEL_TAG: {
				takeTag(broad.getString("name"), 2, index);
				break;
			}
		}
	}
	
	
	/** 订阅或取消标签监听 */
	private void takeTag(final String name, final int type, final int index)
	{
		// The name is sent with a trailing comma. For example, "news" is sent as "news,".
		startThread(getWebBinder().takeTag(
				application.getServerId(),
				name + ",", type,
				new Script() {
					@Override
					public boolean onResult(final String result, final String message,
							final JSONObject data) {
						// Only on "0" does this refresh MainActivity's login state, update the row
						// and mirror the change into the local sqlite tag store. Other codes
						// change nothing. It always returns false.
						if ( result.equals("0") ) {
							Toast.makeText(CoreActivity.this,
									(type == 1)
									? CoreActivity.this.getResources().getText(R.string.subscribe_success)
									: CoreActivity.this.getResources().getText(R.string.channel_subscribe),2000)
								 .show();
							Broad.send(CoreActivity.this, MainActivity.class,
									   MainActivity.REFRESH_LOGIN_STATE);
							list.get(index).setState(( type == 1 ) ? 2 : 0);
							if ( type == 1 )
								application.getSqlite().addTag(name);
							else
								application.getSqlite().delTag(name);
						}
						return false;
					}
				}
		));
	}
}
