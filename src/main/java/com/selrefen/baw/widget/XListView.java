/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, driven by the flags
 * mPullRefreshing and mPullLoading. Vertical moves while the first item shows stretch the header;
 * a release past its full height starts a refresh, and the Scroller eases the header to full or
 * zero height through computeScroll. Load-more starts from a footer tap or when scrolling stops at
 * the end, never while a refresh or another load runs. Callers end each phase with stopRefresh or
 * stopLoadMore; until they do, the next refresh or load cannot start.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (XListViewHeader) and a "load more" footer. The footer loads the
 * next page when tapped or when the list comes to rest with the footer in view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final static int SCROLL_DURATION = 400;
	/**
	 * Pull distance is divided by this, so a 180 px finger move opens the header 100 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is in progress; set on down and cleared on up or cancel.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	/**
	 * True from the release that calls onRefresh until stopRefresh.
	 */
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mShowOptions = true;
	/**
	 * True from startLoadMore until stopLoadMore, or until the footer is hidden.
	 */
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super so this class receives its own scroll-state changes for the end-of-list
		// load.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		// Added as not selectable, so it sits at position 0 and does not take item clicks.
		addHeaderView(mHeaderView, null, false);
		// Height of the header content (60dp in R.layout.xlistview_header): pulling past it arms
		// the refresh.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mFooterContent.setPadding(0, pad, 0, pad);
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(pad * 2, pad * 2));
		mFooterHint = new TextView(context);
		mFooterHint.setTextColor(Color.parseColor("#727171"));
		mFooterHint.setText("查看更多");
		mFooterContent.addView(mFooterHint);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter is set; later adapters reuse it.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		updateFooter();
	}

	/** The footer is shown only while this and load-more are both on. */
	public void setShowOptions(boolean show) {
		mShowOptions = show;
		updateFooter();
	}

	private void updateFooter() {
		if (mEnablePullLoad && mShowOptions) {
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			// Hiding the footer also drops a running load, so the hint reverts and a later load
			// can start.
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		}
		// While a load runs, the progress bar and loading text are left as they are.
		if (!mPullLoading) {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		// The header state returns to normal even when no refresh was running.
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooter();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// One load at a time, none during a refresh, and none while the footer is hidden.
		if (!mEnablePullLoad || !mShowOptions || mPullLoading || mPullRefreshing)
			return;
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta is negative when pushing up, so the header shrinks as well as grows.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its top while the header is pulled.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0)
			return;
		// During a refresh a header at or below full height is left as it is.
		if (mPullRefreshing && height <= mHeaderViewHeight)
			return;
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		// Animates y from the current height to the target: during a refresh a 200 px header with
		// 180 px full height shrinks by 20 px, otherwise it closes to 0; computeScroll applies
		// each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose down went elsewhere gets its last y from the first event seen here.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down at the top grows the header; once it is open, upward moves shrink it
			// before the list scrolls.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release beyond full height starts a refresh only if none is running.
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// super still gets every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller's y is used as the header height, not as a scroll offset.
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Coming to rest with the footer in view loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
