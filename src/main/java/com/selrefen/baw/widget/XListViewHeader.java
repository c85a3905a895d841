/*
 * Builds a pull-to-refresh header. Its inner container starts at zero height and is resized only
 * through setVisiableHeight. initView fills the inflated content with a centred hint text and a
 * 24dp progress bar placed to the hint's left. setState swaps the hint text and shows the bar only
 * while refreshing.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.R;

/**
 * Pull-to-refresh header. Its visible height is set by the host; the content
 * (R.layout.xlistview_header, a RelativeLayout with id xlistview_header_content) sits at the bottom
 * of that height. State: 0 normal, 1 ready, 2 refreshing.
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private ProgressBar mProgressBar;
	/**
	 * Starts as STATE_NORMAL to match the hint text set in initView, so a first
	 * setState(STATE_NORMAL) changes nothing.
	 */
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		// Bottom gravity here and on the container keeps the content pinned to the bottom edge, so
		// raising the height reveals it from the bottom up.
		setGravity(Gravity.BOTTOM);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(VERTICAL);
		mContainer.setGravity(Gravity.BOTTOM);
		// Starts collapsed; the host opens it with setVisiableHeight.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		LayoutInflater.from(context).inflate(R.layout.xlistview_header, mContainer);
		// Requires the inflated layout to hold a RelativeLayout with this id; otherwise the cast
		// fails or the addView calls below throw.
		RelativeLayout content = (RelativeLayout) mContainer.findViewById(R.id.xlistview_header_content);

		mHintTextView = new TextView(context);
		// The generated id gives the progress bar's LEFT_OF rule something to anchor to.
		mHintTextView.setId(View.generateViewId());
		mHintTextView.setTextColor(Color.parseColor("#727171"));
		mHintTextView.setTextSize(14);
		mHintTextView.setText("下拉刷新");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(mHintTextView, lp);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.INVISIBLE);
		// 24dp in pixels. For example, density 2.0 gives 48 px, and the right margin below is then
		// 24 px.
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(size, size);
		lp2.addRule(RelativeLayout.LEFT_OF, mHintTextView.getId());
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.rightMargin = size / 2;
		content.addView(mProgressBar, lp2);
	}

	public void setState(int state) {
		// Skips repeated calls with the same state, which leaves the text and the bar as they are.
		if (state == mState)
			return;
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText("松开刷新数据");
			break;
		case STATE_REFRESHING:
			mHintTextView.setText("正在加载...");
			break;
		// Covers STATE_NORMAL and any unknown value, which is still stored in mState below.
		default:
			mHintTextView.setText("下拉刷新");
			break;
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Clamps a negative height to 0. For example, -30 collapses the header rather than
		// failing.
		if (height < 0)
			height = 0;
		// Reuses the container's own params; setLayoutParams then requests a new layout at the new
		// height.
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height last set (0 at first), not a measured height.
		return mContainer.getLayoutParams().height;
	}
}
