/*
 * Tests the slide menu that Main's header button opens. It checks the profile shown, that each row
 * opens its screen or page, that trade rows are hidden for a user without trade flags, that an
 * album photo is uploaded and shown, and that the menu's account request reaches the trade server.
 * ToolsTabTest's helpers do the shared work: main logs in and drops startup screens; opened clicks
 * a view and names what it started; pickAndCrop runs the album and crop flow.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MainMenu;

public class SlideMenuTest extends AppTestBase {

    @Test
    public void theMenuShowsTheProfileAndItsRowsByTradeFlagsOpenTheirModules() {
        // CALL_PHONE is granted, so the phone row places the call directly with ACTION_CALL and
        // not through a dialer.
        Main main = ToolsTabTest.main("demo", Manifest.permission.CALL_PHONE);
        MainMenu menu = open(main);
        ImageView photo = menu.findViewById(R.id.frame_service_userface_photo);
        // The photo loads on its own, so the profile is read only after it shows as a bitmap.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("王小明", ToolsTabTest.text(menu, R.id.frame_service_username));
        assertEquals("晨星湖理财工作室", ToolsTabTest.text(menu, R.id.frame_service_usercompany));
        AppContext app = (AppContext) main.getApplication();
        // The bank-card and commission rows both lead to GestureLockMain. The gesture action left
        // on the app differs between them, 2 and 1.
        assertEquals("GestureLockMain", ToolsTabTest.opened(menu.findViewById(R.id.id_menu_bankcards)));
        assertEquals(2, app.getGesture_action());
        assertEquals("GestureLockMain", ToolsTabTest.opened(menu.findViewById(R.id.id_menu_commisioncenter)));
        assertEquals(1, app.getGesture_action());
        assertTrue(ToolsTabTest.opened(menu.findViewById(R.id.id_menu_orderlist)).matches("PopupWeb https://.*/Trade/TradeOrderList.aspx\\?.*"));
        assertTrue(ToolsTabTest.opened(menu.findViewById(R.id.id_menu_infocheck)).matches("PopupWeb http://.*/AuthChoose.aspx\\?appType=1&CId=1001"));
        assertTrue(ToolsTabTest.opened(menu.findViewById(R.id.id_menu_help)).matches("PopupWeb http://.*/AuthServer/FeedBack.aspx"));
        assertEquals("SettingUser", ToolsTabTest.opened(menu.findViewById(R.id.id_menu_settings)));
        // The company name opens the same settings screen as the settings row.
        assertEquals("SettingUser", ToolsTabTest.opened(menu.findViewById(R.id.frame_service_usercompany)));
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", ToolsTabTest.opened(menu.findViewById(R.id.id_menu_phone)));
    }

    @Test
    public void aUserWithoutTradeFlagsSeesNoTradeRows() {
        MainMenu menu = open(ToolsTabTest.main("plain"));
        // For this user, each trade row must be gone while settings stays visible.
        for (int id : new int[] {R.id.id_menu_commisioncenter, R.id.id_menu_orderlist, R.id.id_menu_infocheck, R.id.id_menu_bankcards}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.id_menu_settings).getVisibility());
    }

    @Test
    public void anAlbumPictureChosenInTheMenuIsUploadedAndShownInTheMenu() throws IOException {
        Main main = ToolsTabTest.main("demo", Manifest.permission.CAMERA);
        // The Tools tab holds its own view with the same photo id, found under main_tools, so the
        // two can be compared.
        ImageView tabPhoto = main.findViewById(R.id.main_tools).findViewById(R.id.frame_service_userface_photo);
        MainMenu menu = open(main);
        ImageView photo = menu.findViewById(R.id.frame_service_userface_photo);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && tabPhoto.getDrawable() instanceof BitmapDrawable);
        // The drawables are kept to check afterwards which views were replaced.
        Drawable served = photo.getDrawable(), tab = tabPhoto.getDrawable();
        String url = ToolsTabTest.user().getUserPhoto();

        ToolsTabTest.pickAndCrop(main, photo, true);
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(url, ToolsTabTest.user().getUserPhoto());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable() != served);
        // The upload started from the menu replaces only the menu's picture. The tab keeps its
        // drawable object.
        assertSame(tab, tabPhoto.getDrawable());
    }

    @Test
    public void theMenuAsksTheTradeServerForTheUserAccount() throws Exception {
        // The menu is taken from its container without being opened, so the request is made
        // without the header click.
        MainMenu menu = (MainMenu) ((ViewGroup) ToolsTabTest.main("demo").findViewById(R.id.id_menu)).getChildAt(0);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // The handler keeps the first successful JSON reply, for which waitFor polls.
        menu.RequestUserAccount(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                reply.set(response);
            }
        });
        waitFor(() -> reply.get() != null);
        // The trade server's reply must carry the account sum in Data.Sum.
        assertEquals(210000, reply.get().getJSONObject("Data").getInt("Sum"));
    }

    /** Opens the slide menu with the header's menu button. */
    private static MainMenu open(Main main) {
        main.findViewById(R.id.main_head_menu).performClick();
        // The menu is the first child of the id_menu container, both after opening and in the
        // account test.
        return (MainMenu) ((ViewGroup) main.findViewById(R.id.id_menu)).getChildAt(0);
    }
}
