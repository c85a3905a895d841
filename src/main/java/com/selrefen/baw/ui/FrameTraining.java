/*
 * Hosts an online-learning web page in a BTWebView that is set up on the first loadData call. It
 * reuses the frame_trade layout and its tradeBTWebView view, and registers this view as API and
 * menu listener. It loads a page from the "HomeMWeb" server whose query holds the user's internal
 * ID. Setup errors become crash reports. refresh and getWebView need loadData to have run first.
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

import java.util.Hashtable;

public class FrameTraining extends LinearLayout implements IBTApiListener,BTWebView.OnSetMenuItemStateListener,BTWebView.OnAddCustomOptionMenuListener {

	private BTWebView btWebView;
	private int mCustomOptionMenuId =1;
	private AppContext appContext;
	/**
	 * Makes loadData inflate and load only once; it is set even when setup then fails.
	 */
	private boolean mDataLoaded = false;
	
	public FrameTraining(Context context) {
		super(context);
	}
	
	public FrameTraining(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FrameTraining(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no inflater, setup stops after the report and btWebView stays null.
		if(inflater == null)
			UIHelper.sendAppCrashReport(context, "FrameTraining initView error.inflater is null");
		else
			try{
				inflater.inflate(R.layout.frame_trade, this);
				appContext = ((AppContext) ((BaseActivity)context).getApplication());
				btWebView = (BTWebView)findViewById(R.id.tradeBTWebView);
				if(appContext == null)
					UIHelper.sendAppCrashReport(context, "FrameTraining initView error.appContext is null");
				else{
					btWebView.setOnSetMenuItemStateListener(this);
					btWebView.setOnAddCustomOptionMenuListener(this);
					btWebView.addApiListener(this);
					// The internal ID is inserted with %d, so it must be an integral type or
					// String.format throws, and the catch below then reports it.
					String url = String.format("/Beta.HomeMWeb/OnlineLearning/OnlineIndex.aspx?AppType=1&CId=%d",appContext.getContextInfo().getInternalUserID());
					url = appContext.GetUrlWithServer("HomeMWeb",url);
					btWebView.loadUrl(url);
				}
			}catch (Exception e) {
				UIHelper.sendAppCrashReport(context, "Home.initView error."+e.toString());
			}
	}

	@Override
	public boolean onCall(BTWebView webView,String functionName, Hashtable<String, String> args) {
		// Returning false means no page call is handled here.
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
			mDataLoaded = true;
			initView(getContext());
		}
	}
	
	public void refresh(){
		// Reloads the page that is already loaded; btWebView is null before loadData.
		btWebView.getWebView().reload();
	}
	
	public BTWebView getWebView(){
		return btWebView;
	}

}
