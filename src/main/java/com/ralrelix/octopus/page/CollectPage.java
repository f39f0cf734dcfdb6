/*
 * Shows the user's collected items as a paged list inside a slide widget. bindData requests page
 * current of size pagesize through getCollectList, and listscript turns the reply into rows.
 * onPage clears the list when current is 1 and advances current, onItem adds a row and keeps its
 * JSON in data, and onResult hides the progress bar and ends loading. Tapping a row opens its JSON
 * in ContentActivity; long-pressing offers removal, and a successful removal reloads from page 1.
 */
package com.ralrelix.octopus.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralrelix.octopus.ContentActivity;
import com.ralrelix.octopus.MainActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.item.ItemList;
import com.ralrelix.octopus.listener.OnItemClickListener;
import com.ralrelix.octopus.listener.OnItemLongClickListener;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.widget.ListView;
import com.ralrelix.octopus.widget.SlideWidget;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectPage extends Page{
	
	private SlideWidget slide;
	private ListView listview;
	private View slidecover;
	/**
	 * Page number of the next request, advanced by onPage: the first reply sees 1, clears the list
	 * and leaves 2 for the next request.
	 */
	private int current = 1;
	private int pagesize = 10;
	/**
	 * Row JSON in display order, so a row's position indexes into it.
	 */
	private List<JSONObject> data = new LinkedList<JSONObject>();
	private PageScript listscript = new PageScript() {
		
		@Override
		public boolean onResult(String status, String message, JSONObject response) {
			String result = "0";
			JSONArray data = Util.getJsonArray(response, "data");
			
			// With no items, further loading stops, and result "1" is reported only if nothing is
			// shown yet; an empty reply after ten rows still reports "0".
			if(data == null || data.length() == 0){
				listview.noMoreData();
				if(CollectPage.this.data.size() == 0){
					result = "1";
				}
			}
			
			boolean isResult = false;
			Broad.send(context, MainActivity.class, MainActivity.HIDE_PROGRESSBAR,"result",result);
			// A failed request ends the loading too, so the list can be pulled again.
			listview.stopLoadData();
			listview.stopRefreshData();
			// Only status "0" makes the returned value true.
			if(status.equals("0")){
				isResult = true;
			}
			return isResult;
		}
		
		@Override
		public void onPage(int page, int size, int count, int pageNum) {
			if(current == 1){
				listview.removeAllViews();
				CollectPage.this.data.clear();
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
		startThread(getWebBinder().getCollectList(application.getServerId(), current, pagesize, listscript));
	}

	@Override
	public void bindListener() {
		listview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, View view) {
				// Ignores positions that have no stored JSON.
				if(position < data.size()){
					Intent intent = new Intent(context , ContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("data", data.get(position).toString());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
				}
			}
		});
		
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public void onItemLongClick(final int position, View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// The prompt quotes the item's title; the positive button carries the cannel label
				// and only dismisses, while the negative button, labelled sure, performs the
				// removal.
				builder.setMessage(res.getString(R.string.is_del)+"【"+Util.getString(data.get(position), "channel_brief_info_title")+"】");
				builder.setPositiveButton(res.getText(R.string.cannel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				
				builder.setNegativeButton(res.getString(R.string.sure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						JSONObject infoItem = data.get(position);
						JSONArray tags = Util.getJsonArray(infoItem, "tags");
						// The removal id comes from the first entry of the item's tags array, and
						// the brief id from the item itself.
						JSONObject tagItem = Util.getJsonObject(tags, 0);
						String id = Util.getString(tagItem, "channel_info_id");
						
						
						String briefId = Util.getString(CollectPage.this.data.get(position), "channel_brief_info_id");
						
						startThread(getWebBinder().collect(application.getServerId(), id, briefId, 2, new Script() {
							
							@Override
							public boolean onResult(String result, String message, JSONObject obj) {
								Toast.makeText(context, message,2000).show();
								if(result.equals("0")){
									// Resetting current to 1 makes the next onPage clear data and
									// the rows before the fresh first page is added, so positions
									// stay aligned with data.
									current = 1;
									listview.removeAllViews();
									Broad.send(context, MainActivity.class, MainActivity.SHOW_PROGRESSBAR);
									startThread(getWebBinder().getCollectList(application.getServerId(), current, pagesize, listscript));
								}
									
								return false;
							}
						}));
					}
				});
				
				builder.create().show();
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
