/*
 * Invitation screen. It shows how many days remain until the user's valid-to date, lets the user
 * share an invite link through OnekeyShare, and switches between a user-info panel and a rules
 * panel. initView finds and wires the header and panel views, then initViewData fills the expiry
 * labels from the application's current user. Header right and getTerm both start a share. Each
 * completed share adds credit through the application context.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selrefen.baw.R;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class Friends extends BaseActivity implements PlatformActionListener,View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);
		initView();
	}
	
	/**
	 * user_info and rule_info are the two content panels; showRule keeps exactly one of them
	 * visible.
	 */
	LinearLayout user_info ;
	LinearLayout friends_ruleinfo ;
	LinearLayout rule_info ;
	LinearLayout friends_userinfo ;
	TextView termNumber;
	TextView termDate;
	Button getTerm;

	private void initView() {

        ImageButton head_left = (ImageButton) findViewById(R.id.head_left);
        head_left.setOnClickListener(this);
        TextView head_left_text = (TextView) findViewById(R.id.head_left_text);
        head_left_text.setOnClickListener(this);
        ImageButton head_right = (ImageButton) findViewById(R.id.head_right);
        head_right.setOnClickListener(this);
        

		user_info =   (LinearLayout) findViewById(R.id.user_info);
		
		friends_ruleinfo = (LinearLayout) findViewById(R.id.friends_ruleinfo);
		friends_ruleinfo.setOnClickListener(this);
		rule_info = (LinearLayout) findViewById(R.id.rule_info);
		friends_userinfo = (LinearLayout) findViewById(R.id.friends_userinfo);
		friends_userinfo.setOnClickListener(this);
		
		termNumber = (TextView) findViewById(R.id.termNumber);
		termDate = (TextView) findViewById(R.id.termDate);
		
		getTerm =  (Button)findViewById(R.id.getTerm);
		getTerm.setOnClickListener(this);
		
		initViewData();
		
		
	}
	
	private void initViewData(){
		// validDateTo is expected as yyyy-MM-dd. Missing, empty or the literal "null" is shown as expired.
		String validDateTo = baseAppContext().getContextInfo().getUser().getValidDateTo();
		if(validDateTo == null || validDateTo.isEmpty() || validDateTo.equals("null")){
			SetValidDate("0","");
			return ;
		}
		  
    	// Today is formatted to yyyy-MM-dd so that daysBetween parses both sides the same way and
    	// compares them at the start of the day.
    	Date now=new Date(System.currentTimeMillis());
        System.out.println(now);
        
        //注意格式化的表达式

        SimpleDateFormat sdf   =   new SimpleDateFormat( "yyyy-MM-dd" );

        String dateNowStr = sdf.format(now);	
        int number;
		try {
			// Example: a validDateTo ten days after today gives 10. A past date gives a negative
			// count, which is shown as 0. A ParseException is only printed and leaves the labels
			// unchanged.
			number = daysBetween(dateNowStr,validDateTo);
			if(number<=0)
				number = 0; 
			SetValidDate(validDateTo,String.format("%d", number));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	


	/* date2 - date1 */
	public static int daysBetween(Date smdate, Date bdate)
			throws ParseException {
		// Formatting and re-parsing each date drops its time of day, so only calendar days are
		// counted.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date smdate1 = sdf.parse(sdf.format(smdate));
		java.util.Date bdate1 = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate1);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate1);
		long time2 = cal.getTimeInMillis();
		// The millisecond gap is divided by one day's length; long division truncates toward zero.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		// Passing through String.valueOf and parseInt throws NumberFormatException if the count
		// does not fit in an int.
		return Integer.parseInt(String.valueOf(between_days));
	}

	public static int daysBetween(String date1ToCompare, String date2ToCompare)
			throws ParseException {
		// Both strings must be yyyy-MM-dd or parse throws ParseException; the result is date2
		// minus date1 in whole days, e.g. one day apart gives 1.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(date1ToCompare));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sdf.parse(date2ToCompare));
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days));
	}
	
	private void SetValidDate(String date,String number){
		// "0" marks a missing or expired date and shows the expired label; any other value is
		// shown as the expiry date, with number as the remaining days.
		if (date.equals("0")) {
			termNumber.setText("0");
			termDate.setText(Html.fromHtml("到期日：<font  color='#dd4b39'>已到期</font>"));
		} else {
			termNumber.setText(number);
			termDate.setText("到期日：" + date);
		}
	}
	
	public void share(View view) {
		// The share link embeds the current internal user ID and is resolved against the
		// "MarketWeb" server, as is the share image.
		String url = String.format("/Beta.Market/SharePage.aspx?InternalUserID=%d", baseAppContext().getContextInfo().getInternalUserID());
		url = baseAppContext().GetUrlWithServer("MarketWeb",url);
		String imageurl = baseAppContext().GetUrlWithServer("MarketWeb","/Beta.Market/images/shareicon.png");
		share("",url, 
				"Beta理财师，让你的工作效率快速提升10倍！", 
				"产品评价／市场解读／资产配置／客户管理／售后服务一网打尽", 
				imageurl);
	}
	
	public void share(String type,String siteUrl,String title,String desc,String imgUrl) {
		try {
			Context context = getApplicationContext();
			OnekeyShare oks = new OnekeyShare();
			oks.setText(desc);
			oks.setImageUrl(imgUrl);
			oks.setSiteUrl(siteUrl);
			oks.setTitle(title);
			oks.setUrl(siteUrl);
			// 指定应用执行分享时完成授权回调的处理类
			oks.setCallback(this);
			// 启动分享
			oks.show(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		// Each successful share adds credit; errors and cancellations do nothing.
		baseAppContext().addCredit();
	}

	@Override
	public void onCancel(Platform platform, int action) {
	
	}

	@Override
	public void onClick(View v) {
		// Both back controls close the activity, and both share controls go through share(View).
		switch (v.getId()) {
		case R.id.head_left:
		case R.id.head_left_text:
			finish();
			break;
		case R.id.head_right:
		case R.id.getTerm:
			share(v);
			break;
		case R.id.friends_ruleinfo:
			showRule(true);
			break;
		case R.id.friends_userinfo:
			showRule(false);
			break;

		default:
			break;
		}
		
	}
	private void showRule(boolean isShow){
		// Both panels are hidden first, then one is shown, so they never appear together.
		user_info.setVisibility(View.GONE);
		rule_info.setVisibility(View.GONE);
		if(isShow)
			rule_info.setVisibility(View.VISIBLE);
		else
			user_info.setVisibility(View.VISIBLE);
	}
	
}
