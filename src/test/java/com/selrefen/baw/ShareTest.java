/*
 * Tests sharing that a page drives, and the Friends screen. WebContainerTest.openNews opens a
 * PopupWeb; page() calls the page's bridge with a method and arguments; callback ids register
 * replies that callbackArgs reads. A page share reports its platform through a registered event. A
 * page screenshot starts ShareImage with the page's share title, description and image file. Each
 * of its buttons then logs one share per platform. Friends shows the days left and an expiry text,
 * and a completed share raises the user's credit on the backend.
 */
package com.selrefen.baw;

import static com.selrefen.baw.WebContainerTest.callback;
import static com.selrefen.baw.WebContainerTest.callbackArgs;
import static com.selrefen.baw.WebContainerTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.ui.Friends;
import com.selrefen.baw.ui.PopupWeb;
import com.selrefen.baw.ui.ShareImage;

/**
 * Native graphics let the capture draw real pixels, so the screenshot file written for ShareImage
 * has content.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestBase {

    @Test
    public void screenshotOfAPageGoesToShareImageWithThePageShareDataAndToEachPlatform() throws Exception {
        PopupWeb popup = WebContainerTest.openNews();
        BTWebView web = popup.findViewById(R.id.webView);
        // Without a size and frame the page could not be drawn, so giveFrame runs before any
        // capture.
        giveFrame(web.getWebView());
        // Callback 1 listens for the shareSuccess event. The share below then reports its platform
        // as that callback's first argument.
        page(web, "on", "shareSuccess", callback(1));
        // The title and description given here must reappear as ShareImage's extras after the
        // screenshot.
        page(web, "share", "news", "http://127.0.0.1:18080/Beta.HomeWeb/News/1.aspx", "三季度回顾", "市场回顾与展望", "");
        assertEquals("Android_Wechat", callbackArgs(web, 1).getString(0));

        page(web, "screenCapture", callback(2));
        // The capture's reply is read, but not checked, before ShareImage's intent is taken.
        callbackArgs(web, 2);
        Intent intent = started(ShareImage.class);
        assertEquals("三季度回顾", intent.getStringExtra("title"));
        assertEquals("市场回顾与展望", intent.getStringExtra("desc"));
        assertTrue(new File(intent.getStringExtra("imgPath")).length() > 0);

        ShareImage share = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
        int[] buttons = {R.id.share_wxpy, R.id.share_pyq, R.id.share_wxsc, R.id.share_mail, R.id.share_sinaweibo,
                R.id.share_qq, R.id.share_qzone};
        // The log is cleared so that only entries from the seven clicks are read.
        ShadowLog.clear();
        for (int id : buttons) {
            share.findViewById(id).performClick();
        }
        List<String> shared = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
            assertTrue(item.msg, item.msg.contains("text=市场回顾与展望") && item.msg.contains("title=三季度回顾")
                    && item.msg.contains("imagePath=" + intent.getStringExtra("imgPath")));
            // Each message starts with "share to <platform>:". The name is cut from after that
            // prefix up to the first colon, so "share to QQ: ..." gives "QQ".
            shared.add(item.msg.substring("share to ".length(), item.msg.indexOf(':')));
        }
        // One entry per button, in the same order as the clicks.
        assertEquals(List.of("Wechat", "WechatMoments", "WechatFavorite", "Email", "SinaWeibo", "QQ", "QZone"), shared);
        assertTrue(share.isFinishing());
    }

    @Test
    public void friendsShowsTheDaysLeftAndACompletedShareAddsCredit() throws Exception {
        PopupWeb popup = WebContainerTest.openNews();
        // The page's open call with this module id starts Friends.
        page(popup.findViewById(R.id.webView), "open", "90027", "");
        Friends friends = next(Friends.class);
        // The expected count is the calendar-day difference from today to the user's valid date,
        // as the screen should show it.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2030-12-31"));
        assertEquals(String.valueOf(days), ((TextView) friends.findViewById(R.id.termNumber)).getText().toString());
        assertEquals("到期日：2030-12-31", ((TextView) friends.findViewById(R.id.termDate)).getText().toString());

        // Reading the credit itself adds 10, so later reads are compared against a count of reads,
        // not against a fixed value.
        int before = credit();
        friends.findViewById(R.id.getTerm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // asked[0] starts at 1 for the read that set before. Each poll reads first, then raises
        // the count. Without the share, the first poll returns before+10 but is checked against
        // before+20, and so on. Once the share's 10 is in, a read matches. It matches only when
        // exactly one extra 10 has arrived.
        int[] asked = {1};
        // each look adds 10 itself; the share's own 10 shows as one step more
        waitFor(() -> credit() == before + 10 * ++asked[0]);
    }

    @Test
    public void friendsShowsExpiredForAUserWithoutValidDate() {
        PopupWeb popup = WebContainerTest.openNews();
        ((AppContext) popup.getApplication()).getContextInfo().getUser().setValidDateTo(null);
        // With the valid date cleared, a fresh Friends must show zero days and the expired text.
        Friends friends = Robolectric.buildActivity(Friends.class).setup().get();
        assertEquals("0", ((TextView) friends.findViewById(R.id.termNumber)).getText().toString());
        assertEquals("到期日：已到期", ((TextView) friends.findViewById(R.id.termDate)).getText().toString());
    }

    /**
     * Robolectric's WebView keeps no size or frame (its engine would set them); set them as a device's engine does,
     * so that the page can be drawn for a capture.
     */
    private static void giveFrame(WebView view) throws Exception {
        // The WebView's private provider field is replaced below, keeping the original engine for
        // every call but one.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object engine = field.get(view);
        // PrivateAccess lets the delegate set the measured size and reach View's own setFrame,
        // which WebView hands to its provider.
        WebView.PrivateAccess access = view.new PrivateAccess();
        // The view delegate takes its measured size straight from the measure specs and keeps the
        // frame through View. Every other call returns false, 0 or null by return type.
        Object sizes = Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] {WebViewProvider.ViewDelegate.class},
                (p, m, a) -> {
                    if (m.getName().equals("onMeasure"))
                        access.setMeasuredDimension(MeasureSpec.getSize((Integer) a[0]), MeasureSpec.getSize((Integer) a[1]));
                    if (m.getName().equals("setFrame"))
                        return access.super_setFrame((Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]);
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
        // The new provider hands out that delegate and forwards every other method to the original
        // engine.
        field.set(view, Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] {WebViewProvider.class},
                (p, m, a) -> m.getName().equals("getViewDelegate") ? sizes : m.invoke(engine, a)));
        // Layout is requested and the looper idled for 100 ms, so the view is measured and framed
        // through the new delegate.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The user's credit on the backend (the backend's credit call itself adds 10). */
    private static int credit() {
        // The backend's credit endpoint for customer 1001 answers JSON whose Data field is the
        // credit.
        try (InputStream in = new URL("http://127.0.0.1:18080/AuthServer/UserCredit.aspx?cid=1001").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("Data");
        } catch (Exception e) {
            // Any failure becomes an unchecked AssertionError, so credit() can be used inside the
            // waitFor lambda.
            throw new AssertionError(e);
        }
    }
}
