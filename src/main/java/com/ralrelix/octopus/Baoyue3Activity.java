/*
 * Shows a second monthly song-package screen with its own description text and an eight-song list
 * of titles and singers, plus a purchase image and a back button. bindView stores the widgets,
 * bindData fills the text views and builds the list adapter, and bindListener attaches the back
 * handler. bindData relies on the fields from bindView being set first. Leaving through the back
 * button or the back key finishes the activity with the same slide animation pair.
 */
package com.ralrelix.octopus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Baoyue3Activity extends BaseActivity {

	private Button backBtn;

	private TextView tishi_tv;

	private TextView zifeitishi_tv;

	private TextView zifeitishineirong_tv;

	ImageView goumai_img;
	private TextView xt_title;

	String[] music = { "妹子", "淡如水", "伤过无悔", "相拥时光", "下一次见面", "中秋美女逗你玩", "我是你的收音机",
			"斩断情丝" };

	/**
	 * Read by the same index as music, one singer per title. A shorter array would make the
	 * bindData loop throw once i passes its end; a longer one leaves extra names unused.
	 */
	String[] name = { "依兴驰", "苏子扬", "李丁", "林昌德", "柳丁", "The Rock", "依兴驰", "李丁" };

	String[] music_no = { "60070400493", "60070400472", "60070400458",
			"60070400438", "60070400424", "60070400128", "60070400487",
			"60070400456" };

	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout resource is passed up to BaseActivity's two-argument onCreate, which is
		// expected to set it as the content view.
		super.onCreate(savedInstanceState, R.layout.activity_baoyue3);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void bindView() {
		backBtn = (Button) bindViewById(R.id.back_btn);
		tishi_tv = (TextView) findViewById(R.id.tishi);
		zifeitishi_tv = (TextView) findViewById(R.id.zifeitishi);
		zifeitishineirong_tv = (TextView) findViewById(R.id.zifeitishineirong);
		goumai_img = (ImageView) findViewById(R.id.goumai);
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	public void bindData() {
		tishi_tv.setText("【包月介绍】玩转华语潮流，共享音乐盛宴。或经典或潮流，或抒情或雷人，音乐总会给你惊喜。国粹8元包，不定期更新好玩的华语歌曲，让你的音乐与众不同。专属包8元/月，订购后可免费下载包内任意歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv
				.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");

		// One HashMap per title: with eight titles the loop runs i = 0..7 and produces eight rows,
		// each holding music[i] and name[i].
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < music.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		// Column keys map in order to the row's text views, so "music" goes into music_tv and
		// "name" into name_tv.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
				R.layout.item_musicdownload, new String[] { "music", "name" },
				new int[] { R.id.music_tv, R.id.name_tv });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		// The purchase image just shows a long toast message; it places no order and changes no
		// state.
		goumai_img.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "无法订购", Toast.LENGTH_LONG).show();
				return;
			}
		});

	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// Must follow finish so the closing transition uses the static and slide-to-bottom
				// animations instead of the system default.
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_bottom_out);
			}
		});
	}

	/**
	 * The back key finishes with the slide animation and returns false, leaving the event
	 * unconsumed; all other keys fall through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static,
					R.anim.slide_bottom_out);
			keyDown = false;
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}
}
