/*
 * A LinearLayout that shows grouped search results, with an empty-state panel in place of the
 * results container when there is nothing to show. Each SetContainerView call hides every pooled
 * SearchResultItemView, then reuses or creates one view for each result group whose "items" array
 * is non-empty. Item views are created lazily and kept in views across calls. SetContext should
 * run before results arrive, because new item views take mAppContext when they are created.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部搜索结果
 */
public class SearchResultALLFrame extends LinearLayout {
    private Context mContext; // 当前的上下文
    private AppContext mAppContext; // 上下文

    /** 无信息 */
    private View lvSearchEmpty;

    private View lvSearchEmptyClick;
    /** 搜索结果容器 */
    private LinearLayout search_container;

    private Handler mHandler;

    /** 所有信息 */
    private ArrayList<SearchResultItemView> views = new ArrayList<SearchResultItemView>();
    private JSONArray lvSearchData;
    private String mContent;

    public SearchResultALLFrame(Context context) {
        super(context);
        initView(context);
    }

    public SearchResultALLFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchResultALLFrame(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.searchresult_frame_all, this);
        lvSearchEmpty = (RelativeLayout) findViewById(R.id.search_empty);
        lvSearchEmpty.setVisibility(View.GONE);
        lvSearchEmptyClick = lvSearchEmpty.findViewById(R.id.nonesearch_click);
        // 点击无结果提示时通知处理器
        lvSearchEmptyClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    // mHandler is only set by a non-empty SetContainerView call, so a click before
                    // one does nothing.
                    mHandler.sendEmptyMessage(-3);
                }
            }
        });
        search_container = (LinearLayout) findViewById(R.id.search_container);
        InitSearchResultView();
    }

    /**
     * 绑定上下文
     *
     * @param appContext
     */
    public void SetContext(AppContext appContext) {
        mAppContext = appContext;
    }

    /**
     * 绑定搜索结果数据
     *
     * @param searchData 搜索结果
     * @param content 搜索内容
     * @param handler 处理器
     */
    public void SetContainerView(JSONArray searchData,String content, Handler handler) {
        try {
            search_container.setVisibility(View.VISIBLE);
            lvSearchEmpty.setVisibility(View.GONE);
            // With null data the container is shown, and item views keep whatever visibility they
            // had from the previous call.
            if (searchData == null) {

            } else if (searchData.length() == 0) {
                search_container.setVisibility(View.GONE);
                lvSearchEmpty.setVisibility(View.VISIBLE);
            } else {
                lvSearchData = searchData;
                mContent=content;
                mHandler = handler;
                boolean allEmpty = true;
                // Hides every pooled view first, so groups left over from an earlier, longer
                // result list stay hidden.
                InitSearchResultView();
                for(int i=0;i<lvSearchData.length();i++) {
                	 JSONObject  searchResult=lvSearchData.getJSONObject(i);
                     // Groups with a missing, null or empty "items" array are skipped and get no
                     // view.
                     if (searchResult.isNull("items")
                             || !searchResult.has("items")) {

                     } else if (searchResult.getJSONArray("items").length() <= 0) {

                     } else {
                         SearchResultItemView tempView = getItemView(i);
                         tempView.SetData(searchResult, mContent,null);
                         tempView.setVisibility(View.VISIBLE);
                         allEmpty = false;
                     }
                }

                // Covers an array whose groups all lack items, e.g. three groups each with
                // "items": [], which shows the empty panel.
                if (allEmpty) {
                    search_container.setVisibility(View.GONE);
                    lvSearchEmpty.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // Views made visible before the failing group stay shown, and the empty-state check is
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * Returns pool slot pos if it exists; otherwise it appends a new view at the end of the pool.
     * Starting from an empty pool, groups 1 and 2 having items create pool slots 0 and 1. Later
     * calls reuse slot pos.
     */
    private SearchResultItemView getItemView(int pos) {
        SearchResultItemView tempView = null;
        if (views.size() > pos) {
            tempView = views.get(pos);
        } else {
            tempView = new SearchResultItemView(mContext);
            // A view created before SetContext receives a null AppContext.
            tempView.SetContext(mAppContext, 1);
            search_container.addView(tempView);
            views.add(tempView);
        }
        return tempView;
    }

    private void InitSearchResultView() {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setVisibility(View.GONE);
        }
    }
}
