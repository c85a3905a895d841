/*
 * Shows the filter panels for the current product type and keeps each chosen filter value in
 * result, keyed by condition name. UpdateLayout rebuilds the panels when the type held by
 * RankConfig changes. It first refills result from the saved parameter string through
 * RestoreReturn. Tapping a panel opens RankFilterDetailView with that panel's options and
 * registers a Handler on RankConfig; the Handler's message carries the selection back into result
 * and into the panel's text. GetReturn and GetFullReturn turn result, plus the current switch and
 * keyword views, into a "name=value;" string.
 */
package com.selrefen.baw.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.ui.RankFilterDetailView;
import com.selrefen.baw.utils.StatWrapper;

import java.util.HashMap;
import java.util.Map;

public class MyCondition extends LinearLayout {

    /**
     * Chosen values per condition column. Each value is a '|'-separated list of items, and the
     * first comma part of an item is what the panel shows: "A,3|B,4" shows as "A,B" and GetReturn
     * sends 3,4. Switch entries and the KeyWord entry only pass through here while panels are
     * restored.
     */
    Map<String, String> result;
    Context mContext;
    /**
     * Product type the panels were last built for. It starts null, so the first UpdateLayout call
     * rebuilds unless the configuration's type is null too.
     */
    RankConfig.ProductType type;

    public MyCondition(Context context) {
        this(context, null);
    }

    public MyCondition(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        result = new HashMap<String, String>();
    }

    /**
     * Short form for panels whose layout is named "panel" plus the column, and whose value view
     * and string-array resource share the column name. With column "Term", the layout "panelTerm",
     * the text view "Term" and the array "Term" are used.
     */
    void InitAlertDialog(String column, String title) {
        InitAlertDialog("panel" + column, column, column, column, title);
    }

    /**
     * Looks up the layout and the options array by resource name. If either is missing (id 0 from
     * getIdentifier, or no such view), no click listener is attached. ShowLayout still makes the
     * panel visible when only the array is missing.
     */
    void InitAlertDialog(String layoutID, final String column, final String textValueID, String sourceArraryName, final String title) {
        RelativeLayout layout = ShowLayout(layoutID);
        int id = GetId(sourceArraryName, "array");
        if (layout != null && id > 0) {
            final String[] source = getResources().getStringArray(id);
            InitAlertDialog(layout, column, textValueID, source, title, false);
        }
    }

    /**
     * An empty column leaves the view without a listener, which is the case when GetName finds no
     * id. source, title and isMulti are captured here, so a later call with a new array (as the
     * network callbacks make) replaces the listener and its options.
     */
    void InitAlertDialog(View v, final String column, final String textValueID, final String[] source, final String title, final Boolean isMulti) {
        if (!column.isEmpty()) {
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatWrapper.onEvent(mContext, "RankProduct", "onConditionClick--筛选条件：" + title);

                    Intent intent = new Intent(mContext, RankFilterDetailView.class);
                    // Joins the options with '|' and cuts the trailing separator: {"a","b"}
                    // becomes "a|b", and an empty array gives "".
                    String liststring = "";
                    for (int i = 0; i < source.length; i++)//传递筛选
                    {
                        liststring = liststring + source[i] + "|";
                    }
                    if (liststring.length() > 0)
                        liststring = liststring.substring(0, liststring.length() - 1);
                    intent.putExtra("liststring", liststring);
                    intent.putExtra("column", column);
                    intent.putExtra("ismulti", isMulti);
                    intent.putExtra("title", title);
                    // SetColumn clears the stored detail only when a different column is opened.
                    // The next lines then overwrite it with this panel's current text, so the
                    // detail screen receives what the panel shows now.
                    RankConfig.Current().SetColumn(column);
                    int id = GetId(textValueID, "id");
                    if (id > 0) {
                        TextView tv = (TextView) findViewById(id);
                        RankConfig.Current().setDetail(tv.getText().toString());
                    }

                    // Created inside onClick, which runs on the UI thread, so this Handler is
                    // bound to the main looper and handleMessage may update views. Each tap
                    // replaces the previous Handler stored in RankConfig.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // msg.obj must be a String. It replaces any earlier value for this
                            // column.
                            String value = (String) msg.obj;
                            if (result.containsKey(column))
                                result.remove(column);
                            result.put(column, value);
                            int id = GetId(textValueID, "id");
                            if (id > 0) {
                                // Splitting with limit -1 keeps empty items, and the loop skips
                                // them. "A,3||B,4" is shown as "A,B", and a value with no
                                // non-empty items sets the text to "".
                                String[] values = value.split("\\|", -1);
                                String str = "";
                                for (int i = 0; i < values.length; i++) {
                                    // 可能为空
                                    if (!values[i].isEmpty()) {
                                        String[] cs = values[i].split(",", -1);
                                        str = str + cs[0] + ",";
                                    }
                                }
                                if (str.length() > 0)
                                    str = str.substring(0, str.length() - 1);
                                ((TextView) findViewById(id)).setText(str);
                            }
                        }
                    };

