/*
 * Builds one inflated list row with a title, a description and an image button that flips between
 * an add state and a selected state on each tap; getState exposes the current choice to the list
 * that owns the row.
 */
package com.ralrelix.octopus.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.octopus.R;

public class InitItemView extends MyView {

	private TextView titleText;
	private TextView desText;
	private ImageView btn;
	private RelativeLayout mainLayout;
	/**
	 * Starts at 1, so every new row begins unselected.
	 */
	private int state = 1; // 1为添加，0为选中
	
	public InitItemView(Context context) {
		super(context);
		setContentView(R.layout.view_init_item);
	}

	@Override
	public void bindData() {
		
	}

	@Override
	public void bindListener() {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The background and state change together, so the icon always matches what
				// getState returns.
				if(state==0){
					btn.setBackgroundResource(R.drawable.init_add);
					state = 1;
				}else{
					btn.setBackgroundResource(R.drawable.init_sel);
					state = 0;
				}
			}
		});
	}

	@Override
	public void bindView() {
		titleText = (TextView) bindViewById(R.id.name_textview);
		desText = (TextView) bindViewById(R.id.des_textview);
		btn = (ImageView) bindViewById(R.id.btn_img);
		mainLayout = (RelativeLayout) bindViewById(R.id.main_layout);
	}
	
	
	public void setString(String title,String des){
		titleText.setText(title);
		desText.setText(des);
	}
	
	public void setBack(int id){
		mainLayout.setBackgroundResource(id);
		// Padding is cleared after the background is set, since a drawable background can bring
		// its own padding.
		mainLayout.setPadding(0, 0, 0, 0);
	}
	
	public int getState(){
		return state;
	}
}
