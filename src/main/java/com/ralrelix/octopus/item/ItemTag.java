/*
 * A row for one tag, with a name and a toggle button. The button's icon comes from state: 0 draws
 * the add icon, 1 the delete icon and 2 the selected icon. Any other value leaves the background
 * as it is. A button tap broadcasts an add or delete request carrying the tag name and index. It
 * goes to ListActivity when isList is true, otherwise to CoreActivity.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrelix.octopus.CoreActivity;
import com.ralrelix.octopus.ListActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.pdm.Broad;

public class ItemTag extends Item {

	private boolean isList = true;
	
	private TextView nametext;
	
	private Button switchbtn;
	
	private FrameLayout layout;
	
	private int state;
	
	/**
	 * The tag's position, sent with every broadcast so the receiver can tell which row was tapped.
	 */
	public int index;
	
	public ItemTag(Context context,int state,int index) {
		super(context);
		this.state = state;
		this.index = index;
		setContentView(R.layout.item_tag);
	}
	
	@Override
	public void bindData() {
		if (state == 0) {
			switchbtn.setBackgroundResource(R.drawable.liebiao_tianjia);
		}
		if (state == 1) {
			switchbtn.setBackgroundResource(R.drawable.liebiao_shanchu);
		}
		if (state == 2) {
			switchbtn.setBackgroundResource(R.drawable.liebiao_xuanzhong);
		}
	}

	@Override
	public void bindListener() {
		switchbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The static ListActivity.taging flag is set to true before sending. Further taps
				// on any tag then do nothing until something resets it to false.
				if (ListActivity.taging==false) {
					ListActivity.taging = true;
					if (state==0) {
						if (isList) {
							Broad.send(context, ListActivity.class, ListActivity.ADD_MY_COUNT,new String[]{"name","index"}, new Object[]{getText(),index});
						}else {
							Broad.send(context, CoreActivity.class, CoreActivity.ADD_TAG,new String[]{"name","index"}, new Object[]{getText(),index});
						}
						// Only the field changes here; bindData is not called, so the icon stays
						// the same, but a later tap on this row sends a delete.
						state = 2;
					} else if (state==1||state==2) {
						if (isList) {
							Broad.send(context, ListActivity.class, ListActivity.DEL_MY_COUNT,new String[]{"name","index"}, new Object[]{getText(),index});
						}else {
							Broad.send(context, CoreActivity.class, CoreActivity.DEL_TAG,new String[]{"name","index"}, new Object[]{getText(),index});
						}
					}
				}
			}
		});
	}

	@Override
	public void bindView() {
		nametext = (TextView) bindViewById(R.id.tag_name_text);
		switchbtn = (Button) bindViewById(R.id.tag_switch_btn);
		layout = (FrameLayout) bindViewById(R.id.tag_layout);
		//密度问题
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				density(44));
		layout.setLayoutParams(params);
	}

	public void setText(String text){
		nametext.setText(text);
	}
	
	public String getText(){
		return nametext.getText().toString();
	}
	
	/**
	 * Redraws the icon immediately by rerunning bindData.
	 */
	public void setState(int state){
		this.state = state;
		bindData();
	}
	
	public void setList(boolean is){
		this.isList = is;
	}
	
	/**
	 * This listener is attached to the whole row. The toggle button keeps its own listener from
	 * bindListener.
	 */
	public void setOnClickListener(View.OnClickListener l){
		layout.setOnClickListener(l);
	}
}
