/*
 * Holds the rank screen's configuration: one shared instance returned by Current(),
 * per-product-type templates built once from app resources, and static slots that screens use to
 * pass the filter parameter, detail text, selected column and Handlers. setContext must be called
 * before the first Current(), because init reads strings, arrays and dimensions through that
 * context. ChangeRankType swaps the instance's header, menu text and condition list for another
 * type's template and clears the saved parameter and detail.
 */
package com.selrefen.baw.rank;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;

import com.selrefen.baw.R;
import com.selrefen.baw.utils.DensityUtil;
import com.selrefen.baw.widget.HeaderBean;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankConfig {
    /**
     * Set through setContext and used by init and GetId. Both dereference it, so they throw while
     * it is null.
     */
    private static Context context;
    private static RankConfig instance;
    private String menuText;
    /**
     * Built by init, with one template per ProductType whose header string resource exists and is
     * not empty. Types without such a resource have no entry.
     */
    private static Map<ProductType, RankConfig> templates;
    private static String mRankSearchText = "";
    /**
     * Saved filter string in "name=value;" form. It is cleared on every type change, and
     * MyCondition.RestoreReturn reads it.
     */
    private static String returnParam;
    private static Handler mHandler;
    /**
     * Last column passed to SetColumn. It is used only to decide whether returnDetail is cleared.
     */
    private static String mColumn;
    private static String returnDetail;

    /**
     * Handler of the most recently tapped filter panel. MyCondition's click listener replaces it
     * on each tap.
     */
    private static Handler mConditionHandler;

    public static void setContext(Context context) {
        RankConfig.context = context;
    }

    /**
     * Creates the instance on first use, builds the templates and switches to OpenFund; later
     * calls return the same object. If OpenFund has no template, rankType stays null.
     */
    public static RankConfig Current() {
        if (instance == null) {
            instance = new RankConfig();
            init();
            instance.ChangeRankType(ProductType.OpenFund);
            returnParam = "";
        }
        return instance;
    }

    /**
     * Declaration order matches codes 0 to 10, but AllFunds is 99 while its ordinal() is 11.
     * valueOf(int) and indexOf provide the numeric codes.
     */
    public enum ProductType {
        OpenFund, // 0
        NewFund, // 1
        PrivateFinance, // 2
        SecurityTrader, // 3
        BankFinancial, // 4
        Insurance, // 5
        FundManager, // 6
        FinancialBao,//7
        SpecialFund,//8
        BetaCombine,//9
        CloseFund,//10
        AllFunds;//99

        /**
         * Maps a numeric code to its type. Any code other than 0 to 10 and 99 gives null, so
         * callers must check the result.
         */
        public static ProductType valueOf(int value) {
            switch (value) {
                case 0:
                    return ProductType.OpenFund;
                case 1:
                    return ProductType.NewFund;
                case 2:
                    return ProductType.PrivateFinance;
                case 3:
                    return ProductType.SecurityTrader;
                case 4:
                    return ProductType.BankFinancial;
                case 5:
                    return ProductType.Insurance;
                case 6:
                    return ProductType.FundManager;
                case 7:
                    return ProductType.FinancialBao;
                case 8:
                    return ProductType.SpecialFund;
                case 9:
                    return ProductType.BetaCombine;
                case 10:
                    return ProductType.CloseFund;
                case 99:
                    return ProductType.AllFunds;
                default:
                    return null;
            }
        }

        /**
         * Inverse of valueOf(int): indexOf(AllFunds) is 99 and valueOf(99) is AllFunds. A null
         * argument throws, because a switch on an enum reads its ordinal.
         */
        public static int indexOf(ProductType value) {
            int i = 0;
            switch (value) {
                case OpenFund:
                    break;
                case NewFund:
                    i = 1;
                    break;
                case PrivateFinance:
                    i = 2;
                    break;
                case SecurityTrader:
                    i = 3;
                    break;
                case BankFinancial:
                    i = 4;
                    break;
                case Insurance:
                    i = 5;
                    break;
                case FundManager:
                    i = 6;
                    break;
                case FinancialBao:
                    i = 7;
                    break;
                case SpecialFund:
                    i = 8;
                    break;
                case BetaCombine:
                    i = 9;
                    break;
                case CloseFund:
                    i = 10;
                    break;
                case AllFunds:
                    i = 99;
                    break;
            }
            return i;
        }

    }

    /**
     * These per-instance fields are replaced by the template's own list objects in ChangeRankType.
     */
    private List<HeaderBean> header = new ArrayList<HeaderBean>();
    private ProductType rankType;
    private List<String> conditons = new ArrayList<String>();

    public RankConfig() {

    }

    /**
     * A type equal to the current one returns early without clearing the parameter. A type with no
     * template falls back to a new RankConfig, which leaves an empty header and condition list and
     * a null rankType, so the same missing type passes the check again next time.
     */
    public void ChangeRankType(ProductType type) {
        RankConfig template;
        if (rankType == type)
            return;
        template = new RankConfig();
        if (templates.containsKey(type)) {
            template = templates.get(type);
        }
        returnParam = "";
        returnDetail = "";
        // Fields are assigned by reference, so changes to the contents of these lists also reach
        // the template. setHeader and setConditons only replace this instance's reference.
        this.header = template.header;
        this.rankType = template.rankType;
        this.menuText = template.menuText;
        this.conditons = template.conditons;
    }

    /**
     * The search text is static, so every RankConfig, templates included, sees the same value.
     */
    public String GetRankSearch() {
        return mRankSearchText;
    }

    public void SetRankSearch(String text) {
        mRankSearchText = text;
    }

    public String getParam() {
        return returnParam;
    }

    /**
     * Static setter beside an instance getter; both use one static field. The value lasts only
     * until the next ChangeRankType to a different type, which resets it to "".
     */
    public static void setParam(String param) {
        returnParam = param;
    }


    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }


    public String getDetail() {
        return returnDetail;
    }

    public static void setDetail(String detail) {
        returnDetail = detail;
    }

    /**
     * Clears the detail only when the column differs from the previous one, so reopening the same
     * column keeps it. A null column throws, because equals is called on it.
     */
    public static void SetColumn(String column) {
        if (!column.equals(mColumn)) {
            RankConfig.returnDetail = "";
            mColumn = column;
        }
    }

    public static void setConditionHandler(Handler handler) {
        mConditionHandler = handler;
    }

    public Handler getConditionHandler() {
        return mConditionHandler;
    }


    @SuppressWarnings("all")
    public static void init() {
        // For each type, the string resource named after the type holds a JSON array of headers.
        // Gson reads it with UPPER_CAMEL_CASE, so each Java field is matched to the capitalised
        // JSON key.
        templates = new HashMap<ProductType, RankConfig>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setFieldNamingPolicy(
                FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        Paint paint = new Paint();

        // Text size is the table row dimension plus 3 pixels. It is used only to measure header
        // names for automatic widths.
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.mtablerowtextsize) + 3);
        for (ProductType rankType : ProductType.values()) {
            int id = GetId(rankType.toString(), "string");
            if (id > 0) {
                String headerString = context.getResources().getString(id);
                if (!headerString.isEmpty()) {
                    List<HeaderBean> headerBeans = gson
                            .fromJson(
                                    headerString,
                                    new TypeToken<List<HeaderBean>>() {
                                    }.getType());
                    int index = 0;
                    for (HeaderBean headerBean : headerBeans) {
                        // A positive JSON width w is in dp and becomes dip2px(w + 20); with w =
                        // 80, the column is 100dp in pixels. Zero or less means the name's
                        // measured text width plus 20dp. Indexes follow JSON order from 0.
                        if (headerBean.getWidth() <= 0)
                            headerBean.setWidth((int) paint.measureText(headerBean.getName()) + DensityUtil.dip2px(context, 20));
                        else
                            headerBean.setWidth(DensityUtil.dip2px(context, headerBean.getWidth() + 20));
                        headerBean.setIndex(index++);
                    }
                    RankConfig template = new RankConfig();
                    template.header = headerBeans;
                    template.rankType = rankType;
                    // Menu text comes from the string named after the type plus "Menu", and the
                    // condition list from the string-array named after the type. Without them, the
                    // template keeps a null menu text or an empty list.
                    id = GetId(rankType.toString() + "Menu", "string");
                    if (id > 0) {
                        template.menuText = context.getResources().getString(id);
                    }
                    id = GetId(rankType.toString(), "array");
                    if (id > 0) {
                        template.conditons = Arrays.asList(context.getResources().getStringArray(id));
                    }


                    templates.put(rankType, template);
                }
            }
        }
    }

    /**
     * Same lookup as MyCondition.GetId, but through the static context. Returns 0 when the
     * resource does not exist.
     */
    public static int GetId(String id, String defType) {
        return context.getResources().getIdentifier(id, defType, context.getPackageName());
    }

    public List<HeaderBean> getHeader() {
        return header;
    }

    public void setHeader(List<HeaderBean> header) {
        this.header = header;
    }

    public ProductType getRankType() {
        return rankType;
    }

    public void setRankType(ProductType rankType) {
        this.rankType = rankType;
    }

    public String getMenuText() {
        return menuText;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }

    public List<String> getConditons() {
        return conditons;
    }

    public void setConditons(List<String> conditons) {
        this.conditons = conditons;
    }

}
