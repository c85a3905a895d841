/*
 * Shows the list of topic sectors, each row with a name, a description, a return figure and a
 * score, and lets the user switch between two rankings. initView binds the views and requests the
 * list at once. The two tab buttons go through SetTitleStyle, which records the chosen tab in
 * mIsMonth and requests the list again sorted by the matching field. getView reads mIsMonth to
 * pick which return field to show. Tapping a row passes that row's JSON text to TopicFundDetail,
 * which parses it.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.api.ApiTopicfundDataMgr;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.NumberFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFundList extends BaseActivity implements View.OnClickListener {

	ListView topicfund_list;
	TopicFundListAdapter adapter;
	private TextView topicfund_month;
	private TextView topicfund_beta;
	/**
	 * Selects the return column: true shows "avgRise" and false shows "avgReturn". It starts
	 * false, so the first load shows "avgReturn".
	 */
	boolean mIsMonth = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicfund_main);
		initView();
	}
	
	private void initView()
	{
		ImageButton myoptions_head_left = (ImageButton) findViewById(R.id.myoptions_head_left);
		myoptions_head_left.setOnClickListener(this);
		
		TextView myoptions_head_left_title = (TextView) findViewById(R.id.myoptions_head_left_text);
		myoptions_head_left_title.setOnClickListener(this);
		
		topicfund_month=(TextView) findViewById(R.id.topicfund_month);
		topicfund_month.setOnClickListener(this);
		
		topicfund_beta=(TextView) findViewById(R.id.topicfund_beta);
		topicfund_beta.setOnClickListener(this);
		
		topicfund_list = (ListView) findViewById(R.id.topicfund_list);
		adapter = new TopicFundListAdapter(this);
		topicfund_list.setAdapter(adapter);
		
		// An empty sort code and sort type are passed, with refresh forced, so the list is
		// requested from the server on start.
		Inittopicfund("","",true);
	}

	private void Inittopicfund(String sortcode,String sorttype,boolean isRefresh) {
		
		ApiTopicfundDataMgr apiDataMgr = new ApiTopicfundDataMgr((AppContext) this.getApplication());
		// The array held statically by ApiTopicfundDataMgr is shown without a request only when no
		// refresh is asked for and the array is set.
		if(ApiTopicfundDataMgr.jsonArray!=null&&!isRefresh)
		{
			adapter.SetJsonData(ApiTopicfundDataMgr.jsonArray);
			adapter.notifyDataSetChanged();
		}
		else
		{
		
			apiDataMgr.RequestSectorListData(sortcode,sorttype,new JsonHttpResponseHandler() {

				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse)
				{
					// A failure goes to the base handler only, so the list keeps the rows it had.
					super.onFailure(statusCode, headers, throwable,errorResponse);
				}
	    		
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
				{	    			
					try
					{
						// The reply's "Data" array replaces the rows. A missing array throws and
						// leaves the old rows.
						adapter.SetJsonData(response.getJSONArray("Data"));
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
			});
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myoptions_head_left:
		case R.id.myoptions_head_left_text:
			this.finish();
			break;

		case R.id.topicfund_month:
			StatWrapper.onEvent(this, "TopicFund", "onTopicFundMonth--近三月排行");
			SetTitleStyle(true);
			break;
		case R.id.topicfund_beta:
			StatWrapper.onEvent(this, "TopicFund", "onTopicFundBeta--Beta排行");
			SetTitleStyle(false);
			break;
		}
	}
	
	/**
	 * Resets both tabs to their unselected style, then highlights the chosen one and reloads the
	 * list sorted descending by "avgRise" for the month tab or by "avgScore" for the other.
	 * mIsMonth is set before the request, so rows built from the reply show the matching column.
	 */
	private void SetTitleStyle(boolean isMonth)
	{
			topicfund_month.setTextColor(getResources().getColor(
					R.color.ranking_text_title));
			topicfund_month.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.topicfund_leftbutton_style));
	
			topicfund_beta.setTextColor(getResources().getColor(
					R.color.ranking_text_title));
			topicfund_beta.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.topicfund_rightbutton_style));
			
		    mIsMonth=isMonth;
			if(mIsMonth)	
			{
				topicfund_month.setTextColor(getResources().getColor(
						R.color.white));
				topicfund_month.setBackgroundColor(getResources().getColor(
						R.color.frame_button_text_select));
				
				Inittopicfund("avgRise","desc",true);
			}
			else
			{
				topicfund_beta.setTextColor(getResources().getColor(
						R.color.white));
				topicfund_beta.setBackgroundColor(getResources().getColor(
						R.color.frame_button_text_select));
				
				Inittopicfund("avgScore","desc",true);
			}
			
		
	}
	/**
	 * Besides the views, the holder keeps the row's full JSON text, so the shared click listener
	 * can pass it on without looking up a position.
	 */
	public final class ViewHolder {
		
		public String jsonString;
		public TextView title;
		public TextView content;
		public TextView rate_title;
		public TextView rate;
		public TextView beta;
	}
	
	/**
	 * Binds the sector array to rows. Until SetJsonData is called, getCount returns 0, and getItem
	 * and getItemId carry nothing because rows are read from jsonData by position.
	 */
	public class TopicFundListAdapter extends BaseAdapter{
		
		JSONArray jsonData = null ;
		Context mContext ;
		LayoutInflater mInflater ;

		public TopicFundListAdapter(Context context){
			mContext = context ;
			mInflater = LayoutInflater.from(context);
		}
		
		public void SetJsonData(JSONArray jsonArray)
		{
			jsonData = jsonArray ;
		}
		
		@Override
		public int getCount() {
			return (jsonData == null)?0:jsonData.length() ;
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
			ViewHolder holder ;
			
			if(convertView==null)
			{
				holder = new ViewHolder();
				convertView  = mInflater.inflate(R.layout.topicfund_list_row,parent,false);
				holder.title=(TextView)convertView.findViewById(R.id.topicfund_row_title);
				holder.content=(TextView)convertView.findViewById(R.id.topicfund_row_content);
				holder.rate=(TextView)convertView.findViewById(R.id.topicfund_yearrate);
				holder.rate_title=(TextView)convertView.findViewById(R.id.topicfund_yearrate_title);
				holder.beta=(TextView)convertView.findViewById(R.id.topicfund_row_beta);
				
			    convertView.setTag(holder);	
			}
			else
				holder = (ViewHolder)convertView.getTag();
			
			try {
					if(mIsMonth)
					{
						holder.rate_title.setText("近三月");
						String value = jsonData.getJSONObject(position).getString("avgRise");
						SetViewText(holder.rate, value);
					}
					else
					{
						holder.rate_title.setText("年化回报");
						String returnValue = jsonData.getJSONObject(position).getString("avgReturn");
						SetViewText(holder.rate, returnValue);
					}
					
					// Stored on every bind, so a recycled row carries the JSON of the item it now
					// shows.
					holder.jsonString=jsonData.getJSONObject(position).toString();
					holder.title.setText(jsonData.getJSONObject(position).getString("sname"));
					
					holder.content.setText(jsonData.getJSONObject(position).getString("desc"));	
					
					// The score is shown rounded to no decimals with a suffix, or "-" for JSON
					// null, which getString returns as the text "null".
					String value = jsonData.getJSONObject(position).getString("avgScore");
					if (!value.equals("null")) 
					{
						Double fValue = Double.parseDouble(value);
						value = StringUtils.FormatDigital(fValue, 0);
						holder.beta.setText(value+"分");
					}
					else
						holder.beta.setText("-");
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			convertView.setOnClickListener(onClickListener);
			return convertView;
		}
		
		
		/**
		 * Shows the value as a two-decimal percent and sets the sign color when the value is
		 * non-zero. The text "null" shows "-".
		 */
		private void SetViewText(TextView text,String value)
		{
			if (!value.equals("null")) 
			{
				text.setText(GetValue(value, 2));
				int color=GetValueColor(value);
				if(color!=0)
				   text.setTextColor(color);
			}
			else 
				text.setText("-");
		}
		
		/**
		 * Zero is returned as the original text, so "0" stays "0". Otherwise, for example,
		 * "0.1234" with dig 2 gives 12.34% in an English locale.
		 */
		private String GetValue(String value,int dig) 
		{
			Double fValue=Double.parseDouble(value);
			if(fValue!=0)
			{
				NumberFormat percentFormat = NumberFormat.getPercentInstance();
				percentFormat.setMinimumFractionDigits(dig);
				value = percentFormat.format(fValue);
			}
			
			return value;
		}
		
		/**
		 * Returns the first color for positive values, the second for negative values, and 0 for
		 * zero, which leaves the text color unchanged.
		 */
		private int GetValueColor(String value)
		{
			int color = 0;
			Double fValue = Double.parseDouble(value);
			if (fValue != 0) {
				if (fValue > 0) {
					color = Color.parseColor("#e60012");
				} else {
					color = Color.parseColor("#009944");
				}
			}
			return color;
		}
		
        /**
         * One listener serves all rows. It reads the holder from the clicked row's tag and starts
         * TopicFundDetail with the JSON under "SectorString", the key that screen reads.
         */
        private View.OnClickListener onClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatWrapper.onEvent(TopicFundList.this, "TopicFund", "onTopicFundDetail--打开主体基金详情");
			    Intent intent = new Intent(mContext, TopicFundDetail.class);
			    intent.putExtra("SectorString",  ((ViewHolder)(v.getTag())).jsonString);
			    mContext.startActivity(intent); 
			}
		};
	}

}
