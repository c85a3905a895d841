/*
 * Builds a product-ranking menu panel. It inflates frame_product, makes a fixed list of nine menu
 * entries, and binds each entry to a numbered slot in the layout, finding the slot's views by
 * resource name. Tapping a slot switches the shared RankConfig to that entry's product type, then
 * asks the application's global command processor to open the ranking module. The search button
 * opens the search module instead. Every constructor runs initView, which needs a BaseActivity
 * context whose application is an AppContext, or the casts fail.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class FrameProduct extends LinearLayout implements View.OnClickListener {

	/**
	 * The constructor's context, kept for statistics events and for the search module call.
	 */
	private Context mContext;
	
	/**
	 * Application object used to reach the global command processor when a slot or the search
	 * button is tapped.
	 */
	private AppContext appContext;

	/**
	 * Menu entries in slot order: the element at index i-1 belongs to layout slot i, and each
	 * slot's tag holds that index.
	 */
	private List<MenuIcon> rankMenuList;

	public FrameProduct(Context context) {
		super(context);
		initView(context);

	}

	public FrameProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public FrameProduct(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}

	private void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating into this view itself lets findViewById below search the inflated children.
		inflater.inflate(R.layout.frame_product, this);

		ImageButton rank_search = (ImageButton) findViewById(R.id.rank_search);
		rank_search.setOnClickListener(this);
		
		mContext = context;
		// Assumes the context is a BaseActivity; any other context type throws ClassCastException
		// here.
		appContext = ((AppContext) ((BaseActivity)context).getApplication());
		initRankIndex(context);
	}

	void initRankIndex(Context context) {
		// RankConfig gets the context before the slots are wired, because the click handlers later
		// call RankConfig.Current().
		RankConfig.setContext(context);

		rankMenuList = new ArrayList<MenuIcon>();
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.PrivateFinanceMenu), RankConfig.ProductType.PrivateFinance));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.OpenFundMenu), RankConfig.ProductType.OpenFund));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.NewFundMenu), RankConfig.ProductType.NewFund));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.SecurityTraderMenu), RankConfig.ProductType.SecurityTrader));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.FundManagerMenu), RankConfig.ProductType.FundManager));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.SpecialFundMenu), RankConfig.ProductType.SpecialFund));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.BankFinancialMenu), RankConfig.ProductType.BankFinancial));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.InsuranceMenu), RankConfig.ProductType.Insurance));
		rankMenuList.add(new MenuIcon(getResources().getString(R.string.FinancialBaoMenu), RankConfig.ProductType.FinancialBao));
		
		// Views are looked up by name: rank_product<N>, rank_product<N>_image, rank_product<N>_title
		for (int i = 1; i <= rankMenuList.size() ; i++) {
			MenuIcon menuIcon = rankMenuList.get(i-1);
			int imageid = context.getResources().getIdentifier("rank_product" + (i) + "_image", "id", context.getPackageName());
			// The icon drawable is chosen by name: "rank_" plus the lower-cased toString of the
			// entry's type. For example, slot 3 holds NewFund and looks for the drawable built
			// from that string. If none exists, the rank_empty background is used instead.
			int id = context.getResources().getIdentifier("rank_" + menuIcon.type.toString().toLowerCase(), "drawable", context.getPackageName());
			if(imageid > 0){
				if(id > 0)
					((ImageView) findViewById(imageid)).setImageResource(id);
				else
					((ImageView) findViewById(imageid)).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rank_empty));
			}
			
			// A slot view missing from the layout gives identifier 0, so that view is skipped
			// rather than looked up.
			id = context.getResources().getIdentifier("rank_product" + (i) + "_title", "id", context.getPackageName());
			if(id > 0)
				((TextView) findViewById(id)).setText(menuIcon.name);
			
			id = context.getResources().getIdentifier("rank_product" + (i), "id", context.getPackageName());
			// The tag is the zero-based list index, so slot 3 gets tag 2 and its click reads
			// rankMenuList.get(2).
			if (id > 0){
				((LinearLayout) findViewById(id)).setTag(i-1);
				((LinearLayout) findViewById(id)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MenuIcon menuIcon = rankMenuList.get((Integer) v.getTag()); 
						// The rank type is changed before the module is opened, so the opened
						// ranking screen sees the newly chosen type.
						RankConfig.Current().ChangeRankType(menuIcon.type);
						if(menuIcon.type == RankConfig.ProductType.BetaCombine){

							StatWrapper.onEvent(mContext, "RankProduct" , "onBetaCombine--Beta组合");
							appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_BetaPortfolio, null,v.getContext());
						}
						else{
							StatWrapper.onEvent(mContext, "RankProduct" , "onRank--" + menuIcon.type.toString());
							appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_FundRank, null,v.getContext());
						}
							
					}
				});
			}
				
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search button is registered with this listener; menu slots use their own
		// anonymous listeners.
		switch (v.getId()) {
	
		case R.id.rank_search:
			StatWrapper.onEvent(mContext, "RankProduct" , "onRankSearch--排行搜索");
			appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Search, null,mContext);
			break;

		default:
			break;
		}
	}
}
