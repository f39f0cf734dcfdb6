/*
 * Full-screen viewer for an article's pictures, taken as a JSON array whose objects carry
 * "resource_info_normal_url". show rebuilds a fresh ImageWidget for the current index and wires
 * its touch handling. The handler pans the image on move, then on release either turns the page
 * or, for a tap, toggles the top bar. next and previous change index only within the array's
 * bounds. save copies the cached picture of the current index into the download folder.
 */
package com.ralrelix.octopus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralrelix.octopus.widget.ImageWidget;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Util;

import org.json.JSONArray;

/**
 * 文章图片浏览:从ContentActivity传入的图片数组("img_arr")的第"index"张开始,左右滑动切换,
 * 可保存当前图片到下载目录
 */
public class ImageActivity extends BaseActivity {

	private FrameLayout container;
	private View bar;
	private View backBtn;
	private View saveBtn;
	private ImageWidget imageWidget;
	private JSONArray imgArr;
	private int index;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_img);
	}

	@Override
	public void bindView() {
		container = (FrameLayout) bindViewById(R.id.img_container);
		bar = bindViewById(R.id.img_ac_bar);
		backBtn = bindViewById(R.id.img_ac_img);
		saveBtn = bindViewById(R.id.img_ac_cut_btn);
	}

	@Override
	public void bindData() {
		imgArr = Util.newJsonArr(getIntent().getStringExtra("img_arr"));
		index = getIntent().getIntExtra("index", 0);
		show();
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 显示index处的图片
	 */
	private void show() {
		container.removeAllViews();
		// SHOW_HEIGHT is used when positive, otherwise the full screen height.
		int height = PDM.SHOW_HEIGHT > 0 ? PDM.SHOW_HEIGHT : PDM.SCREEN_HEIGHT;
		// A new widget replaces the old one on each page turn; the removeAllViews above drops the
		// previous one.
		imageWidget = new ImageWidget(this, PDM.SCREEN_WIDTH, height);
		container.addView(imageWidget.getBase());
		imageWidget.setOnTouch(new View.OnTouchListener() {
			private float lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// downX is kept for the release test, while lastX and lastY follow each move
					// event.
					downX = lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// The image moves by the change since the previous event, previous minus
					// current on each axis.
					imageWidget.move(lastX - event.getX(), lastY - event.getY());
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// With a 720 px wide screen the threshold is 144 px: a release 200 px left of
					// the press gives dx -200 and goes to the next picture, +200 goes back.
					float dx = event.getX() - downX;
					// an unzoomed image turns the page on a horizontal swipe
					if (imageWidget.getState() != 2 && Math.abs(dx) > PDM.SCREEN_WIDTH / 5) {
						if (dx < 0) {
							next();
						} else {
							previous();
						}
					} else if (Math.abs(dx) < 10) {
						bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					}
					break;
				}
				return true;
			}
		});
		imageWidget.showBack();
		imageWidget.setImgBitmap(getUrl(index), Const.PATH_CACHE_PIC_MID);
	}

	private String getUrl(int i) {
		return Util.getString(Util.getJsonObject(imgArr, i), "resource_info_normal_url");
	}

	public void next() {
		// An empty array gives length-1 = -1, so index 0 already counts as last and nothing loads.
		if (index >= imgArr.length() - 1) {
			Toast.makeText(this, R.string.alread_last, Toast.LENGTH_SHORT).show();
		} else {
			index++;
			show();
		}
	}

	public void previous() {
		if (index <= 0) {
			Toast.makeText(this, R.string.alread_first, Toast.LENGTH_SHORT).show();
		} else {
			index--;
			show();
		}
	}

	/**
	 * 将缓存中的图片(ContentActivity以不带扩展名的文件名缓存)拷贝到下载目录,保存为png
	 */
	private void save() {
		String url = getUrl(index);
		String name = Util.getFileName(url);
		// The cache name drops the last extension, so abc.jpg is looked up as abc; a name whose
		// only dot is its first character is used whole.
		String from = Const.PATH_CACHE_PIC_MID + (name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name);
		// Success is read as copyfile returning 0; an empty address always reports failure.
		if (url.length() != 0 && Util.copyfile(from, Const.PATH_DOWNlOAD) == 0) {
			Toast.makeText(this, getString(R.string.image_loaded) + Const.PATH_DOWNlOAD, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.save_picture_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_right_out);
			// Back closes with the same exit animation as the back button, and the key is not
			// passed on.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
