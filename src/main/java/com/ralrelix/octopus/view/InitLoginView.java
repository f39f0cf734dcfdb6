/*
 * Entry login page with a headline, a subline, a go link, a hint text and three login areas
 * (account, Sina and QQ). bindData positions these texts in code, scaling margins by PDM.SCALE_Y
 * and text sizes by the smaller of the two scale factors. Click handling is supplied from outside
 * through the four setters.
 */
package com.ralrelix.octopus.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralrelix.octopus.R;
import com.ralrelix.pdm.PDM;

/**
 * 初始化登陆
 */
public class InitLoginView extends MyView {
	private TextView topTextview;
	private TextView midTextview;
	
	private LinearLayout goLayout;//去
	private TextView goTextView;//去
	private TextView choiceTextView;//随便选选选选
	
	private RelativeLayout loginLayout;//登陆
	private RelativeLayout sinaLayout;//登陆
	private RelativeLayout qqLayout;//登陆
	public InitLoginView(Context context) {
		super(context);
		setContentView(R.layout.view_init_login);
	}
	
	@Override
	public void bindData() {
		float f;
		// The smaller scale factor keeps text from outgrowing the tighter axis; with SCALE_X 1.5
		// and SCALE_Y 2.0, f is 1.5 and the headline size is 42.
		if(PDM.SCALE_X >= PDM.SCALE_Y){
			f = PDM.SCALE_Y;
		}else{
			f = PDM.SCALE_X;
		}
		// New params replace the ones from the layout, so the rules here override the XML position
		// of the headline.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.topMargin = (int)(87*PDM.SCALE_Y);
		topTextview.setLayoutParams(lp);
		topTextview.setTextSize(28*f);
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The subline is placed below the headline by id, so it follows wherever the headline
		// lands.
		lp.addRule(RelativeLayout.BELOW, R.id.top_textview);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = (int)(27*PDM.SCALE_Y);
		midTextview.setTextSize(24*f);
		midTextview.setLayoutParams(lp);
		midTextview.setTextColor(Color.argb(200, 0, 0, 0));
		
		goTextView.setTextColor(Color.argb(100, 255, 255, 255));
		goTextView.setTextSize(12*f);
		
		
		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The hint starts at half the screen height, for example 960 pixels on a 1920-tall screen,
		// regardless of the views above it.
		lp.topMargin = PDM.SCREEN_HEIGHT/2;
		choiceTextView.setLayoutParams(lp);
		choiceTextView.setTextSize(14*f);
		choiceTextView.setTextColor(Color.argb(255, 255, 255, 255));
		choiceTextView.setShadowLayer(1, 0, 1, Color.BLACK);
	}

	@Override
	public void bindListener() {
		
	}

	@Override
	public void bindView() {
		topTextview = (TextView) bindViewById(R.id.top_textview);
		midTextview = (TextView) bindViewById(R.id.top_mid_textview);
		goLayout = (LinearLayout) bindViewById(R.id.go_layout);
		goTextView = (TextView) bindViewById(R.id.go_textview);
		choiceTextView = (TextView) bindViewById(R.id.choice_textview);
		loginLayout = (RelativeLayout) bindViewById(R.id.login_btn_layout);
		sinaLayout = (RelativeLayout) bindViewById(R.id.login_sina_btn_layout);
		qqLayout = (RelativeLayout) bindViewById(R.id.login_qq_btn_layout);
	}
	
	/**
	 * The listener goes on goLayout, not goTextView, so a tap anywhere in that layout counts.
	 */
	public void  setGoListener(View.OnClickListener lis){
		goLayout.setOnClickListener(lis);
	}
	
	public void setLoginListener(View.OnClickListener lis){
		loginLayout.setOnClickListener(lis);
	}
	
	public void setSinaListener(View.OnClickListener lis){
		sinaLayout.setOnClickListener(lis);
	}
	
	public void setqqListener(View.OnClickListener lis){
		qqLayout.setOnClickListener(lis);
	}
	
}
