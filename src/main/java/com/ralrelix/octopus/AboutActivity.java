/*
 * Shows the about screen: a picture sized from the screen dimensions, with the app version text
 * under it. The back key closes the screen with a slide-out animation.
 */
package com.ralrelix.octopus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelix.pdm.PDM;

public class AboutActivity extends BaseActivity {
	
	private TextView text;
	private ImageView img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_about);	
	}
	
	@Override
	public void bindView() { 		
			text = (TextView)bindViewById(R.id.text);
			img = (ImageView)bindViewById(R.id.img);
	}
	
	@Override
	public void bindData() { 
		// The picture is kept at a 2:3 width-to-height ratio and always covers the screen,
		// overflowing one axis. For example, a 720x1280 screen gives 0.5625 < 0.667, so height
		// 1280 and width 853. A 1200x1600 screen gives width 1200 and height 1800. Integer
		// division truncates the derived side.
		if (PDM.SCREEN_WIDTH*1.0/PDM.SCREEN_HEIGHT<(1.0*2/3)) {
			img.getLayoutParams().height = PDM.SCREEN_HEIGHT;
			img.getLayoutParams().width = (PDM.SCREEN_HEIGHT*2)/3;
		}else{
			img.getLayoutParams().width = PDM.SCREEN_WIDTH;
			img.getLayoutParams().height = (PDM.SCREEN_WIDTH*3)/2;
		}
		
		text.setText(PDM.VERSION);
	}
	
	@Override
	public void bindListener() { 

	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The back key is handled here so the screen closes with this slide-to-right animation
			// instead of the default transition.
			overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			return false;
		}else {
			return  super.onKeyDown(keyCode, event);

		}
		
	}


}
