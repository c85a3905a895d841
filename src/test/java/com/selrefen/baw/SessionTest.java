/*
 * Tests what Main does when it comes back to the foreground after time away, and that logout ends
 * the server session. One helper logs in through the Login form and builds Main from the intent
 * Login started. Another pauses and stops Main, moves the main looper's clock forward by some
 * minutes, then restarts and resumes it. The session tests take a mark from SplashTest's capture
 * of backend output, then search only the output after it for the server calls they expect.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.selrefen.baw.bean.SessionInfo;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.ui.GestureLockMain;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;

/** J28: session refresh and idle limits when Main comes back, and logout. */
public class SessionTest extends AppTestBase {

    /** Logs in and shows Main, with Login gone as Android would have destroyed it. */
    private static ActivityController<Main> main() {
        // The real login form is filled and submitted. waitFor then blocks until Login finishes
        // itself, which it does after a successful login.
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        ((EditText) login.get().findViewById(R.id.login_account)).setText("demo");
        ((EditText) login.get().findViewById(R.id.login_password)).setText("123456");
        login.get().findViewById(R.id.login_btn_login).performClick();
        waitFor(login.get()::isFinishing);
        // Main is built from the intent Login started, so it receives the extras it would get on a
        // device.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, started(Main.class)).setup();
        // Login is torn down only after Main is set up, in the order Android would use.
        login.pause().stop().destroy();
        return main;
    }

    /**
     * Stands for the user leaving the app: Main is stopped, the looper's clock moves by the given
     * minutes so timed tasks can fire, and the restart and resume run Main's return path.
     */
    private static void away(ActivityController<Main> main, int minutes) {
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        main.restart().resume();
    }

    @Test
    public void comingBackAfterTheGestureLimitAsksForTheGesture() throws Exception {
        ActivityController<Main> main = main();
        AppContext app = (AppContext) main.get().getApplication();
        // Gives the user a stored gesture, so that there is one to ask for.
        app.setDiskCache("gesturepwd1001", "[0, 1, 2, 5]");
        // Nine minutes away must not start GestureLockMain. The next absence of eleven minutes
        // must start it.
        away(main, 9);
        SplashTest.assertNoneStarted(GestureLockMain.class);
        away(main, 11);
        started(GestureLockMain.class);
    }

    @Test
    public void oldSessionIsRefreshedWhenMainComesBack() {
        ActivityController<Main> main = main();
        SessionInfo session = ((AppContext) main.get().getApplication()).getContextInfo().getSession();
        // The last update is backdated by more than long_PageLeaveTime (plus one minute). This
        // makes the session old however short the absence that follows.
        Date old = new Date(System.currentTimeMillis() - ConstValue.long_PageLeaveTime - 60000);
        session.setLastUpdateTime(old);
        // The mark is taken before Main comes back, so only requests made by the return are
        // searched.
        int mark = SplashTest.serverMark();
        away(main, 1);
        // The refresh has happened once the session's time moves past the backdated one. Its
        // request must then appear in the backend log.
        waitFor(() -> session.getLastUpdateTime().after(old));
        assertTrue(SplashTest.serverSince(mark).contains("IPadUpdateSession"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        ActivityController<Main> main = main();
        AppContext app = (AppContext) main.get().getApplication();
        int mark = SplashTest.serverMark();
        // Logout is run through the global command processor, with no argument and Main as the
        // host.
        app.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Logout, null, main.get());
        started(Login.class);
        // After logout, the app must no longer log in by itself.
        assertFalse(app.getIsAutoLogin());
        waitFor(() -> SplashTest.serverSince(mark).contains("IPadLogout"));
        waitFor(() -> { // the server logs the request before it ends the session
            try {
                // UpdateSession succeeding means the server still knows the session, so the wait
                // continues. Its AppException ends the wait.
                app.getContextInfo().getSession().UpdateSession(app);
                return false;
            } catch (AppException ended) {
                return true; // the server no longer knows the session
            }
        });
    }
}
