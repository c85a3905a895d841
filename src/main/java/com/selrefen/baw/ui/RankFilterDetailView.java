/*
 * Shows a list of choices passed in the launching intent as a "|"-separated string, lets the user
 * pick one row or several, and sends the picked text back to the rank screen. onCreate reads the
 * intent extras and shows a search header only when the column contains "FundCompanyID". It then
 * calls initViewData, which splits the list and preselects rows matching the detail saved in
 * RankConfig. Row taps go to onItemClick, which in single choice records checkedIndex and repaints
 * visible rows, and in multi choice goes through the adapter's SetClickView to toggle
 * detailChoices. Search edits and buttons post codes 1 to 3 to mSearchHandler, which filters or
 * restores listData. On submit, GetReturn builds the answer, which is saved through
 * RankConfig.setDetail and posted to the condition handler; the list state is static, so every
 * instance and the adapter read the same arrays.
 */
package com.selrefen.baw.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.rank.MyConditionDetail;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RankFilterDetailView extends SettingBase implements
		AdapterView.OnItemClickListener {

	private MyConditionDetail condition;

	/**
	 * Rows as currently shown, each either "label" or "label,value"; the search filter replaces it
	 * and initViewData rebuilds it from listString.
	 */
	private static String[] listData;
	private static Boolean isMulti;
	private static String listString;
	private static String mColumn;
	private ListViewAdapter adapter;
	/**
	 * One flag per row of listData, kept the same length whenever listData is replaced.
	 */
	private static Boolean[] detailChoices;
	/**
	 * Row returned in single-choice mode; it is -1 when no row is flagged after initViewData.
	 */
	private static int checkedIndex;
	private EditText mSearchEditer;
	private TextView mSpeechBtn;
	private ImageView search_editer_cancel;

	/**
	 * Per-column list of row values toggled in multi-choice mode, keyed by mColumn, with each
	 * value held at most once.
	 */
	Map<String, ArrayList<String>> result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_filter_detail_view);
		condition = (MyConditionDetail) findViewById(R.id.myconditiondetail);
		LinearLayout search_header = (LinearLayout) findViewById(R.id.search_header);
		result = new HashMap<String, ArrayList<String>>();

		Intent intent = this.getIntent();
		listString = intent.getStringExtra("liststring");
		mColumn = intent.getStringExtra("column");
		if (mColumn.contains("FundCompanyID")) {
			search_header.setVisibility(View.VISIBLE);
			mSearchEditer = (EditText) findViewById(R.id.search_editer);
			mSearchEditer.setHint(intent.getStringExtra("title"));
			mSearchEditer.addTextChangedListener(watcher);
			mSpeechBtn = (TextView) findViewById(R.id.search_btnspeech);
			search_editer_cancel = (ImageView) findViewById(R.id.search_editer_cancel);
			search_editer_cancel.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.search_del));
			search_editer_cancel.setVisibility(View.GONE);
			search_editer_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSearchHandler.sendEmptyMessage(3);
				}
			});

			mSpeechBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSearchHandler.sendEmptyMessage(2);
				}
			});

		} else {
			search_header.setVisibility(View.GONE);
		}

		// Read before initViewData, because the default preselection of row 0 only happens in
		// single choice.
		isMulti = intent.getBooleanExtra("ismulti", false);

		super.initBaseView(intent.getStringExtra("title"), "确定");
		initViewData();
		ListView listView = (ListView) condition
				.findViewById(R.id.conditiondetail_main);

		adapter = new ListViewAdapter(getApplicationContext(), isMulti, mColumn);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void DoSubmitClick(View v) {
		// 确定之后  ---将选择完的结果传递回主页面
		if (RankConfig.Current().getConditionHandler() != null) {
			Message msg = new Message();
			String retString = GetReturn();
			msg.obj = retString;
			// Saving the answer lets the next opening of this view preselect the same rows in
			// initViewData.
			RankConfig.Current().setDetail(retString);
			RankConfig.Current().getConditionHandler().sendMessage(msg);
		}
		// The view closes even when no condition handler is set, in which case nothing is sent
		// back.
		finish();
	}

	private TextWatcher watcher = new TextWatcher() {

		private long lastClickTime;

		// Drops an edit that comes within 100 ms of the last accepted one; lastClickTime only
		// moves on accepted edits, so steady typing at 50 ms intervals passes every other change.
		public synchronized boolean isFastClick() {
			boolean flag = false;
			long time = System.currentTimeMillis();
			if (time - lastClickTime < 100) {
				flag = true;
			} else {
				lastClickTime = time;
				flag = false;
			}

			return flag;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!isFastClick()) {
				Message msg = new Message();
				msg.what = 1;
				mSearchHandler.sendMessage(msg);
			}
		}
	};

	Handler mSearchHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 1 shows the clear icon after a text change, code 2 filters the list by the
			// search text, and code 3 clears the search and restores the full list.
			switch (msg.what) {
			case 1:// 文本变化时显示delete图标按钮
				search_editer_cancel.setVisibility(View.VISIBLE);
				break;
			case 2:
				String content = mSearchEditer.getText().toString();
				ArrayList<String> texts = new ArrayList<String>();
				// Keeps rows whose whole text contains the search text, including the ",value"
				// part; an empty search text keeps every row.
				for (int i = 0; i < listData.length; i++) {
					if (listData[i].contains(content)) {
						texts.add(listData[i]);
					}
				}
				String searchString = TextUtils.join("|", texts);

				if (!StringUtils.isNullOrEmpty(searchString)) {
					// Rows cannot contain "|" since they were split on it, so joining and
					// splitting again yields exactly the matching rows; all choices are then
					// cleared.
					listData = searchString.split("\\|", -1);

					detailChoices = new Boolean[listData.length];

					for (int i = 0; i < detailChoices.length; i++) {
						detailChoices[i] = false;
					}

					adapter.notifyDataSetChanged();
				} else {
					// With no match, listData and the choices stay as they were.
					UIHelper.ToastMessage(getBaseContext(), "没有搜索到数据");
				}

				break;
			case 3:
				mSearchEditer.setText("");
				search_editer_cancel.setVisibility(View.GONE);
				initViewData();
				adapter.notifyDataSetChanged();

			default:
				break;
			}
		}
	};

	private void initViewData() {

		// The -1 limit keeps trailing empty pieces, so "A|B|" gives three rows, the last one
		// empty.
		listData = listString.split("\\|", -1);
		detailChoices = new Boolean[listData.length];
		String savedDetail = RankConfig.Current().getDetail();
		String[] savedPieces = null;
		// A saved detail without "|" is split on commas instead, so both "A|B" and "A,B" give the
		// pieces A and B.
		if (!savedDetail.isEmpty()) {
			savedPieces = savedDetail.split("\\|", -1);
			if (savedPieces.length == 1) {
				savedPieces = savedPieces[0].split(",", -1);
			}
		}
		for (int i = 0; i < listData.length; i++) {
			detailChoices[i] = false;
		}
		if (savedPieces != null) {
			for (int i = 0; i < listData.length; i++) {
				for (int j = 0; j < savedPieces.length; j++) {
					// A row is preselected when it starts with any saved piece, so the row
					// "Bond,12" matches the saved piece "Bond".
					if (listData[i].equals(savedPieces[j])
							|| listData[i].startsWith(savedPieces[j])) {
						detailChoices[i] = true;
						break;
					}
				}

			}
		} else {
			// Without saved detail only single choice preselects, picking row 0; afterwards
			// checkedIndex becomes the first flagged row, or -1 if none.
			if (!isMulti && listData.length > 0) {
				detailChoices[0] = true;
			}
		}
		// Single choice returns the highlighted row unless another one is tapped.
		checkedIndex = java.util.Arrays.asList(detailChoices).indexOf(true);
	}

	// 返回选择的条件
	public String GetReturn() {
		String result = "";

		if (isMulti) {
			ArrayList<String> texts = new ArrayList<String>();
			for (int i = 0; i < listData.length; i++) {
				// 通过遍历 存放标志的数据选择 返回listData的值
				if (i < detailChoices.length && detailChoices[i]) {
					texts.add(listData[i]);
				}
			}

			// Multi choice joins the full text of every flagged row, so rows A, B, C with B and C
			// flagged give "B|C"; with none flagged it gives "".
			result = TextUtils.join("|", texts);
		} else {
			// Single choice returns the whole text of the checked row, or "" when checkedIndex is
			// out of range.
			if (checkedIndex >= 0 && checkedIndex < listData.length) {
				result = listData[checkedIndex];
			}
		}

		return result;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Set in both modes, but read by GetReturn only in single choice.
		checkedIndex = position;

		// 单选按钮
		if (!isMulti) {
			ListView lv = (ListView) parent;
			// Only rows currently on screen are reset, because ListView children are just the
			// visible row views.
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				((ImageView) v.findViewById(R.id.detail_img))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.unchecked_mark));
				v.setBackgroundResource(R.color.white);
			}
			((ImageView) view.findViewById(R.id.detail_img))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.checked_mark));
			view.setBackgroundResource(R.color.rankselect);
		} else {
			// Multi choice toggles the flag of this row and records its value in result.
			adapter.SetClickView(position, view);

		}
	}

	/**
	 * Builds rows straight from the static listData and detailChoices, so notifyDataSetChanged is
	 * enough after either array is replaced.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Boolean mIsMulti;
		private String mColumn;

		public ListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public ListViewAdapter(Context context, int rankConditionDetailRow) {
		}

		/**
		 * The constructor onCreate uses, fixing the selection mode and the column key for result.
		 */
		public ListViewAdapter(Context context, boolean isMulti, String column) {
			this.mInflater = LayoutInflater.from(context);
			mIsMulti = isMulti;
			mColumn = column;
		}

		@Override
		public int getCount() {
			// The row count follows listData, so it shrinks after a search and grows back after
			// clearing it.
			return listData.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Flips the row's flag, treating null as unchecked, and updates its icon and background to
		 * match.
		 */
		public void SetClickView(int position, View v) {
			if (detailChoices[position] == null) {
				((ImageView) v.findViewById(R.id.detail_img))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.checked_mark));
				detailChoices[position] = true;
				v.setBackgroundResource(R.color.rankselect);
			} else if (detailChoices[position] == false) {
				((ImageView) v.findViewById(R.id.detail_img))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.checked_mark));
				detailChoices[position] = true;
				v.setBackgroundResource(R.color.rankselect);
			} else {
				((ImageView) v.findViewById(R.id.detail_img))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.unchecked_mark));
				detailChoices[position] = false;
				v.setBackgroundResource(R.color.white);
			}

			String value = "";
			// The value is the part after the comma for "label,value" rows, for example "Fund
			// A,105" gives "105"; otherwise it is the part before the first comma, and empty rows
			// give "".
			if (!listData[position].isEmpty()) {
				String[] cs = listData[position].split(",", -1);
				if (cs.length == 2) {
					value = cs[1];
				} else {
					value = cs[0];
				}
			}

			// The list for mColumn is created on first use; checking adds the value once, and
			// unchecking removes one occurrence of it.
			if (!result.containsKey(mColumn)) {
				result.put(mColumn, new ArrayList<String>());
			}
			if (detailChoices[position]) {
				if (!result.get(mColumn).contains(value)) {
					result.get(mColumn).add(value);
				}
			} else {
				result.get(mColumn).remove(value);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			parent.getChildCount();
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.rank_condition_detail_row,
						null);

				holder.img = (ImageView) convertView.findViewById(R.id.detail_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.detail_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the text before the first comma is displayed, so "Fund A,105" shows as "Fund
			// A".
			String[] cs = listData[position].split(",", -1);
			holder.title.setText(cs[0]);
			// The image carries its row position, because recycled views are reused for other
			// positions and the click listener reads it back.
			holder.img.setTag(position);
			if (detailChoices[position]) {
				holder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.checked_mark));
			} else {
				holder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.unchecked_mark));
			}

			if (detailChoices[position]) {
				convertView.setBackgroundResource(R.color.rankselect);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}

			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					checkedIndex = tag;
					// In single choice the image acts as its row, so one row stays checked and
					// is the one returned.
					if (!mIsMulti) {
						// Forwards the tap as a row click, using the image's parent as the row
						// view, so the image and the row behave the same way.
						onItemClick((AdapterView<?>) parent, (View) v.getParent(), tag, tag);
						return;
					}
					// Same toggle and result bookkeeping as SetClickView, applied to the row that
					// holds the tapped image.
					if (detailChoices[tag] == null) {
						((ImageView) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.checked_mark));
						detailChoices[tag] = true;
						View vp = (View) v.getParent();
						vp.setBackgroundResource(R.color.rankselect);
					} else if (detailChoices[tag] == false) {
						((ImageView) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.checked_mark));
						detailChoices[tag] = true;
						View vp = (View) v.getParent();
						vp.setBackgroundResource(R.color.rankselect);
					} else {

						((ImageView) v)
								.setImageDrawable(getResources().getDrawable(
										R.drawable.unchecked_mark));
						detailChoices[tag] = false;
						((View) v.getParent())
								.setBackgroundResource(R.color.white);
					}

					String value = "";
					if (!listData[tag].isEmpty()) {
						String[] cs = listData[tag].split(",", -1);
						if (cs.length == 2) {
							value = cs[1];
						} else {
							value = cs[0];
						}
					}

					if (!result.containsKey(mColumn)) {
						result.put(mColumn, new ArrayList<String>());
					}
					if (detailChoices[tag]) {
						if (!result.get(mColumn).contains(value)) {
							result.get(mColumn).add(value);
						}
					} else {
						result.get(mColumn).remove(value);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's image and title views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

}
