/*
 * Renders one of the user's own comments as a list row: author name, time since posting, praise
 * count, comment text and the title of the post it belongs to. bindView looks up the views,
 * bindData fills them, and bindListener wires a long press and a title tap. The avatar is resolved
 * on a background thread and applied through a Handler. A long press asks for confirmation and
 * then broadcasts a delete request carrying the comment JSON. A title tap opens ContentActivity
 * for that post.
 */
package com.ralrelix.octopus.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrelix.octopus.ContentActivity;
import com.ralrelix.octopus.PersonActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.DateUtil;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Util;

import java.io.File;

import org.json.JSONObject;

public class ItemMyComment extends Item {

	private JSONObject obj;
	private TextView nameText;
	private TextView timeText;
	private TextView zanText;
	private TextView comText;
	private TextView titleText;
	
	private LinearLayout vLineLayout;
	private ImageView headIcon;
	private RelativeLayout mainLayout;

	/**
	 * Created with the instance, so it is bound to the constructing thread's Looper; setHead's
	 * background work posts its view update back through it.
	 */
	private Handler handler = new Handler();
	private AQuery query;
	
	private Context context;
	
	/**
	 * obj is stored before setContentView, because every bind method reads it.
	 */
	public ItemMyComment(Context context, JSONObject obj) {
		super(context);
		this.context = context;
		this.obj = obj;
		query = new AQuery(context);
		setContentView(R.layout.item_my_comment);
	}
	
	@Override
	public void bindData() {
		setHead();
		nameText.setText(Util.getString(obj, "name"));
		// The current time, formatted with the same "yyyy-MM-dd HH:mm:ss" pattern, and the raw
		// comment_date string both go to DateUtil.countTimeByMin to produce the time label.
		timeText.setText(DateUtil.countTimeByMin(DateUtil.newDate("yyyy-MM-dd HH:mm:ss"), Util.getString(obj, "comment_date")));
		// The count and the praise string are joined, so prop_num 3 gives "3" followed by that
		// string. The text is set even at zero, but the branch below then hides the view.
		zanText.setText(new StringBuilder().append(Util.getInt(obj, "prop_num")).append(res.getString(R.string.praise)));
		if (Util.getInt(obj, "prop_num") > 0) {
			zanText.setVisibility(View.VISIBLE);
		}else {
			zanText.setVisibility(View.GONE);
		}
		comText.setText(Util.getString(obj, "comment_content"));
		titleText.setText(Util.getString(obj, "channel_brief_info_title"));
		// The connector line is always hidden here, since this row never shows child comments.
		vLineLayout.setVisibility(View.GONE);
	}

	@Override
	public void bindListener() {
		mainLayout.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(res.getText(R.string.is_del_current_comment));
				builder.setPositiveButton(res.getText(R.string.del), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Confirming sends DELETE to PersonActivity, with the whole comment JSON
						// as the "obj" extra.
						Broad.send(context, PersonActivity.class, PersonActivity.DELETE, "obj", obj.toString());
						builder.create().dismiss();
					}
				});
				builder.setNegativeButton(res.getText(R.string.cannel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						builder.create().dismiss();
					}
				});
				builder.create().show();
				// Returning false leaves the long press unconsumed, so the framework may still
				// treat the touch as an ordinary click afterwards.
				return false;
			}
		});
		titleText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the post's id, title and date are copied into the extra that
				// ContentActivity receives.
				JSONObject data = new JSONObject();
				Util.putString(data, "channel_brief_info_id", Util.getString(obj, "channel_brief_info_id"));
				Util.putString(data, "channel_brief_info_title", Util.getString(obj, "channel_brief_info_title"));
				Util.putString(data, "channel_brief_info_date", Util.getString(obj, "channel_brief_info_date"));
				Intent intent = new Intent(context, ContentActivity.class);
				// NEW_TASK allows startActivity from a non-Activity context. The transition call
				// that follows casts context to Activity, though, so the context must be an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", data.toString());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
	}

	@Override
	public void bindView() {
		nameText = (TextView) bindViewById(R.id.name_text);
		timeText = (TextView) bindViewById(R.id.time_text);
		zanText = (TextView) bindViewById(R.id.zan_text);
		comText = (TextView) bindViewById(R.id.com_text);
		vLineLayout = (LinearLayout) bindViewById(R.id.v_line_layout);
		headIcon = (ImageView) bindViewById(R.id.head_icon);
		mainLayout = (RelativeLayout) bindViewById(R.id.main_layout);
		titleText = (TextView) bindViewById(R.id.title_text);
	}
	
	private void setHead(){
		startThread(new Runnable() {
			public void run() {
				// Runs off the main thread. A null file means no avatar could be produced, and the
				// posted runnable then falls back to the default head image.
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
