/*
 * Follows the update screen that opens after login. Its change log has three rows, tapping the
 * action shows the progress area, and the screen finishes once the download completes. The test
 * then checks the final state of the progress bar, the size text and the saved apk file.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

import com.selrefen.baw.ui.UpdateMain;

/** J26: the newer version CheckVersion offers opens UpdateMain with its log; the download shows progress and ends. */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionShowsItsLogAndDownloads() {
        loginToMain();
        UpdateMain update = next(UpdateMain.class);
        ViewGroup log = update.findViewById(R.id.update_logcontent);
        assertEquals(3, log.getChildCount());
        assertEquals("1. 新增主题基金", ((TextView) log.getChildAt(0).findViewById(R.id.update_log_item)).getText().toString());
        assertEquals("3. 修复已知问题", ((TextView) log.getChildAt(2).findViewById(R.id.update_log_item)).getText().toString());

        update.findViewById(R.id.update_action).performClick();
        assertEquals(View.VISIBLE, update.findViewById(R.id.update_progress_content).getVisibility());
        waitFor(update::isFinishing);
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        // 65536 bytes is 0.0625 MB, which is shown with two decimals as 0.06 on both sides of the
        // slash.
        assertEquals("0.06MB/0.06MB", ((TextView) update.findViewById(R.id.update_progress_text)).getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BAW/Update/baw-1.1.0.apk").length() == 65536);
    }
}
