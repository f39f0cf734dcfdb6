/*
 * Builds one page of the setup flow from a JSON array: one InitItemView row per element, stacked
 * in a vertical layout under a title chosen by index. Rows are sized from the screen dimensions.
 * The first, last and middle rows get different backgrounds so the stack reads as one grouped box.
 * For index values other than 1 and 2, the page also gets an info line and a button that
 * broadcasts InitActivity.SET_TAG. addTag later gathers the JSON objects of every row the user
 * left selected.
 */
package com.ralrelix.octopus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralrelix.octopus.InitActivity;
import com.ralrelix.octopus.R;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * 初始化列表
 */
public class InitListView extends MyView {

	private LinearLayout mainLayout;
	private TextView titleText;
	private Context context;
	private JSONArray jsonArray;
	private int index;
	private InitItemView[] items;

	private List<String> nameList = new LinkedList<String>();

	/**
	 * The fields are assigned before setContentView because it runs bindData at once, and bindData
	 * reads context, jsonArray and index.
	 */
	public InitListView(Context context, JSONArray jsonArray, int index) {
		super(context);
		this.context = context;
		this.jsonArray = jsonArray;
		this.index = index;
		setContentView(R.layout.view_init_list);
	}

	@Override
	public void bindData() {
		// Every row and the title share this height; on a 1920-pixel-tall screen it is 240.
		int h = PDM.SCREEN_HEIGHT / 8;
		titleText.getLayoutParams().height = h;
		if (jsonArray != null) {
			items = new InitItemView[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				items[i] = new InitItemView(context);
				nameList.add(Util.getString(Util.getJsonObject(jsonArray, i), "name"));
				items[i].setString(Util.getString(Util.getJsonObject(jsonArray, i), "name"),
						Util.getString(Util.getJsonObject(jsonArray, i), "description"));
				// Rows are 53/64 of the screen width, for example 894 pixels on a 1080-wide screen
				// (57240 / 64, truncated).
				LayoutParams lp = new LayoutParams(PDM.SCREEN_WIDTH * 53 / 64, h);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				mainLayout.addView(items[i].getBase(), lp);
				// With a single element, only the top background is used; the bottom one needs at
				// least two rows.
				if (i == 0) {
					items[i].setBack(R.drawable.init_list_top);
				} else if (i == jsonArray.length() - 1) {
					items[i].setBack(R.drawable.init_list_bot);
				} else {
					items[i].setBack(R.drawable.init_list_cen);
				}
			}
		}

		if (index == 2) { // 话题
			titleText.setText(R.string.subscribe_theme);
		} else if (index == 1) {
			titleText.setText(R.string.find_love_star);
		} else {
			titleText.setText(R.string.gossip_with_friend);

			TextView textView = new TextView(context);
			textView.setText(R.string.more_enter_info);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			LayoutParams lp = new LayoutParams(PDM.SCREEN_WIDTH * 53 / 64, h);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			mainLayout.addView(textView, lp);

			Button btn = new Button(context);
			btn.setText(R.string.come_in_octopus);
			btn.setBackgroundResource(R.drawable.pink_btn_back);
			btn.setPadding(0, 0, 0, 0);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			// The button is 99/160 of the screen width and 1/12 of the screen height; its top
			// margin scales 20 by the vertical factor.
			lp = new LayoutParams(PDM.SCREEN_WIDTH * 99 / 160, PDM.SCREEN_HEIGHT / 12);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = (int) (20 * PDM.SCALE_Y);
			mainLayout.addView(btn, lp);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The page does not save any tags itself; it only signals InitActivity.
					Broad.send(context, InitActivity.class, InitActivity.SET_TAG);
				}
			});
		}
	}

	@Override
	public void bindListener() {

	}

	@Override
	public void bindView() {
		mainLayout = (LinearLayout) bindViewById(R.id.main_layout);
		titleText = (TextView) bindViewById(R.id.title_textview);
	}

	/**
	 * Requires jsonArray to have been non-null at construction, since items is only created in
	 * that case. The result keeps the original JSON objects, in list order, for rows whose state
	 * is 0.
	 */
	public JSONArray addTag() {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < jsonArray.length(); i++) {
			if (items[i].getState() == 0) {
				arr.put(Util.getJsonObject(jsonArray, i));
			}
		}
		return arr;
	}

}
