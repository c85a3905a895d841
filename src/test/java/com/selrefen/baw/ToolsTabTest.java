/*
 * Tests Main's Tools tab: account figures, the message badge, the screens and pages its rows open,
 * and photo changes through the album or camera with crop and upload. It also checks that a crop
 * that wrote no file is reported and not uploaded. The class also serves other tests. main logs in
 * and waits until Main stops opening screens. opened clicks and names what started. pickAndCrop
 * answers the album and crop intents. image writes a PNG where a camera or cropper would. Media
 * stands in for the device's media provider.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;

public class ToolsTabTest extends AppTestBase {

    @Test
    public void toolsTabShowsTheUserAccountAndBadgeAndItsRowsOpenTheirModules() {
        // CALL_PHONE is granted so the call-center row starts ACTION_CALL directly.
        Main main = main("demo", Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.main_footbar_tools).performClick();
        View tab = main.findViewById(R.id.main_tools);
        ImageView photo = tab.findViewById(R.id.frame_service_userface_photo);
        TextView ldfe = tab.findViewById(R.id.id_menu_fundcenter_ldfe);
        // The photo and account figures arrive asynchronously, so both must be present before
        // reading.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ldfe.getText().length() > 0);
        assertEquals("王小明", text(tab, R.id.frame_service_username));
        assertEquals("晨星湖理财工作室", text(tab, R.id.frame_service_usercompany));
        // The seven figures are joined into one string, so a mismatch shows all of them at once.
        assertEquals("1523.50 208000.00 1200.00 300.00 2 1 15", ldfe.getText() + " " + text(tab, R.id.id_menu_fundcenter_amount)
                + " " + text(tab, R.id.id_menu_commisioncenter_available) + " " + text(tab, R.id.id_menu_commisioncenter_total)
                + " " + text(tab, R.id.orderlist_req_subscribe) + " " + text(tab, R.id.orderlist_wait_submit)
                + " " + text(tab, R.id.orderlist_finish_completed));
        ImageView badge = tab.findViewById(R.id.tools_messagecenter);
        // The badge starts as the messagecenter_p drawable. Opening the message center switches it
        // to messagecenter_n.
        assertEquals(R.drawable.messagecenter_p, shadowOf(badge.getDrawable()).getCreatedFromResId());

        assertEquals("MessageCenterMain", opened(badge));
        assertEquals(R.drawable.messagecenter_n, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals("SettingUser", opened(tab.findViewById(R.id.tools_setting)));
        assertEquals("SettingUser", opened(tab.findViewById(R.id.frame_service_userinfo)));
        AppContext app = (AppContext) main.getApplication();
        // Each protected row goes through GestureLockMain and leaves its own gesture action on the
        // app: 1 for commission, 3 for the fund center.
        assertEquals("GestureLockMain", opened(tab.findViewById(R.id.id_menu_commisioncenter)));
        assertEquals(1, app.getGesture_action());
        assertEquals("GestureLockMain", opened(tab.findViewById(R.id.id_menu_fundcenter)));
        assertEquals(3, app.getGesture_action());
        // The waiting-orders row opens the order list with pagetype=1.
        assertTrue(opened(tab.findViewById(R.id.orderlist_wait)).matches("PopupWeb https://.*/Trade/TradeOrderList.aspx\\?.*&pagetype=1"));
        assertTrue(opened(tab.findViewById(R.id.id_menu_orderlist)).matches("PopupWeb https://.*/Trade/TradeOrderList.aspx\\?.*TradeFlag=1.*"));
        assertTrue(opened(tab.findViewById(R.id.id_menu_infocheck)).matches("PopupWeb http://.*/AuthChoose.aspx\\?appType=1&CId=1001"));
        assertTrue(opened(tab.findViewById(R.id.id_menu_help)).matches("PopupWeb http://.*/AuthServer/FeedBack.aspx"));
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", opened(tab.findViewById(R.id.id_menu_callcenter)));
    }

    @Test
    public void anAlbumPictureIsCroppedUploadedAndShownOnTheTab() throws IOException {
        Main main = main("demo", Manifest.permission.CAMERA);
        main.findViewById(R.id.main_footbar_tools).performClick();
        ImageView photo = main.findViewById(R.id.main_tools).findViewById(R.id.frame_service_userface_photo);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        Drawable served = photo.getDrawable();
        String url = user().getUserPhoto();

        pickAndCrop(main, photo, true);
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(url, user().getUserPhoto());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable() != served);
    }

    @Test
    public void theCameraAsksForItsPermissionThenShootsCropsAndUploads() throws IOException {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Main main = main("demo");
        main.findViewById(R.id.main_footbar_tools).performClick();
        main.findViewById(R.id.main_tools).findViewById(R.id.frame_service_userface).performClick();
        // Item 1 is the camera. Without CAMERA granted, Main asks for it with request code 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        // Drops whatever the dialog click started before the permission answer.
        while (nextIntent() != null) {
        }
        // The grant and its result are given by hand, so Main continues to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A picture is written where the camera would have saved it, before the result is
        // delivered.
        image(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        String url = user().getUserPhoto();
        // The camera's result makes Main start the cropper. Its output is written, and the crop
        // result starts the upload.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextIntent();
        image(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(url, user().getUserPhoto());
    }

    @Test
    public void aCropThatWroteNothingIsReportedAndNotUploaded() throws IOException {
        Main main = main("demo", Manifest.permission.CAMERA);
        main.findViewById(R.id.main_footbar_tools).performClick();
        String url = user().getUserPhoto();
        // The cropper here writes no file.
        pickAndCrop(main, main.findViewById(R.id.main_tools).findViewById(R.id.frame_service_userface_photo), false);
        // After two toasts the test waits 1.5 seconds more, so any later toast would be counted.
        // The failure text must stay last, and the photo URL must be unchanged.
        waitFor(() -> ShadowToast.shownToastCount() >= 2);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("图像不存在，上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(url, user().getUserPhoto());
    }

    /** Logs in with the storage and phone-state grants Main asks for at start (and the given ones); drops what Main opened. */
    static Main main(String account, String... grants) {
        // Main asks for these at start. Granting them first keeps its permission prompts out of
        // the tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grants);
        Login login = login(account, "123456");
        waitFor(login::isFinishing);
        Main main = next(Main.class);
        // Each round waits two seconds, then drains started intents. Rounds repeat until one finds
        // nothing. For example, a screen opened 1.5 seconds in is drained by the first round, and
        // a quiet second round ends the loop.
        for (boolean more = true; more; ) {
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > end);
            more = false;
            while (nextIntent() != null) {
                more = true;
            }
        }
        // Toasts from login and startup are dropped so tests count only their own.
        ShadowToast.reset();
        return main;
    }

    static com.selrefen.baw.bean.UserInfo user() {
        return ((AppContext) RuntimeEnvironment.getApplication()).getContextInfo().getUser();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the view; the screen it opened (with a page's url), or the action and data of another intent. */
    static String opened(View v) {
        v.performClick();
        Intent i = nextIntent();
        // An intent with no component is described by action and data, such as ACTION_CALL with a
        // tel: URI.
        if (i.getComponent() == null) {
            return i.getAction() + " " + i.getData();
        }
        String name = i.getComponent().getClassName();
        // Keeps the simple class name after the last dot, adding the url extra when present.
        name = name.substring(name.lastIndexOf('.') + 1);
        return i.hasExtra("url") ? name + " " + i.getStringExtra("url") : name;
    }

    /** Taps the face, takes the album, answers the chooser with a picture and the cropper (which writes its output or not). */
    static void pickAndCrop(Activity host, View face, boolean cropWrites) throws IOException {
        face.performClick();
        // Item 0 is the album, which starts a chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picture is written to external storage, and its file URI is returned as the
        // chooser's result.
        String picked = Environment.getExternalStorageDirectory() + "/picked.png";
        image(picked);
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        if (cropWrites) {
            image(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        }
        // Toasts are reset just before the crop result, so callers see only the upload's toasts.
        ShadowToast.reset();
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** The device's media provider, which files a camera's file:// output (targetSdk 23) before the camera starts. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates missing parent folders, then writes a blank 300×240 ARGB bitmap as a PNG at quality
     * 100.
     */
    static void image(String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
