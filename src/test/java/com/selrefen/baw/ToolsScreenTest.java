/*
 * Tests that the Home tab's tools tile opens Tools and that each of five rows there opens a
 * PopupWeb at its own page. Each page's query carries the app type and customer id 1001.
 */
package com.selrefen.baw;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.Tools;

public class ToolsScreenTest extends AppTestBase {

    @Test
    public void theHomeTabsToolsTileOpensToolsWhoseRowsOpenTheirPages() {
        Main main = ToolsTabTest.main("demo");
        // The tile is clicked on Main's default tab without switching tabs first.
        main.findViewById(R.id.home_acc_tools).performClick();
        // next returns the Tools activity started by the tile, so its rows can be clicked.
        Tools tools = next(Tools.class);
        assertTrue(ToolsTabTest.opened(tools.findViewById(R.id.tools_weimarket))
                .matches("PopupWeb http://.*/beta.weixin/MicroShop/Shop.aspx\\?appType=1&CId=1001"));
        assertTrue(ToolsTabTest.opened(tools.findViewById(R.id.tools_calculator))
                .matches("PopupWeb http://.*/Beta.CalculatorMWeb/PhoneFundInvestCalc.aspx\\?appType=1&CId=1001"));
        assertTrue(ToolsTabTest.opened(tools.findViewById(R.id.tools_compare))
                .matches("PopupWeb http://.*/Beta.CompareMWeb/PhoneFundCompare.aspx\\?appType=1&CId=1001"));
        assertTrue(ToolsTabTest.opened(tools.findViewById(R.id.tools_marketunscramble))
                .matches("PopupWeb http://.*/Beta.Overview/Mobile/Home.aspx\\?AppType=1&CId=1001"));
        assertTrue(ToolsTabTest.opened(tools.findViewById(R.id.tools_marketnews))
                .matches("PopupWeb http://.*/Beta.NewsMWeb/Default.aspx\\?appType=1&CId=1001"));
    }
}
