/*
 * An Android screen that lists the user's watch-list sectors in a title menu and shows the funds
 * of the current sector in a scrolling, sortable table. onCreate registers one receiver for four
 * edit broadcasts, seeds the static sector list from MyOptionsSectorMgr, builds the header buttons
 * and the grid, and then asks the server for the sector list and the current sector's rows. Server
 * callbacks do not touch views directly; they post numbered messages to mHandler, where 1 rebuilds
 * the title menu, 2 and 3 refresh the table after success or failure, 4 stops the pull animations
 * and 5 rebuilds the grid and reloads page 1. The shared fields params, currentPage and jsonData
 * carry the request state from remotePost to the callbacks that fill the table.
 */
package com.selrefen.baw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.MyOption;
import com.selrefen.baw.bean.MyOptionElement;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.HQDataComm;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.utils.DensityUtil;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.HeaderBean;
import com.selrefen.baw.widget.LoadingDialog;
import com.selrefen.baw.widget.ScrollerTable;
import com.selrefen.baw.widget.XListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOptionsList extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, ScrollerTable.IScrollerTableDelegate, ScrollerTable.IGetUIHeightData {
	/**
	 * Rows per request; together with currentPage it selects which slice the server returns, so
	 * page 3 asks for rows 41 to 60.
	 */
	private static final int DATA_PAGESIZE = 20;
	/**
	 * Static, so the sector list outlives this activity; onCreate starts it from the manager's
	 * sectors, and a successful sector request replaces it wholesale.
	 */
	private static List<MyOption> myOptions = new ArrayList<MyOption>();
	/**
	 * Remembers whether the latest remotePost cleared the rows, so that message 4 can pass it to
	 * loadFinished after the callback ends.
	 */
	boolean mIsClear = false;
	HeadButton ranklist_head_right1;
	HeadButton ranklist_head_right2;
	ImageButton ranklist_head_left;
	TextView ranklist_head_left_text;

	AppContext appContext;
	Context mContext;
	ScrollerTable table;
	RelativeLayout relativeLayout;
	MyOptionsTitle ranklist_head_title;
	/**
	 * This list is handed to the table builder, and the response callback clears it or appends to
	 * the same list object before notifyDataSetChanged.
	 */
	List<JSONObject> jsonData = new ArrayList<JSONObject>();
	/**
	 * One-based page number: onRefresh resets it to 1 and onLoadMore adds one before each request.
	 */
	int currentPage = 1;
	double conditionWidthRate = 1;
	protected LoadingDialog loadingDialog;
	int logincount = 0;
	/**
	 * Request filter of the form "t=<type index>,MyOption=<sector id>", built in initOptionsView,
	 * initHeadTitleView and changeView; remotePost substitutes "t=null" while it is still empty.
	 */
	String params = "";

	/**
	 * Product type the current table was built for; starting at OpenFund means a screen with no
	 * current sector gets an OpenFund grid.
	 */
	RankConfig.ProductType currentProductType = RankConfig.ProductType.OpenFund;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.myoptions_main);

		IntentFilter sectorListFilter = new IntentFilter(
				"MOSectorsList");
		// The same receiver is registered under three filters, and the single unregisterReceiver
		// in onDestroy removes all of them.
		this.registerReceiver(broadcastReceiver, sectorListFilter);

		IntentFilter elementListFilter = new IntentFilter(
				"MOElementList");
		this.registerReceiver(broadcastReceiver, elementListFilter);

		IntentFilter editFilter = new IntentFilter(
				"MOElementEdit");
		editFilter.addAction("MOSectorEdit");
		this.registerReceiver(broadcastReceiver, editFilter);

		// RankConfig must have its context before initGrid reads RankConfig.Current() for the
		// header columns.
		if (mContext == null) {
			appContext = ((AppContext) getApplication());
			mContext = MyOptionsList.this;
			RankConfig.setContext(mContext);
			HQDataComm.SetContext(appContext);
		}

		// The manager holds sectors in a HashMap, so until the server list arrives the menu order
		// follows hash iteration rather than any saved order.
		HashMap<String, MyOption> sectors = MyOptionsSectorMgr.current().getSectors();
		myOptions = new ArrayList<MyOption>();
		for(Map.Entry<String, MyOption> item: sectors.entrySet()) {
			myOptions.add(item.getValue());
		}

		// Order matters: the title view must exist before initOptionsView fills it, and remotePost
		// dereferences table, so initGrid has to run first.
		initButtons();
		initGrid();
		initOptionsView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	protected void initGrid() {
		boolean isInit = false;
		// The grid is rebuilt only when the current sector's product type differs from the one the
		// table was built for, or when no table exists yet; AllFunds is shown with the OpenFund
		// layout, so it matches a table built for OpenFund.
		if (MyOptionsSectorMgr.current().getCurrentSector() != null
				&& this.currentProductType != MyOptionsSectorMgr
						.current().getCurrentSector().getRankType()
				&& !(this.currentProductType == RankConfig.ProductType.OpenFund && MyOptionsSectorMgr
						.current().getCurrentSector().getRankType() == RankConfig.ProductType.AllFunds)) {
			this.currentProductType = MyOptionsSectorMgr
					.current().getCurrentSector().getRankType();
			if (this.currentProductType == RankConfig.ProductType.AllFunds) {
				this.currentProductType = RankConfig.ProductType.OpenFund;
			}
			isInit = true;
		} else if (this.table == null
				&& this.currentProductType != RankConfig.ProductType.BetaCombine) {
			isInit = true;
		}

		// ChangeRankType runs before the builder because the header columns are read from
		// RankConfig.Current() for the new type.
		if (isInit) {
			RankConfig.Current().ChangeRankType(currentProductType);
			ScrollerTable.Builder builder = new ScrollerTable.Builder(appContext)
			.setTHdata(
					RankConfig.Current()
							.getHeader()
							.toArray(
									new HeaderBean[RankConfig.Current()
											.getHeader().size()]))
											.setTDdata(jsonData).setStartScollerColIndex(0)
											.setHeaderDiverColor(
													getResources().getColor(R.color.headerDiverColor))
													.setTableDiverColor(
															getResources().getColor(R.color.tableDiverColor))
															.setTableTextColor(
																	getResources().getColor(R.color.tabletextColor))
																	.setHederTextColor(
																			getResources().getColor(R.color.headertextColor))
																			.setHeaderTextSize(
																					getResources().getDimensionPixelSize(R.dimen.mtableheadtextsize))
																					.setTableTextSize(
																							getResources().getDimensionPixelSize(R.dimen.mtablerowtextsize))
																							.setShowOptions(false);

			try {
				// The previous table's child views are removed before a new table is created and
				// added to the container.
				if (table != null) {
					table.removeAllViews();

				}
				table = builder.create();

				table.setBackgroundColor(getResources().getColor(
						android.R.color.white));
				table.setIGetUIHeightData(this);
				table.show();

				{
					LinearLayout layout = (LinearLayout) this
							.findViewById(R.id.myoptions_mainC);
					layout.addView(table);

					// Pull gestures on the right list call back into onRefresh and onLoadMore;
					// load-more stays off until message 2 finds that the server has more rows than
					// are loaded.
					table.rightLst.setXListViewListener(this);
					table.rightLst.setPullLoadEnable(false);
					table.rightLst.setShowOptions(false);
					table.setScrollerTableDelegate(this);
				}

			} catch (Exception e) {
			}
		}
	}

	protected void initButtons() {
		ranklist_head_left = (ImageButton) this
				.findViewById(R.id.ranklist_head_left);
		ranklist_head_left.setBackgroundResource(R.drawable.rank_back);
		ranklist_head_left.setOnClickListener(this);
		ranklist_head_left_text = (TextView) this
				.findViewById(R.id.ranklist_head_left_text);
		ranklist_head_left_text
				.setText(this.getString(R.string.condition_back));
		ranklist_head_left_text.setOnClickListener(this);
		relativeLayout = (RelativeLayout) this
				.findViewById(R.id.ranklist_header);
		ranklist_head_title = null;
		ranklist_head_title = (MyOptionsTitle) this
				.findViewById(R.id.ranklist_head_title);
		ranklist_head_title.setText(this
				.getString(R.string.edit_myoptions_title));
		// The menu callback opens MOSectorEdit to create a first sector when the manager has none,
		// otherwise MOSectorList to edit the existing ones.
		ranklist_head_title.SetParentInfo(2, this, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ranklist_head_title.closeMenu();
				//判断用头板块列表
				Intent intent;
				if (MyOptionsSectorMgr.current().getSectors().size() == 0) {
					StatWrapper.onEvent(mContext, "MyOptions",
							"onSectorEdit--添加自选股成分");
					intent = new Intent(mContext, MOSectorEdit.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					StatWrapper.onEvent(mContext, "MyOptions",
							"onSectorList--编辑板块列表");
					intent = new Intent(mContext, MOSectorList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				mContext.startActivity(intent);
			}
		});

		ranklist_head_right1 = (HeadButton) this.findViewById(R.id.ranklist_head_right1);
		ranklist_head_right1.setOnClickListener(this);
		ranklist_head_right1.setBackgroundResource(R.drawable.edit_n);
		ranklist_head_right2 = (HeadButton) this.findViewById(R.id.ranklist_head_right2);
		ranklist_head_right2.setOnClickListener(this);
		ranklist_head_right2.setBackgroundResource(R.drawable.add);
	}

	/**
	 * Rebuilds the title menu from the cached sectors, asks for a fresh sector list, and loads the
	 * current sector's first page when one is selected.
	 */
	protected void initOptionsView() {
		if (MyOptionsList.myOptions != null)
			this.initHeadTitleView();

		// 获取自选股列表
		RequestSectorList();
		// 获取自选股成分
		if(MyOptionsSectorMgr.current().getCurrentSector()!=null){
		    // Example: sector "abc" whose type sits at index 2 in ProductType gives params
		    // "t=2,MyOption=abc".
		    this.params = "t=" + getSectorRankType(MyOptionsSectorMgr.current().GetCurrentSectorID()) + ",MyOption=" + MyOptionsSectorMgr.current().GetCurrentSectorID();
		    remotePost(true);
		}
		initGrid();
	}

	/**
	 * Builds a JSON array of {name, key} entries for the title menu in list order; a sector whose
	 * name equals the screen title string is marked selected and made current.
	 */
	protected void initHeadTitleView() {
		JSONArray groups = new JSONArray();
		try {
			for (int i = 0; i < MyOptionsList.myOptions.size(); i++) {
				MyOption o = MyOptionsList.myOptions.get(i);
				JSONObject group = new JSONObject();
				group.put("name", o.getName());
				group.put("key", o.getGuid());
				if (o.getName().equals(this.getString(R.string.edit_myoptions_title))) {
					group.put("selected", true);
					MyOptionsSectorMgr.current().setCurrentSectorID(o.getGuid());
				}
				groups.put(i, group);
			}
			this.ranklist_head_title.refreshGroup(groups);
			// 默认显示板块下成分
			if (MyOptionsSectorMgr.current().getCurrentSector() == null&&MyOptionsList.myOptions != null
					&&MyOptionsList.myOptions.size() > 0) {
				// With no current sector the first sector is chosen; changeView then sets params
				// and posts message 5, and it does nothing if that id is already current.
				changeView(MyOptionsList.myOptions.get(0).getGuid());
				this.ranklist_head_title
						.setText(MyOptionsList.myOptions.get(0).getName());
			}else if (MyOptionsSectorMgr.current().getCurrentSector()!=null) {
				// With a current sector, params are rebuilt and message 5 reloads the grid and
				// page 1 for it.
				this.params = "t=" + getSectorRankType(MyOptionsSectorMgr.current().getCurrentSector().getGuid()) + ",MyOption=" + MyOptionsSectorMgr.current().getCurrentSector().getGuid();
				this.ranklist_head_title
				.setText(MyOptionsSectorMgr.current().getCurrentSector().getName());
				mHandler.sendEmptyMessage(5);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null result is ignored and failures are silent, so the cached list and menu remain as they
	 * were.
	 */
	private void RequestSectorList(){
		RankHTTPClient.RequestAllMyOptionData2(((AppContext) this.mContext
				.getApplicationContext()).getContextInfo(), true,new RankHTTPClientHandler() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) return;
				// The server list replaces the static list wholesale, and each sector is added to
				// the manager; message 1 then rebuilds the menu on the handler's thread.
				MyOptionsList.myOptions = (List<MyOption>)result;
				for(int i=0;i<MyOptionsList.myOptions.size(); i++)
				{
					MyOption option = MyOptionsList.myOptions.get(i);
					MyOptionsSectorMgr.current().AddSector(option.getGuid(), option);
				}
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(Throwable error) {

			}

		});
	}
	/**
	 * 获取后台数据，刷新列表使用
	 *
	 * @param isClear -
	 *            是否清除已有数据
	 */
	public void remotePost(Boolean isClear) {
		this.mIsClear = isClear;
		// Hides the empty-state view while the request runs; message 3 turns it back on if the
		// request fails.
		table.setPullEmptyEnable(false);
		table.notifyDataSetChanged();
		String sort = "";
		// 正序,反序标识，配合上面排序列标识发起请求
		HeaderBean header = table.getSortColumn();
		if (header != null) {
			// Example: a sort column with code X in descending order gives "X:DESC"; with no sort
			// column the string stays empty.
			sort = String.format("%s:%s", header.getCode(), header.isASC() ? "ASC" : "DESC");
		}
		if (isClear) {
			try {
				// A dialog that is still showing is reused, so overlapping clearing requests do
				// not stack dialogs.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this);
					loadingDialog.show();
				} else if (loadingDialog.isShowing() == false) {
					loadingDialog = new LoadingDialog(this);
					loadingDialog.show();
				}
			} catch (Exception ex) {
			}
		}
		if (params.isEmpty())
			params = "t=null";

		// Unlike initGrid, the sector's type is sent unchanged here, so an AllFunds sector
		// requests AllFunds data while using the OpenFund grid.
		RankConfig.ProductType productType = RankConfig.ProductType.OpenFund;
		if(MyOptionsSectorMgr.current().getCurrentSector()!=null)
          	productType =MyOptionsSectorMgr.current().getCurrentSector().getRankType();
		RankHTTPClient.RequestFundRankData(
				this.appContext.getContextInfo(),
				productType,
				this.params,
				DATA_PAGESIZE, this.currentPage, sort,
				new RankHTTPClientHandler() {

					@Override
					public void onSuccess(Object result) {
						// 新的请求需要清除已有数据
						if (isClear) {
							MyOptionsList.this.jsonData.clear();
						}

						int totalCount = 0;
						try {
							JSONArray array = ((JSONObject) result).getJSONArray("Data");
							for (int i = 0; i < array.length(); i++) {
								MyOptionsList.this.jsonData.add(array.getJSONObject(i));
								// Rows carrying both a name and a code are also recorded as
								// elements of the current sector, tagged with its id.
								if (array.getJSONObject(i).has("FundSName")&&array.getJSONObject(i).has("BetaCode")) {
									MyOptionElement myElement = new MyOptionElement();
									myElement.SetBetaCode(array.getJSONObject(i).getString("BetaCode"));
									myElement.SetFundName(array.getJSONObject(i).getString("FundSName"));
									myElement.SetSectorID(MyOptionsSectorMgr.current().GetCurrentSectorID());
									MyOptionsSectorMgr.current().getCurrentSector().AddSectorElement(myElement);
								}
							} //end for
							// The total record count drives paging; if any JSON read fails,
							// totalCount stays 0 and the rows added before the failure are kept.
							totalCount = ((JSONObject) result).getJSONObject("Page").getInt("Records");
						} catch (JSONException e) {}

						// arg1 carries the server's total so the handler can compare it with the
						// rows loaded so far.
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = totalCount;
						MyOptionsList.this.mHandler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						// onFinish posts 4 so the pull animations stop whether the request
						// succeeded or failed.
						MyOptionsList.this.mHandler.sendEmptyMessage(4);
					}

					@Override
					public void onFailure(Throwable error) {
						MyOptionsList.this.mHandler.sendEmptyMessage(3);
					}
				});
	}

	private void loadFinished(Boolean isRefresh) {
		if (table != null) {
			if (table.rightLst != null) {
				table.rightLst.stopRefresh();
				table.rightLst.stopLoadMore();
			}
		}
	}

	public void onRefresh() {
		this.currentPage = 1;
		logincount = 0;
		remotePost(true);
	}

	public void onLoadMore() {
		currentPage = currentPage + 1;
		logincount = 0;
		remotePost(false);
	}

	/**
	 * A Handler created this way runs its messages on the looper of the thread that constructs the
	 * activity, which lets network callbacks update views safely.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				MyOptionsList.this.initHeadTitleView();
			}
				break;
			case 2: // 获取后台数据后刷新列表标识
			{
				int tc = msg.arg1;
				if (loadingDialog != null)
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				table.setPullEmptyEnable(false);
				table.notifyDataSetChanged();
				// Example: total 45 with 20 rows loaded keeps load-more on; after the third page
				// 60 rows meet 45 and it is switched off. A total of 0, as after a parse failure,
				// also leaves it on.
				if (tc == 0) {
					table.rightLst.setShowOptions(true);
					table.rightLst.setPullLoadEnable(true);
				} else if (MyOptionsList.this.jsonData.size() >= tc) {
					table.rightLst.setPullLoadEnable(false);
				} else {
					table.rightLst.setShowOptions(true);
					table.rightLst.setPullLoadEnable(true);
				}
			}
				break;
			case 3:
				// 获取后台数据后刷新列表处理异常标识
				if (loadingDialog != null)
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				// Failure shows the table's empty state in place of rows.
				table.setPullEmptyEnable(true);
				table.notifyDataSetChanged();
				break;
			case 4:
				MyOptionsList.this.loadFinished(mIsClear);
				break;
			case 5:
				// The grid is rebuilt first so that a sector of another product type gets matching
				// columns before page 1 is requested.
				MyOptionsList.this.initGrid();
				MyOptionsList.this.onRefresh();
				break;
			}
		}

	};

	@Override
	public void RowClick(View view, int row, long index) {
		try {
			Hashtable<String, String> tablestr = new Hashtable<String, String>();
			if (RankConfig.Current().getRankType() == RankConfig.ProductType.FinancialBao) {
				tablestr.put("betacode", jsonData.get(row).getString("MapBetaCode"));
			} else if (RankConfig.Current().getRankType() != RankConfig.ProductType.BetaCombine) {
				tablestr.put("betacode", jsonData.get(row).getString("BetaCode"));
			}
			if (RankConfig.Current().getRankType() == RankConfig.ProductType.FinancialBao) {
				tablestr.put("title", jsonData.get(row).getString("FinancialBaoName"));
			} else if(RankConfig.Current().getRankType() == RankConfig.ProductType.FundManager) {
				tablestr.put("title", jsonData.get(row).getString("FMName"));
				tablestr.put("betarating", jsonData.get(row).getString("BetaRating"));
			} else if (RankConfig.Current().getRankType() == RankConfig.ProductType.BankFinancial) {
				tablestr.put("title", jsonData.get(row).getString("BankFinancingName"));
			} else if (RankConfig.Current().getRankType() == RankConfig.ProductType.Insurance) {
				tablestr.put("title", jsonData.get(row).getString("InsuranceName"));
			} else if (RankConfig.Current().getRankType() == RankConfig.ProductType.NewFund) {
				tablestr.put("title", jsonData.get(row).getString("FundSName"));
			} else {
				tablestr.put("title", jsonData.get(row).getString("FundSName"));
				tablestr.put("betarating", jsonData.get(row).getString("BetaRating"));
			}
			// A JSON field missing from the row throws into the empty catch, so the click is
			// ignored.
			if (tablestr.containsKey("betacode")) {
				StatWrapper.onEvent(mContext, "MyOptions", "onFundDiagnose");
				appContext
						.getContextInfo()
						.getCmdProcesserGlobal()
						.CallModule(
								ConstValue.EnumModuleID.enumModuleID_FundDiagnose,
								tablestr, view.getContext());
			}
		} catch (Exception e) {
		}
	}


	@Override
	public void CellBind(TextView cell, int row, int column, String value,
			HeaderBean header, JSONObject data) {
		cell.setPadding(5, 2, 5, 2);
		String filed = header.getCode();
		int color = getResources().getColor(R.color.tabletextColor);
		if (header.getColor() != null && header.getColor().length() > 0) {
			color = Color.parseColor(header.getColor());
		}
		if (value.length() == 0 || value.equals("null")) {
			value = "-";
		}else if (filed.equalsIgnoreCase("ComRating") || filed.equalsIgnoreCase("FMRatingClass")) {
			// Example: a rating of "3" becomes three stars.
			value = FormatStar(Integer.parseInt(value));
			color = Color.parseColor("#e60012");
		}else {
			switch (header.getRendertype()) {
				case 1: // 1：百分比
					// Percent columns: 0.0523 shows as 5.23% with exactly two fraction digits in
					// the default locale; positive and negative values get two different fixed
					// colours, and zero keeps its raw text and the default colour.
					Double d = Double.parseDouble(value);
					if (d != 0) {
						if (d > 0) {
							color = Color.parseColor("#e60012");
						} else {
							color = Color.parseColor("#009944");
						}
						NumberFormat percentFormat = NumberFormat.getPercentInstance();
						percentFormat.setMinimumFractionDigits(2);
						value = percentFormat.format(d);
					}
					break;
				case 2: // 2：保留4 位小数点
					value = StringUtils.FormatDigital(Double.parseDouble(value), 4);
					break;
				case 3: { // 3：强化+色彩相同
					value = StringUtils.FormatDigital(Double.parseDouble(value), 0);
					break;
				}
				case 4: // 4：保留2位小数点
					value = StringUtils.FormatDigital(Double.parseDouble(value), 2);
					break;
				case 5: { // 5：排名
					// Rank columns such as "3/100" give 0.03, below one third, so they take the
					// first colour; "80/100" gives 0.8 and takes the second; values without "/"
					// give -1 and keep the header colour.
					double realValue = RankToValue(value);
					if (realValue > 0) {
						if (realValue < 1.0 / 3) {
							color = Color.parseColor("#dc0000");
						} else if (realValue > 2.0 / 3) {
							color = Color.parseColor("#019701");
						} else {
							color = Color.parseColor("#595757");
						}
					}
					break;
				}
			}
		}

		// This padding replaces the one set at the start; the alignment branch below sets the
		// final padding for aligned columns.
		cell.setPadding(10, 10, 10, 10);
		TextPaint tp = cell.getPaint();
		tp.setFakeBoldText(false);

		// Render type 3 shows the whole-number value in 20dip bold text and skips the HTML
		// two-line layout.
		if (header.getRendertype() == 3) {
			cell.setText(value);
			tp.setTextSize(DensityUtil.dip2px(getBaseContext(),20));
			tp.setFakeBoldText(true);
		}else {
			// A header with a second code shows two lines as HTML, with the value on top and a
			// smaller grey value from the row below it.
			if(header.getSecondCode() != null && !header.getSecondCode().isEmpty()){
				cell.setSingleLine(false);
				try {
					// 名字列限制字数
					if (tp.measureText(value) > 200 && value.length() > 20) {
						value = value.substring(0, 20);
					}
					String secondCode = header.getSecondCode();
					if (secondCode.equals("BetaCode")) {
						String betacode = data.getString(header
								.getSecondCode());
						// Only the part before the first dot of the code is shown, so "ABC.XY"
						// becomes "ABC"; a code without a dot is shown whole.
						String[] cString = betacode.split("\\.", -1);
						if (cString.length > 1) {
							betacode = cString[0];
						}
						value = String
								.format("%s<br><font  color='#727171'><small>%s</small></font>",
										value, betacode);
						cell.setPadding(20, 0, 0, 0);
					} else if(secondCode.equals("LatestTradeDate")) {
						if(data.has("LatestTradeDate")){
							String tradeDate = data.getString(secondCode);
							String[] cs = tradeDate.split("-");
							// A "YYYY-MM-DD" date is shortened to "MM-DD"; any other shape is
							// shown as stored.
							if(cs.length == 3){
								tradeDate = cs[1] + "-" + cs[2];
							}
							value = String.format("%s<br><font color='#727171'><small>%s</small></font>",value,tradeDate);
						}
					}else if (data.has(header.getSecondCode())) {
						value = String
								.format("%s<br><font color='#727171'>%s</font>",value,data.getString(header.getSecondCode()));
					}
				}catch (Exception e) { }
				cell.setText(Html.fromHtml(value));
			}else {
				// The first column is set as plain text; other columns go through an HTML font
				// tag.
				if (header.getIndex() == 0) {
					cell.setText(value);
				} else {
					cell.setText(Html.fromHtml(String.format("<font size='1'>%s</font>", value)));
				}
			}
		}

		// The header colour is applied to the whole cell, while the grey font tags inside the HTML
		// still set the second line's colour.
		cell.setTextColor(color);
		// Alignment is a Gravity value: LEFT, RIGHT, and anything else is centred.
		if (header.getAlignment() == Gravity.LEFT) {
			if (header.getIndex() == 0) {
				cell.setSingleLine(false);// 打开多行设置
				cell.setPadding(20, 0, 0, 0);
			} else {
				cell.setPadding(15, 0, 0, 0);
			}
			cell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else if (header.getAlignment() == Gravity.RIGHT) {
			cell.setPadding(0, 0, 6, 0);
			cell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			cell.setGravity(Gravity.CENTER);
		}

	}

	/**
	 * Returns one star per unit, so zero or a negative count gives an empty string.
	 */
	static String FormatStar(int num) {
		String resString = "";
		for (int i = 0; i < num; i++) {
			resString += "★";
		}
		return resString;
	}

	/**
	 * Returns numerator divided by denominator, so "12/36" gives 0.333; text without "/" gives -1,
	 * which CellBind treats as no rank.
	 */
	static double RankToValue(String rank) {
		double resValue = -1;
		if (rank.contains("/")) {
			String arys[] = rank.split("/");
			resValue = Double.parseDouble(arys[0])
					/ Double.parseDouble(arys[1]);
		}
		return resValue;
	}

	@Override
	public void SortClick(HeaderBean sortColumn) {
		onRefresh();
	}

	public void slideview(float startX, float endX, final View v) {
		// Slides the view horizontally from startX to endX over 500 ms; clearing the animation at
		// the end leaves the view at its laid-out position.
		TranslateAnimation ta = new TranslateAnimation(startX, endX, 0, 0);
		ta.setDuration(500);
		ta.setStartOffset(0);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
			}

		});
		v.startAnimation(ta);
	}

	public void SetViewTitle(int titleid) {
		this.ranklist_head_title.setText(this.getResources().getString(titleid));
	}

	public void changeView(String sectorID) {
		// Selecting the sector that is already current does nothing, which avoids a duplicate grid
		// rebuild and reload.
		if (!MyOptionsSectorMgr.current().GetCurrentSectorID().equals(sectorID)) {
			StatWrapper.onEvent(this, "MyOptions", "onMyOptionsList--切换板块");
			MyOptionsSectorMgr.current().setCurrentSectorID(sectorID);
			params = "t=" + getSectorRankType(sectorID) + ",MyOption=" + sectorID;
			mHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * Returns the position of the sector's product type within ProductType, or 0 when no cached
	 * sector has this id or the list is null.
	 */
	private int getSectorRankType(String sectorID)
	{
		int rankType = 0;
	    if(MyOptionsList.myOptions!=null)
	    {
	        for (MyOption o : MyOptionsList.myOptions)
	        {
	            if (o.getGuid().equals(sectorID))
	            {
	            	rankType = RankConfig.ProductType.indexOf(o.getRankType());
	                break;
	            }
	        }
	    }
		return rankType;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ranklist_head_left:
		case R.id.ranklist_head_left_text:
			this.finish();
			break;
		case R.id.ranklist_head_right1: // 编辑当前板块成分
		{
			MyOption current = MyOptionsSectorMgr.current().getCurrentSector();
			// Editing elements needs a current sector, so the button does nothing until one is
			// selected.
			if (current != null) {
				StatWrapper.onEvent(this, "MyOptions", "onDelElement--删除板块成分");
				Intent intent = new Intent(mContext, MOElementList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
			break;
		}
		case R.id.ranklist_head_right2: // 添加成分
		{
			StatWrapper.onEvent(this, "MyOptions", "onAddElement--添加板块成分");
			Intent intent = new Intent(mContext, MOElementEdit.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public int GetMainHeaderHeight() {
		//最上面排序选择栏的高度
		return  100;
	}

	@Override
	public int GetMainFooterHeight() {
		return 0;
	}

	// 将receiver设置为活动内部类，用于接收广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("MOSectorsList")
					|| action.equals("MOElementEdit") || action.equals("MOSectorEdit")
					|| action.equals("MOElementList")) {
				// An absent extra counts as 0 and reloads the sector list; any other value reloads
				// the elements from page 1, as a refresh does.
				int optiontype = intent.getIntExtra("optiontype", 0);
				// After reloading the sector list, message 1 rebuilds the title menu; other values
				// refresh only the table.
				if (optiontype == 0) {
					RequestSectorList();
				} else {
					onRefresh();
				}
			}
		}
	};
}
