/*
 * Lays its children side by side, each measured and placed at the container's full size, and shows
 * one by scrolling the container to that child's x offset. snapToScreen clamps the target page,
 * starts a Scroller animation toward it and reports a page change to the listener, and
 * computeScroll then moves the view frame by frame. Touch code takes a mostly horizontal drag,
 * follows the finger within the first and last page, and on release picks a page from fling
 * velocity or from the nearest page. mCurScreen changes only in snapToScreen; layout and touch
 * code read it.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontally paged container: each child fills the view, one page shows at a time. Pages change
 * through snapToScreen or, when scrolling is enabled, by swiping.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnViewChangeListener {
		void OnViewChange(int viewIndex);
	}

	/**
	 * Fling speed in pixels per second, the unit given by computeCurrentVelocity(1000) below; a
	 * faster release turns one page however short the drag.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	/**
	 * Page the view rests on or is animating to; onLayout restores the scroll position from it.
	 */
	private int mCurScreen = 0;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging = false;
	/**
	 * When false, both touch methods return false at once, so children get every event and pages
	 * change only through snapToScreen.
	 */
	private boolean mIsScroll = true;
	private OnViewChangeListener mListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mListener = listener;
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to valid pages: with 3 children, 5 becomes 2 and -1 becomes 0; with no children
		// the min gives -1 and the max lifts it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration is the distance in pixels capped at 500 ms: a 300 px move takes 300 ms, a
			// 1080 px page 500 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 500));
			invalidate();
		}
		// The listener fires only on a real page change, not when snapping back to the same page.
		if (mCurScreen != whichScreen) {
			mCurScreen = whichScreen;
			if (mListener != null) {
				mListener.OnViewChange(mCurScreen);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at x = i * width, so page 2 of a 1080 px view spans 2160 to 3240.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while an animation runs so a relayout does not cut it short; otherwise the
		// offset is re-derived, which also follows a width change.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mIsScroll)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch landing during a snap animation is taken at once, so the user can catch the
			// moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsScroll)
			return false;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx, scrolling toward later pages.
			int dx = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			int max = (getChildCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page; at either end the
			// fling falls through to the nearest-page rule.
			if (vx > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (vx < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Rounds to the nearest page: width 1000 and scrollX 1600 give (1600 + 500) / 1000
				// = 2, scrollX 1400 gives 1; Math.max avoids dividing by a zero width.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
