/*
 * Footer row that reuses the list header layout and, in bindData, replaces the refresh label with
 * the child_load string. The added and show flags are plain state set and read by the caller;
 * nothing in this class changes them.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.widget.TextView;

import com.ralrelix.octopus.R;
import com.ralrelix.octopus.listener.CallBack;

public class ItemFooter extends Item {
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

    public ItemFooter(Context context) {
        super(context);
        setContentView(R.layout.layout_item_listview_header);
    }

    public void startRefresh(CallBack inter) {
    }

    public void bindView() {
    }

    public void bindData() {
        ((TextView) bindViewById(R.id.refresh)).setText(this.res.getText(R.string.child_load));
    }

    public void bindListener() {
    }
}
