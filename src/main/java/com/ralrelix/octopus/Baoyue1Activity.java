/*
 * An information page for a monthly package: fixed promotional text, a two-row song list built
 * from parallel arrays, and a purchase image. Tapping the purchase image only shows a toast that
 * ordering is not possible. The list rows do nothing when tapped. Both the back button and the
 * back key close the page with a slide-down animation.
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

public class Baoyue1Activity extends BaseActivity {

    private Button backBtn;
    private TextView tishi_tv;
    private TextView zifeitishi_tv;
    private TextView zifeitishineirong_tv;//资费提示
    private TextView xt_title;
    ImageView goumai_img;
    ListView listView;
    /**
     * music and name are parallel arrays. The row loop runs over music.length and reads name[i],
     * so name must be at least as long as music. music_no is not read in this screen.
     */
    String[] music = {"最后的演出","盛末夏"};
    String[] name = {"苏子扬","石文"};
    String[] music_no = {"60070400459","60070400419"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_baoyue1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void bindView() {
        backBtn = (Button) bindViewById(R.id.back_btn);


        tishi_tv = (TextView)findViewById(R.id.tishi);
        zifeitishi_tv = (TextView)findViewById(R.id.zifeitishi);
        zifeitishineirong_tv = (TextView)findViewById(R.id.zifeitishineirong);
        goumai_img = (ImageView)findViewById(R.id.goumai);
        listView = (ListView)findViewById(R.id.list);
    }

    @Override
    public void bindData() {
        // These texts are set directly from literals, not from string resources.
        tishi_tv.setText("【包月介绍】最近网络流行什么歌曲？最新神曲你听了吗？流行经典2元包，为你搜罗网络经典之作。2元/月，订购后可免费下载包内任意歌曲。");
        zifeitishi_tv.setText("【资费介绍】业务资费优惠:");
        zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");
        // Each row is a map with the keys "music" and "name". SimpleAdapter binds them in order to
        // R.id.music_tv and R.id.name_tv, so the key array and the id array must stay aligned.
        List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
        for(int i = 0;i<music.length;i++){
            HashMap<String,String> hm = new HashMap<String, String>();
            hm.put("music",music[i]);
            hm.put("name",name[i]);
            data.add(hm);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,data,R.layout.item_musicdownload,
                                        new String[]{"music","name"},new int[]{R.id.music_tv,R.id.name_tv});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The click handler is empty, so tapping a song has no effect.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

            }
        });

        // This listener is attached in bindData rather than bindListener. It makes no purchase
        // call.
        goumai_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Toast.makeText(getApplicationContext(),"无法订购",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void bindListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled here so the back key uses the same slide-down exit as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
            return false;
        }else {
            return  super.onKeyDown(keyCode, event);

        }
    }


}
