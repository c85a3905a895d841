/*
 * Tests the SettingUser profile screen opened from the tools tab's user row. It checks the
 * account's fields for plain, and that values posted to the activation edit page appear after the
 * activity is stopped and restarted. It checks that the service phone and hotline rows place calls
 * once CALL_PHONE is granted through request code 5, and that a cropped album picture is uploaded
 * and replaces the shown photo. Logins, row text, opened intents and the pick-and-crop flow come
 * from ToolsTabTest helpers.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.SettingUser;

public class ProfileTest extends AppTestBase {

    @Test
    public void theProfileShowsTheUserAndShowsTheEditedUserAfterTheEditPage() throws IOException {
        ActivityController<SettingUser> profile = profile("plain");
        SettingUser screen = profile.get();
        // Each row's value is read from its setting_list_item_right child.
        assertEquals("plain", row(screen, R.id.user_account_id));
        assertEquals("李普通", row(screen, R.id.user_account_name));
        assertEquals("远山财富", row(screen, R.id.user_account_company));
        assertEquals("13800000002", row(screen, R.id.user_contact_phone));
        assertEquals("钱进", row(screen, R.id.user_service_manager));
        assertEquals("13900000002", row(screen, R.id.user_service_phone));

        // The edit button is found by its visible label, because it is searched for by text rather
        // than by id.
        find(screen.getWindow().getDecorView(), "修改").performClick();
        String page = nextIntent().getStringExtra("url");
        // The edit page URL must carry InternalUserID 1002 with IsRedirect=0 and IsEdit=1.
        assertTrue(page.matches("http://.*/AuthServer/MActivation.aspx\\?.*InternalUserID=1002&IsRedirect=0&IsEdit=1.*"));
        // what the edit page's form sends
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("UserEmail=" + URLEncoder.encode("li@edited.example", "UTF-8") + "&UserPhone=021-66660002").getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        // Driving pause, stop, restart, start and resume makes the screen go through its restart
        // path; the new email is awaited because it arrives after that.
        profile.pause().stop().restart().start().resume();
        waitFor(() -> "li@edited.example".equals(row(screen, R.id.user_contact_mail)));
        assertEquals("021-66660002", row(screen, R.id.user_contact_tel));
    }

    @Test
    public void theSalesPhoneAndTheHotlineRowsCallOnceThePhonePermissionIsGranted() {
        SettingUser screen = profile("demo").get();
        screen.findViewById(R.id.user_service_phone).performClick();
        // Clicking the service phone row first asks for a permission with request code 5.
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        // All pending started intents are drained, so the next one read must come from the
        // permission result.
        while (nextIntent() != null) {
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant result 0 equals PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(5, new String[] {Manifest.permission.CALL_PHONE}, new int[] {0});
        Intent call = nextIntent();
        // Action and data are joined into one string so a single assertion checks both.
        assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getData());
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", ToolsTabTest.opened(screen.findViewById(R.id.user_service_tel)));
    }

    @Test
    public void anAlbumPictureIsCroppedUploadedAndShownOnTheProfile() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingUser screen = profile("demo").get();
        ImageView photo = screen.findViewById(R.id.frame_service_userface_photo);
        // The served photo has to finish loading first, so the later identity check compares
        // against a real bitmap.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        Object served = photo.getDrawable();
        String url = ToolsTabTest.user().getUserPhoto();

        ToolsTabTest.pickAndCrop(screen, screen.findViewById(R.id.frame_service), true);
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful upload changes the user's stored photo URL.
        assertNotEquals(url, ToolsTabTest.user().getUserPhoto());
        // The shown bitmap has to be a new object, not the one loaded before the upload.
        assertTrue(photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable() != served);
    }

    /** Logs in and opens the profile from the tools tab's user row. */
    private static ActivityController<SettingUser> profile(String account) {
        Main main = ToolsTabTest.main(account);
        main.findViewById(R.id.main_footbar_tools).performClick();
        main.findViewById(R.id.main_tools).findViewById(R.id.frame_service_userinfo).performClick();
        // The activity is built from the intent that the user-row click started, so it gets the
        // same extras.
        return Robolectric.buildActivity(SettingUser.class, nextIntent()).setup();
    }

    private static String row(SettingUser screen, int id) {
        return ToolsTabTest.text(screen.findViewById(id), R.id.setting_list_item_right);
    }

    private static View find(View v, String text) {
        // contentEquals compares the CharSequence directly; the search is depth-first, returns the
        // first match and returns null when nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
