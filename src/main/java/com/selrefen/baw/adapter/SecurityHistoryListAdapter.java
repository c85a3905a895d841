/*
 * Binds a list of JSON history records to rows that show a date, a net value and a daily change
 * rate, reusing row views through a ViewHolder kept in each row's tag. The caller owns the list:
 * SetData only swaps the reference, so the caller must also call notifyDataSetChanged for the
 * ListView to redraw.
 */
package com.selrefen.baw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.utils.TimeZoneUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityHistoryListAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 用于加载指定的layout.xml
     */
    private LayoutInflater mInflater;
    
    /**
     * The same list object the caller passes in, not a copy, so later additions by the caller show
     * up on the next redraw; a null list gives zero rows.
     */
    private ArrayList<JSONObject> sec_chart_list_data;

    /**
     * @param context 上下文
     */
    public SecurityHistoryListAdapter(Context context, ArrayList<JSONObject> contents) {
        mContext = context;
        sec_chart_list_data = contents;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Only replaces the reference and does not notify observers of the change.
     */
    public void SetData(ArrayList<JSONObject> contents){
        sec_chart_list_data = contents;
    }

    @Override
    public int getCount() {
        return sec_chart_list_data == null ? 0 : sec_chart_list_data.size();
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
        // The first use of a row inflates the layout and caches its three TextViews in the tag;
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sec_chart_list_row, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.sec_list_row_date);
            holder.netvalue = (TextView) convertView.findViewById(R.id.sec_list_row_netvalue);
            holder.rate = (TextView) convertView.findViewById(R.id.sec_list_row_rate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A key this item lacks leaves its text empty, not the earlier item's.
        holder.rate.setText("");
        holder.netvalue.setText("");
        holder.date.setText("");
        // getString throws JSONException for a missing key, and the catch ends the block there, so
        // fields set later stay empty; for example, a missing DayChangeRate leaves all three
        // blank.
        try {
            JSONObject obj = sec_chart_list_data.get(position);
            // df keeps two decimals and df4 keeps four, for example 1.23456 becomes 1.2346 under
            // DecimalFormat's default HALF_EVEN rounding.
            DecimalFormat df = new DecimalFormat("######0.00");
            DecimalFormat df4 = new DecimalFormat("######0.0000");
            double value = Double.parseDouble(obj.getString("DayChangeRate"));
            // Double.MAX_VALUE is treated as no value, so it shows as 0.00% in the neutral color.
            if (value == Double.MAX_VALUE){
                value = 0;
            }
            holder.rate.setTextColor(GetColorByValue(value));
            // The rate is printed as given, without scaling, so 1.5 becomes 1.50%.
            holder.rate.setText(df.format(value) + "%");
            value = Double.parseDouble(obj.getString("NetValue"));
            holder.netvalue.setText(df4.format(value));
            holder.date.setText(TimeZoneUtil.CShrapDateToJavaStr(obj.getString("Date")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
    /**
     * Chooses the color by sign only: above zero gives stock_price_up, below zero gives
     * stock_price_down, and exactly zero gives stock_text.
     */
    private int GetColorByValue(double value) {
        if (value > 0) {
            return mContext.getResources().getColor(R.color.stock_price_up);
        } else if (value < 0) {
            return mContext.getResources().getColor(R.color.stock_price_down);
        } else {
            return mContext.getResources().getColor(R.color.stock_text);
        }
    }

    public final class ViewHolder {
        public TextView date;
        public TextView netvalue;
        public TextView rate;
    }

}
