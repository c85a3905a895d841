package com.selrefen.baw.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.widget.SearchResultALLFrame;

import org.json.JSONArray;

/**
 * All result categories for the extra "SearchContent" (types ConstValue.Sec_Type_ALL_1), one
 * block per category in a SearchResultALLFrame.
 */
public class SearchALLType extends BaseActivity {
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
		if (mContent == null)
			mContent = "";

		float d = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * d);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextSize(17);
		back.setPadding(pad, pad, pad, pad);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("搜索结果：" + mContent);
		title.setTextSize(17);
		title.setSingleLine(true);
		title.setGravity(Gravity.CENTER);
		head.addView(back);
		head.addView(title, new LinearLayout.LayoutParams(0, (int) (48 * d), 1));
		head.addView(new View(this), new LinearLayout.LayoutParams((int) (60 * d), 1));
		root.addView(head);

		// The frame scrolls its own content.
		mFrame = new SearchResultALLFrame(this);
		mFrame.SetContext((AppContext) getApplication());
		root.addView(mFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		final AppContext app = (AppContext) getApplication();
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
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
