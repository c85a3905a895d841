/*
 * Shows one security in a swipeable pager: page 0 is a BTWebView loaded from the intent's "url"
 * extra, page 1 a native chart view, and page 2 a second BTWebView that is left out when the "fm"
 * extra is "true". Web pages report the option-menu names they want shown, and the activity
 * matches those names against menu item ids to show or hide items, and replays the remembered
 * names whenever the user swipes back to a web page. Action-bar taps, back presses and "close"
 * calls from page script all finish the activity. Camera, gallery and card-scan results, plus
 * permission answers, go to the UploadPhotoManager singleton, which is given this activity during
 * setup.
 */
package com.selrefen.baw.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.adapter.ViewPagerAdapter;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.MyOption;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.IBTApiListener;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.common.UploadPhotoManager;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.utils.DensityUtil;
import com.selrefen.baw.utils.ImageSaver;
import com.selrefen.baw.utils.PicUtil;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
 * 个股详情
 */
public class SecurityViews extends BaseActivity {

    /**
     * Address of the image last long-pressed in either web view, set in onCreateContextMenu and
     * read when "保存到相册" is tapped; each new long-press on an image replaces it.
     */
    private String saveImgUrl;

    private AppContext appContext;
    private LayoutInflater mInflater;
    /**
     * Page order is fixed by mPageViews: 0 is the F9 web view, 1 the chart, 2 the info web view.
     */
    private ViewPager mViewPager; //页卡内容
    private CirclePageIndicator mIndicator;
    private ArrayList<View> mPageViews; // Tab页面列表
    private View vChartView;
    private BTWebView vF9WebView;
    /**
     * Null in FM mode, so every use of it is behind a !mIsFM check.
     */
    private BTWebView vInfoWebView;

    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Index of the visible page, updated only by viewPageChangeListener; menu, back and capture
     * logic branch on 0 and 2 and do nothing special on 1.
     */
    private int mCurrentPage = 0;
    private String mBetaCode;
    private ActionBar mActionBar;
    private TextView headTitle;

    /**
     * Menu names that pages 0 and 2 have asked to show, grown by setMenuState and replayed by
     * SetOptionMenuView when the page comes back into view.
     */
    private String[] mOptionF9 = null;
    private String[] mOptionInfo = null;
    /*--------自定义OptionMenu索引，自定义Menu的ID从1开始自增--------*/
    private Menu mOptionMenuF9;
    /**
     * Maps menu item id to the name a page uses for it: built-in items get names in
     * onCreateOptionsMenu, and script-added items get their "custom_" callback name.
     */
    private Hashtable<Integer, String> mOptionMenuIndexF9; //Menu索引

    private Menu mOptionMenuInfo;
    private Hashtable<Integer, String> mOptionMenuIndexInfo; //Menu索引
    /**
     * One counter shared by both add-menu listeners, so custom ids from the two web views never
     * repeat; it starts at 1 and only increases.
     */
    private int mCustomOptionMenuId = 1;
    /*--------end--------*/

    private boolean firstRun = true;
    /**
     * True only when the "fm" extra is exactly "true"; it drops the info page, so the pager has
     * two pages instead of three.
     */
    private boolean mIsFM = false;

