/*
 * A vertical list container that stacks its children and scrolls them by hand from touch events.
 * Each event first goes to a gesture detector. The detector maps taps and long presses to child
 * indices, and it decides once per gesture whether movement is vertical or horizontal. Horizontal
 * movement is passed to the SlideWidget given by setParent. Vertical drags scroll directly. On
 * release, the velocity decides whether the list springs to the top, springs to the bottom or
 * flings, and all three animate through one Scroller that computeScroll drains. Pulling past
 * either end shows the optional header or footer and can start a refresh or load, which blocks
 * further ones until stopRefreshData or stopLoadData clears the loading flag.
 */
package com.ralrelix.octopus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ralrelix.octopus.R;
import com.ralrelix.octopus.item.ItemFooter;
import com.ralrelix.octopus.item.ItemHeader;
import com.ralrelix.octopus.listener.OnGestureListener;
import com.ralrelix.octopus.listener.OnItemClickListener;
import com.ralrelix.octopus.listener.OnItemLongClickListener;
import com.ralrelix.pdm.PDM;

/**
 * ListView
 * 
 * features:
 * 通过onTouchEvent事件实现滑动效果；
 * 通过TypeSetting参数设置是否自带header和footer，默认都有；
 * 通过设置SlideWidget参数实现和自定义SlideWidget自动配合；
 * 
 */
public class ListView extends ViewGroup {
	
	// listeners
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private OnRefreshListener onRefreshListener;
	private OnLoadDataListener onLoadDataListener;
	/**
	 * Set through setParent; receives horizontal moves, the release snap and the start callback of
	 * its listener.
	 */
	private SlideWidget slide;
	//headers and footers
	private ItemHeader header;
	/**
	 * Header and footer are null when the PDM_header or PDM_footer attribute is false.
	 */
	private ItemFooter footer;
	// y velocity measured on release
	private int velocityY;
	/**
	 * Shared by every animated scroll (spring to top, spring to bottom, inertia); computeScroll
	 * applies its offsets each frame.
	 */
	private Scroller mScroller;
	/**
	 * Written by both onInterceptTouchEvent and onTouchEvent, so the first move after an intercept
	 * measures from the down position.
	 */
	private float mLastMotionY;
	private VelocityTracker mVelocityTracker;
	/**
	 * Pixels moved since the previous move event; positive when the finger goes up, which scrolls
	 * the content up.
	 */
	int deltaY;
	// scroll state
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	// 0 top, 1 middle, 2 bottom
	private int position = 1;
	// scroll direction: 0 undecided, 1 vertical, 2 horizontal
	private int xORy = 0;
	// is allow to move x-scroll
	private boolean canx = true;
	// gesture detector
	private GestureDetector gesture = new GestureDetector(new OnGestureListener() {
		
		// Adds the scroll offset to the touch y to get a content position, then reports the first
		// child whose span (top, top + height] holds it. For example, with scroll 200 a press at y
		// 50 hits content y 250.
		@Override
		public void onLongPress(MotionEvent e) {
			if (onItemLongClickListener != null) {
				for (int i = 0; i < getChildCount(); i++) {
					int t = getChildAt(i).getTop();
					int b = t + getChildAt(i).getMeasuredHeight();
					int pos = (int) (e.getY() + getScrollY());
					if (pos > t && pos <= b) {
						onItemLongClickListener.onItemLongClick(i, getChildAt(i));
						return;
					}
				}
			}
		}
		
		// Uses the same hit test as onLongPress, and returns true whether or not a child was hit.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (onItemClickListener != null) {
				for (int i = 0; i < getChildCount(); i++) {
					int t = getChildAt(i).getTop();
					int b = t + getChildAt(i).getMeasuredHeight();
					int pos = (int) (e.getY() + getScrollY());
					if (pos > t && pos <= b) {
						onItemClickListener.onItemClick(i, getChildAt(i));
						return true;
					}
				}
			}
			return true;
		};
		
