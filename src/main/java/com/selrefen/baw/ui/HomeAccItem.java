/*
 * A home-screen entry that inflates the home_acc_item layout into itself and then changes its
 * title and image through small setters. Each of the three constructors runs initView, so every
 * setter can rely on both child views being found.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.R;

public class HomeAccItem extends RelativeLayout {
    private TextView mTextTitle;
    private ImageView mImgView;

    public HomeAccItem(Context context) {
        super(context);
        initView(context);
    }

    public HomeAccItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public HomeAccItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the layout's children here, which lets findViewById
     * find them.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_acc_item, this);
        mTextTitle = (TextView)findViewById(R.id.home_acc_item_title);
        mImgView = (ImageView)findViewById(R.id.home_acc_item_img);
    }

    /**
     * Takes a string resource ID, not literal text.
     */
    public void setTitle(int nResID) {
        mTextTitle.setText(nResID);
    }

    /**
     * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setTitleVisible(int nVisible) {
        mTextTitle.setVisibility(nVisible);
    }

    public void setImageResource(int nResID) {
        mImgView.setImageResource(nResID);
    }
}
