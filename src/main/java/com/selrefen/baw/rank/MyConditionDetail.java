/*
 * A RelativeLayout that can serve as an AdapterView item click listener. It declares fields for a
 * map of string lists, a product type and a context. Each of its constructors passes only the
 * context and attributes to RelativeLayout.
 */
package com.selrefen.baw.rank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Map;

public class MyConditionDetail extends RelativeLayout implements AdapterView.OnItemClickListener{
    Map<String, ArrayList<String>> result;

    RankConfig.ProductType type;
    Context _context;

    public MyConditionDetail(Context context) {
        this(context, null);
    }

    public MyConditionDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyConditionDetail(Context context, AttributeSet attrs, String[] data) {
        super(context, attrs);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
