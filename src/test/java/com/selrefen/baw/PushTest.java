/*
 * Tests push handling. The push service's client id must match the one kept in the igexin
 * preferences and in AppContext. A Type 1 payload posts a notification whose tap opens MessageBox
 * with the content and sends ReceivedMsg for user 1001 and message m1. A Type 2 payload with a Url
 * makes Main request NewMsgCount; its notification opens that page in PopupWeb and sends a
 * receipt. Backend requests are checked through SplashTest.serverMark and serverSince, with a mark
 * taken just before each action.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.igexin.sdk.PushManager;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MessageBox;
import com.selrefen.baw.ui.PopupWeb;

/** J16: push client id, type-1 message notifications, page notifications, and Main's receiver. */
public class PushTest extends AppTestBase {

    /** The activities the newest notification starts when tapped, the shown one last. */
    private static List<Intent> tapLatestNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertTrue("a notification was posted", !all.isEmpty());
        // The newest notification is the last one in the shadow's list.
        Notification n = all.get(all.size() - 1);
        return Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
    }

    private static boolean hasTitle(View view, String text) {
        // EditText is excluded because the message body field holds the same text, and only a
        // header title should match.
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasTitle(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clientIdFromThePushServiceIsStored() {
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        login.windowFocusChanged(true);
        // The client id arrives asynchronously, so the test waits until it is non-empty before
        // reading the preference.
        waitFor(() -> !((AppContext) login.get().getApplication()).getGetuiClientID().isEmpty());
        String id = login.get().getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("clientid", null);
        assertEquals(id, ((AppContext) login.get().getApplication()).getGetuiClientID());
    }

    @Test
    public void typeOneMessageOpensMessageBoxAndReportsReceipt() {
        Main main = loginToMain();
        PushManager.sendPayload(main, "{\"Type\":1,\"Title\":\"通知\",\"Content\":\"系统维护通知\",\"MessageID\":\"m1\"}", "t1", "m1");
        waitFor(() -> !shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        List<Intent> opened = tapLatestNotification(main);
        Intent box = opened.get(opened.size() - 1);
        assertEquals(MessageBox.class.getName(), box.getComponent().getClassName());
        // The mark is taken before MessageBox is built, so the receipt pattern can only match
        // requests made after it.
        int mark = SplashTest.serverMark();
        MessageBox shown = Robolectric.buildActivity(MessageBox.class, box).setup().get();
        assertEquals("系统维护通知", ((EditText) shown.findViewById(R.id.msg_content)).getText().toString());
        assertTrue("the title in the header", hasTitle(shown.getWindow().getDecorView(), "系统维护通知"));
        // (?s) lets .* cross line breaks, and ReceivedMsg, 1001 and m1 have to appear in that
        // order.
        waitFor(() -> SplashTest.serverSince(mark).matches("(?s).*ReceivedMsg.*1001.*m1.*"));
    }

    @Test
    public void pageMessageReachesMainAndItsNotificationOpensThePage() {
        int start = SplashTest.serverMark();
        Main main = loginToMain();
        // The NewMsgCount request from login is awaited first, so the next mark only sees the one
        // the push causes.
        waitFor(() -> SplashTest.serverSince(start).contains("NewMsgCount"));
        int mark = SplashTest.serverMark();
        PushManager.sendPayload(main, "{\"Type\":2,\"Title\":\"理财节活动\",\"Content\":\"多款产品费率优惠\","
                + "\"Url\":\"http://127.0.0.1:18080/Beta.HomeWeb/Ad/Spring.aspx\",\"MessageID\":\"m5\"}", "t2", "m5");
        waitFor(() -> SplashTest.serverSince(mark).contains("NewMsgCount"));

        List<Intent> opened = tapLatestNotification(main);
        Intent page = opened.get(opened.size() - 1);
        // The saved intent is resolved through the package manager, so its target activity can be
        // compared by class name.
        page.setComponent(page.resolveActivity(main.getPackageManager()));
        assertEquals(PopupWeb.class.getName(), page.getComponent().getClassName());
        PopupWeb web = Robolectric.buildActivity(PopupWeb.class, page).setup().get();
        assertTrue(SplashTest.loadedUrl(web).startsWith("http://127.0.0.1:18080/Beta.HomeWeb/Ad/Spring.aspx"));
        waitFor(() -> SplashTest.serverSince(mark).contains("ReceivedMsg"));

        while (nextIntent() != null) {
            // what Main and the page opened
        }
        // Main is built again from the first saved intent of the notification.
        Robolectric.buildActivity(Main.class, opened.get(0)).setup();
        // Restarting Main from that intent must not start the page's PopupWeb a second time.
        SplashTest.assertNoneStarted(PopupWeb.class);
    }
}
