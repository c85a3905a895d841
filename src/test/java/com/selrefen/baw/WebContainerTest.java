package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.InjectedChromeClient;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.PopupWeb;

public class WebContainerTest extends AppTestBase {

    /**
     * Every url built or asserted in these tests starts from this local server.
     */
    private static final String HOST = "http://127.0.0.1:18080";

    @Test
    public void newsOpensInPopupWebWithSessionAndThePageDrivesIt() throws Exception {
        PopupWeb popup = openNews();
        BTWebView web = popup.findViewById(R.id.webView);
        String url = shadowOf(web.getWebView()).getLastLoadedUrl();
        // The news url carries appType=1 and CId=1001. The session id travels in a beta.sessionid
        // request header rather than in the url.
        assertTrue(url, url.startsWith(HOST + "/Beta.HomeWeb/News/") && url.contains("appType=1") && url.contains("CId=1001"));
        AppContext app = (AppContext) popup.getApplication();
        assertEquals(app.getContextInfo().getSession().getSessionID(),
                shadowOf(web.getWebView()).getLastAdditionalHttpHeaders().get("beta.sessionid"));

        // A title the page reports through the chrome client becomes the popup's header text.
        chrome(web).onReceivedTitle(web.getWebView(), "三季度回顾");
        TextView title = popup.getActionBar().getCustomView().findViewById(R.id.popup_head_title);
        assertEquals("三季度回顾", title.getText().toString());

        page(web, "openWeb", HOST + "/Beta.HomeWeb/News/2.aspx?From=Page", "债券");
        Intent intent = started(PopupWeb.class);
        assertEquals(HOST + "/Beta.HomeWeb/News/2.aspx?From=Page", intent.getStringExtra("url"));
        assertEquals("债券", intent.getStringExtra("title"));
        page(web, "open", "90045", "");
        assertTrue(started(PopupWeb.class).getStringExtra("url").contains("/OnlineLearning/OnlineIndex.aspx"));

        // Closing through the left header button finishes the popup and broadcasts a "PopupWeb"
        // action with optiontype 0.
        popup.getActionBar().getCustomView().findViewById(R.id.left_btn).performClick();
        assertTrue(popup.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent closed = sent.get(sent.size() - 1);
        assertEquals("PopupWeb", closed.getAction());
        assertEquals(0, closed.getIntExtra("optiontype", -1));
    }

    @Test
    public void apiUrlsCommandsAndOpenArgsKeepCaseAndEquals() throws Exception {
        PopupWeb popup = openNews();
        BTWebView web = popup.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web.getWebView()).getWebViewClient();

        client.shouldInterceptRequest(web.getWebView(), "api://clipboard/?clipText=Hello%20World");
        ClipboardManager clip = (ClipboardManager) popup.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello World", clip.getText().toString());

        // The openWeb url keeps its own "?Id=B", and only "&title=T" splits off as another
        // parameter.
        client.shouldInterceptRequest(web.getWebView(), "api://openWeb/?url=" + HOST + "/News/A.aspx?Id=B&title=T");
        assertEquals(HOST + "/News/A.aspx?Id=B", started(PopupWeb.class).getStringExtra("url"));

        // A command url on the same host runs module 90022 with its url-encoded url parameter. The
        // start happens only after the looper is idled.
        client.shouldInterceptRequest(web.getWebView(), HOST + "/go.aspx?c=!command?moduleId=90022&url="
                + "http%3A%2F%2F127.0.0.1%3A18080%2FNews%2FC.aspx%3FId%3DD");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOST + "/News/C.aspx?Id=D", started(PopupWeb.class).getStringExtra("url"));
        client.shouldInterceptRequest(web.getWebView(), "http://127.0.0.2/go.aspx?c=!command?moduleId=90022&url=x");
        shadowOf(Looper.getMainLooper()).idle();
        SplashTest.assertNoneStarted(PopupWeb.class); // another site's address runs no command

