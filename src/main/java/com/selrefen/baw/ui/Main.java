/*
 * Builds the app's main screen: five pages in a ScrollLayout, chosen through a row of footer
 * RadioButtons, under a header whose title and buttons change with the page, plus a SlideMenu with
 * a dimming shadow layer. onCreate builds the controls, header, footer and pages in that order,
 * then checks permissions, starts the push setup and opens any web page named by the launch
 * intent. Footer clicks and mHandler messages switch pages through setTabPageIndex. It records
 * when the previous page was left, lets the target frame load or reload, and then calls
 * setCurPoint, which updates the header and the page statistics. Activity and permission results
 * go to the tools page, the slide menu or UploadPhotoManager.
 */
package com.selrefen.baw.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.btrs.BTResourceHelper;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.common.UpdateManager;
import com.selrefen.baw.common.UploadPhotoManager;
import com.selrefen.baw.log.LogHelper;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.ScrollLayout;
import com.selrefen.baw.widget.SlideMenu;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the header's popmenu icon, right-hand text and
 * right-hand image. initHeadView attaches them, and onClick handles them.
 */
@SuppressLint("WrongViewCast")
public class Main extends BaseActivity implements android.view.View.OnClickListener{
	private static final String TAG = "Main";

	/**
	 * Footer tab buttons, found by id in initFootBar. mButtons holds the same footer children,
	 * ordered by position.
	 */
	private RadioButton   fbHome,fbTrade, fbFP, fbProduct,fbTools;
	/**
	 * Index of the page now shown, from 0 to mViewCount-1. initPageScroll sets it to 0, and after
	 * that only setCurPoint changes it.
	 */
	private int     mCurSel;
	/**
	 * Titles indexed by page position. Every page uses them except page 0, which shows the app
	 * name.
	 */
	private String[] mHeadTitles;
	private FPFrame fpFrame;
	private FrameHome frameHome;
	private FrameTrade frameTrade;
	private FrameProduct frameProduct;
	private FrameTools frameTools;
	private LinearLayout layoutMainTop, layoutShadow;
	private ImageView mImgMenu;
	private TextView mHeadTitle,mHead_rightText;
	public ImageView mHead_rightbutton;
    private LinearLayout main_head_hide;
	private AppContext appContext;

	private SlideMenu mMenu;
	private ScrollLayout mScrollLayout;
	private RadioButton[] mButtons;
	/**
	 * Number of pages, read from the ScrollLayout's child count. onResume falls back to 3 while it
	 * is still zero.
	 */
	private int mViewCount;
	private DoubleClickExitHelper mDoubleClickExitHelper;

	private MainMenu mainMenu;
	private Uri mOrigUri;

	/**
	 * Page shown before the current switch. setCurPoint ends its statistics page, and
	 * setTabPageIndex stamps its leave time.
	 */
	private int preCurSel = 0;

	public final String main_action = "MainAction";


	/**
	 * For each page, the time in milliseconds when the user last left it. A value of 0 means the
	 * page was never left. checkPageReload reads these values.
	 */
	private long[] mTabPageLeave;

	public Main() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // msg records the last setup step reached, so the catch block's dialog can show where an
        // exception stopped onCreate.
        String msg = "1";
		setContentView(R.layout.main);

        try {

			mMenu = (SlideMenu) findViewById(R.id.id_menu);
			msg = "2";

			mDoubleClickExitHelper = new DoubleClickExitHelper(this);
			msg = "3";
			mNotifyManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE );
			appContext = (AppContext) getApplication();
			appContext.setCurrentActivity(this);
			// Hands mHandler to the application object. Messages that reach it are handled by the
			// cases in mHandler below.
			appContext.SetMainHandler(mHandler);
			msg = "4";
			if(appContext == null){
				msg = "5";
			}
			// Both helpers are set up with the application before the controls are built, and
			// before uploadLog runs at the end of onCreate.
			BTResourceHelper.getInstance().init(appContext);
			LogHelper.getInstance().init(appContext);
			msg = "6";

