/*
 * Shows a fixed set of nine product ranking entries under a header with back and search controls.
 * initRankIndex builds an ordered list of MenuIcon entries, then binds entry i, counted from 1, to
 * views found by name at run time: rank_product{i}_image, rank_product{i}_title and the
 * rank_product{i} layout. Each layout's tag holds the entry's list index. Tapping an entry sets
 * the rank type on the shared RankConfig and opens either the Beta portfolio module or the fund
 * rank module. The search button opens the search module.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.bean.MenuIcon;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.utils.StatWrapper;

import java.util.ArrayList;
import java.util.List;

public class Product extends BaseActivity implements View.OnClickListener {

	private AppContext appContext;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_product);
		initView(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView(Context context) {
		ImageView ranklist_head_left = (ImageView) findViewById(R.id.ranklist_head_left);
		ranklist_head_left.setOnClickListener(this);

		TextView ranklist_head_left_text = (TextView) findViewById(R.id.ranklist_head_left_text);
		ranklist_head_left_text.setOnClickListener(this);

		ImageButton rank_search = (ImageButton) findViewById(R.id.rank_search);
		rank_search.setOnClickListener(this);

		mContext = context;
		// The cast relies on context being a BaseActivity; onCreate always passes this activity.
		appContext = (AppContext) ((BaseActivity) context).getApplication();

		initRankIndex(context);
	}

	private List<MenuIcon> rankMenuList;

	void initRankIndex(final Context context) {
		// RankConfig gets the context before any entry is built or clicked.
		RankConfig.setContext(context);
		rankMenuList = new ArrayList<MenuIcon>();
		// The order of the adds sets the slot numbers: PrivateFinance fills slot 1, OpenFund slot
		// 2, and so on, with FinancialBao in slot 9.
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.PrivateFinanceMenu),
				RankConfig.ProductType.PrivateFinance));
		rankMenuList.add(
				new MenuIcon(getResources().getString(R.string.OpenFundMenu), RankConfig.ProductType.OpenFund));
		rankMenuList
				.add(new MenuIcon(getResources().getString(R.string.NewFundMenu), RankConfig.ProductType.NewFund));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.SecurityTraderMenu),
				RankConfig.ProductType.SecurityTrader));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.FundManagerMenu),
				RankConfig.ProductType.FundManager));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.SpecialFundMenu),
				RankConfig.ProductType.SpecialFund));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.BankFinancialMenu),
				RankConfig.ProductType.BankFinancial));
		rankMenuList.add(
				new MenuIcon(getResources().getString(R.string.InsuranceMenu), RankConfig.ProductType.Insurance));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.FinancialBaoMenu),
				RankConfig.ProductType.FinancialBao));

		// i starts at 1 to match the resource names, and the list is read at i - 1. For i = 2, the
		// code looks up rank_product2_image, rank_product2_title and rank_product2, and stores tag
		// 1 on that layout.
		for (int i = 1; i <= rankMenuList.size(); i++) {
			MenuIcon menuIcon = rankMenuList.get(i - 1);
			int imageid = context.getResources().getIdentifier("rank_product" + i + "_image", "id",
					context.getPackageName());
			// The icon is the drawable named "rank_" plus the lowercased type.toString().
			int id = context.getResources().getIdentifier("rank_" + menuIcon.type.toString().toLowerCase(),
					"drawable", context.getPackageName());
			// getIdentifier returns 0 when no resource has that name, so slots without views are
			// skipped. A missing icon falls back to rank_empty, set as the background.
			if (imageid > 0) {
				if (id > 0) {
					((ImageView) findViewById(imageid)).setImageResource(id);
				} else {
					((ImageView) findViewById(imageid)).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rank_empty));
				}
			}

			int textid = context.getResources().getIdentifier("rank_product" + i + "_title", "id",
					context.getPackageName());
			if (textid > 0) {
				((TextView) findViewById(textid)).setText(menuIcon.name);
			}

			int layoutid = context.getResources().getIdentifier("rank_product" + i, "id", context.getPackageName());
			if (layoutid > 0) {
				((LinearLayout) findViewById(layoutid)).setTag(i - 1);
				((LinearLayout) findViewById(layoutid)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag stored above is read back as the index into rankMenuList, so the
						// listener needs no loop variable.
						MenuIcon menuIcon = rankMenuList.get((Integer) v.getTag());
						RankConfig.Current().ChangeRankType(menuIcon.type);
						// BetaCombine opens the Beta portfolio module; every other type opens the
						// fund rank module. In both cases a statistics event is logged first.
						if (menuIcon.type == RankConfig.ProductType.BetaCombine) {
							StatWrapper.onEvent(mContext, "RankProduct", "onBetaCombine--Beta组合");
							appContext.getContextInfo().getCmdProcesserGlobal().CallModule(
									ConstValue.EnumModuleID.enumModuleID_BetaPortfolio, null, v.getContext());
						} else {
							StatWrapper.onEvent(mContext, "RankProduct", "onRank--" + menuIcon.type.toString());
							appContext.getContextInfo().getCmdProcesserGlobal()
									.CallModule(ConstValue.EnumModuleID.enumModuleID_FundRank, null, v.getContext());
						}
					}
				});
			}

		}
	}

	@Override
	public void onClick(View view) {
		// The back image and back text both finish the activity. Search logs an event and opens
		// the search module.
		switch (view.getId()) {
		case R.id.ranklist_head_left:
		case R.id.ranklist_head_left_text:
			finish();
			break;
		case R.id.rank_search:
			StatWrapper.onEvent(mContext, "RankProduct", "onRankSearch--排行搜索");
			appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Search, null, mContext);
			break;
		}
	}

}
