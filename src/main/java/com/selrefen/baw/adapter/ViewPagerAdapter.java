/*
 * Feeds a ViewPager pages held in a caller-supplied list: position 0 and position 2 are web views,
 * and any other page is the fund chart and net-value history page. Each page is set up only on its
 * first instantiateItem call, guarded by mShowF9, mShowInfo and realDataInfo. For that reason
 * f9Url, BetaCode and baseAppContext must be set before the pager first asks for pages. The chart
 * page starts two requests: real-time data on a background thread, and history through an HTTP
 * callback. Both results reach mHandler as message 2 or 1, which fills the header TextViews or the
 * history list on the handler's thread.
 */
package com.selrefen.baw.adapter;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.bean.RealDataInfo;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.InjectedChromeClient;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.HQDataComm;
import com.selrefen.baw.ui.SecurityChartFrame;
import com.selrefen.baw.utils.StringUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerAdapter extends PagerAdapter {

    // 界面列表
    private ArrayList<View> mPageViews;
    // cmd参数
    public String f9Url = "";
    /**
     * The fund code used in every URL and request here; instantiateItem reads it, so it must be
     * set beforehand.
     */
    public String BetaCode = "";
    /**
     * Compared against the literal "null", or parsed with Double.parseDouble, when the header is
     * filled.
     */
    public String BetaRating = "0.0";
    /**
     * Read as a fraction, so the handler multiplies it by 100 before showing it as a percentage.
     */
    public String LatestNetValueChangeRate="0.0";
    /**
     * Tab titles; the page-title listeners overwrite entries 0 and 2 with the loaded web pages'
     * titles.
     */
    public String[] titles = new String[]{"评分",  "基金净值", "资料"};
    public AppContext baseAppContext;
    
    private TextView sec_item_more;
    private SecurityHistoryListAdapter adapter;
    private ListView sec_chart_list;
    private RealDataInfo realDataInfo;
    private SecurityChartFrame singleFundChartsView;
    private TextView stk_now_price = null;
    private TextView stk_change_data = null;
    private TextView stk_Rate_data = null;
    private TextView stk_date_data = null;
    private TextView stk_fund_title = null;
    private TextView stk_code_data = null;
    private TextView stk_beta_price = null;
    /**
     * One list object shared with the history adapter: the HTTP callback appends to it, and
     * message 1 hands it to the adapter.
     */
    private ArrayList<JSONObject> sec_chart_list_data = new ArrayList<JSONObject>();
    
//  当第一次loadUrl后，连续切换页面的时候会重新加载URL，所以用两个boolean变量来判断是否是第一次加载本页面
    private boolean mShowF9 = true;
    private boolean mShowInfo = true;

    /**
     * A plain new Handler() binds to the Looper of the thread that builds this adapter. That lets
     * the background thread in RequestRealData post results here and have the views updated on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 comes from RequestRealData after realDataInfo has been filled; message 1
            // comes from the history callback.
            if (msg.what == 2){//real price set
                Double value = Double.valueOf(0);
                DecimalFormat df = new DecimalFormat("######0.00");
                DecimalFormat df4 = new DecimalFormat("######0.0000");

                stk_code_data.setText(StringUtils.removeDotSuffix(BetaCode));
                int color = R.color.stock_text;
                // The string "null" means no rate came with the fund data. The raw growth rate
                // from realDataInfo is shown unscaled instead, and a Double.toString result with
                // an exponent, such as 1.0E10, is shown as "-".
                if (LatestNetValueChangeRate.equals("null")){ // 昨收实时数据中没有返回，去实时数据状态中取
                    value = realDataInfo.getGrowth_rate();
                    if (value.toString().contains("E")){ // 非市场时间取到的数据，如果出现无穷大或者无穷小，就显示-
                        stk_Rate_data.setText("-");
                    }
                    else{
                        stk_Rate_data.setText(value.toString());
                    }
                    
                } 
                else if (isZero(LatestNetValueChangeRate)){
                    // A zero rate falls back to the real-time growth rate, scaled by 100, so
                    // 0.0123 shows as 1.23%.
                    value = realDataInfo.getGrowth_rate()*100;
                    stk_Rate_data.setText(df.format(value)+"%");
                    stk_Rate_data.setTextColor(GetColorByValue(value));
                }
                else{
                    // The stored rate is a fraction, so "0.0123" shows as 1.23%. The color uses
                    // the unscaled value, which has the same sign.
                    value = Double.parseDouble(LatestNetValueChangeRate);
                    stk_Rate_data.setText(df.format(value*100)+"%");
                    stk_Rate_data.setTextColor(GetColorByValue(value));
                }
                
                // The rating follows the same three cases: the literal "null" gives "-", zero
                // falls back to real-time data, and anything else is shown through
                // removeDotSuffix.
                if (BetaRating.equals("null")){
                    stk_beta_price.setText("-");
                }
                else if (isZero(BetaRating)){
                    String betascore = realDataInfo.getBeta_score();
                    // Cuts the score at the first "分" only when text comes before it, so "85分"
                    // becomes "85"; a leading "分" keeps the whole string.
                    if (betascore.indexOf("分") > 0)
                        stk_beta_price.setText(betascore.substring(0, betascore.indexOf("分")));
                    else
                        stk_beta_price.setText(betascore);
                }
                else{
                    stk_beta_price.setText(StringUtils.removeDotSuffix(BetaRating));
                }
                
                stk_fund_title.setText(realDataInfo.getSec_name());

                value = realDataInfo.getGrowth();
                stk_change_data.setText(df4.format((value)));
                stk_change_data.setTextColor(GetColorByValue(value));

                value = realDataInfo.getNetvalue();
                stk_now_price.setText(df4.format(value));
                stk_now_price.setTextColor(GetColorByValue(value));
                
                color = GetColorByValue(value);
                color = R.color.stock_text;
                
                value = realDataInfo.getTrade_date();
                // With grouping off, a whole-number trade date such as 12345678.0 formats as
                // "12345678", with no separators and no fraction.
                NumberFormat nf = NumberFormat.getInstance();  
                nf.setGroupingUsed(false); // 这一句是取消分组分隔符
                String dateStr = nf.format(value);
                dateStr = doubleToDateString(dateStr);
                stk_date_data.setText(dateStr);
                stk_date_data.setTextColor(singleFundChartsView.getResources().getColor(color));
                
            }
            else{// listview item set
                // The list passed here is the same object the adapter already holds. Height is
                // recalculated from the new row count before notifyDataSetChanged redraws.
                adapter.SetData(sec_chart_list_data);
                SetListViewHeight();
                 sec_chart_list.setFocusable(true);
                 sec_chart_list.setVisibility(View.VISIBLE);
                 adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Keeps the caller's page list by reference; getCount and instantiateItem index into it
     * directly.
     */
    public ViewPagerAdapter(ArrayList<View> pageViews,AppContext appContext) {
        this.mPageViews = pageViews;
        this.baseAppContext = appContext;
    }

    @Override
    public int getCount() {
        return mPageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Only detaches the view. The page objects stay in mPageViews, so re-adding them later keeps
     * their loaded content.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mPageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        final View view =mPageViews.get(position);
        // 每次加载完毕View后，初始化组件
        if (position == 0 && mShowF9) {
            ((BTWebView) view).loadUrl(f9Url);
            ((BTWebView) view).setOnPageTitleChangeListener(F9Listener);
            mShowF9 = false;
        } else if (position == 2 && mShowInfo) {
            // Builds the info page path from BetaCode and the user's internal id, then has
            // GetUrlWithServer prefix it with the WeixinWeb server.
            String infoUrl = String.format("/beta.weixin/Fund/FundInfo.aspx?BetaCode=%s&cid=%d&apptype=1", this.BetaCode, baseAppContext.getContextInfo().getInternalUserID());
            infoUrl = baseAppContext.GetUrlWithServer("WeixinWeb",infoUrl);
            ((BTWebView) view).loadUrl(infoUrl);
            ((BTWebView) view).setOnPageTitleChangeListener(InfoListener);
            mShowInfo = false;
        } else if(realDataInfo == null){
            // This branch runs for any call not taken by the first two, and only while
            // realDataInfo is null. Creating realDataInfo here is therefore what makes the chart
            // page set up just once.
            realDataInfo = new RealDataInfo(BetaCode);
            singleFundChartsView = (SecurityChartFrame) view.findViewById(R.id.single_fund_charts_view);
            // initObject is skipped when the page has no chart view, but GetColorByValue still
            // reads singleFundChartsView.
            if (singleFundChartsView != null) {
                singleFundChartsView.initObject(baseAppContext, BetaCode);
            }
            stk_now_price = (TextView) view.findViewById(R.id.stk_now_price);
            stk_change_data = (TextView) view.findViewById(R.id.stk_change_data);
            stk_Rate_data = (TextView) view.findViewById(R.id.stk_Rate_data);
            stk_date_data = (TextView) view.findViewById(R.id.stk_date_data);
            stk_fund_title = (TextView) view.findViewById(R.id.stk_fund_title);
            stk_code_data = (TextView) view.findViewById(R.id.stk_code_data);
            stk_beta_price = (TextView) view.findViewById(R.id.stk_beta_price);
            // Runs after the header TextViews are looked up, because message 2 writes to them.
            RequestRealData();
            
            sec_item_more = (TextView)view.findViewById(R.id.sec_item_more);
            sec_item_more.setOnClickListener(onClickListener);
            sec_chart_list = (ListView)view.findViewById(R.id.sec_chart_list);  //历史列表 listview
            sec_chart_list.setVisibility(View.VISIBLE);
            
            // The adapter is created before the history request starts, so message 1 always finds
            // it set.
            adapter = new SecurityHistoryListAdapter(baseAppContext,sec_chart_list_data); // 设置adapter
            sec_chart_list.setAdapter(adapter);
            if (HQDataComm.mAppContext == null){ //设置上下文
                HQDataComm.SetContext(baseAppContext);
            }
            HQDataComm.Instance().RequestHistoryListData(BetaCode, 3, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // Appends every element of the response to the shared list; an element that is
                    // not a JSONObject is logged and skipped.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            sec_chart_list_data.add(response.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            });//去服务器请求数据
            titles[1] = "基金净值";
        }
        // 加载View到Pager
        ((ViewPager) container).addView(view);

        return view;
    }
    
    /**
     * Sizes the ListView to the full height of its rows. getView with a null convertView inflates
     * a fresh row for each item. Because lineCount stays 0, each row adds a flat 60, so 5 rows
     * with a divider height of 2 give 5*60 + 2*5 = 310.
     */
    private void SetListViewHeight() {
        /**Paint用于测量字符串宽度*/
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT); //设置对齐方式为左对齐

        int totalHeight = 0;
        int lineCount = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            LinearLayout listItem = (LinearLayout) adapter.getView(i, null, sec_chart_list);
            totalHeight += listItem.getHeight() * lineCount + 60;    // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = sec_chart_list.getLayoutParams();
        params.height = totalHeight + (sec_chart_list.getDividerHeight() *  (adapter.getCount()));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        sec_chart_list.setLayoutParams(params);

   }
    
    /**
     * The request call runs on a new thread and returns before message 2 is sent. The handler then
     * reads realDataInfo's fields on its own thread.
     */
    private void RequestRealData() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                if (HQDataComm.mAppContext == null){
                    HQDataComm.SetContext(baseAppContext);
                }
                HQDataComm.Instance().RequestRealData(realDataInfo);
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * "0.00" and "-0" both count as zero; a non-numeric string makes parseDouble throw
     * NumberFormatException.
     */
    private boolean isZero(String str_val){
        double dbl_val = Double.parseDouble(str_val);
        return dbl_val == 0.0;
    }
    
    /**
     * Only an 8-character string is split as yyyy-MM-dd, so "12345678" becomes "1234-56-78"; any
     * other length is returned unchanged.
     */
    private String doubleToDateString(String dateStr) {
        if (dateStr.length() == 8) {
            return new StringBuilder(dateStr.substring(0, 4)).append("-")
                    .append(dateStr.substring(4, 6)).append("-")
                    .append(dateStr.substring(6, 8)).toString();
        } else {
            return dateStr;
        }
    }
    
    /**
     * Uses singleFundChartsView for resources, so it can only be called after the chart page has
     * set that field.
     */
    private int GetColorByValue(double value) {
        if (value > 0) {
            return singleFundChartsView.getResources().getColor(R.color.stock_price_up);
        } else if (value < 0) {
            return singleFundChartsView.getResources().getColor(R.color.stock_price_down);
        } else {
            return singleFundChartsView.getResources().getColor(R.color.stock_text);
        }
    }
    
    /**
     * Copies the loaded web page's title into tab 0.
     */
    private InjectedChromeClient.OnPageTitleChangeListener F9Listener = new InjectedChromeClient.OnPageTitleChangeListener() {

        @Override
        public void onChange(String title) {
            titles[0 ] = title;
        }

    };

    private InjectedChromeClient.OnPageTitleChangeListener InfoListener = new InjectedChromeClient.OnPageTitleChangeListener() {
        @Override
        public void onChange(String title) {
            titles[2] = title;
        }

    };
    
    /**
     * Both the "more" text and the list footer id open the net-value list page for BetaCode in a
     * popup web module.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sec_item_more:  // 更多
            case R.id.sec_chart_list_footer:
            {
                Hashtable<String,String> hsCmdArg = new Hashtable<String,String>();
                String Url = "";
               
                Url = baseAppContext.GetUrlWithServer("WeixinWeb",String.format("/Beta.Weixin/fund/FundNetValueList.aspx?betacode=%s&CId=%d", BetaCode, baseAppContext.getContextInfo().getInternalUserID()));
                hsCmdArg.put("url", Url);
                baseAppContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, hsCmdArg, baseAppContext);
            }
            break;
            }
        }
    };
    
    /**
     * No state is saved or restored, so the one-time setup flags reset only when a new adapter is
     * built.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }
}
