/*
 * Tests for Main's frame: footer tabs with their pages and titles, swipes that must not change the
 * page, the storage permission request, the header buttons, the slide menu with its dimming view,
 * and the back key that needs two presses to exit. Each test starts from the base's login helper.
 * Page changes animate, so the tests drain the main looper and call computeScroll before reading
 * the scroll position.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.PopupWeb;
import com.selrefen.baw.ui.Search;
import com.selrefen.baw.widget.ScrollLayout;
import com.selrefen.baw.widget.SlideMenu;

/** J5: Main's tabs, header buttons, slide menu and back key. */
public class MainShellTest extends AppTestBase {

    /**
     * The key event goes straight to onKeyDown; the result says whether Main handled it.
     */
    private static boolean back(Main main) {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void eachTabShowsItsPageAndTitle() {
        Main main = loginToMain();
        ViewGroup footer = main.findViewById(R.id.main_linearlayout_footer);
        ScrollLayout pages = main.findViewById(R.id.main_scrolllayout);
        TextView title = main.findViewById(R.id.main_head_title);
        String[] titles = main.getResources().getStringArray(R.array.head_titles);
        // Tabs are visited from last to first so each click moves away from a different page,
        // ending back on tab 0.
        for (int i : new int[] {4, 3, 2, 1, 0}) {
            footer.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pages.computeScroll(); // the frame a drawing pass would show
            assertEquals(i, main.getCurSel());
            for (int b = 0; b < 5; b++) {
                assertEquals(b == i, ((RadioButton) footer.getChildAt(b)).isChecked());
            }
            // Each page is one view width wide, so tab i rests at a scroll of i widths.
            assertEquals(i * pages.getWidth(), pages.getScrollX());
            assertEquals(i == 0 ? main.getString(R.string.app_name_new) : titles[i], title.getText().toString());
            // Only tabs 0 and 1 show the header bar.
            assertEquals(i < 2, main.findViewById(R.id.main_relativelayout_header).getVisibility() == View.VISIBLE);
        }
        long t = SystemClock.uptimeMillis(); // a swipe to the left leaves the page: pages change by the footer only
        float w = pages.getWidth();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 300, 0));
        for (int i = 1; i <= 4; i++) {
            // The finger moves from w-10 to 10 in four equal steps; on a 480-pixel page that is
            // 470, 355, 240, 125, 10.
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 4, 300, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pages.computeScroll();
        assertEquals(0, pages.getScrollX());
        assertEquals(0, main.getCurSel());
    }

    @Test
    public void grantingStorageAtTheFirstStartAsksForNothingMore() {
        Main main = loginToMain();
        // Main asks for storage access on start, with the write permission first in the request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int[2] holds zeros, which is PERMISSION_GRANTED for both permissions.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        // The last request is still the write permission, showing that granting it starts no other
        // request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void headerButtonsOpenTheirModules() {
        Main main = loginToMain();
        main.findViewById(R.id.btn_title_popmenu).performClick();
        started(Search.class);
        main.findViewById(R.id.main_head_rightbutton).performClick();
        started(Search.class);
        // On page 1 the right header button opens the calendar page with the user's CId.
        main.setTabPageIndex(1);
        main.findViewById(R.id.main_head_rightbutton).performClick();
        assertEquals("http://127.0.0.1:18080/Beta.Overview/Deal/Calendar.aspx?appType=1&CId=1001",
                started(PopupWeb.class).getStringExtra("url"));
    }

    @Test
    public void slideMenuOpensAndClosesAndBackExitsOnTheSecondPress() {
        Main main = loginToMain();
        SlideMenu menu = main.findViewById(R.id.id_menu);
        View shadow = main.findViewById(R.id.id_shadow);
        main.findViewById(R.id.main_head_menu).performClick();
        // While the menu is open the main screen is not showing, and the dimming view covers it.
        assertFalse(menu.isMainScreenShowing());
        assertEquals(View.VISIBLE, shadow.getVisibility());
        shadow.performClick();
        assertTrue(menu.isMainScreenShowing());
        assertEquals(View.GONE, shadow.getVisibility());

        main.findViewById(R.id.main_head_menu).performClick();
        back(main);
        assertTrue("back closes the menu", menu.isMainScreenShowing() && !main.isFinishing());
        assertEquals(View.GONE, shadow.getVisibility());
        // With the menu closed, the first back is handled by showing a toast instead of finishing.
        assertTrue(back(main));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
