/*
 * Builds the home screen as a LinearLayout: it inflates the home layout, wires four module tiles,
 * four shortcut texts, a "more" link, an ad gallery and a news list, and adds a pull-down header
 * above them. reloadData sends two GET requests to the same ad-list endpoint. Type 1 fills the
 * gallery directly from its callback, while type 6 is passed to mHandler as message 1, which
 * stores the rows in jsonDataArray, sizes the list to fit them and refreshes the adapter. When a
 * downward move starts with the content at its top, the touch is intercepted and onTouchEvent
 * stretches the header; on release, fling pins it, reloads data and posts message 3, which slides
 * the header away two seconds later. Clicks on tiles, shortcuts and news rows record a stat event
 * and open a module through the global command processor.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.api.AppStartDataMgr;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.utils.HttpUtil;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.Gallery;
import com.selrefen.baw.widget.RoundedImageView;
import com.selrefen.baw.widget.XListViewHeader;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view implements both click interfaces itself, so one onClick switch serves every tile,
 * shortcut and the more link, and onItemClick serves the news rows.
 */
public class FrameHome extends LinearLayout implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Inner adapter with no data of its own; it reads jsonDataArray from this view on every call.
     */
    private HomeListViewAdapter adapter;

    /**
     * Null until the first news response is parsed, and the adapter then reports zero rows. Each
     * later response replaces it whole, and getView and onItemClick both index it by row position.
     */
    private JSONArray jsonDataArray;

    private ListView mListView;
    private Gallery mGallery;

    private TextView mFast1;
    private TextView mFast2;
    private TextView mFast3;
    private TextView mFast4;

    /**
     * The four tiles found in initView, each given its icon, title and this view as click
     * listener.
     */
    private HomeAccItem mAlertItem;
    private HomeAccItem mSubscribeItem;
    private HomeAccItem mCustItem;
    private HomeAccItem mRecommendItem;

    /**
     * Separator that is made visible only once a news response has been handled.
     */
    private View home_ads_line;

    /**
     * Counts reloads triggered by message 2 and caps them at two; nothing in this class resets it.
     */
    private int mNewsListCount = 0;
    private AppContext appContext;

    String AppADUrl = "";

    String AppADDatetime = "";

    String AppADJson = "";

    /**
     * Last ad payload that was applied, as its JSON text, so an identical response does not
     * rebuild the gallery.
     */
    String imageADJson = "";

    private Context mContext;

    /**
     * Container holding the pull header; message 3 animates this whole container upward.
     */
    LinearLayout home_header;
    private XListViewHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;

    /**
     * Drives the settle animation started in resetHeaderHeight; computeScroll reads its current Y
     * each frame.
     */
    private Scroller mScroller;
    /**
     * The only value ever assigned is SCROLLBACK_HEADER, and computeScroll applies the scroller
     * only while it holds that value.
     */
    private int mScrollBack;
    private final static int SCROLL_DURATION = 200;
    /**
     * Finger travel is divided by this before it reaches the header, so an 18 px drag grows the
     * header by 10 px.
     */
    private final static float OFFSET_RADIO = 1.8f;
    private final static int SCROLLBACK_HEADER = 0;
    private final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Height of the header content, read after layout; until that happens it is 0, so any visible
     * header counts as pulled past it.
     */
    private int mHeaderViewHeight;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    /**
     * -1 marks "no previous Y"; onTouchEvent then seeds it from the current event.
     */
    private float mLastY = -1;

    /**
     * Kept apart from mLastY and used only by onInterceptTouchEvent, as a whole-pixel raw Y.
     */
    int lastY;

    /**
     * All three constructors pass the context to initView, which expects it to be a BaseActivity
     * because it casts it to read the application.
     */
    public FrameHome(Context context) {
        super(context);
        this.initView(context);
    }

    public FrameHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public FrameHome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    // -------------------------------------------------初始化工作
    private void initView(Context context) {
        // Each failure path sends a crash report and returns early, so later fields may stay null
        // and no data is loaded.
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, nothing in the layout can be built, so the view is left empty.
        if (inflater == null) {
            UIHelper.sendAppCrashReport(context,
                    "Home initView error.inflater is null");
            return;
        }

        try {
            inflater.inflate(R.layout.frame_home, this);

            // A context that is not a BaseActivity throws ClassCastException here, which the outer
            // catch reports.
            appContext = (AppContext) ((BaseActivity) context)
                    .getApplication();
            if (appContext == null) {
                UIHelper.sendAppCrashReport(context,
                        "Home initView error.appContext is null");
                return;
            }

            home_header = (LinearLayout) findViewById(R.id.home_header);

            mScroller = new Scroller(context, new DecelerateInterpolator());
            // The pull header is created in code and added as the first child of home_header, so
            // it sits above the inflated content.
            mHeaderView = new XListViewHeader(context);
            //处理布局完成后的高度获取
            mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
            home_header.addView(mHeaderView);
            // Waits for layout because the header content has no height before it is measured.
            mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    mHeaderViewHeight = mHeaderViewContent.getHeight();
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            mAlertItem = (HomeAccItem) findViewById(R.id.home_acc_alert);
            mAlertItem.setImageResource(R.drawable.home_alert);
            mAlertItem.setTitle(R.string.home_item_alert_title);
            mAlertItem.setOnClickListener(this);

            mSubscribeItem = (HomeAccItem) findViewById(R.id.home_acc_subscribe);
            mSubscribeItem.setImageResource(R.drawable.home_subscribe);
            mSubscribeItem.setTitle(R.string.home_item_subscribe_title);
            mSubscribeItem.setOnClickListener(this);

            mCustItem = (HomeAccItem) findViewById(R.id.home_acc_online);
            mCustItem.setImageResource(R.drawable.home_online);
            mCustItem.setTitle(R.string.home_item_online_title);
            mCustItem.setOnClickListener(this);

            mRecommendItem = (HomeAccItem) findViewById(R.id.home_acc_tools);
            mRecommendItem.setImageResource(R.drawable.home_tools);
            mRecommendItem.setTitle(R.string.home_item_tools_title);
            mRecommendItem.setOnClickListener(this);

            // 快捷方式
            mFast1 = (TextView) findViewById(R.id.home_fast1);
            mFast1.setOnClickListener(this);

            mFast2 = (TextView) findViewById(R.id.home_fast2);
            mFast2.setOnClickListener(this);

            mFast3 = (TextView) findViewById(R.id.home_fast3);
            mFast3.setOnClickListener(this);

            mFast4 = (TextView) findViewById(R.id.home_fast4);
            mFast4.setOnClickListener(this);

            // 广告
            mGallery = (Gallery) findViewById(R.id.home_ads);
            home_ads_line = findViewById(R.id.home_ads_line);

            // 新闻
            mListView = (ListView) findViewById(R.id.home_news_list);
            adapter = new HomeListViewAdapter(mContext);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
            mListView.setFocusable(false);

            TextView home_more = (TextView) findViewById(R.id.home_more);
            home_more.setOnClickListener(this);

            // The more link is shown only when the user's trade flag is 1. If getUser() returned
            // null, the exception would skip reloadData and the data manager call that follow.
            if (appContext.getContextInfo().getUser().getTradeFlag() != 1) {
                home_more.setVisibility(View.GONE);
            }

            // 启动数据加载
            reloadData();

            // 数据更新
            AppStartDataMgr.SetContext(mContext, appContext.getContextInfo());
            // The static data manager is given this context and the context info first, and only
            // then asked to download.
            AppStartDataMgr.CurrentMgr().DownLoadData();

        } catch (Exception ex) {
            UIHelper.sendAppCrashReport(context, "Home.initView error."
                    + ex.toString());
            return;
        }

    }

    //-------------------------------------------------------刷新
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // ACTION_DOWN only records the raw Y. On ACTION_MOVE the touch is taken from the children
        // only when the move is downward by more than 6 px and the content is at its top.
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:{
                    lastY = (int) e.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                    final int curY = (int) e.getRawY();
                    int deltaY = curY - lastY;
                    lastY = curY;
                    // Example: a previous raw Y of 500 and a current one of 510 give a delta of
                    // 10, which is intercepted if canScroll agrees; a move to 504 gives 4 and
                    // passes through.
                    if(deltaY>6 && canScroll()){
                    return true;
                    }

            }
            break;
        }
        return false;
    }
    /**
     * Reports whether the first child is scrolled to its top. For a ListView, the first row's top
     * must be within 3 px of the list's top padding and position 0 must be the first visible row;
     * a top of 10 with padding 8 differs by 2 and returns true. For a ScrollView, scrollY must be
     * 0. Any other child, or no child, returns false; each outcome logs its own number.
     */
    private boolean canScroll(){
        View childView;
        if(getChildCount()>0){
            childView = getChildAt(0);
            if(childView instanceof ListView){
                int top = ((ListView) childView).getChildAt(0).getTop();
                int pad = ((ListView) childView).getListPaddingTop();
                if((Math.abs(top-pad)<3)&&((ListView) childView).getFirstVisiblePosition()==0){
                    Log.i("canScroll","1");
                    return true;
                }else{
                    Log.i("canScroll","2");
                    return false;
                }

            }else if(childView instanceof ScrollView){
                if(((ScrollView)childView).getScrollY()==0){
                    Log.i("canScroll","3");
                    return true;
                }else {
                    Log.i("canScroll","4");
                    return false;
                }

            }
        }

        Log.i("canScroll","5");
        return false;
    }

    /**
     * Runs after onInterceptTouchEvent claimed the gesture. Moves resize the pull header, and
     * release hands off to fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen after a reset seeds the last Y, so the first move measures from a
        // real position.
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
                // The header grows only when the finger moves down, or while it is already
                // visible; in that case an upward move shrinks it.
                if (mHeaderView.getVisiableHeight() > 0 || deltaY > 0) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.i("HOME","ACTION_UP");
                // Release always goes to fling, which starts the reload whenever any part of the
                // header shows.
                fling();

                break;

            // Covers every other action, such as ACTION_CANCEL. The header enters refreshing only
            // when pull refresh is enabled and the header is taller than its content, then settles
            // through resetHeaderHeight.
            default:
                mLastY = -1; // reset
                if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                    mPullRefreshing = true;
                    Log.i("onTouchEvent", "STATE_REFRESHING");
                    mHeaderView.setState(XListViewHeader.STATE_REFRESHING); // refreshing
                }
                resetHeaderHeight();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * If the header is visible at all, it is pinned at 120 px, marked refreshing and both requests
     * are re-sent. Message 3 is posted 2000 ms later to hide it, whether or not the responses have
     * come back.
     */
    private void fling() {
        int h = mHeaderView.getVisiableHeight();
        Log.i("HOME","fling() " + String.valueOf(h));
        if(h>0){
            mHeaderView.setVisiableHeight(120);
            mHeaderView.setState(XListViewHeader.STATE_REFRESHING); // refreshing
            reloadData();
            mHandler.sendEmptyMessageDelayed(3,2000);
        }
    }

    /**
     * The flag gates the header state changes in updateHeaderHeight and the refreshing entry in
     * onTouchEvent; the content is hidden but keeps its space while disabled.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns off the ad gallery's automatic scrolling; startView turns it back on.
     */
    public void stopView() {
        mGallery.startAutoScroll(false);
    }

    public void startView() {
        mGallery.startAutoScroll(true);
    }

    // 重新加载数据
    public void reloadData() {
        // The ad and news requests are independent, and their callbacks may arrive in either
        // order.
        initAd();
        initNews();
    }

    /**
     * Does anything only while mPullRefreshing is set; once the flag is cleared, resetHeaderHeight
     * can scroll the header fully back to 0.
     */
    public void stopRefresh() {
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    private void updateHeaderHeight(float delta) {
        // The float delta is cast to int before it is added, so moves under 1 px are dropped; 0.55
        // adds nothing.
        mHeaderView.setVisiableHeight((int) delta
                + mHeaderView.getVisiableHeight());
        // While refreshing, the header state is left alone so the refreshing indicator is not
        // replaced by ready or normal.
        if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                Log.i("updateHeaderHeight", "STATE_READY");
                mHeaderView.setState(XListViewHeader.STATE_READY); // ready
            } else {
                Log.i("updateHeaderHeight", "STATE_NORMAL");
                mHeaderView.setState(XListViewHeader.STATE_NORMAL); // normal
            }
        }
    }

    /**
     * Picks where the header should settle and starts the scroller; it returns at once for a
     * hidden header, or for a refreshing header that is not taller than its content.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Example: while refreshing, a height of 150 with content height 100 scrolls by -50 to
        // 100; when not refreshing, it scrolls by -150 to 0, in both cases over 200 ms.
        mScroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller's current Y into the header height and requests another
        // frame until the scroll finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    // 设置新闻数据的高度
    private void SetListViewHeight() {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        int totalHeight = 0;
        int lineCount = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {// len = count of ListView

            // Every row is built from scratch with no recycled view and cast to LinearLayout, so
            // the row layout's root must be one. Measuring with 0 specs leaves width and height
            // unconstrained, and each row reports its natural size.
            LinearLayout listItem = (LinearLayout) adapter.getView(i, null,
                    mListView);

            // Each row adds its measured height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Example: 5 rows of 60 px with a 2 px divider give 5 × 60 + 4 × 2 = 308 px. The list is
        // given the full height of all its rows.
        params.height = totalHeight
                + (mListView.getDividerHeight() * (adapter.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    // 广告数据
    private void initAd() {
        // Requests ad type 1 for this user, passing the screen width and height as the width and
        // hight parameters, with the path placed on the HomeWeb server. Any exception while
        // building or sending the request is dropped silently.
        try {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);

            int w_screen = wm.getDefaultDisplay().getWidth();
            int h_screen = wm.getDefaultDisplay().getHeight();

            String url = String.format("/Beta.HomeWeb/GetAdList.aspx?cid=%d&adtype=%d&apptype=1",
                    appContext.getContextInfo().getInternalUserID(), 1);
            url = String.format("%s&LoginSvcID=%d&width=%d&hight=%d", url, ConstValue.LoginSvcID,
                    w_screen, h_screen);

            url = appContext.GetUrlWithServer("HomeWeb", url);

            HttpUtil.get(url, new JsonHttpResponseHandler() {

                // A failed request changes nothing, so the gallery keeps whatever it showed
                // before.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    try {
                        JSONArray jsonData = response.getJSONArray("Data");
                        // Comparing the JSON text of the Data array skips reloading the gallery
                        // when a pull refresh returns the same ads.
                        if (imageADJson.equals(jsonData.toString())) {
                            return;
                        } else {
                            imageADJson = jsonData.toString();
                        }

                        // Each entry must have Url, Image and Text. If one is missing, getString
                        // throws and the whole batch is abandoned before load.
                        Gallery.GalleryItem[] ads = new Gallery.GalleryItem[jsonData.length()];

                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject obj = jsonData.getJSONObject(i);

                            Gallery.GalleryItem galleryItem = mGallery.new GalleryItem();
                            ads[i] = galleryItem;

                            galleryItem.setUrl(obj.getString("Url"));
                            galleryItem.setImgUrl(obj.getString("Image"));
                            galleryItem.setDesc(obj.getString("Text"));
                        }

                        mGallery.load(ads);
                        mGallery.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    // 加载数据
    private void initNews() {

        // Every link in the chain used for the user id is null-checked first, so a missing context
        // or user sends no request.
        if (null != appContext && null != appContext.getContextInfo()
                && null != appContext.getContextInfo().getUser()) {
            try {
                WindowManager wm = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);

                int w_screen = wm.getDefaultDisplay().getWidth();
                int h_screen = wm.getDefaultDisplay().getHeight();

                // Same endpoint as initAd, but with ad type 6, whose rows fill the news list.
                String url = String.format("/Beta.HomeWeb/GetAdList.aspx?cid=%d&adtype=%d&apptype=1",
                        appContext.getContextInfo().getInternalUserID(), 6);
                url = String.format("%s&LoginSvcID=%d&width=%d&hight=%d", url,
                        ConstValue.LoginSvcID, w_screen, h_screen);

                url = appContext.GetUrlWithServer("HomeWeb", url);

                HttpUtil.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // 发送新闻消息
                        Message msg = new Message();
                        // The response is handed to mHandler rather than applied here, so the list
                        // is updated in handleMessage.
                        msg.what = 1;
                        msg.obj = response;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            } catch (Exception ex) {
            }
        }

    }

    //---------------------------------------------------事件处理
    Handler mHandler = new Handler() {

        // Created as a field initializer with no Looper argument, so it is bound to the thread
        // that constructs this view; initView already relies on it existing.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {// 新闻数据
                try {
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    // If the response has no Data array, the previous rows stay in place, and the
                    // list is still resized and refreshed below.
                    jsonDataArray = jsonObj.getJSONArray("Data");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                home_ads_line.setVisibility(View.VISIBLE);

                // Sizing runs before notifyDataSetChanged. It builds rows directly from the
                // adapter, which already reads the new jsonDataArray.
                SetListViewHeight();
                mListView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

            } else if (msg.what == 2) {//数据下载
                // 最多尝试2次
                if (mNewsListCount < 2) {
                    // Each message 2 re-sends the news request until the counter reaches 2, so at
                    // most two such reloads happen in this view's life.
                    mNewsListCount++;
                    initNews();
                }
            } else if (msg.what == 3) {//数据刷新完成
                // Moves home_header up by its own full height over 240 ms.
                TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                        0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                        0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                        0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                        -1.0f);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The loop runs to completion in one call, and its last step leaves the
                        // pull header at height 0. Position and alpha are then reset, so the next
                        // pull starts from a clean header.
                        for(int i = 120;i>=0;i--){
                            mHeaderView.setVisiableHeight(i);
                        }
                        mHeaderView.setY(0);
                        mHeaderView.setAlpha(1f);
                    }
                });
                mHiddenAction.setDuration(240);
                home_header.startAnimation(mHiddenAction);

            }
        }
    };

    //-----------------------------------------------------接口消息处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped position indexes jsonDataArray directly, and that row's Url is passed as the
        // url argument to the popup web module.
        try {

            StatWrapper.onEvent(mContext, "HomePage","onNewsItem--理财干货详情页");

            Hashtable<String, String> args = null;
            args = new Hashtable<String, String>();
            args.put("url", jsonDataArray.getJSONObject(position).getString("Url"));
            appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, args, mContext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case logs a stat event under HomePage before it opens its module. home_acc_online
        // and home_fast3 both open the same online tools module.
        switch (v.getId()) {

            case R.id.home_acc_alert:
                StatWrapper.onEvent(mContext, "HomePage","onAlerts--异动提醒");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Alert, null, mContext);
                break;
            case R.id.home_acc_subscribe:
                StatWrapper.onEvent(mContext, "HomePage","onMyOptions--我的自选");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_MyOptions, null, mContext);
                break;
            case R.id.home_acc_online:
                StatWrapper.onEvent(mContext, "HomePage","onOnline--在线学习");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_Online, null, mContext);
                break;
            case R.id.home_acc_tools:
                StatWrapper.onEvent(mContext, "HomePage","onTools--工具");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_Main, null, mContext);
                break;
            case R.id.home_fast1:
                StatWrapper.onEvent(mContext, "HomePage","onTopicFunds--主题基金");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_TopicFunds, null, mContext);
                break;

            case R.id.home_fast2:
                StatWrapper.onEvent(mContext, "HomePage","onMarketUnscramble--市场解读");
                // 市场解读
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_MarketUnscramble, null, mContext);
                break;
            case R.id.home_fast3:
                StatWrapper.onEvent(mContext, "HomePage","onFundExam--基金考试");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_Online, null, mContext);
                break;
            case R.id.home_fast4:
                StatWrapper.onEvent(mContext, "HomePage","onWeiMarket--理财师微店");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_WeiMarket, null, mContext);
                break;
            // This case is reachable only when the more link is visible, which initView allows for
            // trade flag 1.
            case R.id.home_more:
                StatWrapper.onEvent(mContext, "HomePage","onMore--更多");
                appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Main_TabPage2, null, mContext);
                break;
        }
    }

    //---------------------------自定义类
    public class HomeSearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the clicked view's context rather than this view's, then opens the search
            // module with no arguments.
            appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Search, null, v.getContext());
        }
    }

    /**
     * Caches the four row views on the row's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public RoundedImageView adImage;
        public TextView source;
        public TextView title;
        public TextView date;
    }

    /**
     * getItem and getItemId return placeholders. Clicks read their data straight from
     * jsonDataArray by position.
     */
    public class HomeListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public HomeListViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows, so the list shows nothing before the first news
            // response.
            return jsonDataArray == null ? 0 : jsonDataArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                // Inflating with a null parent means the row root's layout attributes are not
                // applied from a parent.
                convertView = mInflater.inflate(R.layout.home_listview_row, null);
                // 初始化组件
                holder.source = (TextView) convertView
                        .findViewById(R.id.home_ad_source);
                holder.title = (TextView) convertView
                        .findViewById(R.id.home_ad_title);
                holder.date = (TextView) convertView
                        .findViewById(R.id.home_ad_count);// 用此字段显示阅读人数
                holder.adImage = (RoundedImageView) convertView.findViewById(R.id.home_ad_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject obj = jsonDataArray.getJSONObject(position);

                // Description and ReadCount are required; a missing one throws, and the catch
                // leaves the rest of the row as it was. A ReadCount of 35 displays as 35 followed
                // by the read suffix.
                holder.title.setText(obj.getString("Description"));
                holder.date.setText(obj.getString("ReadCount") + "已读");

                // Title is optional. When it is absent or null, the source text is cleared.
                if (!obj.isNull("Title"))
                    holder.source.setText(obj.getString("Title"));
                else
                    holder.source.setText("");


                // The row's last picture is cleared; an empty Image value loads none.
                holder.adImage.setImageDrawable(null);
                if (!StringUtils.isNullOrEmpty(obj.getString("Image"))) {
                    UIHelper.showUserFace(holder.adImage , obj.getString("Image"));
                }


            } catch (JSONException e) {
                // A JSON error in one row is printed and the row is still returned, so the list
                // keeps its row count.
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Callback contract that hands the FrameHome instance to whoever asked for refresh notice.
     */
    public interface RefreshListener {
        public abstract void onRefresh(FrameHome fh);
    }

    /**
     * Click listener bound to one URL; each click opens the popup web module with that URL as its
     * url argument.
     */
    public class HomeAccItemClickListener implements View.OnClickListener {

        private String mUrl;

        public HomeAccItemClickListener(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            Hashtable<String, String> args = new Hashtable<String, String>();
            args.put("url", mUrl);

            Context context = FrameHome.this.getContext();
            // Unlike initView, this cast is not guarded, so a host context that is not a
            // BaseActivity throws here on click.
            AppContext ac = (AppContext) ((BaseActivity) context).getApplication();
            ac.getContextInfo().getCmdProcesserGlobal()
                    .CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, args, context);
        }

    }

}
