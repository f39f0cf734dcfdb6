/*
 * Shows a scrolling menu of stacked sections (a saved entry, the user's own tags read from the
 * local database, command tags fetched from the server, and an app entry). Each section is placed
 * inside a FrameLayout by its top margin, with one row for the header and one row per item.
 * onResume rebuilds both tag lists and their margins. The switch buttons collapse or expand a
 * section by shifting every later child of that FrameLayout by the section's item height, with a
 * short slide. Broadcasts of type DEL_MY_COUNT and ADD_MY_COUNT move a tag between the own and
 * command lists, update the local database and report the change through takeTag, while a filler
 * view below the last section is resized after each move.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.entity.DBClass;
import com.ralrelix.octopus.entity.SetLite;
import com.ralrelix.octopus.item.ItemTag;
import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.octopus.listener.CallBack;
import com.ralrelix.octopus.listener.OnAnimationListener;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.page.CollectPage;
import com.ralrelix.octopus.page.ListPage;
import com.ralrelix.octopus.page.Page;
import com.ralrelix.octopus.page.PageHolder;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ListActivity extends BaseActivity {

	/**
	 * Broadcast types read in onReceive: ADD_MY_COUNT moves the command tag at the given index
	 * into the own list, and DEL_MY_COUNT removes the own tag at the given index.
	 */
	public static final int ADD_MY_COUNT = 1;
	public static final int DEL_MY_COUNT = 0;
	private Button closebtn, myswitchbtn, cmdswitchbtn, appswitchbtn,setBtn,personBtn;
	private LinearLayout mycontentlayout, cmdlayout, cmdcontentlayout, appcontentlayout,mylayout,savelayout,applayout,umeng_layout;
	private View appcover;
	private FrameLayout scrlayout;
	private ScrollView scroll;
	/**
	 * Item counts per section; a section is one header row plus one row per item, so these counts
	 * feed every margin and cover height computed below.
	 */
	private int mycount, cmdcount, appcount,umengcount;
	/**
	 * Top of the visible window frame, recorded in cover() and subtracted in scrollAnim to get the
	 * visible height.
	 */
	private int statusBarHeight;
	/**
	 * Kept in the same order as the views in mycontentlayout and cmdcontentlayout, with each
	 * item's index field renumbered after every insert or removal so broadcasts can address items
	 * by position.
	 */
	private List<ItemTag> myitems = new LinkedList<ItemTag>();
	private List<ItemTag> cmditems = new LinkedList<ItemTag>();
	public static boolean taging = false;
	private Button subbtn;
	private ImageView helpImg;
	private TextView userText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_list);
	}

	@Override
	public void bindData() {
		SetLite  setLite =  new SetLite(this);
		boolean help = setLite.getList();
		if(help){
			helpImg.setVisibility(View.GONE);
		}else{
			helpImg.setVisibility(View.VISIBLE);
			int h = PDM.SHOW_HEIGHT;
			// the 16:23 help image covers the screen, centred, as on the home screen: the side
			// that overflows is cut
			if(PDM.SCREEN_WIDTH*1.0/h < 16/23.0){
				// Example: a 720-wide screen with h 1150 gives 0.626, below 0.696, so the image
				// becomes 1150 high and 800 wide, wider than the screen.
				helpImg.getLayoutParams().height  =  h;
				helpImg.getLayoutParams().width  = 16*h/23;
			}else{
				helpImg.getLayoutParams().width  =  PDM.SCREEN_WIDTH;
				helpImg.getLayoutParams().height  =  PDM.SCREEN_WIDTH*23/16;
			}
		}
		
		
	}

	/**
	 * Sets appcover to the screen height minus the app section's on-screen bottom minus
	 * density(53), never below zero, and stores the status bar height. It goes through post, so it
	 * runs later on the UI thread instead of inside onItem.
	 */
	private void cover() {
		cmdswitchbtn.post(new Runnable() {

			@Override
			public void run() {

				int h = PDM.SCREEN_HEIGHT - getScreenBtm(appswitchbtn, applayout, appcount) - density(53);
				appcover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h < 0 ? 0 : h));
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				statusBarHeight = frame.top;
			}
		});
	}

	@Override
	protected void onResume() {
		Log.i("ListActivity",("onResume"));
		super.onResume();
		// Height of the user name line; it is zero when there is no server id, so every section
		// below moves up by that much.
		int userHeight =  density(24);
		String serverId = application.getServerId();
		if(serverId.equals("")){
			userText.setVisibility(View.GONE);
			userHeight = 0;
		}else{
			userText.setVisibility(View.VISIBLE);
			userText.setText(application.getName());
		}
		// The own section is built from the local database; each item opens a ListPage for its
		// name and closes this screen.
		List<DBClass> tags = application.getSqlite().selTags();
		mycount = tags.size();
		// Header row plus one row per tag: with 3 tags, cmdlayout goes 4 rows below mylayout's
		// current margin. It is placed again further down, once mylayout's margin is set.
		top(cmdlayout, getTop(mylayout) + density(44) * (mycount + 1));
		myitems.clear();
		mycontentlayout.removeAllViews();
		for(int i=0; i < tags.size(); i++){
			String tagname  = tags.get(i).getString("name");
			final ItemTag item = new ItemTag(getThisContext(), 1, i);
			item.setText(tagname);
			mycontentlayout.addView(item.getBase());
			myitems.add(item);
			item.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Page.start(ListActivity.this, ListPage.class, PageHolder.FRONT, new String[]{"name"}, new Object[]{item.getText()});
					finish();
				}
				
			});
		}
		cmdcontentlayout.removeAllViews();
		cmditems.clear();
		// The command list is cleared before the server request so a resume never shows old or
		// doubled items.
		startThread(getWebBinder().getCommandTags(application.getServerId(), new ArrayScript() {

			@Override
			public boolean onResult(String result, String message, JSONObject json) {
				// Only result "0" returns true; "-1" shows the network error and any other result
				// shows the server's message.
				boolean next = false;
				if(result.equals("0")){
					next = true;
				}else if(result.equals("-1")){
					Toast.makeText(ListActivity.this, R.string.network_error, 2000).show();
				}else{
					Toast.makeText(getThisContext(), message, 2000).show();
				}
				return next;
			}

			@Override
			public void onItem(int index, int length, JSONObject json) {
				// The first item brings the list length, so the app section and the cover are
				// placed once, before any command item is added.
				if(index == 0){
					cmdcount = length;
					top(applayout, getTop(cmdlayout) + density(44) * (cmdcount + 1));
					cover();
				}
				String tagname = Util.getString(json, "channel_info_id");
				final ItemTag item = new ItemTag(getThisContext(), 0, index);
				item.setText(tagname);
				cmdcontentlayout.addView(item.getBase());
				cmditems.add(item);
				item.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Page.start(ListActivity.this, ListPage.class, PageHolder.FRONT, new String[]{"name"}, new Object[]{item.getText()});
						finish();
					}
				});
			}
		}));
		// Sections stack from the user line down: the saved entry at userHeight, the own header
		// one row lower, then the command and app headers, each below the previous section's
		// expanded rows.
		top(savelayout, userHeight);
		top(mylayout, density(44) + userHeight);
		top(cmdlayout, getTop(mylayout) + density(44) * (mycount + 1));
		if(Const.SHOW_APPS){
			// cmdcount here is whatever the last command list set (zero before any); onItem
			// repositions applayout when a list is read.
			top(applayout, getTop(cmdlayout) + density(44) * (cmdcount + 1));
		}else{
			applayout.setVisibility(View.GONE);
		}
		// Every resume marks all three switches as expanded, and shows them so, as placed above.
		cmdswitchbtn.setTag("open");
		myswitchbtn.setTag("open");
		appswitchbtn.setTag("open");
		cmdswitchbtn.setBackgroundResource(R.drawable.liebiao_zhankai);
		myswitchbtn.setBackgroundResource(R.drawable.liebiao_zhankai);
		appswitchbtn.setBackgroundResource(R.drawable.liebiao_zhankai);
		cmdcontentlayout.setVisibility(View.VISIBLE);
		mycontentlayout.setVisibility(View.VISIBLE);
		appcontentlayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Casts to FrameLayout.LayoutParams, so this and getTop only work on views whose parent is a
	 * FrameLayout, such as the children of scrlayout.
	 */
	private void top(View v, int h) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.topMargin = h;
		v.setLayoutParams(params);
	}

	private int getTop(View v) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		return params.topMargin;
	}

	// bottom of a section on screen, including its items when expanded
	private int getScreenBtm(Button btn, LinearLayout layout, int count) {
		return String.valueOf(btn.getTag()).equals("open") ? getScreenTop(layout) + density(44) * (count + 1) : getScreenTop(layout)
				+ density(44);
	}

	/**
	 * Y of the view's top on screen; unlike getTop it reflects scrolling and everything above the
	 * scroll view.
	 */
	private int getScreenTop(View v){
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		return location[1];
	}

	// moves every child of the scroll layout from index start upwards by hideHeight
	protected void closeAnim(final int start, final int hideHeight, final LinearLayout contentlayout) {
		// The screen positions have not moved yet, so hideHeight is taken off the current bottom
		// to size the cover as it will be after collapsing.
		int btm = getScreenBtm(appswitchbtn, applayout, appcount) - hideHeight;
		int h = PDM.SCREEN_HEIGHT - btm - density(53);
		appcover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h < 0 ? 0 : h));
		for (int i = start; i < scrlayout.getChildCount(); i++) {
			View v = scrlayout.getChildAt(i);
			// The margin moves at once, and the animation starts hideHeight below the new spot and
			// slides to it, so the view seems to rise from where it was. The start index 3, 4 or 5
			// given by the callers depends on the child order in activity_list.
			top(v, getTop(v) - hideHeight);
			TranslateAnimation anim = new TranslateAnimation(0, 0, hideHeight, 0);
			anim.setDuration(350);
			anim.setAnimationListener(new OnAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding the content at the end keeps the items visible while the later
					// sections slide over them.
					contentlayout.setVisibility(View.GONE);
				}
			});
			v.startAnimation(anim);
		}
	}

	// moves every child of the scroll layout from index start downwards by showHeight
	protected void openAnim(final int start, final int showHeight, final LinearLayout contentlayout) {
		// Made visible first so the items are revealed as the later sections slide down.
		contentlayout.setVisibility(View.VISIBLE);
		for (int i = start; i < scrlayout.getChildCount(); i++) {
			View v = scrlayout.getChildAt(i);
			top(v, getTop(v) + showHeight);
			TranslateAnimation anim = new TranslateAnimation(0, 0, -showHeight, 0);
			anim.setDuration(350);
			anim.setAnimationListener(new OnAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// The cover is resized only at the end, when the app section's on-screen
					// bottom is final.
					int btm = getScreenBtm(appswitchbtn, applayout, appcount);
					int h = PDM.SCREEN_HEIGHT - btm - density(53);
					appcover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h < 0 ? 0 : h));
				}
			});
			v.startAnimation(anim);
		}
	}

	protected void scrollAnim(){
		// Content bottom measured from the scroll top. When it passes the visible height (the
		// screen minus density(110) and the status bar), the view scrolls to the top and the cover
		// shrinks to zero.
		int sh = scroll.getScrollY() + getScreenBtm(appswitchbtn, applayout, appcount);
		int max = PDM.SCREEN_HEIGHT - density(110) - statusBarHeight;
		if(sh > max){
			scroll.fullScroll(ScrollView.FOCUS_UP);
			appcover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		}
	}
	@Override
	public void bindListener() {
		// Dismissing the help slides it out and saves the flag that bindData reads, so the image
		// stays hidden from then on.
		helpImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_out);
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						helpImg.setVisibility(View.GONE);
						SetLite  setLite =  new SetLite(ListActivity.this);
						setLite.setList(true);
					}
				});
				helpImg.startAnimation(animation);
			}
		});
	    
		applayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
       			Intent intent = new Intent(ListActivity.this, UmengActivity.class);
       			startActivity(intent);
			}
		});
		// finish(false) skips the slide-out exit, so the slide-in set for CoreActivity is the
		// transition shown.
		subbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListActivity.this, CoreActivity.class));
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
				finish(false);
			}
		});
		setBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListActivity.this, SetActivity.class));
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
			}
		});
		
		personBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListActivity.this, PersonActivity.class));
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
			}
		});
		closebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
				Broad.send(ListActivity.this, MainActivity.class, MainActivity.SHOW_MAIN);
			}
		});
		// Closes this screen, tells MainActivity to go to the collection and asks PageHolder to
		// clear its pages and start a CollectPage in front.
		savelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Broad.send(ListActivity.this, MainActivity.class, MainActivity.GO_COLLECT);
				Broad.send(ListActivity.this, PageHolder.class, PageHolder.PAGE_START_AND_LIST_CLEAR, 
				new String[]{"page","zindex","name"},new Object[]{CollectPage.class,PageHolder.FRONT,getResources().getString(R.string.collection)});
			}
		});
		mylayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Broad.send(ListActivity.this, MainActivity.class, MainActivity.BREAK_COLLECT);
	            Page.start(ListActivity.this, ListPage.class, PageHolder.FRONT, new String[]{"name"},new Object[]{getResources().getString(R.string.app_name)});
	        
			}
		});
		// The switch's tag holds its state: "open" collapses, "close" expands, and "none" (set
		// when the section empties) makes a tap do nothing.
		myswitchbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (String.valueOf(v.getTag()).equals("open")) {
					closeAnim(3, mycount * density(44), mycontentlayout);
					myswitchbtn.setBackgroundResource(R.drawable.liebiao_moren);
					v.setTag("close");
				} else if (String.valueOf(v.getTag()).equals("close")) {
					openAnim(3, mycount * density(44), mycontentlayout);
					myswitchbtn.setBackgroundResource(R.drawable.liebiao_zhankai);
					v.setTag("open");
				}
			}
		});
		cmdswitchbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (String.valueOf(v.getTag()).equals("open")) {
					closeAnim(4, cmdcount * density(44), cmdcontentlayout);
					cmdswitchbtn.setBackgroundResource(R.drawable.liebiao_moren);
					v.setTag("close");
				} else if (String.valueOf(v.getTag()).equals("close")) {
					openAnim(4, cmdcount * density(44), cmdcontentlayout);
					cmdswitchbtn.setBackgroundResource(R.drawable.liebiao_zhankai);
					v.setTag("open");
				}

			}
		});
		// Unlike the other switches, this one also slides a grey cover view over the app items
		// while they move, and removes it when each slide ends.
		appswitchbtn.setOnClickListener(new OnClickListener() {
			// temporary view that covers the app items while they slide
			final View cover = new View(ListActivity.this); 
			@Override
			public void onClick(View v) {
				// A tap during the last slide ends it and takes its cover away first, so the cover
				// is never added twice.
				cover.clearAnimation();
				scrlayout.removeView(cover);
				cover.setBackgroundColor(Color.argb(0xFF,0xED,0xED,0xED));
				// Both branches call closeAnim or openAnim before adding the cover, so their loops
				// over scrlayout's children do not shift the cover itself.
				final int h = appcount*density(44);
				if (String.valueOf(v.getTag()).equals("open")) {
					closeAnim(5, h, appcontentlayout);
					final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
					// The cover sits one header row below applayout's margin, over the app items,
					// and is h high.
					params.topMargin = getTop(applayout) + density(44);
					cover.setLayoutParams(params);
					scrlayout.addView(cover);
					// It starts h below its spot and rises onto the items; at the end the items
					// are hidden, the cover is removed and scrollAnim may scroll back to the top.
					TranslateAnimation anim = new TranslateAnimation(0, 0, h, 0);
					anim.setDuration(350);
					anim.setAnimationListener(new OnAnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							appcontentlayout.setVisibility(View.GONE);
							scrlayout.removeView(cover);
							scrollAnim();
						}
					});
					cover.startAnimation(anim);
					appswitchbtn.setBackgroundResource(R.drawable.liebiao_moren);
					v.setTag("close");
				} else if (String.valueOf(v.getTag()).equals("close")) {
					openAnim(5, h, appcontentlayout);
					final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
					params.topMargin = getTop(applayout) + density(44);
					cover.setLayoutParams(params);
					scrlayout.addView(cover);
					// Here the cover starts on the items and slides h down, uncovering them as the
					// section opens.
					TranslateAnimation anim = new TranslateAnimation(0, 0, 0, h);
					anim.setDuration(350);
					anim.setAnimationListener(new OnAnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							int btm = getScreenBtm(appswitchbtn, applayout, appcount);
							int h = PDM.SCREEN_HEIGHT - btm - density(53);
							appcover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h < 0 ? 0 : h));
							scrlayout.removeView(cover);
						}
					});
					cover.startAnimation(anim);
					appswitchbtn.setBackgroundResource(R.drawable.liebiao_zhankai);
					v.setTag("open");
				}
			}
		});
	}

	@Override
	public void bindView() {
		closebtn = (Button) bindViewById(R.id.close_btn);
		myswitchbtn = (Button) bindViewById(R.id.my_switch_btn);
		cmdswitchbtn = (Button) bindViewById(R.id.cmd_switch_btn);
		appswitchbtn = (Button) bindViewById(R.id.app_switch_btn);
		setBtn = (Button) bindViewById(R.id.set_btn);
		personBtn = (Button) bindViewById(R.id.person_btn);
		mylayout = (LinearLayout) bindViewById(R.id.my_layout);
		mycontentlayout = (LinearLayout) bindViewById(R.id.my_content_layout);
		savelayout = (LinearLayout) bindViewById(R.id.save_layout);
		cmdlayout = (LinearLayout) bindViewById(R.id.cmd_layout);
		cmdcontentlayout = (LinearLayout) bindViewById(R.id.cmd_content_layout);
		applayout = (LinearLayout) bindViewById(R.id.app_layout);
		appcontentlayout = (LinearLayout) bindViewById(R.id.app_content_layout);
		appcover  = bindViewById(R.id.app_cover);
		scrlayout = (FrameLayout) bindViewById(R.id.list_scroll_layout);
		// The ScrollView is taken as scrlayout's parent, so this cast relies on that nesting in
		// the layout.
		scroll = (ScrollView) scrlayout.getParent();
		scroll.setVerticalScrollBarEnabled(false);
		subbtn = (Button) bindViewById(R.id.sub_btn);
		userText = (TextView) bindViewById(R.id.user_text);
		helpImg = (ImageView) bindViewById(R.id.help_img);
	}

	/**
	 * Passing true adds the slide-out exit used by the close button; false keeps whatever
	 * transition the caller sets.
	 */
	public void finish(boolean anim) {
		super.finish();
		if (anim) {
			overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back acts like the close button: a slide-out exit and SHOW_MAIN to MainActivity. Other keys
		// keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(true);
			Broad.send(this, MainActivity.class, MainActivity.SHOW_MAIN);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onReceive(Context context, final Broad broad) {
		// index is a position in the own list for DEL_MY_COUNT and in the command list for
		// ADD_MY_COUNT.
		final int index = broad.getInt("index");
		switch (broad.getType()) {
		case DEL_MY_COUNT:
			TranslateAnimation anim = new TranslateAnimation(0, 0, density(44), 0);
			anim.setDuration(500);
			// Items after the removed one are moved up a row at once with layout() and animated
			// from a row below, so they seem to slide into the gap.
			for (int i = index + 1; i < mycontentlayout.getChildCount(); i++) {
				View v = mycontentlayout.getChildAt(i);
				v.startAnimation(anim);
				v.layout(v.getLeft(), v.getTop()-density(44), v.getRight(), v.getBottom()-density(44));
				
			}
			
			// The later sections lose one row of margin and slide up the same way. The removed
			// view is only taken out of mycontentlayout when this animation ends, so the gap
			// closes before it goes.
			top(cmdlayout, getTop(cmdlayout) - density(44));
			top(applayout, getTop(applayout) - density(44));
			
			// The screen bottom is read before the move shows, so one row is taken off it to size
			// the cover.
			int btm = getScreenBtm(appswitchbtn, applayout, appcount) - density(44);
			int h = PDM.SCREEN_HEIGHT - btm - density(53);
			appcover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h < 0 ? 0 : h));
			
			anim = new TranslateAnimation(0, 0, density(44), 0);
			anim.setDuration(500);
			anim.setAnimationListener(new OnAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					mycontentlayout.removeViewAt(index);
				}
			});
			cmdlayout.startAnimation(anim);
			applayout.startAnimation(anim);
			mycount--;
			// The name is read before removal. It resets the first command item with the same text
			// to state 0, deletes the local row and is sent to the server with type 2.
			final String name = myitems.get(index).getText();
			myitems.remove(index);
			for(int i=0; i < myitems.size(); i++){
				myitems.get(i).index = i;
			}
			for(int i=0; i < cmditems.size(); i++){
				ItemTag item = cmditems.get(i);
				String text = item.getText();
				if(text.equals(name)){
					item.setState(0);
					break;
				}
			}
			
			// An empty section gets no switch icon and the "none" tag, so its switch ignores taps.
			if (mycount == 0) {
				myswitchbtn.setBackgroundResource(0);
				myswitchbtn.setTag("none");
			}
			application.getSqlite().delTag(name);
			
			takeTag(name, 2);
			
			break;
		case ADD_MY_COUNT:
			
			final String tagname = broad.getString("name");
			// Stored locally and sent with type 1 before any view changes.
			application.getSqlite().addTag(tagname);
			takeTag(tagname, 1);
			
			cmdcount--;
			// Removed from the command list at once, with the remaining items renumbered so later
			// broadcasts address the right positions.
			cmdcontentlayout.removeViewAt(index);
			cmditems.remove(index);
			for(int i=0; i < cmditems.size(); i++){
				ItemTag item = cmditems.get(i);
				item.index = i;
			}
			
			if (cmdcount == 0) {
				cmdswitchbtn.setBackgroundResource(0);
				cmdswitchbtn.setTag("none");
			}
			
			// When the own section is collapsed or empty, it is opened first and the item is added
			// after the 350 ms slide.
			if (!String.valueOf(myswitchbtn.getTag()).equals("open")) {
				openMy(new CallBack(){

					@Override
					public void run() {
						addMy(index, tagname);
					}
					
				});
			} else if (String.valueOf(myswitchbtn.getTag()).equals("open")) {
				addMy(index, tagname);
			}
	
			break;
		}

	}

	/**
	 * Puts the new item at the top of the own list, renumbers all items, and moves every item and
	 * the command section down one row, each animated from a row above.
	 */
	private void addMy(int index, String name) {
		mycount++;
		final ItemTag item = new ItemTag(this, 1, 0);
		item.setText(name);
		myitems.add(0, item);
		for(int i=0; i < myitems.size(); i++){
			myitems.get(i).index = i;
		}
		
		mycontentlayout.addView(item.getBase(), 0);
		item.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Page.start(ListActivity.this, ListPage.class, PageHolder.FRONT, new String[]{"name"}, new Object[]{item.getText()});
				finish();
			}
		});
		TranslateAnimation anim = new TranslateAnimation(0, 0, -density(44), 0);
		anim.setDuration(500);
		for (int i = 0; i < mycontentlayout.getChildCount(); i++) {
			View v = mycontentlayout.getChildAt(i);
			v.startAnimation(anim);
			v.layout(v.getLeft(), v.getTop()+density(44), v.getRight(), v.getBottom()+density(44));
		}
		top(cmdlayout, getTop(cmdlayout) + density(44));
		TranslateAnimation anim1 = new TranslateAnimation(0, 0, -density(44), 0);
		anim1.setDuration(500);
		cmdlayout.startAnimation(anim1);
		if (String.valueOf(myswitchbtn.getTag()).equals("none")) {
			myswitchbtn.setBackgroundResource(R.drawable.liebiao_moren);
			myswitchbtn.setTag("close");
		}
	}
	
	// expands the own tags section, then runs the listener once the animation is over
	private void openMy(final CallBack listener){
		openAnim(3, mycount * density(44), mycontentlayout);
		myswitchbtn.setBackgroundResource(R.drawable.liebiao_zhankai);
		myswitchbtn.setTag("open");
		// 350 ms matches the openAnim duration, so the listener runs when the slide is over.
		fhandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				listener.run();
			}
		}, 350);
	}

	private void takeTag(final String name,final int type) {
		// The tag name is sent with a trailing comma. Type 1 is used when adding and 2 when
		// deleting. MainActivity gets REFRESH_LOGIN_STATE only when the result is "0".
		startThread(getWebBinder().takeTag(application.getServerId(), name+",", type, new Script(){

			@Override
			public boolean onResult(String result, String message, JSONObject json) {
				if(result.equals("0")){
					if(type  == 1){
						Toast.makeText(ListActivity.this, R.string.subscribe_success, 2000).show();
					}else {
						Toast.makeText(ListActivity.this, R.string.success_del_subscribe, 2000).show();
					}
				Broad.send(ListActivity.this, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
				}else if(result.equals("-1")){
					Toast.makeText(ListActivity.this, R.string.network_error, 2000).show();
				}
				return false;
			}
		}));
	}
}
