/*
 * Builds a header row and an XListView of rows from a Builder's header beans and JSON list,
 * splitting each row into fixed cells and a sideways strip holding the scrolling columns. One
 * shared offset, mOffset, scrolls the header strip and every row strip together: drags change it
 * in onTouchEvent, applyOffset pushes it to visible rows, and getView applies it to recycled rows.
 * The order of use is create from the Builder, set the delegate, then show() to build the views;
 * after the row list changes, notifyDataSetChanged redraws. Header taps keep one sort column and
 * its arrow, while the delegate does the sorting itself.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Table over a list of JSON rows. Columns up to and including the start-scroll index stay fixed at
 * the left; the others scroll sideways together with their header. Rows live in rightLst, which
 * adds pull-to-refresh and load-more. Tapping a header sorts by that column (first tap descending,
 * then toggling) and reports it through SortClick.
 */
public class ScrollerTable extends LinearLayout {

	public interface IScrollerTableDelegate {
		void RowClick(View view, int position, long id);

		void CellBind(TextView view, int position, int cellIndex, String value,
				HeaderBean header, JSONObject rowData);

		void SortClick(HeaderBean sortColumn);
	}

	public interface IGetUIHeightData {
		int GetMainHeaderHeight();

		int GetMainFooterHeight();
	}

	public static class Builder {
		private Context context;
		/**
		 * Column definitions in display order; each width is used in pixels for both the header
		 * cell and the row cells.
		 */
		private HeaderBean[] thData = new HeaderBean[0];
		private List<JSONObject> tdData = new ArrayList<JSONObject>();
		/**
		 * Columns with an index at or below this stay fixed; the default 0 fixes only the first
		 * column.
		 */
		private int startScrollIndex = 0;
		private int headerDiverColor = Color.LTGRAY;
		private int tableDiverColor = Color.LTGRAY;
		private int tableTextColor = Color.DKGRAY;
		private int headerTextColor = Color.GRAY;
		private int headerTextSize = 28;
		private int tableTextSize = 30;
		private boolean showOptions = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTHdata(HeaderBean[] data) {
			thData = data;
			return this;
		}

		/** The list is kept, not copied: the caller fills it and calls notifyDataSetChanged. */
		public Builder setTDdata(List<JSONObject> data) {
			tdData = data;
			return this;
		}

		public Builder setStartScollerColIndex(int index) {
			startScrollIndex = index;
			return this;
		}

		public Builder setHeaderDiverColor(int color) {
			headerDiverColor = color;
			return this;
		}

		public Builder setTableDiverColor(int color) {
			tableDiverColor = color;
			return this;
		}

		public Builder setTableTextColor(int color) {
			tableTextColor = color;
			return this;
		}

		public Builder setHederTextColor(int color) {
			headerTextColor = color;
			return this;
		}

		/** Pixels. */
		public Builder setHeaderTextSize(int size) {
			headerTextSize = size;
			return this;
		}

		/** Pixels. */
		public Builder setTableTextSize(int size) {
			tableTextSize = size;
			return this;
		}

		public Builder setShowOptions(boolean show) {
			showOptions = show;
			return this;
		}

		public ScrollerTable create() throws AppException {
			return new ScrollerTable(this);
		}
	}

	/**
	 * Public, so callers can set its refresh listener and load-more state directly.
	 */
	public XListView rightLst;

	private final Builder mBuilder;
	private IScrollerTableDelegate mDelegate;
	private IGetUIHeightData mHeightData;
	/**
	 * The sorted column and its header cell, kept so a tap on another header can take the old
	 * arrow away.
	 */
	private HeaderBean mSortColumn;
	private IconTextView mSortHeader;
	private LinearLayout mHeaderStrip;
	private TextView mEmptyView;
	private final TableAdapter mAdapter = new TableAdapter();
	/**
	 * Sideways scroll of the scrolling columns in pixels, from 0 to maxOffset().
	 */
	private int mOffset = 0;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging = false;
	private final int mTouchSlop;

