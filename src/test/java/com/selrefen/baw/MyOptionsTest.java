/*
 * Robolectric tests that drive the favourites screens reached from Main: the sector popup under
 * the list title, the rank-style fund table, the sector list and sector edit screens, the element
 * list and the search-and-add screen. Each test enters through openMyOptions, acts by clicking
 * views found at run time, and uses waitFor until the shown rows or the backend catch up, since
 * loads and saves finish asynchronously. Helpers read state from three places: the table rows
 * (data, codes, sorted), the popup and list rows (sector, popupNames, titles, row), and the shared
 * MyOptionsSectorMgr plus the backend's IPadWeb handler over HTTP (managerNames, ipadWeb). Every
 * popup lookup reopens the popup first, because openPopup reads Robolectric's latest popup window.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.ui.MOElementEdit;
import com.selrefen.baw.ui.MOElementList;
import com.selrefen.baw.ui.MOSectorEdit;
import com.selrefen.baw.ui.MOSectorList;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MyOptionsList;
import com.selrefen.baw.ui.MyOptionsTitle;
import com.selrefen.baw.ui.SecurityViews;
import com.selrefen.baw.widget.HeaderBean;
import com.selrefen.baw.widget.IconTextView;
import com.selrefen.baw.widget.ScrollerTable;

/**
 * loginToMain, next, started, nextIntent and waitFor are not declared or statically imported here,
 * so they are inherited from AppTestBase.
 */
public class MyOptionsTest extends AppTestBase {

