/*
 * A two-pane horizontal container. Child 0 is a side panel laid out just left of the visible area,
 * at the width stored in its tag by addSlideView. Child 1 is the main content and fills the view.
 * The panel is revealed by scrolling to negative x. Drags from ListView arrive through moveX and
 * releases through autoScroll, and every animation runs on one Scroller drained in computeScroll
 * while the listener receives side, state and distance.
 */
package com.ralrelix.octopus.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ralrelix.octopus.listener.CallBack;

public class SlideWidget extends ViewGroup {
	
	/**
	 * State codes passed to OnSlideListener.onScroll.
	 */
	public static final int DOING = 0;
	public static final int DONE = 1;
	public static final int START = 2;
	
	/**
	 * Side codes passed to onScroll and returned by getPosition.
	 */
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	
	private Scroller scroller;
	
	private View left;
	private View main;
	
	private Handler handler = new Handler();
	
	/**
	 * Package-visible so that ListView can send the start callback.
	 */
	protected OnSlideListener listener;
	
	/**
	 * constructor
	 * 
	 * @param context
	 */
	public SlideWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scroller = new Scroller(context);
	}
	
	/**
	 * onLayout casts the tag of child 0 to Integer, so the panel must be added first through this
	 * method.
	 */
	public void addSlideView(View v, int width){
		addView(v);
		v.setTag(Integer.valueOf(width));
	}
	
	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}
	
	/*
	 * layout
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		left = getChildAt(0);
		int lw = (Integer) left.getTag();
		left.setVisibility(View.VISIBLE);
		left.measure(MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		// The panel is placed at negative x, so it is only visible while the scroll is negative.
		left.layout(-lw, 0, 0, getHeight());
		
		main = getChildAt(1);
		main.setVisibility(View.VISIBLE);
		main.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		main.layout(0, 0, getWidth(), getHeight());
	}
	
	public void showLeftMenu(final CallBack listener) {
		// Scrolls left by the panel width over 600 ms and runs the callback at 650 ms, just after
		// the animation ends.
		scroller.startScroll(getScrollX(), 0, -left.getWidth(), 0, 600);
		invalidate();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.run();
			}
		}, 650);
	}
	
	public void hideLeftMenu() {
		scroller.startScroll(getScrollX(), 0, left.getWidth(), 0, 600);
		invalidate();
	}
	
	public void moveX(int x) {
		// A move is applied only if the scroll stays at or below 0, so the main view never shifts
		// left of its resting place.
		if (getScrollX() - x <= 0) {
			if (listener != null) {
				listener.onScroll(LEFT, DOING, getScrollX() - x);
			}
			scrollBy(-x, 0);
			postInvalidate();
		}
	}
	
	/*
	 * when gesture end, it will auto scroll
	 */
	public void autoScroll(){
		int x = getScrollX();
		// With a 200-pixel panel: x -60 springs closed to 0 and reports LEFT; x -150 scrolls a
		// further -50 to -200 and reports RIGHT. Exactly half-open or x at or above 0 does
		// nothing.
		if (x > -(left.getWidth() / 2) && x < 0) {
			scroller.startScroll(getScrollX(), 0, -x, 0, 300);
			invalidate();
			if (listener != null) {
				listener.onScroll(LEFT, DONE, x);
			}
		} else if (x < -(left.getWidth() / 2) && x < 0) {
			scroller.startScroll(getScrollX(), 0, -left.getWidth() - x, 0, 300);
			invalidate();
			if (listener != null) {
				listener.onScroll(RIGHT, DONE, x);
			}
		}
	}
	
	public int getPosition(){
		// Any negative scroll, including part-open, counts as LEFT.
		return getScrollX() < 0 ? LEFT : CENTER;
	}
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
	
	public interface OnSlideListener {
		/**
		 * 
		 * @param left     0-LEFT, 1-CENTER, 2-RIGHT
		 * @param state    0-doing, 1-done, 2-start
		 * @param distance
		 */
		public void onScroll(int left, int state, int distance);
	}
}
