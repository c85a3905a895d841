/*
 * Checks that after login the new-person screen has saved two slide images, 8.png and 9.png, under
 * BAW/ShotImage in external storage. It also checks that the screen starts with no slide, shows
 * the next slide after each 4000 ms of main-looper time, opens PopupWeb with the slide's page when
 * tapped, and finishes when the close button is clicked. Native graphics mode is used so the
 * decoded bitmaps have real pixels that shown can read.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.selrefen.baw.ui.NewPersonMain;
import com.selrefen.baw.ui.PopupWeb;

/** J25: the new-person slides (GetAdList adtype 8) are saved under BAW/ShotImage and shown in turn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPersonTest extends AppTestBase {

    /** The colour of the slide the page shows (the backend's placeholder images are plain colours), -1 for none. */
    private static int shown(View page) {
        Drawable d = page.getBackground();
        // Masking with 0xffffff drops alpha, so only the RGB value is compared; any background
        // that is not a BitmapDrawable gives -1.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) & 0xffffff : -1;
    }

    @Test
    public void slidesShowInTurnAndOpenTheirPage() {
        loginToMain();
        NewPersonMain slides = next(NewPersonMain.class);
        File dir = new File(Environment.getExternalStorageDirectory(), "BAW/ShotImage");
        assertTrue(new File(dir, "8.png").isFile() && new File(dir, "9.png").isFile());
        View page = slides.findViewById(R.id.rl_main);
        assertEquals(-1, shown(page));
        // idleFor moves the paused main looper's clock forward, which runs any slide-change task
        // due within those 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0xe67e22, shown(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0x16a085, shown(page));

        page.performClick();
        assertEquals("http://127.0.0.1:18080/Beta.HomeWeb/Ad/NewPerson1.aspx", started(PopupWeb.class).getStringExtra("url"));
        slides.findViewById(R.id.iv_close).performClick();
        assertTrue(slides.isFinishing());
    }
}
