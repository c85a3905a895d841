/*
 * A single test logs in as the backend user demo and checks that Main holds that user, has five
 * pages in its scroll layout, and shows at least five footer buttons.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import com.selrefen.baw.ui.Main;
import com.selrefen.baw.widget.ScrollLayout;

public class LoginTest extends AppTestBase {

    @Test
    public void backendUserLogsInAndMainShowsItsFiveTabs() {
        Main main = loginToMain();
        AppContext app = (AppContext) main.getApplication();
        assertEquals("demo", app.getContextInfo().getUser().getUserID());
        ViewGroup footer = main.findViewById(R.id.main_linearlayout_footer);
        ScrollLayout pages = main.findViewById(R.id.main_scrolllayout);
        assertEquals(5, pages.getChildCount());
        int shown = 0;
        for (int i = 0; i < footer.getChildCount(); i++) {
            shown += footer.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // Every visible footer child is counted, so visible children beyond the five also pass.
        assertTrue(shown >= 5);
    }
}
