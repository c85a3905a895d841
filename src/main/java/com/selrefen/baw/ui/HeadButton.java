/*
 * A header button built in code as a horizontal LinearLayout holding an ImageView and a white
 * TextView. Each constructor calls initView, which makes both children and places them through
 * addViews; subclasses can override addViews to change the layout. setVisibilityEx shows the
 * children according to bit flags.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.utils.DensityUtil;

/**
 * 头部按钮组件
 * 
 */
public class HeadButton extends LinearLayout {
	// 图片
	protected ImageView imgViewbutton;
	protected TextView txtView;
	// 位标志：1 显示图片，2 显示文字
	protected int visibilityType = 3;

	public HeadButton(Context context) {
		super(context);
		initView(context);
	}

	public HeadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HeadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The children must exist before addViews, because it receives them and adds them to this
	 * layout.
	 */
	private void initView(Context context) {
		this.setGravity(Gravity.CENTER);

		imgViewbutton = new ImageView(context);
		imgViewbutton.setPadding(0, 0, 0, 0);

		txtView = new TextView(context);
		txtView.setGravity(Gravity.CENTER);
		txtView.setPadding(0, 0, 0, 0);
		txtView.setTextColor(Color.rgb(0xff, 0xff, 0xff));

		// 添加子组件：图片，文字
		addViews(context, imgViewbutton, txtView);

		this.setClickable(true);
		this.setFocusable(true);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	// 添加子组件：图片，文字
	protected void addViews(Context context, ImageView imgViewbutton,
			TextView txtView) {
		// Converts 40 dp to pixels for both sides, so the image is square at any screen density.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(getContext(), 40),
				DensityUtil.dip2px(getContext(), 40));
		addView(imgViewbutton, lineParams);

		// 添加文字提示
		lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Without a unit argument, setTextSize reads 21 as scaled pixels (sp).
		txtView.setTextSize(21);
		addView(txtView, lineParams);
	}

	/**
	 * Flags combine bits: 1 shows only the image, 2 only the text, 3 both and 0 neither. Passing
	 * the value already stored does nothing, and hideImage does not change the stored value.
	 */
	public void setVisibilityEx(int visibilityType) {
		if (this.visibilityType != visibilityType) {
			this.visibilityType = visibilityType;
			// 执行显示
			this.imgViewbutton.setVisibility(View.GONE);
			this.txtView.setVisibility(View.GONE);

			// 显示图片
			if ((this.visibilityType & 1) != 0) {
				this.imgViewbutton.setVisibility(View.VISIBLE);
			}

			// 显示文字
			if ((this.visibilityType & 2) != 0) {
				this.txtView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideImage() {
		this.imgViewbutton.setVisibility(View.GONE);
	}

	/**
	 * Sends the background to the image child and not to the layout itself.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		this.imgViewbutton.setBackgroundResource(resid);
	}

	public void setText(String text) {
		this.txtView.setText(text);
	}

	public TextView getTextView() {
		return txtView;
	}

	public ImageView getImageView() {
		return imgViewbutton;
	}
}
