/*
 * Lists sectors by name. Each row has a left area that fills the width and a right area of fixed
 * width holding a delete action and a change action. SetJsonData swaps in the list, and getCount
 * treats null as empty. Taps on the two actions pass the row position to the registered listener's
 * onRightItemClick and onChangeItemClick; the adapter itself changes no data.
 */
package com.selrefen.baw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.bean.MyOption;

import java.util.ArrayList;
import java.util.List;

public class MOSectorListViewAdapter extends BaseAdapter {
    List<MyOption> data = new ArrayList<MyOption>();
    private Context mContext = null;
    private int mRightWidth = 0;
    private onRightItemClickListener mListener = null;

    /**
     * getView inflates with mContext and sizes the right area from mRightWidth, and only the
     * two-argument constructor sets these.
     */
    public MOSectorListViewAdapter(Context context) {
    }

    public MOSectorListViewAdapter(Context context, int rightWidth) {
        mContext = context;
        mRightWidth = rightWidth;
    }

    public void SetJsonData(List<MyOption> listData) {
        // The list is kept by reference, not copied, and the view redraws only after
        // notifyDataSetChanged.
        data = listData;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void SetClickView(int position, View v) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myoptions_sector_row, null);
            holder = new ViewHolder();
            holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            holder.img = (ImageView) convertView.findViewById(R.id.myoptions_element_row_img);
            // The shared row layout's image is hidden once, when the view is inflated, so sector
            // rows show no check mark.
            holder.img.setVisibility(View.GONE);
            holder.title = (TextView) convertView.findViewById(R.id.myoptions_element_row_title);
            holder.deleteText = (TextView) convertView.findViewById(R.id.myoptions_element_row_drag);
            holder.changeText = (TextView) convertView.findViewById(R.id.myoptions_element_row_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);
        // The right area gets mRightWidth, while the left area fills the row.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);

        MyOption msg = data.get(position);
        holder.title.setText(msg.getName());
        // New listeners are attached on every bind so the captured position matches the row this
        // recycled view now shows.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        holder.changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChangeItemClick(v, position);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView deleteText;
        public TextView changeText;

        RelativeLayout item_left;
        RelativeLayout item_right;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);

        /**
         * Called for the change action; onRightItemClick is called for delete.
         */
        void onChangeItemClick(View v, int position);
    }
}
