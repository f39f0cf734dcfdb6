/*
 * Renders one top-level comment with its replies, and pages in more replies on demand. bindData
 * draws the header and an optional total-count banner. It adds one ItemChildComment per embedded
 * reply and appends a MoreChildBtn while comment_num exceeds the replies held. Tapping that button
 * runs a web request on a new thread for page current of size pagesize. The PageScript callbacks
 * append arrivals to childCom, rebuild the reply list once a page is complete, advance current,
 * and restore or remove the button. Tapping the row toggles a PopView popup above it.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralrelix.octopus.BaseActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.view.PopView;
import com.ralrelix.pdm.util.DateUtil;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemParentComment extends Item {

	private JSONObject obj;
	private View.OnTouchListener listener;
	private JSONArray childCom;
	
	private TextView nameText;
	private TextView timeText;
	private TextView zanText;
	private TextView comText;
	private TextView numText;
	
	private LinearLayout vLineLayout;
	private LinearLayout childLayout;
	private LinearLayout topLayout;
	
	private ImageView headIcon;
	private ImageView cenLine;
	private RelativeLayout mainLayout;
	
	private boolean isDialogShow = false;
	private PopView popView;
	private MoreChildBtn moreChildBtn;

	private Handler handler = new Handler();
	private OctopusApplication application;
	private AQuery query;
	
	/**
	 * The next reply page to request. It starts at 1 and is raised only by onPage, so a failed
	 * request asks for the same page again.
	 */
	private int current = 1;
	private int pagesize = 10;
	/** Set while a page is on its way, so a second tap asks for no page twice. */
	private boolean loading = false;
	
	private PageScript script = new PageScript(){
		public boolean onResult(String type, String msg, JSONObject obj) {
			// loading is cleared before branching, so any outcome lets the next tap send a
			// request. Type "0" removes the more button. The other types restore its label so the
			// user can retry, and show either a network error or the server's msg.
			loading = false;
			if (type.equals("0")) {
				childLayout.removeView(moreChildBtn.getBase());
				return true;
			}else if (type.equals("-1")) {
				moreChildBtn.setText(R.string.more_child);
				Toast.makeText(application, R.string.network_error,2000).show();
				return false;
			}else {
				moreChildBtn.setText(R.string.more_child);
				Toast.makeText(application, msg,2000).show();
				return false;
			}
		}
		public void onItem(int position,int max, JSONObject obj) {
			// The button that starts a request is added only when childCom is non-null, so this
			// append always has an array to extend.
			childCom.put(obj);
			// The list is rebuilt once the last item of a page arrives. For example, 3 embedded
			// replies plus a 10-item page rebuild 13 rows at position 9 of max 10. removeAllViews
			// also drops the button, which is re-added if comment_num is still above 13.
			if (position==max-1) {
				
				moreChildBtn.setText(R.string.more_child);
				childLayout.removeAllViews();
				for (int i = 0; i < childCom.length(); i++) {
					JSONObject js = Util.getJsonObject(childCom, i);
					if (i==childCom.length()-1) {
						Util.putInt(js, "show_btn_v_line", 1);
					}else {
						Util.putInt(js, "show_btn_v_line", 2);
					}
					ItemChildComment child = new ItemChildComment(context, js, listener);
					childLayout.addView(child.getBase());
				}
				// The qualified this is needed because the callback's obj parameter shadows the
				// field.
				if (Util.getInt(ItemParentComment.this.obj, "comment_num")>childCom.length()) {
					childLayout.addView(moreChildBtn.getBase());
					moreChildBtn.setText(R.string.more_child);
				}
				
			}
		}
		public void onPage(int page, int size, int pageNum, int itemNum) {
			current ++;
		}
	};
	
	public ItemParentComment(Context context, JSONObject obj,View.OnTouchListener listener,OctopusApplication application) {
		super(context);
		this.obj = obj;
		this.listener = listener;
		this.application = application;
		query = new AQuery(context);
		setContentView(R.layout.item_parent_comment);
	}
	
	@Override
	public void bindData() {
		setHead();
		nameText.setText(Util.getString(obj, "name"));
		timeText.setText(DateUtil.countTimeByMin(DateUtil.newDate("yyyy-MM-dd HH:mm:ss"), Util.getString(obj, "comment_date")));
		zanText.setText(new StringBuilder().append(Util.getInt(obj, "prop_num")).append(res.getString(R.string.praise)));
		if (Util.getInt(obj, "prop_num") > 0) {
			zanText.setVisibility(View.VISIBLE);
		}else {
			zanText.setVisibility(View.GONE);
		}
		// The banner shows only when show_top is 1, as the comments label followed by total_num.
		// Any other value hides the whole top layout.
		if (Util.getInt(obj, "show_top")==1) {
			numText.setText(new StringBuilder().append(res.getString(R.string.comments)).append(Util.getInt(obj, "total_num")));
		}else {
			topLayout.setVisibility(View.GONE);
		}
		comText.setText(Util.getString(obj, "comment_content"));
		childCom = Util.getJsonArray(obj, "children_comments");
		
		if (childCom==null||childCom.length()==0) {
			vLineLayout.setVisibility(View.GONE);
		}else {
			cenLine.setBackgroundResource(R.drawable.neirong_xian);
			cenLine.setPadding(0, 0, 0, 0);
			for (int i = 0; i < childCom.length(); i++) {
				JSONObject js = Util.getJsonObject(childCom, i);
				// The last reply gets show_btn_v_line 1 and every earlier one gets 2, so
				// ItemChildComment can end the connector line on the final row.
				if (i==childCom.length()-1) {
					Util.putInt(js, "show_btn_v_line", 1);
				}else {
					Util.putInt(js, "show_btn_v_line", 2);
				}
				ItemChildComment child = new ItemChildComment(context, js, listener);
				childLayout.addView(child.getBase());
			}
			// With comment_num 12 and 3 embedded replies, the more button is appended.
			if (Util.getInt(obj, "comment_num")>childCom.length()) {
				childLayout.addView(moreChildBtn.getBase());
				moreChildBtn.setText(R.string.more_child);
			}
		}
	}

	@Override
	public void bindListener() {
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDialogShow) {
					popView.popupWindow.dismiss();
					isDialogShow = false;
				}else {
					isDialogShow = true;
					// The x offset centres the popup over the row, and the y offset lifts it above
					// the row with 30 pixels of overlap. For a 600×100 row and a 200×80 popup, the
					// offsets are 200 and −150.
					popView.popupWindow.showAsDropDown(mainLayout,
							(mainLayout.getWidth()-popView.popupWindow.getWidth())/2,
							 -mainLayout.getHeight()-popView.popupWindow.getHeight()+30);
				}
			}
		});
		// The same touch listener is passed to each ItemChildComment, so parent and child rows
		// share the caller's touch handling.
		mainLayout.setOnTouchListener(listener);
		moreChildBtn.setlayoutListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// This guard stops repeated taps from starting overlapping requests for the same
				// page.
				if (loading) {
					return;
				}
				loading = true;
				moreChildBtn.setText(R.string.child_load);
				// context must be a BaseActivity for this cast. getChildCom builds the runnable
				// from the server id, the post id and date, this comment's id, the page number,
				// the page size and the script callbacks.
				new Thread(((BaseActivity)context).getWebBinder().getChildCom(application.getServerId(),
						Util.getString(obj, "channel_brief_info_id"),
						Util.getString(obj, "channel_brief_info_date"),
						Util.getString(obj, "comment_id"),
						current, pagesize, script)).start();
			}
			
		});
	}

	@Override
	public void bindView() {
		nameText = (TextView) bindViewById(R.id.name_text);
		timeText = (TextView) bindViewById(R.id.time_text);
		zanText = (TextView) bindViewById(R.id.zan_text);
		numText = (TextView) bindViewById(R.id.com_num_text);
		comText = (TextView) bindViewById(R.id.com_text);
		vLineLayout = (LinearLayout) bindViewById(R.id.v_line_layout);
		childLayout = (LinearLayout) bindViewById(R.id.child_layout);
		topLayout = (LinearLayout) bindViewById(R.id.top_layout);
		headIcon = (ImageView) bindViewById(R.id.head_icon);
		cenLine = (ImageView) bindViewById(R.id.cen_line);
		mainLayout = (RelativeLayout) bindViewById(R.id.main_layout);
		// bindData and bindListener dereference popView and moreChildBtn, so bindView must run
		// before either of them.
		popView = new PopView(context, obj, zanText,false);
		moreChildBtn = new MoreChildBtn(context);
	}

	private void setHead(){
		startThread(new Runnable() {
			public void run() {
				final File file = ImageUtil.setHeadIamge(Util.getString(obj, "uid"),Util.getString(obj, "avatar_url"));
				handler.post(new Runnable() {
					public void run() {
						if (file == null) {
							headIcon.setImageBitmap(Util.getDefaultHeadImage(context));
						}else {
							query.id(headIcon).image(file,width(40));
						}
					}
				});
			}
		});
	}
}