	private ScrollerTable(Builder b) {
		super(b.context);
		mBuilder = b;
		mTouchSlop = ViewConfiguration.get(b.context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rightLst = new XListView(b.context);
		rightLst.setShowOptions(b.showOptions);
		rightLst.setDivider(new ColorDrawable(b.tableDiverColor));
		rightLst.setDividerHeight(1);
		rightLst.setCacheColorHint(Color.TRANSPARENT);
		rightLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the XListView refresh header first, so the row index is the
				// position minus the header count; the range check drops taps on the header and
				// the load-more footer.
				int row = position - rightLst.getHeaderViewsCount();
				if (mDelegate != null && row >= 0 && row < mBuilder.tdData.size()) {
					mDelegate.RowClick(view, row, id);
				}
			}
		});
	}

	/** Builds the header row and the list into this view. */
	public void show() {
		// Calls super, not the override below, so show() rebuilds without detaching this view from
		// its parent.
		super.removeAllViews();
		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(HORIZONTAL);
		mHeaderStrip = new LinearLayout(getContext());
		mHeaderStrip.setOrientation(HORIZONTAL);
		for (int i = 0; i < mBuilder.thData.length; i++) {
			IconTextView cell = createHeaderCell(mBuilder.thData[i]);
			// The header cell takes the bean's width so it lines up with the same column's cells
			// built in getView.
			LayoutParams lp = new LayoutParams(mBuilder.thData[i].getWidth(), LayoutParams.MATCH_PARENT);
			if (isFixed(i)) {
				header.addView(cell, lp);
			} else {
				mHeaderStrip.addView(cell, lp);
			}
		}
		// The strip gets the width left after the fixed cells; columns beyond that width are
		// reached by scrolling it.
		header.addView(mHeaderStrip, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		// Header height is 40 dp: at density 3 that is 120 px, and the empty view gets 60 px
		// padding above and below.
		int h = (int) (40 * getResources().getDisplayMetrics().density);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, h));

		View line = new View(getContext());
		line.setBackgroundColor(mBuilder.headerDiverColor);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		mEmptyView = new TextView(getContext());
		mEmptyView.setText("暂无数据");
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setTextColor(mBuilder.tableTextColor);
		mEmptyView.setPadding(0, h / 2, 0, h / 2);
		mEmptyView.setVisibility(View.GONE);
		addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Zero height with weight 1 lets the list fill what is left below the header, divider line
		// and empty view.
		addView(rightLst, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		rightLst.setAdapter(mAdapter);
	}

	/**
	 * Empties the table and takes it out of its parent, so a rebuilt table added after it gets the
	 * space.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public void setScrollerTableDelegate(IScrollerTableDelegate delegate) {
		mDelegate = delegate;
	}

	public void setIGetUIHeightData(IGetUIHeightData data) {
		mHeightData = data;
	}

	/** True shows the "no data" line above the list. */
	public void setPullEmptyEnable(boolean enable) {
		// Before show() there is no empty view and the call does nothing.
		if (mEmptyView != null) {
			mEmptyView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/** The column last tapped, or null before any tap. */
	public HeaderBean getSortColumn() {
		return mSortColumn;
	}

	/**
	 * With startScrollIndex 1, columns 0 and 1 stay fixed and columns from 2 on scroll.
	 */
	private boolean isFixed(int col) {
		return col <= mBuilder.startScrollIndex;
	}

	private IconTextView createHeaderCell(final HeaderBean bean) {
		final IconTextView cell = new IconTextView(getContext(), false);
		TextView t = cell.getTextView();
		t.setText(bean.getName());
		t.setTextColor(mBuilder.headerTextColor);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBuilder.headerTextSize);
		t.setGravity(Gravity.CENTER);
		t.setSingleLine(true);
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on the sorted column flips its direction; a tap on another column
				// moves the arrow there and starts descending with asc false.
				if (mSortColumn == bean) {
					bean.setASC(!bean.isASC());
				} else {
					if (mSortHeader != null) {
						mSortHeader.removeSortView(mSortHeader.getImageView());
					}
					bean.setASC(false);
					mSortColumn = bean;
					mSortHeader = cell;
					cell.addSortView(cell.getImageView(), bean);
				}
				// The arrow drawable points down for descending and is turned for ascending.
				cell.getImageView().setVisibility(View.VISIBLE);
				cell.getImageView().setRotation(bean.isASC() ? 180 : 0);
				// The delegate is called after the state changes, so getSortColumn and isASC
				// already show the new sort.
				if (mDelegate != null) {
					mDelegate.SortClick(bean);
				}
			}
		});
		return cell;
	}

	/**
	 * Moves only rows now on screen; rows scrolled in later take mOffset in getView.
	 */
	private void applyOffset() {
		if (mHeaderStrip != null) {
			mHeaderStrip.scrollTo(mOffset, 0);
		}
		for (int i = 0; i < rightLst.getChildCount(); i++) {
			Object tag = rightLst.getChildAt(i).getTag();
			if (tag instanceof RowHolder) {
				((RowHolder) tag).strip.scrollTo(mOffset, 0);
			}
		}
	}

	/**
	 * The farthest the strip can scroll is the scrolling columns' total width minus the strip's
	 * visible width: columns of 200, 200 and 300 in a 500 px strip give 200, and columns that all
	 * fit give 0.
	 */
	private int maxOffset() {
		int total = 0;
		for (int i = 0; i < mBuilder.thData.length; i++) {
			if (!isFixed(i))
				total += mBuilder.thData[i].getWidth();
		}
		int visible = mHeaderStrip == null ? 0 : mHeaderStrip.getWidth();
		return Math.max(0, total - visible);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture from the list only for a drag past the slop that is more horizontal
		// than vertical; vertical drags stay with the list for scrolling and pull-to-refresh.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				// Resets the reference x so the first scroll step is measured from here, not from
				// the down point.
				mLastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// Returning true on down keeps the rest of a gesture no child took coming to this
			// method.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A touch no child took arrives here without an intercept call.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Dragging left makes ev.getX() - mLastX negative, which raises the offset; the
				// result is clamped to 0..maxOffset().
				mOffset = Math.max(0, Math.min(maxOffset(), mOffset - (int) (ev.getX() - mLastX)));
				mLastX = ev.getX();
				applyOffset();
			}
			return true;
		default:
			// Up or cancel ends the drag; the offset stays where it was left.
			mDragging = false;
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Inside an unbounded parent the table takes the screen less the host's header and footer.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && mHeightData != null) {
			// A 1920 px screen with a 150 px header and a 130 px footer gives 1640 px; a negative
			// result is clamped to 0.
			int h = getResources().getDisplayMetrics().heightPixels
					- mHeightData.GetMainHeaderHeight() - mHeightData.GetMainFooterHeight();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Stored in the row's tag: the strip to scroll and one TextView per column, in header order.
	 */
	private static class RowHolder {
		LinearLayout strip;
		TextView[] cells;
	}

	private class TableAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the Builder's list live, so changes to the list the caller passed show after
			// notifyDataSetChanged.
			return mBuilder.tdData.size();
		}

		@Override
		public Object getItem(int position) {
			return mBuilder.tdData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder;
			if (convertView == null) {
				LinearLayout row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				row.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
				holder = new RowHolder();
				holder.strip = new LinearLayout(getContext());
				holder.strip.setOrientation(HORIZONTAL);
				// The cell count is fixed when a row is first built, and recycled rows are bound
				// against the same header array.
				holder.cells = new TextView[mBuilder.thData.length];
				for (int i = 0; i < mBuilder.thData.length; i++) {
					TextView cell = new TextView(getContext());
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBuilder.tableTextSize);
					cell.setGravity(Gravity.CENTER);
					holder.cells[i] = cell;
					LayoutParams lp = new LayoutParams(mBuilder.thData[i].getWidth(), LayoutParams.MATCH_PARENT);
					if (isFixed(i)) {
						row.addView(cell, lp);
					} else {
						holder.strip.addView(cell, lp);
					}
				}
				row.addView(holder.strip, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				row.setTag(holder);
				convertView = row;
			} else {
				holder = (RowHolder) convertView.getTag();
			}
			JSONObject data = mBuilder.tdData.get(position);
			for (int i = 0; i < mBuilder.thData.length; i++) {
				HeaderBean h = mBuilder.thData[i];
				TextView cell = holder.cells[i];
				// JSON null shows up as "null", a missing field as "".
				String value = h.getCode() == null ? "" : data.optString(h.getCode(), "");
				// The colour is reset on every bind because CellBind may change it on a recycled
				// view.
				cell.setTextColor(mBuilder.tableTextColor);
				if (mDelegate != null) {
					// With a delegate set, the delegate must set the text itself; the value is
					// passed to it but not applied here.
					mDelegate.CellBind(cell, position, i, value, h, data);
				} else {
					cell.setText(value);
				}
			}
			// A recycled row may carry an old offset, so each bound row is set to the current one.
			holder.strip.scrollTo(mOffset, 0);
			return convertView;
		}
	}
}
