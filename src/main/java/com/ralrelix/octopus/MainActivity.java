/*
 * Hosts the app's page container: each onResume binds to the PageHolder service, and once
 * connected it hands over the main layout and starts a ListPage named after the current title.
 * Broadcasts arriving in onReceive, keyed by the int constants at the end, drive the title text, a
 * sliding switch toast, the progress spinner, the empty-state image and the subscribe button. The
 * shared fields titlename, mypageIndex and mylist track which tag page is shown, and animrun
 * blocks overlapping switch and back animations until startTitleAnim's end callback clears it. The
 * back key first leaves the current page through the binder and exits only on a second press.
 */
package com.ralrelix.octopus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.entity.DBClass;
import com.ralrelix.octopus.entity.SetLite;
import com.ralrelix.octopus.item.ItemSwitch;
import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.octopus.listener.CallBack;
import com.ralrelix.octopus.listener.OnAnimationListener;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.page.ListPage;
import com.ralrelix.octopus.page.Page;
import com.ralrelix.octopus.page.PageHolder;
import com.ralrelix.octopus.widget.SlideWidget;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
	/**
	 * Set in onServiceConnected and null until then, which onKeyDown checks before using it.
	 */
	private PageHolder.PageBinder binder;

	private TextView titletext;

	/**
	 * The app_name string means the main page, the collection string means collection mode, and
	 * anything else is a tag name; formatAdd and the subscribe button key off this value.
	 */
	private String titlename = "";

	/**
	 * Gates whether SHOW_SWITCH_TOAST derives titlename from mypageIndex.
	 */
	private boolean mypage = true;

	/**
	 * Subscribed tags from the local database, loaded in bindData and reloaded after tag
	 * refreshes; SHOW_SWITCH_TOAST and SHOW_TITLE_ANIM dereference it, so bindData must run first.
	 */
	private List<DBClass> mylist = null;

	private ProgressBar bar;

	/**
	 * True from the start of a switch-toast or back-key slide until startTitleAnim's end callback
	 * resets it; while true, further switches and back slides are ignored.
	 */
	private boolean animrun = false;

	private FrameLayout mainlayout;

	private ItemSwitch switchtoast;

	private Button listbtn, subbtn;

	private Intent pageservice;

	private ImageView stateimg;

	/**
	 * Set when the server returns tags, cleared when the main list page is restarted.
	 */
	private boolean changeTag = false;

	private ImageView helpImg;

	private LinearLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("MainActivity", "onCreate");
		MobclickAgent.onError(this);
		super.onCreate(savedInstanceState, R.layout.activity_main);
	}

	@Override
	protected void onResume()
	{
		Log.i("MainActivity", "onResume");
		super.onResume();
		// BIND_AUTO_CREATE creates the service if needed, and each connection restarts the list
		// page with the current title.
		pageservice = new Intent(this, PageHolder.class);
		bindService(pageservice, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the bindService call made in onResume.
		unbindService(conn);
		Util.recycle();

	}

	private ServiceConnection conn = new ServiceConnection()
	{

		public void onServiceDisconnected(ComponentName name)
		{
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			binder = (PageHolder.PageBinder) service;
			// The service gets the activity's main layout before any page is started.
			binder.setParent(mainlayout);
			// Leaving collection mode lets switch toasts run again.
			isCollect = false;
			Page.start(MainActivity.this, ListPage.class, PageHolder.FRONT, new String[] { "name" }, new Object[] { titlename });
		}
	};

	@Override
	public void bindData()
	{
		Log.i("MainActivity", "bindData");
		// The help overlay stays until SetLite records it dismissed, which the helpImg click
		// handler does.
		SetLite sl=new SetLite(this);
		if(sl.getMain()){
			helpImg.setVisibility(View.GONE);
		}else{
			helpImg.setVisibility(View.VISIBLE);
			int h=PDM.SHOW_HEIGHT;
			// For example, a 720 by 1280 screen gives 0.5625, so the image is 1280 high and
			// 1280*16/23 = 890 wide; a 1080 by 1200 area gives 0.9, so it is 1080 wide and 1552
			// high.
			double sh=PDM.SCREEN_WIDTH*1.0/h;
			// keep the help image at a 16:23 aspect ratio
			if(sh<0.6956521739130435){
				helpImg.getLayoutParams().height=h;
				helpImg.getLayoutParams().width=h*16/23;
			}else{
				helpImg.getLayoutParams().width=PDM.SCREEN_WIDTH;
				helpImg.getLayoutParams().height=PDM.SCREEN_WIDTH*23/16;
			}
		}
		// A fresh bind clears any pending double-press exit.
		quit = false;
		mylist = application.getSqlite().selTags();
		titlename = getResources().getString(R.string.app_name);
		titletext.setText(titlename);
		// Needs titlename set just above and subbtn bound in bindView.
		formatAdd();
	}

	@Override
	public void bindListener()
	{
		Log.i("MainActivity", "bindListener");
		helpImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only after the slide-out ends is the image hidden and the dismissal saved, so
				// bindData skips it next time.
				Animation out=AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_bottom_out);
				out.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					@Override
					public void onAnimationEnd(Animation animation)
					{
						helpImg.setVisibility(View.GONE);
						SetLite sl=new SetLite(MainActivity.this);
						sl.setMain(true);
					}
				});
				helpImg.startAnimation(out);
			}
		});
		listbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, ListActivity.class));
				MainActivity.this.overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
			}
		});
		subbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.i("MainActivity", "titlename" + titlename);
				// Subscribes only when the title is a tag not yet stored locally and not the main
				// page.
				if (!application.getSqlite().hasTag(titlename) && !titlename.equals(getResources().getString(R.string.app_name)))
				{
					takeTag(titlename, 1);
				}
			}
		});
	}

	@Override
	public void bindView()
	{
		Log.i("MainActivity", "bindView");
		mainlayout = (FrameLayout) bindViewById(R.id.main_layout);
		switchtoast = new ItemSwitch(this);
		listbtn = (Button) bindViewByHorizontalAdapteId(R.id.list_btn);
		titletext = (TextView) bindViewById(R.id.title_text);
		// Created here but only attached to mainlayout on SHOW_PROGRESSBAR.
		bar = new ProgressBar(this);
		// The spinner sits centered in the main layout.
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pa.gravity = Gravity.CENTER;
		bar.setLayoutParams(pa);
		stateimg = (ImageView) bindViewByHorizontalAdapteId(R.id.state_img);
		subbtn = (Button) bindViewById(R.id.sub_btn);
		helpImg=(ImageView) bindViewById(R.id.help_img);
	}

	private boolean isCollect;

	@Override
	protected void onReceive(Context context, Broad broad)
	{
		Log.i("MainActivity", "onReceive");
		switch (broad.getType())
		{
			case GO_COLLECT:
				// While isCollect is true, SHOW_SWITCH_TOAST does nothing.
				isCollect = true;
				titlename = getResources().getString(R.string.collection);
				titletext.setText(titlename);
				break;
			case BREAK_COLLECT:
				isCollect = false;
				break;
			case SHOW_SWITCH_TOAST:
				// With no subscribed tags there is nothing to cycle to.
				if (mylist.size() == 0)
					break;
				if (!isCollect && !animrun)
				{
					animrun = true;
					// mypageIndex cycles over 0..mylist.size(), where 0 is the main page and i is
					// mylist[i-1]; with 2 tags it goes 0, 1, 2, then back to 0.
					if (mylist.size() < 0)
						mypage = false;
					else if (mypageIndex + 1 <= mylist.size())
						mypageIndex += 1;
					else
						mypageIndex = 0;
					if (mypage)
						if (mypageIndex == 0)
						{
							titlename = getResources().getString(R.string.app_name);
						}
						else
						{
							titlename = mylist.get(mypageIndex - 1).getString("name");
						}
					// The main page shows in the toast as the my_subscribe text.
					switchtoast.setText(titlename.equals(getResources().getString(R.string.app_name)) ? getResources().getString(R.string.my_subscribe) : titlename);
					formatAdd();
					// Added here and removed again in startTitleAnim's end callback.
					mainlayout.addView(switchtoast.getBase());

					// Slides in from width(320) to 0 over 300 ms, then tells PageHolder to fade
					// out the current page, passing the new name.
					Animation tr = new TranslateAnimation(width(320), 0, 0, 0);
					tr.setDuration(300);
					tr.setAnimationListener(new OnAnimationListener()
					{
						@Override
						public void onAnimationEnd(Animation animation)
						{
							Broad.send(MainActivity.this, PageHolder.class, PageHolder.PAGE_FADE_OUT, new String[] { "name" }, new Object[] { titlename });
						}
					});
					switchtoast.startAnimation(tr);
				}
				break;
			case REFRESH_LOGIN_STATE:
				// Result "0" keeps the tags stored by onItem, "m0002" reloads mylist from the
				// database, and "-1" shows a network error; ListActivity.taging is cleared in
				// every case.
				startThread(getWebBinder().getMyTags(application.getServerId(), new ArrayScript()
				{
					@Override
					public boolean onResult(String result, String message, JSONObject obj)
					{
						if (result.equals("0"))
						{
						}
						else if (result.equals("m0002"))
						{
							mylist = application.getSqlite().selTags();
						}
						else if (result.equals("-1"))
							Toast.makeText(MainActivity.this, R.string.network_error, 2000).show();
						ListActivity.taging = false;
						return result.equals("0");
					}

					@Override
					public void onItem(int position, int length, JSONObject obj)
					{
						changeTag = true;
						// Each returned channel_info_id is stored locally and mylist reloaded, so
						// the switch cycle sees new tags at once.
						String tagname = Util.getString(obj, "channel_info_id");
						Log.i("MainActivity", tagname + "~~~");
						application.getSqlite().addTag(tagname);
						mylist = application.getSqlite().selTags();
					}
				}));
				break;
			case SHOW_MAIN:
				// Restarts the list only when the main page title is current, clearing the page
				// list first.
				if (titlename.equals(getResources().getString(R.string.app_name)))
				{
					Broad.send(this, PageHolder.class, PageHolder.PAGE_START_AND_LIST_CLEAR, new String[] { "page", "zindex", "name" }, new Object[] { ListPage.class, PageHolder.FRONT,
							getResources().getString(R.string.app_name) });
					changeTag = false;
				}
				break;
			case SHOW_NEXT_PAGE:
				Page.start(this, ListPage.class, PageHolder.FRONT, new String[] { "name" }, new Object[] { titlename });
				// Slides the toast up by its own height over 500 ms while the title fades.
				Animation ts = new TranslateAnimation(0, 0, 0, -switchtoast.getBase().getHeight());
				ts.setDuration(500);
				switchtoast.getBase().startAnimation(ts);
				startTitleAnim();
				break;
			case SHOW_TITLE_ANIM:
				titlename = broad.getString("name");
				// Finds the tag's position so the next switch continues from it; a name equal to
				// mylist[1] gives mypageIndex 2, and an unknown name leaves it unchanged.
				for (int i = 0; i < mylist.size(); i++)
					if (mylist.get(i).getString("name").equals(titlename))
					{
						mypageIndex = i + 1;
						break;
					}
				formatAdd();
				startTitleAnim();
				break;
			case SHOW_PROGRESSBAR:
				stateimg.setVisibility(View.GONE);
				// Removing first keeps addView from failing on a bar that already has a parent.
				mainlayout.removeView(bar);
				mainlayout.addView(bar);
				bar.invalidate();
				break;
			case HIDE_PROGRESSBAR:
				mainlayout.removeView(bar);
				// Any result other than "0" shows the nodata image.
				if (!broad.getString("result").equals("0"))
				{
					stateimg.setVisibility(View.VISIBLE);
					stateimg.setBackgroundResource(R.drawable.nodata);
				}
				else
				{
					stateimg.setVisibility(View.GONE);
				}
				break;
			case SET_TAGNAME:
				titlename = broad.getString("tagname");
				titletext.setText(titlename);
				formatAdd();
				break;
		}
	}

	private void formatAdd()
	{
		// The subscribe button shows only for a tag title not yet stored locally.
		if (titlename.equals(getResources().getString(R.string.app_name)) || titlename.equals(getResources().getString(R.string.collection)))
			subbtn.setVisibility(View.GONE);
		else if (application.getSqlite().hasTag(titlename))
		{
			subbtn.setVisibility(View.GONE);
		}
		else
		{
			subbtn.setVisibility(View.VISIBLE);
		}
	}

	private void startTitleAnim()
	{
		// A 10 ms fade whose end callback is the only place that clears animrun.
		AlphaAnimation tr = new AlphaAnimation(1f, 0f);
		tr.setDuration(10);
		tr.setAnimationListener(new OnAnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation animation)
			{
				titletext.setText(titlename);
				mainlayout.removeView(switchtoast.getBase());
				animrun = false;
			}
		});
		titletext.startAnimation(tr);
	}

	private void takeTag(final String name, final int status)
	{
		// The name goes with a trailing comma; on "0" the tag is stored, the button hidden, and
		// REFRESH_LOGIN_STATE sent to this activity to reload tags. onResult returns false in
		// every case.
		startThread(getWebBinder().takeTag(application.getServerId(), name + ",", status, new Script()
		{
			@Override
			public boolean onResult(String result, String message, JSONObject obj)
			{
				if (result.equals("0"))
				{
					Toast.makeText(MainActivity.this, R.string.subscribe_success, 2000).show();
					Broad.send(MainActivity.this, MainActivity.class, REFRESH_LOGIN_STATE);
					subbtn.setVisibility(View.GONE);
					Log.i("MainActivity", name + "~~~");
					application.getSqlite().addTag(name);
				}
				else if (result.equals("-1"))
					Toast.makeText(MainActivity.this, R.string.network_error, 2000).show();
				return false;
			}
		}));
	}

	private int mypageIndex;

	/**
	 * Broadcast type codes handled by onReceive.
	 */
	public static final int SHOW_NEXT_PAGE = 1;

	public static final int SHOW_TITLE_ANIM = 2;

	public static final int SHOW_PROGRESSBAR = 3;

	public static final int HIDE_PROGRESSBAR = 4;

	public static final int SET_TAGNAME = 5;

	public static final int GO_COLLECT = 6;

	public static final int REFRESH_LOGIN_STATE = 7;

	public static final int BREAK_COLLECT = 8;

	public static final int SHOW_MAIN = 9;

	public static final int SHOW_SWITCH_TOAST = 0;

	/**
	 * Static, so the double-press state is shared by every instance.
	 */
	public static boolean quit = false;

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stateimg.setVisibility(View.GONE);
			// With no connected binder or nothing to pull back to, back uses the double-press
			// exit.
			if (binder == null || !binder.canPull()) {
				if(quit){
					return super.onKeyDown(keyCode, event);
				}else{
					quit = !quit;
					Toast.makeText(this, R.string.double_click_exit, 2000).show();
					return false;
				}
			}
			bar.setVisibility(View.GONE);
			quit = false;
			Page p = binder.getNowPage();
			// On a ListPage the previous page resumes, the left menu slides in, and then the page
			// is destroyed and SHOW_MAIN sent.
			if (p instanceof ListPage)
				if (!animrun) {
					animrun = true;
					Broad.send(this, PageHolder.class, PageHolder.PAGE_RESUME_PREVIOUS);
					SlideWidget slide = (SlideWidget) p.bindViewById(R.id.page_slide);
					slide.showLeftMenu(new CallBack() {
						@Override
						public void run() {
							Broad.send(MainActivity.this, PageHolder.class, PageHolder.PAGE_DESTORY);
							Broad.send(MainActivity.this, MainActivity.class, SHOW_MAIN);
						}
					});
				}
			// Back is consumed here even when a slide is already running or the page is not a
			// ListPage.
			return false;
		}
		// Other keys also need two presses: the first sets quit and shows a toast.
		if (!quit) {
			quit = !quit;
			Toast.makeText(this, R.string.double_click_exit, 2000).show();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
