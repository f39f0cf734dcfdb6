/*
 * Shows a monthly song-package detail screen: fixed description and pricing text in three text
 * views, a list of songs with their singers, a purchase image and a back button. Views are looked
 * up in bindView, filled in bindData and wired to handlers in bindListener. bindData dereferences
 * the fields that bindView sets, so bindView must run first. The back button and the hardware back
 * key both close the screen with the same slide-out animation.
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

public class Baoyue2Activity extends BaseActivity {

	private Button backBtn;

	private TextView tishi_tv;

	private TextView zifeitishi_tv;

	private TextView zifeitishineirong_tv;

	ImageView goumai_img;
	private TextView xt_title;

	String[] music = { "朋友十年", "不够朋友", "带我去闯荡", "红星照我去战斗", "卡拉不OK" };

	/**
	 * Parallel to music by index, so it needs at least as many entries as music, or bindData
	 * throws ArrayIndexOutOfBoundsException.
	 */
	String[] name = { "成学迅", "小文", "吕雯", "陈楚生", "小文" };

	String[] music_no = { "60073228138", "60073226422", "60073226431", "60073227653",
			"60073219256" };

	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout goes to the BaseActivity overload of onCreate; this class never calls
		// setContentView itself.
		super.onCreate(savedInstanceState, R.layout.activity_baoyue2);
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
		tishi_tv.setText("【包月介绍】美妙音乐，不亦乐乎。唱响主旋律3元包，为了打造做美妙的音乐主旋律，搜罗最动心的歌词。成功订购后可免费下载包内任意歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv
				.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");

		// Builds one map per song, keyed "music" and "name". With five titles this gives five
		// rows, and row 0 pairs music[0] with name[0].
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < music.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		// The from keys and to ids match by position: "music" fills music_tv and "name" fills
		// name_tv in each item_musicdownload row.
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

		// Tapping the purchase image only shows a long toast; nothing else happens.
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
				// Called right after finish, this replaces the default exit animation with a
				// static enter and a slide-to-bottom exit.
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_bottom_out);
			}
		});
	}

	/**
	 * The back key is handled like the back button and returns false, so the event is reported as
	 * not consumed. Every other key goes to the superclass.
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
