/*
 * Lists the elements of one sector as rows, each with a check mark, a "Name(code)" title and a
 * right-hand area of fixed width. SetListData replaces the rows and resets misDels to one false
 * flag per row. A tap on the check mark flips that row's flag and icon, and a tap on the right
 * area passes the row position to the registered onRightItemClickListener. misDels is public, so
 * the checked rows can be read outside the adapter.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MOElementListViewAdapter extends BaseAdapter {
	List<JSONObject> data=new ArrayList<JSONObject>();
	private Context mContext=null;
	private int mRightWidth=0;
	private onRightItemClickListener mListener=null;
	
	private LayoutInflater mInflater;
	
	//增加一个标记来标识哪一项用户选中，哪一项不被选中  
    public Boolean[] misDels;
	
	public MOElementListViewAdapter(Context context){
		mInflater=LayoutInflater.from(context);
	}
	
	/**
	 * The right area's width, in pixels as LayoutParams takes them. This constructor also keeps
	 * the context that getView uses for the check-mark drawables.
	 */
	public MOElementListViewAdapter(Context context,int rightWidth){
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mRightWidth=rightWidth;
	}
	
	public void SetListData(List<JSONObject> listData){
		data  = listData;

		misDels = null;
        misDels = new Boolean[data.size()];
        for(int i=0;i<this.data.size();i++){
            misDels[i]=false;
        }
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void SetClickView(int position,View v){
		
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=mInflater.inflate(R.layout.myoptions_element_row, null);
			holder=new ViewHolder();
			holder.item_left=(RelativeLayout) convertView.findViewById(R.id.item_left);
            holder.img = (ImageView)convertView.findViewById(R.id.myoptions_element_row_img);
			holder.item_right=(RelativeLayout) convertView.findViewById(R.id.item_right);
			holder.title=(TextView) convertView.findViewById(R.id.myoptions_element_row_title);
			holder.rightText=(TextView) convertView.findViewById(R.id.myoptions_element_row_drag);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}

        // The icon is set from the flag on every bind because a recycled view still shows the
        // previous row's icon.
        if (this.misDels[position]) {
            holder.img.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.checked_mark));
        }else{
            holder.img.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.unchecked_mark));
        }
		LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		
		
		// The listener reads the position back from the tag, so it toggles the row currently bound
		// to this view.
		holder.img.setTag(position);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				int position = (Integer) v.getTag();
				if (!MOElementListViewAdapter.this.misDels[position]) {
					((ImageView)v).setImageDrawable(MOElementListViewAdapter.this.mContext.getResources().getDrawable(R.drawable.checked_mark));
                    MOElementListViewAdapter.this.misDels[position] = true;
				}else {
					((ImageView)v).setImageDrawable(MOElementListViewAdapter.this.mContext.getResources().getDrawable(R.drawable.unchecked_mark));
                    MOElementListViewAdapter.this.misDels[position] = false;
				}
            }
        });
		
		JSONObject msg=data.get(position);

		try {
			// "000001.OF" becomes "000001", giving a title such as "Name(000001)". A missing
			// BetaCode or FundSName is only logged, so the recycled view keeps its previous title.
			String[] cString = msg.getString("BetaCode").split("\\.",-1);
			String betacode;
			if (cString.length>1) {
				betacode = cString[0];
			}else {
				betacode = cString[0];
			}
			holder.title.setText(msg.getString("FundSName") + "(" + betacode  + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					// position is the final parameter captured when the row was bound. A new
					// listener is set on every getView call, so it matches the row now shown.
					mListener.onRightItemClick(v, position);
				}
			}
		});

		return convertView;
	}
	
	public class ViewHolder{
		public ImageView img;
		public TextView title;
		public TextView rightText;
		
		RelativeLayout item_left;
		RelativeLayout item_right;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener=listener;
	}
	
	public interface onRightItemClickListener {
		void onRightItemClick(View v,int position);
	}

}
