/*
 * A list row inflated from widget_music. It has two text fields filled by setMusic and setName,
 * four public image views, and an upper and a lower section. The lower section starts hidden and
 * is toggled by clicks on xiala_img, and updown records its state per instance.
 */
package com.ralrelix.octopus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelix.octopus.R;

public class MusicItem extends LinearLayout{
	private TextView music_tv, name_tv;
	/**
	 * These are public so that callers can attach their own click handling to each row action.
	 */
	public ImageView xiala_img, cailing_img, quanqu_img, lingsheng_img;
	private LinearLayout layout_shang, layout_xia;
	
	public MusicItem(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_music, this);
		music_tv = (TextView) findViewById(R.id.music_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		xiala_img = (ImageView) findViewById(R.id.xiala_img);
		cailing_img = (ImageView) findViewById(R.id.cailing_img);
		quanqu_img = (ImageView) findViewById(R.id.quanqu_img);
		lingsheng_img = (ImageView) findViewById(R.id.lingsheng_img);
		layout_shang = (LinearLayout) findViewById(R.id.layout_shang);
		layout_xia = (LinearLayout) findViewById(R.id.layout_xia);
		// Both constructors start with the lower section collapsed, matching updown's initial
		// false.
		layout_xia.setVisibility(View.GONE);
		
		// the same toggle as the layout constructor's
		xiala_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updown = !updown;
				layout_xia.setVisibility(updown ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	public MusicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_music, this);
		music_tv = (TextView) findViewById(R.id.music_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		xiala_img = (ImageView) findViewById(R.id.xiala_img);
		cailing_img = (ImageView) findViewById(R.id.cailing_img);
		quanqu_img = (ImageView) findViewById(R.id.quanqu_img);
		lingsheng_img = (ImageView) findViewById(R.id.lingsheng_img);
		layout_shang = (LinearLayout) findViewById(R.id.layout_shang);
		layout_xia = (LinearLayout) findViewById(R.id.layout_xia);
		layout_xia.setVisibility(View.GONE);
		
		xiala_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!updown){
					layout_xia.setVisibility(View.VISIBLE);
					updown = true;
				}else{
					layout_xia.setVisibility(View.GONE);
					updown = false;
				}
			}
		});
	}

	/**
	 * Field initializers run before the constructor bodies, so this is false when the click
	 * listeners are attached.
	 */
	private boolean updown = false;
	
	/**
	 * The two setters only fill the inflated text views; they work with either constructor,
	 * because both run the same lookups.
	 */
	public void setMusic(String text) {
		music_tv.setText(text);
	}
	
	public void setName(String text) {
		name_tv.setText(text);
	}
	
}
