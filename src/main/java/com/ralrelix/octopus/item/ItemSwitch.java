/*
 * A fixed-height row holding one text label, with nothing to bind and no listeners. Callers set
 * its text and can run an animation on the whole row.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrelix.octopus.R;

public class ItemSwitch extends Item {

	private TextView text;
	
	private FrameLayout layout;

	public ItemSwitch(Context context) {
		super(context);
		setContentView(R.layout.item_switch);
	}
	
	@Override
	public void bindData() {
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void bindView() {
		text = (TextView) bindViewById(R.id.text);
		layout = (FrameLayout) bindViewById(R.id.layout);
		// FILL_PARENT width and height(64) replace the frame's layout parameters.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				height(64));
		layout.setLayoutParams(params);
	}

	public void setText(String html){
		text.setText(html);
	}
	
	public void startAnimation(Animation anim){
		getBase().startAnimation(anim);
	}
}
