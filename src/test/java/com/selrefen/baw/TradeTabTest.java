/*
 * Checks the trade tab of the main screen. Its web view loads a rank page whose wxInfo query value
 * is URL-encoded JSON carrying the user's internal id. Page reports of which page is showing
 * decide where the back key goes. pageCall feeds one bridge call straight to the chrome client's
 * page-to-Java handler. A second test checks that the trade footer button is gone for the "plain"
 * login.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.InjectedChromeClient;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;

public class TradeTabTest extends AppTestBase {

    @Test
    public void tradeTabLoadsTheRankPageAndBackGoesBackInIt() throws Exception {
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_trade).performClick();
        BTWebView web = main.findViewById(R.id.tradeBTWebView);
        String url = shadowOf(web.getWebView()).getLastLoadedUrl();
        String prefix = "https://127.0.0.1:18443/Trade/Rank.aspx?appType=1&wxInfo=";
        assertTrue(url, url.startsWith(prefix));
        // Everything after the prefix is URL-decoded and parsed as JSON, and its CId must equal
        // the logged-in user's internal id.
        JSONObject wxInfo = new JSONObject(URLDecoder.decode(url.substring(prefix.length()), "UTF-8"));
        assertEquals(((AppContext) main.getApplication()).getContextInfo().getInternalUserID(), wxInfo.getInt("CId"));

        // the page reports each page it shows; back then loads the one before
        pageCall(web, "call", "onApiConfig", "pathName=rank&path=" + java.net.URLEncoder.encode(url, "UTF-8"));
        pageCall(web, "call", "onApiConfig", "pathName=buy&path=https%3A%2F%2F127.0.0.1%3A18443%2FTrade%2FBuy.aspx");
        // After rank and then buy have been reported, back is handled (it returns true) and
        // reloads the rank url instead of leaving the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(url, shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void tradeTabIsHiddenWithoutTradeFlag() {
        Login login = login("plain", "123456");
        waitFor(login::isFinishing);
        Main main = next(Main.class);
        assertEquals(View.GONE, main.findViewById(R.id.main_footbar_trade).getVisibility());
    }

    /** Makes the bridge call API.method(args...) the way a page does (a function argument is {"_cb":id}). */
    static void pageCall(BTWebView web, String method, Object... args) throws Exception {
        InjectedChromeClient client = (InjectedChromeClient) shadowOf(web.getWebView()).getWebChromeClient();
        // Builds {"method":...,"args":[...]}, the same call shape a page sends, and the handler's
        // reply must carry code 0.
        String call = new JSONObject().put("method", method).put("args", new JSONArray(args)).toString();
        assertEquals(0, new JSONObject(client.getJsCallJava().fromPage(web, call)).getInt("code"));
        // Idling the main looper runs whatever the bridge posted, so callers can assert straight
        // after the call.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
