/*
 * Drives Search, SearchOneType and SearchALLType, opening Search from Main's title menu button.
 * openCategory types text into Search, waits for SearchResultItemView categories to show, taps the
 * head of the first one whose title starts with the given prefix, and waits until the new
 * SearchOneType list has rows. rows counts the wrapped adapter's items, so header and footer views
 * are left out. key reads the JSON stored in a shown row's title tag. sectorCodes queries the
 * backend directly so that the add-mark test can compare the app's sector with the server's.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.MyOptionElement;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.Search;
import com.selrefen.baw.ui.SearchALLType;
import com.selrefen.baw.ui.SearchOneType;
import com.selrefen.baw.ui.SecurityViews;
import com.selrefen.baw.widget.SearchResultItemView;

public class SearchTest extends AppTestBase {

    @Test
    public void textShowsCategoriesMoreOpensOneTypeAndARowOpensTheFundDetail() {
        Main main = loginToMain();
        Search search = openSearch(main);
        search.findViewById(R.id.search_editer_cancel).performClick(); // empty box: voice input
        waitFor(() -> ShadowToast.showedToast("本机没有语音识别引擎(错误码:21001)"));

        SearchOneType one = openCategory(search, "晨星", "基金");
        assertEquals("基金", ((TextView) one.findViewById(R.id.search_result_title)).getText().toString());
        ListView list = one.findViewById(R.id.search_listview);
        // A 晨星 search gives five fund rows in this category, and tapping the first opens
        // SecurityViews with that row's key as betacode.
        assertEquals(5, rows(list));
        String code = key(list, 0);
        clickRow(list, 0);
        Intent detail = started();
        assertEquals(SecurityViews.class.getName(), detail.getComponent().getClassName());
        assertEquals(code, detail.getStringExtra("betacode"));

        search.findViewById(R.id.search_btnspeech).performClick(); // the search button opens every category
        SearchALLType all = next(SearchALLType.class);
        // SearchALLType lists its categories in its own window, so the decor view is searched.
        waitFor(() -> !visibleCategories(all.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void historyIsShownAfterASelectionAndStaysClearedOnceCleared() throws Exception {
        Main main = loginToMain();
        ListView oneList = openCategory(openSearch(main), "晨星", "基金").findViewById(R.id.search_listview);
        String first = key(oneList, 0);
        clickRow(oneList, 0);
        started();

        Search search = openSearch(main);
        // After one selection, reopening Search shows a history list holding exactly that key.
        ListView history = search.findViewById(R.id.search_listview);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, rows(history));
        assertEquals(first, key(history, 0));
        View footer = shadowOf(history).getFooterViews().get(0);
        assertEquals("清除搜索历史", ((TextView) footer.findViewById(R.id.listview_foot_more)).getText().toString());
        // The footer follows the single history row, so it sits at position 1. Clicking it clears
        // the history and hides the list.
        history.performItemClick(footer, 1, 0);
        assertEquals(View.GONE, history.getVisibility());
        EditText box = search.findViewById(R.id.search_editer);
        // Enter repeats the search for the empty box. The history rows must not come back.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, rows(history)); // the cleared rows do not come back

        oneList = openCategory(search, "晨星", "基金").findViewById(R.id.search_listview);
        String second = key(oneList, 1);
        clickRow(oneList, 1);
        // The disk cache SearchHistory1 holds a JSON array. After the clear and one new selection
        // it holds only the second key.
        JSONArray stored = new JSONArray(((AppContext) main.getApplication()).getDiskCache("SearchHistory1"));
        assertEquals(1, stored.length());
        assertEquals(second, stored.getJSONObject(0).getString("key"));
    }

    @Test
    public void oneTypePagesOnAndStartsAgainForNewText() {
        SearchOneType one = openCategory(openSearch(loginToMain()), "启航", "基金");
        ListView list = one.findViewById(R.id.search_listview);
        assertEquals(15, rows(list)); // 29 funds match, 15 a page
        scrollToEnd(list);
        // Scrolling to the end loads the remaining 14 rows.
        waitFor(() -> rows(list) == 29);

        EditText box = one.findViewById(R.id.search_editer);
        box.setText("新发");
        // New text starts again from a first page of 15 rows.
        waitFor(() -> rows(list) == 15);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 29);

        // Entering the same text resets the list to one page and the footer back to the load_more
        // text.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // the same text again
        TextView more = shadowOf(list).getFooterViews().get(0).findViewById(R.id.listview_foot_more);
        waitFor(() -> one.getString(R.string.load_more).contentEquals(more.getText()));
        assertEquals(15, rows(list));
    }

    @Test
    public void aQuickLastEditIsSearchedToo() {
        Search search = openSearch(loginToMain());
        EditText box = search.findViewById(R.id.search_editer);
        box.setText("晨星");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        box.setText("晨星宝"); // within 100 ms of the search for 晨星
        View frame = search.findViewById(R.id.search_group);
        // The wait ends only when a single category with three children is shown.
        waitFor(() -> visibleCategories(frame).size() == 1 && visibleCategories(frame).get(0).getChildCount() == 3);

        SearchOneType one = openCategory(search, "启航", "基金");
        ListView list = one.findViewById(R.id.search_listview);
        EditText oneBox = one.findViewById(R.id.search_editer);
        oneBox.setText("启航新发1"); // 11 funds
        shadowOf(android.os.Looper.getMainLooper()).idle();
        oneBox.setText("启航新发1号"); // within 80 ms
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void addMarkPutsAResultInTheCurrentSectorAndTakesItOut() throws Exception {
        Main main = loginToMain();
        MyOptionsSectorMgr mgr = MyOptionsSectorMgr.current();
        waitFor(() -> mgr.getCurrentSector() != null && !mgr.getCurrentSector().getElements().isEmpty());
        String guid = mgr.GetCurrentSectorID();
        String held = null; // a fund both the app and the backend hold in the sector
        for (MyOptionElement e : mgr.getCurrentSector().getElements()) {
            // Keeps the first element of the app's sector whose code appears in the backend's
            // response text. The test needs at least one such fund.
            held = held == null && sectorCodes(guid).contains(e.GetBetaCode()) ? e.GetBetaCode() : held;
        }
        String code = held;

        // Searches by the part of the code before the dot, for example 000231 from 000231.OF, and
        // takes the first category.
        SearchOneType one = openCategory(openSearch(main), code.substring(0, code.indexOf('.')), null);
        ListView list = one.findViewById(R.id.search_listview);
        assertEquals(code, key(list, 0));
        View mark = list.getChildAt(0).findViewById(R.id.search_listitem_img);
        // A fund already in the sector shows search_added. Each tap flips the drawable at once,
        // and the server's sector then loses or regains the code.
        assertEquals(R.drawable.search_added, shadowOf(mark.getBackground()).getCreatedFromResId());

        mark.performClick();
        assertEquals(R.drawable.search_add, shadowOf(mark.getBackground()).getCreatedFromResId());
        waitFor(() -> !sectorCodes(guid).contains(code));
        mark.performClick();
        assertEquals(R.drawable.search_added, shadowOf(mark.getBackground()).getCreatedFromResId());
        waitFor(() -> sectorCodes(guid).contains(code));
    }

    private static Search openSearch(Main main) {
        // btn_title_popmenu on Main opens Search.
        main.findViewById(R.id.btn_title_popmenu).performClick();
        return next(Search.class);
    }

    /** Types the text into Search and opens the category whose title starts with the given one (or the first). */
    private static SearchOneType openCategory(Search search, String text, String title) {
        ((EditText) search.findViewById(R.id.search_editer)).setText(text);
        View frame = search.findViewById(R.id.search_group);
        waitFor(() -> frame.getVisibility() == View.VISIBLE && !visibleCategories(frame).isEmpty());
        for (SearchResultItemView item : visibleCategories(frame)) {
            TextView head = (TextView) item.getChildAt(0);
            if (title == null || head.getText().toString().startsWith(title)) {
                head.performClick();
                SearchOneType one = next(SearchOneType.class);
                ListView list = one.findViewById(R.id.search_listview);
                waitFor(() -> rows(list) > 0);
                return one;
            }
        }
        throw new AssertionError("no category " + title);
    }

    /**
     * A visible SearchResultItemView is collected without looking inside it. Parents' visibility
     * is not checked, so a visible item under a hidden parent still counts.
     */
    private static java.util.List<SearchResultItemView> visibleCategories(View root) {
        java.util.List<SearchResultItemView> out = new java.util.ArrayList<>();
        if (root instanceof SearchResultItemView && root.getVisibility() == View.VISIBLE) {
            out.add((SearchResultItemView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(visibleCategories(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static int rows(ListView list) {
        // The cast needs the list's adapter to be a HeaderViewListAdapter, and only the wrapped
        // data count is returned.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The key of a shown row (its JSON sits in the title's tag). */
    private static String key(ListView list, int position) {
        // Idles first so the laid-out children match the adapter. ListView children cover only
        // shown rows, so the index is the position minus the first visible one. A row with no key
        // gives an empty string.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((JSONObject) row.findViewById(R.id.search_listitem_title).getTag()).optString("key");
    }

    private static void clickRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The row is taken with the same mapping as key, and the id comes from the list's adapter.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void scrollToEnd(ListView list) {
        // setSelection moves to the last row. The scroll listener is then called with
        // SCROLL_STATE_IDLE directly, as a finished scroll would call it, so that the next page
        // loads.
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The codes the backend holds in a sector of the demo user. */
    private static String sectorCodes(String guid) {
        try {
            // Asks the backend for the demo user's sector by guid and returns the whole body,
            // because the \A delimiter reads to the end. Any failure, including an empty body,
            // becomes an AssertionError.
            String data = "{\"MethodAlias\":\"GetOptionsByGuid\",\"Parameter\":[\"demo\",\"" + guid + "\"]}";
            try (InputStream in = new URL("http://127.0.0.1:18080/Beta.IPadWeb/ajaxHandler.aspx?data="
                    + URLEncoder.encode(data, "UTF-8")).openStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
