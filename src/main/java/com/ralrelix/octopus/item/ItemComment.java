/*
 * Top-level comment row bound from one JSON object. The constructor stores the data and clears the
 * popup flag before setContentView triggers bindView, bindData and bindListener. The name, time,
 * content and praise views are bound with horizontal scaling, so their fixed XML sizes grow with
 * screen width. Tapping the row toggles a PopView popup, and the avatar is loaded on a worker
 * thread and posted back through the Handler.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.view.PopView;
import com.ralrelix.pdm.util.DateUtil;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Util;

import java.io.File;

import org.json.JSONObject;

public class ItemComment extends Item {
    private TextView contentext;
    /**
     * Bound to the constructing thread's Looper, so avatar updates land on that thread.
     */
    private Handler handler = new Handler();
    private ImageView img;
    private boolean isDialogShow;
    private JSONObject data;
    private LinearLayout mainLayout;
    private TextView nicktext;
    private PopView popView;
    private AQuery query;
    private TextView timetext;
    private TextView zantext;

    public ItemComment(Context context, JSONObject data) {
        super(context);
        this.data = data;
        this.isDialogShow = false;
        setContentView(R.layout.item_comment);
    }

    public void bindData() {
        setHead();
        this.nicktext.setText(Util.getString(this.data, "name"));
        this.timetext.setText(DateUtil.countTimeByMin(DateUtil.newDate("yyyy-MM-dd HH:mm:ss"), Util.getString(this.data, "comment_date")));
        this.contentext.setText(Util.getString(this.data, "comment_content"));
        // Shows the count followed by the praise string; a count of zero or less hides the view.
        this.zantext.setText(Util.getInt(this.data, "prop_num") + this.res.getString(R.string.praise));
        if (Util.getInt(this.data, "prop_num") > 0) {
            this.zantext.setVisibility(View.VISIBLE);
        } else {
            this.zantext.setVisibility(View.GONE);
        }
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
                // Offsets centre the popup over the row and lift it so its bottom overlaps the
                // row's top by 10 px, e.g. row 80 and popup 50 give y = -120.
                popView.popupWindow.showAsDropDown(mainLayout, (mainLayout.getWidth() - popView.popupWindow.getWidth()) / 2, ((-mainLayout.getHeight()) - popView.popupWindow.getHeight()) + 10);
            }
        });
    }

    public void bindView() {
        // Created here, ahead of bindData, so the work that setHead posts can use it.
        this.query = new AQuery(this.context);
        this.img = (ImageView) bindViewById(R.id.head_img);
        this.nicktext = (TextView) bindViewByHorizontalAdapteId(R.id.nick_text);
        this.timetext = (TextView) bindViewByHorizontalAdapteId(R.id.time_text);
        this.contentext = (TextView) bindViewByHorizontalAdapteId(R.id.content_text);
        this.zantext = (TextView) bindViewByHorizontalAdapteId(R.id.zan_text);
        // The praise view and data are handed to PopView; the true flag differs from the
        // child-comment row, which passes false.
        this.popView = new PopView(this.context, this.data, this.zantext, true);
        this.mainLayout = (LinearLayout) bindViewById(R.id.main_layout);
    }

    private void setHead() {
        startThread(new Runnable() {
            public void run() {
                final File file = ImageUtil.setHeadIamge(Util.getString(data, "uid"), Util.getString(data, "avatar_url"));
                handler.post(new Runnable() {
                    public void run() {
                        if (file == null) {
                            img.setImageBitmap(Util.getDefaultHeadImage(context));
                        } else {
                            query.id(img).image(file, width(40));
                        }
                    }
                });
            }
        });
    }
}
