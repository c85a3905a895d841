/*
 * Builds JSON command payloads for a single ajax handler endpoint, sends them as asynchronous GET
 * requests, and relays the results to a RankHTTPClientHandler listener. Each request resolves the
 * server address from the ContextInfo and formats one of the MethodAlias templates into a "data"
 * request parameter. Its response handler treats HTTP 200 with State 0 as success and turns
 * anything else into an exception passed to its own onFailure. The two option-loading methods
 * rebuild a shared static cache of MyOption entries from the response, and filterMyOptions reads
 * that cache to produce "name,guid" strings for a product type. The sector calls hand back the
 * response's Data string, while the rank and company calls hand back the whole response or a
 * "Name,ID" array.
 */
package com.selrefen.baw.rank;

import android.util.Log;

import com.selrefen.baw.bean.ContextInfo;
import com.selrefen.baw.bean.MyOption;
import com.selrefen.baw.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankHTTPClient {

    /**
     * Set to the current time whenever one of the two option-list loaders gets an HTTP 200
     * response, whatever its State value.
     */
    private static Date lastLoadTime;
    /**
     * Each template is a JSON object naming a server method and its positional arguments, and
     * values are spliced in with String.format. Only sector names pass through escapeJson, so only
     * they have quotes and backslashes escaped, and a null argument becomes the text null.
     */
    private static String AllSectors = "{\"MethodAlias\":\"AllSectors\",\"Parameter\":[\"%s\"]}";
    private static String AllCompany = "{\"MethodAlias\":\"AllCompanyByType\",\"Parameter\":[\"%s\"]}";
    private static String AddSectors = "{\"MethodAlias\":\"AddSector\",\"Parameter\":[\"%s\", \"%s\", \"%s\"]}";
    private static String DelSectors = "{\"MethodAlias\":\"DelSector\",\"Parameter\":[\"%s\", \"%s\"]}";
    private static String AddSectorElement = "{\"MethodAlias\":\"AddMyOption\",\"Parameter\":[\"%s\", \"%s\", \"%s\"]}";
    private static String DelSectorElement = "{\"MethodAlias\":\"DelMyOption\",\"Parameter\":[\"%s\", \"%s\"]}";
    private static String DelSectorElement2 = "{\"MethodAlias\":\"DelMyOption2\",\"Parameter\":[\"%s\", \"%s\", \"%s\"]}";
    private static String GetOptions = "{\"MethodAlias\":\"GetOptionsByGuid\",\"Parameter\":[\"%s\", \"%s\"]}";
    private static String RenameSector = "{\"MethodAlias\":\"RenameSector\",\"Parameter\":[\"%s\", \"%s\", \"%s\"]}"; // %s ContextInfo.getUserID(), %s sectorID,%s name;

    /**
     * Filled by RequestAllMyOptionData and RequestAllMyOptionData2 and read by both filter
     * methods. Because it is static, its contents outlive any single request and are shared by
     * every caller.
     */
    private static List<MyOption> MyOptions = new ArrayList<MyOption>();
    /**
     * The product type index is formatted with %d inside quotes, while the page size and page
     * index are bare numbers, so RankConfig.ProductType.indexOf must yield an integer type or
     * String.format throws. For example, index 1, filter "InternalUserID=42;A=1", 20 rows, page 3
     * and sort "x" give {"MethodAlias":"Rank","Parameter":["1","InternalUserID=42;A=1",20,3,"x"]}.
     */
    private static String RankPath = "{\"MethodAlias\":\"Rank\",\"Parameter\":[\"%d\",\"%s\",%d,%d,\"%s\"]}";


    /**
     * Private, so the class is used only through its static members, and this reset runs only if
     * the class creates an instance of itself.
     */
    private RankHTTPClient() {
        MyOptions = new ArrayList<MyOption>();
    }

    static String getAbsoluteUrl(String serverIP, String param) {
        return String.format("http://%s%s%s",
                serverIP, "/Beta.IPadWeb/ajaxHandler.aspx",
                param == null ? "" : param);
    }


    /**
     * An empty address yields an empty URL, which each option and sector method takes as the
     * signal to skip the network call and answer the listener at once.
     */
    static String getMyOptionUrl(String serverIP) {
        return serverIP.isEmpty() ? "" : getAbsoluteUrl(serverIP, null);
    }

    /**
     * Shared hook that runs first in every failure handler, before the listener is notified; it
     * returns without acting.
     */
    static void doFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        return;
    }

    // Escapes a value for use inside a quoted JSON string
    static String escapeJson(String value) {
        // A null value stays null, and String.format later prints it as null.
        if (value == null)
            return null;
        // JSONObject.quote wraps the value in double quotes and escapes characters such as quotes
        // and backslashes. Dropping the first and last character leaves only the escaped body, so
        // a"b becomes a\"b, ready to sit inside a quoted slot of a template.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }


    /**
     * Every result starts with a fixed entry whose id part after the comma is empty. Options of
     * type "0" appear for all three listed product types, while "1", "2" and "3" appear only for
     * OpenFund, PrivateFinance and SecurityTrader respectively, and any other product type gets
     * just the leading entry. For example, cached types "0", "2", "1" with PrivateFinance give the
     * leading entry plus the first two options as "name,guid".
     */
    static String[] filterMyOptions(RankConfig.ProductType type) {
        List<String> reStrings = new ArrayList<String>();
        reStrings.add(String.format("全部,"));
        for (MyOption option : MyOptions) {
            if (type == RankConfig.ProductType.OpenFund && (option.getType().equals("0") || option.getType().equals("1")))
                reStrings.add(String.format("%s,%s", option.getName(), option.getGuid()));
            else if (type == RankConfig.ProductType.PrivateFinance && (option.getType().equals("0") || option.getType().equals("2")))
                reStrings.add(String.format("%s,%s", option.getName(), option.getGuid()));
            else if (type == RankConfig.ProductType.SecurityTrader && (option.getType().equals("0") || option.getType().equals("3")))
                reStrings.add(String.format("%s,%s", option.getName(), option.getGuid()));
        }
        return reStrings.toArray(new String[reStrings.size()]);
    }

    /**
     * Loads the user's option sectors and reports them to the listener already filtered by type.
     * With no server address it answers synchronously from whatever the cache holds, and in that
     * case onFinish is not called.
     */
    public static void RequestAllMyOptionData(final ContextInfo contextInfo, final RankConfig.ProductType type, final RankHTTPClientHandler listenerHandler) {
        String url = getMyOptionUrl(GetServerIP(contextInfo));
        if (url.isEmpty()) {
            if (listenerHandler != null)
                listenerHandler.onSuccess(filterMyOptions(type));
            return;
        }

        // The context's user id is the single argument of the AllSectors call.
        String para = String.format(AllSectors, contextInfo.getUserID());

        RequestParams params = new RequestParams();
        params.put("data", para);

        HttpUtil.get(url, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Throwable ex;
                        try {
                            // On HTTP 200 the listener always gets a success. The cache is
                            // replaced only when State is 0, so a non-zero State reports the
                            // previous cache contents.
                            if (statusCode == 200) {
                                lastLoadTime = new Date();
                                int state = response.getInt("State");
                                if (state == 0) {
                                    // Cleared before parsing so the new Data array replaces
                                    // earlier entries instead of being appended to them.
                                    MyOptions.clear();
                                    JSONArray data = response
                                            .getJSONArray("Data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data
                                                .getJSONObject(i);
                                        MyOption option = new MyOption();
                                        // Guid, Name and Type are required keys; a missing one
                                        // throws JSONException, which is routed to onFailure
                                        // below.
                                        option.setGuid(jsonObject.getString("Guid"));
                                        option.setName(jsonObject.getString("Name"));
                                        option.setType(jsonObject.getString("Type"));
                                        MyOptions.add(option);
                                    }

                                }
                                if (listenerHandler != null)
                                    listenerHandler.onSuccess(filterMyOptions(type));
                                return;
                            } else {
                                // A non-200 status takes the server's ErrorMessage text as the
                                // failure. If that key is absent, the JSONException thrown by
                                // getString becomes the failure instead.
                                ex = new Exception(
                                        response.getString("ErrorMessage"));
                            }
                        } catch (JSONException e) {
                            ex = e;
                        }

                        // Calls this handler's own onFailure, so parse and server errors reach the
                        // shared hook and the listener the same way transport errors do.
                        onFailure(statusCode, headers, ex, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                        if (listenerHandler != null)
                            listenerHandler.onFailure(throwable);
                    }


                    // The library calls this after either outcome, so the listener receives it
                    // once per request, after onSuccess or onFailure.
                    @Override
                    public void onFinish() {
                        if (listenerHandler != null)
                            listenerHandler.onFinish();
                    }

                });

    }


    /**
     * Lists every cached option as "name,guid", with no leading entry and no type filter.
     */
    static String[] filterMyOptions2() {
        List<String> reStrings = new ArrayList<String>();
        for (MyOption option : MyOptions) {
            reStrings.add(String.format("%s,%s", option.getName(), option.getGuid()));
        }
        return reStrings.toArray(new String[reStrings.size()]);
    }

    /**
     * Runs the same load as RequestAllMyOptionData but also records each option's rank type and
     * hands the listener the cache list itself rather than strings. With no server address the
     * listener gets null. When the context has no user, no request is made and the listener is not
     * called at all.
     */
    public static void RequestAllMyOptionData2(final ContextInfo contextInfo, boolean isClear, final RankHTTPClientHandler listenerHandler) {
        String url = getMyOptionUrl(GetServerIP(contextInfo));
        if (url.isEmpty()) {
            if (listenerHandler != null)
                listenerHandler.onSuccess(null);
            return;
        }
        if (contextInfo.getUser() != null) {
            String para = String.format(AllSectors, contextInfo.getUserID());

            RequestParams params = new RequestParams();
            params.put("data", para);

            HttpUtil.get(url, params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            Throwable ex;
                            try {
                                if (statusCode == 200) {
                                    lastLoadTime = new Date();
                                    int state = response.getInt("State");
                                    if (state == 0) {
                                        MyOptions.clear();
                                        JSONArray data = response
                                                .getJSONArray("Data");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject jsonObject = data
                                                    .getJSONObject(i);
                                            MyOption option = new MyOption();
                                            option.setGuid(jsonObject.getString("Guid"));
                                            option.setName(jsonObject.getString("Name"));
                                            option.setType(jsonObject.getString("Type"));
                                            // RankType arrives as an integer and is mapped through
                                            // RankConfig.ProductType.valueOf; a missing key throws
                                            // JSONException into onFailure.
                                            option.setRankType(RankConfig.ProductType.valueOf(jsonObject.getInt("RankType")));
                                            MyOptions.add(option);
                                        }

                                    }
                                    if (listenerHandler != null)
                                        listenerHandler.onSuccess(MyOptions);
                                    return;
                                } else {
                                    ex = new Exception(
                                            response.getString("ErrorMessage"));
                                }
                            } catch (JSONException e) {
                                ex = e;
                            }

                            onFailure(statusCode, headers, ex, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                            if (listenerHandler != null)
                                listenerHandler.onFailure(throwable);
                        }


                        @Override
                        public void onFinish() {
                            if (listenerHandler != null)
                                listenerHandler.onFinish();
                        }

                    });

        }
    }


    /**
     * Creates a sector for the user. The name is escaped first, while type is formatted in as
     * given. On success the listener gets the response's Data field as a string; with no server
     * address it gets null.
     */
    public static void RequestAddUserSector(final ContextInfo contextInfo, String sectorName, String type, final RankHTTPClientHandler listenerHandler) {
        String url = getMyOptionUrl(GetServerIP(contextInfo));
        if (url.isEmpty()) {
            if (listenerHandler != null)
                listenerHandler.onSuccess(null);
            return;
        }

        String para = String.format(AddSectors, contextInfo.getUserID(), escapeJson(sectorName), type);

        RequestParams params = new RequestParams();
        params.put("data", para);

        HttpUtil.get(url, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Throwable ex;
                        try {
                            if (statusCode == 200) {
                                // Even with HTTP 200, a non-zero State is a failure carrying the
                                // server's ErrorMessage; only State 0 reaches the listener's
                                // onSuccess.
                                int state = response.getInt("State");
                                if (state == 0) {
                                    if (listenerHandler != null)
                                        listenerHandler.onSuccess(response.getString("Data"));
                                    return;
                                }
                                ex = new Exception(response.getString("ErrorMessage"));
                            } else {
                                ex = new Exception(
                                        response.getString("ErrorMessage"));
                            }
                        } catch (JSONException e) {
                            ex = e;
                        }

                        onFailure(statusCode, headers, ex, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                        if (listenerHandler != null)
                            listenerHandler.onFailure(throwable);
                    }

                    @Override
                    public void onFinish() {
                        if (listenerHandler != null)
                            listenerHandler.onFinish();
                    }

                });

    }

    /**
     * Deletes a sector by id for the user, with the same reply handling as RequestAddUserSector:
     * Data on success, and null when no server address is configured.
     */
    public static void RequestDeleteUserSector(final ContextInfo contextInfo, String sectorID, final RankHTTPClientHandler listenerHandler) {
        String url = getMyOptionUrl(GetServerIP(contextInfo));
        if (url.isEmpty()) {
            if (listenerHandler != null)
                listenerHandler.onSuccess(null);
            return;
        }

        // The user id and sector id are inserted without escaping.
        String para = String.format(DelSectors, contextInfo.getUserID(), sectorID);

        RequestParams params = new RequestParams();
        params.put("data", para);

        HttpUtil.get(url, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Throwable ex;
                        try {
                            if (statusCode == 200) {
                                int state = response.getInt("State");
                                if (state == 0) {
                                    if (listenerHandler != null)
                                        listenerHandler.onSuccess(response.getString("Data"));
                                    return;
                                }
                                ex = new Exception(response.getString("ErrorMessage"));
                            } else {
                                ex = new Exception(
                                        response.getString("ErrorMessage"));
                            }
                        } catch (JSONException e) {
                            ex = e;
                        }

                        onFailure(statusCode, headers, ex, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                        if (listenerHandler != null)
                            listenerHandler.onFailure(throwable);
                    }

                    @Override
                    public void onFinish() {
                        if (listenerHandler != null)
                            listenerHandler.onFinish();
                    }

                });

    }

    /**
     * Renames a sector for the user, with the same reply handling as the other sector calls.
     */
    public static void RequestRenameSector(final ContextInfo contextInfo, String sectorID, String sectorName, final RankHTTPClientHandler listenerHandler) {
        String url = getMyOptionUrl(GetServerIP(contextInfo));
        if (url.isEmpty()) {
            if (listenerHandler != null)
                listenerHandler.onSuccess(null);
            return;
        }

        // Only the new name is escaped, and the arguments follow the order user id, sector id,
        // name.
        String para = String.format(RenameSector, contextInfo.getUserID(), sectorID, escapeJson(sectorName));

        RequestParams params = new RequestParams();
        params.put("data", para);

        HttpUtil.get(url, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Throwable ex;
                        try {
                            if (statusCode == 200) {
                                int state = response.getInt("State");
                                if (state == 0) {
                                    if (listenerHandler != null)
                                        listenerHandler.onSuccess(response.getString("Data"));
                                    return;
                                }
                                ex = new Exception(response.getString("ErrorMessage"));
                            } else {
                                ex = new Exception(
                                        response.getString("ErrorMessage"));
                            }
                        } catch (JSONException e) {
                            ex = e;
                        }

                        onFailure(statusCode, headers, ex, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                        if (listenerHandler != null)
                            listenerHandler.onFailure(throwable);
                    }

                    @Override
                    public void onFinish() {
                        if (listenerHandler != null)
                            listenerHandler.onFinish();
                    }

                });

    }


    /**
     * Adds one item, identified by fundID, to a sector through the AddMyOption call. Success
     * passes back Data, and with no server address the listener gets null.
     */
    public static void RequestAddSectorElement(final ContextInfo contextInfo, String sectorID, String fundID, final RankHTTPClientHandler listenerHandler) {

        String url = getMyOptionUrl(GetServerIP(contextInfo));
        if (url.isEmpty()) {
            if (listenerHandler != null)
                listenerHandler.onSuccess(null);
            return;
        }

        // User id, sector id and fund id fill the three arguments in that order, none of them
        // escaped.
        String para = String.format(AddSectorElement, contextInfo.getUserID(), sectorID, fundID);

        RequestParams params = new RequestParams();
        params.put("data", para);

        HttpUtil.get(url, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Throwable ex;
                        try {
                            if (statusCode == 200) {
                                int state = response.getInt("State");
                                if (state == 0) {
                                    if (listenerHandler != null)
                                        listenerHandler.onSuccess(response.getString("Data"));
                                    return;
                                }
                                ex = new Exception(response.getString("ErrorMessage"));
                            } else {
                                ex = new Exception(
                                        response.getString("ErrorMessage"));
                            }
                        } catch (JSONException e) {
                            ex = e;
                        }

                        onFailure(statusCode, headers, ex, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                        if (listenerHandler != null)
                            listenerHandler.onFailure(throwable);
                    }

                    @Override
                    public void onFinish() {
                        if (listenerHandler != null)
                            listenerHandler.onFinish();
                    }

                });

    }

    /**
     * Removes an item from a sector, with the same reply handling as the other sector calls.
     */
    public static void RequestDeleteSectorElement(final ContextInfo contextInfo, String sectorID, String fundID, final RankHTTPClientHandler listenerHandler) {

        String url = getMyOptionUrl(GetServerIP(contextInfo));
        if (url.isEmpty()) {
            if (listenerHandler != null)
                listenerHandler.onSuccess(null);
            return;
        } else {

            String para;
            // An empty sectorID selects the two-argument DelMyOption call, which sends no sector;
            // otherwise DelMyOption2 sends the sector id as well. sectorID must be non-null, since
            // isEmpty is called on it.
            if (sectorID.isEmpty())
                para = String.format(DelSectorElement, contextInfo.getUserID(), fundID);
            else
                para = String.format(DelSectorElement2, contextInfo.getUserID(), sectorID, fundID);

            RequestParams params = new RequestParams();
            params.put("data", para);

            HttpUtil.get(url, params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            Throwable ex = null;
                            try {
                                if (statusCode == 200) {
                                    int state = response.getInt("State");
                                    if (state == 0) {
                                        if (listenerHandler != null)
                                            listenerHandler.onSuccess(response.getString("Data"));
                                        return;
                                    }
                                    ex = new Exception(response.getString("ErrorMessage"));
                                } else {
                                    ex = new Exception(
                                            response.getString("ErrorMessage"));
                                }
                            } catch (JSONException e) {
                                ex = e;
                            }

                            onFailure(statusCode, headers, ex, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                            if (listenerHandler != null)
                                listenerHandler.onFailure(throwable);
                        }

                        @Override
                        public void onFinish() {
                            if (listenerHandler != null)
                                listenerHandler.onFinish();
                        }
                    });

        }
    }

    /**
     * Looks up the server entry named IPadWeb. It returns "" when the context has no server list
     * or no such entry, which the option and sector methods use to detect that no server is set.
     */
    static String GetServerIP(ContextInfo contextInfo) {
        String serverIP = "";
        if (contextInfo.getServerList() != null && contextInfo.getServerList().GetServerItemByName("IPadWeb") != null)
            serverIP = contextInfo.getServerList().GetServerItemByName("IPadWeb").getServerAddress();
        return serverIP;
    }

    /**
     * Requests one page of rank data. params is either a plain filter string or, when it starts
     * with t=, a comma-separated pair whose second part is the filter. The context must have a
     * user, since that user's internal id is prefixed to every filter. On success the full
     * response object goes to the listener.
     */
    public static void RequestFundRankData(final ContextInfo contextInfo, RankConfig.ProductType type, String params, final int pagerow, final int pageIndex, String sort, final RankHTTPClientHandler listenerHandler) {

        String paramtype = "";
        // Only the first two characters decide the format, so params must be empty or at least two
        // characters long.
        if (!params.isEmpty()) {
            paramtype = params.substring(0, 2);
        }

        String para;
        if (paramtype.equals("t=")) {
            String[] cs = params.split(",");

            // A first part of exactly t=null ends the call with onFailure(null) before any request
            // is sent, so the listener must be non-null on this path and onFinish is not called.
            if (cs[0].equals("t=null")) {
                listenerHandler.onFailure(null);
                return;
            } else {
                // Only cs[1] is kept: params "t=5,Company=3" with internal user id 42 gives the
                // filter "InternalUserID=42;Company=3". Anything after a second comma is dropped,
                // and params without a comma throws here.
                String s = "InternalUserID=" + contextInfo.getUser().getInternalUserID() + ";" + cs[1];

                para = String.format(RankPath, RankConfig.ProductType.indexOf(type), s, pagerow, pageIndex, sort);
            }
        } else {
            String s = "InternalUserID=" + contextInfo.getUser().getInternalUserID() + ";" + params;

            // SpecialFund is sent as OpenFund with Chosen=1 prepended, so params "Company=3" for
            // user 42 becomes "Chosen=1;InternalUserID=42;Company=3". The t= branch above does not
            // remap SpecialFund.
            if (type == RankConfig.ProductType.SpecialFund) {
                type = RankConfig.ProductType.OpenFund;
                s = "Chosen=1;" + s;
            }

            para = String.format(RankPath, RankConfig.ProductType.indexOf(type), s, pagerow, pageIndex, sort);

        }

        // Logs the full payload at verbose level under this tag.
        Log.v("RequestFundRankData", para);

        RequestParams requestParams = new RequestParams();
        requestParams.put("data", para);
        HttpUtil.get(getAbsoluteUrl(GetServerIP(contextInfo), null), requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Throwable ex = null;
                try {
                    // Any status other than 200, or a non-zero State, falls through to building an
                    // exception from ErrorMessage.
                    if (statusCode == 200) {
                        int state = response.getInt("State");
                        if (state == 0) {

                            Log.v("onSuccess", response.toString());

                            if (listenerHandler != null)
                                listenerHandler.onSuccess(response);
                            return;
                        }
                    }

                    ex = new Exception(
                            response.getString("ErrorMessage"));

                } catch (JSONException e) {
                    ex = e;
                }

                onFailure(statusCode, headers, ex, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                if (listenerHandler != null)
                    listenerHandler.onFailure(throwable);
            }


            @Override
            public void onFinish() {
                if (listenerHandler != null)
                    listenerHandler.onFinish();
            }

        });
    }

    /**
     * Fetches the company list for a product type and returns each entry as "Name,ID". SpecialFund
     * is queried as OpenFund.
     */
    public static void RequestAllCompany(final ContextInfo contextInfo, RankConfig.ProductType type, final RankHTTPClientHandler listenerHandler) {

        if (type == RankConfig.ProductType.SpecialFund)
            type = RankConfig.ProductType.OpenFund;

        // The type index goes through a %s placeholder here, so it is sent as its decimal text
        // inside quotes.
        String para = String.format(AllCompany, RankConfig.ProductType.indexOf(type));

        RequestParams requestParams = new RequestParams();
        requestParams.put("data", para);
        HttpUtil.get(getAbsoluteUrl(GetServerIP(contextInfo), null), requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Throwable ex = null;
                try {
                    if (statusCode == 200) {
                        int state = response.getInt("State");
                        if (state == 0) {
                            // The Data array is parsed only when a listener exists; without one, a
                            // State 0 reply still counts as success and nothing is read.
                            if (listenerHandler != null) {
                                JSONArray dataArray = response.getJSONArray("Data");
                                String[] result = new String[dataArray.length()];
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                    result[i] = String.format("%s,%s", jsonObject.getString("Name"), jsonObject.getString("ID"));
                                }
                                listenerHandler.onSuccess(result);
                            }
                            return;
                        }
                    }

                    ex = new Exception(
                            response.getString("ErrorMessage"));

                } catch (JSONException e) {
                    ex = e;
                }

                onFailure(statusCode, headers, ex, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                RankHTTPClient.doFailure(statusCode, headers, throwable, errorResponse);
                if (listenerHandler != null)
                    listenerHandler.onFailure(throwable);
            }


            @Override
            public void onFinish() {
                if (listenerHandler != null)
                    listenerHandler.onFinish();
            }

        });
    }
}
