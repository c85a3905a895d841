/*
 * Tests the rank list table and RankHTTPClient's sector requests, and holds helpers that other
 * tests import. The helpers read the ScrollerTable that sits as the last child of its container.
 * column builds each data row through the adapter, skipping header and footer positions, and codes
 * takes the text after the newline in the first column. awaitCodes polls until the shown codes
 * equal the expected ones; on a timeout it repeats the check as assertEquals so the failure prints
 * both lists. click finds a view by exact text, climbs to the nearest ancestor with a click
 * listener, clicks it, then idles the main looper so posted work runs.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.selrefen.baw.bean.ContextInfo;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.RankList;
import com.selrefen.baw.ui.SecurityViews;
import com.selrefen.baw.widget.ScrollerTable;

public class RankListTest extends AppTestBase {

    /**
     * The eight codes the open-fund list shows with no filter, in display order.
     */
    static final String[] OPEN_FUNDS = {"000101", "000102", "000103", "000104", "000105", "000106", "000107", "000301"};

    @Test
    public void rankRowsPageSortSwitchTypeAndOpenTheFund() {
        RankList list = openRankList(loginToMain());
        ViewGroup mainC = list.findViewById(R.id.mainC);
        awaitCodes(mainC, OPEN_FUNDS);

        // The first tap on the 近1年 header sorts column 7 descending and the second ascending. All
        // eight rows remain afterwards.
        click(mainC, "近1年");
        waitFor(() -> sorted(column(mainC, 7), false));
        click(mainC, "近1年");
        waitFor(() -> sorted(column(mainC, 7), true));
        assertEquals(8, column(mainC, 7).size());

        click(list.findViewById(R.id.ranklist_head_title), "公募基金");
        // Tapping the title opens a PopupWindow, and the latest one Robolectric recorded holds the
        // 新发基金 choice.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "新发基金");
        // The new-fund type shows a first page of 30 rows. Tapping 查看更多 in the footer adds one
        // row, giving 31, and then hides the footer's 查看更多 row.
        waitFor(() -> codes(mainC).size() == 30);
        assertEquals("000201", codes(mainC).get(0));
        assertEquals(1, mainC.getChildCount());
        ScrollerTable table = table(mainC);
        ListAdapter adapter = table.rightLst.getAdapter();
        // The footer sits at the adapter's last position, so it is built fresh from there rather
        // than taken from the laid-out children.
        View footer = adapter.getView(adapter.getCount() - 1, null, table.rightLst);
        click(footer, "查看更多");
        waitFor(() -> codes(mainC).size() == 31);
        assertEquals("000231", codes(mainC).get(30));
        assertEquals(View.GONE, ((View) find(footer, "查看更多").getParent()).getVisibility());

        // Row 30 is the 31st data row, 000231. Clicking it starts SecurityViews with the code plus
        // .OF, the fund name and a FundGrade URL.
        clickRow(mainC, 30);
        Intent intent = started(SecurityViews.class);
        assertEquals("000231.OF", intent.getStringExtra("betacode"));
        assertEquals("启航新发29号", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url").contains("FundGrade.aspx?BetaCode=000231.OF&cid=1001"));
    }

    @Test
    public void aRefusedSectorAddOrDeleteIsReportedAsAFailure() {
        ContextInfo info = ((AppContext) loginToMain().getApplication()).getContextInfo();
        List<Throwable> failures = new ArrayList<>();
        // Only onFailure adds to the list, so reaching two entries means both the blank-name add
        // and the unknown-sector delete were reported as failures.
        RankHTTPClientHandler handler = new RankHTTPClientHandler() {
            @Override
            public void onFailure(Throwable ex) {
                failures.add(ex);
            }
        };
        RankHTTPClient.RequestAddUserSector(info, " ", "0", handler); // a blank name
        RankHTTPClient.RequestDeleteUserSector(info, "no-such-sector", handler);
        waitFor(() -> failures.size() == 2);
    }

    /** Opens the open-fund rank list from the product tab of Main. */
    static RankList openRankList(Main main) {
        // rank_product2 on Main's product tab opens the open-fund list.
        main.findViewById(R.id.rank_product2).performClick();
        return next(RankList.class);
    }

    /** The rank table: the last child of its container. */
    static ScrollerTable table(ViewGroup parent) {
        return (ScrollerTable) parent.getChildAt(parent.getChildCount() - 1);
    }

    static void clickRow(ViewGroup parent, int row) {
        ListView rows = table(parent).rightLst;
        // Adapter positions count header views, so data row 0 sits at position
        // getHeaderViewsCount().
        int position = rows.getHeaderViewsCount() + row;
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** The text a rank table shows in a column, row by row. */
    static List<String> column(ViewGroup parent, int col) {
        ScrollerTable table = table(parent);
        ListAdapter adapter = table.rightLst.getAdapter();
        List<String> out = new ArrayList<>();
        int first = table.rightLst.getHeaderViewsCount();
        for (int i = first; adapter != null && i < adapter.getCount() - table.rightLst.getFooterViewsCount(); i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, table.rightLst);
            ViewGroup strip = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
            View cell = col == 0 ? row.getChildAt(0) : strip.getChildAt(col - 1);
            out.add(((TextView) cell).getText().toString());
        }
        return out;
    }

    /** The fund codes shown under the names in the first column. */
    static List<String> codes(ViewGroup parent) {
        List<String> out = new ArrayList<>();
        for (String s : column(parent, 0)) {
            out.add(s.substring(s.indexOf('\n') + 1));
        }
        return out;
    }

    /**
     * On a timeout the catch turns the failure into assertEquals so the message shows the expected
     * and actual code lists. If the codes arrive in between, it passes.
     */
    static void awaitCodes(ViewGroup parent, String... codes) {
        try {
            waitFor(() -> codes(parent).equals(Arrays.asList(codes)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(codes), codes(parent));
        }
    }

    /**
     * Strips the percent sign and parses each value. Equal neighbours pass, and lists of zero or
     * one value count as sorted. For example "3.2%","1.0%" passes descending but fails ascending
     * because 3.2 > 1.0.
     */
    private static boolean sorted(List<String> percents, boolean asc) {
        for (int i = 1; i < percents.size(); i++) {
            double a = Double.parseDouble(percents.get(i - 1).replace("%", ""));
            double b = Double.parseDouble(percents.get(i).replace("%", ""));
            if (asc ? a > b : a < b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches depth-first in child order, matches the exact text with contentEquals, and returns
     * the first match or null.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or the nearest parent that takes clicks. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
