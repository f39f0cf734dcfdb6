/*
 * Simple row showing an app name: the constructor inflates item_app, and bindView binds the name
 * text and the frame layout, whose size it fixes in code; bindData and bindListener add nothing.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrelix.octopus.R;

public class ItemApp extends Item {
    private TextView text;
    private FrameLayout layout;

    public ItemApp(Context context) {
        super(context);
        setContentView(R.layout.item_app);
    }

    public void bindData() {
    }

    public void bindListener() {
    }

    public void bindView() {
        text = (TextView) bindViewById(R.id.app_name_text);
        layout = (FrameLayout) bindViewById(R.id.app_layout);
        // Replaces the XML params with full width and a height of 44 scaled by density.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, density(44));
        layout.setLayoutParams(lp);
    }

    /**
     * Valid only after the constructor has bound text.
     */
    public void setText(String str) {
        text.setText(str);
    }
}
