/*
 * Renders one search result group as a vertical stack of views built in code: a clickable title
 * row, then for each item a two-part HTML line and a divider. Binding clears earlier rows, so one
 * view can be bound again. Title taps start SearchOneType with the search text and the whole group
 * as JSON; item taps call the fund diagnose module through the AppContext's command processor, so
 * SetContext has to come before those taps do anything.
 */
package com.selrefen.baw.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.ui.SearchOneType;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One search result category {type, title, items:[{key, value}]}: a title row that opens the whole
 * category in SearchOneType, then one row per item (the search text in red) that opens the fund
 * detail module.
 */
public class SearchResultItemView extends LinearLayout {
	/**
	 * Set by SetContext; item taps do nothing while it is null.
	 */
	private AppContext mAppContext;

	public SearchResultItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SearchResultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** The int is a display mode; every caller passes 1 (the only mode). */
	public void SetContext(AppContext appContext, int mode) {
		mAppContext = appContext;
	}

	/** Same as SetData with the arguments in the other order. */
	public void SetContent(String content, JSONObject data, Handler handler) {
		SetData(data, content, handler);
	}

	/** The handler is not used. */
	public void SetData(final JSONObject group, final String content, Handler handler) {
		// Clears earlier rows so a new bind does not stack groups; a null group leaves the view
		// empty.
		removeAllViews();
		if (group == null)
			return;
		float d = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * d);
		final String type = group.optString("type", "");

		TextView title = new TextView(getContext());
		title.setText(group.optString("title", "") + "  >");
		title.setTextColor(Color.parseColor("#333333"));
		title.setTextSize(16);
		title.setBackgroundColor(Color.parseColor("#f2f2f2"));
		title.setPadding(pad, pad / 2, pad, pad / 2);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SearchOneType.class);
				intent.putExtra("SearchContent", content);
				intent.putExtra("SearchInfo", group.toString());
				// FLAG_ACTIVITY_NEW_TASK lets the start work when the view's context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		JSONArray items = group.optJSONArray("items");
		// A missing items array leaves just the title; entries that are not objects are skipped.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null)
				continue;
			final String key = item.optString("key", "");
			final String value = item.optString("value", "");
			TextView row = new TextView(getContext());
			row.setText(Html.fromHtml(String.format(
					"<font color='#595757'>%s</font>  <font color='#727171'><small>%s</small></font>",
					mark(value, content), mark(key.split("\\.", -1)[0], content))));
			row.setPadding(pad, pad, pad, pad);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAppContext == null)
						return;
					Hashtable<String, String> args = new Hashtable<String, String>();
					// The full key, suffix after the dot included, goes to the module.
					args.put("betacode", key);
					args.put("title", value);
					// The type is passed only when the group had a non-empty one.
					if (type.length() > 0)
						args.put("type", type);
					mAppContext.getContextInfo().getCmdProcesserGlobal().CallModule(
							ConstValue.EnumModuleID.enumModuleID_FundDiagnose, args, getContext());
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			View line = new View(getContext());
			line.setBackgroundColor(Color.parseColor("#e5e5e5"));
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
	}

	/** HTML-escapes text and shows the search text in it in red. */
	private static String mark(String text, String content) {
		String s = TextUtils.htmlEncode(text);
		if (content == null || content.length() == 0)
			return s;
		String c = TextUtils.htmlEncode(content);
		// The search text is escaped the same way so it matches inside the escaped text; matching
		// is exact and case-sensitive and marks every occurrence, so text A&B and search B give
		// A&amp; followed by B wrapped in the red font tag.
		return s.replace(c, "<font color='#e60012'>" + c + "</font>");
	}
}
