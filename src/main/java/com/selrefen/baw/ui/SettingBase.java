/*
 * initBaseView sets up the header once and keeps its title and submit views in mHeadTitle and
 * mHeadSubmit; later calls only change their text and visibility. If the layout has
 * setting_head_title, useHead wires the layout's back views and adds a submit text beside the
 * title. Otherwise createHead builds a 48 dp header row and moves the page below it. On both paths
 * a back tap finishes the screen and a submit tap calls DoSubmitClick.
 */
package com.selrefen.baw.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.R;

/**
 * Screen with a header: back button, title and an optional submit text button. initBaseView is
 * called after setContentView and may be called again to change the title. The header is built
 * here and put above the content, unless the layout already holds one (setting_head_title), which
 * is then used.
 */
public class SettingBase extends BaseActivity {
	private TextView mHeadTitle;
	private TextView mHeadSubmit;

	protected void initBaseView(String title, String submitText) {
		// A null title means the header is not set up yet, so setup and the submit listener happen
		// only on the first call.
		if (mHeadTitle == null) {
			View titleView = findViewById(R.id.setting_head_title);
			// instanceof is also false for null, so a layout without the id takes the createHead
			// path.
			if (titleView instanceof TextView) {
				useHead((TextView) titleView);
			} else {
				createHead();
			}
			mHeadSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DoSubmitClick(v);
				}
			});
		}
		mHeadTitle.setText(title);
		if (submitText == null || submitText.isEmpty()) {
			// INVISIBLE keeps the button's space, so the title does not move when a later call
			// shows it.
			mHeadSubmit.setVisibility(View.INVISIBLE);
		} else {
			mHeadSubmit.setText(submitText);
			mHeadSubmit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by the header's submit button.
	 */
	protected void DoSubmitClick(View v) {
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private int dp(int v) {
		// Converts dp to pixels, e.g. 48 dp at density 2 gives 96 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private TextView newText(float sp) {
		TextView tv = new TextView(this);
		tv.setTextSize(sp);
		tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		return tv;
	}

	private void useHead(TextView title) {
		mHeadTitle = title;
		View back = findViewById(R.id.setting_head_back_img);
		// Either back view may be absent; each one present finishes the screen.
		if (back != null) back.setOnClickListener(backListener);
		back = findViewById(R.id.setting_head_back_tv);
		if (back != null) back.setOnClickListener(backListener);

		mHeadSubmit = newText(16);
		mHeadSubmit.setPadding(dp(10), 0, dp(10), 0);
		ViewGroup parent = (ViewGroup) title.getParent();
		// Inside a RelativeLayout the button is pinned to the right edge at full height; any other
		// parent gets it appended after its children.
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			parent.addView(mHeadSubmit, lp);
		} else {
			parent.addView(mHeadSubmit);
		}
	}

	private void createHead() {
		LinearLayout head = new LinearLayout(this);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundColor(Color.WHITE);

		ImageView back = new ImageView(this);
		back.setImageResource(R.drawable.rank_back);
		back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		back.setPadding(dp(12), dp(12), dp(12), dp(12));
		back.setOnClickListener(backListener);
		head.addView(back, new LinearLayout.LayoutParams(dp(48), dp(48)));

		mHeadTitle = newText(18);
		head.addView(mHeadTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

		mHeadSubmit = newText(16);
		// With the back button 48 dp wide, a minimum of 48 dp keeps the title's slot centred while
		// the submit text is short.
		mHeadSubmit.setMinWidth(dp(48));
		mHeadSubmit.setPadding(dp(10), 0, dp(10), 0);
		head.addView(mHeadSubmit, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The page goes below the header in a vertical box that replaces it in the content frame.
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// Only the first child of the content frame is moved, so setContentView must come before;
		// with no page, only the header is shown.
		View page = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		if (page != null) {
			// The page is detached first because a view can have only one parent.
			content.removeView(page);
			// Height 0 with weight 1 gives the page all the height under the 48 dp header.
			root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		content.addView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
