/*
 * Displays an ad image and then closes itself. bindData builds the AQuery helper and calls setImg,
 * which fetches the image to a local file off the UI thread and posts back to show it. It then
 * sends a delayed message that finishes the activity with a slide-out animation.
 */
package com.ralrelix.octopus;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ralrelix.pdm.util.ImageUtil;

import java.io.File;

public class AdsActivity extends BaseActivity {
	
	private ImageView img;
	
	private AQuery query;
	
	/**
	 * Every message finishes the activity, whatever its what value.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_loading);
	}

	@Override
	public void bindView() {
		img = (ImageView)bindViewById(R.id.img);
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void bindData() {
		// Must be created before setImg, because the posted runnable uses query.
		query = new AQuery(this);
		setImg(Const.URL_ADS_IMAGE);
	}
	
	public void setImg(final String url){
		startThread(new Runnable(){

			@Override
			public void run() {
				final File file = ImageUtil.setImage(url, Const.PATH_CACHE_PIC_HIGH);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// With this flag set, decodeFile only fills in opt's outWidth and outHeight and
				// allocates no bitmap pixels.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
				fhandler.post(new Runnable(){

					@Override
					public void run() {
						query.id(img).image(file, width(320));
						// close the ad screen after three seconds
						handler.sendEmptyMessageDelayed(0, 3000);
					}});
			}});
	}

}
