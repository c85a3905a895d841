/*
 * Draws an empty chart grid as a custom view: two border axes, three dashed vertical lines, three
 * dashed horizontal lines and two solid separators. Each onDraw recomputes the spacing fields from
 * the current size and publishes the bottom of the upper area in the static UPER_CHART_BOTTOM. It
 * then calls the draw helpers, which read those fields. Background and border are held as color
 * resource ids and resolved when drawn, while axis and grid colors are plain color ints.
 */
package com.selrefen.baw.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrefen.baw.R;

public class SecGridChart extends View {
	
	 /**
     * 默认网格线颜色
     */
    private static final int DEFAULT_LONGI_LAITUDE_COLOR = Color.WHITE;

    /**
     * 默认虚线
     */
    private static final PathEffect DEFAULT_DASH_EFFECT = new DashPathEffect(new float[]{
        3, 3, 3, 3}, 1);

 

    /**
     * 默认边框颜色
     */
    public static final int DEFAULT_BORDER_COLOR =  R.color.stock_border_line;

    /**
     * 背景色
     */
    private int mBackGround;

    /**
     * 坐标轴颜色
     */
    private int mAxisColor;
    /** 经线维度 */
    public static final int DEFAULT_LOGITUDE_NUM = 3;

    /** 纬线维度 */
    public static final int DEFAULT_UPER_LATITUDE_NUM = 3;
	 /** 默认坐标轴颜色 */
    private static final int DEFAULT_AXIS_COLOR = Color.WHITE;

    
    /**
     * 网格线颜色
     */
    private int mLongiLatitudeColor;

    /**
     * 网格线样式
     */
    private PathEffect mDashEffect;

    /**
     * 边框颜色
     */
    private int mBorderColor;
 

    /**
     * 上半部分高度
     */
    private float mUperChartHeight;

    
    /**
     * 经线间距
     */
    private float longitudeSpacing;
    /**
     * 纬线间距
     */
    private float latitudeSpacing;
    
    // 是否显示上部标题
    private boolean showTopTitles;
    /**
     * Stays 0 until onDraw runs, then is 24 when top titles are shown and 0 otherwise.
     */
    private float topTitleHeight;
    /**
     * Static, so every instance shares it and the latest onDraw of any instance sets it;
     * drawLongitudes and drawRegions read it, so onDraw assigns it before calling them.
     */
    public static float UPER_CHART_BOTTOM;
    /** 默认坐标文字 */
    public static final int DEFAULT_AXIS_TITLE_SIZE = 22;
    
    public SecGridChart(Context context) {
        super(context);
        init();
    }

    public SecGridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SecGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * showTopTitles starts true, but topTitleHeight stays 0 until the first draw sets it.
     */
    private void init() {
        mBackGround = DEFAULT_BACKGROUD;
        mAxisColor = DEFAULT_AXIS_COLOR;
        mLongiLatitudeColor = DEFAULT_LONGI_LAITUDE_COLOR;
        mDashEffect = DEFAULT_DASH_EFFECT;
        mBorderColor = DEFAULT_BORDER_COLOR;
        showTopTitles = true;
        topTitleHeight = 0f;
    }
    /** 默认背景色 */
    public static final int DEFAULT_BACKGROUD = R.color.white;