		// Raw x of the previous horizontal event; it is first set when the direction is decided as
		// horizontal.
		float lastX;
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// horizontal: drive the slide widget
			if (xORy == 2 && slide != null) {
				// distanceX is the previous x minus the current x, so small leftward steps under
				// the scaled threshold are ignored here.
				if (distanceX < PDM.width(50) && distanceX > 0) {
					return false;
				}
				// Raw screen coordinates are used, so the delta is not affected by the slide
				// widget moving this view.
				int x = (int) (e2.getRawX() - lastX);
				if (canx) {
					slide.moveX(x);
				}
				
				// The start callback fires once per gesture; started is reset on ACTION_UP through
				// setGestureStarted(false).
				if (slide.listener != null && !started) {
					if (x < 0)
						slide.listener.onScroll(SlideWidget.RIGHT, SlideWidget.START, x);
					if (x > 0)
						slide.listener.onScroll(SlideWidget.LEFT, SlideWidget.START, x);
					started = true;
				}
				
				lastX = e2.getRawX();
			}
			
			// decide the scroll direction by comparing x and y speed
			if (xORy == 0) {
				// Both speeds share the same elapsed-time divisor, so in effect |distanceX| is
				// compared with |distanceY|; equal values leave the direction undecided for the
				// next event.
				float ax = Math.abs(distanceX / (SystemClock.uptimeMillis() - e2.getDownTime()));
				float ay = Math.abs(distanceY / (SystemClock.uptimeMillis() - e2.getDownTime()));
				
				if (ax > ay) {
					xORy = 2;
					lastX = e2.getRawX();
				}
				if (ax < ay) {
					xORy = 1;
				}
			}
			return false;
		}
		
	});
	/**
	 * refresh and load are requested by a release at an end; loading is true from the listener
	 * call until the matching stop method.
	 */
	private boolean started = false;
	private boolean refresh;
	private boolean loading;
	private boolean load;
	
	/**
	 * scales a size given for a 320 wide screen to the real screen width
	 * 
	 * @param w
	 * @return
	 */
	private int width(int w) {
		// Scales a size given for a 320-wide layout, e.g. width(40) on a 720-pixel screen is 40 *
		// 720 / 320 = 90.
		return w * PDM.SCREEN_WIDTH / 320;
	}
	
	/**
	 * constructor
	 * 
	 * @param context
	 */
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PDM);
		
		// Both default to true.
		boolean isHeader = typedArray.getBoolean(R.styleable.PDM_header, true);
		if(isHeader) {
			header = new ItemHeader(context);
		}
		boolean isFooter = typedArray.getBoolean(R.styleable.PDM_footer, true);
		if(isFooter) {
			footer = new ItemFooter(context);
		}
		typedArray.recycle();
	}
	
	/*
     * layout
     */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed at x 0, one under another, at their measured heights; content taller
		// than the view is reached by scrolling.
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(0, top, v.getMeasuredWidth(), top + v.getMeasuredHeight());
			top += v.getMeasuredHeight();
		}
		
	}
	
	/**
	 * measure
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec 0 is UNSPECIFIED, so each child takes its natural height while sharing
		// the parent's width spec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, 0);
			
		}
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
	
	// is allow to move x-scroll
	public void setMoveX(boolean is) {
		this.canx = is;
	}
	
	public void setParent(SlideWidget slide) {
		this.slide = slide;
	}
	
	// clear all views
	// and elimate header
	@Override
	public void removeAllViews() {
		// Clearing hasAdded lets showHeader insert the header again after the list is refilled.
		super.removeAllViews();
		if (header != null) {
			header.setAdded(false);
		}
	}
	
	// show the header when pulled past the top
	private void showHeader() {
		// Runs only at the top position. If the header is not yet a child, it is inserted at index
		// 0 once the list is pulled above 0. If it is already a child, it shows once the scroll
		// goes below width(40).
		if (header != null && !header.isShow() && position == 0) {
			int i = header.hasAdded() ? width(40) : 0;
			if (getScrollY() < i) {
				if (!header.hasAdded()) {
					header.setAdded(true);
					addView(header.getBase(), 0);
				}
				header.setShow(true);
			}
		}
	}
	
	// show the footer when pulled past the bottom
	private void showFooter() {
		if (footer != null && !footer.isShow() && position == 2) {
			int btm = getHeight() + getScrollY();
			// The footer is removed first so that addView never receives a view that already has a
			// parent; this moves it to the last slot.
			if (btm > getMaxHeight()) {
				removeView(footer.getBase());
				addView(footer.getBase());
				footer.setShow(true);
			}
		}
	}
	
	// scroll to the physical top of list - header
	private boolean canScroll2Top() {
		// Decides on release whether to spring to the top, and arms a refresh when the list is
		// already at the top.
		int top = header != null && header.hasAdded() ? width(40) : 0;
		
		int h = 0;
		for (int i = 0; i < getChildCount(); i++) {
			h += getChildAt(i).getHeight();
		}
		
		// When the content fits inside the view, the list always springs back to the top.
		if (h <= getHeight()) {
			scroll2Top(header != null && header.isShow());
			return true;
		}
		
		// Projects where a fling would stop by subtracting a quarter of the velocity. For example,
		// scroll 100 with velocity 800 gives -100, which is above top, so the list springs to the
		// top.
		int y = getScrollY() - velocityY / 4;
		if (y < top) {
			scroll2Top(header != null && header.isShow());
			
			// position is still the value before this release, so the first release at the top
			// only marks the position, and a later one arms the refresh.
			if (header != null && !loading && position == 0) {
				refresh = true;
			}
			
			position = 0;
			return true;
		}
		return false;
	}
	
	// scroll to the physical btm of list - footer
	private boolean canScroll2Btm() {
		// Decides on release whether to spring to the bottom and arms a load in the same two-step
		// way as the top.
		if (getScrollY() <= 0) {
			return false;
		}
		int h = 0;
		for (int i = 0; i < getChildCount(); i++) {
			h += getChildAt(i).getHeight();
		}
		
		if (h <= getHeight()) {
			return false;
		}
		
		int btm = getHeight() + getScrollY() - velocityY / 4;
		if (btm > getMaxHeight()) {
			scroll2Btm();
			if (footer != null && !loading && position == 2) {
				load = true;
			}
			
			position = 2;
			return true;
		}
		return false;
	}
	
	/*
	 * custom scroll
	 */
	private void scroll2Btm() {
		// Animates to scroll maxHeight - height at 2 ms per pixel.
		int delatY = getMaxHeight() - getHeight() - getScrollY();
		mScroller.startScroll(getScrollX(), getScrollY(), 0, delatY, Math.abs(delatY) * 2);
		invalidate();
	}
	
	/*
	 * scroll back to the top
	 */
	private void scroll2Top(boolean load) {
		// Animates back to scroll 0 at 2 ms per pixel; the argument does not affect the animation.
		int delatY = getScrollY();
		mScroller.startScroll(getScrollX(), getScrollY(), 0, -delatY, Math.abs(delatY) * 2);
		invalidate();
	}
	
	/*
	 * custom inertia
	 */
	private void inertia() {
		// No fling when the content is shorter than the view or when the speed is under 100 pixels
		// per 500 ms.
		if (getMaxHeight() < getHeight() || Math.abs(velocityY) < 100) {
			return;
		}
		
		// For example, velocity -1200 (finger moving up) gives distance -600, so the scroll grows
		// by 600 unless it is clamped below.
		int distance = velocityY / 2;
		// A fling that would pass an edge stops at that edge.
		if (getScrollY() - distance < 0) {
			distance = getScrollY();
		} else if (getScrollY() - distance > getMaxHeight() - getHeight()) {
			// This makes scrollY - distance equal maxHeight - height, which stops the fling at the
			// last row.
			distance = getHeight() + getScrollY() - getMaxHeight();
		}
		// The duration in ms is half the absolute velocity.
		mScroller.startScroll(getScrollX(), getScrollY(), 0, -distance, Math.abs(velocityY / 4) * 2);
		invalidate();
		position = 1;
	}
	
	/*
	 * when released, not moving with x-scroll
	 * 
	 * @param b
	 */
	private void setGestureStarted(boolean b) {
		started = b;
	}
	
	/**
	 * touch monitor
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so taps and the direction decision work even in
		// horizontal mode.
		gesture.onTouchEvent(event);
		
		// In horizontal mode the list does not scroll; on release the slide snaps and the
		// direction resets for the next gesture.
		if (xORy == 2) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				xORy = 0;
				if (slide != null) {
					slide.autoScroll();
				}
				setGestureStarted(false);
			}
			return false;
		}
		
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		
		final int action = event.getAction();
		final float y = event.getY();
		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Stopping a running animation lets the finger catch a fling.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				
				mLastMotionY = y;
				break;
			
			case MotionEvent.ACTION_MOVE:
				deltaY = (int) (mLastMotionY - y);
				mLastMotionY = y;
				scrollBy(0, deltaY);
				
				// The header check runs on every move, but the footer check runs only when the
				// finger moves up.
				showHeader();
				if (deltaY > 0) {
					showFooter();
				}
				
				break;
			
			case MotionEvent.ACTION_UP:
				final VelocityTracker velocityTracker = mVelocityTracker;
				// The unit is 500 ms, so velocityY and every threshold derived from it are in
				// pixels per half second.
				velocityTracker.computeCurrentVelocity(500);
				int initialVelocity = (int) velocityTracker.getYVelocity();
				velocityY = initialVelocity;
				
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mTouchState = TOUCH_STATE_REST;
				
				// The top check runs first, so it wins when both could apply; inertia runs only
				// when neither end is reached.
				if (!canScroll2Top() && !canScroll2Btm()) {
					inertia();
				}
				
				// Because both requests check loading and the refresh sets it, at most one
				// listener is called per release, and refresh comes first.
				if (refresh && !loading) {
					loading = true;
					onRefreshListener.onRefresh();
				}
				
				if (load && !loading) {
					loading = true;
					onLoadDataListener.onLoadData();
				}
				
				xORy = 0;
				break;
			
			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
		}
		return true;
	}
	
	/**
	 * The client calls this when a refresh finishes; it removes the header and re-enables
	 * requests, but does nothing while the list has no children.
	 */
	public void stopRefreshData() {
		if(getChildCount()>0){
			removeView(header.getBase());
			header.setAdded(false);
			header.setShow(false);
			loading = false;
			refresh = false;
		}
	}
	
	/**
	 * The client calls this when a load finishes; it removes the footer and re-enables requests,
	 * with the same no-children guard.
	 */
	public void stopLoadData() {
		if(getChildCount()>0){
			removeView(footer.getBase());
			footer.setShow(false);
			loading = false;
			load = false;
		}
	}

	/**
	 * intercept touch event
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		final int action = ev.getAction();
		// Once scrolling has started, every later move is taken from the children.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}
		
		final float y = ev.getY();
		
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				final int yDiff = (int) Math.abs(mLastMotionY - y);
				// A vertical move beyond the system touch slop takes the gesture from the
				// children.
				if (yDiff > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;
			
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				// A touch during a running animation is intercepted at once, so onTouchEvent's
				// down handling can stop it.
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				break;
			
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTouchState = TOUCH_STATE_REST;
				break;
		}
		
		return mTouchState != TOUCH_STATE_REST;
	}
	
	/**
	 * @return bottom of the last child
	 */
	private int getMaxHeight() {
		// getChildAt returns null for index -1, so an empty list gives 0.
		View v = getChildAt(getChildCount() - 1);
		return v != null ? v.getTop() + v.getMeasuredHeight() : 0;
	}
	
	/**
	 * set onItemClickListener
	 * 
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	/**
	 * set onItemLongClickListener
	 * 
	 * @param onItemLongClickListener
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}
	
	/**
	 * set onRefreshListener
	 * 
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		// onTouchEvent calls this listener when a refresh is triggered.
		this.onRefreshListener = onRefreshListener;
	}
	
	
	/**
	 * onTouchEvent calls this listener when a load is triggered.
	 */
	public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
		this.onLoadDataListener = onLoadDataListener;
	}

	public void noMoreData() {
		// Snaps, without animation, back to the last row when the list is scrolled at or past it.
		if (getScrollY() >= getMaxHeight() - getHeight())
			scrollTo(0, getMaxHeight() - getHeight());
	}
	
	/**
	 * OnRefreshListener
	 * 
	 */
	public interface OnRefreshListener {
		/**
		 * on refresh
		 * 
		 */
		public void onRefresh();
	}
	
	public interface OnLoadDataListener {
		/**
		 * on load data
		 * 
		 */
		public void onLoadData();
	}
	
}
