/*
 * Shows one content item whose JSON arrives in the "data" intent extra: it fetches the full item
 * through the web binder, then fills the title, up to three tags, the zan and comment counts,
 * comment previews, related links and a list of image, text and video resources. Opened with
 * "ispush", it first waits for the binder, then chains GET_HTTP_IP, GET_MY_TAGS and GET_CONTENT
 * through the handler, each callback sending the next message; otherwise it sends GET_CONTENT at
 * once. Every content result lands in script, which sets newsId and newsTime; the buttons and the
 * comment swipe check these before acting. bindView must run before bindListener and the
 * callbacks, since they use the views it stores. Horizontal scrolls on the title, text and images,
 * seen through the gesture detector, close the screen or open comments.
 */
package com.ralrelix.octopus;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralrelix.octopus.item.ItemComment;
import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.octopus.listener.ObjectScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.listener.TagSpan;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentActivity extends BaseActivity implements
OnGestureListener,OnTouchListener{
	/**
	 * Broadcast types for onReceive: FLASH_ALL refetches the item and rebuilds only the counts and
	 * comment previews, FLASH adds one to the shown comment count.
	 */
	public static final int FLASH_ALL=0;
	public static final int FLASH=1;
	private Button backBtn,zfBtn,zanBtn,moreBtn,hfBtn;
	private GestureDetector gestureDetector;
	private TextView titletext,tagtext,fromtext,sourcetext,zantext,pltext;
	private ImageView zanImg,plImg;
	/**
	 * Handler message codes; the push path runs them in the order GET_HTTP_IP, GET_MY_TAGS,
	 * GET_CONTENT.
	 */
	private final int GET_HTTP_IP=0,GET_CONTENT=1,GET_MY_TAGS=2;
	private LinearLayout resourcelayout,smilarlayout,pllayout;
	private AQuery query;
	/**
	 * Set by a FLASH_ALL broadcast so the next content result updates only counts and comments
	 * instead of appending the body again; script clears it after one use.
	 */
	private boolean isflashAll=false;
	/**
	 * Both stay null until the first content result; every action button and the comment swipe
	 * check them before acting.
	 */
	private String newsId,newsTime;
	/**
	 * Holds each type 1 image resource in arrival order; an image's view tag is its index here,
	 * and the whole array goes to the image viewer.
	 */
	private JSONArray imgArr;
	/**
	 * shareUrl ends up as the URL of the last type 1 image, or of the first type 3 image when no
	 * earlier resource set it. ts is a comma-wrapped list of tag ids, e.g. tags "a" and "b" give
	 * ",a,b,", and goes with every content request.
	 */
	private String shareUrl="",ts=",";
	/**
	 * isHasCom keeps a swipe from opening more than one comment screen until onResume clears it;
	 * isProped is the zan state, first from the server, then flipped by each tap.
	 */
	private boolean isHasCom=false,isProped=false;
	private FrameLayout noNetLayout;
	/**
	 * Built with the activity on the main thread, so its cases run there; each case hands one web
	 * request to startThread with the callback that carries the chain on.
	 */
	private Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_HTTP_IP:
				startThread(getWebBinder().getHTTP(getHttpIPCallback));
				// 2000 ms later, stores the screen height minus the top of the visible display
				// frame in PDM.SHOW_HEIGHT.
				handler.postDelayed(new Runnable() {
					public void run() {
						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						PDM.SHOW_HEIGHT=PDM.SCREEN_HEIGHT-frame.top;
					}
				}, 2000);
				break;
			case GET_MY_TAGS:
				startThread(getWebBinder().getMyTags(application.getServerId(), getMyTagsCallback));
				break;
			case GET_CONTENT:
				// Reads the item id and date from the intent JSON and asks for the full item with
				// the current ts; the reply goes to script.
				String json=getIntent().getStringExtra("data");
				JSONObject obj=Util.newJsonObject(json);
				String briefid=Util.getString(obj, "channel_brief_info_id");
				String briefdate=Util.getString(obj, "channel_brief_info_date");
				startThread(getWebBinder().getContent(application.getServerId(), briefid, briefdate,ts, script));
				break;
			}
		}



	};

	public GestureDetector getmGestureDetector() {
		return gestureDetector;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets a swipe open the comment screen again after the user comes back from it.
		isHasCom=false;
	}

	@Override
	public void bindData() {
		query=new AQuery(this);
		// The activity itself is the gesture listener; onTouch feeds it the events from the views
		// that register this activity.
		gestureDetector=new GestureDetector(this);
		String json=getIntent().getStringExtra("data");
		// Builds ts from the intent tags, appending each channel_info_id and a comma to the
		// starting ",".
		JSONArray tags=Util.getJsonArray(Util.newJsonObject(json), "tags");
		if (tags!=null) {
			for (int i = 0; i < tags.length(); i++) {
				String tag=Util.getString(Util.getJsonObject(tags, i), "channel_info_id");
				ts+=tag+",";
			}
		}
		if (getIntent().getBooleanExtra("ispush", false)) {
			// Polls every 500 ms on a background thread until the binder is available, then starts
			// the push chain; the direct path below assumes the binder is already there.
			startThread(new Runnable() {

				@Override
				public void run() {
					while (getWebBinder()==null) {
						Util.sleep(500);
					}
					handler.sendEmptyMessageDelayed(GET_HTTP_IP, 50);
				}
			});
		}else {
			handler.sendEmptyMessage(GET_CONTENT);
		}
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened from a push, it also starts MainActivity with NEW_TASK and CLEAR_TOP
				// so closing this screen leads to the main screen.
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
				if (getIntent().getBooleanExtra("ispush", false)) {
					Intent intent=new Intent(ContentActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		moreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button and hfBtn both open CommentActivity for this item and differ only in
				// the "type" extra, 1 here and 0 there; before content loads they show the
				// network_disable toast.
				if (newsId!=null&&newsTime!=null) {
					Intent intent=new Intent(ContentActivity.this, CommentActivity.class);
					intent.putExtra("news_id", newsId);
					intent.putExtra("news_time", newsTime);
					intent.putExtra("type", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
				}else {
					Toast.makeText(ContentActivity.this, R.string.network_disable, 2000).show();
				}
			}
		});
		hfBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newsId!=null&&newsTime!=null) {
					Intent intent=new Intent(ContentActivity.this, CommentActivity.class);
					intent.putExtra("news_id", newsId);
					intent.putExtra("news_time", newsTime);
					intent.putExtra("type", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
				}else {
					Toast.makeText(ContentActivity.this, R.string.network_disable, 2000).show();
				}
			}
		});
		zanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newsId!=null&&newsTime!=null) {
					// Sends zan with 2 when already set and with 1 otherwise, and flips the
					// drawable and isProped before the reply; zanScrip then moves the count by one
					// in the direction isProped has when the reply arrives.
					if (isProped) {
						startThread(getWebBinder().zan(application.getServerId(), "0", newsTime, newsId, "0","0", 2, "", zanScrip));
						zanBtn.setBackgroundResource(R.drawable.neirong_zan);
						isProped=false;
					}else {
						startThread(getWebBinder().zan(application.getServerId(), "0", newsTime, newsId, "0","0", 1, "", zanScrip));
						zanBtn.setBackgroundResource(R.drawable.neirong_zan2);
						isProped=true;
					}
				}else {
					Toast.makeText(ContentActivity.this, R.string.network_disable, 2000).show();
				}
			}
		});
		zfBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the original intent JSON and shareUrl to ShareActivity.
				if (newsId!=null&&newsTime!=null) {
					Intent intent=new Intent(ContentActivity.this, ShareActivity.class);
					intent.putExtra("data", getIntent().getStringExtra("data"));
					intent.putExtra("imgurl", shareUrl);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_static);
				}else {
					Toast.makeText(ContentActivity.this, R.string.network_disable, 2000).show();
				}
			}
		});
		// Setting a click listener makes the view clickable, so it takes the down event and keeps
		// receiving the moves that onTouch passes to the gesture detector.
		titletext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		titletext.setOnTouchListener(this);
		// Retry after a failed load: ts is reset to "," before the tags are appended again, so
		// repeated taps do not repeat tag ids.
		noNetLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String json=getIntent().getStringExtra("data");
				JSONObject obj=Util.newJsonObject(json);
				String briefid=Util.getString(obj, "channel_brief_info_id");
				String briefdate=Util.getString(obj, "channel_brief_info_date");
				JSONArray tags=Util.getJsonArray(obj, "tags");
				ts=",";
				if (tags!=null) {
					for (int i = 0; i < tags.length(); i++) {
						String tag=Util.getString(Util.getJsonObject(tags, i), "channel_info_id");
						ts+=tag+",";
					}
				}
				startThread(getWebBinder().getContent(application.getServerId(), briefid, briefdate,ts, script));
			}
		});
	}



	@Override
	public void bindView() {
		PDM.start(this);
		backBtn=(Button) bindViewByHorizontalAdapteId(R.id.back_btn);
		hfBtn=(Button) bindViewByHorizontalAdapteId(R.id.hf_btn);
		zanBtn=(Button) bindViewByHorizontalAdapteId(R.id.zan_btn);
		zfBtn=(Button) bindViewByHorizontalAdapteId(R.id.zf_btn);
		resourcelayout=(LinearLayout) bindViewByHorizontalAdapteId(R.id.resource_layout);
		smilarlayout=(LinearLayout) bindViewByHorizontalAdapteId(R.id.smilar_layout);
		pllayout=(LinearLayout) bindViewByHorizontalAdapteId(R.id.pl_layout);
		tagtext=(TextView) bindViewById(R.id.content_tag_text);
		titletext=(TextView) bindViewById(R.id.content_title_text);
		fromtext=(TextView) bindViewById(R.id.content_from_text);
		zantext=(TextView) bindViewById(R.id.content_zan_text);
		pltext=(TextView) bindViewById(R.id.content_pl_text);
		zanImg=(ImageView) bindViewById(R.id.zan_img);
		plImg=(ImageView) bindViewById(R.id.pl_img);
		sourcetext=(TextView) bindViewById(R.id.source_btn);
		moreBtn=(Button) bindViewById(R.id.more_btn);
		noNetLayout=(FrameLayout) bindViewById(R.id.no_net_layout);
		((View)resourcelayout.getParent()).setVisibility(View.GONE);
		imgArr=Util.newJsonArr(null);
	}

	/**
	 * On "-1" only a toast appears. Otherwise BASE_URL is read from a key built from PDM.VERSION
	 * with dots turned into underscores, e.g. version "2.1.0" reads "v_2_1_0", then the tag
	 * request starts.
	 */
	private Script getHttpIPCallback=new Script() {

		@Override
		public boolean onResult(String result, String message, JSONObject obj) {
			if (result.equals("-1")) {
				Toast.makeText(ContentActivity.this, R.string.network_error, 2000).show();
			}else {
				String key="v_"+PDM.VERSION.replaceAll("\\.", "_");
				WebBinder.BASE_URL=Util.getString(obj, key);
				handler.sendEmptyMessage(GET_MY_TAGS);
			}
			return false;
		}
	};

	/**
	 * "m0002" skips straight to the content request, "-1" shows a toast, and the return value is
	 * true only for "0".
	 */
	private ArrayScript getMyTagsCallback=new ArrayScript() {

		@Override
		public boolean onResult(String result, String message, JSONObject obj) {
			if (result.equals("m0002")) {
				handler.sendEmptyMessage(GET_CONTENT);
			}else if (result.equals("-1")) {
				Toast.makeText(ContentActivity.this, R.string.network_error, 2000).show();
			}
			return result.equals("0");
		}

		@Override
		public void onItem(int position, int length, JSONObject obj) {
			String tagname=Util.getString(obj, "channel_info_id");
			// Each tag id is stored through addTag; the item at position length-1 then sends
			// GET_CONTENT, e.g. with four tags, position 3.
			application.getSqlite().addTag(tagname);
			if (position==length-1) {
				handler.sendEmptyMessage(GET_CONTENT);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceive(Context context, Broad broad) {
		switch (broad.getType()) {
		case FLASH_ALL:
			isflashAll=true;
			String json=getIntent().getStringExtra("data");
			JSONObject obj=Util.newJsonObject(json);
			String briefid=Util.getString(obj, "channel_brief_info_id");
			String briefdate=Util.getString(obj, "channel_brief_info_date");
			// Reuses the current ts rather than rebuilding it from the intent.
			startThread(getWebBinder().getContent(application.getServerId(), briefid, briefdate,ts, script));
			break;
		case FLASH:
			String count=pltext.getText().toString();
			// Empty text counts as zero, so it becomes "1"; "4" becomes "5". Visibility is left as
			// it is.
			pltext.setText((count.length()==0?1:Integer.parseInt(count)+1)+"");
			break;
		}
	}


	/**
	 * Handles every content request; any reply first shows the resource area, a "-1" also shows
	 * the retry layout, and only "0" returns true.
	 */
	private ObjectScript script=new ObjectScript() {

		@Override
		public boolean onResult(String result, String message, JSONObject obj) {
			((View)resourcelayout.getParent()).setVisibility(View.VISIBLE);
			if (result.equals("0")) {
				return true;
			}else if (result.equals("-1")) {
				noNetLayout.setVisibility(View.VISIBLE);
				Toast.makeText(ContentActivity.this, R.string.network_error, 2000).show();
				return false;
			}
			return false;
		}

		@Override
		public void onItem(JSONObject obj) {
			noNetLayout.setVisibility(View.GONE);
			isProped=Util.getBoolean(obj, "is_proped");
			if (isProped) {
				zanBtn.setBackgroundResource(R.drawable.neirong_zan2);
			}else {
				zanBtn.setBackgroundResource(R.drawable.neirong_zan);
			}
			// The text is set even when hidden, so a later like counts on from "0".
			if (Util.getInt(obj, "prop_num")==0) {
				zanImg.setVisibility(View.GONE);
				zantext.setVisibility(View.GONE);
				zantext.setText(Util.getInt(obj, "prop_num")+"");
			}else {
				zanImg.setVisibility(View.VISIBLE);
				zantext.setVisibility(View.VISIBLE);
				zantext.setText(Util.getInt(obj, "prop_num")+"");
			}

			// With no comments the text is left unset, which is why FLASH treats empty text as
			// zero.
			if (Util.getInt(obj, "comment_num")==0) {
				plImg.setVisibility(View.GONE);
				pltext.setVisibility(View.GONE);
			}else {
				plImg.setVisibility(View.VISIBLE);
				pltext.setVisibility(View.VISIBLE);
				pltext.setText(Util.getInt(obj, "comment_num")+"");
			}
			JSONArray array=Util.getJsonArray(obj, "comment_infos");
			// On refresh, removes the child at index 1 while more than two remain, keeping the
			// first and last children, so the new previews go between them at positions i+1.
			if (isflashAll) {
				pllayout.setVisibility(View.VISIBLE);
				while (pllayout.getChildCount()>2) {
					pllayout.removeViewAt(1);
				}
			}
			// The more button shows only when the total exceeds three, e.g. 4 shows it and 3 hides
			// it.
			if (Util.getInt(obj, "comment_num")>3) {
				moreBtn.setVisibility(View.VISIBLE);
			}else {
				moreBtn.setVisibility(View.GONE);
			}
			if (array!=null&&array.length()>0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject r=Util.getJsonObject(array, i);
					ItemComment ic=new ItemComment(ContentActivity.this, r);
					pllayout.addView(ic.getBase(), i+1);
				}
			}else {
				pllayout.setVisibility(View.GONE);
			}
			// A refresh stops here; tags, title, related links, resources and source are built
			// only on the first result, since building them again would append duplicates.
			if (isflashAll) {
				isflashAll=false;
			}else{

				JSONArray tags=Util.getJsonArray(obj, "tags");
				// Appends at most three tags joined by " · ", e.g. five tags give "a · b · c" and
				// two give "a · b"; an empty id adds no text but still gets its separator.
				if (tags!=null&&tags.length()>0) {
					for (int i = 0; i < tags.length(); i++) {
						if (i==3) {
							break;
						}
						JSONObject tag=Util.getJsonObject(tags, i);
						String str = Util.getString(tag, "channel_info_id");
						if(str.length()>0)
						{
							SpannableString spannableString=new SpannableString(str);
							TagSpan tagSpan = new TagSpan(ContentActivity.this, str, null, false);
							spannableString.setSpan(tagSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tagtext.append(spannableString);
						}
						else
						{
							tagtext.append("");
						}
						if(i == tags.length()-1||i==2)
						{
							break;
						}
						else
						{
							tagtext.append(" · ");
						}
					}
					// Lets spans in tagtext react to taps.
					tagtext.setMovementMethod(LinkMovementMethod.getInstance());
				}
				newsId=Util.getString(obj, "channel_brief_info_id");
				newsTime=Util.getString(obj, "channel_brief_info_date");
				titletext.setText(Util.getString(obj, "channel_brief_info_title"));
				// Keeps newsTime only up to its last space; a value with no space makes
				// lastIndexOf return -1 and substring throws.
				fromtext.setText(Util.getString(obj, "content_from")+"  "+newsTime.substring(0, newsTime.lastIndexOf(" ")));
				array=Util.getJsonArray(obj, "relevant_documents");
				// Each related item becomes a one-line underlined row; tapping it calls goSimilar
				// with that item's JSON.
				if (array!=null&&array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						TextView tv=new TextView(ContentActivity.this);
						JSONObject js=Util.getJsonObject(array, i);
						String str = Util.getString(Util.getJsonObject(array, i), "channel_brief_info_title");
						if(str.length()>0)
						{
							SpannableString spannableString=new SpannableString(str);
							UnderlineSpan span = new UnderlineSpan();
							spannableString.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv.setText(spannableString);
						}
						else
						{
							tv.setText("");
						}
						tv.setTextColor(Color.parseColor("#464646"));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						tv.setMaxLines(1);
						LayoutParams params=new LayoutParams(width(268),density(22));
						params.leftMargin=width(25);
						params.topMargin=density(5);
						params.bottomMargin=density(5);
						tv.setLayoutParams(params);
						smilarlayout.addView(tv);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								goSimilar(js);
							}
						});
					}
				}else {
					smilarlayout.setVisibility(View.GONE);
				}
				// Resources are rendered in server order, each by its resource_info_type.
				array=Util.getJsonArray(obj, "resources_ids");
				if (array!=null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject r=Util.getJsonObject(array, i);
						int type=Util.getInt(r, "resource_info_type");
						createResource(type,r);
					}
				}
				final String source_url=Util.getString(obj, "source_url");
				// A blank or missing source_url hides the source button; otherwise a tap opens
				// that URL with ACTION_VIEW.
				if(source_url!=null&&source_url.trim().length()!=0)
				{
					sourcetext.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(Util.getString(obj, "source_url"));
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
				}else {
					sourcetext.setVisibility(View.GONE);
				}

			}
		}
	};

	/**
	 * Handles types 1 (image), 5 (tagged text) and 3 (text, then an image with an overlay icon
	 * that plays a video); other types add nothing. Every view goes in at getChildCount()-1,
	 * before the last child, so that child stays at the end and resources keep their order.
	 */
	private void createResource(int type,final JSONObject obj) {
		if (type==1) {
			imgArr.put(obj);
			shareUrl=Util.getString(obj, "resource_info_normal_url");
			FrameLayout imgLayout=new FrameLayout(this);
			resourcelayout.addView(imgLayout, resourcelayout.getChildCount()-1);
			LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imgLayout.setBackgroundResource(R.drawable.pic_back);
			lp.gravity=Gravity.CENTER_HORIZONTAL;
			lp.bottomMargin=height(10);
			imgLayout.setLayoutParams(lp);
			final ImageView img=new ImageView(this);
			final String url=Util.getString(obj, "resource_info_normal_url");
			imgLayout.addView(img);
			// Index in imgArr right after the put, e.g. the third image gets tag 2.
			img.setTag(imgArr.length()-1);
			img.setOnTouchListener(this);
			// On a background thread, gets a local file for the URL and decodes only its bounds,
			// which fills outWidth and outHeight without loading pixels; sizing then happens on
			// the UI thread through img.post.
			startThread(new Runnable() {

				@Override
				public void run() {
					File file=ImageUtil.setImage(url, Const.PATH_CACHE_PIC_MID);
					Options opt=new Options();
					opt.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
					img.post(new Runnable() {

						@Override
						public void run() {
							// Unknown bounds give a fallback box of width(268) by
							// width(268)*292/536, e.g. 268 by 146, with a default drawable;
							// otherwise the height keeps the image ratio, e.g. 600x400 at width
							// 268 gives 268*400/600 = 178 with integer division.
							if (opt.outHeight==0||opt.outWidth==0) {
								int height=width(268)*292/536;
								FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width(268), height);
								params.gravity=Gravity.CENTER_HORIZONTAL;
								img.setLayoutParams(params);
								query.id(img).image(R.drawable.bian_default);
							}else {
								int height=width(268)*opt.outHeight/opt.outWidth;
								FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width(268), height);
								params.gravity=Gravity.CENTER_HORIZONTAL;
								img.setLayoutParams(params);
								query.id(img).image(file, width(268));
							}
						}
					});
				}
			});


			// Opens the viewer with every type 1 image and this image's index.
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ContentActivity.this,ImageActivity.class);
					intent.putExtra("img_arr", imgArr.toString());
					intent.putExtra("index", (Integer)img.getTag());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
				}
			});
		}else if (type==5) {
			TextView tv=new TextView(this);
			String content=Util.getString(obj, "resource_info_content");
			SpannableString spannableString=new SpannableString(content);
			final JSONArray tagArr = Util.getJsonArray(obj, "resource_tags");
			if(tagArr != null && tagArr.length() > 0)
			{
				TagSpan tagSpan = null;
				// Each tag colours content from start_position for length characters, e.g. start 4
				// and length 3 cover characters 4 to 6; start plus length past the content end
				// makes setSpan throw.
				for(int i=0 ;i<tagArr.length() ;i++)
				{
					JSONObject js=Util.getJsonObject(tagArr, i);
					tagSpan = new TagSpan(ContentActivity.this, Util.getString(js, "name"), "#"+Util.getString(js, "android_font_color"), true);
					int s=Util.getInt(js, "start_position");
					spannableString.setSpan(tagSpan, s, Util.getInt(js, "length")+s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
			tv.setText(spannableString);
			tv.setTextColor(0xff464646);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			LayoutParams params=new LayoutParams(width(268),LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			tv.setLayoutParams(params);
			// Adds 1.5 px to each line on top of a 1.2 height multiplier.
			tv.setLineSpacing(1.5f, 1.2f);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			tv.setOnTouchListener(this);
			resourcelayout.addView(tv,resourcelayout.getChildCount()-1);
		}else if (type==3) {
			TextView tv=new TextView(this);
			String content=Util.getString(obj, "resource_info_content");
			SpannableString spannableString=new SpannableString(content);
			final JSONArray tagArr = Util.getJsonArray(obj, "resource_tags");
			if(tagArr != null && tagArr.length() > 0)
			{
				TagSpan tagSpan = null;
				for(int i=0 ;i<tagArr.length() ;i++)
				{
					JSONObject js=Util.getJsonObject(tagArr, i);
					tagSpan = new TagSpan(ContentActivity.this, Util.getString(js, "name"), "#"+Util.getString(js, "android_font_color"), true);
					int s=Util.getInt(js, "start_position");
					spannableString.setSpan(tagSpan, s, Util.getInt(js, "length")+s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
			tv.setText(spannableString);
			tv.setTextColor(0xff464646);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			LayoutParams params=new LayoutParams(width(268),LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			tv.setLayoutParams(params);
			tv.setLineSpacing(1.5f, 1.2f);
			resourcelayout.addView(tv,resourcelayout.getChildCount()-1);
			FrameLayout layout=new FrameLayout(this);
			resourcelayout.addView(layout, resourcelayout.getChildCount()-1);
			// Only takes this URL when no earlier resource set shareUrl.
			if (shareUrl.equals("")) {
				shareUrl=Util.getString(obj, "resource_info_normal_url");
			}
			FrameLayout imgLayout=new FrameLayout(this);
			resourcelayout.addView(imgLayout, resourcelayout.getChildCount()-1);
			LayoutParams lp1=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imgLayout.setBackgroundResource(R.drawable.pic_back);
			lp1.gravity=Gravity.CENTER_HORIZONTAL;
			lp1.bottomMargin=height(10);
			imgLayout.setLayoutParams(lp1);
			final ImageView img=new ImageView(this);
			final String url=Util.getString(obj, "resource_info_normal_url");
			imgLayout.addView(img);
			startThread(new Runnable() {

				@Override
				public void run() {
					File file=ImageUtil.setImage(url, Const.PATH_CACHE_PIC_MID);
					Options opt=new Options();
					opt.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
					img.post(new Runnable() {

						@Override
						public void run() {
							if (opt.outHeight==0||opt.outWidth==0) {
								int height=width(268)*292/536;
								FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width(268), height);
								params.gravity=Gravity.CENTER_HORIZONTAL;
								img.setLayoutParams(params);
								query.id(img).image(R.drawable.bian_default);
							}else {
								int height=width(268)*opt.outHeight/opt.outWidth;
								FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width(268), height);
								params.gravity=Gravity.CENTER_HORIZONTAL;
								img.setLayoutParams(params);
								query.id(img).image(file, width(268));
							}
						}
					});
				}
			});
			// A width(32) square icon in the bottom right corner over the image.
			ImageView icon=new ImageView(this);
			icon.setBackgroundResource(R.drawable.shipin);
			FrameLayout.LayoutParams iconLp=new FrameLayout.LayoutParams(width(32),width(32));
			iconLp.gravity=Gravity.BOTTOM|Gravity.RIGHT;
			imgLayout.addView(icon, iconLp);

			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens resource_info_ios_url as video/mp4; these images never enter imgArr,
					// so the image viewer does not include them.
					Intent it=new Intent(Intent.ACTION_VIEW);
					Uri uri=Uri.parse(Util.getString(obj, "resource_info_ios_url"));
					it.setDataAndType(uri, "video/mp4");
					startActivity(it);
				}
			});
			img.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key closes like the back button but adds only NEW_TASK in the push case; it
		// returns false for back and defers every other key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			if (getIntent().getBooleanExtra("ispush", false)) {
				Intent intent=new Intent(ContentActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Replaces this screen with a new ContentActivity for the related item; "ispush" is not
	 * passed, so the new one requests content at once and builds ts from that item's own tags.
	 */
	private void goSimilar(JSONObject obj) {
		Intent intent=new Intent(ContentActivity.this, ContentActivity.class);
		intent.putExtra("data", obj.toString());
		startActivity(intent);
		finish();
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceX is the previous x minus the current x, so a negative value means the finger
		// moved right. Past 20 px in one event, e.g. -25 closes the screen, while 25 opens
		// comments once if content has loaded.
		if(Math.abs(distanceX) > 20)
		{
			if(distanceX < -1)
			{
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
				if (getIntent().getBooleanExtra("ispush", false)) {
					Intent intent=new Intent(ContentActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			else if(distanceX > 1 && !isHasCom && newsId!=null && newsTime!=null)
			{
				isHasCom=true;
				Intent intent=new Intent(ContentActivity.this, CommentActivity.class);
				intent.putExtra("news_id", newsId);
				intent.putExtra("news_time", newsTime);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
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



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the view's own handling, such as clicks and link spans, still runs
		// after the gesture detector sees the event.
		gestureDetector.onTouchEvent(event);
		return false;
	}
	private Script zanScrip=new Script() {

		@Override
		public boolean onResult(String result, String message, JSONObject obj) {
			if (result.equals("0")) {
				// On "0", adds 1 when isProped is set and subtracts 1 otherwise, e.g. "3" becomes
				// "4"; other results show the server message.
				zantext.setText((Integer.parseInt(zantext.getText().toString())+(isProped?1:-1))+"");
				zanBtn.setBackgroundResource(isProped?R.drawable.neirong_zan2:R.drawable.neirong_zan);
				String str;
				if (isProped) {
					str = getResources().getString(R.string.your_praised);
				}else {
					str = getResources().getString(R.string.cannel_praised);
				}
				Toast.makeText(ContentActivity.this, str, 2000).show();
			}else {
				Toast.makeText(ContentActivity.this, message, 2000).show();
			}
			return false;
		}
	};
}
