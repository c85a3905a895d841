/*
 * Gives a ViewPager a fixed list of prebuilt pages, titled from the search_sec_names array. Pages
 * 0 and 1 are SearchResultALLFrame views that take the whole result array. Pages from 2 up hold a
 * SearchResultItemView that gets only the first result object. The page count comes from the title
 * array, so views must have at least that many entries.
 */
package com.selrefen.baw.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.widget.SearchResultALLFrame;
import com.selrefen.baw.widget.SearchResultItemView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPagerAdapter extends PagerAdapter {

    private AppContext mAppContext;
    private String[] mTitles;
    private ArrayList<View> mPageViews;

    private String mContent = "";
    public SearchPagerAdapter(Context context,AppContext appContext,ArrayList<View> views) {
        this.mAppContext = appContext;
        this.mTitles = context.getResources().getStringArray(R.array.search_sec_names);
        this.mPageViews = views;
    }

    public void SetSearchData(JSONArray data,String content,int position,Handler handler){
        View view = mPageViews.get(position);
        // The position decides the kind of page; a negative position matches neither branch and
        // does nothing.
        if (position == 0 || position == 1) {
            ((SearchResultALLFrame)view).SetContainerView(data,content,handler);
        }else if (position > 1) {
            SearchResultItemView itemView = (SearchResultItemView) view.findViewById(R.id.search_item);
            if (itemView!=null) {
                itemView.SetContext(this.mAppContext,1);
                JSONObject object = null;
                try {
                    // An empty array makes getJSONObject(0) throw; the handler logs it and SetData
                    // receives null.
                    object = data.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemView.SetData(object,content,handler);
            }
        }
    }

    public void SetContent(String content,int position,JSONObject jsonData,Handler handler){

        // Only the item pages take content updates; pages 0 and 1 are left unchanged.
        if (position > 1) {
            View view = mPageViews.get(position);
            SearchResultItemView itemView = (SearchResultItemView) view.findViewById(R.id.search_item);
            if (itemView!=null) {
                itemView.SetContext(this.mAppContext,1);
                itemView.SetContent(content,jsonData,handler);
            }
        }

    }

    @Override
    public int getCount() {
        return mTitles == null ? 0 : mTitles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so a plain identity check matches page to
        // key.
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps a position past the end inside the title array.
        return mTitles == null ? "" : mTitles[position % mTitles.length];
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Pages are removed from the pager but kept in mPageViews, so instantiateItem later adds the
     * same view objects back.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mPageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = mPageViews.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }
}
