/*
 * Each edit of the search box calls search, which numbers the request in mRequest and runs
 * getSearchType on a worker thread. The reply reaches mHandler tagged with that number, and any
 * reply that is not the latest is dropped, so a slow earlier search cannot overwrite a newer list.
 * The items of all result groups are flattened into one array for the adapter. Overriding finish
 * makes every way of closing, the back button included, send the broadcast.
 */
package com.selrefen.baw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.adapter.ListViewSearchAdapter;
import com.selrefen.baw.common.ConstValue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds funds to the current sector: the typed text is searched (fund types
 * ConstValue.Sec_Type_ALL_2) and each result row has the add/remove toggle of
 * ListViewSearchAdapter. Closing broadcasts action with optiontype 1, so MyOptionsList reloads
 * the sector's rows.
 */
public class MOElementEdit extends SettingBase {
	public static final String action = "MOElementEdit";
	private static final int PAGESIZE = 15;

	private ListViewSearchAdapter mAdapter;
	private String mQuery = "";
	/**
	 * Number of the latest search, raised only on the main thread in search.
	 */
	private int mRequest = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only the newest search is shown.
			if (msg.arg1 != mRequest)
				return;
			// what 0 carries the row array; anything else carries the AppException to toast.
			if (msg.what == 0) {
				// mQuery belongs to this reply, because older replies were dropped above.
				mAdapter.setData((JSONArray) msg.obj, mQuery, 1, "2");
				mAdapter.notifyDataSetChanged();
			} else {
				((AppException) msg.obj).makeToast(MOElementEdit.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		EditText edit = new EditText(this);
		edit.setHint("输入基金代码或名称");
		edit.setSingleLine(true);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text of only spaces counts as empty and clears the list.
				search(s.toString().trim());
			}
		});
		root.addView(edit, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView list = new ListView(this);
		// Starts with an empty array until the first result arrives.
		mAdapter = new ListViewSearchAdapter(this, (AppContext) getApplication(), new JSONArray(),
				R.layout.search_listitem, 1);
		list.setAdapter(mAdapter);
		// Height 0 with weight 1 makes the list take all the height below the search box.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Runs after setContentView, so SettingBase can put its header above the layout already
		// set.
		initBaseView("添加成分", null);
	}

	/** Runs the search off the main thread; the items of every result category form the list. */
	private void search(final String query) {
		mQuery = query;
		// Raising the number before the empty check also makes any pending reply stale: type "00"
		// (request 1), then clear the box (request 2), and the reply to 1 is dropped, so the
		// cleared list stays empty.
		final int request = ++mRequest;
		if (query.length() == 0) {
			mAdapter.setData(new JSONArray(), query, 1, "2");
			mAdapter.notifyDataSetChanged();
			return;
		}
		final AppContext app = (AppContext) getApplication();
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = request;
				try {
					JSONArray groups = app.getSearchType(ConstValue.Sec_Type_ALL_2, "", query, 0, PAGESIZE);
					JSONArray rows = new JSONArray();
					// A null result, a non-object group or a group without "items" is skipped,
					// which leaves the list shorter rather than failing.
					for (int i = 0; groups != null && i < groups.length(); i++) {
						JSONObject g = groups.optJSONObject(i);
						JSONArray items = g == null ? null : g.optJSONArray("items");
						for (int j = 0; items != null && j < items.length(); j++) {
							rows.put(items.opt(j));
						}
					}
					msg.what = 0;
					msg.obj = rows;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void finish() {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("optiontype", 1);
		// optiontype 1 goes with every close, whether or not anything was added.
		sendBroadcast(intent);
		super.finish();
	}
}