        // The open args keep the "=" and "?" inside the url value, so "url=…/E.aspx?Id=F" reaches
        // the popup whole.
        page(web, "open", "90022", "url=" + HOST + "/News/E.aspx?Id=F");
        assertEquals(HOST + "/News/E.aspx?Id=F", started(PopupWeb.class).getStringExtra("url"));
    }

    @Test
    public void backAsksThePageBeforeClosing() {
        PopupWeb popup = openNews();
        BTWebView web = popup.findViewById(R.id.webView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Back is handled by running a page script that carries a callId. The page answers through
        // an alert whose JSON names that callId and a result.
        assertTrue(popup.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        chrome(web).onJsAlert(web.getWebView(), "", "{\"callId\":\"" + scriptCallId(web) + "\",\"result\":true}",
                new JsResult(r -> { }));
        // A true result keeps the popup open, and the false answer below lets it finish.
        assertFalse(popup.isFinishing());

        assertTrue(popup.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        chrome(web).onJsAlert(web.getWebView(), "", "{\"callId\":\"" + scriptCallId(web) + "\",\"result\":false}",
                new JsResult(r -> { }));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void btrsResourcesAreServedLocallyAndAFailedPageShowsTheErrorPage() throws Exception {
        PopupWeb popup = openNews();
        BTWebView web = popup.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web.getWebView()).getWebViewClient();

        WebResourceResponse local = client.shouldInterceptRequest(web.getWebView(), "bt-rs://local/placeholder.js");
        assertEquals("application/javascript", local.getMimeType());
        assertTrue(text(local.getData()).startsWith("// bt-rs placeholder"));
        assertNotNull(client.shouldInterceptRequest(web.getWebView(),
                HOST + "/lib.js?_btrs=bt-rs%3A%2F%2Flocal%2Fplaceholder.js"));
        assertNull(client.shouldInterceptRequest(web.getWebView(), "bt-rs://local/missing.js"));

        String url = web.getWebView().getUrl();
        // Error code -2 and its description are passed in, and the error page loaded as data must
        // show the failed url, the code and the description.
        client.onReceivedError(web.getWebView(), -2, "net::ERR_NAME_NOT_RESOLVED", url);
        String shown = shadowOf(web.getWebView()).getLastLoadData().data;
        assertTrue(shown, shown.contains("页面加载失败：" + url) && shown.contains("-2") && shown.contains("ERR_NAME_NOT_RESOLVED"));
    }

    @Test
    public void pageShowsAndAddsOptionMenuItemsThatFireItsEvents() throws Exception {
        PopupWeb popup = openNews();
        BTWebView web = popup.findViewById(R.id.webView);
        Menu menu = new RoboMenu(popup);
        // Idles so anything posted while creating the menu has run before share is checked as
        // hidden.
        popup.onCreateOptionsMenu(menu);
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem share = menu.findItem(R.id.action_share);
        assertFalse(share.isVisible());

        // setMenuState takes a flag and a comma-separated list of menu item names.
        page(web, "setMenuState", true, "share,screenCapture");
        assertTrue(share.isVisible() && menu.findItem(R.id.action_capture).isVisible());
        // on registers callback 4 for the share item, and selecting the item answers that callback
        // with true as its first argument.
        page(web, "on", "share", callback(4));
        popup.onOptionsItemSelected(share);
        assertTrue(lastScript(web).startsWith("javascript:API._callback(4,true,"));

        // The custom item is added as the last menu item, and resetAPIState removes it again.
        page(web, "addCustomOptionMenu", "收藏", "add", 1, "custom_fav", callback(5));
        MenuItem fav = menu.getItem(menu.size() - 1);
        assertEquals("收藏", fav.getTitle().toString());
        popup.onOptionsItemSelected(fav);
        assertTrue(lastScript(web).startsWith("javascript:API._callback(5,true,"));
        page(web, "call", "resetAPIState");
        assertNull(menu.findItem(fav.getItemId()));
    }

    /** Logs in and opens the first news item of the home page, as a user would. */
    static PopupWeb openNews() {
        Main main = loginToMain();
        ListView news = main.findViewById(R.id.home_news_list);
        // The news adapter is filled later, so the test waits for at least one item before
        // clicking the first.
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        news.performItemClick(null, 0, 0);
        return next(PopupWeb.class);
    }

    static InjectedChromeClient chrome(BTWebView web) {
        return (InjectedChromeClient) shadowOf(web.getWebView()).getWebChromeClient();
    }

    /** Calls API.method(args...) as the page's script does (a prompt the chrome client answers). */
    static void page(BTWebView web, String method, Object... args) throws Exception {
        String call = new JSONObject().put("method", method).put("args", new JSONArray(args)).toString();
        JsPromptResult result = new JsPromptResult(r -> { });
        // The call goes in as the prompt message with "bt-api" as the default value. The hook must
        // handle it (return true) and answer JSON with code 0, and the raw answer becomes the
        // failure message.
        assertTrue(chrome(web).onJsPrompt(web.getWebView(), "", call, "bt-api", result));
        assertEquals(result.getStringResult(), 0, new JSONObject(result.getStringResult()).getInt("code"));
        // Runs what the call posted to the main looper so callers can assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page function passed to the API: the bridge sends it as {"_cb":id}. */
    static JSONObject callback(int id) throws Exception {
        return new JSONObject().put("_cb", id);
    }

    static String lastScript(BTWebView web) {
        // Answers to the page are loaded as javascript: URLs, so the last loaded URL is the last
        // script the app ran.
        return shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    /** The arguments the app passed to the page's callback id, as the script it ran shows them. */
    static JSONArray callbackArgs(BTWebView web, int id) throws Exception {
        String script = lastScript(web);
        String head = "javascript:API._callback(" + id + ",";
        assertTrue(script, script.startsWith(head));
        // The array runs from the first '[' after the id up to two characters before the end of
        // the script. In "API._callback(4,true,[...", for example, the leading true is skipped.
        return new JSONArray(script.substring(script.indexOf('[', head.length()), script.length() - 2));
    }

    private static String scriptCallId(BTWebView web) {
        // Finds the callId:'digits' that the back-key script passes, so the alert answer can name
        // it.
        Matcher m = Pattern.compile("callId:'(\\d+)'").matcher(lastScript(web));
        assertTrue(lastScript(web), m.find());
        return m.group(1);
    }

    private static String text(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
