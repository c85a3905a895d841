/*
 * Turns a JSON array of search results into list rows in one of two modes. With dataType 0 each
 * row shows a category icon, the item's title and the search text. Otherwise a row shows the
 * item's value, and rows that pass showsSectorToggle also get a short code and an add/added
 * button. That button adds the row's key to MyOptionsSectorMgr's current sector, or removes it,
 * sending the matching RankHTTPClient request and updating the local sector and the icon together.
 * setData replaces the array and mode without notifying the list, which redraws only after
 * notifyDataSetChanged.
 */
package com.selrefen.baw.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.MyOptionElement;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewSearchAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	private String searchContent;
	private JSONArray listData;

	/**
	 * Search category set by setData. When it is not empty, it replaces the key-suffix test in
	 * showsSectorToggle.
	 */
	private String mType = "";

	/**
	 * 0 selects the category-row layout in getView; any other value selects the key/value layout.
	 */
	private int dataType = 1;
	private AppContext mAppContext;
	
	static class ListItemView { // 自定义控件集合
		  // 图标
		  public ImageView image;
		  public ImageView titleimage;
		  // 标题文本
		  public TextView title; 
		  public TextView title2;
	}
	
	public ListViewSearchAdapter(Context context,AppContext appcontext,JSONArray data , int resource,int dataType) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listData = data;
		this.dataType = dataType;

		this.mAppContext = appcontext;
	}
	
	public void setData(JSONArray data,String content,int dataType,String type)
	{
		this.searchContent = content;
		listData = data;
		this.dataType = dataType;
		this.mType = type;
	}

	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private int GetResourceId(int type){
		// Looks up a drawable named after the type number, so type 3 gives "sectype_3".
		// getIdentifier returns 0 when no such drawable exists, which getView checks before
		// setting the icon.
		return this.mContext.getResources().getIdentifier(String.format("sectype_%d",type), "drawable", this.mContext.getPackageName());
	}

	/**
	 * With a category set, only the types "2", "100" and "6" get the toggle. With no category, a
	 * key ending in "OF" gets it: "000001.OF" does, "000001" does not.
	 */
	private boolean showsSectorToggle(String betacode){
		boolean result = false;
		if (!StringUtils.isNullOrEmpty(mType)) {
			if (mType.equals("2") || mType.equals("100") || mType.equals("6")) {
				 result = true;
			}
		}
		else
		{
			if (!StringUtils.isNullOrEmpty(betacode) && betacode.endsWith("OF")) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		
		// Rows are recycled. A new view gets its holder stored as its tag and a reused view reads
		// it back, so every widget below must be set on each call or it keeps the previous row's
		// state.
		if (convertView == null) {  
		    convertView = listContainer.inflate(this.itemViewResource, null);  
		  
		    listItemView = new ListItemView();  
		    //获取控件对象  
		    listItemView.titleimage = (ImageView)convertView.findViewById(R.id.search_listitem_titleimg);
		    listItemView.title = (TextView)convertView.findViewById(R.id.search_listitem_title);
		    listItemView.title2 = (TextView)convertView.findViewById(R.id.search_listitem_title2);
		    listItemView.image = (ImageView)convertView.findViewById(R.id.search_listitem_img);
		    
		  
		    //设置控件集到convertView  
		    convertView.setTag(listItemView);
		}else {  
		    listItemView = (ListItemView)convertView.getTag();  
		}
		
		//设置文字和图片
		try {
			JSONObject res = this.listData.getJSONObject(position);
			if (dataType == 0) {
				// Each mode sets the visibility of both image views, because a recycled row may
				// come from the other mode.
				listItemView.image.setVisibility(View.GONE);
				listItemView.titleimage.setVisibility(View.VISIBLE);
				// The type arrives as a string and is parsed here. A non-numeric value throws
				// NumberFormatException, which the JSONException handler below does not cover.
				int type = Integer.parseInt(res.getString("type"));
				int resid = this.GetResourceId(type);
				if (resid > 0) {
					listItemView.titleimage.setBackgroundDrawable(this.mContext.getResources().getDrawable(resid));
				}
				listItemView.title.setText((CharSequence) res.get("title"));
				listItemView.title.setTag(res);
				listItemView.title2.setText(this.searchContent);
				listItemView.title2.setVisibility(View.VISIBLE);
			}else{
				listItemView.image.setVisibility(View.VISIBLE);
				listItemView.titleimage.setVisibility(View.GONE);
				String betacode = (String) res.get("key");

				if (this.showsSectorToggle(betacode)) {
					// Splits on a literal dot and keeps the part before it, so "000001.OF" is
					// shown as "000001"; a key with no dot is shown whole.
					String[] cString = betacode.split("\\.",-1);
					if (cString.length>1) {
						betacode = cString[0];
					}else {
						betacode = cString[0];
					}

					// The title shows on two lines: the value in dark grey, then the short code in
					// small, lighter grey.
					listItemView.title.setText(Html.fromHtml(String.format("<font color='#595757'>%s</font><br><font color='#727171'><small>%s</small></font>", res.get("value"),betacode)));

					listItemView.image.setVisibility(View.VISIBLE);

					// Sector elements hold the full code, so the check uses the row's key.
					if (MyOptionsSectorMgr.current().getCurrentSector() != null && MyOptionsSectorMgr.current().getCurrentSector().FindSectorElement((String) res.get("key")) >= 0) {
						listItemView.image.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.search_added));
					}else {
						listItemView.image.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.search_add));
					}


					// The position is stored on the button so the click logic below reads the row
					// this view currently shows.
					listItemView.image.setTag(position);
					listItemView.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							String betacode = null;
							String value = null;
							try {
								// A JSON error leaves betacode null, and the empty check below
								// then skips any change.
								JSONObject res = listData.getJSONObject((Integer)v.getTag());
								betacode = (String) res.get("key");
								value = (String) res.get("value");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (!StringUtils.isEmpty(betacode)) {
								// Removes the key when it is already in the current sector and
								// adds it otherwise; with no current sector nothing happens. The
								// server request is sent with a null callback, and the local
								// sector and icon change at once without waiting for a reply.
								if (MyOptionsSectorMgr.current().getCurrentSector() != null && MyOptionsSectorMgr.current().getCurrentSector().FindSectorElement(betacode) >= 0) {
									RankHTTPClient.RequestDeleteSectorElement(mAppContext.getContextInfo(),
											MyOptionsSectorMgr.current().GetCurrentSectorID(),
											betacode,
											null);
									MyOptionsSectorMgr.current().getCurrentSector().DeleteSectorElement(betacode);
									((ImageView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_add));
								}else if (MyOptionsSectorMgr.current().getCurrentSector() != null) {
									RankHTTPClient.RequestAddSectorElement(mAppContext.getContextInfo(),
											MyOptionsSectorMgr.current().GetCurrentSectorID(),
											betacode,
											null);
									MyOptionElement myElement = new MyOptionElement();
									myElement.SetBetaCode(betacode);
									myElement.SetFundName(value);
									myElement.SetSectorID(MyOptionsSectorMgr.current().GetCurrentSectorID());
									MyOptionsSectorMgr.current().getCurrentSector().AddSectorElement(myElement);
									((ImageView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_added));
								}
							}
						}
					});

				}else {
					listItemView.image.setVisibility(View.GONE);
					listItemView.title.setText((CharSequence) res.get("value"));
				}

				// The row's JSON object is kept on the title view for whatever handles taps on the
				// row.
				listItemView.title.setTag(res);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
