package com.selrefen.baw.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.IBTApiListener;
import com.selrefen.baw.utils.ImageSaver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The menus of a page shown in a BTWebView, for a host activity (PopupWeb). The host hands over
 * its option menu and the index of item id -> name ("home", "refresh", "share", "screenCapture")
 * and fills both after handing them over, so they are read later. The page drives the menu:
 * API.setMenuState shows or hides items by name (kept, and applied again whenever the menu is
 * made), API.addCustomOptionMenu adds "custom_*" items, and resetAPIState removes them. A chosen
 * item: refresh reloads the page, any other named item fires the page event of that name. The
 * context menu offers to save a long-pressed image.
 */
public class BTWebEnhancer implements BTWebView.OnSetMenuItemStateListener,
		BTWebView.OnAddCustomOptionMenuListener, IBTApiListener {

	private final Activity mActivity;
	private final BTWebView mWebView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Hashtable<Integer, String> mOptionMenuIndex;
	private Menu mOptionMenu;
	/** Visibility the page asked for, by lower-case name. */
	private final Hashtable<String, Boolean> mMenuStates = new Hashtable<String, Boolean>();
	/** The page's custom items by name: title, icon, order. */
	private final LinkedHashMap<String, Object[]> mCustomMenus = new LinkedHashMap<String, Object[]>();
	private int mCustomMenuId = 1;

	public BTWebEnhancer(Activity activity, BTWebView webView) {
		mActivity = activity;
		mWebView = webView;
		webView.setOnSetMenuItemStateListener(this);
		webView.setOnAddCustomOptionMenuListener(this);
		webView.addApiListener(this);
	}

	public void setOptionMenuIndex(Hashtable<Integer, String> optionMenuIndex) {
		mOptionMenuIndex = optionMenuIndex;
	}

	public void setOptionMenu(Menu menu) {
		mOptionMenu = menu;
		// The host fills the menu after this call; the page's items and states go on top of that.
		mHandler.post(new Runnable() {
			public void run() {
				applyMenu();
			}
		});
	}

	@Override
	public void setMenuState(final boolean visible, final String[] keys) {
		mHandler.post(new Runnable() {
			public void run() {
				for (String key : keys)
					mMenuStates.put(key.trim().toLowerCase(), visible);
				applyMenu();
			}
		});
	}

	@Override
	public void addCustomMenu(final String title, final String icon, final int order, final String name) {
		if (name == null || !name.startsWith("custom_"))
			return;
		mHandler.post(new Runnable() {
			public void run() {
				mCustomMenus.put(name, new Object[] { title, icon, order });
				applyMenu();
			}
		});
	}

	@Override
	public boolean onCall(BTWebView webView, String callName, Hashtable<String, String> paras) {
		if (callName != null && callName.equalsIgnoreCase("resetAPIState")) {
			mHandler.post(new Runnable() {
				public void run() {
					mCustomMenus.clear();
					if (mOptionMenu == null || mOptionMenuIndex == null)
						return;
					List<Integer> ids = new ArrayList<Integer>(mOptionMenuIndex.keySet());
					for (Integer id : ids) {
						if (mOptionMenuIndex.get(id).startsWith("custom_")) {
							mOptionMenuIndex.remove(id);
							mOptionMenu.removeItem(id);
						}
					}
				}
			});
		}
		// Others (BTWebView, the host) still see the call.
		return false;
	}

	/** Adds the custom items the menu lacks and applies the asked-for visibility. */
	private void applyMenu() {
		if (mOptionMenu == null || mOptionMenuIndex == null)
			return;
		for (String name : mCustomMenus.keySet()) {
			if (mOptionMenuIndex.containsValue(name))
				continue;
			Object[] item = mCustomMenus.get(name);
			int id = mCustomMenuId++;
			mOptionMenuIndex.put(id, name);
			MenuItem mi = mOptionMenu.add(Menu.NONE, id, (Integer) item[2], (String) item[0]);
			int icon = item[1] == null ? 0 : mActivity.getResources().getIdentifier((String) item[1],
					"drawable", mActivity.getPackageName());
			if (icon > 0) {
				mi.setIcon(icon);
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		for (int i = 0; i < mOptionMenu.size(); i++) {
			MenuItem mi = mOptionMenu.getItem(i);
			String name = mOptionMenuIndex.get(mi.getItemId());
			Boolean visible = name == null ? null : mMenuStates.get(name.toLowerCase());
			if (visible != null)
				mi.setVisible(visible);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		String name = mOptionMenuIndex == null ? null : mOptionMenuIndex.get(item.getItemId());
		if (name == null || name.equals("home"))
			return false;
		if (name.equals("refresh"))
			mWebView.getWebView().reload();
		else
			mWebView.onJsEvent(name);
		return true;
	}

	public void addContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (!(v instanceof BTWebView))
			return;
		WebView.HitTestResult result = ((BTWebView) v).getWebView().getHitTestResult();
		if (result == null)
			return;
		int type = result.getType();
		if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			final String imgUrl = result.getExtra();
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "保存到相册").setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							new ImageSaver(mActivity).execute(imgUrl);
							return true;
						}
					});
		}
	}
}
