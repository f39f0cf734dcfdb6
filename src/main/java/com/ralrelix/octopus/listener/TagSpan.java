/*
 * Clickable text span that finishes the hosting activity, which requires the context to be an
 * Activity, and opens ListPage at the front with url as the "name" value. Drawing applies the
 * optional color string and the underline flag.
 */
package com.ralrelix.octopus.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralrelix.octopus.page.ListPage;
import com.ralrelix.octopus.page.Page;
import com.ralrelix.octopus.page.PageHolder;

public class TagSpan extends ClickableSpan{
	
	private Context context;
	private String color;
	private String url;
	private boolean isUnderLine;
	
	public TagSpan(Context context , String url , String color , boolean isUnderLine){
		this.context = context;
		this.url = url;
		this.color = color;
		this.isUnderLine = isUnderLine;
	}
	
	@Override
	public void onClick(View widget) {
		
		((Activity)context).finish();
		Page.start(context, ListPage.class, PageHolder.FRONT, new String[]{"name"}, new Object[]{url});
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// A null color keeps the paint's current color; an unparseable string makes
		// Color.parseColor throw.
		if(color != null)
		ds.setColor(Color.parseColor(color));
		ds.setUnderlineText(isUnderLine);
	}

}
