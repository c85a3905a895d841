/*
 * Shows a settings-style page with five tool entries, each of which opens another app module.
 * onCreate sets the layout and the header title, then initView attaches one shared listener to all
 * five rows. On a tap, the listener records a "ToolsPage" statistics event and asks the app's
 * global command processor to open the module whose ConstValue.EnumModuleID matches the row.
 */
package com.selrefen.baw.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.selrefen.baw.R;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.utils.StatWrapper;

/**
 * 小的工具集合
 *
 */
public class Tools extends SettingBase {
	/**
	 * Row views for the five tools; they are kept only so that the listener can be attached to
	 * them.
	 */
	private LinearLayout tools_weimarket;
	private LinearLayout tools_calculator;
	private LinearLayout tools_compare;
	private LinearLayout tools_marketunscramble;
	private LinearLayout tools_marketnews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_main);
		// The header title is set through SettingBase, with an empty second argument.
		initBaseView("工具", "");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, because findViewById returns null before the layout is
	 * inflated.
	 */
	public void initView() {
		tools_weimarket=(LinearLayout)findViewById(R.id.tools_weimarket);
		tools_weimarket.setOnClickListener(onClickListener);
		tools_calculator=(LinearLayout)findViewById(R.id.tools_calculator);
		tools_calculator.setOnClickListener(onClickListener);
		tools_compare=(LinearLayout)findViewById(R.id.tools_compare);
		tools_compare.setOnClickListener(onClickListener);
		tools_marketunscramble=(LinearLayout)findViewById(R.id.tools_marketunscramble);
		tools_marketunscramble.setOnClickListener(onClickListener);
		tools_marketnews=(LinearLayout)findViewById(R.id.tools_marketnews);
		tools_marketnews.setOnClickListener(onClickListener);
		
	}
	
	/**
	 * This field is set when the activity object is built, before onCreate, so it is already
	 * non-null when initView attaches it.
	 */
	private View.OnClickListener onClickListener =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// An ID that matches no case is ignored.
			switch(v.getId()){
			case R.id.tools_weimarket:			//理财师微店
				// Each case follows the same two steps: log a statistics event with the base
				// context, then call CallModule with the module ID, a null argument and that same
				// context.
				StatWrapper.onEvent(Tools.this.getBaseContext(),  "ToolsPage",  "onWeiMarket--理财师微店");
				baseAppContext().getContextInfo()
				.getCmdProcesserGlobal()
				.CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_WeiMarket,null, Tools.this.getBaseContext());
				break;
			case R.id.tools_calculator:
				StatWrapper.onEvent(Tools.this.getBaseContext(),  "ToolsPage",  "onCalculator--基金定投");
				baseAppContext().getContextInfo()
				.getCmdProcesserGlobal()
				.CallModule(ConstValue.EnumModuleID.enumModuleID_Calc,null, Tools.this.getBaseContext());
				break;
			case R.id.tools_compare:
				StatWrapper.onEvent(Tools.this.getBaseContext(),  "ToolsPage",  "onCompare--基金比较");
				baseAppContext().getContextInfo()
				.getCmdProcesserGlobal()
				.CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_Compare,null, Tools.this.getBaseContext());
				break;
			case R.id.tools_marketunscramble:
				StatWrapper.onEvent(Tools.this.getBaseContext(),  "ToolsPage",  "onMarketUnscramble--市场解读");
				baseAppContext().getContextInfo()
				.getCmdProcesserGlobal()
				.CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_MarketUnscramble,null, Tools.this.getBaseContext());
				break;
			case R.id.tools_marketnews:
				StatWrapper.onEvent(Tools.this.getBaseContext(),  "ToolsPage",  "onMarketNews--市场资讯");
				baseAppContext().getContextInfo()
				.getCmdProcesserGlobal()
				.CallModule(ConstValue.EnumModuleID.enumModuleID_Tools_MarketNews,null, Tools.this.getBaseContext());
				break;
			}
		}
	};
}
