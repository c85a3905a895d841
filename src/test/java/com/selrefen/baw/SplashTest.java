/*
 * Tests AppStart's splash and hosts helpers other tests share. Without a cached ad, Login follows
 * the fade. With one, the ad shows, a tap opens its page, and the countdown does not start Login
 * while that page is open. A link's page opens after login only for the app's own servers. Backend
 * output is captured from System.out into one buffer; callers take a mark and read what was
 * printed after it. assertNoneStarted consumes all pending started intents.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.selrefen.baw.api.AppStartDataMgr;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.PopupWeb;

/** J1: the splash screen, with and without the splash ad, and a link's page opened after login. */
public class SplashTest extends AppTestBase {

    /** The splash before the looper runs: under Robolectric its fade then runs to its end at once, moving the clock. */
    private static ActivityController<AppStart> launch(Intent intent) {
        // The explicit class makes the intent reach AppStart whatever its action or data.
        intent.setClassName(RuntimeEnvironment.getApplication(), AppStart.class.getName());
        // Stops at resume and does not idle the looper, so each test chooses when the fade and
        // countdown run.
        return Robolectric.buildActivity(AppStart.class, intent).create().start().resume();
    }

    private static ActivityController<AppStart> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Moves the main looper's clock and runs everything due by then.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Drains every pending intent, so later next or started calls see none of them. An intent with
     * no component is skipped.
     */
    static void assertNoneStarted(Class<?> type) {
        for (Intent i = nextIntent(); i != null; i = nextIntent()) {
            assertTrue(type.getSimpleName() + " started", i.getComponent() == null
                    || !type.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** What the in-process backend prints (each request, SMS codes, app log lines), from the first use on. */
    private static final ByteArrayOutputStream SERVER_OUT = new ByteArrayOutputStream();

    /**
     * On first use, System.out is replaced by a stream that copies each byte to the old stream and
     * to the buffer. The line printed next makes the size nonzero, so the swap never repeats. The
     * mark returned is the buffer's size at that moment.
     */
    static int serverMark() {
        synchronized (SERVER_OUT) {
            if (SERVER_OUT.size() == 0) {
                PrintStream out = System.out;
                System.setOut(new PrintStream(new OutputStream() {
                    @Override
                    public void write(int b) {
                        out.write(b);
                        // The backend may print from other threads, so each byte is added under
                        // the same lock that marks and reads use.
                        synchronized (SERVER_OUT) {
                            SERVER_OUT.write(b);
                        }
                    }
                }, true));
                System.out.println("[j5] backend output capture");
            }
            return SERVER_OUT.size();
        }
    }

    /**
     * Decodes the bytes from the mark to the end. The buffer only grows, so a mark from serverMark
     * is always within it.
     */
    static String serverSince(int mark) {
        synchronized (SERVER_OUT) {
            byte[] b = SERVER_OUT.toByteArray();
            return new String(b, mark, b.length - mark, Charset.defaultCharset());
        }
    }

    /**
     * Reads the last URL loaded into the PopupWeb's inner WebView.
     */
    static String loadedUrl(PopupWeb web) {
        WebView view = ((BTWebView) web.findViewById(R.id.webView)).getWebView();
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void withoutAdLoginFollowsTheFade() {
        ActivityController<AppStart> start = launch();
        // No ad is shown and nothing starts until the fade has run, one second later.
        assertEquals(View.GONE, start.get().findViewById(R.id.app_start_ad).getVisibility());
        assertTrue(nextIntent() == null);
        idle(1000);
        assertTrue(start.get().isFinishing());
        next(Login.class);
    }

    @Test
    public void cachedSplashAdCountsDownAndOpensItsPage() throws Exception {
        // A new process: the start data manager fetches the splash ad again when Home loads.
        java.lang.reflect.Field mgr = AppStartDataMgr.class.getDeclaredField("appMgr");
        // The field is static and private, so reflection is used to clear it.
        mgr.setAccessible(true);
        mgr.set(null, null);
        // Logging in and showing Main makes the manager fetch the ad. The test waits until its
        // image is cached.
        Login login = login("demo", "123456");
        waitFor(login::isFinishing);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, started(Main.class)).setup();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "welcomeapp/4.png");
        waitFor(image::isFile);
        main.pause().stop().destroy();
        while (nextIntent() != null) {
            // what Main opened
        }

        ActivityController<AppStart> start = launch();
        // With the image cached, a fresh splash shows the ad.
        assertEquals(View.VISIBLE, start.get().findViewById(R.id.app_start_ad).getVisibility());
        // A tap on the splash view opens the ad's page in PopupWeb.
        start.get().findViewById(R.id.app_start_view).performClick();
        Intent ad = started(PopupWeb.class);
        assertEquals("http://127.0.0.1:18080/Beta.HomeWeb/Ad/Splash.aspx", ad.getStringExtra("url"));
        // Three seconds on, the countdown has reached zero, yet Login must not start while the ad
        // page is open.
        idle(3000);
        assertEquals("跳过0s", ((TextView) start.get().findViewById(R.id.jumpText)).getText().toString());
        assertNoneStarted(Login.class);
        PopupWeb web = Robolectric.buildActivity(PopupWeb.class, ad).setup().get();
        assertTrue(loadedUrl(web).startsWith("http://127.0.0.1:18080/Beta.HomeWeb/Ad/Splash.aspx"));
        // Tapping the popup's title lets the splash move on: within 100 ms it finishes and Login
        // starts.
        web.findViewById(R.id.popup_head_title).performClick();
        idle(100);
        assertTrue(start.get().isFinishing());
        started(Login.class);

        // On a second launch, a tap on the ad container starts Login at once. The countdown's end
        // then starts no second Login.
        launch().get().findViewById(R.id.app_start_ad).performClick();
        started(Login.class);
        idle(3000);
        assertNoneStarted(Login.class);
    }

    @Test
    public void linkPageOpensAfterLogin() {
        // The link's data parameter is stored as the API action.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("baw://open?data=" + Uri.encode("http://127.0.0.1:18080/Link/Data.aspx"))));
        assertEquals("http://127.0.0.1:18080/Link/Data.aspx", AppContext.getAPIAction());
        // This link's data is not a URL, but the url extra is. The page opened after login is the
        // extra's.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("baw://open?data=x"))
                .putExtra("url", "http://127.0.0.1:18080/Link/Extra.aspx"));
        idle(1000);
        while (nextIntent() != null) {
            // the splashes' Login
        }
        loginToMain();
        PopupWeb web = next(PopupWeb.class);
        assertTrue(loadedUrl(web).startsWith("http://127.0.0.1:18080/Link/Extra.aspx"));
        // The action is cleared once its page has opened.
        assertEquals("", AppContext.getAPIAction());

        // A link to another host is stored, but Main opens no PopupWeb for it.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("baw://open?data=" + Uri.encode("http://127.0.0.2/Link/Data.aspx"))));
        idle(1000);
        Robolectric.buildActivity(Main.class).setup();
        assertNoneStarted(PopupWeb.class); // only the app's own servers' pages are opened
    }
}
