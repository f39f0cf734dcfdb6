/*
 * A tappable "more replies" row. It exposes only a click hook on its outer layout and a label
 * setter, and ItemParentComment drives both.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelix.octopus.R;

public class MoreChildBtn extends Item {

	private TextView text;
	private LinearLayout mainLayout;

	public MoreChildBtn(Context context) {
		super(context);
		setContentView(R.layout.more_child_btn);
	}
	
	@Override
	public void bindData() {
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void bindView() {
		mainLayout = (LinearLayout) bindViewById(R.id.more_layout);
		text = (TextView) bindViewById(R.id.text);
	}

	public void setlayoutListener(View.OnClickListener l){
		mainLayout.setOnClickListener(l);
	}
	
	/**
	 * Takes a string resource id, which lets callers switch between the more_child and child_load
	 * labels.
	 */
	public void setText(int id){
		text.setText(id);
	}
	
}
