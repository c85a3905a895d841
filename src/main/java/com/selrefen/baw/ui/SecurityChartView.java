/*
 * Draws a security's price history as a line of percentage change from its first close, with
 * optional overlay series matched by date, and a crosshair with a value box shown after a tap.
 * Loading runs off the UI thread: requestData fetches through HQDataComm, setCurrentData computes
 * each point's percentage and the shared axis range, and a handler message then triggers a redraw.
 * onDraw and setCurrentData both hold the HQDataComm instance's lock, and onDraw recomputes the
 * range itself when the main series list has been replaced since the last computation. Each frame
 * draws the main line and its shading, then the overlays, the axis labels and the crosshair.
 */
package com.selrefen.baw.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.bean.HisDataInfo;
import com.selrefen.baw.bean.OHLCEntity;
import com.selrefen.baw.common.HQDataComm;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class SecurityChartView extends SecGridChart {
	private static final int MIN_MOVE_DISTANCE = 15;
	/**
	 * Static, so every instance of this view shares one gesture state; a press sets it to DOWN,
	 * and a release or cancel sets it back to NONE.
	 */
	private static int TOUCH_MODE = 0;
	private static final int NONE = 0;
	private static final int DOWN = 1;
	private static final int MOVE = 2;
	private static final int ZOOM = 3;
	private float mStartX;
	private float mStartY;
	/**
	 * Horizontal pixels per data point, recomputed on every draw from the view width and
	 * mShowDataNum.
	 */
	private double mCandleWidth;
	private static final int MIN_CANDLE_NUM = 10;
	private static final int DEFAULT_CANDLE_NUM = 50;
	private static final int DEFAULT_LINE_SHADOW_COLOR = R.color.stock_shadow;
	private static final int DEFAULT_HS300LINE_COLOR = R.color.stock_hs300line;
	private static final int DEFAULT_SHLINE_COLOR = R.color.stock_shline;
	private static final int DEFAULT_LINE_COLOR = R.color.stock_maline1;
	private static final int DEFAULT_UP_COLOR = R.color.stock_price_up;
	private static final int DEFAULT_DOWN_COLOR = R.color.stock_price_down;
	private static final int DEFAULT_AXIS_X_TITLE_COLOR = R.color.stock_text;
	private static final int DEFAULT_AXIS_Y_TITLE_COLOR = R.color.stock_text;
	private static final int DEFAULT_TITLE_COLOR = R.color.stock_text;
	public AppContext baseAppContext;
	private HisDataInfo hisDataInfo;
	private HisDataInfo hs300DataInfo;
	private HisDataInfo shDataInfo;
	private HisDataInfo OneYearDataInfo;
	/**
	 * Overlay flags are volatile because the loader thread reads them while the UI thread sets
	 * them.
	 */
	private volatile boolean hisHS300 = false;
	private volatile boolean hisSH = false;
	private volatile boolean hisOneYear = false;
	/**
	 * Number of points spread across the width; setCurrentData sets it to the full series length,
	 * and the zoom helpers keep it at MIN_CANDLE_NUM or more.
	 */
	private int mShowDataNum;
	private int mDataStartIndext;
	private boolean showDetails;
	// The series the ranges were last set for; onDraw sets them for a series loaded since.
	private List<OHLCEntity> mRangeData;
	/**
	 * uperBottom, uperHeight and uperRate are filled in by onDraw before any drawing helper reads
	 * them.
	 */
	private float uperBottom;
	private Handler handler;

	public SecurityChartView(Context context) {
		super(context);
		init();
	}

	public SecurityChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SecurityChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mShowDataNum = DEFAULT_CANDLE_NUM;
		mDataStartIndext = 0;
		showDetails = false;
		uperBottom = 0;
		uperHeight = 0;
		uperRate = 0;

		// Created with the constructing thread's looper, so a message of 1 from the loader thread
		// leads to a redraw request on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					postInvalidate();
				}
			}
		};
	}

	/**
	 * The appContext argument is not stored; only the series code and cycle are used before the
	 * first load starts.
	 */
	public void InitObject(AppContext appContext, String secID,
			final int cycletype) {
		hisDataInfo = new HisDataInfo(secID);
		this.cycleLength = cycletype;
		requestData();
	}

	private int cycleLength;

	/**
	 * Does nothing when the cycle is unchanged; otherwise it hides the crosshair and clears loaded
	 * data before asking for the new cycle.
	 */
	public void SetCycleLength(int cycletype) {
		if (cycleLength != cycletype) {
			showDetails = false;
			// Clearing happens under the same lock that onDraw holds, so a frame never sees a
			// half-cleared series.
			synchronized (HQDataComm.Instance()) {
				this.hisDataInfo.ClearData();
				if (this.hisHS300 && this.hs300DataInfo != null)
					this.hs300DataInfo.ClearData();
				if (this.hisSH && this.shDataInfo != null)
					this.shDataInfo.ClearData();
			}

			cycleLength = cycletype;
			requestData();
		}
	}

	/**
	 * An overlay holder is created the first time its code is seen and kept when the overlay is
	 * hidden; any other code only triggers a reload.
	 */
	public void SetAddCode(String betaCode, boolean isVisible) {
		if (betaCode.equals("000300.SH")) {
			if (this.hs300DataInfo == null)
				this.hs300DataInfo = new HisDataInfo(betaCode);
			hisHS300 = isVisible;
		} else if (betaCode.equals("000001.SH")) {
			if (this.shDataInfo == null)
				this.shDataInfo = new HisDataInfo(betaCode);
			hisSH = isVisible;
		} else if (betaCode.equals("R000004.IR")) {
			if (this.OneYearDataInfo == null)
				this.OneYearDataInfo = new HisDataInfo(betaCode);
			hisOneYear = isVisible;
		}
		this.requestData();
	}

	/**
	 * Network requests and range calculation run on a new thread each call, one call at a time.
	 * The ranges are set under the loader's lock, which onDraw takes too. The view is redrawn
	 * only through the handler message at the end.
	 */
	private void requestData() {
		new Thread() {
			@Override
			public void run() {
				// Holding the view's own lock makes overlapping loads run one after another, and
				// it also guards the fields these requests read.
				synchronized (SecurityChartView.this) {
					Message msg = new Message();
					// 请求主数据
					HQDataComm.Instance().RequestHistoryData(hisDataInfo,
							cycleLength, hisOneYear);
					hisDataInfo.CycleLength = cycleLength;
					// 判断是否要请求沪深300数据
					if (hisHS300 && hs300DataInfo.CycleLength != cycleLength) {
						HQDataComm.Instance().RequestHistoryData(hs300DataInfo,
								cycleLength, false);
						hs300DataInfo.CycleLength = cycleLength;
					}
					// 判断是否要请求上证综指数据
					if (hisSH && shDataInfo.CycleLength != cycleLength) {
						HQDataComm.Instance().RequestHistoryData(shDataInfo,
								cycleLength, false);
						shDataInfo.CycleLength = cycleLength;
					}
					// 判断是否要请求R000004.IR数据
					if (hisOneYear && OneYearDataInfo.CycleLength != cycleLength) {
						HQDataComm.Instance().RequestHistoryData(OneYearDataInfo,
								cycleLength, true);
						OneYearDataInfo.CycleLength = cycleLength;
					}
					// Only the range calculation holds the HQDataComm lock; the network requests
					// above run without it.
					synchronized (HQDataComm.Instance()) {
						setCurrentData();
					}
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	float uperHeight, uperRate;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (HQDataComm.Instance()) {
			// Compares list identity, not contents: a replaced list from a newer load makes the
			// range and percentages be recomputed before drawing.
			if (hisDataInfo.GetOHLCData() != mRangeData)
				setCurrentData();
			if (null != hisDataInfo.GetOHLCData()
					&& hisDataInfo.GetOHLCData().size() > 0) {
				uperBottom = UPER_CHART_BOTTOM - 2;
				uperHeight = getUperChartHeight() - 4;

				double width = getWidth() - 60;
				// With a width of 1060 the usable width is 1000, giving (1000 - 10) = 990 pixels;
				// with 99 points each step is 10 pixels.
				mCandleWidth = ((width - 10) / 10 * 10) / mShowDataNum;
				// Pixels per percentage point: a height of 300 with a range from -5 to 25 gives
				// 300 / 30 = 10.
				uperRate = (float) (uperHeight / (hisDataInfo.maxPercent - hisDataInfo.minPercent));

				// Crosshair and value box are drawn last so they sit above the lines and labels.
				drawLines(canvas);
				drawTitles(canvas);
				drawDetails(canvas);
			}
		}
	}

	// 画主数据线及阴影
	private void drawLines(Canvas canvas) {
		float x = 0, y = 0, nextY = 0, toX = 0;
		double width = getWidth() - 4;
		Paint paint = new Paint();
		paint.setColor(this.getResources().getColor(DEFAULT_LINE_COLOR));
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);

		// 阴影线的绘制
		Paint paintShadow = new Paint();
		paintShadow.setColor(this.getResources()
				.getColor(DEFAULT_LINE_SHADOW_COLOR));
		paintShadow.setAlpha(5);
		paintShadow.setAntiAlias(true);
		Path path = new Path();

		for (int i = 0; i < mShowDataNum; i++) {
			if ((mDataStartIndext + i) >= hisDataInfo.GetOHLCData().size())
				break;

			OHLCEntity entity = hisDataInfo.GetOHLCData()
					.get(mDataStartIndext + i);

			// 画线
			nextY = (float) ((hisDataInfo.maxPercent - entity.getPer()) * uperRate)
					+ 2 + 44;
			toX = (float) (64 + mCandleWidth * i);
			// The first point sits at x 64, never 0, so a zero x means no earlier point yet and no
			// segment is drawn.
			if (x != 0) {
				canvas.drawLine(x, y, toX, nextY, paint);
				path.moveTo(x, y);
				// 绘制阴影部分
				path.lineTo(x, uperBottom + 22);
				path.lineTo(toX, uperBottom + 22);
				path.lineTo(toX, nextY);
				path.lineTo(x, y);
				path.close();
				canvas.drawPath(path, paintShadow);
			}
			x = toX;
			y = nextY;
		}

		// 如果勾选了沪深300,画沪深300
		drawAddLine(canvas, hisHS300, hs300DataInfo, DEFAULT_HS300LINE_COLOR);
		// 如果勾选了上证综指,画上证综指
		drawAddLine(canvas, hisSH, shDataInfo, DEFAULT_SHLINE_COLOR);
		// R000004.IR
		drawAddLine(canvas, hisOneYear, OneYearDataInfo, DEFAULT_HS300LINE_COLOR);
	}

	// 画新加的线
	private void drawAddLine(Canvas canvas, boolean addFlag,
			HisDataInfo addDataInfo, int color) {
		if (addFlag) {
			float ad_x = 0, ad_y = 0, ad_nextY = 0, ad_toX = 0;
			Paint ad_paint = new Paint();
			ad_paint.setColor(this.getResources().getColor(color));
			ad_paint.setStrokeWidth(2);
			ad_paint.setAntiAlias(true);

			for (int i = 0; i < mShowDataNum; i++) {
				if ((mDataStartIndext + i) >= hisDataInfo.GetOHLCData().size())
					break;

				OHLCEntity baseEntity = hisDataInfo
						.GetOHLCData().get(mDataStartIndext + i);
				// Overlay points are looked up by the main point's date, with its index passed
				// along, so overlays share the main series' x positions.
				OHLCEntity entity = addDataInfo.getOHLCDataByDate(
						baseEntity.getDate(), mDataStartIndext + i);
				if (entity != null) {
					ad_nextY = (float) ((hisDataInfo.maxPercent - entity
							.getPer()) * uperRate)
							+ 2 + 44;
					ad_toX = (float) (64 + mCandleWidth * i);

					// Dates with no overlay point are skipped, and the overlay line joins the
					// surrounding matched points straight across the gap.
					if (ad_x != 0)
						canvas.drawLine(ad_x, ad_y, ad_toX, ad_nextY, ad_paint);
					ad_x = ad_toX;
					ad_y = ad_nextY;
				}
			}
		}
	}

	// 十字架
	private void drawDetails(Canvas canvas) {
		if (showDetails) {
			float width = getWidth();
			float detailLeft = 3;
			float detailTop = 47;
			float detailRight = 201;
			float detailBottom = 99;
			// The 198-pixel box sits on the left, from 3 to 201, unless the tap is past the
			// middle, in which case it moves against the right edge.
			if (mStartX > (width / 2)) {
				detailRight = width - 4;
				detailLeft = width - 4 - 198;
			}
			// Maps the tap x to a point index; x 160 with 10-pixel steps and start 0 gives (160 -
			// 60) / 10 = 10, and indexes past the end are clamped to the last point.
			int selectIndext = (int) ((mStartX - 60) / mCandleWidth + mDataStartIndext);
			if (selectIndext >= hisDataInfo.GetOHLCData().size())
				selectIndext = hisDataInfo.GetOHLCData().size() - 1;

			Paint paint = new Paint();// 设置画笔，用于画实心矩形
			paint.setColor(this.getResources().getColor(
					R.color.stock_detail_bg));
			paint.setAlpha(150);
			paint.setAntiAlias(true); // 抗锯齿效果

			// 画线
			canvas.drawLine(mStartX, 24, mStartX, UPER_CHART_BOTTOM, paint); // X
			canvas.drawLine(mStartX, getHeight() - 2, mStartX,
					UPER_CHART_BOTTOM, paint); // X

			canvas.drawRect(detailLeft, detailTop, detailRight, detailBottom,
					paint);
			// 开启Paint的抗锯齿
			Paint paint_txt = new Paint();
			paint_txt.setTextSize(22);
			paint_txt.setColor(this.getResources().getColor(R.color.white));
			paint_txt.setAntiAlias(true);
			Paint paint_txt_bold = new Paint();
			paint_txt_bold.setTextSize(22);
			paint_txt_bold.setColor(this.getResources().getColor(R.color.white));
			paint_txt_bold.setFakeBoldText(true);
			paint_txt_bold.setAntiAlias(true);

			NumberFormat nf = NumberFormat.getInstance();
			nf.setGroupingUsed(false);

			if (selectIndext >= 0
					&& hisDataInfo.GetOHLCData().size() > 0
					&& selectIndext <= hisDataInfo.GetOHLCData().size() - 1) {
				double close = hisDataInfo.GetOHLCData().get(selectIndext).getClose();
				DecimalFormat df = new DecimalFormat("#.####");
				canvas.drawText("单位净值(元):" + df.format(close),
						detailLeft + 1, detailTop + 22, paint_txt);
				String surfaceDate = nf.format(hisDataInfo.GetOHLCData().get(selectIndext).getDate());
				// The date number, formatted without grouping, is split into its first four, next
				// two and next two digits joined by dashes.
				surfaceDate = surfaceDate.substring(0, 4) + "-"
						+ surfaceDate.substring(4, 6) + "-"
						+ surfaceDate.substring(6, 8);
				canvas.drawText("日期: " + surfaceDate, detailLeft + 1,
						detailTop + 22 * 2, paint_txt);
			}
		}
	}

	// 画左侧刻度和底部日期
	private void drawTitles(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setColor(this.getResources().getColor(R.color.stock_text));
		paint.setTextSize(22);

		// With the R000004.IR line or another overlay shown, labels show percentages from the
		// bottom of the axis. With no overlays, labels show prices.
		if (hisOneYear) {
			// 左边的百分比上注释
			DecimalFormat df = new DecimalFormat("######0.00");
			// Five labels split the percentage range into quarters; min -5 and max 25 give -5.00,
			// 2.50, 10.00, 17.50 and 25.00, rising one grid spacing each from the chart bottom.
			double per = hisDataInfo.maxPercent - hisDataInfo.minPercent;
			canvas.drawText(df.format(hisDataInfo.minPercent) + "%", 1, UPER_CHART_BOTTOM - 1, paint);
			canvas.drawText(df.format(hisDataInfo.minPercent + per / 4) + "%",
					1, UPER_CHART_BOTTOM - getLatitudeSpacing() - 1, paint);
			canvas.drawText(df.format(hisDataInfo.minPercent + per / 4 * 2)
					+ "%", 1, UPER_CHART_BOTTOM - getLatitudeSpacing() * 2 - 1,
					paint);
			canvas.drawText(df.format(hisDataInfo.minPercent + per / 4 * 3)
					+ "%", 1, UPER_CHART_BOTTOM - getLatitudeSpacing() * 3 - 1,
					paint);
			canvas.drawText(df.format(hisDataInfo.maxPercent) + "%", 1, 22 * 2, paint);
		} else if (!hisHS300 && !hisSH) {
			// 左边的单位净值注释
			DecimalFormat df = new DecimalFormat("######0.000");
			canvas.drawText(df.format(hisDataInfo.minPrice), 1, UPER_CHART_BOTTOM - 1, paint);
			canvas.drawText(df.format(hisDataInfo.minPrice
					+ (hisDataInfo.maxPrice - hisDataInfo.minPrice) / 4), 1,
					UPER_CHART_BOTTOM - getLatitudeSpacing() - 1, paint);
			canvas.drawText(df.format(hisDataInfo.minPrice
					+ (hisDataInfo.maxPrice - hisDataInfo.minPrice) / 4 * 2),
					1, UPER_CHART_BOTTOM - getLatitudeSpacing() * 2 - 1, paint);
			canvas.drawText(df.format(hisDataInfo.minPrice
					+ (hisDataInfo.maxPrice - hisDataInfo.minPrice) / 4 * 3),
					1, UPER_CHART_BOTTOM - getLatitudeSpacing() * 3 - 1, paint);
			canvas.drawText(df.format(hisDataInfo.maxPrice), 1, 22 * 2, paint);
		} else {
			// 左边的百分比上注释
			DecimalFormat df = new DecimalFormat("######0.00");
			double per = hisDataInfo.maxPercent - hisDataInfo.minPercent;
			canvas.drawText(df.format(hisDataInfo.minPercent) + "%", 1, UPER_CHART_BOTTOM - 1,
					paint);
			canvas.drawText(df.format(hisDataInfo.minPercent + per / 4) + "%",
					1, UPER_CHART_BOTTOM - getLatitudeSpacing() - 1, paint);
			canvas.drawText(df.format(hisDataInfo.minPercent + per / 4 * 2)
					+ "%", 1, UPER_CHART_BOTTOM - getLatitudeSpacing() * 2 - 1,
					paint);
			canvas.drawText(df.format(hisDataInfo.minPercent + per / 4 * 3)
					+ "%", 1, UPER_CHART_BOTTOM - getLatitudeSpacing() * 3 - 1,
					paint);
			canvas.drawText(df.format(hisDataInfo.maxPercent) + "%", 1, 22 * 2, paint);
		}
		paint.setColor(this.getResources().getColor(R.color.stock_text));
		// Bottom axis dates show the last visible point at the right, then the middle and first
		// points in the block below.
		canvas.drawText(
				hisDataInfo.GetOHLCData()
						.get(mDataStartIndext + mShowDataNum - 1).getsDate(),
				getWidth() - 20 - 99,
				UPER_CHART_BOTTOM + 2 * 22, paint);
		// Any exception from the middle or first date lookups is swallowed, so those two labels
		// are simply left out.
		try {
			canvas.drawText(String.valueOf(hisDataInfo.GetOHLCData()
					.get(mDataStartIndext + mShowDataNum / 2).getsDate()),
					getWidth() / 2 - 49.5f, UPER_CHART_BOTTOM + 2 * 22, paint);
			canvas.drawText(
					String.valueOf(hisDataInfo.GetOHLCData()
							.get(mDataStartIndext).getsDate()),
					2, UPER_CHART_BOTTOM + 2 * 22, paint);
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			TOUCH_MODE = DOWN;
			// View coordinates, as the crosshair and the data index use.
			mStartX = event.getX();
			mStartY = event.getY();
		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP: {
			if (TOUCH_MODE == DOWN) {
				TOUCH_MODE = NONE;
				// A tap opens the crosshair only if the base class does not handle the release and
				// the press was more than 2 pixels from either side edge.
				if (!super.onTouchEvent(event))	{
					if(mStartX>2 && mStartX <getWidth()-2){
					showDetails = true;
					}
				}
				postInvalidate();
				break;
			}
			TOUCH_MODE = NONE;
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			TOUCH_MODE = NONE;
		}
			break;
		}

		// Returning true for every event keeps this view receiving the rest of each gesture.
		return true;
	}

	public void setCurrentData() {
		if (hisDataInfo.GetOHLCData().size() != 0) {
			// Positive touch coordinates are reset to 0, so the last tap's position is dropped
			// when a new series is ranged.
			if (mStartX > 0)
				mStartX = 0;
			if (mStartY > 0)
				mStartY = 0;
			mShowDataNum = hisDataInfo.GetOHLCData().size();
			mDataStartIndext = 0;
			mRangeData = hisDataInfo.GetOHLCData();

			hisDataInfo.minPrice = hisDataInfo.GetOHLCData()
					.get(mDataStartIndext).getClose();
			hisDataInfo.maxPrice = hisDataInfo.minPrice;
			// The first point's percentage is 0, so these starting values are always replaced and
			// the range always spans 0.
			hisDataInfo.minPercent = 9999;
			hisDataInfo.maxPercent = 0;
			hisDataInfo.basePrice = hisDataInfo.minPrice;

			for (int i = mDataStartIndext; i < hisDataInfo.GetOHLCData().size()
					&& i < (mShowDataNum + mDataStartIndext); i++) {
				OHLCEntity entity = hisDataInfo.GetOHLCData().get(i);

				// Percentages are taken against the first close: with closes 2.0, 1.9 and 2.4 they
				// are 0, -5 and 20, giving a range of -5 to 20 and prices from 1.9 to 2.4.
				double per = (entity.getClose() - hisDataInfo.basePrice)
						/ hisDataInfo.basePrice * 100;
				entity.setPer(per);
				// 最小百分比
				hisDataInfo.minPercent = hisDataInfo.minPercent < per ? hisDataInfo.minPercent
						: per;
				// 最大百分比
				hisDataInfo.maxPercent = hisDataInfo.maxPercent > per ? hisDataInfo.maxPercent
						: per;
				hisDataInfo.minPrice = hisDataInfo.minPrice < entity.getClose() ? hisDataInfo.minPrice
						: entity.getClose();
				hisDataInfo.maxPrice = hisDataInfo.maxPrice > entity.getClose() ? hisDataInfo.maxPrice
						: entity.getClose();
			}

			// Each shown overlay can widen the main series' percentage range, so all lines fit one
			// axis.
			if (hisHS300)
				CalcMaxMin(hs300DataInfo, hisDataInfo);
			if (hisSH)
				CalcMaxMin(shDataInfo, hisDataInfo);
			if (hisOneYear) {
				CalcMaxMin(OneYearDataInfo, hisDataInfo);
			}
		}
	}

	private void CalcMaxMin(HisDataInfo addDataInfo, HisDataInfo baseHis) {
		addDataInfo.minPrice = 999999;
		addDataInfo.maxPrice = 0;
		addDataInfo.minPercent = 99999;
		addDataInfo.maxPercent = 0;

		for (int i = mDataStartIndext; i < baseHis.GetOHLCData().size()
				&& i < (mShowDataNum + mDataStartIndext); i++) {
			OHLCEntity baseEntity = baseHis.GetOHLCData().get(i);
			OHLCEntity entity = addDataInfo.getOHLCDataByDate(baseEntity.getDate(), i);
			if (entity != null) {
				// The overlay's base is set only when index 0 has a match; otherwise its base
				// price from an earlier run is kept.
				if (i == 0)
					addDataInfo.basePrice = entity.getClose();
				double per = (entity.getClose() - addDataInfo.basePrice)
						/ addDataInfo.basePrice * 100;
				entity.setPer(per);
				// 最小百分比
				addDataInfo.minPercent = addDataInfo.minPercent < per ? addDataInfo.minPercent
						: per;
				// 最大百分比
				addDataInfo.maxPercent = addDataInfo.maxPercent > per ? addDataInfo.maxPercent
						: per;
				addDataInfo.minPrice = addDataInfo.minPrice < entity.getClose() ? addDataInfo.minPrice
						: entity.getClose();
				addDataInfo.maxPrice = addDataInfo.maxPrice > entity.getClose() ? addDataInfo.maxPrice
						: entity.getClose();
			}
		}
		// Only the percentage range is merged into the main series; the overlay's price range
		// stays on the overlay.
		baseHis.minPercent = baseHis.minPercent < addDataInfo.minPercent ? baseHis.minPercent
				: addDataInfo.minPercent;
		baseHis.maxPercent = baseHis.maxPercent > addDataInfo.maxPercent ? baseHis.maxPercent
				: addDataInfo.maxPercent;
	}

	private void zoomIn() {

		// Showing one more point than the series holds clamps the count back to the series length,
		// or to MIN_CANDLE_NUM when fewer points exist, and then reloads.
		mShowDataNum += 1;
		if (mShowDataNum > hisDataInfo.GetOHLCData().size()) {
			mShowDataNum = MIN_CANDLE_NUM <= hisDataInfo.GetOHLCData().size() ? hisDataInfo
					.GetOHLCData().size() : MIN_CANDLE_NUM;
			requestData();
		}
	}

	private void zoomOut() {
		mShowDataNum -= 1;
		// Ten points is the floor, so repeated calls stop at ten.
		if (mShowDataNum < MIN_CANDLE_NUM) {
			mShowDataNum = MIN_CANDLE_NUM;
		}
	}
	
	@SuppressLint("FloatMath")
	private void setTouchMode(MotionEvent event) {
		// 移动距离大于MIN_MOVE_DISTANCE时，根据移动方向判定触摸模式
		float x = Math.abs(event.getX() - mStartX);
		float y = Math.abs(event.getY() - mStartY);
		// Movement counts only past 15 pixels: dx 9 and dy 12 give exactly 15 and change nothing,
		// while dx 12 and dy 16 give 20 and, being mostly vertical, select ZOOM.
		if (Math.sqrt(x * x + y * y) > MIN_MOVE_DISTANCE) {
			if (x < y) {
				TOUCH_MODE = ZOOM;
			} else {
				TOUCH_MODE = MOVE;
			}
			mStartX = event.getX();
			mStartY = event.getY();
		}
	}
}
