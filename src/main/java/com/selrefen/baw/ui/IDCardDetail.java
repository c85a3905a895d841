/*
 * Builds its screen in code: a header row of back, title and save texts over an EditText filled
 * with "value". Back only finishes, with no broadcast, so the caller keeps the old value. Save
 * sends the edited text along with the type it was opened with, so the receiver knows which field
 * changed.
 */
package com.selrefen.baw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edits one field of a scanned ID card for IDCardMain. Extras: "type" (int), "typename" (the field
 * name shown as title), "value". Saving broadcasts action with the same "type" and the new "value"
 * to this app only, then closes.
 */
public class IDCardDetail extends BaseActivity {
	public static final String action = "IDCardDetail";

	private EditText mEdit;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing type reads as 0.
		mType = intent.getIntExtra("type", 0);
		String typename = intent.getStringExtra("typename");
		String value = intent.getStringExtra("value");

		float density = getResources().getDisplayMetrics().density;
		// 12 dp in pixels, e.g. 36 px at density 3.
		int pad = (int) (12 * density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#f2f2f2"));

		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundColor(Color.WHITE);
		TextView back = headText("返回", pad);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = headText(typename == null ? "" : typename, pad);
		title.setGravity(Gravity.CENTER);
		TextView save = headText("确定", pad);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent(action);
				// setPackage limits delivery to receivers in this app's package.
				result.setPackage(getPackageName());
				result.putExtra("type", mType);
				// Trimmed, so "  X " becomes "X"; an emptied field sends "".
				result.putExtra("value", mEdit.getText().toString().trim());
				sendBroadcast(result);
				finish();
			}
		});
		head.addView(back);
		// The title alone has weight 1, so back and save keep their own widths at the two ends of
		// a 48 dp row.
		head.addView(title, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		head.addView(save);
		root.addView(head);

		mEdit = new EditText(this);
		mEdit.setText(value == null ? "" : value);
		// Puts the cursor after the existing text.
		mEdit.setSelection(mEdit.getText().length());
		mEdit.setBackgroundColor(Color.WHITE);
		mEdit.setPadding(pad, pad, pad, pad);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		root.addView(mEdit, lp);
		setContentView(root);
	}

	private TextView headText(String text, int pad) {
		TextView t = new TextView(this);
		t.setText(text);
		t.setTextSize(17);
		t.setTextColor(Color.parseColor("#333333"));
		t.setPadding(pad, pad, pad, pad);
		return t;
	}
}
