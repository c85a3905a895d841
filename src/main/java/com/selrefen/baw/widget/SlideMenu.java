package com.selrefen.baw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Horizontal container: the menu (first view, 3/4 of the width) to the left of the main content
 * (second view, full width). The children are either the two views themselves or one ViewGroup
 * holding them in a row. It starts with the content showing; openMenu/closeMenu slide between the
 * two. It takes no drag gestures of its own.
 */
public class SlideMenu extends ViewGroup {
	private static final int DURATION = 250;
	private final Scroller mScroller;
	private boolean mMenuOpen = false;
	private int mMenuWidth;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void openMenu() {
		mMenuOpen = true;
		mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, DURATION);
		invalidate();
	}

	public void closeMenu() {
		mMenuOpen = false;
		mScroller.startScroll(getScrollX(), 0, mMenuWidth - getScrollX(), 0, DURATION);
		invalidate();
	}

	public boolean isMainScreenShowing() {
		return !mMenuOpen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		mMenuWidth = w * 3 / 4;
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (getChildCount() == 1 && getChildAt(0) instanceof ViewGroup
				&& ((ViewGroup) getChildAt(0)).getChildCount() >= 2) {
			ViewGroup row = (ViewGroup) getChildAt(0);
			setWidth(row.getChildAt(0), mMenuWidth);
			setWidth(row.getChildAt(1), w);
			row.measure(MeasureSpec.makeMeasureSpec(mMenuWidth + w, MeasureSpec.EXACTLY), hs);
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				int cw = i == 0 && getChildCount() > 1 ? mMenuWidth : w;
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), hs);
			}
		}
		setMeasuredDimension(w, h);
	}

	private static void setWidth(View v, int width) {
		LayoutParams lp = v.getLayoutParams();
		if (lp.width != width) {
			lp.width = width;
			v.setLayoutParams(lp);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(x, 0, x + c.getMeasuredWidth(), c.getMeasuredHeight());
			x += c.getMeasuredWidth();
		}
		if (mScroller.isFinished()) {
			scrollTo(mMenuOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
