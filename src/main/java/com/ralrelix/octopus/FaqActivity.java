/*
 * Shows three bundled FAQ images as pages of a ScrollWidget, with a PageCtrlWidget indicator.
 * bindData decodes each image from a raw resource into a Bitmap and wraps it in its own
 * FrameLayout. It then sizes the indicator from the scroll widget's child count and links the two
 * widgets. The screen closes with a slide animation when the scroll widget reports index 3 or when
 * back is pressed.
 */
package com.ralrelix.octopus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ralrelix.octopus.widget.PageCtrlWidget;
import com.ralrelix.octopus.widget.ScrollWidget;
import com.ralrelix.pdm.PDM;

import java.io.IOException;
import java.io.InputStream;

public class FaqActivity extends BaseActivity {
	
	private ScrollWidget scroll;
	private PageCtrlWidget pageCtrlWidget;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_faq);
	}

	@Override
	public void bindData()
	{
		Log.i("FaqActivity", "bindData");
		
		AQuery aq = new AQuery(this);
		
		FrameLayout layout1 = new FrameLayout(this);
		ImageView imageView1 = new ImageView(this);
		// Each image is decoded from its raw stream and handed to AQuery as a Bitmap. The same
		// variable is reused for all three streams.
		InputStream is = getResources().openRawResource(R.drawable.faq1);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		aq.id(imageView1).image(bitmap);
		layout1.addView(imageView1);
		scroll.addView(layout1);
		
		FrameLayout layout2 = new FrameLayout(this);
		ImageView imageView2 = new ImageView(this);
		is = getResources().openRawResource(R.drawable.faq2);
		bitmap = BitmapFactory.decodeStream(is);
		aq.id(imageView2).image(bitmap);
		layout2.addView(imageView2);
		scroll.addView(layout2);
		
		FrameLayout layout3 = new FrameLayout(this);
		ImageView imageView3 = new ImageView(this);
		is = getResources().openRawResource(R.drawable.faq3);
		bitmap = BitmapFactory.decodeStream(is);
		aq.id(imageView3).image(bitmap);
		layout3.addView(imageView3);
		scroll.addView(layout3);
		
		// The indicator count comes from the pages actually added, three here.
		// generatePageControl(0) marks the first page as current.
		pageCtrlWidget.setCount(scroll.getChildCount());
		scroll.setPageCtrWidget(pageCtrlWidget);
		pageCtrlWidget.generatePageControl(0);
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same three pages by resource id through AQuery. One shared LayoutParams instance
	 * pins every image to the bottom left at a height of 1.5 times the screen width: a
	 * 720-pixel-wide screen gives 720 * 3 / 2 = 1080.
	 */
	public void bindData_bak()
	{
		int height = PDM.SCREEN_WIDTH * 3 / 2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height );
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		
		FrameLayout layout1 = new FrameLayout(this);
		ImageView imageView1 = new ImageView(this);
		AQuery aq = new AQuery(this);
		aq.id(imageView1).image(R.drawable.faq1);
		layout1.addView(imageView1, params);
		scroll.addView(layout1);
		
		FrameLayout layout2 = new FrameLayout(this);
		ImageView imageView2 = new ImageView(this);
		aq.id(imageView2).image(R.drawable.faq2);
		layout2.addView(imageView2, params);
		scroll.addView(layout2);
		
		FrameLayout layout3 = new FrameLayout(this);
		ImageView imageView3 = new ImageView(this);
		aq.id(imageView3).image(R.drawable.faq3);
		layout3.addView(imageView3, params);
		scroll.addView(layout3);
		
		pageCtrlWidget.setCount(scroll.getChildCount());
		scroll.setPageCtrWidget(pageCtrlWidget);
		pageCtrlWidget.generatePageControl(0);
	}

	@Override
	public void bindListener()
	{
		scroll.setOnScreenChangeListenerDataLoad(new ScrollWidget.OnScreenChangeListenerDataLoad() {
			@Override
			public void onScreenChange(int currentIndex) {
				// Reaching screen index 3 closes the activity with the static/slide-right-out
				// transition.
				if ( currentIndex == 3 ) {
					finish();
					overridePendingTransition(R.anim.slide_static,
											  R.anim.slide_right_out);
				}
			}
		});
	}

	@Override
	public void bindView()
	{
		scroll = (ScrollWidget)bindViewById(R.id.scrollwidget);
		pageCtrlWidget = (PageCtrlWidget) bindViewById(R.id.pagectrwidget);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(R.anim.slide_static,
									  R.anim.slide_bottom_out);
			// Returns without calling super, so the default back handling does not run after this
			// finish and slide-down transition.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
