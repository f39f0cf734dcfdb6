package com.ralrelix.octopus.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrelix.pdm.PDM;

/**
 * 支持背景图跟随着左右滑动而移动的控件 basic control, ScrollBackWidget
 */
public class ScrollBackWidget extends ViewGroup {
	
	private Context context;
	private ImageView img;
	// image id
	private int resId;
	// image width[calc]
	private int w;
	// image height[parent]
	private int h;
	// scroll-x / screen-width[calc]
	private float moveScale;
	// last-x
	private int lastX;
	
	// constructor
	public ScrollBackWidget(Context context, int resId) {
		super(context);
		
		this.context = context;
		this.resId = resId;
		
	}
	
	/**
	 * init this ScrollBackWidget
	 * @param totalScreen
	 * @param parentHeight
	 */
	public void init(int totalScreen, int parentHeight) {
		// read only the image bounds
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opt);
		h = parentHeight;
		// Keeps the aspect ratio at parentHeight. Example: an 800x400 image at height 200 gives w
		// = 400.
		w = opt.outWidth * h / opt.outHeight;
		
		img = new ImageView(context);
		img.setBackgroundResource(resId);
		// init adds the only child; onLayout draws nothing until it has run.
		addView(img);
		img.getLayoutParams().width = w;
		img.getLayoutParams().height = h;
		
		// A full sweep of totalScreen - 1 screens moves the image by w - SCREEN_WIDTH. Example: w
		// 960, screen 480 and 3 screens give 0.5. totalScreen must be above 1.
		moveScale = (w - PDM.SCREEN_WIDTH) * 1.0f / (totalScreen - 1) / PDM.SCREEN_WIDTH;
	}
	
	/**
	 * layout
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		if (child != null) {
			child.setVisibility(View.VISIBLE);
			child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}
	
	/**
	 * scrollTo with real-scroll * moveScale
	 */
	@Override
	public void scrollTo(int x, int y) {
		int x0 = (int) (x * moveScale);
		// Skipped when the scaled x is unchanged, so a y-only change is dropped. lastX starts at
		// 0.
		if(lastX != x0){
			super.scrollTo(x0, y);
			lastX = x0;
		}
	}
	
	/**
	 * scrollBy with real-scroll * moveScale
	 */
	@Override
	public void scrollBy(int x, int y) {
		// A zero x is skipped entirely, including any y.
		if (x != 0) {
			int x0 = (int) (x * moveScale);
			// View.scrollBy would go through the scrollTo above and scale x0 a second time.
			super.scrollTo(getScrollX() + x0, getScrollY() + y);
			lastX = getScrollX();
		}
	}
	
}
