/*
 * Shows the funds of the sector currently selected in MyOptionsSectorMgr as a swipe list, loaded
 * from the rank service in pages of 200 rows and kept in jsonData. Network callbacks append rows
 * and post message 1 to mHandler, which hands jsonData to the adapter. Swiping a row posts message
 * 2, which deletes that one fund locally and on the server at once. Rows ticked in the adapter's
 * misDels array are removed together only when the right header button is pressed. Leaving either
 * way broadcasts the "MOElementList" action with optiontype 1 and closes the screen.
 */
package com.selrefen.baw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.adapter.MOElementListViewAdapter;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.MyOptionElement;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOElementList extends BaseActivity implements View.OnClickListener {

	/**
	 * Receives the list through SetListData and holds the misDels tick array, which DeleteElements
	 * and message 2 read by the same index as jsonData.
	 */
	MOElementListViewAdapter adapter;
	private SwipeListView myoptions_element_list = null;
	private TextView myoptions_element_head_right = null;

	/**
	 * Row count taken at the last message 1; the scroll listener derives the next page number from
	 * it, so it lags jsonData until the handler has run.
	 */
	private int lvSumData; // 延后加载
	private View lvSearch_footer; // 延后加载
	private TextView lvSearch_foot_more; // 延后加载
	private ProgressBar lvSearch_foot_progress; // 延后加载

	/**
	 * Rows asked for per request; a row count that is an exact multiple of this is what tells the
	 * scroll listener more rows may exist.
	 */
	private static final int DATA_PAGESIZE = 200;
	/**
	 * Page sent by requestData; it is 1 for the first load and is recomputed by the scroll
	 * listener before each later request.
	 */
	int currentPage = 1; // 当前页
	int logincount = 0;
	String params = "";
	/**
	 * Every row loaded so far, in list order; its indexes are the positions the adapter reports
	 * and the indexes into misDels.
	 */
	List<JSONObject> jsonData = new ArrayList<JSONObject>();
	Handler mHandler = null;
	public static final String action = "MOElementList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myoptions_element_main);
		// Created before initView and requestData, so the adapter callback and the first network
		// response always find it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 follows new rows being appended in requestData; the count is taken
				// here so paging only sees rows the adapter has been given.
				if (msg.what == 1) {

					lvSumData = jsonData.size();
					adapter.SetListData(jsonData);

					adapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					// getChildAt counts only visible children, so the position is offset by the
					// first visible one; for example position 12 with position 10 at the top is
					// child 2.
					myoptions_element_list.deleteItem(myoptions_element_list
							.getChildAt(msg.arg1 - myoptions_element_list.getFirstVisiblePosition()));
					JSONObject obj = jsonData.get(msg.arg1);
					String BetaCode = "";
					try {
						BetaCode = obj.getString("BetaCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StatWrapper.onEvent(MOElementList.this, "MyOptions",
							"onElementList--删除板块成分");
					// The fund is dropped from the in-memory sector and a delete request goes out
					// with no result handler, before the row leaves jsonData.
					MyOptionsSectorMgr.current().getCurrentSector()
							.DeleteSectorElement(BetaCode);
					RankHTTPClient
							.RequestDeleteSectorElement(
									((AppContext) getApplication())
											.getContextInfo(),
									MyOptionsSectorMgr.current()
											.GetCurrentSectorID(), BetaCode,
									null);
					if (msg.arg1 >= 0 && jsonData.size() > msg.arg1) {
						jsonData.remove(msg.arg1);
						// The tick marks move up with the rows below the deleted one.
						List<Boolean> marks = new ArrayList<Boolean>(Arrays.asList(adapter.misDels));
						marks.remove(msg.arg1);
						adapter.misDels = marks.toArray(new Boolean[marks.size()]);
					}
					adapter.notifyDataSetChanged();
				}

			}

		};
		initView();
		requestData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both the left arrow and its text go back without deleting anything.
		switch (v.getId()) {
		case R.id.myoptions_element_head_left_text:
		case R.id.myoptions_element_head_left:
			Intent intent = new Intent(MOElementList.action);
			intent.putExtra("optiontype", 1);
			sendBroadcast(intent);
			finish();
			break;
		case R.id.myoptions_element_head_right:
			// Ticked rows leave jsonData first, so the adapter is refreshed with the shortened
			// list before the broadcast and finish.
			DeleteElements();
			adapter.SetListData(jsonData);
			adapter.notifyDataSetChanged();
			Intent intent1 = new Intent(MOElementList.action);
			intent1.putExtra("optiontype", 1);
			sendBroadcast(intent1);
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * Deletes every ticked row locally and sends all their codes to the server in a single
	 * request.
	 */
	private void DeleteElements() {
		String BetaCodes = "";
		if (adapter.misDels != null) {

			// Walks from the last index down so removing a row never shifts the indexes still to
			// visit; with ticks at 1 and 2, row 2 goes first, then row 1, and BetaCodes ends as
			// "code2,code1," with a trailing comma.
			for (int index = adapter.misDels.length - 1; index >= 0; index--) {
				if (adapter.misDels[index]) {
					JSONObject obj = jsonData.get(index);
					try {
						BetaCodes = BetaCodes + obj.getString("BetaCode") + ",";

						MyOptionsSectorMgr.current().getCurrentSector()
								.DeleteSectorElement(obj.getString("BetaCode"));
						if (index >= 0 && jsonData.size() > index) {
							jsonData.remove(index);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// When no code was collected, no statistic and no request are sent.
		if (BetaCodes.length() > 0) {
			StatWrapper.onEvent(MOElementList.this, "MyOptions",
					"onElementList--删除板块成分");
			RankHTTPClient.RequestDeleteSectorElement(
					((AppContext) getApplication()).getContextInfo(),
					MyOptionsSectorMgr.current().GetCurrentSectorID(),
					BetaCodes, null);
		}

	}

	private void initView() {
		ImageButton myoptions_element_head_left = (ImageButton) findViewById(R.id.myoptions_element_head_left);
		myoptions_element_head_left.setOnClickListener(this);
		TextView myoptions_element_head_left_text = (TextView) findViewById(R.id.myoptions_element_head_left_text);
		myoptions_element_head_left_text.setOnClickListener(this);
		myoptions_element_head_right = (TextView) findViewById(R.id.myoptions_element_head_right);
		myoptions_element_head_right.setOnClickListener(this);
		// The footer shows the load state; the scroll listener also uses its position to tell when
		// the end of the list is on screen.
		lvSearch_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvSearch_foot_more = (TextView) lvSearch_footer
				.findViewById(R.id.listview_foot_more);
		lvSearch_foot_progress = (ProgressBar) lvSearch_footer
				.findViewById(R.id.listview_foot_progress);

		myoptions_element_list = (SwipeListView) findViewById(R.id.myoptions_element_list);
		adapter = new MOElementListViewAdapter(this,
				myoptions_element_list.getRightViewWidth());
		// Swipe-button clicks are routed through mHandler as message 2 rather than handled here.
		adapter.setOnRightItemClickListener(new MOElementListViewAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		});
		myoptions_element_list.addFooterView(lvSearch_footer);
		myoptions_element_list.setAdapter(adapter);
		myoptions_element_list
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					// 滚动时加载数据
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Nothing has loaded yet, so there is no page to follow.
						if (jsonData.size() == 0)
							return;

						// 数据是否加载完了?当listview加载完所有数据并且所有listview item都在
						// 手机的屏幕上时，才开始加载
						boolean loadComplete = false;
						try {
							// The footer is the last view, so its position equals the last visible
							// one only when the list is scrolled to the end; an exception from the
							// lookup counts as not at the end.
							if (view.getPositionForView(lvSearch_footer) == view
									.getLastVisiblePosition()) {
								loadComplete = true;
							}

						} catch (Exception e) {

						}
						if (loadComplete == true) {
							// 计算页数
							currentPage = lvSumData / DATA_PAGESIZE + 1;
							// Pages count from 1: the next page follows the full pages loaded. For
							// example, 400 rows give page 3. Fewer than 200 rows give 1, and a
							// partly filled last page (such as 250 rows) means all rows are loaded,
							// so no further request is made.
							if (currentPage > 1 && lvSumData % DATA_PAGESIZE == 0) {
								requestData();
								// 改变标识
								myoptions_element_list.setTag(2);
								// The footer shows loading text and a spinner until onFinish or
								// onFailure resets it.
								lvSearch_foot_more
										.setText(R.string.load_ing);
								lvSearch_foot_progress
										.setVisibility(View.VISIBLE);
							}
						}

					}

					// 滚动时
					public void onScroll(AbsListView absListView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}

				});
	}

	/**
	 * Requests page currentPage of the current sector's funds and appends them to jsonData.
	 */
	private void requestData() {
		String paramsType = "t=null";
		if (MyOptionsSectorMgr.current().getCurrentSector() != null) {
			// With a current sector the filter reads "t=<rank type>,MyOption=<sector id>"; without
			// one it stays "t=null" and rankType falls back to OpenFund.
			paramsType = "t="
					+ MyOptionsSectorMgr.current().getCurrentSector()
							.getRankType() + ",MyOption="
					+ MyOptionsSectorMgr.current().GetCurrentSectorID();
		}
		
		 RankConfig.ProductType rankType =
		 RankConfig.ProductType.OpenFund;
		 if(MyOptionsSectorMgr.current().getCurrentSector() != null)
			 rankType = MyOptionsSectorMgr.current().getCurrentSector().getRankType();
		 

		RankHTTPClient.RequestFundRankData(
				((AppContext) getApplication()).getContextInfo(), rankType,
				paramsType, DATA_PAGESIZE, currentPage, "",
				new RankHTTPClientHandler() {
					public void onSuccess(Object obj) {
						try {
							List<JSONObject> arr = new ArrayList<JSONObject>();
							JSONObject resultJSON = (JSONObject) obj;
							JSONArray dataArr = resultJSON.getJSONArray("Data");
							for (int i = 0; i < dataArr.length(); i++) {
								JSONObject o = dataArr.getJSONObject(i);
								// Each row also becomes a MyOptionElement added to the current
								// sector, so MyOptionsSectorMgr holds the funds the list shows.
								MyOptionElement temp = new MyOptionElement();
								temp.SetBetaCode(o.getString("BetaCode"));
								temp.SetFundName(o
										.getString("FundSName"));
								temp.SetSectorID( MyOptionsSectorMgr.current()
										.GetCurrentSectorID());
								if (MyOptionsSectorMgr.current()
										.getCurrentSector() != null) {
									MyOptionsSectorMgr.current()
											.getCurrentSector()
											.AddSectorElement(temp);
								}
								// Rows are appended, not replaced, so page 2 lands after page 1.
								jsonData.add(dataArr.getJSONObject(i));
							}
							// The adapter is only updated through message 1. If the response or a
							// row fails to parse, the catch skips this message; rows appended
							// before that stay in jsonData and reach the adapter with a later
							// message 1.
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFinish() {
						// Success and failure both end by hiding the spinner and showing the
						// load-full text.
						lvSearch_foot_progress.setVisibility(View.GONE);
						lvSearch_foot_more.setText(R.string.load_full);
					}

					@Override
					public void onFailure(Throwable error) {
						lvSearch_foot_progress.setVisibility(View.GONE);
						lvSearch_foot_more.setText(R.string.load_full);
					}

				});

	}

}
