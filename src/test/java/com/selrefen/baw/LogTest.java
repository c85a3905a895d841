/*
 * Tests for error logging: failures reported to a WebView are appended to a per-user daily file
 * under ClientError in the app's external files folder and posted to the local server. Log files
 * from earlier days are gzipped and uploaded only on a Wi-Fi connection, then deleted. The
 * server's own output is checked through SplashTest's mark and since helpers, so each test looks
 * only at lines written after its mark. An uploaded file is fetched back from the file service and
 * compared byte for byte with what was written.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.selrefen.baw.log.LogHelper;
import com.selrefen.baw.ui.FrameTrade;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.UpdateMain;

/** J27: web errors go to the day's log file and the backend; finished logs are zipped and uploaded on Wi-Fi. */
public class LogTest extends AppTestBase {

    private static File logDir() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ClientError");
    }

    @Test
    public void pageErrorIsAppendedToTheDaysLogAndPosted() throws Exception {
        // A new process: the log file is chosen once per process.
        java.lang.reflect.Field current = LogHelper.class.getDeclaredField("currentErrorLog");
        // The field is private, so reflection is used; setting it to null makes the next error
        // choose a log file again.
        current.setAccessible(true);
        current.set(LogHelper.getInstance(), null);
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_trade).performClick();
        // Everything the server prints after this mark belongs to this test.
        int mark = SplashTest.serverMark();
        WebView web = ((FrameTrade) main.findViewById(R.id.tradeweb)).getWebView().getWebView();
        // The page's WebViewClient is called directly as a failed load would call it, first with
        // code -2 and then with -8.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1:18080/Gone.aspx");
        shadowOf(web).getWebViewClient().onReceivedError(web, -8, "net::ERR_TIMED_OUT", "http://127.0.0.1:18080/Slow.aspx");

        // The file name is the user id, a dash and the current date as yyyyMMdd, for example
        // 1001-20240102.log.
        File log = new File(logDir(), "1001-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("id=1001&diskid=" + ((AppContext) main.getApplication()).getAppId() + "&getuicid="));
        // (?s) lets .* cross the CRLF line breaks; the two entries must appear in the order they
        // were reported.
        assertTrue(text, text.matches("(?s).*\\[code:-2\\]\\[msg:net::ERR_NAME_NOT_RESOLVED\\]\\[url:http://127.0.0.1:18080/Gone.aspx\\].*"
                + "\\[code:-8\\]\\[msg:net::ERR_TIMED_OUT\\].*"));
        // Posting happens in the background, so the test waits until the server has received both
        // entries.
        waitFor(() -> SplashTest.serverSince(mark).contains("app log: [") && SplashTest.serverSince(mark).contains("[code:-8]"));
    }

    @Test
    public void finishedLogIsZippedAndUploadedOnWifiThenDeleted() throws Exception {
        // A date before today marks this file as finished and due for upload.
        File old = new File(logDir(), "1001-20240102.log");
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write("id=1001&diskid=x&getuicid=y\r\n\r\n[2024/01/02 10:00:00][code:-2][msg:old]\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        }
        int mark = SplashTest.serverMark();
        loginToMain();
        started(UpdateMain.class);
        // Without Wi-Fi the file stays on disk and the server records no upload for module 90077.
        assertTrue("kept while not on Wi-Fi", old.isFile() && !SplashTest.serverSince(mark).contains("modelID 90077"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A new Login screen runs the upload check again, this time on Wi-Fi.
        Robolectric.buildActivity(Login.class).setup();
        waitFor(() -> !old.exists());
        // The server reports the stored zip's name along with its size and module id; group 1
        // captures the name.
        Matcher stored = Pattern.compile("stored upload (\\S+\\.zip) \\(\\d+ bytes, modelID 90077\\)").matcher(SplashTest.serverSince(mark));
        assertTrue(stored.find());
        // The stored file is fetched from the file service and unzipped; its text must be the
        // bytes written above.
        try (InputStream in = new GZIPInputStream(new URL("http://127.0.0.1:18080/Beta.FileService/Files/" + stored.group(1)).openStream())) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            assertEquals("id=1001&diskid=x&getuicid=y\r\n\r\n[2024/01/02 10:00:00][code:-2][msg:old]\r\n\r\n", text.toString("UTF-8"));
        }
    }
}
