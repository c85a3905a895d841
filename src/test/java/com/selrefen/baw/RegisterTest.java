package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.selrefen.baw.bean.ServerItemInfo;
import com.selrefen.baw.bean.ServerListInfo;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.RegisterMain;
import com.selrefen.baw.ui.RegisterVerifyCode;

/** J3: registering a phone number with the SMS code, a refused number, failed requests, and the code screen's countdown. */
public class RegisterTest extends AppTestBase {

    private static void idle(int seconds) {
        // idleFor runs the main-looper tasks that fall due within that many simulated seconds,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String newPhone() {
        // Appends the last eight decimal digits of nanoTime, zero-padded, to 139, giving an
        // 11-digit number. For example, nanoTime ending in 00004321 gives 13900004321. This makes
        // a new number likely on each run.
        return String.format("139%08d", System.nanoTime() % 100000000);
    }

    private static RegisterMain fill(RegisterMain reg, String phone) {
        ((EditText) reg.findViewById(R.id.register_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.register_password)).setText("&pw2468");
        ((EditText) reg.findViewById(R.id.register_name)).setText("赵&新");
        idle(1);
        reg.findViewById(R.id.register_btn).performClick();
        return reg;
    }

    /** The last code the backend "sent" to the phone since the mark. */
    private static String smsCode(int mark, String phone) {
        // The optional group matches both the plain SMS line and the voice-call line, and group 2
        // captures the digits.
        Pattern p = Pattern.compile("SMS to " + phone + "( \\(voice call\\))?: verification code (\\d+)");
        String[] code = new String[1];
        // The one-element array lets the lambda store the match. Looping over every find keeps the
        // last code, so a resent code wins over an earlier one.
        waitFor(() -> {
            Matcher m = p.matcher(SplashTest.serverSince(mark));
            while (m.find()) {
                code[0] = m.group(2);
            }
            return code[0] != null;
        });
        return code[0];
    }

    @Test
    public void newPhoneRegistersAndLogsIn() {
        String phone = newPhone();
        int mark = SplashTest.serverMark();
        // setup takes Login through create, start and resume, so its receivers and click handlers
        // are in place.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_reg).performClick();
        RegisterMain reg = fill(next(RegisterMain.class), phone);
        // only the app's own broadcast reaches the receivers that log in and close the form
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(RegisterVerifyCode.Action) && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0).count());
        // The code screen is built from the intent RegisterMain started, so it carries the phone,
        // password and name that fill entered.
        RegisterVerifyCode verify = Robolectric.buildActivity(RegisterVerifyCode.class,
                started(RegisterVerifyCode.class)).setup().get();
        // The number is shown split 3-4-4, so 13912345678 appears as 139-1234-5678.
        assertEquals(phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7),
                ((TextView) verify.findViewById(R.id.register_phone)).getText().toString());
        ((EditText) verify.findViewById(R.id.register_verifycode)).setText(smsCode(mark, phone));
        idle(1);
        verify.findViewById(R.id.register_commit).performClick();
        // A successful commit must close Login, the code screen and the form, put the phone into
        // login_account, start Main, and save the entered name as the user name.
        waitFor(login::isFinishing);
        assertTrue(verify.isFinishing() && reg.isFinishing());
        assertEquals(phone, ((EditText) login.findViewById(R.id.login_account)).getText().toString());
        started(Main.class);
        assertEquals("赵&新", ToolsTabTest.user().getUserName());
    }

    @Test
    public void takenPhoneShowsTheServersRefusal() {
        // 13800000001 is already registered, so the server's refusal appears in the hint and no
        // code screen opens.
        RegisterMain reg = fill(Robolectric.buildActivity(RegisterMain.class).setup().get(), "13800000001");
        TextView hint = reg.findViewById(R.id.register_hint_text);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("该手机号已注册", hint.getText().toString());
        SplashTest.assertNoneStarted(RegisterVerifyCode.class);
    }

    @Test
    public void failedRequestsShowTheNetworkError() {
        String phone = newPhone();
        int mark = SplashTest.serverMark();
        // The code screen is opened and its code fetched while the real server list is still in
        // place. Only the later commit runs after the switch to the failing address.
        RegisterVerifyCode verify = Robolectric.buildActivity(RegisterVerifyCode.class,
                new Intent().putExtra("phone", phone)).setup().get();
        ((EditText) verify.findViewById(R.id.register_verifycode)).setText(smsCode(mark, phone));
        ServerListInfo servers = new ServerListInfo();
        servers.setServerItems(new HashMap<>(Map.of("AuthServer", new ServerItemInfo("AuthServer", "127.0.0.1:1", 0, "", ""))));
        ((AppContext) RuntimeEnvironment.getApplication()).getContextInfo().setServerList(servers);

        RegisterMain reg = fill(Robolectric.buildActivity(RegisterMain.class).setup().get(), newPhone());
        TextView hint = reg.findViewById(R.id.register_hint_text);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("网络连接失败，请检查网络设置", hint.getText().toString());
        // The latest dialog must no longer be showing once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle(1);
        // The commit goes to the replaced AuthServer and has to fail with an alert carrying the
        // same network message.
        verify.findViewById(R.id.register_commit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("网络连接失败，请检查网络设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRefusedCodeRequestStillCountsDownToResend() {
        RegisterVerifyCode verify = Robolectric.buildActivity(RegisterVerifyCode.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
        // Even when the server refuses the code request and an alert appears, the resend view must
        // show up after 31 simulated seconds.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        idle(31);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.register_reget).getVisibility());
    }

    @Test
    public void codeScreenCountsDownThenOffersResendAndVoiceCode() throws InterruptedException {
        String phone = newPhone();
        int mark = SplashTest.serverMark();
        RegisterVerifyCode verify = Robolectric.buildActivity(RegisterVerifyCode.class, new Intent()
                .putExtra("phone", phone).putExtra("password", "pw2468").putExtra("name", "赵新")).setup().get();
        smsCode(mark, phone);
        TextView countdown = verify.findViewById(R.id.register_regettime);
        // The countdown text has to read between 50 and 59 seconds.
        waitFor(() -> countdown.getVisibility() == View.VISIBLE && countdown.getText().toString().matches("5\\ds 后重新获取"));

        int voice = SplashTest.serverMark();
        // A voice-code request shows the answer-the-call alert and logs a line with "(voice call)"
        // after the voice mark.
        verify.findViewById(R.id.register_voiceverifycode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("请注意接听语音验证码电话", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(SplashTest.serverSince(voice).contains("SMS to " + phone + " (voice call)"));
        // The mark is taken after the first voice code, so any further send to this phone would
        // show up after it.
        int again = SplashTest.serverMark();
        verify.findViewById(R.id.register_voiceverifycode).performClick();
        verify.findViewById(R.id.register_reget).performClick();
        // This is a real half-second sleep, not simulated time, giving any request from the two
        // taps time to reach the log before the check that nothing was sent.
        Thread.sleep(500);
        assertTrue("no second code during the countdown", !SplashTest.serverSince(again).contains("SMS to " + phone));

        // After 60 simulated seconds the countdown is over. The resend view is visible, and
        // tapping it must put a new code in the log after the mark.
        idle(60);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.register_reget).getVisibility());
        verify.findViewById(R.id.register_reget).performClick();
        smsCode(again, phone);
    }
}
