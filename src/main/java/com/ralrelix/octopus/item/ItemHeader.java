/*
 * Header row inflating the list header layout with no extra binding; the added and show flags are
 * plain state kept for the caller, which alone sets and reads them.
 */
package com.ralrelix.octopus.item;

import android.content.Context;

import com.ralrelix.octopus.R;

public class ItemHeader extends Item {
    private boolean added;
    private boolean show;

    public boolean isShow() {
        return this.show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean hasAdded() {
        return this.added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public ItemHeader(Context context) {
        super(context);
        setContentView(R.layout.layout_item_listview_header);
    }

    public void bindView() {
    }

    public void bindData() {
    }

    public void bindListener() {
    }
}
