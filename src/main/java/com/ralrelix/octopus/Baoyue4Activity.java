/*
 * Shows a third monthly song-package screen that pairs a longer description and pricing notes with
 * a ten-song list of titles and singers. The activity follows the BaseActivity pattern: bindView
 * caches widgets, bindData writes the fixed text and sets up the list, and bindListener hooks the
 * back button. bindData uses the widgets that bindView stores, so that order must hold. The
 * purchase image shows only a toast. Both ways out finish the activity with a slide-to-bottom
 * exit.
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

public class Baoyue4Activity extends BaseActivity {

	private Button backBtn;

	private TextView tishi_tv;

	private TextView zifeitishi_tv;

	private TextView zifeitishineirong_tv;

	ImageView goumai_img;
	private TextView xt_title;

	String[] music = { "那又怎样呢", "装睡的人", "你不懂我的心", "只得一次", "恋上外星人", "灵魂伴侣", "三十好几",
			"如果可以", "车站里的女孩", "暖身幸福" };

	/**
	 * One singer per entry of music at the same index. The bindData loop reads name[i] for every i
	 * below music.length, so this array must not be shorter than music.
	 */
	String[] name = { "蓝又时", "陈楚生", "钟嘉欣", "关淑怡", "张智霖", "胡杏儿", "张信哲", "李健", "林颐",
			"蔡旻佑" };

	String[] music_no = { "60073228047", "60073227680", "60073227901",
			"60073227895", "60073227916", "60073227940", "60073227649",
			"60073227620", "60073227605", "60073228152" };

	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Instead of setContentView, the layout id goes to the BaseActivity onCreate overload.
		super.onCreate(savedInstanceState, R.layout.activity_baoyue4);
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
		tishi_tv.setText("【包月介绍】我的音乐，我的故事。每一首歌，都代表一段故事，一段感情，歌中记录着过去的时光，珍藏着逝去的旋律。聆听别人的声音，想自己的故事。国粹戏曲10元包，不定期华语歌曲，让你在歌声中感悟。专属包10元/月，订购后可免费下载包内任意歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv
				.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");

		// Each song becomes a map with keys "music" and "name". Ten titles give ten rows, for
		// example row 9 shows music[9] and name[9].
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < music.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		// The positions in the key array line up with the view ids, so each row's music_tv gets
		// the title and name_tv the singer.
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

		// A tap on the purchase image shows a long toast and returns at once, without ordering
		// anything.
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
				// Placed right after finish, it swaps the default exit transition for a static
				// enter and a slide-to-bottom exit.
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_bottom_out);
			}
		});
	}

	/**
	 * The back key mirrors the back button: it finishes with the slide animation and returns
	 * false, so the event is not marked consumed. Any other key code is delegated to the
	 * superclass.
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