    /**
     * On any message it asks the current web page to take a "screenCapture" event and falls back
     * to a native capture when the page returns false; on the chart page it does nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String eventParam = "";
            if (mCurrentPage == 0) {
                if (vF9WebView.onJsEvent("screenCapture", eventParam) == false) {
                    vF9WebView.captureScreen();
                }
            } else if (mCurrentPage == 2) {
                if (vInfoWebView.onJsEvent("screenCapture", eventParam) == false) {
                    vInfoWebView.captureScreen();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up the pager and
        // indicator by id.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sec_views);

        // 初始化页面
        initView();

    }

    @Override
    protected void onDestroy() {
        // The null checks cover FM mode, where the info web view is never inflated.
        if (vF9WebView != null) {
            vF9WebView.loadUrl("");
        }
        if (vInfoWebView != null) {
            vInfoWebView.loadUrl("");
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        Intent intent = getIntent();

        // Views, the adapter and the indicator are built only inside this block; the action-bar
        // header, listeners and start page below are set up on every call.
        if (firstRun) {
            appContext = (AppContext) getApplication();
            mInflater = getLayoutInflater();
            mActionBar = getActionBar();
            if (intent.hasExtra("fm")) {
                // equals is called on the extra, so a present "fm" key is expected to carry a
                // string value.
                if (intent.getStringExtra("fm").equals("true")) {
                    mIsFM = true;
                } else {
                    mIsFM = false;
                }
            } else {
                mIsFM = false;
            }
            mViewPager = (ViewPager) findViewById(R.id.myviewpager);

            vF9WebView = (BTWebView) mInflater.inflate(R.layout.sec_btweb, null);
            // enableSlowWholeDocumentDraw is a static, process-wide WebView switch that makes
            // WebView draw the whole page instead of only the visible part, which full-page screen
            // capture needs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                vF9WebView.getWebView();
                WebView.enableSlowWholeDocumentDraw();
            }
            vF9WebView.setActivity(this);
            vChartView = mInflater.inflate(R.layout.sec_chart, null);
            if (!mIsFM) {
                vInfoWebView = (BTWebView) mInflater.inflate(R.layout.sec_f9web, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    vInfoWebView.getWebView();
                    WebView.enableSlowWholeDocumentDraw();
                }
                vInfoWebView.setActivity(this);
            }

            // 设置当前Activity
            UploadPhotoManager.current().setMain(this);

            mPageViews = new ArrayList();
            mPageViews.add(vF9WebView);
            mPageViews.add(vChartView);
            if (!mIsFM) {
                mPageViews.add(vInfoWebView);
            }

            // The adapter gets the URL, beta code and rating from the intent; its titles array is
            // later indexed by mCurrentPage to set the header text.
            viewPagerAdapter = new ViewPagerAdapter(mPageViews, baseAppContext());

            viewPagerAdapter.baseAppContext = baseAppContext();
            viewPagerAdapter.f9Url = intent.getStringExtra("url");
            // Kept here as well as in the adapter, because the add-to-sector menu action sends it.
            mBetaCode = intent.getStringExtra("betacode");
            viewPagerAdapter.BetaCode = intent.getStringExtra("betacode");
            viewPagerAdapter.BetaRating = intent.getStringExtra("betarating");

            mViewPager.setAdapter(viewPagerAdapter);

            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mViewPager);
            mIndicator.setOnPageChangeListener(viewPageChangeListener);
        }


        mActionBar.setHomeButtonEnabled(true); // 激活图标
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.popup_web_bar);

        View cView = mActionBar.getCustomView();
        headTitle = (TextView) cView.findViewById(R.id.popup_head_title);

        HeadButton btnBackButton = (HeadButton) cView.findViewById(R.id.left_btn);
        // The close icon is 24×24 dp with 3 dp top and bottom margins, converted to pixels for
        // this screen's density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 3), 0, DensityUtil.dip2px(this, 3));
        btnBackButton.getImageView().setLayoutParams(layoutParams);
        btnBackButton.getTextView().setTextSize(17);
        btnBackButton.setVisibilityEx(1);
        btnBackButton.setBackgroundResource(R.drawable.close);
        btnBackButton.setOnClickListener(onClickListener);

        // The title and the close button share one listener, and a tap on either finishes the
        // activity.
        headTitle.setOnClickListener(onClickListener);

        // Both web views share f9IbtApiListener, but each gets its own menu listeners, so names
        // are recorded in the matching index table and array.
        vF9WebView.addApiListener(f9IbtApiListener);
        vF9WebView.setOnAddCustomOptionMenuListener(webOnAddCustomOptionMenuListener);
        vF9WebView.setOnSetMenuItemStateListener(webOnSetMenuItemStateListener);

        // 注册上下文菜单
        registerForContextMenu(vF9WebView);

        if (!mIsFM) {
            vInfoWebView.addApiListener(f9IbtApiListener);
            vInfoWebView.setOnAddCustomOptionMenuListener(infoOnAddCustomOptionMenuListener);
            vInfoWebView.setOnSetMenuItemStateListener(infoOnSetMenuItemStateListener);

            // 注册上下文菜单
            registerForContextMenu(vInfoWebView);
        }

        if (intent.hasExtra("f9pagetype")) {
            // The page comes from a string extra; text that is not a number gives 0. In FM mode
            // any page above 0 is forced to 0, because there the info page is missing. For
            // example, "2" opens the info page normally but the F9 page in FM mode; values outside
            // 0–2 leave the pager where it is.
            int page = StringUtils.toInt(intent.getStringExtra("f9pagetype"), 0);
            if (mIsFM) {
                if (page > 0) {
                    page = 0;
                }
            }
            if (page >= 0 && page < 3)
                mViewPager.setCurrentItem(page);
        }

        RequestSectorList();
    }

    /**
     * Loads the user's sector list only when the manager has no current sector yet, so that the
     * add-to-sector menu action has a sector to use.
     */
    private void RequestSectorList() {
        MyOption currMyOption = MyOptionsSectorMgr.current().getCurrentSector();
        if (currMyOption == null) {
            RankHTTPClient.RequestAllMyOptionData2(((
                    AppContext) appContext.getApplicationContext()).getContextInfo(), true, new RankHTTPClientHandler() {
                @Override
                public void onSuccess(Object responseInfo) {
                    // A null response is ignored, and the manager stays empty.
                    if (responseInfo == null)
                        return;

                    List<MyOption> sectorList = (List) responseInfo;

                    for (int i = 0; i < sectorList.size(); i++) {
                        MyOption op = sectorList.get(i);
                        // Each sector is registered under its guid, so a guid that appears twice
                        // keeps only one entry.
                        MyOptionsSectorMgr.current().AddSector(op.getGuid(), op);
                    }
                }
            });
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popup_head_title:
                case R.id.left_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    //当前的页面页码
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The title and menu update runs on every page change, so each web page gets its own
            // menu items back.
            mCurrentPage = position;
            SetOptionMenuView();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Sets the header title, then on a web page makes visible each item whose registered name
     * matches a remembered name, ignoring case. For example, if mOptionF9 is {"share"}, the item
     * registered as "share" shows again on returning to page 0. On the chart page it hides every
     * item. Both menu fields point to the same Menu, so hiding covers all items, and only
     * visibility is changed here.
     */
    private void SetOptionMenuView() {
        headTitle.setText(viewPagerAdapter.titles[mCurrentPage]);
        if (mCurrentPage == 0) {
            if (mOptionF9 != null && mOptionMenuF9 != null) {
                for (int i = 0; i < mOptionF9.length; i++) {
                    for (int j = mOptionMenuF9.size() - 1; j >= 0; j--) {
                        MenuItem mMenuItem = mOptionMenuF9.getItem(j);
                        String nameString = mOptionMenuIndexF9.get(mMenuItem.getItemId());
                        if (nameString != null && nameString.compareToIgnoreCase(mOptionF9[i]) == 0) {
                            mMenuItem.setVisible(true);
                        }
                    }
                }
            }
        } else if (mCurrentPage == 1) {
            if (mOptionMenuF9 != null) {
                for (int j = mOptionMenuF9.size() - 1; j >= 0; j--) {
                    MenuItem mMenuItem = mOptionMenuF9.getItem(j);
                    mMenuItem.setVisible(false);
                }
            }
            if (mOptionMenuInfo != null) {
                for (int j = mOptionMenuInfo.size() - 1; j >= 0; j--) {
                    MenuItem mMenuItem = mOptionMenuInfo.getItem(j);
                    mMenuItem.setVisible(false);
                }
            }
        } else if (mCurrentPage == 2) {
            // The info page also checks its index table, because a name lookup on it follows.
            if (mOptionInfo != null && mOptionMenuInfo != null && mOptionMenuIndexInfo != null) {
                for (int i = 0; i < mOptionInfo.length; i++) {
                    for (int j = mOptionMenuInfo.size() - 1; j >= 0; j--) {
                        MenuItem mMenuItem = mOptionMenuInfo.getItem(j);
                        String nameString = mOptionMenuIndexInfo.get(mMenuItem.getItemId());
                        if (nameString != null && nameString.compareToIgnoreCase(mOptionInfo[i]) == 0) {
                            mMenuItem.setVisible(true);
                        }
                    }
                }
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is dropped before dispatch, except the card scanners' (8 and 9): their
        // handlers act on the scanner's own codes (0 cancelled, 1 scanned, 2 no camera, ...).
        if (resultCode != Activity.RESULT_OK && requestCode != 8 && requestCode != 9) {
            return;
        }

        switch (requestCode) {
            case 5: {
                // A picked image comes back either as a content URI or, with no URI, as a bitmap
                // in the "data" extra.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                    /*uri为null时从返回的data中读取图片内容*/
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = (Bitmap) extras.get("data");
                            // The bitmap is written to storage under a file name made from the
                            // millisecond clock and then used through a file URI.
                            String path = PicUtil.saveBitmapToSDCard(this, System.currentTimeMillis() + ".jpg", photo);
                            File file = new File(path);
                            uri = Uri.fromFile(file);
                        } else {
                            UIHelper.ToastMessage(this, "无法获取图片，请重新选择！");
                            return;
                        }
                    }
                    // There is no break after this block, so a request of 5 goes on into case 4
                    // and uploads the image just stored.
                    UploadPhotoManager.current().setOrigUri(uri);
                } else {
                    UIHelper.ToastMessage(this, "没有选中图片，请重新选择！");
                    return;
                }

            }
            case 4:
                UploadPhotoManager.current().uploadToolsPhoto();
                break;
            case 9:
                UploadPhotoManager.current().uploadBankCardData(data, resultCode);
                break;
            case 8:
                UploadPhotoManager.current().editIDCardData(data, resultCode);
                break;
            case 7:
                UploadPhotoManager.current().uploadLivenessData();
                break;

            default:
                break;
        }
    }

    /**
     * 权限回调函数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request ended with no answer, and it gets the same
        // refusal toast as a denial.
        if (grantResults.length == 0) {
            UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
        } else {
            if (requestCode == 2) {
                // Only the first grant result is checked; codes 2, 3 and 4 then start the camera,
                // the image picker or the tools flow in UploadPhotoManager.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UploadPhotoManager.current().startActionCamera();
                } else {
                    UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
                }
            } else if (requestCode == 3) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UploadPhotoManager.current().startImagePick();
                } else {
                    UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
                }
            } else if (requestCode == 4) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UploadPhotoManager.current().startTools();
                } else {
                    UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A web page that can still step back in its own history consumes the key; otherwise
            // the activity finishes, and the key is also passed to the superclass.
            if (onBack()) {
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean onBack() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // goBack receives a runnable that finishes the activity, and the chart page returns false,
        // so back there always closes.
        if (mCurrentPage == 0) {
            return vF9WebView.goBack(true, runnable);
        } else if (mCurrentPage == 2) {
            return vInfoWebView.goBack(true, runnable);
        }
        return false;
    }

    /*-------重写onCreateOptionsMenu 不使用默认Menu Index--------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu fields and both index tables are set up from this one Menu, so the custom-menu
        // and menu-state listeners need this to have run before they are called.
        mOptionMenuIndexF9 = new Hashtable<>();
        mOptionMenuF9 = menu;

        mOptionMenuIndexInfo = new Hashtable<>();
        mOptionMenuInfo = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sec_chart_menu, menu);

        //隐藏菜单项并登记名称索引
        for (int i = menu.size() - 1; i >= 0; i--) {
            final int curID = menu.getItem(i).getItemId();

            switch (curID) {
                case R.id.sec_action_capture: {
                    menu.getItem(i).setVisible(false);   //图表截屏
                    mOptionMenuIndexF9.put(curID, "screenCapture");
                    mOptionMenuIndexInfo.put(curID, "screenCapture");
                    break;
                }
                case R.id.sec_action_share: {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        menu.getItem(i).setVisible(false);
                    } else {
                        menu.getItem(i).setVisible(true);
                    }
                    mOptionMenuIndexF9.put(curID, "share");
                    mOptionMenuIndexInfo.put(curID, "share");
                    break;
                }
                case android.R.id.home: {
                    menu.getItem(i).setVisible(false);
                    mOptionMenuIndexF9.put(curID, "home");
                    mOptionMenuIndexInfo.put(curID, "home");
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;

        int id = item.getItemId();

        switch (id) {
            case R.id.sec_action_capture:
                if (mCurrentPage == 0) {
                    vF9WebView.onJsEvent("screenCapture", "");
                } else if (mCurrentPage == 2) {
                    vInfoWebView.onJsEvent("screenCapture", "");
                }
                break;
            case R.id.sec_action_share:
                if (mCurrentPage == 0) {
                    vF9WebView.onJsEvent("share", "");
                } else if (mCurrentPage == 2) {
                    vInfoWebView.onJsEvent("share", "");
                }
                break;
            case R.id.sec_action_more:
                break;
            case R.id.sec_action_addelement:
                // Adds this security, by its beta code, to the current sector, with no response
                // handler.
                String sectorGuid = MyOptionsSectorMgr.current().GetCurrentSectorID();
                RankHTTPClient.RequestAddSectorElement(((
                        AppContext) getApplication()).getContextInfo(), sectorGuid, mBetaCode, null);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void Close() {
        finish();
    }

    /**
     * Only callbacks beginning with "custom_" are accepted. Each becomes an item in group 0 with
     * the next shared id, ordered by jsPriority and titled jsName, and its callback name is stored
     * under that id.
     */
    private BTWebView.OnAddCustomOptionMenuListener webOnAddCustomOptionMenuListener = new BTWebView.OnAddCustomOptionMenuListener() {
        @Override
        public void addCustomMenu(String jsName, String jsIcon, int jsPriority, String jsCallbackFunc) {
            if (jsCallbackFunc != null && jsCallbackFunc.startsWith("custom_")) {
                mOptionMenuIndexF9.put(mCustomOptionMenuId, jsCallbackFunc);
                mOptionMenuF9.add(0, mCustomOptionMenuId++, jsPriority, jsName);
            }
        }
    };

    private BTWebView.OnAddCustomOptionMenuListener infoOnAddCustomOptionMenuListener = new BTWebView.OnAddCustomOptionMenuListener() {
        @Override
        public void addCustomMenu(String jsName, String jsIcon, int jsPriority, String jsCallbackFunc) {
            if (jsCallbackFunc != null && jsCallbackFunc.startsWith("custom_")) {
                // Uses the same shared counter as the F9 listener, so ids from the info page
                // continue where F9 left off.
                mOptionMenuIndexInfo.put(mCustomOptionMenuId, jsCallbackFunc);
                mOptionMenuInfo.add(0, mCustomOptionMenuId++, jsPriority, jsName);
            }
        }
    };

    private BTWebView.OnSetMenuItemStateListener webOnSetMenuItemStateListener = new BTWebView.OnSetMenuItemStateListener() {
        @Override
        public void setMenuState(boolean bNativeMenu, String[] strArray) {
            // The title is reset on every call, but names are recorded and visibility changed only
            // while page 0 is the one showing.
            headTitle.setText(viewPagerAdapter.titles[mCurrentPage]);
            if (mCurrentPage == 0 && mOptionMenuF9 != null) {
                // The reported names are added to the remembered list whether they are being shown
                // or hidden, and bNativeMenu then sets the visibility of each matching item.
                mOptionF9 = AddMenuState(strArray, mOptionF9);
                for (int i = 0; i < strArray.length; i++) {
                    for (int j = mOptionMenuF9.size() - 1; j >= 0; j--) {
                        MenuItem mMenuItem = mOptionMenuF9.getItem(j);
                        String nameString = mOptionMenuIndexF9.get(mMenuItem.getItemId());
                        if (nameString != null && nameString.compareToIgnoreCase(strArray[i]) == 0) {
                            mMenuItem.setVisible(bNativeMenu);
                        }
                    }
                }
            }
        }

        // Returns a new array with the newly reported names first and the remembered ones after.
        // For example, {"share"} plus {"screenCapture"} gives {"share", "screenCapture"}.
        // Duplicates are kept, and with nothing remembered the incoming array itself is returned.
        // reported must not be null.
        private String[] AddMenuState(String[] reported, String[] remembered) {
            if (remembered != null) {
                int menusLength = reported.length;
                int destLength = remembered.length;
                final String[] newMenus = new String[menusLength + destLength];
                for (int i = 0; i < reported.length; i++) {
                    newMenus[i] = reported[i];
                }
                for (int j = 0; j < remembered.length; j++) {
                    newMenus[menusLength + j] = remembered[j];
                }
                return newMenus;
            }
            return reported;
        }
    };

    private BTWebView.OnSetMenuItemStateListener infoOnSetMenuItemStateListener = new BTWebView.OnSetMenuItemStateListener() {
        @Override
        public void setMenuState(boolean bNativeMenu, String[] strArray) {
            // Same steps as the F9 listener, but limited to page 2, with the info menu, index
            // table and name array.
            headTitle.setText(viewPagerAdapter.titles[mCurrentPage]);
            if (mCurrentPage == 2 && mOptionMenuInfo != null) {
                mOptionInfo = AddMenuState(strArray, mOptionInfo);
                for (int i = 0; i < strArray.length; i++) {
                    for (int j = mOptionMenuInfo.size() - 1; j >= 0; j--) {
                        MenuItem mMenuItem = mOptionMenuInfo.getItem(j);
                        String nameString = mOptionMenuIndexInfo.get(mMenuItem.getItemId());
                        if (nameString != null && nameString.compareToIgnoreCase(strArray[i]) == 0) {
                            mMenuItem.setVisible(bNativeMenu);
                        }
                    }
                }
            }
        }

        // Builds the same joined array as the F9 helper: reported names first, then the remembered
        // ones, with duplicates kept. If nothing is remembered, reported is returned as it is.
        private String[] AddMenuState(String[] reported, String[] remembered) {
            if (remembered != null) {
                int menusLength = reported.length;
                int destLength = remembered.length;
                final String[] newMenus = new String[menusLength + destLength];
                for (int i = 0; i < reported.length; i++) {
                    newMenus[i] = reported[i];
                }
                for (int j = 0; j < remembered.length; j++) {
                    newMenus[menusLength + j] = remembered[j];
                }
                return newMenus;
            }
            return reported;
        }
    };

    private IBTApiListener f9IbtApiListener = new IBTApiListener() {
        @Override
        public boolean onCall(BTWebView webView, String cmd, Hashtable<String, String> params) {
            try {
                if (TextUtils.isEmpty(cmd) == false) {
                    if (cmd.compareToIgnoreCase("close") == 0) {
                        Close();
                        return true;
                    } else if (cmd.compareToIgnoreCase("refreshFP") == 0) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    @Override
    protected void statOnResume() {
        // Starts the statistics page "FundDiagnose", which statOnPause ends.
        StatWrapper.onPageStart(this, "FundDiagnose");
    }

    @Override
    protected void statOnPause() {
        // Each web view is told its page ended before the activity-level statistics page is
        // closed.
        vF9WebView.onPageEnd();
        if (!mIsFM) {
            vInfoWebView.onPageEnd();
        }

        StatWrapper.onPageEnd(this, "FundDiagnose");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Selection is checked by comparing the clicked item's title with the text added below;
        // the listener saves the image at saveImgUrl in the background.
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle() == "保存到相册") {
                    new ImageSaver(getBaseContext()).execute(saveImgUrl);
                } else {
                    return false;
                }
                return true;
            }
        };
        if (v instanceof BTWebView) {
            WebView webView = ((BTWebView) v).getWebView();
            // Only a plain image or an image inside a link adds the save item; other hit types
            // leave the menu as the superclass built it.
            WebView.HitTestResult result = webView.getHitTestResult();
            if (null == result)
                return;
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE ||
                    type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 选中的是图片
                saveImgUrl = result.getExtra();
                // The item id is the web view's view id, and the image address comes from the hit
                // result's extra.
                menu.add(0, webView.getId(), 0, "保存到相册")
                        .setOnMenuItemClickListener(handler);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The info web view's state is saved and restored only when it exists, which is outside FM
        // mode.
        vF9WebView.onSaveInstanceState(outState);
        if (!mIsFM) {
            vInfoWebView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        vF9WebView.onRestoreInstanceState(savedInstanceState);
        if (!mIsFM) {
            vInfoWebView.onRestoreInstanceState(savedInstanceState);
        }
    }
}
