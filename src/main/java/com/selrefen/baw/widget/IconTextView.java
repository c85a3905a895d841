/*
 * Horizontal row holding an optional separator image on the left and a text view, plus an arrow
 * image that is built but kept invisible. addSortView narrows the text to the column width minus
 * 30 and appends a child after it. removeSortView takes that child away and lets the text fill the
 * row again, so the two are meant to be called in pairs on the same child.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.R;

/**
 * 带图标和文字的控件，可添加清晰图标View，如：上下箭头
 */
public class IconTextView extends LinearLayout {

    protected TextView mText;

    protected ImageView mIcon;

    protected ImageView mSpan;

    public TextView getTextView() {
        return mText;
    }

    public void setTextView(TextView mText) {
        this.mText = mText;
    }

    public ImageView getImageView() {
        return mIcon;
    }

    public void setImageView(ImageView mIcon) {
        this.mIcon = mIcon;
    }

    public IconTextView(Context context, boolean isShowSpan) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 分隔符
        if (isShowSpan) {
            mSpan = new ImageView(context);
            mSpan.setImageResource(R.drawable.span);
            mSpan.setPadding(0, 2, 5, 2);
            // Fixed 10-pixel width at full height; it is added before the text so it sits on the
            // left.
            addView(mSpan, new LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // 显示文本
        mText = new TextView(context);
        mText.setPadding(3, 2, 2, 2);
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIcon = new ImageView(context);
        mIcon.setImageResource(R.drawable.arrow);
        mIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示图标
     *
     * @param child      子控件
     * @param sortColumn 列对象
     */
    public void addSortView(View child, HeaderBean sortColumn) {
        // The text width is the column width less 30 pixels, which leaves room for the child; for
        // example, width 120 gives 90 pixels of text.
        mText.setLayoutParams(new LayoutParams(sortColumn.width - 30, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(child);

    }

    /**
     * 移除图标
     *
     * @param child 子控件
     */
    public void removeSortView(View child) {
        removeView(child);
        // Restores the full-width, full-height text layout set in the constructor.
        mText.setLayoutParams(
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
