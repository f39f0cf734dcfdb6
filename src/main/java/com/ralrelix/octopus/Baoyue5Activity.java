/*
 * Shows a monthly song package screen. The two-argument base onCreate sets the layout and then
 * calls bindView, bindData and bindListener in that order, so the fields set in bindView are ready
 * when bindData fills the text and the list. bindData turns the parallel song arrays into list
 * rows, and a tap on the order image shows a message that ordering is not possible. The back
 * button and the hardware back key both close the screen with the same slide-out animation.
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

public class Baoyue5Activity extends BaseActivity {

	private Button backBtn;//返回按钮
	private TextView tishi_tv;//包月介绍
	private TextView zifeitishi_tv;
	private TextView zifeitishineirong_tv;
	ImageView goumai_img;//订购开关
	ListView listView;
	/**
	 * 音乐
	 */
	String[] music = { "白蜡烛", "真幸福", "同一只手同一张口", "你是谁", "亲眼看见你",
			"提摩太前书", "感谢天父", "诗篇贰叁篇华尔兹", "呼喊你名不止息", "靠他必熬过","怎么分辨原装和组装电池","五毛钱不还的诅咒","关上世界的门","孩子气","小散步","爱的自由式"};
	/**
	 * Parallel to music by index: bindData reads name[i] for each i below music.length, so this
	 * array must be at least as long as music.
	 */
	String[] name = { "对号入座", "简凤君", "李伯尔尼", "李宣榕", "黄银山",
			"李伯尔尼", "简凤君", "李宣榕", "黄银山", "简凤君","默默","默默","李宣榕","七号青","法式绮思","蔡旻佑"};
	
	String[] music_no = { "60073228220",
			"60073228219", "60073228218", "60073228217", "60073228216", "60073228215",
			"60073228214", "60073228213", "60073228212", 
			"60073228211","60073228170","60073228169","60073228210","60073228162","60073228161","60073228156"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing the layout id picks the base overload that calls setContentView and the three
		// bind methods; the one-argument base onCreate does neither.
		super.onCreate(savedInstanceState, R.layout.activity_baoyue5);
		
		
	}

	@Override
	public void onResume() {
		super.onResume();

		
	}
	


	@Override
	public void bindView() {
		// Only the back button goes through bindViewById, so it is the only view of this screen
		// cached in the base map and reachable through find.
		backBtn = (Button) bindViewById(R.id.back_btn);
		tishi_tv=(TextView) findViewById(R.id.tishi);
		zifeitishi_tv=(TextView) findViewById(R.id.zifeitishi);
		zifeitishineirong_tv=(TextView) findViewById(R.id.zifeitishineirong);
		goumai_img= (ImageView) findViewById(R.id.goumai);
		listView=(ListView)findViewById(R.id.list);

	}

	@Override
	public void bindData() {

		tishi_tv.setText("【包月介绍】新鲜的歌曲，新鲜的情感。新歌首发16元包，每月为你搜罗最新的华语新声，给你不一样的新感觉。订购包月后，可免费下载包内歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n"
				+ "2、高级会员订购专属包月包享受7折优惠\n"
				+ "3、包月用户免费下载包月所有歌曲");
		List<HashMap<String, String>> data=new ArrayList<HashMap<String, String>>();
		// One map per song with keys music and name; index 0 gives a row holding the first title
		// and the first singer.
		for(int i=0;i<music.length;i++) {
			HashMap<String, String> hm=new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		// The from keys and to ids pair by position: music fills music_tv and name fills name_tv
		// in each item layout.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
				R.layout.item_musicdownload, new String[] { "music", "name" }, new int[] {
						R.id.music_tv, R.id.name_tv });
		listView.setAdapter(simpleAdapter);	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
		goumai_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "无法订购" , Toast.LENGTH_LONG)
				.show();
				
			}
		});
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Baoyue5Activity.this.finish();
				Baoyue5Activity.this.overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
				
			}
		});
		
	}
	
	/**
	 * 实现监听返回按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handles back like the back button, with finish and the same slide animation; every
			// other key falls through to the default handling.
			finish();
			this.overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
