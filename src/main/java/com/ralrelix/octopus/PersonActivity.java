/*
 * Shows a personal screen with three paged lists (the user's comments, praises and messages),
 * switched by three tab texts so that only one list is visible at a time, with curList recording
 * which one. Each list has its own page counter, page size, JSON backing list and PageScript
 * callback. A refresh sets the counter back to 1 and a load-more reuses it, while the callback's
 * onPage clears the list on page 1 and advances the counter, and onItem appends a row view and its
 * JSON. Long-pressing a praise or a message deletes it on the server and then reloads that list
 * from page 1, and clicking a row opens ContentActivity with that row's JSON. Broadcasts either
 * delete a comment and reload the comments, or reload all three lists and show the comments tab.
 */
package com.ralrelix.octopus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.item.ItemMyComment;
import com.ralrelix.octopus.item.ItemZan;
import com.ralrelix.octopus.listener.OnItemClickListener;
import com.ralrelix.octopus.listener.OnItemLongClickListener;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.widget.ListView;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class PersonActivity extends BaseActivity {
	private Button backBtn;
	private LinearLayout barLayout;
	private TextView comText, zanText, msgText;
	private ListView listview1, listview2, listview3;
	private ProgressBar progressBar;
	/**
	 * One shared image serves all three lists; each tab switch sets it from the size of that tab's
	 * data list, and the callbacks change it only when their list is the visible one.
	 */
	private ImageView nodataImg;// 组件列表
	/**
	 * Each counter is the next page to request: it starts at 1, onPage adds one after each page
	 * arrives, and a refresh or a successful delete sets it back to 1.
	 */
	private int current1 = 1, current2 = 1, current3 = 1;// 当前页
	private int pagesize1 = 10, pagesize2 = 15, pagesize3 = 15;// 页数大小
	/**
	 * These JSON lists run parallel to the row views, and the click handlers index them by the
	 * clicked row's position.
	 */
	private List<JSONObject> data1 = new LinkedList<JSONObject>(), data2 = new LinkedList<JSONObject>(), data3 = new LinkedList<JSONObject>();
	/**
	 * These are the broadcast types that onReceive switches on.
	 */
	public static final int DELETE = 0, GO_COM = 1;
	/**
	 * 1 means comments, 2 praises and 3 messages; the callbacks compare against it so that a reply
	 * for a hidden list never toggles nodataImg.
	 */
	private int curList = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_person);
	}
	/**
	 * 绑定视图
	 */
	public void bindView() {
		backBtn = (Button) bindViewById(R.id.back_btn);
		barLayout = (LinearLayout) bindViewById(R.id.bar_layout);
		comText = (TextView) bindViewById(R.id.com_text);
		zanText = (TextView) bindViewById(R.id.zan_text);
		msgText = (TextView) bindViewById(R.id.msg_text);
		listview1 = (ListView) bindViewById(R.id.listview1);
		listview2 = (ListView) bindViewById(R.id.listview2);
		listview3 = (ListView) bindViewById(R.id.listview3);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		nodataImg = (ImageView) bindViewById(R.id.nodata);
	}
	/**
	 * 绑定监听
	 */
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonActivity.this.finish();
				PersonActivity.this.overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			}
		});
		comText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty server id is treated as not logged in, so the comments tab opens
				// LoginActivity instead of switching; the other two tabs have no such check.
				if (application.getServerId().equals("")) {
					startActivity(new Intent(PersonActivity.this, LoginActivity.class));
					PersonActivity.this.overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
				} else {
					curList = 1;
					listview1.setVisibility(View.VISIBLE);
					listview2.setVisibility(View.GONE);
					listview3.setVisibility(View.GONE);
					barLayout.setBackgroundResource(R.drawable.dongtai_wode);
					comText.setTextColor(Color.parseColor("#ffffff"));
					zanText.setTextColor(Color.parseColor("#e84258"));
					msgText.setTextColor(Color.parseColor("#e84258"));
					// Switching tabs sends no request; the image only reflects rows already held
					// in data1.
					if(data1.size()<=0){
						nodataImg.setVisibility(View.VISIBLE);
					}else{
						nodataImg.setVisibility(View.GONE);
					}
				}

			}
		});
		zanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curList = 2;
				listview1.setVisibility(View.GONE);
				listview2.setVisibility(View.VISIBLE);
				listview3.setVisibility(View.GONE);
				barLayout.setBackgroundResource(R.drawable.dongtai_zan);
				comText.setTextColor(Color.parseColor("#e84258"));
				zanText.setTextColor(Color.parseColor("#ffffff"));
				msgText.setTextColor(Color.parseColor("#e84258"));
				if(data2.size()<=0){
					nodataImg.setVisibility(View.VISIBLE);
				}else{
					nodataImg.setVisibility(View.GONE);
				}
			}
		});
		msgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curList = 3;
				listview1.setVisibility(View.GONE);
				listview2.setVisibility(View.GONE);
				listview3.setVisibility(View.VISIBLE);
				barLayout.setBackgroundResource(R.drawable.dongtai_xiaoxi);
				comText.setTextColor(Color.parseColor("#e84258"));
				zanText.setTextColor(Color.parseColor("#e84258"));
				msgText.setTextColor(Color.parseColor("#ffffff"));
				if(data3.size()<=0){
					nodataImg.setVisibility(View.VISIBLE);
				}else{
					nodataImg.setVisibility(View.GONE);
				}
			}
		});
		listview1.setOnRefreshListener(new ListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Starting again from page 1 makes the reply's onPage clear the old rows before
				// new ones are added.
				current1 = 1;
				startThread(getWebBinder().getMyCom(application.getServerId(), current1, pagesize1, script1));
			}
		});
		listview1.setOnLoadDataListener(new ListView.OnLoadDataListener() {
			@Override
			public void onLoadData() {
				// Load-more reuses the counter, so once page 1 has arrived current1 is 2 and page
				// 2 with 10 rows is requested.
				startThread(getWebBinder().getMyCom(application.getServerId(), current1, pagesize1, script1));
			}
		});
		listview2.setOnRefreshListener(new ListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				current2 = 1;
				startThread(getWebBinder().getMyZan(application.getServerId(), current2, pagesize2, script2));
			}
		});
		listview2.setOnLoadDataListener(new ListView.OnLoadDataListener() {
			@Override
			public void onLoadData() {
				startThread(getWebBinder().getMyZan(application.getServerId(), current2, pagesize2, script2));
			}
		});
		listview2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				Intent intent = new Intent(PersonActivity.this, ContentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The clicked row's JSON is passed as a string extra named "data"; position must
				// be a valid index into data2.
				intent.putExtra("data", data2.get(position).toString());
				startActivity(intent);
				PersonActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
		listview2.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public void onItemLongClick(final int position, View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
				builder.setMessage(getResources().getText(R.string.is_del_praise_info));
				builder.setPositiveButton(getResources().getText(R.string.del), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position was captured at the long press, but the row is read only when
						// the user confirms.
						JSONObject obj = data2.get(position);
						// The row's stored fields go back to the zan call with 2; on "0" the
						// praise list shows progress and reloads page 1, "-1" shows the network
						// error, and any other result shows the server message.
						startThread(getWebBinder().zan(application.getServerId(), Util.getString(obj, "decomment_id"), Util.getString(obj, "channel_brief_info_date"), Util.getString(obj, "channel_brief_info_id"), Util.getString(obj, "comment_id"), Util.getString(obj, "byuid"), 2, Util.getString(obj, "propstampid"), new Script() {
							@Override
							public boolean onResult(String result, String msg, JSONObject data) {
								if (result.equals("0")) {
									progressBar.setVisibility(View.VISIBLE);
									current2 = 1;
									startThread(getWebBinder().getMyZan(application.getServerId(), current2, pagesize2, script2));
								} else {
									if (result.equals("-1")) {
										Toast.makeText(PersonActivity.this, R.string.network_error, 2000).show();
									} else {
										Toast.makeText(PersonActivity.this, msg, 2000).show();
									}
								}
								return false;
							}
						}));
						builder.create().dismiss();
					}
				});
				builder.setNegativeButton(getResources().getText(R.string.cannel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				builder.create().show();
			}
		});
		listview3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				Intent intent = new Intent(PersonActivity.this, ContentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", data3.get(position).toString());
				startActivity(intent);
				PersonActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
		listview3.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public void onItemLongClick(final int position, View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
				builder.setMessage(getResources().getText(R.string.is_del));
				builder.setPositiveButton(getResources().getText(R.string.del), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The message is identified only by the message_id stored in its row.
						startThread(getWebBinder().deleteMsg(application.getServerId(), Util.getString(data3.get(position), "message_id"), new Script() {
							@Override
							public boolean onResult(String result, String msg, JSONObject data) {
								if (result.equals("0")) {
									current3 = 1;
									// After a successful delete the message list reloads from page
									// 1; unlike the praise delete, no progress bar is shown.
									startThread(getWebBinder().getMsg(application.getServerId(), current3, pagesize3, script3));
								} else {
									Toast.makeText(PersonActivity.this, result.equals("-1") ? getString(R.string.network_error) : msg, 2000).show();
								}
								return false;
							}
						}));
					}
				});
				// With a null listener the negative button just lets the dialog close.
				builder.setNegativeButton(getResources().getText(R.string.cannel), null);
				builder.create().show();
			}
		});
		listview3.setOnRefreshListener(new ListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				current3 = 1;
				startThread(getWebBinder().getMsg(application.getServerId(), current3, pagesize3, script3));
			}
		});
		listview3.setOnLoadDataListener(new ListView.OnLoadDataListener() {
			@Override
			public void onLoadData() {
				startThread(getWebBinder().getMsg(application.getServerId(), current3, pagesize3, script3));
			}
		});
	}
	/**
	 * 绑定数据
	 */
	public void bindData() {
		// The first reply to arrive hides this again, since each callback's onResult hides it.
		progressBar.setVisibility(View.VISIBLE);
		// Without a server id the screen opens on the praise tab, and only praises and messages
		// are requested, so script1 never runs here.
		if (application.getServerId().equals("")) {
			curList = 2;
			listview1.setVisibility(View.GONE);
			listview2.setVisibility(View.VISIBLE);
			listview3.setVisibility(View.GONE);
			barLayout.setBackgroundResource(R.drawable.dongtai_zan);
			comText.setTextColor(Color.parseColor("#e84258"));
			zanText.setTextColor(Color.parseColor("#ffffff"));
			msgText.setTextColor(Color.parseColor("#e84258"));
			startThread(getWebBinder().getMyZan(application.getServerId(), current2, pagesize2, script2));
			startThread(getWebBinder().getMsg(application.getServerId(), current3, pagesize3, script3));
		} else {
			// When logged in, all three lists are requested at once and curList keeps its initial
			// value of 1.
			startThread(getWebBinder().getMyZan(application.getServerId(), current2, pagesize2, script2));
			startThread(getWebBinder().getMsg(application.getServerId(), current3, pagesize3, script3));
			startThread(getWebBinder().getMyCom(application.getServerId(), current1, pagesize1, script1));
		}
	}
	/**
	 * 获取我的评论回调
	 */
	private PageScript script1 = new PageScript() {
		@Override
		public boolean onResult(String result, String msg, JSONObject data) {
			// Every reply, a failed one too, ends the loading and the progress bar.
			progressBar.setVisibility(View.GONE);
			listview1.stopLoadData();
			listview1.stopRefreshData();
			// Only "0" returns true; every other outcome returns false after its UI handling.
			if (result.equals("0")) {
				if (curList == 1) {
					nodataImg.setVisibility(View.GONE);
				}
				return true;
			} else if (result.equals("m0002")) {
				if (current1 == 1&&curList == 1) {
					nodataImg.setVisibility(View.VISIBLE);
				} else {
					listview1.noMoreData();
				}
			} else {
				if (result.equals("-1")) {
					Toast.makeText(PersonActivity.this, R.string.network_error, 2000).show();
				} else {
					Toast.makeText(PersonActivity.this, msg, 2000).show();
				}
			}
			return false;

		}

		@Override
		public void onItem(int position, int length, JSONObject data) {
			// The row view and its JSON are appended together, so data1 keeps the same order as
			// the rows added to listview1.
			ItemMyComment item = new ItemMyComment(PersonActivity.this, data);
			listview1.addView(item.getBase());
			data1.add(data);
		}

		@Override
		public void onPage(int page, int size, int count, int pageNum) {
			progressBar.setVisibility(View.GONE);
			// For the rows of a page-1 reply to survive, this clear must run before that reply's
			// onItem calls.
			if (current1 == 1) {
				listview1.removeAllViews();
				data1.clear();
			}
			// Example: a refresh asks for page 1, this clears the list and sets current1 to 2, and
			// the next load-more asks for page 2.
			current1++;
		}
	};
	/**
	 * 获取我的点赞回调
	 */
	private PageScript script2 = new PageScript() {
		@Override
		public boolean onResult(String result, String msg, JSONObject data) {
			// Every reply, a failed one too, ends the loading and the progress bar.
			progressBar.setVisibility(View.GONE);
			listview2.stopLoadData();
			listview2.stopRefreshData();
			if (result.equals("0")) {
				if (curList == 2) {
					nodataImg.setVisibility(View.GONE);
				}
				return true;
			} else if (result.equals("m0002")) {
				// Same rule as for comments: an empty first page shows the image only when the
				// praise tab is visible, and otherwise the list is marked finished.
				if (current2 == 1&&curList == 2) {
					nodataImg.setVisibility(View.VISIBLE);
				} else {
					listview2.noMoreData();
				}
			} else {
				if (result.equals("-1")) {
					Toast.makeText(PersonActivity.this, R.string.network_error, 2000).show();
				} else {
					Toast.makeText(PersonActivity.this, msg, 2000).show();
				}
			}
			return false;
		}

		@Override
		public void onItem(int position, int length, JSONObject data) {
			// Praise rows are built with true, while message rows in script3 use the same item
			// class with false.
			ItemZan item = new ItemZan(PersonActivity.this, data, true);
			listview2.addView(item.getBase());
			data2.add(data);
		}

		@Override
		public void onPage(int page, int size, int count, int pageNum) {
			progressBar.setVisibility(View.GONE);
			// A page-1 reply replaces the old praise rows and data2 together, which keeps
			// positions in step for the click handlers.
			if (current2 == 1) {
				listview2.removeAllViews();
				data2.clear();
			}
			current2++;
		}
	};
	/**
	 * 获取消息回调
	 */
	private PageScript script3 = new PageScript() {
		@Override
		public boolean onResult(String result, String msg, JSONObject data) {
			// Every reply, a failed one too, ends the loading and the progress bar.
			progressBar.setVisibility(View.GONE);
			listview3.stopLoadData();
			listview3.stopRefreshData();
			if (result.equals("0")) {
				if (curList == 3) {
					nodataImg.setVisibility(View.GONE);
				}
				return true;
			} else if (result.equals("m0002")) {
				// An empty first page on the visible message tab shows the no-data image, and
				// otherwise marks the message list as having no more data.
				if (current3 == 1&&curList == 3) {
					nodataImg.setVisibility(View.VISIBLE);
				} else {
					listview3.noMoreData();
				}
			} else {
				if (result.equals("-1")) {
					Toast.makeText(PersonActivity.this, R.string.network_error, 2000).show();
				} else {
					Toast.makeText(PersonActivity.this, msg, 2000).show();
				}
			}
			return false;
		}

		@Override
		public void onItem(int position, int length, JSONObject data) {
			// Each message row and its JSON go into listview3 and data3 in the same order.
			ItemZan item = new ItemZan(PersonActivity.this, data, false);
			listview3.addView(item.getBase());
			data3.add(data);
		}

		@Override
		public void onPage(int page, int size, int count, int pageNum) {
			progressBar.setVisibility(View.GONE);
			// Refresh and delete both set current3 to 1, so their replies replace the whole
			// message list here.
			if (current3 == 1) {
				listview3.removeAllViews();
				data3.clear();
			}
			current3++;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button, finishing with the slide-down animation,
		// and returns false after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onReceive(Context context, Broad broad) {
		switch (broad.getType()) {
		case DELETE:
			progressBar.setVisibility(View.VISIBLE);
			// The broadcast carries the comment row as a JSON string under "obj", and the delete
			// request reads its ids from it.
			JSONObject js = Util.newJsonObject(broad.getString("obj"));
			startThread(getWebBinder().deleteCom(application.getServerId(), Util.getString(js, "comment_id"), Util.getString(js, "decomment_id"), Util.getString(js, "byuid"), Util.getString(js, "channel_brief_info_date"), Util.getString(js, "channel_brief_info_id"), new Script() {
				@Override
				public boolean onResult(String result, String msg, JSONObject data) {
					if (result.equals("0")) {
						// On success the comments reload from page 1 after a 500 ms delay on
						// fhandler; the progress bar set above stays until script1's reply hides
						// it.
						fhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								current1 = 1;
								startThread(getWebBinder().getMyCom(application.getServerId(), current1, pagesize1, script1));
							}
						}, 500);
					} else {
						if (result.equals("-1")) {
							Toast.makeText(PersonActivity.this, R.string.network_error, 2000).show();
						} else {
							Toast.makeText(PersonActivity.this, msg, 2000).show();
						}
					}
					return false;
				}
			}));
			break;
		case GO_COM:
			// A fresh load: each list asks for its first page again.
			current1 = current2 = current3 = 1;
			// All three lists are requested here, with no server id check, before the view
			// switches to the comments tab.
			startThread(getWebBinder().getMyZan(application.getServerId(), current2, pagesize2, script2));
			startThread(getWebBinder().getMsg(application.getServerId(), current3, pagesize3, script3));
			startThread(getWebBinder().getMyCom(application.getServerId(), current1, pagesize1, script1));
			// The comments tab becomes the visible one, but nodataImg is left as it was until
			// script1's reply sets it.
			curList = 1;
			listview1.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.GONE);
			listview3.setVisibility(View.GONE);
			barLayout.setBackgroundResource(R.drawable.dongtai_wode);
			comText.setTextColor(Color.parseColor("#ffffff"));
			zanText.setTextColor(Color.parseColor("#e84258"));
			msgText.setTextColor(Color.parseColor("#e84258"));
			break;
		}
	}
}