			if(appContext.getContextInfo()==null){
				msg = "appContext.getContextInfo()==null";
			}
			// The order matters. initFootBar reads the user's trade flag from appContext, and
			// initPageScroll fills mButtons and mTabPageLeave, which onResume and setTabPageIndex
			// rely on.
			initControls();
			msg = "7";
			initHeadView();
			msg = "8";
			initFootBar();
			msg = "9";
			// init viewpager
			initPageScroll();
			msg = "10";
			if (!appContext.isNetworkConnected()) {
				UIHelper.ToastMessage(Main.this, R.string.network_not_connected);
			}
			msg = "11";
			UpdateManager.getUpdateManager().checkAppUpdate(this, false);
			UploadPhotoManager.current().setMain(this);
			msg = "12";
			checkFilePermission();

			msg = "13";
			StatWrapper.onPageStart(this, "MainPage");

			// If either relogin flag is set on the app context, the gesture lock screen is started
			// on top of this one.
			if (baseAppContext().getRelogin_DelPwd() || baseAppContext().getRelogin_DelAct()) {
				Intent mainIntent = new Intent(this, GestureLockMain.class);
				startActivity(mainIntent);
			}

			msg = "14";
			initGetui();

			msg = "15";
			initAPIAction();

			msg = "16";
			// 透传监听
			IntentFilter getuiFilter = new IntentFilter("getui_action");
			// 只收本应用发出的广播
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(getuiBroadcastReceiver, getuiFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				// Below API 33 a signature permission keeps other apps out.
				registerReceiver(getuiBroadcastReceiver, getuiFilter,
						com.selrefen.baw.Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
			}
		} catch (Exception e) {
			// An exception in any step shows this dialog with the last msg value instead of
			// crashing. All steps after the failing one are skipped, including the receiver
			// registration.
			new AlertDialog.Builder(this)
					.setTitle("Main.onCreate err")
					.setMessage(msg)
					.setPositiveButton("确定",null)
					.show();
		}
        // Runs whether or not setup succeeded.
        LogHelper.getInstance().uploadLog();
	}

	/**
	 * Picks a URL from three sources, in order: the "data" query parameter of the intent's data
	 * URI, then the "url" extra, then the pending API action stored on the app context. For
	 * example, a launch URI ending in ?data=https%3A%2F%2Fhost%2Fp yields the decoded page URL.
	 * The URL opens in the popup web module only when its scheme is http or https and its
	 * authority is in the server list. The stored action is cleared in every case, so it is not
	 * replayed on the next launch.
	 */
	private void initAPIAction() {
		Intent intent = getIntent();

		String url = null;

		String scheme = intent.getScheme();
		Uri data = intent.getData();

		if (data != null) {
			String host = data.getHost();
			String dataString = intent.getDataString();

			url = data.getQueryParameter("data");

		} else if (intent.hasExtra("url")){
			url = intent.getStringExtra("url");
		} else {
			url = baseAppContext().getAPIAction();
		}
		// 只打开本站页面
		Uri page = Uri.parse(url == null ? "" : url);
		if(!StringUtils.isNullOrEmpty(url) && ("http".equals(page.getScheme()) || "https".equals(page.getScheme()))
				&& appContext.getContextInfo().getServerList() != null
				&& appContext.getContextInfo().getServerList().Contains(page.getAuthority())) {
            Hashtable<String, String> ht = new Hashtable<>();
            ht.put("url", url);
            baseBetaContext().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, ht, this);
        }
		baseAppContext().setAPIAction("");
	}

	/**
	 * On Android 6.0 and later, asks for external storage read and write with request code 6 when
	 * write access is not granted. The code 6 branch of onRequestPermissionsResult only shows a
	 * toast if access is denied.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkFilePermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			if(permission!= PackageManager.PERMISSION_GRANTED) {
				shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},6);
			}
		}
	}

	/**
	 * onDestroy lets UploadPhotoManager, which onCreate gave this activity through setMain, run
	 * its own teardown.
	 */
	@Override
	protected void onDestroy() {

		try {
			// unregisterReceiver throws if the receiver was never registered, as happens when
			// onCreate failed earlier. That exception is swallowed so destruction continues.
			unregisterReceiver(getuiBroadcastReceiver);
		} catch (Exception e) {
		}
		UploadPhotoManager.current().onDestroy();
		super.onDestroy();
	}

	public void closeMenu() {
		mMenu.closeMenu();
		hideShadow();
	}
	public void showShadow() {
		layoutShadow.setVisibility(View.VISIBLE);
	}

	public void hideShadow() {
		layoutShadow.setVisibility(View.GONE);
	}

	/**
	 * When the main screen is showing, refreshes mainMenu's data, opens the menu and shows the
	 * shadow. Otherwise it closes both. mainMenu must be set through setMainMenu before the first
	 * open.
	 */
	private void toggleMenu() {
		if (mMenu.isMainScreenShowing()) {
			mainMenu.initData();
			mMenu.openMenu();
			showShadow();
		} else {
			mMenu.closeMenu();
			hideShadow();
		}
	}

	/**
	 * The View parameter lets this overload be bound as a layout click handler. It delegates to
	 * the private toggle.
	 */
	public void toggleMenu(View view) {
		toggleMenu();
	}

	public void clickShadow(View view) {
		closeMenu();
	}

	/**
	 * If page 0 is current but its footer button lost its check, checks it again and clears three
	 * of the other footer buttons. Each time the activity returns, it also reapplies the app-wide
	 * scroll setting to the page container and runs the online-time and session checks.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mViewCount == 0) mViewCount = 3;
		if ((mCurSel == 0) && (!fbHome.isChecked()) ) {
			fbHome.setChecked(true);
			fbFP.setChecked(false);
			fbProduct.setChecked(false);
			fbTools.setChecked(false);
		}

		mScrollLayout.setIsScroll(appContext.isScroll());
		appContext.CheckOnlineTime(this);
		appContext.CheckUpdateSession();
	}

	/**
	 * Looks up the five page frames and the shadow layer. Tapping the header while page 0 is shown
	 * and the menu is open closes the menu.
	 */
	@SuppressLint("WrongViewCast")
	private void initControls() {
		layoutMainTop = (LinearLayout) findViewById(R.id.main_relativelayout_header); 
		layoutMainTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				if (context instanceof Main) {
					if ((mCurSel == 0) && (!mMenu.isMainScreenShowing()))
						closeMenu();
				}
			}
		});
		frameHome = (FrameHome) findViewById(R.id.main_home);
		fpFrame = (FPFrame) findViewById(R.id.main_fp);
		frameTrade = (FrameTrade) findViewById(R.id.tradeweb);
		frameProduct = (FrameProduct) findViewById(R.id.main_product);
		frameTools = (FrameTools) findViewById(R.id.main_tools);

		layoutShadow = (LinearLayout) findViewById(R.id.id_shadow);
		layoutShadow.setAlpha(150f);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Push keys read from manifest meta-data in initGetui. They stay empty when the application
	 * has no meta-data bundle.
	 */
	private String appid = "";
	private String appsecret = "";
	private String appkey = "";

	Context context = this;

	NotificationManager mNotifyManager = null;
	Intent mIntent = null;
	PendingIntent mPendIntent = null;
	Notification mNotify = null;

	/**
	 * Handles "getui_action" broadcasts. DataType 1 with a non-empty "url" extra opens that URL in
	 * the popup web module. DataType 2 with "NewPersonData" passes the JSON string to mHandler as
	 * message 4. After every such broadcast the tools page refreshes its message count, if that
	 * frame exists.
	 */
	BroadcastReceiver getuiBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("getui_action")) {
				if ((intent != null) && (intent.hasExtra("DataType"))) {
					if (intent.getIntExtra("DataType", 0) == 1) {
						// 推送跳转APP
						if (intent.hasExtra("url") && !StringUtils.isNullOrEmpty(intent.getStringExtra("url"))) {
							Hashtable<String, String> ht = new Hashtable<String, String>();
							ht.put("url", intent.getStringExtra("url"));
							baseAppContext().getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, ht,Main.this);
						}
					} else if (intent.getIntExtra("DataType", 0) == 2) {
						// 看图识人
						if (intent.hasExtra("NewPersonData")) {
							// Case 4 of mHandler stores this string and starts the image polling
							// done by mRunnable.
							Message msg = new Message();
							msg.what = 4;
							msg.obj = intent.getStringExtra("NewPersonData");
							mHandler.sendMessage(msg);
						}
					}
				}
				if (frameTools != null) {
					frameTools.initMessageCount();
				}
			}
		}
	};

	/**
	 * Toggles the slide menu and logs the event when the clicked view is the popmenu icon. Other
	 * ids are ignored.
	 */
	View.OnClickListener onViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_title_popmenu) {
				StatWrapper.onEvent(Main.this, "HomePage", "onMainMenuClick--点击侧滑菜单");
				toggleMenu();
			}
		}
	};

	/**
	 * Reads the push keys from manifest meta-data, then checks the storage-write and phone-state
	 * permissions. By Java precedence, the request is made when write access is missing on API 23
	 * or later, or when phone state is not granted. Otherwise the SDK is started, once only,
	 * guarded by the app context's init flag. When a request is made, setup continues in
	 * onRequestPermissionsResult under REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE.
	 */
	private void initGetui() {
		String pkgName = getApplicationContext().getPackageName();

		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				appid = info.metaData.getString("PUSH_APPID");
				appsecret = info.metaData.getString("PUSH_APPSECRET");
				appkey = info.metaData.getString("PUSH_APPKEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d("GetuiSdk", "main initializing sdk...");
		boolean canSdWrite = false;
		boolean canReadPhoneState = false;
		PackageManager pkgManager = getPackageManager();
		// 读写 sdcard，需要 WRITE_EXTERNAL_STORAGE 权限
		boolean sdCardWritePermission =
				pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

		canSdWrite = sdCardWritePermission;
		// 读取手机状态需要 READ_PHONE_STATE 权限
		boolean phoneSatePermission =
				pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

		canReadPhoneState = phoneSatePermission;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canSdWrite || !canReadPhoneState) {
			requestPermission();
		} else {
			if (!baseAppContext().getInitGetui()) {
				Log.d("GetuiSdk", "initializing 4...");
				baseAppContext().initGetuiSDK();
			}
		}
	}

	/**
	 * Requests write storage, phone state and read storage together under one code. The answer
	 * arrives in onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission
				.READ_EXTERNAL_STORAGE}, ConstValue.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The header starts in the page 0 layout: app-name title, the "+ 问产品" text and the ask icon.
	 * The clickable parts go to this activity's onClick.
	 */
	private void initHeadView() {
		mImgMenu = (ImageView) this.findViewById(R.id.btn_title_popmenu);
		mImgMenu.setOnClickListener(this);

		mHeadTitle =(TextView) this.findViewById(R.id.main_head_title);
		mHeadTitle.setText(getResources().getString(R.string.app_name_new));
        main_head_hide=(LinearLayout)findViewById(R.id.main_head_hide);

		mHead_rightText=(TextView) this.findViewById(R.id.main_head_righttext);
		mHead_rightText.setText("+ 问产品");
		mHead_rightText.setOnClickListener(this);

		mHead_rightbutton=(ImageView) this.findViewById(R.id.main_head_rightbutton);
		mHead_rightbutton.setImageResource(R.drawable.menu_ask);
		mHead_rightbutton.setVisibility(View.VISIBLE);
		mHead_rightbutton.setOnClickListener(this);

	}

	/**
	 * Unchecks the five footer buttons; initPageScroll then checks the first one. The trade button
	 * is shown only when the logged-in user's trade flag is 1.
	 */
	private void initFootBar() {
		fbHome = (RadioButton) this.findViewById(R.id.main_footbar_home);
		fbHome.setChecked(false);

		fbTrade = (RadioButton) this.findViewById(R.id.main_footbar_trade);
		fbTrade.setChecked(false);

		fbFP = (RadioButton) this.findViewById(R.id.main_footbar_fp);
		fbFP.setChecked(false);

		fbProduct = (RadioButton) this.findViewById(R.id.main_footbar_product);
		fbProduct.setChecked(false);

		fbTools = (RadioButton) this.findViewById(R.id.main_footbar_tools);
		fbTools.setChecked(false);

		if (appContext.getContextInfo().getUser().getTradeFlag() == 1) {
			fbTrade.setVisibility(View.VISIBLE);
		} else {
			fbTrade.setVisibility(View.GONE);
		}
	}

	/**
	 * Pairs the i-th child of the footer layout with the i-th page by storing i as the button's
	 * tag. A click reads the tag back and calls setTabPageIndex. The footer layout needs at least
	 * as many RadioButton children as there are pages, or the cast or the array fill fails. Every
	 * leave time starts at 0.
	 */
	private void initPageScroll() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.main_scrolllayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_linearlayout_footer);

		mHeadTitles = getResources().getStringArray(R.array.head_titles);

		mViewCount = mScrollLayout.getChildCount();
		mButtons = new RadioButton[mViewCount];

		mTabPageLeave = new long[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mTabPageLeave[i] = 0;
			mButtons[i] = (RadioButton) linearLayout.getChildAt(i);
			mButtons[i].setTag(i);
			mButtons[i].setChecked(false);
            mButtons[i].setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {
        			int pos = (Integer) (view.getTag());
        			setTabPageIndex(pos);
        		}
        	});
		}

		mCurSel = 0;
		mButtons[mCurSel].setChecked(true);

		mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			
			@Override
			public void OnViewChange(int viewIndex) {
			}
		});
	}

	/**
	 * Returns true only when the page was left before and more than ConstValue.long_PageLeaveTime
	 * milliseconds have passed since. For example, with a limit of 300000 and a page left 400000
	 * ms ago, tPass is 400000 and the page reloads. A page never left holds 0 and never reloads.
	 */
	private boolean checkPageReload(int index) {
		boolean bRet = false;

		if (mTabPageLeave[index] != 0) {
			long tPass = System.currentTimeMillis() - mTabPageLeave[index];
			if (tPass > ConstValue.long_PageLeaveTime) {
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Ignores indexes out of range and the page already shown. Ends the statistics page of
	 * preCurSel, stopping the home frame when leaving page 0, then starts the new page's
	 * statistics. The header is then rebuilt. Page 0 shows the menu icon and ask button with no
	 * title. Page 1 shows the hidden header row and a calendar button. Pages 2 to 4 hide the whole
	 * header.
	 */
	private void setCurPoint(int index) {

		if (index < 0 || index > mViewCount - 1 || mCurSel == index) { return; }
		if (preCurSel == 0) {
			frameHome.stopView();
            StatWrapper.onPageEnd(this, "MainPage");
		} else if (preCurSel == 2) {
            StatWrapper.onPageEnd(this, "Product");
        } else if (preCurSel == 1) {
            StatWrapper.onPageEnd(this, "BetaTrade");
        } else if (preCurSel == 3) {
            StatWrapper.onPageEnd(this, "MyCustomer");
        } else if (preCurSel == 4) {
            StatWrapper.onPageEnd(this, "UserInfo");
        }

		preCurSel = index;

		if (index == 0) {
			mHeadTitle.setText(getResources().getString(R.string.app_name_new));
			frameHome.startView();
		} else {
			mHeadTitle.setText(mHeadTitles[index]);
		}


		mCurSel = index;

		// Resets every header element to a default before the per-page branch below turns pieces
		// back on.
		mHead_rightbutton.setVisibility(View.GONE);
		mHead_rightText.setVisibility(View.GONE);
        layoutMainTop.setVisibility(View.VISIBLE);
		mImgMenu.setVisibility(View.GONE);
		mHeadTitle.setVisibility(View.VISIBLE);
		main_head_hide.setVisibility(View.GONE);

		if (index == 0) {
            StatWrapper.onEvent(this, "MainPage", "onHome--首页");
            StatWrapper.onPageStart(this, "MainPage");
			mImgMenu.setVisibility(View.VISIBLE);
			mHeadTitle.setVisibility(View.GONE);
			mHead_rightbutton.setVisibility(View.VISIBLE);
			mHead_rightbutton.setImageResource(R.drawable.menu_ask);
		} else if(index ==1){
            StatWrapper.onEvent(this, "MainPage", "onTrade--产品库");
            StatWrapper.onPageStart(this, "BetaTrade");
			main_head_hide.setVisibility(View.VISIBLE);
			mHead_rightbutton.setVisibility(View.VISIBLE);
			mHead_rightbutton.setImageResource(R.drawable.calendar);
		} else if (index == 2) {
            StatWrapper.onEvent(this, "MainPage", "onProduct--产品测评");
            StatWrapper.onPageStart(this, "Product");
            layoutMainTop.setVisibility(View.GONE);
        } else if (index == 3) {
            StatWrapper.onEvent(this, "MainPage", "onFPCust--客户管理");
            StatWrapper.onPageStart(this, "MyCustomer");
            layoutMainTop.setVisibility(View.GONE);
		} else if (index == 4) {
            StatWrapper.onEvent(this, "MainPage", "onUserInfo--个人中心");
            StatWrapper.onPageStart(this, "UserInfo");
            layoutMainTop.setVisibility(View.GONE);
		}
	}

	public int getCurSel(){
		return mCurSel;
	}

	public MainMenu getMainMenu() {
		return mainMenu;
	}
	public void setMainMenu(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}
	public Uri getOrigUri() {
		return mOrigUri;
	}
	public void setOrigUri(Uri origUri) {
		this.mOrigUri = origUri;
	}
	/**
	 * Closes the menu if open, moves the footer check to pos and stamps the leave time of the
	 * previous page. The target frame then loads or reloads before setCurPoint and the scroll.
	 * Pages 1 and 3 always load and also refresh after a long absence. Pages 0 and 4 only reload
	 * after a long absence, and page 2 does nothing extra. pos must be a valid mButtons index,
	 * because it is used before setCurPoint's range check.
	 */
	public void setTabPageIndex(int pos) {

		if (!mMenu.isMainScreenShowing()) {
			mMenu.closeMenu();
			hideShadow();
		}
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setChecked(false);
		}
		mButtons[pos].setChecked(true);
		// If pos is also the previous page, this sets its own leave time to now, so
		// checkPageReload below sees almost no time passed and skips the reload.
		mTabPageLeave[preCurSel] = System.currentTimeMillis();	

		switch (pos) {
		case 0:

			if (checkPageReload(pos)) {
				frameHome.reloadData();
			}
			break;
		case 1:		
			frameTrade.loadData();
			if (checkPageReload(pos)) {
				frameTrade.refresh();
			}
			break;
		case 2:
			break;
		case 3:
			fpFrame.loadData();
			if (checkPageReload(pos)) {
				fpFrame.refresh();
			}
			break;
		case 4:
		//FrameTools 
			if (checkPageReload(pos)) {
			frameTools.reloadData();
			}
			break;
		}

		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the card scanners answer with their own codes (0 cancelled, 1 scanned, ...), as in PopupWeb
		if (requestCode == ConstValue.REQUEST_CODE_GET_IDSCANNER) {
			UploadPhotoManager.current().editIDCardData(data, resultCode);
		} else if (requestCode == ConstValue.REQUEST_CODE_GET_BANKCARDSCANNER) {
			UploadPhotoManager.current().uploadBankCardData(data, resultCode);
		}
		// Only successful results go past this point. The scanner results above are passed on
		// whatever resultCode is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The avatar flows of the tools tab and of the open slide menu use the same codes.
			case 0:
				if (mMenu.isMainScreenShowing()) frameTools.uploadNewPhoto(); else mainMenu.uploadNewPhoto();
				break;
			case ConstValue.REQUEST_CODE_GETIMAGE_BYCAMERA:
				if (mMenu.isMainScreenShowing()) frameTools.startActionCrop(mOrigUri); else mainMenu.startActionCrop(mOrigUri);
				break;
			case 2:
				// A gallery pick without data carries no image Uri, so the user is asked to choose
				// again.
				if(data!=null){
					if (mMenu.isMainScreenShowing()) frameTools.startActionCrop(data.getData()); else mainMenu.startActionCrop(data.getData());
				}else{
					UIHelper.ToastMessage(this, "没有选中图片，请重新选择！");
				}
				break;
			case ConstValue.REQUEST_CODE_GETIMAGE_BYCAMERA_TOOLS:
				UploadPhotoManager.current().uploadToolsPhoto();
				break;
			case ConstValue.REQUEST_CODE_GET_LIVENESS:
				UploadPhotoManager.current().uploadLivenessData();
				break;
			// Case 5 gives the picked image to UploadPhotoManager for the tools upload instead of
			// cropping it.
			case 5:
				if(data!=null){
					UploadPhotoManager.current().setOrigUri(data.getData());
					UploadPhotoManager.current().uploadToolsPhoto();
				}else{
					UIHelper.ToastMessage(this, "没有选中图片，请重新选择！");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An empty result array shows the denial toast for every request code. Most branches below
	 * judge only the first entry of grantResults.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if(grantResults.length == 0){
			UIHelper.ToastMessage(this, "权限被拒绝,\u0020不能启动拍照、保存文件等功能");
			return;
		}
		if(requestCode == ConstValue.REQUEST_PERMISSIONS_BYCAMERA){
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mMenu.isMainScreenShowing()) frameTools.startActionCamera(); else mainMenu.startActionCamera();
			}else{
				UIHelper.ToastMessage(this, "权限被拒绝,\u0020不能启动拍照、保存文件等功能");
			}
		} else if(requestCode == ConstValue.REQUEST_PERMISSIONS_BYCROP){
			if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mMenu.isMainScreenShowing()) frameTools.startImagePick(); else mainMenu.startImagePick();
			}else{
				UIHelper.ToastMessage(this, "权限被拒绝,\u0020不能启动拍照、保存文件等功能");
			}
		} else if(requestCode == 6){
			if(grantResults.length<=0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				UIHelper.ToastMessage(this, "权限被拒绝,\u0020不能启动拍照、保存文件等功能");
			}
		} else if(requestCode == ConstValue.REQUEST_PERMISSIONS_CALL){
			if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_PhoneCall, null, getBaseContext());
			}else{
				UIHelper.ToastMessage(this, "权限被拒绝, 不能拨打电话");
			}
      } else if(requestCode == ConstValue.REQUEST_PERMISSIONS_BYCAMERA_TOOLS){
          if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              UploadPhotoManager.current().startActionCamera();
          }else{
              UIHelper.ToastMessage(this, "权限被拒绝,\u0020不能启动拍照、保存文件等功能");
          }
      } else if(requestCode == ConstValue.REQUEST_PERMISSIONS_BYCROP_TOOLS){
          if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              UploadPhotoManager.current().startImagePick();
          }else{
              UIHelper.ToastMessage(this, "权限被拒绝,\u0020不能启动拍照、保存文件等功能");
          }
      } else if(requestCode == ConstValue.REQUEST_PERMISSIONS_TOOLS){
          if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              UploadPhotoManager.current().startTools();
          }else{
              UIHelper.ToastMessage(this, "权限被拒绝,\u0020不能启动拍照、保存文件等功能");
          }
      } else if(requestCode == ConstValue.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
			// Every outcome here ends in initGetuiSDK, and only the log message differs. It runs
			// only while the app context reports that the SDK is not yet initialized.
			if(!baseAppContext().getInitGetui()) {
				if (grantResults.length > 0 && (grantResults.length == 2)) {
					if((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager
							.PERMISSION_GRANTED)) {
						Log.d("GetuiSdk", "initializing 5...");

						baseAppContext().initGetuiSDK();

					} else {
						Log.d("GetuiSdk", "initializing 6...");

						baseAppContext().initGetuiSDK();
					}
				} else {
					Log.d("GetuiSdk", "initializing 6...");

					baseAppContext().initGetuiSDK();
				}
			}
		}
     }

	 /**
	  * Back first lets the web view of page 1 or page 3 go back. If that did not consume the key,
	  * an open slide menu is closed. Only on the main screen does the double-click exit helper
	  * decide. The menu key is reported as handled with no action, and the search key opens the
	  * search module.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	bRet = false;
            if (mCurSel == 1 && frameTrade.getWebView() != null) {
                bRet = frameTrade.getWebView().goBack(false,null);			
            } else if (mCurSel == 3 && fpFrame.getWebView() != null) {
            	bRet = fpFrame.getWebView().goBack(false,null);
            }
            if (!bRet){
            	if (!mMenu.isMainScreenShowing()){
            		mMenu.closeMenu();
            		hideShadow();		
            	} else {
            		bRet = mDoubleClickExitHelper.onKeyDown(keyCode, event);
            	}
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

        } else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Search, null, appContext);
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
	 	return bRet;
	 }

	/**
	 * Both heights are 0 until the layout has been measured.
	 */
	public int getMainFooterHeight(){
		return ((LinearLayout) findViewById(R.id.main_footer)).getHeight();
	}

	public int getMainHeaderHeight(){
		return ((LinearLayout) findViewById(R.id.main_relativelayout_header)).getHeight();
	}

	/**
	 * Empty overrides of BaseActivity's hooks. This activity reports its pages itself through
	 * StatWrapper in onCreate and setCurPoint.
	 */
	@Override
    protected void statOnResume() {

    }

    @Override
    protected void statOnPause() {

    }

	/**
	 * The popmenu icon opens search. The right-hand text acts only on page 0. The right-hand image
	 * opens ask-product on page 0 and the trade calendar on page 1, matching the icon setCurPoint
	 * sets for those pages.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_popmenu:
				StatWrapper.onEvent(this, "HomePage", "onSearchClick--打开搜索页");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Search, null, v.getContext());
				break;
			case R.id.main_head_righttext:
				if (mCurSel == 0) {
					StatWrapper.onEvent(this, "HomePage", "onAskProductClick--打开问产品");
					appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_AskProduct, null, v.getContext());
				}
				break;
			case R.id.main_head_rightbutton:
				if(mCurSel == 0) {
					StatWrapper.onEvent(this, "HomePage", "onAskProductClick--打开问产品");
					appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_AskProduct, null, v.getContext());
				}else if(mCurSel == 1) {
					StatWrapper.onEvent(this, "TradePage", "onTradeCalenderClick--打开交易日历");
					appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Trade_Calender, null, v.getContext());
				}else if(mCurSel == 3) {
				}
				break;
		}
	}
	
	/**
	 * JSON from the last DataType 2 broadcast. mRunnable reads it, and message 5 passes it to
	 * NewPersonMain.
	 */
	private String newPersonData;
    /**
     * Messages 1 and 2 switch to pages 1 and 3, and message 2 also refreshes that frame. Message 3
     * switches to the page in arg1. Message 4 stores the data and starts polling one second later.
     * Message 5 stops polling and opens NewPersonMain with the stored data.
     */
    Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setTabPageIndex(1);
				break;
			case 2:
				setTabPageIndex(3);
				fpFrame.refresh();
				break;
			case 3:
				setTabPageIndex(msg.arg1);
				break;
			case 4: // 看图识人广播
				newPersonData = (String) msg.obj;
				if (!StringUtils.isNullOrEmpty(newPersonData)) {
					// Polling runs on the separate mNewPersonHandler, so removeCallbacks in case 5
					// touches only these posts.
					mNewPersonHandler.postDelayed(mRunnable, 1000);
				}
				break;
			case 5:
				mNewPersonHandler.removeCallbacks(mRunnable);
				Intent mainIntent =new Intent(Main.this, NewPersonMain.class);
				mainIntent.putExtra("newPersonData", newPersonData);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent);
				break;

			default:
				break;
			}
		}
    };
    
    /**
     * Handles no messages. In this class it serves only as the delay queue for mRunnable.
     */
    Handler mNewPersonHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		
    	}
    };
    
    // 判断图片是否存在
    Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Polls once a second until every image named in the Data array exists under
			// BAW/ShotImage on external storage, then sends message 5. JSON without State 1 and
			// Data ends the polling, as does a parse error. An empty Data array keeps polling,
			// because the length check below fails.
			try {
				JSONObject personJson =new JSONObject(newPersonData);
				if (!(personJson.has("State") && personJson.getInt("State") == 1 && personJson.has("Data"))) {
					
				} else {
					JSONArray jsonArray = personJson.getJSONArray("Data");
					boolean isComplete = true;
					for (int i = 0; i < jsonArray.length(); i++) {
						String image =jsonArray.getJSONObject(i).getString("Image");
						// An Image ending in "/photos/b.jpg" is looked up as b.jpg. With no slash,
						// lastIndexOf gives -1, so the whole string is used as the file name.
						String imageFileName =image.substring(image.lastIndexOf("/")+1);
						String path =Environment.getExternalStorageDirectory()+"/BAW/ShotImage";
						File file = new File(path,imageFileName);
						if (!file.exists()) {
							isComplete =false;
							break;
						}
					}
					
					if (isComplete && jsonArray.length() > 0) {
						mHandler.sendEmptyMessage(5);
					} else {
						mNewPersonHandler.postDelayed(mRunnable, 1000);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
