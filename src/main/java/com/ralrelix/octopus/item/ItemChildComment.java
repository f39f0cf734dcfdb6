/*
 * Child-comment row filled from one JSON object. The constructor stores the object, the touch
 * listener and an AQuery before setContentView, because bindView, bindData and bindListener read
 * them during that call. Tapping the row toggles a PopView popup built over the praise text, and
 * the avatar is fetched on a worker thread and applied through a Handler.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.view.PopView;
import com.ralrelix.pdm.util.DateUtil;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Util;

import java.io.File;

import org.json.JSONObject;

public class ItemChildComment extends Item {
    private TextView comText;
    /**
     * Created on the constructing thread, so posted avatar updates run on that thread's Looper;
     * the item must be built on a thread that has one, normally the UI thread.
     */
    private Handler handler = new Handler();
    private ImageView headIcon;
    /**
     * Tracks whether the click handler last opened the popup; only that handler flips it.
     */
    private boolean isDialogShow = false;
    private LinearLayout btmVLineLayout;
    private RelativeLayout mainLayout;
    private TextView nameText;
    private JSONObject obj;
    private View.OnTouchListener listener;
    private PopView popView;
    private AQuery query;
    private TextView timeText;
    private TextView zanText;

    public ItemChildComment(Context context, JSONObject obj, View.OnTouchListener listener) {
        super(context);
        this.obj = obj;
        this.listener=listener;
        query = new AQuery(context);
        setContentView(R.layout.item_child_com);
    }

    public void bindData() {
        this.nameText.setText(Util.getString(this.obj, "name"));
        this.timeText.setText(DateUtil.countTimeByMin(DateUtil.newDate("yyyy-MM-dd HH:mm:ss"), Util.getString(this.obj, "comment_date")));
        // The count is placed before the praise string, e.g. 5 followed by that text.
        this.zanText.setText(Util.getInt(this.obj, "prop_num") + this.res.getString(R.string.praise));
        if (Util.getInt(this.obj, "prop_num") > 0) {
            // The count is shown only when it is positive.
            this.zanText.setVisibility(View.VISIBLE);
        } else {
            this.zanText.setVisibility(View.GONE);
        }
        this.comText.setText(Util.getString(this.obj, "comment_content"));
        // A value of 1 hides the bottom line; any other value leaves the layout's default
        // visibility.
        if (Util.getInt(this.obj, "show_btn_v_line") == 1) {
            this.btmVLineLayout.setVisibility(View.GONE);
        }
        setHead();
    }

    public void bindListener() {
        this.mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDialogShow) {
                    popView.popupWindow.dismiss();
                    isDialogShow = false;
                    return;
                }
                isDialogShow = true;
                // showAsDropDown places the popup below the row, so the offsets centre it
                // horizontally and lift it above: for a row 100 high and a popup 60 high, y is
                // -100-60+10 = -150, leaving the popup's bottom 10 px over the row's top.
                popView.popupWindow.showAsDropDown(mainLayout, (mainLayout.getWidth() - popView.popupWindow.getWidth()) / 2, ((-mainLayout.getHeight()) - popView.popupWindow.getHeight()) + 10);
            }
        });
        this.mainLayout.setOnTouchListener(listener);
    }

    public void bindView() {
        this.nameText = (TextView) bindViewById(R.id.name_text);
        this.timeText = (TextView) bindViewById(R.id.time_text);
        this.zanText = (TextView) bindViewById(R.id.zan_text);
        this.comText = (TextView) bindViewById(R.id.com_text);
        this.btmVLineLayout = (LinearLayout) bindViewById(R.id.btm_v_line_layout);
        this.headIcon = (ImageView) bindViewById(R.id.head_icon);
        this.mainLayout = (RelativeLayout) bindViewById(R.id.main_layout);
        this.popView = new PopView(this.context, this.obj, this.zanText, false);
    }

    private void setHead() {
        startThread(new Runnable() {
            public void run() {
                // The avatar file lookup by uid and URL runs off the UI thread; a null result
                // selects the default head image.
                final File file = ImageUtil.setHeadIamge(Util.getString(obj, "uid"), Util.getString(obj, "avatar_url"));
                handler.post(new Runnable() {
                    public void run() {
                        if (file == null) {
                            headIcon.setImageBitmap(Util.getDefaultHeadImage(context));
                        } else {
                            query.id(headIcon).image(file, width(40));
                        }
                    }
                });
            }
        });
    }
}
