/*
 * Drives the rank list's filter screens in Robolectric and checks which fund codes the list shows
 * afterwards. Each test opens RankList from Main and opens RankFilterView from the list header. It
 * opens a condition panel to get a RankFilterDetailView, chooses an option there and confirms with
 * 確定 before reading the filter or the list. The helpers lean on RankListTest's click, find and
 * awaitCodes. The tests also check that chosen values come back when the filter is reopened, and
 * that a newly opened list starts from the defaults.
 */
package com.selrefen.baw;

import static com.selrefen.baw.RankListTest.awaitCodes;
import static com.selrefen.baw.RankListTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.RankFilterDetailView;
import com.selrefen.baw.ui.RankFilterView;
import com.selrefen.baw.ui.RankList;

public class RankFilterTest extends AppTestBase {

    @Test
    public void choicesFromListsAndCompaniesNarrowTheRows() {
        RankList list = RankListTest.openRankList(loginToMain());
        ViewGroup mainC = list.findViewById(R.id.mainC);
        // Waiting for all eight unfiltered codes first means the single row left at the end comes
        // from the filter and not from a list that has not finished loading.
        awaitCodes(mainC, RankListTest.OPEN_FUNDS);
        RankFilterView filter = openFilter(list);

        pick(filter, R.id.panelSectorID, "货币型");
        assertEquals("货币型", text(filter, R.id.SectorID));

        // The test polls until the company panel has a click listener, so that performClick
        // reaches a handler and does not silently do nothing.
        waitFor(() -> filter.findViewById(R.id.panelFundCompanyID).hasOnClickListeners());
        filter.findViewById(R.id.panelFundCompanyID).performClick();
        RankFilterDetailView companies = next(RankFilterDetailView.class);
        ListView options = companies.findViewById(R.id.conditiondetail_main);
        // Three companies are offered before searching. Typing 青松 and tapping search_btnspeech
        // narrows the adapter to one, which is polled for because the list updates asynchronously.
        assertEquals(3, options.getAdapter().getCount());
        ((EditText) companies.findViewById(R.id.search_editer)).setText("青松");
        companies.findViewById(R.id.search_btnspeech).performClick();
        waitFor(() -> options.getAdapter().getCount() == 1);
        choose(companies, "青松基金");
        click(content(companies), "确定");
        assertEquals("青松基金", text(filter, R.id.FundCompanyID));

        // With sector 货币型 and company 青松基金 both applied, only 000105 is left, and mainC holds just
        // one child view.
        click(content(filter), "确定");
        awaitCodes(mainC, "000105");
        assertEquals(1, mainC.getChildCount());
    }

    @Test
    public void theFilterScreenShowsWhatTheListApplies() {
        Main main = loginToMain();
        RankList list = RankListTest.openRankList(main);
        ViewGroup mainC = list.findViewById(R.id.mainC);
        awaitCodes(mainC, RankListTest.OPEN_FUNDS);
        RankFilterView filter = openFilter(list);
        ((EditText) filter.findViewById(R.id.NameSearch)).setText("青松");
        pick(filter, R.id.panelBetaRating, "80-89分");
        // Chosen is a Switch that starts off, so this click turns it on. The combination of name,
        // rating and switch leaves only 000301.
        filter.findViewById(R.id.Chosen).performClick();
        click(content(filter), "确定");
        awaitCodes(mainC, "000301");

        // Reopening the filter from the same RankList has to show the three values that were
        // applied.
        filter = openFilter(list);
        assertEquals("青松", text(filter, R.id.NameSearch));
        assertEquals("80-89分", text(filter, R.id.BetaRating));
        assertTrue(((Switch) filter.findViewById(R.id.Chosen)).isChecked());
        filter.findViewById(R.id.Chosen).performClick();
        filter.findViewById(R.id.panelSectorID).performClick();
        // Confirming the sector list without choosing anything leaves it at 全部.
        click(content(next(RankFilterDetailView.class)), "确定");
        assertEquals("全部", text(filter, R.id.SectorID));
        click(content(filter), "确定");
        // Turning Chosen off widens the result to two funds while the name and rating still apply.
        awaitCodes(mainC, "000105", "000301");

        // A fresh RankList must start from the defaults: rating 全部, an empty name and the switch
        // off.
        list.finish();
        list = RankListTest.openRankList(main);
        awaitCodes((ViewGroup) list.findViewById(R.id.mainC), RankListTest.OPEN_FUNDS);
        filter = openFilter(list);
        assertEquals("全部", text(filter, R.id.BetaRating));
        assertEquals("", text(filter, R.id.NameSearch));
        assertFalse(((Switch) filter.findViewById(R.id.Chosen)).isChecked());
    }

    @Test
    public void aSingleChoiceMarkTapMovesTheOneCheck() {
        RankFilterView filter = openFilter(RankListTest.openRankList(loginToMain()));
        filter.findViewById(R.id.panelSectorID).performClick();
        RankFilterDetailView detail = next(RankFilterDetailView.class);
        ListView options = detail.findViewById(R.id.conditiondetail_main);
        // Waits until more than five rows are laid out, so that find can reach the 货币型 row among
        // the ListView's children.
        waitFor(() -> options.getChildCount() > 5);
        ((View) RankListTest.find(options, "货币型").getParent()).findViewById(R.id.detail_img).performClick();
        ImageView first = options.getChildAt(0).findViewById(R.id.detail_img); // 全部, checked at the start
        // getCreatedFromResId tells which drawable resource the image was last set from. Here that
        // shows the first row lost its check.
        assertEquals(R.drawable.unchecked_mark, shadowOf(first.getDrawable()).getCreatedFromResId());
        click(content(detail), "确定");
        assertEquals("货币型", text(filter, R.id.SectorID));
    }

    private static RankFilterView openFilter(RankList list) {
        // ranklist_head_right2 in the list header opens the filter screen.
        list.findViewById(R.id.ranklist_head_right2).performClick();
        return next(RankFilterView.class);
    }

    /** Opens a condition's option list, taps the option and confirms. */
    private static void pick(RankFilterView filter, int panel, String option) {
        filter.findViewById(panel).performClick();
        RankFilterDetailView detail = next(RankFilterDetailView.class);
        choose(detail, option);
        click(content(detail), "确定");
    }

    /**
     * Builds each row through adapter.getView with no convertView, so options are found even when
     * the ListView has not laid that row out. The match is clicked with its position passed as
     * both position and id.
     */
    private static void choose(RankFilterDetailView detail, String option) {
        ListView options = detail.findViewById(R.id.conditiondetail_main);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (RankListTest.find(row, option) != null) {
                options.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test by naming the option when no row shows the exact text.
        throw new AssertionError("no option " + option);
    }

    private static View content(Activity a) {
        // android.R.id.content is the activity's content root, which gives click a tree to search
        // for the 確定 label.
        return a.findViewById(android.R.id.content);
    }

    private static String text(Activity a, int id) {
        // EditText and Switch are TextView subclasses, so this also reads NameSearch and other
        // inputs.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
