/*
 * Tests the fund detail screen reached from the open-fund rank list. This covers its ViewPager web
 * pages, header values and net-value rows, and adding the fund to the user's sector. It also
 * covers the chart's periods, comparison lines and tap crosshair, menu actions passed to the page,
 * and some date, fund-type and time-zone helpers. The chart is read by drawing it onto a Canvas
 * that records the texts drawn. Tests that add to the shared backend's sector remove the element
 * again, so later tests find the data file unchanged.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.HisDataInfo;
import com.selrefen.baw.bean.OHLCEntity;
import com.selrefen.baw.btrs.BTAPI;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.JsCallback;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.HQDataComm;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MyOptionsList;
import com.selrefen.baw.ui.PopupWeb;
import com.selrefen.baw.ui.RankList;
import com.selrefen.baw.ui.SecurityChartView;
import com.selrefen.baw.ui.SecurityViews;
import com.selrefen.baw.utils.TimeZoneUtil;

public class FundDetailTest extends AppTestBase {

    @Test
    public void fundDetailShowsItsPagesAndJoinsAMyOptionsSector() {
        Main main = loginToMain();
        // Row 5 of the list is the fund 000106.OF, as the page URLs checked below show.
        SecurityViews detail = openFromRank(main, 5);
        assertNotNull(page(detail, "/beta.weixin/Fund/FundGrade.aspx?BetaCode=000106.OF&cid=1001"));

        ListView navs = detail.findViewById(R.id.sec_chart_list);
        // Waits for both conditions, since the net-value rows and the header arrive from separate
        // requests.
        waitFor(() -> navs.getAdapter().getCount() == 3 && text(detail, R.id.stk_fund_title).equals("青松新兴产业"));
        assertEquals("58", text(detail, R.id.stk_beta_price));
        assertEquals("000106", text(detail, R.id.stk_code_data));
        detail.findViewById(R.id.sec_item_more).performClick();
        Intent more = started(PopupWeb.class);
        // started(PopupWeb.class) passes over any other screen starts that arrived first.
        assertTrue(more.getStringExtra("url").contains("/Beta.Weixin/fund/FundNetValueList.aspx?betacode=000106.OF&CId=1001"));

        String info = "/beta.weixin/Fund/FundInfo.aspx?BetaCode=000106.OF&cid=1001";
        // The info page lives on pager item 2 and is not created or loaded until that item is
        // shown.
        assertNull(page(detail, info));
        ((ViewPager) detail.findViewById(R.id.myviewpager)).setCurrentItem(2);
        waitFor(() -> page(detail, info) != null);

        // Adds 000106 to the demo user's sector, so the list below shows it after the sector's
        // three funds.
        shadowOf(detail).clickMenuItem(R.id.sec_action_addelement);
        main.findViewById(R.id.home_acc_subscribe).performClick();
        MyOptionsList options = next(MyOptionsList.class);
        ViewGroup rows = options.findViewById(R.id.myoptions_mainC);
        RankListTest.awaitCodes(rows, "000101", "000103", "000105", "000106");

        // Undoes the add on the shared backend.
        removeFromSector(main, "g-1001-1", "000106.OF");
    }

    @Test
    public void afterAnAccountSwitchAFundJoinsTheNewUsersSector() {
        Main demo = loginToMain();
        openFromRank(demo, 5);
        // The sector id loads asynchronously after the detail opens, so the test waits for the
        // demo user's id.
        waitFor(() -> MyOptionsSectorMgr.current().GetCurrentSectorID().equals("g-1001-1"));
        ((AppContext) demo.getApplication()).getContextInfo().getCmdProcesserGlobal()
                .CallModule(ConstValue.EnumModuleID.enumModuleID_Logout, null, demo);
        started(Login.class);
        Login login = login("plain", "123456");
        waitFor(login::isFinishing);
        Main plain = next(Main.class);
        // Row 0 here must be 000101.OF: the plain user's sector already has 000106 and should gain
        // 000101, which is removed at the end.
        SecurityViews detail = openFromRank(plain, 0);
        waitFor(() -> MyOptionsSectorMgr.current().GetCurrentSectorID().equals("g-1002-1"));
        shadowOf(detail).clickMenuItem(R.id.sec_action_addelement);
        plain.findViewById(R.id.home_acc_subscribe).performClick();
        MyOptionsList options = next(MyOptionsList.class);
        RankListTest.awaitCodes(options.findViewById(R.id.myoptions_mainC), "000106", "000101");

        removeFromSector(plain, "g-1002-1", "000101.OF");
        ((AppContext) plain.getApplication()).Logout(plain); // the next test's user loads its own sectors
    }

    /** Leaves the shared backend's sector as the data file has it, once the open list's reloads are handled. */
    private void removeFromSector(Main main, String guid, String code) {
        // Lets the open list finish its reloads first, so none of them runs after the removal.
        settle();
        AtomicBoolean removed = new AtomicBoolean();
        // onFinish only sets the flag, so the wait ends whether the delete succeeded or not.
        RankHTTPClient.RequestDeleteSectorElement(((AppContext) main.getApplication()).getContextInfo(), guid, code,
                new RankHTTPClientHandler() {
                    @Override
                    public void onFinish() {
                        removed.set(true);
                    }
                });
        waitFor(removed::get);
    }

    @Test
    public void chartFollowsPeriodComparisonAndTap() {
        SecurityViews detail = openFromRank(loginToMain(), 5);
        SecurityChartView chart = detail.findViewById(R.id.sec_chart_view);
        LocalDate today = LocalDate.now();
        waitFor(() -> !dates(chart).isEmpty());
        // dates(chart) lists last, middle, first, so index 2 is the first date. The default period
        // must start within the last 36 days.
        assertTrue(LocalDate.parse(dates(chart).get(2)).isAfter(today.minusDays(36)));

        detail.findViewById(R.id.sec_chart_1year_button).performClick();
        // After the one-year button, the first date must lie more than 300 days back.
        waitFor(() -> dates(chart).size() == 3 && LocalDate.parse(dates(chart).get(2)).isBefore(today.minusDays(300)));
        // Index 4 is the top axis label; without a comparison line it is a value with three
        // decimals.
        assertTrue(labels(chart).get(4).matches("\\d+\\.\\d{3}"));

        // Adding the comparison line switches the axis to percents.
        detail.findViewById(R.id.sec_chart_add_300).performClick();
        waitFor(() -> labels(chart).get(4).endsWith("%"));
        List<Double> percents = percents(chart);
        assertTrue("the chart dips below its start", percents.get(0) < -0.1);
        // The labels must be evenly spaced: label 4 equals label 0 plus four steps. For example,
        // -2.0 and -1.0 give 2.0, within 0.03 for rounding.
        assertEquals(percents.get(0) + 4 * (percents.get(1) - percents.get(0)), percents.get(4), 0.03);
        // This call sets the rate line directly, and its axis is checked again at once without
        // waiting.
        chart.SetAddCode("R000004.IR", true); // the rate line's labels start at the axis bottom too
        percents = percents(chart);
        assertTrue(percents.get(0) < -0.1);
        assertEquals(percents.get(0) + 4 * (percents.get(1) - percents.get(0)), percents.get(4), 0.03);
        // Reads the chart's private OneYearDataInfo field by reflection to learn when the rate
        // data has arrived.
        HisDataInfo rate = ReflectionHelpers.getField(chart, "OneYearDataInfo");
        waitFor(() -> !rate.GetOHLCData().isEmpty());
        awaitLoaders(); // the loaders that the add codes started have ended, so no new ranges reset the tap below

        // Both events share downtime t, and ACTION_UP 50 ms later makes it a tap rather than a
        // hold.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 150, 0));
        // Exactly one crosshair readout line must be drawn.
        assertEquals(1, drawn(chart, "单位净值\\(元\\):.*").size());

        detail.findViewById(R.id.sec_chart_3month_button).performClick(); // hides the crosshair
        waitFor(() -> dates(chart).size() == 3 && LocalDate.parse(dates(chart).get(2)).isAfter(today.minusDays(100)));
        awaitLoaders(); // the rate line's request has ended too, so its ranges don't reset the tap
        ((ViewPager) detail.findViewById(R.id.myviewpager)).setCurrentItem(1, false);
        int[] at = new int[2];
        waitFor(() -> {
            chart.getLocationInWindow(at);
            return at[0] < 20;
        });
        float x = at[0] + chart.getWidth() - 6, y = at[1] + 150; // a tap near the right edge, through the window
        // Dispatching through the root view lets the ViewPager route the tap as a real touch
        // would.
        chart.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, drawn(chart, "单位净值\\(元\\):.*").size());
    }

    @Test
    public void menuSendsCaptureAndShareToThePageAndSavesItsImages() {
        SecurityViews detail = openFromRank(loginToMain(), 5);
        BTWebView f9 = page(detail, "FundGrade.aspx");
        // A MenuBuilder stands in for the activity's options menu. The capture item stays hidden
        // until the page enables it.
        Menu menu = new MenuBuilder(detail);
        detail.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.sec_action_capture).isVisible());
        BTAPI.setMenuState(f9, true, "screenCapture,share");
        assertTrue(menu.findItem(R.id.sec_action_capture).isVisible() && menu.findItem(R.id.sec_action_share).isVisible());

        // Callback ids 7 and 8 come back in the javascript URLs; each menu click answers with true
        // and a one-element array holding an empty string.
        BTAPI.on(f9, "screenCapture", new JsCallback(f9, "API", 7));
        BTAPI.on(f9, "share", new JsCallback(f9, "API", 8));
        shadowOf(detail).clickMenuItem(R.id.sec_action_share);
        assertEquals("javascript:API._callback(8,true,[\"\"]);", shadowOf(f9.getWebView()).getLastLoadedUrl());
        shadowOf(detail).clickMenuItem(R.id.sec_action_capture);
        assertEquals("javascript:API._callback(7,true,[\"\"]);", shadowOf(f9.getWebView()).getLastLoadedUrl());

        // An image hit-test result is what makes the context menu offer to save the picture.
        shadowOf(f9.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://127.0.0.1:18080/Beta.HomeWeb/AdImages/1.png"));
        ContextMenuBuilder context = new ContextMenuBuilder(detail);
        detail.onCreateContextMenu(context, f9, null);
        assertEquals("保存到相册", context.getItem(0).getTitle());
        ((MenuItemImpl) context.getItem(0)).invoke();
        // Waits for either the success or the failure toast, so a failure shows its message in the
        // assert rather than ending in a timeout.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("图片.*|保存失败.*"));
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fundOpenedWithoutItsRatingShowsTheLiveScore() {
        Main main = loginToMain();
        // The arguments carry no rating, so the score of 58 checked below has to come from the
        // backend.
        Hashtable<String, String> args = new Hashtable<>();
        args.put("betacode", "000106.OF");
        args.put("title", "青松新兴产业");
        args.put("type", "2");
        ((AppContext) main.getApplication()).getContextInfo().getCmdProcesserGlobal()
                .CallModule(ConstValue.EnumModuleID.enumModuleID_FundDiagnose, args, main);
        SecurityViews detail = next(SecurityViews.class);
        waitFor(() -> text(detail, R.id.stk_fund_title).equals("青松新兴产业"));
        assertEquals("58", text(detail, R.id.stk_beta_price));
    }

    @Test
    public void historyStartDateStaysARealDateAcrossTheYear() {
        HisDataInfo his = new HisDataInfo("000106.OF");
        // Six months back from the only bar's end-of-month date crosses the year boundary into a
        // shorter month. The expected start must be that month's last real day.
        his.GetOHLCData().add(new OHLCEntity(0, 0, 0, 0, 20260331, "2026-03-31"));
        assertEquals("20250930", his.GetRequestStartDate(6));
    }

    @Test
    public void moneyFundQuestionLoadsTheSectorTableFirst() {
        // IsMoneyFund needs the sector table, so calling it must load that table, and
        // HasSectorData is then true.
        assertTrue(HQDataComm.IsMoneyFund("000105.OF"));
        assertFalse(HQDataComm.IsMoneyFund("000106.OF"));
        assertTrue(HQDataComm.HasSectorData());
    }

    @Test
    public void beijingTimeIsTheEastEightZone() {
        TimeZone old = TimeZone.getDefault();
        // Asia/Shanghai is UTC+8. The finally block restores the default so other tests keep their
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertTrue(TimeZoneUtil.isInEasternEightZones());
        } finally {
            TimeZone.setDefault(old);
        }
    }

    /** Opens the fund in the given row of the open-fund rank list. */
    private static SecurityViews openFromRank(Main main, int row) {
        RankList list = RankListTest.openRankList(main);
        ViewGroup mainC = list.findViewById(R.id.mainC);
        // Waits for the open-fund codes before clicking, since rows arrive asynchronously.
        RankListTest.awaitCodes(mainC, RankListTest.OPEN_FUNDS);
        RankListTest.clickRow(mainC, row);
        return next(SecurityViews.class);
    }

    /** The detail's web page whose last loaded url contains the text, or null. */
    private static BTWebView page(SecurityViews detail, String text) {
        ViewPager pager = detail.findViewById(R.id.myviewpager);
        // Only pages the ViewPager has already created are children here; pages not yet created
        // yield null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof BTWebView) {
                String url = shadowOf(((BTWebView) pager.getChildAt(i)).getWebView()).getLastLoadedUrl();
                // A page that has not loaded anything has a null URL and is skipped.
                if (url != null && url.contains(text)) {
                    return (BTWebView) pager.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Waits for the chart's loaders (its own threads, which take turns in no fixed order) to end: the rate line's data
     * can come with the 300 line's loader while the loader that SetAddCode started is still out.
     */
    private static void awaitLoaders() {
        // Joins each live thread whose class is nested in SecurityChartView (its name starts with
        // the outer name plus "$"), waiting at most 10 s for each.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(SecurityChartView.class.getName() + "$")) {
                try {
                    t.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                assertFalse("a chart loader is still running", t.isAlive());
            }
        }
    }

    /** The texts the chart draws that match the pattern, in drawing order. */
    private static List<String> drawn(View chart, String pattern) {
        List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded. The chart must be
        // laid out, since a zero width or height makes createBitmap throw.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.matches(pattern)) {
                    texts.add(text);
                }
            }
        });
        return texts;
    }

    /** The left axis labels, bottom to top. */
    private static List<String> labels(View chart) {
        // Matches numbers such as 1.234 or -0.52%, leaving out date labels.
        return drawn(chart, "-?\\d+\\.\\d+%?");
    }

    /** The left axis labels as percents, bottom to top. */
    private static List<Double> percents(View chart) {
        List<Double> percents = new ArrayList<>();
        for (String s : labels(chart)) {
            // Strips the percent sign, so "-0.52%" becomes -0.52.
            percents.add(Double.parseDouble(s.replace("%", "")));
        }
        return percents;
    }

    /** The date labels along the bottom: last, middle, first. */
    private static List<String> dates(View chart) {
        // Matches yyyy-mm-dd labels only.
        return drawn(chart, "\\d{4}-\\d\\d-\\d\\d");
    }

    private static String text(SecurityViews detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
