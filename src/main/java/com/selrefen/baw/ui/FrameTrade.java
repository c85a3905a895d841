/*
 * Hosts a web trading page in a BTWebView that is set up lazily. The constructors only call the
 * superclass. The first loadData call inflates frame_trade, registers this view as the web view's
 * API and menu listener, and loads an HTTPS rank page built from the user's internal ID. Setup
 * failures are sent as crash reports instead of being thrown. refresh and getWebView depend on
 * loadData having run, because btWebView stays null until then.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.IBTApiListener;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.utils.TradeUtils;

import java.util.Hashtable;

public class FrameTrade extends LinearLayout implements IBTApiListener,BTWebView.OnSetMenuItemStateListener,BTWebView.OnAddCustomOptionMenuListener {

	private BTWebView btWebView;
	private int mCustomOptionMenuId =1;
	private AppContext appContext;
	/**
	 * Guards loadData so the layout is inflated and the page loaded only once per instance.
	 */
	private boolean mDataLoaded = false;
	
	public FrameTrade(Context context) {
		super(context);
	}
	
	public FrameTrade(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FrameTrade(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null inflater is reported and setup stops, leaving btWebView null.
		if(inflater == null)
			UIHelper.sendAppCrashReport(context, "FrameTrade initView error.inflater is null");
		else
			try{
				inflater.inflate(R.layout.frame_trade, this);
				appContext = ((AppContext) ((BaseActivity)context).getApplication());
				btWebView = (BTWebView)findViewById(R.id.tradeBTWebView);
				if(appContext == null)
					UIHelper.sendAppCrashReport(context, "FrameTrade initView error.appContext is null");
				else{
					btWebView.setOnSetMenuItemStateListener(this);
					btWebView.setOnAddCustomOptionMenuListener(this);
					btWebView.addApiListener(this);
					// The query carries the parameters TradeUtils builds from the current internal
					// user ID; the host comes from the "FundTrade" server entry.
					String urlString = appContext.GetHttpsUrlWithServer("FundTrade",String.format("/Trade/Rank.aspx?appType=1&wxInfo=%s",TradeUtils.getTradeUrlParams(appContext.getContextInfo().getInternalUserID())));
					btWebView.loadUrl(urlString);
				}
			}catch (Exception e) {
				UIHelper.sendAppCrashReport(context, "Home.initView error."+e.toString());
			}
	}

	@Override
	public boolean onCall(BTWebView webView,String functionName, Hashtable<String, String> args) {
		// Returning false means this listener handles none of the calls coming from the page.
		return false;
	}
	
	@Override
	public void addCustomMenu(String title, String icon, int order,
			String name) {
	}
	
	@Override
	public void setMenuState(boolean enable, String[] menus) {
	}

	public void loadData(){
		if(!mDataLoaded){
			// The flag is set before initView runs, so a setup that fails is not retried on later
			// calls.
			mDataLoaded = true;
			initView(getContext());
		}
	}
	
	public void refresh(){
		btWebView.getWebView().reload();
	}
	
	public BTWebView getWebView(){
		return btWebView;
	}

}
