/*
 * Starts one search for the extra in onCreate on a worker thread and hands the reply to mHandler
 * on the main thread. On success the category array goes to the frame. An AppException is toasted,
 * and the frame is then given an empty array, so it is filled in either case.
 */
package com.selrefen.baw.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.widget.SearchResultALLFrame;

import org.json.JSONArray;

/**
 * All result categories for the extra "SearchContent" (types ConstValue.Sec_Type_ALL_1), one
 * block per category in a SearchResultALLFrame.
 */
public class SearchALLType extends SettingBase {
	private static final int PAGESIZE = 15;

	private SearchResultALLFrame mFrame;
	private String mContent;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mFrame.SetContainerView((JSONArray) msg.obj, mContent, null);
			} else if (msg.what == -1) {
				((AppException) msg.obj).makeToast(SearchALLType.this);
				mFrame.SetContainerView(new JSONArray(), mContent, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContent = getIntent().getStringExtra("SearchContent");
		// A missing extra becomes "", so both the title and the query get text instead of null.
		if (mContent == null)
			mContent = "";

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// The frame scrolls its own content.
		mFrame = new SearchResultALLFrame(this);
		// The frame gets the AppContext before any data reaches it through SetContainerView.
		mFrame.SetContext((AppContext) getApplication());
		// Height 0 with weight 1 lets the frame fill the height under the header.
		root.addView(mFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Runs after setContentView, so SettingBase can wrap the layout with its header.
		initBaseView("搜索结果：" + mContent, null);

		final AppContext app = (AppContext) getApplication();
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					// The same call as in MOElementEdit but with ConstValue.Sec_Type_ALL_1, and
					// the grouped array is kept as it is.
					msg.obj = app.getSearchType(ConstValue.Sec_Type_ALL_1, "", mContent, 0, PAGESIZE);
					msg.what = 0;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
