/*
 * Tests for the login screen: input checks, refusals from the server, an account that still needs
 * activation, remembering the password, logging in by itself, choosing a server by long press, and
 * the find-password link. Feedback is read from toasts or from the intents and activities a screen
 * starts, all taken from the test base's queue. Some tests build several Login screens in turn,
 * and each one reads the account, password, remember flag and server choice that the previous
 * login stored.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.PopupWeb;

/** J2 log in (checks, refusals, remembered password, auto-login, server picker) and J4 find password. */
public class LoginJobTest extends AppTestBase {

    private static String text(Login login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    /**
     * The toast can arrive after the login call returns, so the shadow is cleared first and the
     * test waits until a toast appears.
     */
    private static String toastAfterLogin(String account, String password) {
        ShadowToast.reset();
        login(account, password);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void inputChecksShowTheirToasts() {
        // An empty account, an empty password and an account in Chinese characters each give their
        // own message.
        assertEquals("请输入账号", toastAfterLogin("", "123456"));
        assertEquals("请输入密码", toastAfterLogin("demo", ""));
        assertEquals("账号不能包含中文", toastAfterLogin("王小明", "123456"));
    }

    @Test
    public void serverRefusalShowsItsMessageAndUnactivatedAccountOpensActivation() {
        assertEquals("用户名或密码错误", toastAfterLogin("demo", "bad"));
        // The account "newbie" is not yet activated, so the activation page opens with that user
        // id in its URL and Login stays open.
        Login login = login("newbie", "123456");
        assertEquals("http://127.0.0.1:18080/AuthServer/MActivation.aspx?DevType=PHONEANDROID&UserID=newbie&LoginSvcID=4&IsRedirect=0",
                started(PopupWeb.class).getStringExtra("url"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedPasswordFillsTheFormAndLogsInByItself() {
        Login first = login("plain", "123456");
        waitFor(first::isFinishing);
        next(Main.class);
        // A second Login screen fills in the last account but not the password, because remember
        // was left off.
        ActivityController<Login> again = Robolectric.buildActivity(Login.class).setup();
        assertEquals("plain", text(again.get(), R.id.login_account));
        assertEquals("not remembered", "", text(again.get(), R.id.login_password));

        ((CheckBox) again.get().findViewById(R.id.login_rememberme)).setChecked(true);
        ((EditText) again.get().findViewById(R.id.login_password)).setText("123456");
        again.get().findViewById(R.id.login_btn_login).performClick();
        waitFor(again.get()::isFinishing);
        next(Main.class);

        ActivityController<Login> third = Robolectric.buildActivity(Login.class).setup();
        assertEquals("123456", text(third.get(), R.id.login_password));
        assertTrue(((CheckBox) third.get().findViewById(R.id.login_rememberme)).isChecked());
        // With a password remembered, gaining window focus is enough to log in; no button is
        // clicked.
        third.windowFocusChanged(true);
        waitFor(third.get()::isFinishing);
        next(Main.class);
    }

    @Test
    public void longPressOnTitlePicksTheServer() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        AppContext app = (AppContext) login.getApplication();
        Spinner servers = login.findViewById(R.id.spinner_server);
        assertEquals(View.GONE, servers.getVisibility());
        // The server picker stays hidden until the title is long-pressed.
        login.findViewById(R.id.login_head_title).performLongClick();
        assertEquals(View.VISIBLE, servers.getVisibility());
        servers.setSelection(2);
        // Draining the main looper lets the spinner's selection listener switch the current
        // server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TEST", app.getContextInfo().getConfiguration().getLoginServers().getCurrent().getServerName());

        ((EditText) login.findViewById(R.id.login_account)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);
        next(Main.class);
        // A new Login screen restores the stored server, both in the configuration and as the
        // spinner's selected position.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("the saved server is picked again", "TEST",
                app.getContextInfo().getConfiguration().getLoginServers().getCurrent().getServerName());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_server)).getSelectedItemPosition());
    }

    @Test
    public void findPasswordOpensTheResetPage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_findpwd).performClick();
        PopupWeb web = next(PopupWeb.class);
        assertTrue(SplashTest.loadedUrl(web).startsWith("http://127.0.0.1:18080/AuthServer/ResetPwd.aspx?IsFrom=Phone"));
    }
}