    @Test
    public void listShowsTheSectorsAndTheChosenSectorsFundsSortedAsRankRows() {
        MyOptionsList list = openMyOptions(loginToMain());
        assertEquals("我的自选", title(list));
        // The table fills asynchronously, so the first sector's three funds are awaited before
        // they are checked.
        waitFor(() -> codes(list).size() == 3);
        assertTrue(codes(list).containsAll(List.of("000101.OF", "000103.OF", "000105.OF")));
        TextView mine = sector(list, "我的自选");
        // The popup marks the sector being shown by building its background from the
        // menu_item_select drawable.
        assertEquals(R.drawable.menu_item_select, shadowOf(mine.getBackground()).getCreatedFromResId());
        mine.performClick(); // the sector already shown: nothing changes
        assertEquals("我的自选", title(list));

        sector(list, "关注基金").performClick();
        // Both orders are accepted, because only the set of the sector's two funds is fixed.
        waitFor(() -> codes(list).equals(List.of("000102.OF", "000104.OF"))
                || codes(list).equals(List.of("000104.OF", "000102.OF")));
        assertEquals("关注基金", title(list));

        ScrollerTable table = table(list);
        // The second IconTextView under the table in depth-first order is the header cell clicked
        // to sort.
        IconTextView column = views(table, IconTextView.class).get(1);
        column.performClick();
        // The sort column's code is read after the first click and is then used as the JSON key
        // whose values sorted compares.
        String code = table.getSortColumn().getCode();
        // The first click must give descending values and the second ascending ones; sorted also
        // requires at least two rows.
        waitFor(() -> sorted(list, code, false));
        column.performClick();
        waitFor(() -> sorted(list, code, true));

        ListView rows = table.rightLst;
        // Positions before the header count are header views, so the first data row sits at index
        // first, both as a child and as an adapter position.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, first);
        Intent detail = started();
        assertEquals(SecurityViews.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the fund code of the first shown row as its betacode extra.
        assertEquals(codes(list).get(0), detail.getStringExtra("betacode"));
    }

    @Test
    public void sectorsAreAddedRenamedAndDeletedAndTheListFollows() {
        Main main = loginToMain();
        MyOptionsList list = openMyOptions(main);
        MOSectorList sectors = openSectorList(list);
        ListView rows = sectors.findViewById(R.id.myoptions_sectors_list);
        waitFor(() -> titles(rows).contains("我的自选"));

        // The head_right2 button opens MOSectorEdit in add mode; the test picks sector type 2,
        // enters a name and saves.
        sectors.findViewById(R.id.myoptions_sectors_head_right2).performClick();
        MOSectorEdit add = next(MOSectorEdit.class);
        add.findViewById(R.id.myoptions_sector_type2).performClick();
        ((EditText) add.findViewById(R.id.myoptions_add_sector_name)).setText("测试板块");
        add.findViewById(R.id.myoptions_add_sectors_head_right2).performClick();
        // The edit screen must have finished and the new name must have reached the sector list
        // before the test goes on.
        waitFor(() -> add.isFinishing() && titles(rows).contains("测试板块"));

        row(rows, "测试板块").findViewById(R.id.myoptions_element_row_change).performClick();
        MOSectorEdit rename = next(MOSectorEdit.class);
        EditText name = rename.findViewById(R.id.myoptions_add_sector_name);
        assertEquals("测试板块", name.getText().toString());
        // In rename mode the type-1 choice is disabled, so only the name can change.
        assertFalse(rename.findViewById(R.id.myoptions_sector_type1).isEnabled());
        name.setText("测试板块二");
        rename.findViewById(R.id.myoptions_add_sectors_head_right2).performClick();
        // The rename has to replace the old title in the list, not add a second row.
        waitFor(() -> titles(rows).contains("测试板块二") && !titles(rows).contains("测试板块"));
        // MyOptionsSectorMgr's sector map has to hold the new name and drop the old one as well.
        assertTrue(managerNames().contains("测试板块二"));
        assertFalse(managerNames().contains("测试板块"));
        waitFor(() -> popupNames(list).contains("测试板块二")); // the reload the rename asked for
        // This item view belongs to the popup built before the back button is pressed; its later
        // detachment shows that the popup was rebuilt.
        TextView renamed = sector(list, "测试板块二");
        sectors.findViewById(R.id.myoptions_sectors_head_left).performClick();
        // the back button's reload rebuilds the popup only once its reply has registered the sectors
        waitFor(() -> renamed.getParent() == null && popupNames(list).contains("测试板块二"));

        sectors = openSectorList(list);
        ListView rows2 = sectors.findViewById(R.id.myoptions_sectors_list);
        waitFor(() -> titles(rows2).contains("测试板块二"));
        // In this list, clicking a row's drag control removes that sector.
        row(rows2, "测试板块二").findViewById(R.id.myoptions_element_row_drag).performClick();
        waitFor(() -> !titles(rows2).contains("测试板块二"));
        waitFor(() -> !ipadWeb("AllSectors").contains("测试板块二")); // the delete is not awaited by the app
        assertFalse(managerNames().contains("测试板块二"));
        sectors.findViewById(R.id.myoptions_sectors_head_left).performClick();
        // After the delete, going back must rebuild the popup without the deleted sector while
        // keeping the default one.
        waitFor(() -> !popupNames(list).contains("测试板块二") && popupNames(list).contains("我的自选"));
        // The popup lists the same sector names, in the same order, as the sector list.
        assertEquals(titles(rows2), popupNames(list));
    }

    @Test
    public void fundsAreDeletedInTheElementListAndAddedInTheElementEditAndTheListFollows() {
        MyOptionsList list = openMyOptions(loginToMain());
        sector(list, "关注基金").performClick();
        waitFor(() -> codes(list).size() == 2);
        // The manager's current sector id is the guid the backend is asked about in
        // GetOptionsByGuid calls.
        String guid = MyOptionsSectorMgr.current().GetCurrentSectorID();
        List<String> held = codes(list);

        list.findViewById(R.id.ranklist_head_right1).performClick();
        MOElementList elements = next(MOElementList.class);
        ListView rows = elements.findViewById(R.id.myoptions_element_list);
        waitFor(() -> titles(rows).size() == 2);
        // The second row is ticked and the first is swipe-deleted, so only the ticked title should
        // remain.
        String ticked = titles(rows).get(1);
        rows.getChildAt(1).findViewById(R.id.myoptions_element_row_img).performClick();
        rows.getChildAt(0).findViewById(R.id.item_right).performClick(); // swipe delete of the first
        waitFor(() -> titles(rows).equals(List.of(ticked)));
        // The swipe delete is saved on the backend at once, before the ticked one is handled.
        waitFor(() -> !ipadWeb("GetOptionsByGuid", guid).contains(held.get(0)));
        elements.findViewById(R.id.myoptions_element_head_right).performClick(); // deletes the ticked one
        assertTrue(elements.isFinishing());
        // Once the ticked fund is also deleted, the backend's list for the sector is the empty
        // JSON array.
        waitFor(() -> ipadWeb("GetOptionsByGuid", guid).contains("[]"));
        waitFor(() -> !codes(list).contains(held.get(0)));

        list.findViewById(R.id.ranklist_head_right2).performClick();
        MOElementEdit edit = next(MOElementEdit.class);
        View root = edit.getWindow().getDecorView();
        // The first EditText in the window is the search box; the prefix 00010 has to return at
        // least seven result rows before they are scanned.
        views(root, EditText.class).get(0).setText("00010");
        ListView found = views(root, ListView.class).get(0);
        waitFor(() -> found.getChildCount() >= 7);
        for (int i = 0; i < found.getChildCount(); i++) {
            View row = found.getChildAt(i);
            // Each result's title view carries its JSONObject as a tag, and its key field is
            // compared with the two codes held before the deletes.
            if (held.contains(((JSONObject) row.findViewById(R.id.search_listitem_title).getTag()).optString("key"))) {
                row.findViewById(R.id.search_listitem_img).performClick();
            }
        }
        // Adding from the results has to put both removed funds back on the backend before the
        // test returns to the list.
        waitFor(() -> ipadWeb("GetOptionsByGuid", guid).contains(held.get(0))
                && ipadWeb("GetOptionsByGuid", guid).contains(held.get(1)));
        views(root, ImageView.class).get(0).performClick(); // the header's back
        // Returning from the search screen reloads the list with both funds again.
        waitFor(() -> codes(list).size() == 2 && codes(list).containsAll(held));
    }

    @Test
    public void afterPagingTheListReloadsFromTheFirstPageWhenTheFundScreenCloses() {
        List<String> added = new ArrayList<>();
        // Codes 000201.OF to 000221.OF are 21 funds, which with the sector's two existing ones
        // make 23.
        for (int i = 201; i <= 221; i++) {
            added.add("000" + i + ".OF");
            // Each fund is added to the backend sector g-1001-2 directly, before the app is
            // opened.
            ipadWeb("AddMyOption", "g-1001-2", added.get(added.size() - 1));
        }
        try {
            MyOptionsList list = openMyOptions(loginToMain());
            sector(list, "关注基金").performClick();
            // The first page shows 20 rows; onLoadMore then fetches the remaining 3, giving 23.
            waitFor(() -> codes(list).size() == 20);
            list.onLoadMore();
            waitFor(() -> codes(list).size() == 23);
            list.findViewById(R.id.ranklist_head_right1).performClick();
            next(MOElementList.class).findViewById(R.id.myoptions_element_head_left).performClick();
            // Going back from the element list reloads from the first page, so the count drops
            // back to 20 instead of keeping 23.
            waitFor(() -> codes(list).size() == 20);
        } finally {
            // The added funds are removed in finally, so a failed assertion still leaves the
            // sector with its two funds.
            ipadWeb("DelMyOption2", "g-1001-2", String.join(",", added));
        }
    }

    @Test
    public void theGridStaysForSectorsOfOneLayoutAndANullTextCellShowsADash() throws Exception {
        MyOptionsList list = openMyOptions(loginToMain());
        ScrollerTable built = table(list);
        sector(list, "关注基金").performClick();
        waitFor(() -> codes(list).size() == 2);
        sector(list, "我的自选").performClick(); // all funds: the open-fund layout again
        waitFor(() -> codes(list).size() == 3);
        // Switching between two sectors with the same layout keeps the same ScrollerTable instance
        // rather than building a new one.
        assertSame(built, table(list));

        TextView cell = new TextView(list); // a percent cell the server sends as the text null
        for (HeaderBean h : RankConfig.Current().getHeader()) {
            if (h.getRendertype() == 1) {
                // JSONObject.getString returns the four-letter text here, not a Java null, and
                // every header with render type 1 is bound to the same cell.
                list.CellBind(cell, 0, 1, new JSONObject("{\"v\":\"null\"}").getString("v"), h, new JSONObject());
            }
        }
        assertEquals("-", cell.getText().toString());
    }

    @Test
    public void aSectorTappedAfterTheMenuIsRefilledWithNoSelectionIsShownAndMarked() throws Exception {
        MyOptionsList list = openMyOptions(loginToMain());
        MyOptionsTitle head = list.findViewById(R.id.ranklist_head_title);
        head.refreshGroup(new JSONArray("[{name:'关注基金',key:'g-1001-2'},{name:'我的自选',key:'g-1001-1'}]"));
        TextView mine = sector(list, "我的自选");
        mine.performClick();
        assertEquals("我的自选", title(list));
        assertEquals(R.drawable.menu_item_select, shadowOf(mine.getBackground()).getCreatedFromResId());
    }

    /** MyOptionsList once its first loads are over (rows that arrive after a switch are put in the new sector). */
    private static MyOptionsList openMyOptions(Main main) {
        main.findViewById(R.id.home_acc_subscribe).performClick();
        MyOptionsList list = next(MyOptionsList.class);
        long opened = System.currentTimeMillis();
        // Both conditions have to hold: rows are present and more than 1500 ms have passed since
        // the screen opened.
        waitFor(() -> !codes(list).isEmpty() && System.currentTimeMillis() > opened + 1500);
        return list;
    }

    private static MOSectorList openSectorList(MyOptionsList list) {
        // The popup's edit_myoptions_group item opens the sector list screen.
        openPopup(list).findViewById(R.id.edit_myoptions_group).performClick();
        return next(MOSectorList.class);
    }

    private static View openPopup(MyOptionsList list) {
        ViewGroup title = list.findViewById(R.id.ranklist_head_title);
        // Clicking the title's first child opens the sector popup, and the newest popup window is
        // taken as that popup.
        title.getChildAt(0).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String title(MyOptionsList list) {
        ViewGroup title = list.findViewById(R.id.ranklist_head_title);
        // The first child of the title group holds the name of the sector being shown.
        return ((TextView) title.getChildAt(0)).getText().toString();
    }

    /** The title popup's item for a sector name. */
    private static TextView sector(MyOptionsList list, String name) {
        // The match is on the exact text; an AssertionError is thrown when no item in the
        // container has that name.
        ViewGroup items = openPopup(list).findViewById(R.id.myoptionsContaioner);
        for (TextView t : views(items, TextView.class)) {
            if (t.getText().toString().equals(name)) {
                return t;
            }
        }
        throw new AssertionError("no sector " + name);
    }

    private static ScrollerTable table(MyOptionsList list) {
        List<ScrollerTable> tables = views(list.findViewById(R.id.myoptions_mainC), ScrollerTable.class);
        // When the container holds more than one ScrollerTable, the last one in depth-first order
        // is the table used.
        return tables.get(tables.size() - 1);
    }

    private static List<JSONObject> data(MyOptionsList list) {
        ListView rows = table(list).rightLst;
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Only JSONObject items count as rows, so items of any other type at a position are
            // skipped.
            if (rows.getItemAtPosition(i) instanceof JSONObject) {
                out.add((JSONObject) rows.getItemAtPosition(i));
            }
        }
        return out;
    }

    private static List<String> codes(MyOptionsList list) {
        List<String> out = new ArrayList<>();
        for (JSONObject o : data(list)) {
            // optString returns an empty string for a row that has no BetaCode field.
            out.add(o.optString("BetaCode"));
        }
        return out;
    }

    private static boolean sorted(MyOptionsList list, String code, boolean asc) {
        List<JSONObject> d = data(list);
        for (int i = 1; i < d.size(); i++) {
            // optDouble gives NaN for a missing value, and a comparison with NaN is always false,
            // so such a pair never breaks the order.
            double a = d.get(i - 1).optDouble(code), b = d.get(i).optDouble(code);
            // For example, with asc false the values 3, 2, 1 never meet a < b, so the method
            // returns true.
            if (asc ? a > b : a < b) {
                return false;
            }
        }
        // An empty list or a one-row list returns false, so it never counts as sorted.
        return d.size() > 1;
    }

    /** Titles of the shown rows of a sector or element list. */
    private static List<String> titles(ListView rows) {
        List<String> out = new ArrayList<>();
        // Only child views that exist now are read, so rows scrolled out of view are missing;
        // children without a title view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.myoptions_element_row_title);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static View row(ListView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.myoptions_element_row_title);
            if (t != null && t.getText().toString().equals(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> popupNames(MyOptionsList list) {
        List<String> out = new ArrayList<>();
        // Every TextView inside the popup's container is collected, in depth-first order.
        for (TextView t : views(openPopup(list).findViewById(R.id.myoptionsContaioner), TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    private static List<String> managerNames() {
        List<String> out = new ArrayList<>();
        for (com.selrefen.baw.bean.MyOption o : MyOptionsSectorMgr.current().getSectors().values()) {
            out.add(o.getName());
        }
        return out;
    }

    /** Calls the backend's IPadWeb handler for the demo user (to check what it holds). */
    private static String ipadWeb(String alias, String... params) {
        // Parameters are inserted without escaping, so they must not contain quotes; for example
        // ("GetOptionsByGuid", "g-1") builds
        // {"MethodAlias":"GetOptionsByGuid","Parameter":["demo","g-1"]}.
        StringBuilder data = new StringBuilder("{\"MethodAlias\":\"" + alias + "\",\"Parameter\":[\"demo\"");
        for (String p : params) {
            data.append(",\"").append(p).append('"');
        }
        // The whole JSON text is URL-encoded into the data query parameter, and the reply body is
        // read as UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:18080/Beta.IPadWeb/ajaxHandler.aspx?data="
                + URLEncoder.encode(data + "]}", "UTF-8")).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            // Any network or encoding failure becomes an AssertionError, so the calling test
            // fails.
            throw new AssertionError(e);
        }
    }

    /**
     * Pre-order depth-first search in which the root itself is included, so the get(0) and get(1)
     * indices used by the tests depend on layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
