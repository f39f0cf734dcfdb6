/*
 * Builds a small popup offering three actions on one comment, described by the JSON object given
 * at construction: praise it, reply to it, or report it. The constructor inflates the popup layout
 * and wires each action to a click listener that reads fields from that same object and then
 * dismisses the window. Praising passes a web call to a new thread, and its answer comes back
 * through the script callback, which raises the count shown in the caller's text view. Replying
 * broadcasts the reply target to the comment screen and, when isjc is true, also opens the fast
 * reply screen.
 */
package com.ralrelix.octopus.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.CommentActivity;
import com.ralrelix.octopus.FastReplyActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.octopus.sql.Sqlite;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Util;

import org.json.JSONObject;

public class PopView {

	public PopupWindow popupWindow;
	private TextView zanText;
	private TextView replyText;
	private TextView warnText;
	private RelativeLayout layout;
	private Context context;
	private ListView listview;
	private Sqlite lite;
	private WebBinder binder;
	private TextView parentZanText;
	private boolean isjc;
	private Resources res;

	/**
	 * The context must be an Activity when isjc is true, because the reply action casts it to set
	 * a transition. parentZanText is the caller's counter that a successful praise updates.
	 */
	public PopView(Context context, JSONObject obj, TextView parentZanText,
			boolean isjc) {
		this.context = context;
		this.parentZanText = parentZanText;
		this.isjc = isjc;
		res = this.context.getResources();
		init(obj);
	}

	private View init(final JSONObject obj) {
		binder = new WebBinder();
		lite = new Sqlite(context);

		View root = LayoutInflater.from(context).inflate(
				R.layout.pop_window, null);
		zanText = (TextView) root.findViewById(R.id.zan_text);
		replyText = (TextView) root.findViewById(R.id.reply_text);
		warnText = (TextView) root.findViewById(R.id.warn_text);
		layout = (RelativeLayout) root.findViewById(R.id.layout);

		popupWindow = new PopupWindow(root);
		
		// A background together with outside-touchable lets a touch outside the window dismiss it.
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kong));
		popupWindow.setOutsideTouchable(true);
		// The window takes the size declared for the inner layout rather than measuring the
		// inflated view.
		popupWindow.setWidth(layout.getLayoutParams().width);
		popupWindow.setHeight(layout.getLayoutParams().height);

		zanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The value from binder.zan, built from the local account's server id and the
				// comment's fields, is handed to a new thread and started. The outcome is reported
				// to script, so the popup is dismissed without waiting.
				new Thread(
						binder.zan(
								lite.selectAccout().getServerid(),
								Util.getString(obj, "decomment_id"),
								Util.getString(obj, "channel_brief_info_date"),
								Util.getString(obj, "channel_brief_info_id"),
								Util.getString(obj, "comment_id"),
								Util.getString(obj, "uid"), 1, "", script))
						.start();
				popupWindow.dismiss();
			}
		});

		replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						FastReplyActivity.class);
				JSONObject js = new JSONObject();
				Util.putString(js, "name", Util.getString(obj, "name"));

				// When decomment_id is "0", the comment's own comment_id is used instead, e.g.
				// decomment_id "0" with comment_id "57" sends "57".
				String decom = Util.getString(obj, "decomment_id");
				if (decom.equals("0")) {
					decom = Util.getString(obj, "comment_id");
				}

				Util.putString(js, "decomment_id", decom);
				Util.putString(js, "channel_brief_info_date",
						Util.getString(obj, "channel_brief_info_date"));
				Util.putString(js, "channel_brief_info_id",
						Util.getString(obj, "channel_brief_info_id"));
				// In the same way, a byuid of "0" falls back to the uid field.
				String byuid = Util.getString(obj, "byuid");
				if (byuid.equals("0")) {
					byuid = Util.getString(obj, "uid");
				}
				Util.putString(js, "byuid", byuid);

				// The broadcast goes out whether or not isjc is set; only the screen launch below
				// depends on it.
				Broad.send(context, CommentActivity.class, CommentActivity.SEND_POP, "js",
						js.toString());
				if (isjc) {
					intent.putExtra("data", js.toString());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_bottom_in, R.anim.slide_static);
				}
				popupWindow.dismiss();
			}
		});

		warnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(context,
						R.string.report,2000).show();
				popupWindow.dismiss();
			}
		});

		return root;
	}

	private Script script = new Script() {
		@Override
		public boolean onResult(String method, String msg, JSONObject result) {
			// method carries the status: "0" is success, "-1" shows the network error text, and
			// any other value shows msg as given.
			if (method.equals("0")) {
				// The counter text must be a number followed by exactly one character. That last
				// character is cut, the number is parsed and raised by one, and the praise string
				// is appended, so "12" plus one trailing character becomes 13 followed by that
				// string. Any other shape makes parseInt throw.
				String text = parentZanText.getText().toString();
				parentZanText.setVisibility(View.VISIBLE);
				parentZanText.setText((Integer.parseInt(text
								.substring(0, text.length() - 1)) + 1)
						+ res.getString(R.string.praise));
				Toast.makeText(context,
						R.string.success_praise, 2000).show();
			} else if (method.equals("-1")) {
				Toast.makeText(context,
						R.string.network_error, 2000)
						.show();
			} else {
				Toast.makeText(context, msg, 2000).show();
			}
			return false;
		}
	};

}
