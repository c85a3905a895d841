/*
 * Builds a customer-list screen on demand: the first loadData call inflates a header with a search
 * button, an add button that opens a popup menu and a title tied to a web view, then loads a
 * customer list page into that web view. The page drives the popup menu through the listener
 * callbacks. It adds items whose api starts with "custom_", shows or hides items by api name, and
 * through onCall refreshes the title's groups or clears the custom items. Menu item ids map to api
 * strings in a shared Hashtable, and picking an item sends its api back to the page as a JS event.
 */
package com.selrefen.baw.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.IBTApiListener;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.utils.StatWrapper;

import java.util.Hashtable;

import org.json.JSONArray;

/**
 * NewApi lint is suppressed for the whole class; the one call marked by a runtime SDK check is
 * enableSlowWholeDocumentDraw.
 */
@SuppressLint("NewApi")
public class FPFrame extends LinearLayout implements IBTApiListener, BTWebView.OnSetMenuItemStateListener,
        BTWebView.OnAddCustomOptionMenuListener{

    private AppContext appContext;
    private BTWebView btWebView;
    private HeadButton moreButton;
    private HeadButton searchButton;
    private FPCustTitle title;
    private PopupMenu mOptionMenu;
    /**
     * Maps popup menu item ids to the api strings supplied by the page; a missing id means the
     * item carries no api.
     */
    private Hashtable<Integer, String> mOptionMenuIndex;
    /**
     * Next id for a custom menu item; it starts at 1 and only grows, so ids freed by resetAPIState
     * are not reused.
     */
    private int mCustomOptionMenuId = 1;
    private Context mContext;
    /**
     * Set before initView runs, so initialization happens at most once even if it fails partway.
     */
    private boolean mDataLoaded = false;

    public FPFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FPFrame(Context context) {
        super(context);
        mContext = context;
    }

    public FPFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * The context must be a BaseActivity, or the cast throws and only a crash report is sent.
     * Views found before a failure stay assigned.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null){
            UIHelper.sendAppCrashReport(context, "FPFrame initView error.inflater is null");
            return;
        }

        try {
            inflater.inflate(R.layout.frame_fp, this);
            appContext = (AppContext)(((BaseActivity)context).getApplication());

            btWebView = (BTWebView)findViewById(R.id.webViewFP);
            if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                // Runs only on Lollipop and later; the value returned by getWebView is discarded.
                btWebView.getWebView();
                WebView.enableSlowWholeDocumentDraw();
            }
            moreButton = (HeadButton)findViewById(R.id.fp_head_more);
            moreButton.setVisibilityEx(1);
            moreButton.setBackgroundResource(R.drawable.add);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StatWrapper.onEvent(mContext, "FPCust", "onMenuClick--添加客户");
                        // mOptionMenu is assigned further down in initView, before the user can
                        // tap the button.
                        mOptionMenu.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            mOptionMenu = new PopupMenu(context, moreButton);
            mOptionMenuIndex = new Hashtable<Integer, String>();
            mOptionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean handled = false;
                    try {
                        StatWrapper.onEvent(mContext, "FPCust", "onMenuItem--菜单点击");
                        int menuID = item.getItemId();
                        // An item with no mapped api sends nothing but still counts as handled.
                        String api = mOptionMenuIndex.get(menuID);
                        if(api != null) {
                            btWebView.onJsEvent(api);
                        }
                        handled = true;
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    return handled;
                }
            });

            title = (FPCustTitle)findViewById(R.id.fp_head_title);
            title.setWebView(btWebView);
            searchButton = (HeadButton)findViewById(R.id.fp_head_search);
            searchButton.setVisibilityEx(1);
            searchButton.setBackgroundResource(R.drawable.frame_icon_search);
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StatWrapper.onEvent(mContext, "FPCust", "onCustSearch--客户搜索");
                        Hashtable<String, String> args = new Hashtable<String, String>();
                        // The search page URL embeds the internal user id as a decimal number, so
                        // id 42 gives "...CustQuery.aspx?appType=1&CId=42".
                        args.put("url", appContext.GetUrlWithServer("WeixinWeb",
                                String.format("/Beta.Weixin/Assets/CustQuery.aspx?appType=1&CId=%d",
                                        appContext.getContextInfo().getInternalUserID())));
                        args.put("title", "客户搜索");
                        appContext.getContextInfo().getCmdProcesserGlobal()
                                .CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web,
                                        args, appContext);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            // This check comes after the buttons are wired. With a null appContext the header is
            // still shown, but no page listeners are registered and no URL is loaded.
            if(appContext == null) {
                UIHelper.sendAppCrashReport(context, "FPFrame initView error.appContext is null");
                return;
            }

            // The listeners are registered before loadUrl, so callbacks the page makes while
            // loading reach this frame.
            btWebView.setOnSetMenuItemStateListener(this);
            btWebView.setOnAddCustomOptionMenuListener(this);
            btWebView.addApiListener(this);
            String fpUrl = appContext.GetUrlWithServer("WeixinWeb",
                    String.format("/Beta.Weixin/Assets/CustList.aspx?appType=1&CId=%d",
                            appContext.getContextInfo().getInternalUserID()));
            btWebView.loadUrl(fpUrl);
        }
        catch(Exception ex) {
            UIHelper.sendAppCrashReport(context, "Home.initView error." + ex.toString());
        }
    }

    @Override
    public void addCustomMenu(String title, String icon, int sort, String api) {
        // Only apis prefixed "custom_" become menu items; other values are ignored. The first
        // accepted item gets id 1 and the next gets id 2, and sort sets the item's order.
        if(api != null && api.startsWith("custom_")) {
            mOptionMenuIndex.put(mCustomOptionMenuId, api);
            Menu menu = mOptionMenu.getMenu();
            MenuItem mi = menu.add(Menu.NONE, mCustomOptionMenuId++, sort, title);
            // The icon is looked up by drawable name in the app package. A result of 0 means no
            // such drawable, and the item is left without an icon.
            int iconId = getResources().getIdentifier(icon, "drawable", "com.selrefen.baw");
            if(iconId > 0){
                mi.setIcon(iconId);
            }
        }
    }

    @Override
    public boolean onCall(BTWebView view, String function, Hashtable<String, String> args) {
        boolean handled = false;
        if(TextUtils.isEmpty(function) == false){
            try {
                // Function names are compared case-insensitively. The "groups" arg must be JSON
                // array text; malformed or missing text throws, and the catch returns false.
                if (function.compareToIgnoreCase("refreshCustGroup") == 0) {
                    JSONArray groups = new JSONArray(args.get("groups"));
                    title.refreshGroup(groups);
                    handled = true;
                }
                else if (function.compareToIgnoreCase("resetAPIState") == 0){
                    Menu menu = mOptionMenu.getMenu();
                    int cnt = menu.size();
                    // Walks backwards so that removing an item does not shift the indices still to
                    // be visited.
                    for (int i = cnt - 1; i >= 0; i--)
                    {
                        MenuItem item = menu.getItem(i);
                        Integer itemId = item.getItemId();
                        String api = mOptionMenuIndex.get(itemId);
                        // Only custom items are removed, from both the map and the menu; items
                        // with no mapped api stay.
                        if (!TextUtils.isEmpty(api) && api.startsWith("custom_"))
                        {
                            mOptionMenuIndex.remove(itemId);
                            menu.removeItem(itemId);
                        }
                    }
                    handled = true;
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public void setMenuState(boolean enable, String[] apiList) {
        Menu menu = mOptionMenu.getMenu();
        // For each requested api, every menu item is checked with a case-insensitive match.
        // Matching items are hidden or shown, never removed.
        for (int i = 0; i < apiList.length; i++) {
            for(int j = menu.size() - 1; j>=0; j--) {
                MenuItem item = menu.getItem(j);
                String api = mOptionMenuIndex.get(item.getItemId());
                if (api != null && api.compareToIgnoreCase(apiList[i]) == 0) {
                    item.setVisible(enable);
                }
            }
        }
    }

    /**
     * The first call inflates the views and loads the page; later calls do nothing.
     */
    public void loadData(){
        if(!mDataLoaded) {
            mDataLoaded = true;
            initView(this.getContext());
        }
    }

    /**
     * btWebView is assigned only by initView, so this works only after loadData has run.
     */
    public void refresh(){
        btWebView.getWebView().reload();
    }

    public BTWebView getWebView(){
        return btWebView;
    }
}
