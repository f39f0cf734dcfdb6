/*
 * Feed row built from one JSON object. setContentView binds every child view, then bindData fills
 * the recommend icon, up to three tags, title, source, praise and comment counts, and picks a body
 * by resourcetype. Text bodies are trimmed and converted to half-width characters. Image bodies
 * are fetched on a worker thread, measured by decoding only their bounds, and sized on the UI side
 * to keep their aspect ratio. The Handler posts each image result back to the thread that built
 * the item.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrelix.octopus.Const;
import com.ralrelix.octopus.R;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemList extends Item {
    private TextView cntext;
    private Handler handler = new Handler();
    private ImageView img;
    private FrameLayout imgLayout;
    private ImageView imgicon;
    private JSONObject data;
    private TextView fromtext;
    private TextView pltext;
    private AQuery query;
    private TextView tagtext;
    private ImageView tjIcon;
    private TextView titletext;
    private ImageView plImg;
    private ImageView zanImg;
    private TextView zantext;

    public ItemList(Context context, JSONObject data) {
        super(context);
        this.data = data;
        setContentView(R.layout.item_list);
    }

    public void bindData() {
        String str = "";
        setTJIcon(Util.getString(this.data, "tip_img_url"));
        // Tags are joined with at most three entries; e.g. tags A and B build "A · B · ", and the
        // trailing three-character separator is cut to give "A · B". No tags leave the tag text as
        // the layout has it.
        JSONArray array = Util.getJsonArray(this.data, "tags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (i == 3) {
                    break;
                }
                str = str + Util.getString(Util.getJsonObject(array, i), "channel_info_id") + " · ";
            }
            if (str.length() > 0) {
                setTag(str.substring(0, str.length() - 3));
            }
        }
        setTitle(Util.getString(this.data, "channel_brief_info_title"));
        setFrom(Util.getString(this.data, "content_from"));
        setZan(Util.getInt(this.data, "prop_num"));
        setPingLun(Util.getInt(this.data, "comment_num"));
        String resourcetype = Util.getString(this.data, "resourcetype");
        // Only text, img and icon are handled; any other type leaves the body views in their
        // layout state.
        if (resourcetype.equals("text")) {
            setContent(Util.getString(this.data, "channel_brief_info_content"));
        } else if (resourcetype.equals("img")) {
            setImg(Util.getString(this.data, "img_url"));
        } else if (resourcetype.equals("icon")) {
            setImg(Util.getString(this.data, "img_url"));
            String iconType = Util.getString(this.data, "icon_type");
            // Both checks run independently; an unrecognised icon type keeps the layout's
            // background but is still shown.
            if (iconType.equals("video")) {
                this.imgicon.setBackgroundResource(R.drawable.shipin);
            }
            if (iconType.equals("imgs")) {
                this.imgicon.setBackgroundResource(R.drawable.tuzu);
            }
            this.imgicon.setVisibility(View.VISIBLE);
        }
    }

    public void bindListener() {
    }

    public void bindView() {
        this.query = new AQuery(this.context);
        this.cntext = (TextView) bindViewById(R.id.content_simple_text);
        this.tagtext = (TextView) bindViewById(R.id.content_tag_text);
        this.titletext = (TextView) bindViewById(R.id.content_title_text);
        this.fromtext = (TextView) bindViewById(R.id.content_from_text);
        this.zantext = (TextView) bindViewById(R.id.content_zan_text);
        this.pltext = (TextView) bindViewById(R.id.content_pl_text);
        this.img = (ImageView) bindViewById(R.id.content_img);
        this.imgicon = (ImageView) bindViewById(R.id.content_img_icon);
        this.plImg = (ImageView) bindViewById(R.id.pl_img);
        this.zanImg = (ImageView) bindViewById(R.id.zan_img);
        this.imgLayout = (FrameLayout) bindViewById(R.id.img_layout);
        this.tjIcon = (ImageView) bindViewById(R.id.tuijian_icon);
    }

    /**
     * Only the text body receives the listener, not the images or the row.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.cntext.setOnClickListener(listener);
    }

    public void setTag(String tag) {
        this.tagtext.setText(tag);
    }

    public void setTitle(String tsg) {
        this.titletext.setText(tsg);
    }

    public void setFrom(String tsg) {
        this.fromtext.setText(tsg);
    }

    public void setZan(int size) {
        // Zero hides both the icon and the number; the text is set in every case.
        if (size == 0) {
            this.zanImg.setVisibility(View.GONE);
            this.zantext.setVisibility(View.GONE);
        } else {
            this.zanImg.setVisibility(View.VISIBLE);
            this.zantext.setVisibility(View.VISIBLE);
        }
        this.zantext.setText(String.valueOf(size));
    }

    public void setPingLun(int size) {
        if (size == 0) {
            this.plImg.setVisibility(View.GONE);
            this.pltext.setVisibility(View.GONE);
        } else {
            this.plImg.setVisibility(View.VISIBLE);
            this.pltext.setVisibility(View.VISIBLE);
        }
        this.pltext.setText(String.valueOf(size));
    }

    public void setContent(String text) {
        // Trimming happens before conversion, so full-width spaces at the ends survive trim and
        // then become ASCII spaces.
        this.cntext.setText(toDBC(text.trim()));
        this.cntext.setVisibility(View.VISIBLE);
    }

    // converts full-width characters to their half-width forms
    private final String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The one separately tested value becomes an ASCII space; it lies outside the shifted
            // range.
            if (c[i] == 12288) {
                c[i] = ' ';
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public void setImg(final String url) {
        // The containers become visible at once; the image size is set later, once its bounds are
        // known.
        this.imgLayout.setVisibility(View.VISIBLE);
        this.img.setVisibility(View.VISIBLE);
        startThread(new Runnable() {
            public void run() {
                final File file = ImageUtil.setImage(url, Const.PATH_CACHE_PIC_LOW);
                final BitmapFactory.Options opt = new BitmapFactory.Options();
                // Only the dimensions are read into opt; no pixel memory is allocated for this
                // decode.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                handler.post(new Runnable() {
                    public void run() {
                        // A zero dimension selects the default drawable at a 536 by 292
                        // proportion: width(268) on a 640-wide screen is 536, so the height is
                        // 292.
                        if (opt.outHeight == 0 || opt.outWidth == 0) {
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width(268), (width(268) * 292) / 536);
                            img.setLayoutParams(lp);
                            query.id(img).image(R.drawable.bian_default);
                            return;
                        }
                        // Height follows the image's aspect ratio: at width 536, an 800 by 600
                        // image gets 536 * 600 / 800 = 402.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width(268), (width(268) * opt.outHeight) / opt.outWidth);
                        img.setLayoutParams(lp);
                        query.id(img).image(file, width(268));
                    }
                });
            }
        });
    }

    public void setTJIcon(final String url) {
        // A null or empty URL hides the icon without starting a thread.
        if (url == null || url.equals("")) {
            this.tjIcon.setVisibility(View.GONE);
        } else {
            this.tjIcon.setVisibility(View.VISIBLE);
            startThread(new Runnable() {
                public void run() {
                    final File file = ImageUtil.setImage(url, Const.PATH_CACHE_PIC_LOW);
                    final BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    handler.post(new Runnable() {
                        public void run() {
                            if (opt.outHeight == 0 || opt.outWidth == 0) {
                                tjIcon.setVisibility(View.GONE);
                                return;
                            }
                            // Width is width(26) and height keeps the aspect ratio, e.g. 26 wide
                            // on a 320-wide screen makes a 40 by 20 icon 13 high; a zero dimension
                            // hides the icon instead.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width(26), (width(26) * opt.outHeight) / opt.outWidth);
                            tjIcon.setLayoutParams(lp);
                            query.id(tjIcon).image(file, width(26));
                        }
                    });
                }
            });
        }
    }
}
