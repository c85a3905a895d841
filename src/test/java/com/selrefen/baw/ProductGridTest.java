/*
 * Tests the product grid. In Main's product tab, which must be tab index 2, the nine slots
 * rank_product1 to rank_product9 each open a RankList whose rank type is the matching SLOTS entry
 * and whose title is the slot's label. A BTWebView page call "open" with 90075 opens a Product
 * screen whose grid, search button and back button work the same way. Slot ids are looked up by
 * name at run time.
 */
package com.selrefen.baw;

import static com.selrefen.baw.TradeTabTest.pageCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.rank.RankConfig.ProductType;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MyOptionsTitle;
import com.selrefen.baw.ui.Product;
import com.selrefen.baw.ui.RankList;
import com.selrefen.baw.ui.Search;

public class ProductGridTest extends AppTestBase {

    /**
     * The entry at index i belongs to the slot id rank_product(i+1), so this order must match the
     * grid.
     */
    private static final ProductType[] SLOTS = {ProductType.PrivateFinance, ProductType.OpenFund, ProductType.NewFund,
            ProductType.SecurityTrader, ProductType.FundManager, ProductType.SpecialFund, ProductType.BankFinancial,
            ProductType.Insurance, ProductType.FinancialBao};

    @Test
    public void eachProductOfTheTabOpensItsRankListAndSearchOpensSearch() {
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_product).performClick();
        assertEquals(2, main.getCurSel());
        for (int i = 0; i < SLOTS.length; i++) {
            String name = slotTitle(main, i);
            // For example, i = 0 clicks rank_product1, and the RankList it opens must have
            // PrivateFinance as its rank type.
            main.findViewById(slotId(main, "rank_product" + (i + 1))).performClick();
            RankList list = next(RankList.class);
            assertEquals(SLOTS[i], RankConfig.Current().getRankType());
            // The slot's title, read before the click, must be the text shown in the list's
            // header.
            assertEquals(name, ((MyOptionsTitle) list.findViewById(R.id.ranklist_head_title)).getTextView().getText().toString());
        }
        main.findViewById(R.id.rank_search).performClick();
        next(Search.class);
    }

    @Test
    public void aPageOpensTheProductScreenWhoseGridOpensRanksAndSearch() throws Exception {
        Main main = loginToMain();
        main.findViewById(R.id.main_footbar_trade).performClick();
        pageCall((BTWebView) main.findViewById(R.id.tradeBTWebView), "open", "90075", "");
        Product product = next(Product.class);
        product.findViewById(slotId(product, "rank_product9")).performClick();
        // Here the opened screen is only checked by the started intent's class, without building
        // the activity.
        assertOpened(RankList.class);
        assertEquals(ProductType.FinancialBao, RankConfig.Current().getRankType());
        product.findViewById(R.id.rank_search).performClick();
        assertOpened(Search.class);
        product.findViewById(R.id.ranklist_head_left).performClick();
        assertTrue(product.isFinishing());
    }

    private static void assertOpened(Class<?> type) {
        // nextIntent takes the next started activity intent that has not yet been consumed.
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static String slotTitle(Activity a, int i) {
        return ((TextView) a.findViewById(slotId(a, "rank_product" + (i + 1) + "_title"))).getText().toString();
    }

    private static int slotId(Activity a, String name) {
        // getIdentifier returns 0 when no id has this name.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
