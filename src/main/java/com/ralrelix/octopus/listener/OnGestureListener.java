/*
 * Gesture listener whose callbacks all do nothing and return false, for subclasses to override
 * selectively.
 */
package com.ralrelix.octopus.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureDetector.OnGestureListener with empty methods that consume nothing, so callers override
 * only the ones they need.
 */
public abstract class OnGestureListener implements GestureDetector.OnGestureListener {

	@Override
	public boolean onDown(MotionEvent e) {
		// Since onDown returns false, a caller that returns the detector's result on the first
		// event declines the gesture unless onDown is overridden.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
