/*
 * Shows a paged, sortable ranking table of products loaded from a remote service, with a
 * product-type menu in the title bar and a filter screen. At startup the shared config, header
 * buttons and table are set up, a Handler is created, and the first page is requested. Each
 * request builds its sort and filter text and calls RankHTTPClient; the callback fills jsonData
 * and posts a message that the Handler uses to refresh the table. Refresh, load-more, sorting and
 * type changes all change currentPage or params and then request again. The filter screen gets the
 * Handler through RankConfig and posts its new params back as message 0.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.HQDataComm;
import com.selrefen.baw.rank.MyConditionDetail;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.utils.DensityUtil;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.HeaderBean;
import com.selrefen.baw.widget.LoadingDialog;
import com.selrefen.baw.widget.ScrollerTable;
import com.selrefen.baw.widget.XListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜类
 */
public class RankList extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, ScrollerTable.IScrollerTableDelegate,
		ScrollerTable.IGetUIHeightData {
	// 切换 产品按钮
	HeadButton typeButton;
	// 高级过滤 按钮
	HeadButton searchButton;
	// 列表
	ScrollerTable table;
	LayoutInflater layoutInflater;
	// 上下文
	Context mContext;
	// 综合条件排序窗口
	RelativeLayout menudetail;
	LayoutInflater layoutInflaterdetail;
	MyConditionDetail conditiondetail;
	// 记录数据
	List<JSONObject> jsonData = new ArrayList<JSONObject>();
	protected LoadingDialog loadingDialog;
	/**
	 * One-based page number sent with each request. onRefresh resets it to 1, onLoadMore adds one
	 * before asking, and a failed load-more takes that one back.
	 */
	int currentPage = 1;
	double conditionWidthRate = 1;
	int logincount = 0;
	AppContext appContext;
	private Handler mHandler = null;
	/**
	 * Filter text that forms the request query. It is set by message 0 from the filter screen and
	 * reset to empty when the product type changes.
	 */
	String params = "";
	RelativeLayout main_relativelayout_header;
	MyOptionsTitle rank_head_title;
	/**
	 * 百分比格式化类
	 */
	private NumberFormat percentFormat = NumberFormat.getPercentInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主页面视图
		setContentView(R.layout.rank_content);
		// 视图初始化
		initView(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 视图初始化
	protected void initView(Context context) {
		// Only the first call binds the context, the application object and the shared config, so
		// later calls rebuild the views without resetting the filter.
		if (mContext == null) {
			mContext = context;
			RankConfig.setContext(context);
			appContext = (AppContext) ((com.selrefen.baw.ui.BaseActivity) context)
					.getApplication();
			HQDataComm.SetContext(appContext);
			// A new list starts unfiltered, so the filter screen must not restore older choices.
			RankConfig.setParam("");
		}
		// 页面 按钮定义
		initButtons();
		// 列表定义
		initGrid();

		// Brings request results back onto the thread that created it before views are touched.
		// what 0 is a filter result (arg1 1 means apply, obj is the new params), what 1 is success
		// (arg1 is the server's total record count), and what 2 is failure.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (msg.arg1 == 1) {

						params = (String) msg.obj;

						// The table is rebuilt first so its columns match the current header
						// config before page 1 is reloaded.
						initGrid();

						onRefresh();
					}
					break;
				case 1: {
					int records = msg.arg1;
					// 设置表格化消息
					table.setPullEmptyEnable(false);
					// 通知列表数据改变
					table.notifyDataSetChanged();

					// Load-more stays on only while fewer rows are held than the server reports.
					// With Records 75, after one page of 30 it stays on; after three pages, 75
					// rows meet 75 and it turns off.
					if (jsonData.size() >= records) {
						table.rightLst.setPullLoadEnable(false);
					} else {
						table.rightLst.setPullLoadEnable(true);
					}
					if (loadingDialog.isShowing())
						loadingDialog.hide();
				}
					break;
				case 2:
					// 设置表格化消息
					table.setPullEmptyEnable(true);
					// 通知列表数据改变
					table.notifyDataSetChanged();
					loadingDialog.hide();
					break;
				}
			}
		};

		// 执行查询请求
		remotePost(true);
	}

	/**
	 * 表格初始化
	 */
	public void initGrid() {
		// Columns come from the current RankConfig header list and rows from jsonData itself, so a
		// header change needs a new table, but a row change needs only a notify.
		ScrollerTable.Builder builder = new ScrollerTable.Builder(
				appContext);
		builder.setTHdata(
				RankConfig.Current().getHeader().toArray(new HeaderBean[RankConfig.Current().getHeader().size()]))
				.setTDdata(jsonData)
				// 设置开始滚动的列
				.setStartScollerColIndex(0)
				// 设置表头分割线的颜色
				.setHeaderDiverColor(
						getResources().getColor(R.color.headerDiverColor))
				// 设置表内容分割线的颜色
				.setTableDiverColor(
						getResources().getColor(R.color.tableDiverColor))
				// 设置表内容文字的颜色
				.setTableTextColor(
						getResources().getColor(R.color.tabletextColor))
				// 设置表头文字的颜色
				.setHederTextColor(
						getResources().getColor(R.color.headertextColor))
				// 设置表头文字的大小
				.setHeaderTextSize(
						getResources().getDimensionPixelSize(
								R.dimen.mtableheadtextsize))
				// 设置表内容文字的大小
				.setTableTextSize(
						getResources().getDimensionPixelSize(
								R.dimen.mtablerowtextsize));
		try {
			// Clears the old table's child views before a replacement is created and added to the
			// content layout.
			if (table != null) {
				table.removeAllViews();
			}
			table = builder.create();

			table.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			table.setIGetUIHeightData(this);
			table.show();
			LinearLayout contentView = (LinearLayout) findViewById(R.id.mainC);
			contentView.addView(table);

			// Load-more starts off and is switched on by the first successful load when more
			// records remain.
			table.rightLst.setPullLoadEnable(false);
			table.rightLst.setXListViewListener(this);
			// 把滑动给暴露出来
			table.setScrollerTableDelegate(this);

			// 设置点击颜色
			table.rightLst.setSelector(getResources().getDrawable(
					R.drawable.xlist_selector));
		} catch (AppException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 界面按钮事件响应
	protected void initButtons() {
		// 返回按钮
		ImageButton ranklist_head_left = (ImageButton) findViewById(R.id.ranklist_head_left);
		ranklist_head_left.setBackgroundResource(R.drawable.rank_back);
		ranklist_head_left.setOnClickListener(this);
		TextView ranklist_head_left_text = (TextView) findViewById(R.id.ranklist_head_left_text);
		ranklist_head_left_text.setText(getString(R.string.condition_back));
		ranklist_head_left_text.setOnClickListener(this);

		// 头栏
		this.main_relativelayout_header = (RelativeLayout) findViewById(R.id.ranklist_header);
		// 排行榜标题
		this.rank_head_title = (MyOptionsTitle) findViewById(R.id.ranklist_head_title);
		this.rank_head_title.setText(getString(R.string.fund_popup_openfund));
		// 排行榜标题额外控件
		this.rank_head_title.SetParentInfo(1, this, false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rank_head_title.closeMenu();
						Intent intent;
						// With no saved sectors the edit screen opens; otherwise the sector list
						// opens.
						if (MyOptionsSectorMgr.current().getSectors().size() == 0) {
							intent = new Intent(mContext, MOSectorEdit.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						} else {
							intent = new Intent(mContext, MOSectorList.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						mContext.startActivity(intent);
					}
				});

		typeButton = (HeadButton) findViewById(R.id.ranklist_head_right1);
		typeButton.setVisibility(View.GONE);

		searchButton = (HeadButton) findViewById(R.id.ranklist_head_right2);
		searchButton.setOnClickListener(this);
		searchButton.setBackgroundResource(R.drawable.widget_bar_filter);
		// 获取排行类型名称信息
		JSONArray arg = new JSONArray();

		try {
			// 初始化表头信息
			String[] mHeadTitles = getResources()
					.getStringArray(R.array.rank_titles);
			String[] mHeadTitlesValue = getResources().getStringArray(
					R.array.rank_titles_value);
			// 获取值得定义，所在位置
			int index = RankConfig.ProductType.indexOf(RankConfig.Current().getRankType());
			// 把全部的转化成 字符串
			String indexStr = String.format("%d", index);

			// 创建表头的json数组
			for (int i = 0; i < mHeadTitles.length; i++) {
				JSONObject object = new JSONObject();
				object.put("name", mHeadTitles[i]);
				object.put("key", mHeadTitlesValue[i]);
				if (indexStr.equals(mHeadTitlesValue[i])) {
					object.put("selected", true);
				}
				arg.put(i, object);
			}

			rank_head_title.refreshGroup(arg);
		}

		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 远程取排名数据
	public void remotePost(Boolean isClear) {
		table.setPullEmptyEnable(false);
		// 通知列表数据改变
		table.notifyDataSetChanged();
		// 取得排序列
		String sort = "";
		// Sort text is "code:ASC" or "code:DESC". A render-type-7 CompanyName column sorts on
		// CompanyID instead, so descending gives "CompanyID:DESC". With no sort column it stays
		// empty.
		HeaderBean sortColumn = table.getSortColumn();
		if (sortColumn != null) {
			if (sortColumn.getRendertype() == 7
					&& sortColumn.getCode().equals("CompanyName")) {
				sort = String.format("%s:%s", "CompanyID",
						sortColumn.isASC() ? "ASC" : "DESC");
			} else {
				sort = String.format("%s:%s", sortColumn.getCode(),
						sortColumn.isASC() ? "ASC" : "DESC");
			}
		}
		String url;
		// A pending search keyword is appended once, for example params "a=1" with keyword "x"
		// gives "a=1;KeyWord=x". It is then cleared, so only this request carries it.
		if (!RankConfig.Current().GetRankSearch().isEmpty()) {
			url = String.format("%s;KeyWord=%s", params, RankConfig
					.Current().GetRankSearch());
			RankConfig.Current().SetRankSearch("");
		} else {
			url = params;
		}
		// Only clearing loads show the dialog. A new one is made when none exists or the current
		// one is no longer showing.
		if (isClear) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(mContext);
				loadingDialog.show();
			} else {
				if (!loadingDialog.isShowing()) {
					loadingDialog = new LoadingDialog(mContext);
					loadingDialog.show();
				}
			}
		}

		Log.v("RankingList", url);
		// Asks for 30 rows of the current page for the current type, with the built query and sort
		// text.
		RankHTTPClient.RequestFundRankData(appContext.getContextInfo(),
				RankConfig.Current().getRankType(), url, 30,
				currentPage, sort, new RankHTTPClientHandler() {

					@Override
					public void onSuccess(Object response) {
						// 刷新时清空记录
						if (isClear) {
							jsonData.clear();
						}

						int records = 0;

						// If parsing fails partway, rows already added stay and records keeps its
						// last value, often 0. Message 1 then turns load-more off, because any row
						// count is at least 0.
						try {
							JSONArray data = ((JSONObject) response)
									.getJSONArray("Data");
							for (int i = 0; i < data.length(); i++) {
								jsonData.add(data.getJSONObject(i));
							}
							records = ((JSONObject) response)
									.getJSONObject("Page").getInt("Records");
						} catch (JSONException e) {

						}

						// 返回成功数据
						Message message = new Message();
						message.what = 1;
						message.arg1 = records;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFinish() {
						// Runs for refresh and load-more alike, so both pull indicators are
						// stopped.
						loadFinished(isClear);
					}

					@Override
					public void onFailure(Throwable ex) {
						// A failed load-more gives its page back, so the next one asks for it again.
						if (!isClear)
							currentPage--;
						mHandler.sendEmptyMessage(2);
					}
				});

	}

	/**
	 * 加载完成后处理
	 */

	private void loadFinished(Boolean isClear) {
		table.rightLst.stopRefresh();
		table.rightLst.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		logincount = 0;
		remotePost(true);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. onFailure undoes this for non-clearing loads,
		// so the same page is asked for again.
		currentPage = currentPage + 1;

		logincount = 0;
		remotePost(false);
	}

	@Override
	public void RowClick(View v, int position, long id) {
		try {
			Hashtable<String, String> args = new Hashtable<String, String>();
			// The code key depends on the type: FinancialBao rows use MapBetaCode, BetaCombine
			// rows get none, and all other types use BetaCode. Without a code, the detail module
			// is not opened.
			if (RankConfig.Current().getRankType() == RankConfig.ProductType.FinancialBao)
				args.put("betacode", jsonData.get(position).getString(
						"MapBetaCode"));
			else if (RankConfig.Current().getRankType() != RankConfig.ProductType.BetaCombine) {
				args.put("betacode", jsonData.get(position).getString(
						"BetaCode"));
			}
			if (RankConfig.Current().getRankType() == RankConfig.ProductType.FinancialBao)
				args.put(
						"title",
						jsonData.get(position).getString("FinancialBaoName"));
			else if (RankConfig.Current().getRankType() == RankConfig.ProductType.FundManager) {
				args.put("title", jsonData.get(position).getString("FMName"));
				args.put("betarating",
						jsonData.get(position).getString("BetaRating"));
			} else if (RankConfig.Current().getRankType() == RankConfig.ProductType.BankFinancial) {
				args.put("title", jsonData.get(position)
						.getString("BankFinancingName"));
			} else if (RankConfig.Current().getRankType() == RankConfig.ProductType.Insurance) {
				args.put("title", jsonData.get(position)
						.getString("InsuranceName"));
			} else if (RankConfig.Current().getRankType() == RankConfig.ProductType.NewFund) {
				args.put("title", jsonData.get(position).getString("FundSName"));
			} else {
				args.put("title", jsonData.get(position).getString("FundSName"));
				args.put("betarating",
						jsonData.get(position).getString("BetaRating"));
			}

			if (args.containsKey("betacode")) {
				appContext.getContextInfo()
						.getCmdProcesserGlobal()
						.CallModule(
								ConstValue.EnumModuleID.enumModuleID_FundDiagnose, args,
								v.getContext());
			}
		} catch (Exception e) {
			// A missing JSON field or a bad position ends here and is only logged with the row
			// position.
			Log.d("bug", String.valueOf(position), e);
		}
	}

	@Override
	public void CellBind(TextView view, int position, int cellIndex,
			String value, HeaderBean header, JSONObject jsonObject) {
		String field = header.getCode();
		// 字体的颜色
		int color = getResources().getColor(R.color.tabletextColor);
		// A non-empty header colour replaces the default text colour.
		if (header.getColor() != null && header.getColor().length() > 0) {
			color = Color.parseColor(header.getColor());
		}
		// 字体的显示
		if (value.length() == 0 || value.equals("null")) {
			value = "-";
		} else {
			// Rating fields show as repeated stars, so "3" becomes three stars, in a fixed red.
			if (field.equalsIgnoreCase("ComRating")
					|| field.equalsIgnoreCase("FMRatingClass")) {
				// 显示星级
				value = FormatStar(Integer.parseInt(value));
				color = Color.parseColor("#e60012");
			} else {
				switch (header.getRendertype()) {
				// 按排名比例设置颜色
				case 5: {
					double res = RankToValue(value);
					if (res > 0) {
						if (res < 0.3333333333333333) {
							color = Color.parseColor("#dc0000");
						} else if (res > 0.6666666666666666) {
							color = Color.parseColor("#019701");
						} else {
							color = Color.parseColor("#595757");
						}
					}
				}
					break;
				// 百分比
				case 1: {
					Double fValue = Double.parseDouble(value);
					if (fValue != 0) {
						// 不为0则改变颜色
						if (fValue > 0) {
							color = Color.parseColor("#e60012");
						} else {
							color = Color.parseColor("#009944");
						}
						percentFormat.setMinimumFractionDigits(2);
						value = percentFormat.format(fValue);
					}
				}
					break;
				// Types 2, 3 and 4 are plain numbers formatted with 4, 0 and 2 digits.
				case 2: {
					Double fValue = Double.parseDouble(value);
					value = StringUtils.FormatDigital(fValue, 4);
				}
					break;
				case 3: {
					Double fValue = Double.parseDouble(value);
					value = StringUtils.FormatDigital(fValue, 0);
				}
					break;
				case 4: {
					Double fValue = Double.parseDouble(value);
					value = StringUtils.FormatDigital(fValue, 2);
				}
					break;
				}
			}
		}
		// 设置文本左右上下的空隙
		view.setPadding(10, 10, 10, 10);
		// 取消粗体
		TextPaint tPaint = view.getPaint();
		tPaint.setFakeBoldText(false);
		// Type 3 cells are drawn larger at 20 dip in bold and are not shortened.
		if (header.getRendertype() == 3) {
			view.setText(value);
			tPaint.setTextSize(DensityUtil.dip2px(mContext, 20.0f));
			// 设置粗体
			tPaint.setFakeBoldText(true);
		} else if (header.getSecondCode() == null
				|| header.getSecondCode().isEmpty()) {
			if (header.getIndex() == 0) {// 首列
				view.setText(textViewMax(view, value));
			} else {
				view.setText(textViewMax(view, value));
			}
		} else {
			// A second code adds a smaller grey second line through HTML <br>. A BetaCode keeps
			// only the part before the first dot, so "ABC.XY" shows "ABC". A dash-separated trade
			// date of three parts keeps only its last two.
			view.setSingleLine(false);
			try {
				value = textViewMax(view, value);
				String secondCode = header.getSecondCode();
				if (secondCode.equals("BetaCode")) {
					String betacode = jsonObject.getString(header
							.getSecondCode());
					String[] cString = betacode.split("\\.", -1);
					if (cString.length > 1)
						betacode = cString[0];
					else
						betacode = cString[0];
					value = String
							.format("%s<br><font  color='#727171'><small>%s</small></font>",
									value, betacode);
					view.setPadding(20, 0, 0, 0);
				} else if (secondCode.equals("LatestTradeDate")) {
					String tradeDate = jsonObject.getString(secondCode);
					String[] cs = tradeDate.split("-");
					if (cs.length == 3)
						tradeDate = new StringBuilder(String.valueOf(cs[1]))
								.append("-").append(cs[2]).toString();
					value = String
							.format("%s<br><font color='#727171'><small>%s</small></font>",
									value, tradeDate);
				} else
					value = String
							.format("%s<br><font color='#727171'>%s</font>",
									value,
									jsonObject.getString(header.getSecondCode()));
			} catch (Exception e) {
				Log.v("ranklist", e.getMessage());
			}
			view.setText(Html.fromHtml(value));// HTML方式插入换行标签
		}
		// 设置数字显示的文本颜色
		view.setTextColor(color);
		// 如果为左对齐方式
		if (header.getAlignment() == Gravity.LEFT) {
			if (header.getIndex() == 0) {// 首列
				view.setSingleLine(false);
				view.setPadding(20, 0, 0, 0); // 设置左边空隙
			} else {
				view.setPadding(15, 0, 0, 0); // 设置左边空隙
			}
			view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		// 如果为右对齐方式
		else if (header.getAlignment() == Gravity.RIGHT) {
			view.setPadding(0, 0, 6, 0); // 设置右边空隙
			view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else
			view.setGravity(Gravity.CENTER);
	}

	/**
	 * 文本过长时截取
	 */
	private String textViewMax(TextView view, String value) {
		// Only text wider than 500 px and at least 18 characters is cut. textLength starts at the
		// full width, so a value 600 px wide skips the loop and returns its first 18 characters. A
		// value 520 px wide grows its prefix one character at a time until it reaches 540 px or
		// the end of the text.
		TextPaint tPaint = view.getPaint();
		tPaint.setFakeBoldText(false);
		int textCount = 18;
		if (tPaint.measureText(value) > 500
				&& value.length() >= textCount) {
			String subValue = value.substring(0, textCount);
			float textLength = tPaint.measureText(value);
			int i = 0;
			while (textLength < 540 && value.length() > textCount + i) {
				subValue = value.substring(0, i + textCount);
				textLength = tPaint.measureText(subValue);
				i++;
			}
			return subValue;
		}
		return value;
	}

	/**
	 * Returns one star per unit of num, and an empty string for zero or negative values.
	 */
	static String FormatStar(int num) {
		String resString = "";
		for (int i = 0; i < num; i++) {
			resString += "★";
		}
		return resString;
	}

	/**
	 * Divides the first two slash-separated parts, so "3/10" gives 0.3. Text without a slash gives
	 * -1, which the caller treats as no rank.
	 */
	static double RankToValue(String rank) {
		double d = -1;
		if (rank.contains("/")) {
			String[] arys = rank.split("/");
			d = Double.parseDouble(arys[0]) / Double.parseDouble(arys[1]);
		}
		return d;
	}

	@Override
	// 排序点击事件
	public void SortClick(HeaderBean sortColumn) {
		// 执行排序操作
		onRefresh();
	}

	@Override
	public int GetMainHeaderHeight() {
		// 取得头
		return this.main_relativelayout_header.getHeight();
	}

	@Override
	public int GetMainFooterHeight() {
		return 0;
	}

	/**
	 * 水平平移动画
	 */
	public void slideview(float startX, float endX, final View view) {
		// Moves the view horizontally over 500 ms and removes the animation when it ends.
		TranslateAnimation animation = new TranslateAnimation(startX, endX,
				0.0f, 0.0f);
		animation.setDuration(500);
		animation.setStartOffset(0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}
		});
		view.startAnimation(animation);
	}

	// 改变标题按钮后调用函数
	public void changeView(RankConfig.ProductType productType) {
		// BetaCombine opens a separate module instead of the table. Any other type reloads only
		// when it differs from the current one: the filter is dropped, the config is switched, and
		// the table is rebuilt for the new columns.
		if (productType == RankConfig.ProductType.BetaCombine) {
			appContext.getContextInfo().getCmdProcesserGlobal()
					.CallModule(ConstValue.EnumModuleID.enumModuleID_BetaPortfolio, null, mContext);
		} else if (RankConfig.Current().getRankType() != productType) {
			// 没有改变的话就不变
			params = "";
			RankConfig.Current().ChangeRankType(productType);
			initGrid();
			onRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ranklist_head_left_text:
		case R.id.ranklist_head_left:
			finish();
			break;
		case R.id.ranklist_head_right2:
			RankConfig.Current();
			// Registers mHandler so the filter screen can post its result back as message 0 before
			// it is opened.
			RankConfig.setHandler(mHandler);

			intent = new Intent(mContext, RankFilterView.class);
			mContext.startActivity(intent);

			break;
		}
	}

}
