/*
 * A row showing the channel_brief_info_title of the given JSON object. No listeners are bound.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.octopus.R;
import com.ralrelix.pdm.util.Util;

import org.json.JSONObject;

public class ItemZan extends Item {

	private JSONObject obj;
	private boolean canDelete;
	private boolean isLong = false;
	private Context context;
	private TextView text;
	private RelativeLayout mainLayout;
	
	/**
	 * The fields are assigned before setContentView, because bindData reads obj.
	 */
	public ItemZan(Context context,JSONObject obj,boolean canDelete) {
		super(context);
		this.context = context;
		this.obj = obj;
		this.canDelete  = canDelete;
		setContentView(R.layout.item_myzan);

	}
	
	@Override
	public void bindData() {
		text.setText(Util.getString(obj, "channel_brief_info_title"));
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void bindView() {
		mainLayout = (RelativeLayout) bindViewById(R.id.main_layout);
		text = (TextView) bindViewById(R.id.text);
	}

}
