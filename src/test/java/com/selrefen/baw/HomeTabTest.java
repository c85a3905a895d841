/*
 * Tests for the home tab that Main shows after login: the banner gallery, the news list, the tiles
 * and shortcuts, the "more" link that depends on the user, pulling down to refresh, and the layout
 * of news rows. Banner and news content loads in the background, so every check on it first waits
 * with waitFor. Activities started by clicks are read in order from the intent queue of the test
 * base, and pages opened in PopupWeb are identified by the URL their WebView last loaded. The
 * gallery and the home frame react to touches rather than clicks, so they are given synthetic
 * touch events.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.ui.FrameHome;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MyOptionsList;
import com.selrefen.baw.ui.PopupWeb;
import com.selrefen.baw.ui.Tools;
import com.selrefen.baw.ui.TopicFundList;
import com.selrefen.baw.widget.Gallery;

public class HomeTabTest extends AppTestBase {

    @Test
    public void bannerAndNewsLoadAndOpenTheirPages() {
        Main main = loginToMain();
        Gallery ads = main.findViewById(R.id.home_ads);
        ImageView image = (ImageView) ads.getChildAt(0);
        // Tapping before the first image has a bitmap would find no banner, so the test waits for
        // both visibility and a decoded image.
        waitFor(() -> ads.getVisibility() == View.VISIBLE && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        tap(ads);
        assertTrue(loadedUrl(next(PopupWeb.class)).contains("/Beta.HomeWeb/Ad/Spring.aspx"));

        ListView news = main.findViewById(R.id.home_news_list);
        waitFor(() -> news.getAdapter().getCount() == 3);
        // getView builds a new row for position 1, so clicking it opens the second news page.
        news.performItemClick(news.getAdapter().getView(1, null, news), 1, 0);
        assertTrue(loadedUrl(next(PopupWeb.class)).contains("/Beta.HomeWeb/News/2.aspx"));
    }

    @Test
    public void tilesAndShortcutsOpenTheirModules() {
        Main main = loginToMain();
        // Each row holds the view id, the activity it should start, and a URL fragment, or null
        // when that activity is not given a url.
        Object[][] cases = {
                {R.id.home_acc_alert, PopupWeb.class, "/Beta.Weixin/Alert/Main.aspx"},
                {R.id.home_acc_subscribe, MyOptionsList.class, null},
                {R.id.home_acc_online, PopupWeb.class, "/OnlineLearning/OnlineIndex.aspx"},
                {R.id.home_acc_tools, Tools.class, null},
                {R.id.home_fast1, TopicFundList.class, null},
                {R.id.home_fast2, PopupWeb.class, "/Beta.Overview/Mobile/Home.aspx"},
                {R.id.home_fast3, PopupWeb.class, "/OnlineLearning/OnlineIndex.aspx"},
                {R.id.home_fast4, PopupWeb.class, "/beta.weixin/MicroShop/Shop.aspx"}};
        for (Object[] c : cases) {
            main.findViewById((Integer) c[0]).performClick();
            // Each click must start exactly one activity, taken here in the order of the cases.
            Intent intent = nextIntent();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            if (c[2] != null) {
                assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").contains((String) c[2]));
            }
        }
        View more = main.findViewById(R.id.home_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The tab switch runs as posted work, so the main looper is drained before reading the tab
        // index, which should be 2.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, main.getCurSel());
    }

    @Test
    public void moreIsHiddenForAUserWithoutTrade() {
        com.selrefen.baw.ui.Login login = login("plain", "123456");
        waitFor(login::isFinishing);
        Main main = next(Main.class);
        assertEquals(View.GONE, main.findViewById(R.id.home_more).getVisibility());
    }

    @Test
    public void pullingTheHomeDownReloadsTheNews() {
        Main main = loginToMain();
        FrameHome home = main.findViewById(R.id.main_home);
        ListView news = main.findViewById(R.id.home_news_list);
        waitFor(() -> news.getAdapter().getCount() == 3);
        // Shrinking the list to zero height means a later positive height can only come from the
        // reload that the pull triggers.
        news.getLayoutParams().height = 0;
        long t = SystemClock.uptimeMillis();
        // y grows from 100 to 300 over the stroke, a 200-pixel drag downward.
        float[] ys = {100, 120, 160, 220, 300};
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        waitFor(() -> news.getLayoutParams().height > 0);
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void newsRowsShowWholeAndDropTheLastItemsPicture() {
        ListView news = loginToMain().findViewById(R.id.home_news_list);
        waitFor(() -> news.getAdapter().getCount() == 3);
        View row = news.getAdapter().getView(0, null, news);
        // Measuring with 0, which is an UNSPECIFIED spec, gives the row's natural height; the list
        // must be at least three rows tall so all three items show in full.
        row.measure(0, 0);
        assertTrue(news.getLayoutParams().height >= 3 * row.getMeasuredHeight());
        ImageView image = row.findViewById(R.id.home_ad_img);
        waitFor(() -> image.getDrawable() != null);
        // Passing the first row back as the convert view checks that an item without a picture
        // clears the image left by item 0.
        news.getAdapter().getView(2, row, news); // an item without a picture
        assertNull(image.getDrawable());
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String loadedUrl(PopupWeb web) {
        BTWebView view = web.findViewById(R.id.webView);
        assertNotNull(view);
        return shadowOf(view.getWebView()).getLastLoadedUrl();
    }
}
