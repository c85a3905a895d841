/*
 * Drives the theme-fund screens from the home page. The test opens the theme list and switches its
 * sort twice, each time waiting until the rows are refilled in the new order. It then opens one
 * theme's detail screen and one of that theme's funds. The column helper reads one text view from
 * every shown row, and descending turns those texts into numbers to check the order. waitFor polls
 * both helpers until they hold, because the rows arrive after the screen has opened.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.selrefen.baw.ui.SecurityViews;
import com.selrefen.baw.ui.TopicFundDetail;
import com.selrefen.baw.ui.TopicFundList;

public class TopicFundTest extends AppTestBase {

    @Test
    public void themesSortByRiseOrScoreAndAThemeShowsItsTextAndFunds() {
        loginToMain().findViewById(R.id.home_fast1).performClick();
        TopicFundList themes = next(TopicFundList.class);
        ListView list = themes.findViewById(R.id.topicfund_list);
        // The list fills after the screen opens, so the steps below rely on waiting here until all
        // three rows are shown.
        waitFor(() -> list.getChildCount() == 3);

        themes.findViewById(R.id.topicfund_month).performClick();
        // Each sort waits on the first row's title changing as well as on the order, so a list
        // still showing the previous sort cannot pass just because it happens to be descending.
        waitFor(() -> column(list, R.id.topicfund_yearrate_title).get(0).equals("近三月")
                && descending(column(list, R.id.topicfund_yearrate)));
        themes.findViewById(R.id.topicfund_beta).performClick();
        waitFor(() -> column(list, R.id.topicfund_yearrate_title).get(0).equals("年化回报")
                && descending(column(list, R.id.topicfund_row_beta)));

        // The row is picked by its title text rather than by position, because its position
        // depends on the sort just chosen.
        list.getChildAt(column(list, R.id.topicfund_row_title).indexOf("成长先锋")).performClick();
        TopicFundDetail detail = next(TopicFundDetail.class);
        assertEquals("成长先锋", ((TextView) detail.findViewById(R.id.topicfund_detail_summary_title)).getText().toString());
        ListView funds = detail.findViewById(R.id.topicfund_detail_list);
        waitFor(() -> funds.getChildCount() > 0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any dialog whose base context is this detail screen must have closed by the time its
            // fund rows have appeared.
            assertFalse(((ContextWrapper) d.getContext()).getBaseContext() == detail && d.isShowing());
        }
        assertEquals("聚焦成长行业的优质基金。", ((TextView) detail.findViewById(R.id.topicfund_detail_content)).getText().toString().trim());
        assertEquals(4, funds.getChildCount());

        funds.performItemClick(funds.getChildAt(0), 0, 0);
        Intent fund = started();
        assertEquals(SecurityViews.class.getName(), fund.getComponent().getClassName());
        assertTrue(fund.getStringExtra("betacode").endsWith(".OF"));
    }

    /** The texts of one view in each shown row. */
    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** True when the numbers in the texts ("12.34%", "80分", "-" for none, last) never rise. */
    private static boolean descending(List<String> texts) {
        // The first value starts below MAX_VALUE, so the first row always passes. For example,
        // "12.34%" strips to 12.34, "80分" to 80 and "-5%" to -5. A bare "-" or an empty result
        // becomes -MAX_VALUE, and any real number after it fails, so rows without a value must
        // come last.
        double prev = Double.MAX_VALUE;
        for (String t : texts) {
            String n = t.replaceAll("[^0-9.\\-]", "");
            double v = n.isEmpty() || n.equals("-") ? -Double.MAX_VALUE : Double.parseDouble(n);
            if (v > prev) {
                return false;
            }
            prev = v;
        }
        // Exactly three texts are also required, so a half-filled list keeps waitFor polling
        // instead of passing.
        return texts.size() == 3;
    }
}
