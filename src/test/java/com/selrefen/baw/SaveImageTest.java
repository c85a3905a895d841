/*
 * Checks both ways a PopupWeb news page saves an image to the gallery: the page calling saveImage
 * with an image URL, and the long-press context menu on a data: image. Native graphics mode lets
 * Bitmap encode a real PNG. The shadow ContentResolver's stubbed cursor answers the gallery
 * lookup, and inserts counts the insert statements under the external images URI, so each save has
 * to add exactly one.
 */
package com.selrefen.baw;

import static com.selrefen.baw.WebContainerTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ContextMenu;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.ui.PopupWeb;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTest extends AppTestBase {

    @Test
    public void pageImageAndLongPressedDataImageGoToTheGalleryWithAToast() throws Exception {
        PopupWeb popup = WebContainerTest.openNews();
        BTWebView web = popup.findViewById(R.id.webView);
        ContentResolver gallery = popup.getContentResolver();
        // The cursor reports a first row, and every column it is asked for returns the same file
        // path.
        shadowOf(gallery).setCursor(new BaseCursor() { // the gallery's row for a saved image: its file
            public boolean moveToFirst() {
                return true;
            }

            public String getString(int column) {
                return "/sdcard/Pictures/saved.jpg";
            }
        });

        page(web, "saveImage", "http://127.0.0.1:18080/Beta.HomeWeb/AdImages/1.png");
        waitFor(() -> "图片已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, inserts(gallery));

        ShadowToast.reset();
        // A 4×4 red bitmap is compressed to PNG and Base64-encoded with NO_WRAP, so the hit-test
        // result carries a data URI with no line breaks.
        Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(web.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        // The menu is built directly and filled by onCreateContextMenu. Its first item must read
        // 保存到相册, and invoking it saves the image.
        ContextMenu menu = new ContextMenuBuilder(popup);
        popup.onCreateContextMenu(menu, web, null);
        assertEquals("保存到相册", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        waitFor(() -> "图片已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, inserts(gallery));
    }

    private static long inserts(ContentResolver gallery) {
        // Counts only inserts whose URI starts with the external images content URI, so other
        // content-provider writes do not count.
        return shadowOf(gallery).getInsertStatements().stream()
                .filter(s -> s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                .count();
    }
}
