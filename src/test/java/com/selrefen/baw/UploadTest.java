/*
 * Covers the uploads a web page starts through the API bridge: album and camera photos, an ID card
 * scan with address editing, a liveness check, and a bank card scan. Each test calls API.open with
 * an upload module and a callback id. It then answers the screen the app started for a result, as
 * that screen would, and waits for the callback script to read its first argument. Uploaded urls
 * are fetched back to check their content. The Before hook allows camera and storage, and the last
 * test denies the camera first and allows it only after the app has asked.
 */
package com.selrefen.baw;

import static com.selrefen.baw.WebContainerTest.callback;
import static com.selrefen.baw.WebContainerTest.callbackArgs;
import static com.selrefen.baw.WebContainerTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.ui.FPFrame;
import com.selrefen.baw.ui.IDCardDetail;
import com.selrefen.baw.ui.IDCardMain;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.PopupWeb;
import com.selrefen.baw.ui.SecurityViews;
import com.sensetime.bankcard.BankCard;
import com.sensetime.idcard.IDCard;
import com.sensetime.liveness.util.LivenessUtils;

/**
 * Native graphics gives real bitmaps and real JPEG encoding, so uploaded sizes can be compared
 * with the source file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTestBase {

    @Before
    public void userAllowsCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void photoFromAlbumOrCameraIsCompressedUploadedAndItsUrlGoesToThePage() throws Exception {
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_fp).performClick();
        BTWebView web = ((FPFrame) main.findViewById(R.id.main_fp)).getWebView();

        page(web, "open", "90046", "uploadid=1&width=300&height=300", callback(1));
        // Item 0 of the chooser dialog is answered with a picked file's Uri. Item 1, further down,
        // leads to a camera intent instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The source is a 1200x900 photo, and the upload must come out smaller than this file.
        File picked = jpeg(new File(main.getExternalFilesDir(null), "album.jpg"), 1200, 900);
        reply(main, 5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject result = result(web, 1);
        assertEquals("1", result.getString("flag"));
        byte[] uploaded = get(result.getString("url"));
        assertTrue(uploaded.length > 0 && uploaded.length < picked.length());

        // MediaScan is registered under the media store authority before item 1 is chosen, because
        // starting the camera goes through that provider.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        page(web, "open", "90046", "uploadid=1", callback(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = forResult(main, 4);
        // Writes the photo to the path given in the camera intent's EXTRA_OUTPUT. The result below
        // carries no data, so the app must read the photo from that path.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 480);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("1", result(web, 2).getString("flag"));
    }

    @Test
    public void idCardIsEditedThenUploadedAndLivenessIsVerifiedAgainstIt() throws Exception {
        PopupWeb popup = WebContainerTest.openNews();
        BTWebView web = popup.findViewById(R.id.webView);

        page(web, "open", "90070", "uploadid=2", callback(1));
        IDCard card = new IDCard(IDCard.Side.FRONT, "张三", "男", "汉", "上海市浦东新区1号", "310101199001011234",
                "", "上海市公安局", "2015.01.01-2035.01.01", "1990.01.01");
        // The scanner's answer carries the IDCard under scanResult and its 856x540 image bytes
        // under rectifiedImage.
        reply(popup, 8, 1, new Intent().putExtra("com.sensetime.card.scanResult", card)
                .putExtra("com.sensetime.card.rectifiedImage", jpegBytes(856, 540)));
        IDCardMain confirm = next(IDCardMain.class);
        assertEquals("张三", ((TextView) confirm.findViewById(R.id.tv_name)).getText().toString());
        confirm.findViewById(R.id.ll_address).performClick();
        IDCardDetail detail = next(IDCardDetail.class);
        // The detail screen's views are found by type and text rather than by id. The first
        // EditText takes the new address, and the "确定" text view confirms it.
        View root = detail.findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class, null)).setText("上海市黄浦区2号");
        find(root, TextView.class, "确定").performClick();
        // The looper is idled so the confirm screen has shown the edited address before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("上海市黄浦区2号", ((TextView) confirm.findViewById(R.id.tv_address)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        // idInfo is itself a JSON string inside the result, carrying the edited address, the
        // card's date field and the uploaded image url.
        JSONObject id = new JSONObject(result(web, 1).getString("idInfo"));
        assertEquals("上海市黄浦区2号", id.getString("edit_idStrAddress"));
        assertEquals("1990.01.01", id.getString("edit_idStrDate"));
        String idImage = id.getString("idImage");
        assertTrue(get(idImage).length > 0);

        // The liveness request passes on the id number, the name and the image url returned by the
        // card upload.
        page(web, "open", "90069", "uploadid=3&idID=310101199001011234&idName=张三&idImage=" + idImage, callback(2));
        Intent check = forResult(popup, 7);
        // Writes the motion data and the photo into the liveness storage folder before the check
        // screen is answered.
        File folder = new File(LivenessUtils.storageFolder);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "1.data"))) {
            out.write("liveness-motion".getBytes("UTF-8"));
        }
        jpeg(new File(folder, "2.jpg"), 480, 640);
        shadowOf(popup).receiveResult(check, Activity.RESULT_OK, null);
        JSONObject live = new JSONObject(result(web, 2).getString("livenessInfo"));
        // livenessDataID must be a url that serves exactly the bytes written to 1.data.
        assertEquals("liveness-motion", new String(get(live.getString("livenessDataID")), "UTF-8"));
        assertTrue(get(live.getString("livenessImageID")).length > 0);
        assertTrue(live.getJSONObject("livenessCheckInfo").getBoolean("Success"));
    }

    @Test
    public void idCardScanWithoutItsImageEndsTheUploadWithItsMessage() throws Exception {
        PopupWeb popup = WebContainerTest.openNews();
        page(popup.findViewById(R.id.webView), "open", "90070", "uploadid=2", callback(1));
        reply(popup, 8, 1, new Intent().putExtra("com.sensetime.card.scanResult", new IDCard(IDCard.Side.FRONT, "张三", "男",
                "汉", "上海市浦东新区1号", "310101199001011234", "", "上海市公安局", "2015.01.01-2035.01.01", "1990.01.01")));
        next(IDCardMain.class).findViewById(R.id.btn_ok).performClick();
        // When the scan has no rectifiedImage, tapping confirm ends with this toast.
        waitFor(() -> "身份证图像不存在，上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bankCardScannedFromAFundPageReachesThePage() throws Exception {
        PopupWeb popup = WebContainerTest.openNews();
        // A fund screen is opened first, so the scan is asked for by a page inside SecurityViews,
        // whose web view is found by type.
        page(popup.findViewById(R.id.webView), "open", "90009", "betacode=000101.OF&type=2");
        SecurityViews fund = next(SecurityViews.class);
        BTWebView web = (BTWebView) find(fund.findViewById(android.R.id.content), BTWebView.class, null);

        page(web, "open", "90071", "uploadid=5", callback(1));
        reply(fund, 9, 1, bankCardScan());
        JSONObject bank = new JSONObject(result(web, 1).getString("bankInfo"));
        // The 19 digits come back grouped in fours with a space after each group, and the last
        // group "123 " keeps its space too.
        assertEquals("6222 0212 3456 7890 123 ", bank.getString("bankNo"));
        assertEquals("工商银行", bank.getString("bankName"));
        assertTrue(get(bank.getString("bankImage")).length > 0);
    }

    @Test
    public void scannerAskedForByAMainPageStartsOnceAllowedAndItsResultComesBack() throws Exception {
        // The camera is denied before login, so the scanner request has to ask for permission
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_fp).performClick();
        BTWebView web = ((FPFrame) main.findViewById(R.id.main_fp)).getWebView();

        page(web, "open", "90071", "uploadid=5", callback(1));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        userAllowsCameraAndStorage();
        // new int[3] holds three zeros, and 0 is PERMISSION_GRANTED, so every entry reads as
        // allowed.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        reply(main, 9, 1, bankCardScan());
        assertEquals("6222 0212 3456 7890 123 ", new JSONObject(result(web, 1).getString("bankInfo")).getString("bankNo"));
    }

    private static Intent bankCardScan() {
        // The scanner's answer for a bank card is the BankCard under scanResult plus an 856x540
        // JPEG under rectifiedImage.
        return new Intent().putExtra("com.sensetime.card.scanResult",
                new BankCard("6222021234567890123", "工商银行", "102", "牡丹卡", "借记卡"))
                .putExtra("com.sensetime.card.rectifiedImage", jpegBytes(856, 540));
    }

    /** The device's media store, as far as starting the camera needs it: it scans the photo's file (arg). */
    public static class MediaScan extends ContentProvider {
        /**
         * Answers any method by turning the file path in arg into a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining provider operations answer null or 0.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The intent the host started for this request code (what the scanner or picker was given). */
    private static Intent forResult(Activity host, int requestCode) {
        ShadowActivity.IntentForResult next;
        do {
            // Each call takes the next start off the queue, so starts made with other codes are
            // skipped and are not found by later lookups. Running out of starts fails the test
            // with the request code in the message.
            next = shadowOf(host).getNextStartedActivityForResult();
            assertTrue("nothing started for " + requestCode, next != null);
        } while (next.requestCode != requestCode);
        return next.intent;
    }

    /** The started screen answers its request as the device's would. */
    private static void reply(Activity host, int requestCode, int resultCode, Intent data) {
        shadowOf(host).receiveResult(forResult(host, requestCode), resultCode, data);
    }

    /** Waits for the upload to answer the page's callback and returns its result object. */
    private static JSONObject result(BTWebView web, int callbackId) throws Exception {
        // The app answers a callback by loading a javascript: URL, so the last loaded URL shows
        // when the upload has finished. The first argument of that callback is the result object.
        waitFor(() -> WebContainerTest.lastScript(web).startsWith("javascript:API._callback(" + callbackId + ","));
        return callbackArgs(web, callbackId).getJSONObject(0);
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body from the url the upload returned.
            return in.readAllBytes();
        }
    }

    private static byte[] jpegBytes(int w, int h) {
        // Fills the image with one solid colour and encodes it at quality 95, so every caller gets
        // a real JPEG of the given size.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(70, 130, 180));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static File jpeg(File file, int w, int h) throws Exception {
        // Creates any missing parent folders so callers can write into a fresh storage folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpegBytes(w, h));
        }
        return file;
    }

    /** The first view of the type (with the text, if given) under root. */
    static View find(View root, Class<? extends View> type, String text) {
        // Searches depth-first, checking a parent before its children. When text is given, the
        // match is cast to TextView, so type should be TextView or a subclass of it.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
