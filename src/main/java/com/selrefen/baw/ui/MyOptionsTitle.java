/*
 * A title button that opens a dropdown PopupWindow listing groups from a JSON array and tells its
 * parent which group key was picked. refreshGroup builds the popup on its first call, then on
 * every call fills the list with one TextView per group plus dividers, sizes the list area and
 * sets the title to the selected group. Clicking the title text or its arrow image calls openMenu;
 * clicking an item calls onClick, which moves the highlight through prevAction, closes the popup
 * and calls changeView on a RankList (parent type 1) or a MyOptionsList. The current key is kept
 * as txtView's tag, which getSelectValue reads.
 */
package com.selrefen.baw.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.utils.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOptionsTitle extends HeadButton implements View.OnClickListener {
	/**
	 * Stays null until the first refreshGroup call, so openMenu does nothing before that.
	 */
	private PopupWindow				mpopupWindow;
	private AppContext				appContext;
	/**
	 * The LinearLayout inside the popup that holds the item views; its being null is how
	 * refreshGroup tells its first call from later ones.
	 */
	LinearLayout					groupContaioner;
	private Context					mContext;
	// 1 = RankList
	private int						mParentType			= 0;
	/**
	 * The highlighted menu item, used to clear its highlight when another item is clicked and to
	 * detect a repeated choice.
	 */
	private TextView				prevAction			= null;
	private Object					mParent				= null;
	private boolean					mEditButtonVisible	= true;
	private View.OnClickListener	mEditButtonClickListener	= null;

	View.OnClickListener	onClickListener	= new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											openMenu();
										}
									};

	public MyOptionsTitle(Context context) {
		super(context);
		initView(context);
	}

	public MyOptionsTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyOptionsTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Call before the first refreshGroup: the edit row's listener and visibility are applied only
	 * then, while the visibility flag is also read on every refresh for dividers and height.
	 */
	public void SetParentInfo(int parentType, Object parent,
			boolean EditButtonVisible,
			View.OnClickListener ButtonClickListener) {
		mParentType = parentType;
		mParent = parent;
		mEditButtonVisible = EditButtonVisible;
		mEditButtonClickListener = ButtonClickListener;
	}

	private void initView(Context context) {
		setBackgroundResource(R.drawable.rank_type_open);
		mContext = context;
		// The context must be a BaseActivity whose application is an AppContext, or this cast
		// throws.
		appContext = (AppContext) ((BaseActivity) context).getApplication();
	}

	@Override
	protected void addViews(Context context, ImageView imgViewbutton,
			TextView txtView) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtView.setTextSize(17);
		addView(txtView, layoutParams);

		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
		layoutParams1.setMargins(DensityUtil.dip2px(context, 6), 0, 0, 0);
		addView(imgViewbutton, layoutParams1);
	}

	private void openMenu() {
		// 显示选择框
		if (mpopupWindow != null) {
			mpopupWindow.showAsDropDown(this);
			this.setBackgroundResource(R.drawable.rank_type_close);
			imgViewbutton.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.anim_popup_button_open));
			mpopupWindow
					.getContentView()
					.startAnimation(
							AnimationUtils.loadAnimation(getContext(),
									R.anim.anim_dialog_show));
		}
	}

	public void closeMenu() {
		// 关闭选择框
		if (mpopupWindow != null) {
			mpopupWindow.dismiss();
		}
	}

	@SuppressLint("ResourceAsColor")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		// Only the menu TextViews built in refreshGroup are given this listener, so the cast
		// holds.
		TextView t = (TextView) v;
		Object keyObject = t.getTag();

		this.setBackgroundResource(R.drawable.arrowright);
		// Dismissing runs the popup's dismiss listener, which resets the button background and
		// plays the close animations.
		closeMenu();
		if (prevAction == null) {
			prevAction = t;
		} else {
			// 选择的是相同的选项
			if (prevAction.getTag().equals(keyObject)) {
				// Only RankList keys are ints; MyOptionsList keys are sector guids.
				if (mParentType == 1 && RankConfig.ProductType.valueOf(Integer.parseInt((String) keyObject)) == RankConfig.ProductType.BetaCombine) {
					((RankList) mParent).changeView(RankConfig.ProductType.BetaCombine);
				}
				return;
			}
			prevAction.setBackgroundResource(R.drawable.tools_button_selector);
			prevAction = t;
		}
		t.setBackgroundResource(R.drawable.menu_item_select);
		if (keyObject != null) {
			if (mParentType == 1) {
				// For RankList the string key from the JSON is parsed as an int to pick the
				// ProductType.
				int key = Integer.parseInt((String) keyObject);
				((RankList) mParent).changeView(RankConfig.ProductType.valueOf(key));
				// 修改标题
				if (key != 9) {
					txtView.setText(t.getText());
					txtView.setTag(keyObject);
				}
			} else {
				txtView.setText(t.getText());
				txtView.setTag(keyObject);
				((MyOptionsList) mParent).changeView((String) keyObject);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void refreshGroup(JSONArray groups) throws JSONException {

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int widthPixels = metric.widthPixels;
		int heightPixels = metric.heightPixels * 2 / 3;
		float density = metric.density;
		int densityDpi = metric.densityDpi;

		// A later refresh clears the old items and reuses the popup and its listeners.
		if (groupContaioner != null) {
			int childCount = groupContaioner.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = groupContaioner.getChildAt(i);
				groupContaioner.removeView(v);
			}
			groupContaioner.removeAllViews();
			// The removed items are no longer the selection; only a newly flagged item becomes it.
			prevAction = null;
		} else {
			// First call only: wires both title views to open the menu and inflates the popup
			// content.
			txtView.setOnClickListener(onClickListener);
			imgViewbutton.setOnClickListener(onClickListener);
			View contentView = View.inflate(appContext,
					R.layout.myoptions_group_menu, null);
			// A tap on the content outside the items closes the menu.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeMenu();
				}
			});
			groupContaioner = (LinearLayout) contentView
					.findViewById(R.id.myoptionsContaioner);
			if (mpopupWindow == null) {
				mpopupWindow = new PopupWindow();
				mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
				mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
				mpopupWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent_bg));
				mpopupWindow.setAnimationStyle(R.style.popupMenuAnimationFade);
				mpopupWindow.setFocusable(true);
				// Focusable and outside-touchable let a touch outside the popup or the back key
				// dismiss it.
				mpopupWindow.setOutsideTouchable(true);
				mpopupWindow.setContentView(contentView);
				mpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						MyOptionsTitle.this
								.setBackgroundResource(R.drawable.rank_type_open);
						imgViewbutton
								.startAnimation(AnimationUtils
										.loadAnimation(
												MyOptionsTitle.this
														.getContext(),
												R.anim.anim_popup_button_close));
						MyOptionsTitle.this.mpopupWindow.getContentView()
								.startAnimation(
										AnimationUtils.loadAnimation(
												MyOptionsTitle.this.getContext(),
												R.anim.anim_dialog_hide));
					}
				});

			}

			LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.edit_myoptions_group);
			if (mEditButtonClickListener != null) {
				layout.setOnClickListener(mEditButtonClickListener);
			}
			if (!mEditButtonVisible) {
				layout.setVisibility(View.GONE);				
			}
		}

		if (groups != null && groups.length() > 0) {
			int groupCount = groups.length();
			// Heights and margins are in pixels converted from dip, so the list size below scales
			// with the screen.
			int viewHight = DensityUtil.dip2px(getContext(), 40);
			int viewHight1 = DensityUtil.dip2px(getContext(), 1);
			int margin = DensityUtil.dip2px(getContext(), 3);
			int selectedIndex = -1;

			for (int i = 0; i < groupCount; i++) {
				TextView txt = new TextView(getContext());
				JSONObject gJsonObject = groups.getJSONObject(i);
				txt.setText(gJsonObject.getString("name"));
				txt.setTag(gJsonObject.getString("key"));
				txt.setTextSize(17);
				txt.setGravity(Gravity.CENTER);
				txt.setTextColor(getResources().getColor(R.color.content_text));
				if (AppContext.isMethodsCompat(Build.VERSION_CODES.JELLY_BEAN)) {
					txt.setBackground(getResources().getDrawable(
							R.drawable.tools_button_selector));
				} else {
					txt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tools_button_selector));
				}

				// Only the last item flagged "selected" stays in prevAction. If none is flagged,
				// prevAction stays null and the first group becomes the title.
				if (gJsonObject.has("selected")
						&& gJsonObject.getBoolean("selected")) {
					txt.setText(gJsonObject.getString("name"));
					txt.setBackgroundResource(R.drawable.menu_item_select);
					prevAction = txt;
					selectedIndex = i;
				}
				txt.setOnClickListener(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, viewHight);
				layoutParams.setMargins(margin, margin, margin, margin);

				groupContaioner.addView(txt, layoutParams);
				// When the edit row is shown every item gets a divider after it; otherwise the
				// last item gets none.
				if (mEditButtonVisible || i != (groupCount - 1)) {
					View v = new View(getContext());
					v.setBackgroundResource(R.color.headerDiverColor);
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, viewHight1);
					layoutParams1.setMargins(margin, 0, margin, 0);
					groupContaioner.addView(v, layoutParams1);
				}
			}

			// The item container's grandparent is the RelativeLayout whose height bounds the
			// visible list.
			RelativeLayout relativeLayout = (RelativeLayout) groupContaioner
					.getParent().getParent();
			ViewGroup.LayoutParams p = relativeLayout.getLayoutParams();
			if (mEditButtonVisible) {
				// Each item takes its height, a divider and top and bottom margins, and the edit
				// row adds one more item height; capped at two thirds of the screen. Example with
				// viewHight 80, divider 2 and margin 6 px: three groups give (80+2+12)*3+80 = 362.
				p.height = Math.min(heightPixels, ((viewHight + viewHight1 + margin * 2) * groupCount) + viewHight);
			} else {
				p.height = Math.min(heightPixels, ((viewHight + viewHight1 + margin * 2) * groupCount));
			}
			relativeLayout.setLayoutParams(p);

			// With no group flagged selected the title falls back to the first group.
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			this.setText(groups.getJSONObject(selectedIndex).getString("name"));
			txtView.setTag(groups.getJSONObject(selectedIndex)
					.getString("key"));

		} else {
			int viewHight = DensityUtil.dip2px(getContext(), 40);
			int viewHight1 = DensityUtil.dip2px(getContext(), 1);
			int margin = DensityUtil.dip2px(getContext(), 3);
			
			RelativeLayout relativeLayout = (RelativeLayout) groupContaioner
					.getParent().getParent();
			ViewGroup.LayoutParams p = relativeLayout.getLayoutParams();
			
			if (mEditButtonVisible) {
				// With no groups only the edit row is sized, and without the edit row the list
				// area collapses to zero.
				p.height = Math.min(heightPixels, 0 + viewHight + margin * 2);
			} else {
				p.height = Math.min(heightPixels, 0);
			}
			relativeLayout.setLayoutParams(p);
		}
		// Applies the new size to the popup if it is already showing.
		mpopupWindow.update();
	}

	/**
	 * Returns the key last stored on txtView by refreshGroup or onClick.
	 */
	public String getSelectValue() {
		return txtView.getTag().toString();
	}

}
