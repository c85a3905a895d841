/*
 * Keeps an array of items and an index into it; show() wraps the index, sets image and caption,
 * and redraws the page dots. One Runnable posted on the view's own queue advances an item and
 * reposts itself, and schedule() removes it before any repost, so at most one pending advance
 * exists. load() fetches each image through the shared HttpUtil client and puts it on screen only
 * if its item is still the current one. The view takes every touch from its children and uses a
 * GestureDetector plus a slop check to decide whether the parent may scroll.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selrefen.baw.ui.FrameHome;
import com.selrefen.baw.utils.HttpUtil;

import org.apache.http.Header;

/**
 * Ad banner: shows one item's image and text at a time, moves on every few seconds while auto
 * scroll is on, follows a left or right fling, and opens the item's Url on tap (through the
 * enclosing FrameHome's HomeAccItemClickListener).
 */
public class Gallery extends FrameLayout {
	/**
	 * Milliseconds between automatic advances, so a new item every four seconds.
	 */
	private static final int INTERVAL = 4000;

	public class GalleryItem {
		private String url;
		private String imgUrl;
		private String desc;
		/**
		 * Decoded image, set when its download succeeds; until then show() sets a null bitmap,
		 * leaving the image empty.
		 */
		private Bitmap bitmap;

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Never null: load() replaces a null argument with an empty array, which show(), open() and
	 * dispatchDraw treat as no items.
	 */
	private GalleryItem[] mItems = new GalleryItem[0];
	private int mCurrent = 0;
	/**
	 * On by default; schedule() only posts advances while this is true and more than one item
	 * exists.
	 */
	private boolean mAutoScroll = true;
	private final ImageView mImage;
	private final TextView mDesc;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGesture;
	/**
	 * Position of the last ACTION_DOWN, compared with move events to spot vertical drags.
	 */
	private float mDownX, mDownY;
	private final int mTouchSlop;

	/**
	 * Advances one item and reposts itself, giving an endless cycle until removeCallbacks takes it
	 * off the queue.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			show(mCurrent + 1);
			schedule();
		}
	};

	public Gallery(Context context) {
		this(context, null);
	}

	public Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDesc = new TextView(context);
		mDesc.setTextColor(Color.WHITE);
		mDesc.setBackgroundColor(0x66000000);
		mDesc.setSingleLine(true);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		mDesc.setPadding(pad, pad / 2, pad * 8, pad / 2);
		addView(mDesc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets GestureDetector go on to report the later tap and
				// fling.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				open();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Only mostly horizontal flings change item: a left fling (negative vx) goes
				// forward, a right one back, and show() wraps the index.
				if (Math.abs(vx) > Math.abs(vy)) {
					show(vx < 0 ? mCurrent + 1 : mCurrent - 1);
					// Restarts the timer so the next automatic advance comes a full interval after
					// the fling.
					schedule();
				}
				return true;
			}
		});
	}

	/** Replaces the items, shows the first and starts loading the images. */
	public void load(GalleryItem[] items) {
		mItems = items == null ? new GalleryItem[0] : items;
		for (final GalleryItem item : mItems) {
			if (item.imgUrl == null || item.imgUrl.length() == 0)
				continue;
			HttpUtil.get(item.imgUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					if (body == null)
						return;
					item.bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
					// The response may arrive after another load() or after the banner moved on;
					// only the item on screen is updated, and the bounds check covers a shorter
					// new array.
					if (mCurrent < mItems.length && mItems[mCurrent] == item) {
						mImage.setImageBitmap(item.bitmap);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
				}
			});
		}
		// show(0) also handles an empty array by clearing image and caption.
		show(0);
		schedule();
	}

	public void startAutoScroll(boolean start) {
		mAutoScroll = start;
		schedule();
	}

	private void schedule() {
		removeCallbacks(mNext);
		// With zero or one item there is nothing to cycle, so nothing is posted.
		if (mAutoScroll && mItems.length > 1) {
			postDelayed(mNext, INTERVAL);
		}
	}

	private void show(int index) {
		if (mItems.length == 0) {
			mImage.setImageBitmap(null);
			mDesc.setText("");
			invalidate();
			return;
		}
		// Adding the length before the modulo makes -1 wrap to the last item: with 3 items, index
		// -1 gives 2 and index 3 gives 0.
		mCurrent = (index + mItems.length) % mItems.length;
		GalleryItem item = mItems[mCurrent];
		mImage.setImageBitmap(item.bitmap);
		mDesc.setText(item.desc);
		invalidate();
	}

	private void open() {
		if (mItems.length == 0)
			return;
		String url = mItems[mCurrent].url;
		if (url == null || url.length() == 0)
			return;
		// Walks up the view tree to the nearest FrameHome; if none encloses the banner the tap
		// does nothing.
		for (ViewParent p = getParent(); p != null; p = p.getParent()) {
			if (p instanceof FrameHome) {
				((FrameHome) p).new HomeAccItemClickListener(url).onClick(this);
				return;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes every touch from the children, so the ImageView and caption never receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Keeps the page swipe of the enclosing layout out of the banner...
				mDownX = ev.getX();
				mDownY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& Math.abs(ev.getY() - mDownY) > mTouchSlop
					&& Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				// ...but hands vertical drags back to it.
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		// Every event, including those after a vertical drag was handed back, still feeds the
		// detector.
		mGesture.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes automatic scrolling when the view returns to a window.
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Takes the pending advance off the queue so the cycle stops while detached.
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Page dots at the bottom right.
		float r = 3 * getResources().getDisplayMetrics().density;
		float y = getHeight() - r * 4;
		for (int i = 0; i < mItems.length; i++) {
			// Dots are 4r apart and 4r from the right and bottom edges: 3 items at r=3px on a
			// 300px-wide view give x of 264, 276 and 288.
			float x = getWidth() - r * 4 * (mItems.length - i);
			mDotPaint.setColor(i == mCurrent ? Color.WHITE : 0x88ffffff);
			canvas.drawCircle(x, y, r, mDotPaint);
		}
	}
}
