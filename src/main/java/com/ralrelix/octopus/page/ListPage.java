/*
 * Shows the content list for the current tag inside a slide widget. Each request goes through
 * getContentList with the tag name plus a comma, the page number current, pagesize and the date of
 * the last item seen. In listscript, onPage clears rows when current is 1 and advances current,
 * and onItem appends a row and its JSON to data. onResult records the date cursor, ends loading
 * and, on success, updates and broadcasts the tag name. Sliding sends page-stack and main-screen
 * broadcasts; pull-to-refresh restarts at page 1, while load-more uses the advanced current.
 */
package com.ralrelix.octopus.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.ralrelix.octopus.ContentActivity;
import com.ralrelix.octopus.MainActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.item.ItemList;
import com.ralrelix.octopus.listener.OnItemClickListener;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.widget.ListView;
import com.ralrelix.octopus.widget.SlideWidget;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Print;
import com.ralrelix.pdm.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPage extends Page{
	
	private SlideWidget slide;
	private ListView listview;
	private View slidecover;
	private int current = 1;
	private int pagesize = 10;
	/**
	 * Date of the last item in the latest non-empty reply, sent as a cursor with every list
	 * request; null until such a reply arrives.
	 */
	private String last_channel_brief_info_date;
	private List<JSONObject> data = new LinkedList<JSONObject>();
	private PageScript listscript = new PageScript() {
		
		@Override
		public boolean onResult(String status, String message, JSONObject response) {
			
			String result = "0";
			// Items sit under data.channel_brief_infos.
			JSONArray data = Util.getJsonArray(Util.getJsonObject(response, "data"), "channel_brief_infos");
			if(data == null || data.length() == 0){
				listview.noMoreData();
				if(ListPage.this.data.size() == 0){
					result = "1";
				}
				
			}else{
				try {
					// Takes the last element; if it lacks channel_brief_info_date, the
					// JSONException is only printed and the old cursor stays.
					JSONObject obj = (JSONObject)data.get(data.length() - 1);
					last_channel_brief_info_date = obj.getString("channel_brief_info_date");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			boolean isResult = false;
			Broad.send(context, MainActivity.class, MainActivity.HIDE_PROGRESSBAR,"result",result);
			// A failed request ends the loading too, so the list can be pulled again.
			listview.stopLoadData();
			listview.stopRefreshData();
			if(status.equals("0")){
				String tag = Util.getString(Util.getJsonObject(response, "data"), "tag");
				
				// An empty tag leaves the current name untouched.
				if(!tag.equals("")){
					// The subscription tag is shown under the app name instead.
					if(tag.equals(res.getString(R.string.my_subscribe))){
						tag = res.getString(R.string.app_name);
					}
					setTagname(tag);
					Broad.send(context, MainActivity.class, MainActivity.SET_TAGNAME , "tagname" , tag);
				}
				
				isResult = true;
			}else{
				// On failure the existing tag name is broadcast again, so the title stays in step.
				Broad.send(context, MainActivity.class, MainActivity.SET_TAGNAME , "tagname" , getTagname());
			}
			return isResult;
		}
		
		@Override
		public void onPage(int page, int size, int count, int pageNum) {
			if(current == 1){
				listview.removeAllViews();
				ListPage.this.data.clear();
			}
			current++;
		}
		
		@Override
		public void onItem(int position, int length, JSONObject obj) {
			ItemList item = new ItemList(context, obj);
			listview.addView(item.getBase());
			data.add(obj);
		}
	};
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.page_list);
		super.onCreate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isTop){
			listview.setMoveX(false);
		}
	}
	
	@Override
	public void bindData() {
		Broad.send(context, MainActivity.class, MainActivity.SHOW_PROGRESSBAR);
		startThread(getWebBinder().getContentList(application.getServerId(), getTagname() + ",", current, pagesize, listscript , last_channel_brief_info_date,res));
	}
	
	@Override
	public void bindListener() {
		slide.setOnSlideListener(new SlideWidget.OnSlideListener() {

			@Override
			public void onScroll(int left, int state, int x) {
				// DOING only fades the cover. For DONE and START the broadcasts sent depend on the
				// side.
				switch(state){
				case SlideWidget.DOING:
					// fade the cover as the page slides, never below fully transparent
					int alpha = 200 - Math.abs(x) * 255 / width(300);
					if(alpha < 0){
						alpha = 0;
					}
					slidecover.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
					break;
				case SlideWidget.DONE:
					if(left == SlideWidget.LEFT){
						Broad.send(context, PageHolder.class, PageHolder.PAGE_RESUME_HIDE);
					}
					if(left == SlideWidget.RIGHT){
						Broad.send(context, PageHolder.class, PageHolder.PAGE_DESTORY);
						Broad.send(context, MainActivity.class, MainActivity.SHOW_MAIN);
					}
					break;
				case SlideWidget.START:
					if(left == SlideWidget.LEFT){
						Broad.send(context, PageHolder.class, PageHolder.PAGE_RESUME_PREVIOUS);
					}
					if(left == SlideWidget.RIGHT){
						Broad.send(context, MainActivity.class, MainActivity.SHOW_SWITCH_TOAST);
					}
					break;
				}
			}
			
		});
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, View view) {
				
				Print.out("po~~~"+position +","+data.size());
				// Positions with no stored JSON are ignored; otherwise an analytics event with
				// device id, user name, title and id is logged before the item opens.
				if(position < data.size()){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("device_id",PDM.DEVICE_ID);  
					map.put("name", application.getName());
					map.put("channel_brief_info_title",Util.getString(data.get(position), "channel_brief_info_title"));
					map.put("channel_brief_info_id",Util.getString(data.get(position), "channel_brief_info_id"));
					MobclickAgent.onEvent(context, "click_news_content_event_id", map);
					
					Intent intent = new Intent(context , ContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("data", data.get(position).toString());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
				}
			}
		});
		
		listview.setOnRefreshListener(new ListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Back to page 1, so onPage clears the old rows and data when the reply comes; the
				// date cursor is sent as it stands.
				current = 1;
				
				startThread(getWebBinder().getContentList(application.getServerId(), getTagname() + ",", current, pagesize, listscript , last_channel_brief_info_date,res));
			}
		});
		
		listview.setOnLoadDataListener(new ListView.OnLoadDataListener() {
			
			@Override
			public void onLoadData() {
				// Load-more sends current, which the previous onPage has already advanced.
				startThread(getWebBinder().getContentList(application.getServerId(), getTagname() + ",", current, pagesize, listscript , last_channel_brief_info_date,res));
			}
		});
	}

	@Override
	public void bindView() {
		slide = (SlideWidget)bindViewById(R.id.page_slide);
		slidecover = slide.findViewById(R.id.cover);
		listview = (ListView)bindViewById(R.id.page_listview);
		
		// The same width(320) value is stored as the tag of both the cover and the list view.
		slidecover.setTag(width(320));
		
		listview.setTag(width(320));
		
		// Gives the list view its slide container.
		listview.setParent(slide);
		
	}
	
}
