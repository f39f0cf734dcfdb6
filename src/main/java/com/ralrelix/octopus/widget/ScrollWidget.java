/*
 * Pages its children horizontally: each child is measured to the widget's size and laid out side
 * by side, one width apart. Touch drags the content, and on release the finger's distance and
 * speed pick the previous, same or next page. snapToScreen then animates there with a Scroller,
 * which computeScroll drives frame by frame. When the scroll ends, onScrollEnd updates
 * currentScreen and tells the page control and both listeners. scrollTo mirrors every position
 * onto the back widget once it has been initialised, so the two stay aligned.
 */
package com.ralrelix.octopus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 整屏左右滑动的控件 basic control, ScrollWidget
 * 
 * Each child fills the widget and the children sit side by side. A swipe snaps to the previous or
 * next whole page; a ScrollBackWidget behind it scrolls along and a PageCtrlWidget marks the
 * current page.
 */
public class ScrollWidget extends ViewGroup {

	// fling speed that turns a page even when the drag is short
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastX;
	private float downX;
	private boolean dragging;

	private int currentScreen;
	// page the running scroll will stop on
	private int screenPage;
	private boolean canMoveOut = true;

	private ScrollBackWidget backWidget;
	private boolean backInited;
	private PageCtrlWidget pageCtrlWidget;
	private OnScrollingListener scrollingListener;
	private OnScreenChangeListenerDataLoad screenChangeListener;

	public ScrollWidget(Context context) {
		super(context);
		init(context);
	}

	public ScrollWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * whether a swipe past the last page is allowed; it is then reported to
	 * OnScreenChangeListenerDataLoad with the page count as index
	 */
	public void setCanMoveOut(boolean canMoveOut) {
		this.canMoveOut = canMoveOut;
	}

	public void setBackWidget(ScrollBackWidget backWidget) {
		this.backWidget = backWidget;
		backInited = false;
		requestLayout();
	}

	public void setPageCtrWidget(PageCtrlWidget pageCtrlWidget) {
		this.pageCtrlWidget = pageCtrlWidget;
	}

	public void setOnScrollingListener(OnScrollingListener listener) {
		this.scrollingListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		this.screenChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child gets exactly the widget's own size, so each child is one page.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i covers i*w to (i+1)*w; at 480 px wide, page 2 starts at x 960.
			child.layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Keeps currentScreen valid after children are removed; with no children it becomes 0.
		if (currentScreen > getChildCount() - 1) {
			currentScreen = Math.max(getChildCount() - 1, 0);
		}
		// Only a resting widget is snapped to its page, so a relayout does not cut off a running
		// animation.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * w, 0);
		}
		// The back widget is set up once, and only when there is a real height and more than one
		// page; it then jumps to the current position.
		if (backWidget != null && !backInited && b - t > 0 && getChildCount() > 1) {
			backWidget.init(getChildCount(), b - t);
			backInited = true;
			backWidget.scrollTo(getScrollX(), 0);
		}
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		// Any removal starts over at page 0 and rebuilds the back widget on the next layout.
		backInited = false;
		currentScreen = 0;
		if (backWidget != null) {
			backWidget.removeAllViews();
		}
	}

	/**
	 * scroll to a whole page; past the last page it is reported when allowed and snaps back
	 */
	public void snapToScreen(int whichScreen) {
		int count = getChildCount();
		// A target past the end is reported with the page count as index when allowed, then
		// becomes the last page.
		if (whichScreen >= count) {
			if (canMoveOut && screenChangeListener != null) {
				screenChangeListener.onScreenChange(count);
			}
			whichScreen = count - 1;
		}
		// An empty widget reaches here as -1 and is clamped to 0.
		if (whichScreen < 0) {
			whichScreen = 0;
		}
		screenPage = whichScreen;
		int dx = whichScreen * getWidth() - getScrollX();
		// The duration is one millisecond per pixel, at least 1: from scrollX 480 to page 2 at
		// width 480 is 480 px over 480 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.max(Math.abs(dx), 1));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
			if (scroller.isFinished()) {
				onScrollEnd();
			}
		}
	}

	private void onScrollEnd() {
		// screenPage was set by snapToScreen, so both values passed to onScrollFinish are the same
		// page.
		currentScreen = screenPage;
		if (pageCtrlWidget != null) {
			pageCtrlWidget.generatePageControl(currentScreen);
		}
		if (scrollingListener != null) {
			scrollingListener.onScrollFinish(currentScreen, screenPage);
		}
		if (screenChangeListener != null) {
			screenChangeListener.onScreenChange(currentScreen);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		if (backWidget != null && backInited) {
			backWidget.scrollTo(x, y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A press while a scroll is still running is taken at once, so touch can stop the
			// animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the system touch slop, the move becomes a drag and the rest of the gesture
			// comes to onTouchEvent.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// onScrollStart fires only when a move arrives here while dragging is still false.
			if (!dragging && scrollingListener != null) {
				scrollingListener.onScrollStart(currentScreen);
			}
			dragging = true;
			int dx = (int) (lastX - x);
			lastX = x;
			int max = (getChildCount() - 1) * getWidth();
			int target = getScrollX() + dx;
			// past the ends only half as far, as a hint that no page is there
			if (target < 0 || target > max) {
				// Beyond the first or last page the drag moves half as far: a 30 px finger move
				// shifts 15 px.
				dx = dx / 2;
			}
			scrollBy(dx, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, the unit SNAP_VELOCITY is compared in; positive
			// means the finger moved right.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			int w = Math.max(getWidth(), 1);
			int page = currentScreen;
			float moved = downX - x;
			// A right movement past a third of the width or a fast rightward fling goes back a
			// page; at 480 px wide a 200 px left drag gives moved 200 > 160 and goes forward.
			if (velocity > SNAP_VELOCITY || moved < -w / 3) {
				page = currentScreen - 1;
			} else if (velocity < -SNAP_VELOCITY || moved > w / 3) {
				page = currentScreen + 1;
			}
			dragging = false;
			snapToScreen(page);
			break;
		}
		return true;
	}

	/**
	 * 滑动开始与结束的监听
	 */
	public interface OnScrollingListener {
		public void onScrollStart(int screenPage);

		public void onScrollFinish(int currentIndex, int screenPage);
	}

	/**
	 * 页面改变的监听;允许滑出时,滑过最后一页报告页数
	 */
	public interface OnScreenChangeListenerDataLoad {
		public void onScreenChange(int currentIndex);
	}
}
