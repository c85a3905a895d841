package com.selrefen.baw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.net.BindException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.UpdateMain;
import com.selrefen.baw.utils.HttpUtil;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stubs/server backend, which it starts once per JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

    @Before
    public void startBackend() throws Exception {
        try {
            StubServer.start(StubServer.HTTP_PORT, StubServer.HTTPS_PORT);
        } catch (BindException alreadyRunning) {
            // started by an earlier test in this JVM
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // native graphics (in NATIVE mode) start on this thread: a worker starting them can abort the JVM
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /**
     * Runs the main looper until the app has no HTTP request out and nothing of it left to handle, so that no
     * reply reaches a later step or test: the client's workers are done and, 200 ms later (a reply's JSON is
     * parsed on a thread of its own), none has started again and the main looper has nothing to run.
     */
    @After
    public void settle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtil.getClient().getThreadPool();
        waitFor(() -> {
            if (requests.getActiveCount() > 0) {
                return false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Runs the main looper while background requests finish, until the condition holds (or fails after 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app started, passing over what Main opens by itself meanwhile (update offer, permissions). */
    protected static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = nextIntent();
        while (i != null && (i.getComponent() == null || UpdateMain.class.getName().equals(i.getComponent().getClassName()))) {
            i = nextIntent();
        }
        return i;
    }

    /** The next start of the given screen, waiting for it and passing over the others. */
    protected static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = nextIntent(); i != null; i = nextIntent()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The next start of the given screen (see started(Class)), built as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    protected static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in on the Login screen as a backend user and waits for Main to be started. */
    protected static Login login(String account, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    /** Logs in as the trade user and opens Main. */
    protected static Main loginToMain() {
        Login login = login("demo", "123456");
        waitFor(login::isFinishing);
        return next(Main.class);
    }
}
