/*
 * Tests the customer tab of Main after a login. Simulated page calls through pageCall stand in for
 * the tab's web page. The checks cover how the native header answers them: the plus popup menu,
 * the group title and the search button. The menu reference returned by openPlusMenu stays live,
 * so later page calls are read from that same Menu.
 */
package com.selrefen.baw;

import static com.selrefen.baw.TradeTabTest.pageCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.PopupMenu;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.ui.FPCustTitle;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.PopupWeb;

public class CustomerTabTest extends AppTestBase {

    @Test
    public void customerPageFillsTheMenuAndTitleAndSearchOpensCustQuery() throws Exception {
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_fp).performClick();
        BTWebView web = main.findViewById(R.id.webViewFP);
        // Shows that the tab loads its page as soon as the footer button selects it.
        assertEquals("http://127.0.0.1:18080/Beta.Weixin/Assets/CustList.aspx?appType=1&CId=1001",
                shadowOf(web.getWebView()).getLastLoadedUrl());

        // The _cb value 7 is the callback id that comes back in the javascript URL checked after
        // the menu click.
        pageCall(web, "addCustomOptionMenu", "新增客户", "add", 1, "custom_addCust", new JSONObject().put("_cb", 7));
        Menu menu = openPlusMenu(main);
        assertEquals(1, menu.size());
        assertEquals("新增客户", menu.getItem(0).getTitle().toString());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(0));
        assertEquals("javascript:API._callback(7,true,[]);", shadowOf(web.getWebView()).getLastLoadedUrl());

        // The title must follow the group marked selected, not the first in the list.
        String groups = "[{\"name\":\"全部客户\",\"key\":\"0\"},{\"name\":\"重要客户\",\"key\":\"1\",\"selected\":true}]";
        pageCall(web, "call", "refreshCustGroup", "groups=" + URLEncoder.encode(groups, "UTF-8"));
        assertEquals("重要客户", ((FPCustTitle) main.findViewById(R.id.fp_head_title)).getTextView().getText().toString());

        main.findViewById(R.id.fp_head_search).performClick();
        PopupWeb query = next(PopupWeb.class);
        assertEquals("http://127.0.0.1:18080/Beta.Weixin/Assets/CustQuery.aspx?appType=1&CId=1001",
                shadowOf(((BTWebView) query.findViewById(R.id.webView)).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void menuTakesOnlyCustomItemsAndFollowsMenuStateAndReset() throws Exception {
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_fp).performClick();
        BTWebView web = main.findViewById(R.id.webViewFP);
        // The share item is dropped; only the custom_ keyed item reaches the menu, which the size
        // of 1 below confirms.
        pageCall(web, "addCustomOptionMenu", "分享", "add", 1, "share", new JSONObject().put("_cb", 1));
        pageCall(web, "addCustomOptionMenu", "新增客户", "add", 2, "custom_addCust", new JSONObject().put("_cb", 2));
        Menu menu = openPlusMenu(main);
        assertEquals(1, menu.size());
        // setMenuState finds the item by its key and toggles its visibility in place, without
        // rebuilding the menu.
        pageCall(web, "setMenuState", false, "custom_addCust");
        assertFalse(menu.getItem(0).isVisible());
        pageCall(web, "setMenuState", true, "custom_addCust");
        assertTrue(menu.getItem(0).isVisible());
        // resetAPIState clears every item added by the page, leaving the menu empty.
        pageCall(web, "call", "resetAPIState");
        assertEquals(0, menu.size());
    }

    /**
     * Reads Robolectric's latest popup, so this must run right after the click that opens the
     * menu.
     */
    private static Menu openPlusMenu(Main main) {
        main.findViewById(R.id.fp_head_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        return popup.getMenu();
    }
}
