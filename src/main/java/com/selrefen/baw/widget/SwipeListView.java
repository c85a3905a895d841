package com.selrefen.baw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a right pane getRightViewWidth() pixels wide. A row is a
 * horizontal layout: a full-width left part followed by the right pane (see the MO* adapters). One
 * row is open at a time; touching another row closes it.
 */
public class SwipeListView extends ListView {
	private final int mRightViewWidth;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiping = false;
	private View mTouchRow;
	private View mOpenRow;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRightViewWidth = (int) (120 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** Closes the given row (the caller then removes its data). */
	public void deleteItem(View row) {
		if (row != null) {
			row.scrollTo(0, 0);
		}
		if (row == mOpenRow) {
			mOpenRow = null;
		}
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int pos = pointToPosition((int) mDownX, (int) mDownY);
			mTouchRow = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchRow != null && isHorizontalDrag(ev)) {
				mSwiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Rows that take no touches leave the drag to this method without an intercept call.
		if (!mSwiping && mTouchRow != null && ev.getAction() == MotionEvent.ACTION_MOVE
				&& isHorizontalDrag(ev)) {
			mSwiping = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mSwiping || mTouchRow == null) {
			return super.onTouchEvent(ev);
		}
		int base = mTouchRow == mOpenRow ? mRightViewWidth : 0;
		int x = (int) (base - (ev.getX() - mDownX));
		x = Math.max(0, Math.min(mRightViewWidth, x));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mTouchRow.scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (x > mRightViewWidth / 2) {
				mTouchRow.scrollTo(mRightViewWidth, 0);
				mOpenRow = mTouchRow;
			} else {
				mTouchRow.scrollTo(0, 0);
				if (mOpenRow == mTouchRow)
					mOpenRow = null;
			}
			mSwiping = false;
			break;
		}
		return true;
	}
}
