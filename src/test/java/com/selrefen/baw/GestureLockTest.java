/*
 * Robolectric tests drive the pattern lock screen by sending synthetic touches over its 3x3 grid
 * and reading back the toast each gesture produces. They cover setting a new pattern after a
 * relogin, checking a pattern already stored in the disk cache under the user's key, counting down
 * failed tries, and the two links that log the user out. The tests share the application instance
 * with the screens they drive, so cache entries and login flags written here are the ones the
 * activities read. commission() stores a pattern before logging in, so the lock screen opens to
 * check it rather than to set one.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selrefen.baw.bean.UserInfo;
import com.selrefen.baw.ui.GestureLockMain;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;

public class GestureLockTest extends AppTestBase {

    /**
     * Cast to AppContext so the tests can read and write the same disk cache and login flags that
     * the lock screen uses.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Test
    public void afterAReloginMainAsksForANewPatternAndSavesItForTheUser() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the relogin flag on, logging in makes Main open the pattern setup screen; the test
        // later checks that a finished setup turns the flag off.
        app.setRelogin_DelPwd(true);
        loginToMain();
        Intent started = nextIntent();
        // Main can start other activities before the lock screen, so queued intents are skipped
        // until one names GestureLockMain.
        while (!started.getComponent().getClassName().equals(GestureLockMain.class.getName())) {
            started = nextIntent(); // the update offer Main also opens
        }
        GestureLockMain lock = Robolectric.buildActivity(GestureLockMain.class, started).setup().get();
        // Three points is below the minimum of four, so this stroke is rejected and nothing is
        // kept as the first entry.
        assertEquals("手势密码至少4个点位，请重新输入", draw(lock, 1, 2, 3));
        assertEquals("请再设置一次手势密码", draw(lock, 1, 2, 3, 6));
        // The second stroke must repeat the first; 1-2-3-5 differs from 1-2-3-6, so setup starts
        // over and the next two strokes must match.
        assertEquals("设置失败，请重新设置", draw(lock, 1, 2, 3, 5));
        assertEquals("请再设置一次手势密码", draw(lock, 1, 2, 3, 6));
        assertEquals("设置成功，请记住您的秘密", draw(lock, 1, 2, 3, 6));
        assertTrue(lock.isFinishing());
        // The pattern is stored in the list's string form under a key ending in 1001, the same id
        // the commission URL carries as cid.
        assertEquals("[1, 2, 3, 6]", app.getDiskCache("gesturepwd1001"));
        assertFalse(app.getRelogin_DelPwd());
    }

    @Test
    public void aVerifiedPatternOpensTheActionsPageAndAWrongOneCountsDown() throws IOException {
        GestureLockMain lock = commission();
        // One wrong stroke leaves two tries, so three wrong strokes in all end the check.
        assertEquals("密码错误，还可以尝试2次", draw(lock, 1, 2, 3));
        assertEquals("密码正确!", draw(lock, 1, 2, 3, 6));
        assertTrue(lock.isFinishing());
        assertTrue(nextIntent().getStringExtra("url").matches("https://.*/Commission/Commindex.aspx\\?appType=1&cid=1001"));
        // After a correct pattern the pending gesture action is reset to 0.
        assertEquals(0, app.getGesture_action());
    }

    @Test
    public void threeWrongPatternsCloseTheCheckWithoutThePage() throws IOException {
        GestureLockMain lock = commission();
        assertEquals("密码错误，还可以尝试2次", draw(lock, 1, 2, 3));
        assertEquals("密码错误，还可以尝试1次", draw(lock, 4, 5, 6));
        assertEquals("密码错误.", draw(lock, 7, 8, 9));
        assertTrue(lock.isFinishing());
        // No intent is queued, so three failures close the screen without opening the commission
        // page.
        assertNull(nextIntent());
    }

    @Test
    public void forgettingThePatternLogsOutToLoginWithThePasswordCleared() throws IOException {
        Login login = logOutBy(R.id.gesturelockmain_forgetpwd);
        // The account stays "demo" and the password is empty, so the two fields joined by a space
        // read "demo ".
        assertEquals("demo ", text(login, R.id.login_account) + " " + text(login, R.id.login_password));
    }

    @Test
    public void switchingAccountLogsOutToLoginWithBothFieldsCleared() throws IOException {
        Login login = logOutBy(R.id.gesturelockmain_relogin);
        // Both fields are empty, leaving only the joining space.
        assertEquals(" ", text(login, R.id.login_account) + " " + text(login, R.id.login_password));
    }

    /** From the pattern check of a user whose password is remembered, taps the link; the Login screen it opened. */
    private Login logOutBy(int link) throws IOException {
        GestureLockMain lock = commission();
        UserInfo remembered = app.getLocalUserInfo();
        assertEquals("demo", remembered.getUserID());
        // Remembering the password means the Login screen would fill it in, so an empty field
        // shows that the link cleared it.
        remembered.setIsSavePassword(true);
        remembered.setPassword("123456");
        app.saveLocalUserInfo(remembered);
        lock.findViewById(link).performClick();
        // Either link empties the stored pattern and turns auto-login off before Login opens.
        assertEquals("", app.getDiskCache("gesturepwd1001"));
        assertFalse(app.getIsAutoLogin());
        return next(Login.class);
    }

    /** Logs in with pattern 1-2-3-6 saved for the user and taps the tools tab's commission row, which asks for it. */
    private GestureLockMain commission() throws IOException {
        // Stored before login so that the commission row opens the lock screen in check mode.
        app.setDiskCache("gesturepwd1001", "[1, 2, 3, 6]");
        Main main = ToolsTabTest.main("demo");
        main.findViewById(R.id.main_footbar_tools).performClick();
        main.findViewById(R.id.main_tools).findViewById(R.id.id_menu_commisioncenter).performClick();
        GestureLockMain lock = next(GestureLockMain.class);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.gesturelockmain_content).getVisibility());
        return lock;
    }

    /** Draws the points (1..9, row by row) on the pattern view; the toast it gave. */
    private static String draw(GestureLockMain lock, int... points) {
        View map = lock.findViewById(R.id.gesturelockmain_map);
        // c is one grid cell: a third of the view's shorter side, so the grid is a square centred
        // in the view. For a 300x450 view, c is 100 and the y offset is 75; point 6 lies in column
        // 2, row 1, giving x = 250 and y = 225.
        float c = Math.min(map.getWidth(), map.getHeight()) / 3f;
        // Clearing the toast shadow ensures the returned text comes from this stroke; it is null
        // if the stroke shows no toast.
        ShadowToast.reset();
        for (int i = 0; i < points.length; i++) {
            float x = (map.getWidth() - 3 * c) / 2 + c * ((points[i] - 1) % 3 + 0.5f);
            float y = (map.getHeight() - 3 * c) / 2 + c * ((points[i] - 1) / 3 + 0.5f);
            // The first point is a DOWN and each later point a MOVE, so the points join into one
            // stroke in the given order.
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The pattern is judged when the stroke is released.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Login login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }
}
