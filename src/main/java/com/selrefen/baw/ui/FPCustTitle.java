package com.selrefen.baw.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.selrefen.baw.btrs.BTWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title of the customer page: shows the current customer group and, on tap, a menu of the groups
 * the page sent through refreshCustGroup ([{name, key, selected}]). Choosing one shows its name
 * and raises the page event "selectCustGroup" with the group's key.
 */
public class FPCustTitle extends HeadButton {
	public static final String EVENT_SELECT = "selectCustGroup";

	private BTWebView mWebView;
	private JSONArray mGroups = new JSONArray();

	public FPCustTitle(Context context) {
		super(context);
		initView();
	}

	public FPCustTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setVisibilityEx(2);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}

	public void setWebView(BTWebView webView) {
		mWebView = webView;
	}

	/** Takes the group list from the page; the title shows the selected group, else the first. */
	public void refreshGroup(JSONArray groups) throws JSONException {
		mGroups = groups == null ? new JSONArray() : groups;
		int selected = 0;
		for (int i = 0; i < mGroups.length(); i++) {
			if (mGroups.getJSONObject(i).optBoolean("selected", false))
				selected = i;
		}
		if (mGroups.length() > 0) {
			setText(mGroups.getJSONObject(selected).getString("name"));
		}
	}

	private void showMenu() {
		if (mGroups.length() == 0)
			return;
		PopupMenu menu = new PopupMenu(getContext(), this);
		for (int i = 0; i < mGroups.length(); i++) {
			menu.getMenu().add(Menu.NONE, i, i, mGroups.optJSONObject(i).optString("name"));
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				selectGroup(item.getItemId());
				return true;
			}
		});
		menu.show();
	}

	private void selectGroup(int index) {
		try {
			for (int i = 0; i < mGroups.length(); i++) {
				mGroups.getJSONObject(i).put("selected", i == index);
			}
			JSONObject group = mGroups.getJSONObject(index);
			setText(group.getString("name"));
			if (mWebView != null) {
				mWebView.onJsEvent(EVENT_SELECT, group.optString("key"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