                    // Registered before startActivity, so the handler is already in RankConfig
                    // when the detail screen opens.
                    RankConfig.Current().setConditionHandler(handler);
                    mContext.startActivity(intent);

                }
            });
        }
    }


    /**
     * Resolves a view id by name, makes that RelativeLayout visible and returns it. Returns null
     * when the name is unknown or no such view exists inside this layout.
     */
    RelativeLayout ShowLayout(String layoutID) {
        int i = GetId(layoutID, "id");
        if (i > 0) {
            RelativeLayout layout = (RelativeLayout) findViewById(i);
            if (layout != null) {
                layout.setVisibility(VISIBLE);
                return layout;
            }

        }
        return null;


    }

    /**
     * Looks up a resource by name in the app's package. getIdentifier returns 0 when nothing
     * matches, which is why callers test id > 0.
     */
    int GetId(String id, String defType) {
        return getResources().getIdentifier(id, defType, mContext.getPackageName());
    }


    /**
     * Returns the resource entry name of the view's id, or "" when the view has no id (View.NO_ID
     * is -1). InitAlertDialog treats "" as no column.
     */
    String GetName(View v) {
        int id = v.getId();
        return id > 0 ? getResources().getResourceEntryName(id) : "";
    }

    /**
     * result is filled from the saved param before panels are rebuilt, so they can show earlier
     * choices. Both run only when the product type has changed, so a switch unchecked since is not
     * restored again.
     */
    public void UpdateLayout() {

        // type is updated right after RestoreReturn, so a rebuild for the same type is skipped
        // until RankConfig reports another one.
        RankConfig cfg = RankConfig.Current();
        if (cfg.getRankType() != type) {
            RestoreReturn();
            type = cfg.getRankType();
            int i;
            // Children 1 to count-2 are hidden, so the first and last children stay visible; with
            // 6 children, indices 1 to 4 are hidden. Panels named in the current condition list
            // are shown again below.
            int count = getChildCount();
            for (i = 1; i < count - 1; i++) {
                getChildAt(i).setVisibility(GONE);
            }

            for (String cond : cfg.getConditons()) {
                RelativeLayout rv = ShowLayout("panel" + cond);
                // A panel with exactly three children, the third an ImageView, is a pick-list.
                // Child 0 holds the title text, and the id name of child 1 becomes the column.
                if (rv != null && rv.getChildCount() == 3 && rv.getChildAt(2) instanceof ImageView) {
                    //显示上一次的结果
                    if (result.containsKey(cond))
                    {
                        int id = GetId(cond, "id");
                        if (id > 0)
                        {
                            String value = result.get(cond);
                            // Same extraction of shown parts as in the panel's Handler. Unlike the
                            // Handler, a value with nothing to show leaves the current text
                            // unchanged.
                            String[] strings = value.split("\\|", -1);
                            value = "";
                            for (i = 0; i < strings.length; i++) {
                                // 可能为空
                                if (!strings[i].isEmpty()) {
                                    String[] cs = strings[i].split(",", -1);
                                    value += cs[0] + ",";
                                }
                            }
                            if (value.length() > 0) {
                                value = value.substring(0, value.length() - 1);
                                ((TextView) findViewById(id)).setText(value);

                            }
                        }

                    }
                    // The two-argument InitAlertDialog finds the panel, the value view and the
                    // options array through the value view's id name. Those three resources must
                    // share that name for a listener to be attached.
                    InitAlertDialog(GetName(rv.getChildAt(1)),  ((TextView) rv.getChildAt(0)).getText().toString());
                } else if (cond.equals("NameSearch") && result.containsKey("KeyWord")) {
                    // The keyword is saved as KeyWord; it goes back into the box, which GetReturn reads.
                    ((EditText) findViewById(GetId(cond, "id"))).setText(result.remove("KeyWord"));
                } else if (findViewById(GetId(cond, "id")) instanceof Switch) {
                    //默认没有勾上，保留
                    int id = GetId(cond, "id");

                    // For switches a saved entry checks the switch and is dropped from
                    // result, so GetReturn reads the switch state instead.
                    if (result.containsKey(cond) && id > 0) {
                        result.remove(cond);
                        ((Switch) findViewById(id)).setChecked(true);
                    }
                }
            }

            // For these conditions the option list comes from RankHTTPClient. Each onSuccess shows
            // the panel again and replaces its listener with one built from the returned array, so
            // obj must be a String[].
            if (cfg.getConditons().contains("MyOption")) {
                RankHTTPClient.RequestAllMyOptionData(((AppContext) mContext.getApplicationContext()).getContextInfo(), type, new RankHTTPClientHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        RelativeLayout layout = ShowLayout("panelMyOption");
                        if (layout != null)
                            InitAlertDialog(layout, "MyOption", "MyOption", (String[]) obj, ((TextView) layout.getChildAt(0)).getText().toString(), false);

                    }
                });
            }
            // FundCompanyID, BankIDs and CompanyIDs open as multi-select lists. All three are
            // filled by a RequestAllCompany call for the current type.
            if (cfg.getConditons().contains("FundCompanyID")) {
                RankHTTPClient.RequestAllCompany(((AppContext) mContext.getApplicationContext()).getContextInfo(), type, new RankHTTPClientHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        RelativeLayout layout = ShowLayout("panelFundCompanyID");
                        if (layout != null)
                            InitAlertDialog(layout, "FundCompanyID", "FundCompanyID", (String[]) obj, ((TextView) layout.getChildAt(0)).getText().toString(), true);

                    }
                });
            }

            if (cfg.getConditons().contains("BankIDs")) {
                RankHTTPClient.RequestAllCompany(((AppContext) mContext.getApplicationContext()).getContextInfo(), type, new RankHTTPClientHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        RelativeLayout layout = ShowLayout("panelBankIDs");
                        if (layout != null)
                            InitAlertDialog(layout, "BankIDs", "BankIDs", (String[]) obj, ((TextView) layout.getChildAt(0)).getText().toString(), true);

                    }
                });
            }
            if (cfg.getConditons().contains("CompanyIDs")) {
                RankHTTPClient.RequestAllCompany(((AppContext) mContext.getApplicationContext()).getContextInfo(), type, new RankHTTPClientHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        RelativeLayout layout = ShowLayout("panelCompanyIDs");
                        if (layout != null)
                            InitAlertDialog(layout, "CompanyIDs", "CompanyIDs", (String[]) obj, ((TextView) layout.getChildAt(0)).getText().toString(), true);

                    }
                });
            }

        }


    }

    /***
     * 从保存的参数中恢复筛选条件结果
     */
    public void RestoreReturn() {
        // Parses the saved "name=value;" string, the form GetFullReturn builds, into result. Keys
        // already present are kept, so choices made in this view win over the saved ones.
        String param = RankConfig.Current().getParam();
        if (param == null || param == "")
            return;
        // Limit -1 keeps empty pieces, such as the one after a trailing ';', and the loop skips
        // them. For "Term=A,3|B,4;KeyWord=abc;", result gains Term = "A,3|B,4" and KeyWord =
        // "abc".
        String[] strings = param.split(";", -1);
        for (int i = 0; i < strings.length; i++) {
            // 可能为空
            if (!strings[i].isEmpty()) {
                String[] cs = strings[i].split("=", -1);
                if (!result.containsKey(cs[0]))
                    result.put(cs[0], cs[1]);
            }
        }

    }

    /***
     * 获取构造后的筛选条件结果
     *
     * @return
     */
    public String GetFullReturn() {
        // Unlike GetReturn, stored values are written unchanged, shown parts included, in the form
        // RestoreReturn parses. A value that is empty or exactly 全部 is left out.
        StringBuilder sb = new StringBuilder();
        RankConfig cfg = RankConfig.Current();
        for (String cond : cfg.getConditons()) {
            if (result.containsKey(cond)) {
                String value = result.get(cond);
                if (!TextUtils.isEmpty(value) && !value.equals("全部"))
                    sb.append(String.format("%s=%s;", cond, value));

            } else if (cond.equals("NameSearch")) {

                // The search box contributes under the key KeyWord, not NameSearch, and only when
                // it holds text. UpdateLayout puts a saved KeyWord back into this box.
                int id = GetId(cond, "id");
                if (id > 0) {
                    View view = findViewById(id);
                    if (view instanceof EditText) {
                        if (((EditText) view).getText().length() > 0)
                            sb.append(String.format("KeyWord=%s;", ((EditText) view).getText()));
                    }
                }
            } else if (cond.equals("MarketingChannel")) {
                // MarketingChannel sends a fixed value when its switch is on. A switch that is
                // off, or a condition with no matching view, adds nothing.
                int id = GetId(cond, "id");
                if (id > 0) {
                    View view = findViewById(id);
                    if (view instanceof Switch) {
                        if (((Switch) view).isChecked())
                            sb.append(String.format("%s=000007_2;", cond));
                    }
                }

            } else {
                // Any other condition without a stored value counts only if its view is a Switch,
                // and a checked switch is sent as 1.
                int id = GetId(cond, "id");
                if (id > 0) {
                    View view = findViewById(id);
                    if (view instanceof Switch) {
                        if (((Switch) view).isChecked())
                            sb.append(String.format("%s=1;", cond));
                    }
                }
            }
        }
        return sb.toString();
    }


    /***
     * 获取构造后的筛选条件结果
     *
     * @return
     */
    public String GetReturn() {
        // Builds the request string from result, sending for each item its code rather than its
        // shown part, then adds the keyword and switch states.
        StringBuilder sb = new StringBuilder();
        RankConfig cfg = RankConfig.Current();

        for (String cond : cfg.getConditons()) {
            if (result.containsKey(cond)) {
                // For "A,3|B,4" each piece splits into two parts, and the second parts give "3,4".
                // For "3|4" each piece has one part and also gives "3,4". A piece whose first part
                // is 全部 or empty is dropped, and pieces with more than two parts are ignored.
                String[] strings = result.get(cond).split("\\|", -1);
                String value = "";
                for (int i = 0; i < strings.length; i++) {
                    // 可能为空
                    if (!strings[i].isEmpty()) {
                        String[] cs = strings[i].split(",", -1);

                        //处理 3,4,5
                        if (cs.length == 1 && !cs[0].equals("全部"))
                            value += cs[0] + ",";
                            //处理 "全部,3,4,"
                        else if (cs.length == 2 && !TextUtils.isEmpty(cs[0]) && !cs[0].equals("全部"))
                            value += cs[1] + ",";


                    }
                }
                // A length above 1 means at least one code and its trailing comma were added. The
                // comma is cut, giving "Term=3,4;". If every piece was dropped, the condition is
                // left out.
                if (value.length() > 1) {
                    value = value.substring(0, value.length() - 1);
                    sb.append(String.format("%s=%s;", cond, value));
                }
            } else if (cond.equals("NameSearch")) {

                int id = GetId(cond, "id");
                if (id > 0) {
                    View view = findViewById(id);
                    if (view instanceof EditText) {
                        if (((EditText) view).getText().length() > 0)
                            sb.append(String.format("KeyWord=%s;", ((EditText) view).getText()));
                    }
                }
            } else if (cond.equals("MarketingChannel")) {
                int id = GetId(cond, "id");
                if (id > 0) {
                    View view = findViewById(id);
                    if (view instanceof Switch) {
                        if (((Switch) view).isChecked())
                            sb.append(String.format("%s=000007_2;", cond));
                    }
                }

            } else {
                int id = GetId(cond, "id");
                if (id > 0) {
                    View view = findViewById(id);
                    if (view instanceof Switch) {
                        if (((Switch) view).isChecked())
                            sb.append(String.format("%s=1;", cond));
                    }
                }
            }
        }
        return sb.toString();
    }
}