    @SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
		return false;
	} 

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Applied on every draw, so a resource id given to setBackGround takes effect at the next
        // redraw.
        setBackgroundResource(mBackGround);

        // 图表高度
        int chartHeight = getHeight();

        int chartWidth = getWidth();

        if(showTopTitles) {
            topTitleHeight = 24f;
        } else {
            topTitleHeight = 0f;
        }

        // 图表按4x4等分，计算经纬线间距及上半部分高度
        longitudeSpacing = ((chartWidth - 2)/ 4);
        // Width spacing uses int division before widening (width 403 gives 401/4 = 100). Height
        // spacing removes 4 px of margin, the 22 px axis title band and the title height twice, in
        // float: height 300 with titles gives (300-4-22-48)/4 = 56.5.
        latitudeSpacing = ((chartHeight - 4 - DEFAULT_AXIS_TITLE_SIZE - topTitleHeight * 2)/ 4);
        mUperChartHeight = latitudeSpacing * 4;
        // Continuing the example, the upper area ends at 1 + 24 + 226 = 251, where the lower
        // separator is drawn and the vertical lines stop.
        UPER_CHART_BOTTOM = 1 + topTitleHeight + latitudeSpacing * 4;

        // 绘制边框
        drawBorders(canvas, chartHeight, chartWidth);

        // 绘制经线
        drawLongitudes(canvas, chartHeight, longitudeSpacing);

        // 绘制纬线
        drawLatitudes(canvas, chartHeight, chartWidth, latitudeSpacing);

        // 绘制坐标轴
        drawRegions(canvas, chartHeight, chartWidth);

    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void drawRegions(Canvas canvas, int ylen, int xlen) {
        // setAlpha after setColor replaces the alpha of mAxisColor with 150.
        Paint axisPaint = new Paint();
        axisPaint.setColor(mAxisColor);
        axisPaint.setAlpha(150);
        axisPaint.setAntiAlias(true);

        if(showTopTitles) {
            canvas.drawLine(1, 1 + topTitleHeight, xlen - 1, 1 + topTitleHeight, axisPaint);
        }

        canvas.drawLine(1, UPER_CHART_BOTTOM, xlen - 1, UPER_CHART_BOTTOM, axisPaint);
    }

    /**
     * 绘制纬线
     *
     * @param canvas
     * @param ylen
     * @param xlen
     * @param yPedding
     */
    private void drawLatitudes(Canvas canvas, int ylen, int xlen, float yPedding) {
        Paint longiPaint = new Paint();
        longiPaint.setColor(mLongiLatitudeColor);
        longiPaint.setPathEffect(mDashEffect);
        longiPaint.setAntiAlias(true);
        // Lines i = 1..3 sit at topTitleHeight + 1 + i × spacing; with spacing 56.5 they fall at
        // 81.5, 138 and 194.5, while drawRegions draws the top and bottom edges.
        for (int i = 1; i <= DEFAULT_UPER_LATITUDE_NUM; i++) {
            // 左侧纬线
            canvas.drawLine(1, topTitleHeight + 1 + i * yPedding, xlen - 1, (topTitleHeight + 1) + i * yPedding, longiPaint);
        }
    }

    /**
     * 绘制经线
     *
     * @param canvas
     * @param ylen
     * @param xPedding
     */
    private void drawLongitudes(Canvas canvas, int ylen, float xPedding) {
        Paint longiPaint = new Paint();
        longiPaint.setColor(mLongiLatitudeColor);
        longiPaint.setPathEffect(mDashEffect);
        longiPaint.setAntiAlias(true);

        // With spacing 100 the verticals fall at x = 101, 201 and 301, running from just below the
        // title band down to UPER_CHART_BOTTOM.
        for (int i = 1; i <= DEFAULT_LOGITUDE_NUM; i++) {
            canvas.drawLine(1 + i * xPedding, 2 + topTitleHeight, 1 + i * xPedding, UPER_CHART_BOTTOM , longiPaint);
        }
    }

    /**
     * 绘制边框
     *
     * @param canvas
     * @param ylen
     * @param xlen
     */
    private void drawBorders(Canvas canvas, int ylen, int xlen) {
        // The vertical axis sits at fixed x = 60 from y = 5 down to 24 px above the view bottom;
        // the horizontal axis runs at that height from 5 px short of the right edge back to x =
        // 60.
        Paint borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(mBorderColor));
        borderPaint.setAntiAlias(true);

        // 纵轴
        canvas.drawLine(60, 5, 60, ylen - DEFAULT_AXIS_TITLE_SIZE - 2, borderPaint);
        // 横轴
        canvas.drawLine(xlen - 5, ylen - DEFAULT_AXIS_TITLE_SIZE - 2, 60,
                ylen - DEFAULT_AXIS_TITLE_SIZE - 2, borderPaint);
       
    }

    public int getBackGround() {
        return mBackGround;
    }

    public void setBackGround(int BackGround) {
        mBackGround = BackGround;
    }

    public int getAxisColor() {
        return mAxisColor;
    }

    /**
     * Takes a color int, unlike the border and background setters.
     */
    public void setAxisColor(int AxisColor) {
        mAxisColor = AxisColor;
    }

    public int getLongiLatitudeColor() {
        return mLongiLatitudeColor;
    }

    public void setLongiLatitudeColor(int LongiLatitudeColor) {
        mLongiLatitudeColor = LongiLatitudeColor;
    }

    public PathEffect getDashEffect() {
        return mDashEffect;
    }

    public void setDashEffect(PathEffect DashEffect) {
        mDashEffect = DashEffect;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int BorderColor) {
        mBorderColor = BorderColor;
    }


    public float getUperChartHeight() {
        return mUperChartHeight;
    }

    /**
     * onDraw overwrites this field on every draw, so a value set here lasts only until the view
     * redraws; the same holds for both spacing setters.
     */
    public void setUperChartHeight(float UperChartHeight) {
        mUperChartHeight = UperChartHeight;
    }

   
    public float getLongitudeSpacing() {
		return longitudeSpacing;
	}

	public void setLongitudeSpacing(float longitudeSpacing) {
		this.longitudeSpacing = longitudeSpacing;
	}

	public float getLatitudeSpacing() {
		return latitudeSpacing;
	}

	public void setLatitudeSpacing(float latitudeSpacing) {
		this.latitudeSpacing = latitudeSpacing;
	}

    /**
     * Takes effect at the next draw, switching the title band between 24 and 0 and dropping the
     * top separator.
     */
    public void setShowTopTitles(boolean showTopTitles) {
        this.showTopTitles = showTopTitles;
    }

    /**
     * Returns 0 before the first draw whatever showTopTitles is.
     */
    public float getTopTitleHeight() {
        return topTitleHeight;
    }

    /**
     * 接口：点击上部图标事件
     *
     */
    public interface OnTabClickListener {
        public void onTabClick(int position);
    }

    
}
