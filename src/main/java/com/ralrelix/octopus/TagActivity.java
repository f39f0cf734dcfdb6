/*
 * Shows a paged list of content items for one tag and offers a button to subscribe to that tag.
 * The tag arrives in the "tag" intent extra and is read in bindView, which must run before
 * bindData and any listener, since those use the tag and the views it finds. Every page request
 * (first load, pull-to-refresh, load-more) goes through getContentList with listscript as the
 * callback. listscript shares two fields with the rest of the class: current, the next page
 * number, and data, the JSON behind each list row. Item clicks read data by position.
 */
package com.ralrelix.octopus;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.item.ItemList;
import com.ralrelix.octopus.listener.OnItemClickListener;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.widget.ListView;
import com.ralrelix.pdm.Broad;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TagActivity extends BaseActivity{
	private TextView titleText;
	private Button backBtn;
	private Button subbtn;
	private ListView listView;
	private ProgressBar progressBar;
	private String tag;
	
	/**
	 * Next page to request: it starts at 1, and onPage sets it to the received page plus one. For
	 * example, after page 2 arrives it becomes 3, so the next load-more asks for page 3.
	 */
	private int current = 1;
	private int pagesize = 10;
	
	/**
	 * JSON of each row in the order its view was added; item clicks look it up by list position,
	 * so it must stay in step with the views in listView.
	 */
	private List<JSONObject> data = new LinkedList<JSONObject>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_tag);
	}

	@Override
	public void bindData() {
		progressBar.setVisibility(View.VISIBLE);
		titleText.setText(tag);
		//判断标签是否被订阅
		formatAdd();
		// The tag is always sent with a trailing comma, so "news" becomes "news,". The refresh,
		// load-more and subscribe calls send it in the same form.
		startThread(getWebBinder().getContentList(application.getServerId(), tag + ",", current, pagesize, listscript, null, getResources()));
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagActivity.this.finish();
				TagActivity.this.overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {	
			@Override
			public void onItemClick(int position, View v) {
				Intent intent = new Intent(TagActivity.this, ContentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The clicked row's JSON goes to ContentActivity as a string under the "data"
				// extra.
				intent.putExtra("data", data.get(position).toString());
				startActivity(intent);
				TagActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
		listView.setOnRefreshListener(new ListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes onPage clear the old rows and data when this reply
				// arrives.
				current = 1;
				startThread(getWebBinder().getContentList(application.getServerId(), tag + ",", current, pagesize, listscript, null, getResources()));
			}
		});
		listView.setOnLoadDataListener(new ListView.OnLoadDataListener() {
			@Override
			public void onLoadData() {
				// Load-more reuses current, which the last onPage already moved past the page it
				// received.
				startThread(getWebBinder().getContentList(application.getServerId(), tag + ",", current, pagesize, listscript, null, getResources()));
			}
		});
		subbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subscribes only if the tag is not already stored locally and is not the my_app
				// string; takeTag is called with isAdd 1.
				if(!application.getSqlite().hasTag(tag)&&
						!tag.equals(getResources().getString(R.string.my_app))){
					takeTag(tag, 1);
				}
			}
		});
	}

	@Override
	public void bindView() {
		titleText = (TextView) bindViewById(R.id.title_text);
		backBtn = (Button) bindViewById(R.id.list_btn);
		listView = (ListView) bindViewById(R.id.listview);
		listView.setTag(width(320));
		listView.setMoveX(false);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		
		tag = getIntent().getStringExtra("tag");
		subbtn = (Button) bindViewById(R.id.sub_btn);
	}
	

	
	private PageScript listscript = new PageScript() {
		
		@Override
		public boolean onResult(String status, String msg, JSONObject obj) {
			progressBar.setVisibility(View.GONE);
			boolean result = false;
			// Every reply stops both loading indicators. "0" means success, "-1" a network failure,
			// and any other status shows the server's message. The return value is true only on
			// success.
			listView.stopLoadData();
			listView.stopRefreshData();
			if(status.equals("0")){
				result = true;
			}else if(status.equals("-1")){
				Toast.makeText(TagActivity.this, R.string.network_error, 2000).show();
			}else{
				Toast.makeText(TagActivity.this, msg, 2000).show();
			}
			return result;
		}
		
		@Override
		public void onPage(int cur, int pagesize, int count, int numpage) {
			// Page 1 means a fresh load, so the previous rows and their JSON are dropped.
			if(cur==1){
				listView.removeAllViews();
				data.clear();
			}
			current = cur+1;
		}
		
		@Override
		public void onItem(int index, int length, JSONObject obj) {
			// Each item becomes an ItemList view, and its JSON is appended to data at the matching
			// index.
			ItemList item = new ItemList(TagActivity.this, obj);
			listView.addView(item.getBase());
			data.add(obj);
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the subscribe button for the my_app and collection tags and for tags already in the
	 * local store, and shows it otherwise.
	 */
	private void formatAdd() {
		if(tag.equals(getResources().getString(R.string.my_app))||tag.equals(getResources().getString(R.string.collection))){
			subbtn.setVisibility(View.GONE);
		}else{
			if(application.getSqlite().hasTag(tag))
				subbtn.setVisibility(View.GONE);
			else
				subbtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * On status "0" it shows success, sends MainActivity's REFRESH_LOGIN_STATE through Broad.send,
	 * hides the button and records the tag locally, so formatAdd hides the button next time. On
	 * "-1" it shows a network error; other statuses show nothing. The callback returns false in
	 * every case.
	 */
	private void takeTag(final String name,int isAdd) {
		startThread(getWebBinder().takeTag(application.getServerId(), name+",", isAdd, new Script(){
			@Override
			public boolean onResult(String status, String msg, JSONObject obj) {
				if(status.equals("0")){
					Toast.makeText(TagActivity.this, R.string.subscribe_success, 2000).show();
					Broad.send(TagActivity.this, MainActivity.class, MainActivity.REFRESH_LOGIN_STATE);
					subbtn.setVisibility(View.GONE);
					application.getSqlite().addTag(name);
				}else if(status.equals("-1")){
					Toast.makeText(TagActivity.this, R.string.network_error, 2000).show();
				}
				return false;
			}
		}));
	}
}
