/*
 * Tests for the message center, run as the user "plain": the unread badge, lists filtered by kind,
 * the detail page and its link, pages that open directly, marking everything read, and a failed
 * list request. Lists load in the background, so the tests wait for the expected row count before
 * reading the visible rows' read flags and titles. Rows are found by title, and the "mark all
 * read" button is found by its text through a walk of the view tree.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.selrefen.baw.bean.ServerItemInfo;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MessageCenterDetail;
import com.selrefen.baw.ui.MessageCenterMain;
import com.selrefen.baw.ui.PopupWeb;

/** Runs as the plain user, whose messages no other job's test marks. */
public class MessageCenterTest extends AppTestBase {

    @Test
    public void messagesByKindOpenAndAreMarkedReadOneByOneOrAll() {
        Main main = plainMain();
        ImageView badge = main.findViewById(R.id.tools_messagecenter);
        // The badge counts as showing unread messages once its drawable comes from
        // messagecenter_p.
        waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.messagecenter_p);
        badge.performClick();
        MessageCenterMain center = next(MessageCenterMain.class);
        ListView list = center.findViewById(R.id.listview);
        waitFor(() -> flags(list).size() == 3);
        assertEquals(List.of("未读", "未读", "未读"), flags(list));

        center.findViewById(R.id.msgcenter_product).performClick();
        waitFor(() -> flags(list).size() == 2);
        // The row is found by its title, so the order of rows does not matter.
        int row = titles(list).indexOf("产品周报");
        list.performItemClick(list.getChildAt(row), row, row);
        MessageCenterDetail detail = next(MessageCenterDetail.class);
        assertEquals("产品周报", ((TextView) detail.findViewById(R.id.mc_title)).getText().toString());
        assertEquals("本周关注产品的表现回顾。", ((TextView) detail.findViewById(R.id.mc_content)).getText().toString());
        detail.findViewById(R.id.mc_more).performClick();
        assertTrue(started().getStringExtra("url").endsWith("/Beta.HomeWeb/Ad/Weekly.aspx"));
        // Opening the detail marks that row as read in the list behind it.
        assertEquals("已读", flags(list).get(row));

        center.findViewById(R.id.msgcenter_trade).performClick();
        waitFor(() -> flags(list).size() == 2);
        // A trade message opens its page in PopupWeb directly, without the detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = started();
        assertEquals(PopupWeb.class.getName(), page.getComponent().getClassName());

        text(center.getWindow().getDecorView(), "一键已读").performClick();
        long clicked = System.currentTimeMillis();
        // The test waits two seconds of wall time so the requests to mark messages read can
        // finish.
        waitFor(() -> System.currentTimeMillis() > clicked + 2000);
        assertEquals(List.of("已读", "已读"), flags(list)); // each message once
        center.findViewById(R.id.msgcenter_public).performClick();
        waitFor(() -> flags(list).size() == 3);
        // The public list shows its messages as read too, so "mark all read" covers more than the
        // kind on screen.
        assertEquals(List.of("已读", "已读", "已读"), flags(list));
    }

    @Test
    public void aFailedListRequestClosesTheLoadingDialog() {
        Main main = plainMain();
        AppContext app = (AppContext) main.getApplication();
        // Pointing MessageWeb at port 1 on localhost makes the list request fail.
        app.getContextInfo().getServerList().getServerItems()
                .put("MessageWeb", new ServerItemInfo("MessageWeb", "127.0.0.1:1", 0, "", ""));
        main.findViewById(R.id.tools_messagecenter).performClick();
        next(MessageCenterMain.class);
        int before = ShadowDialog.getShownDialogs().size();
        // A dialog must be shown after the screen opens and then closed once the request fails.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > before && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Main plainMain() {
        Login login = login("plain", "123456");
        waitFor(login::isFinishing);
        return next(Main.class);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Only the rows the ListView has laid out are read, not every item in its adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> flags(ListView list) {
        return texts(list, R.id.mc_flag_image);
    }

    private static List<String> titles(ListView list) {
        return texts(list, R.id.mc_title);
    }

    /**
     * Searches the tree depth first and returns the first TextView whose text matches exactly, or
     * null if there is none.
     */
    private static View text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = text(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
