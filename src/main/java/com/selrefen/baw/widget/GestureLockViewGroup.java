/*
 * Tracks a touch path over nine circles in a centred square grid whose cell is a third of the
 * shorter side. Each down or move adds the hit point, if new, to the chosen list and tells the
 * listener; up copies the list, clears the view, then compares the copy with the answer in order.
 * The miss count resets when the answer or limit is set, and a match does not reset it.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern lock, drawn in code. Points are numbered 1..9 row by row. With an empty answer a
 * finished drawing is reported by onFirstGesture; otherwise by onGestureEvent(matched), and after
 * the set number of misses by onUnmatchedExceedBoundary. The drawing is cleared after each report.
 */
public class GestureLockViewGroup extends RelativeLayout {

	public interface OnGestureLockViewListener {
		void onBlockSelected(int cId);

		void onGestureEvent(boolean matched);

		void onUnmatchedExceedBoundary();

		void onFirstGesture(List<Integer> result);
	}

	private int[] mAnswer = new int[0];
	private final List<Integer> mChoose = new ArrayList<Integer>();
	/**
	 * Miss limit, 4 unless changed; compared with >= so the fourth miss reaches it.
	 */
	private int mTryTimes = 4;
	private int mMissed = 0;
	private OnGestureLockViewListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Last touch position, -1 when no drawing is in progress; onDraw draws the trailing line only
	 * when it is not negative.
	 */
	private float mLastX = -1, mLastY = -1;

	public GestureLockViewGroup(Context context) {
		this(context, null);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Sets the pattern to match; an empty array means the next drawing is a new pattern. */
	public void setAnswer(int[] answer) {
		mAnswer = answer == null ? new int[0] : answer;
		mMissed = 0;
	}

	public void setUnMatchExceedBoundary(int boundary) {
		mTryTimes = boundary;
		mMissed = 0;
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
		mListener = listener;
	}

	public void reset() {
		mChoose.clear();
		mLastX = mLastY = -1;
		invalidate();
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int id) {
		// Column is (id-1)%3 and row (id-1)/3; on a 300x400 view the cell is 100 and point 5 sits
		// at (150, 200).
		return (getWidth() - cell() * 3) / 2 + cell() * ((id - 1) % 3 + 0.5f);
	}

	private float centerY(int id) {
		return (getHeight() - cell() * 3) / 2 + cell() * ((id - 1) / 3 + 0.5f);
	}

	private int pointAt(float x, float y) {
		// Hit radius is 35% of a cell, wider than the 30% ring drawn; hit areas never overlap, so
		// at most one point matches.
		float r = cell() * 0.35f;
		for (int id = 1; id <= 9; id++) {
			float dx = x - centerX(id), dy = y - centerY(id);
			if (dx * dx + dy * dy <= r * r)
				return id;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch clears any leftover path, then falls through so the down point itself
			// can be selected.
			reset();
			// fall through
		case MotionEvent.ACTION_MOVE:
			mLastX = event.getX();
			mLastY = event.getY();
			int id = pointAt(mLastX, mLastY);
			// Each point is used once; passing over it again is ignored.
			if (id > 0 && !mChoose.contains(id)) {
				mChoose.add(id);
				if (mListener != null)
					mListener.onBlockSelected(id);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Copies before reset() clears the list, so the report sees the finished path.
			List<Integer> chosen = new ArrayList<Integer>(mChoose);
			reset();
			// A touch that hit no point reports nothing and counts no miss.
			if (!chosen.isEmpty() && mListener != null) {
				report(chosen);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void report(List<Integer> chosen) {
		if (mAnswer.length == 0) {
			mListener.onFirstGesture(chosen);
			return;
		}
		boolean matched = chosen.size() == mAnswer.length;
		for (int i = 0; matched && i < mAnswer.length; i++) {
			// The Integer from the list is unboxed against the int, so values, not objects, are
			// compared.
			matched = chosen.get(i) == mAnswer[i];
		}
		if (!matched)
			mMissed++;
		mListener.onGestureEvent(matched);
		// Since the count is not reset here, every further miss also brings
		// onUnmatchedExceedBoundary after onGestureEvent(false).
		if (!matched && mMissed >= mTryTimes) {
			mListener.onUnmatchedExceedBoundary();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float c = cell();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(c * 0.02f + 1);
		for (int id = 1; id <= 9; id++) {
			boolean on = mChoose.contains(id);
			// Chosen points are drawn as red rings with a filled centre, the others as grey rings.
			mPaint.setColor(on ? Color.parseColor("#e60012") : Color.parseColor("#b5b5b5"));
			canvas.drawCircle(centerX(id), centerY(id), c * 0.3f, mPaint);
			if (on) {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(id), centerY(id), c * 0.08f, mPaint);
				// Restores the stroke style for the next ring.
				mPaint.setStyle(Paint.Style.STROKE);
			}
		}
		if (mChoose.isEmpty())
			return;
		mPaint.setColor(Color.parseColor("#e60012"));
		mPaint.setStrokeWidth(c * 0.04f + 1);
		for (int i = 1; i < mChoose.size(); i++) {
			int a = mChoose.get(i - 1), b = mChoose.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mPaint);
		}
		int last = mChoose.get(mChoose.size() - 1);
		// Trailing line from the last chosen point to the finger.
		if (mLastX >= 0) {
			canvas.drawLine(centerX(last), centerY(last), mLastX, mLastY, mPaint);
		}
	}
}
