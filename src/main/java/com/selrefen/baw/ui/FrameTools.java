/*
 * A side-menu panel hosted by the Main activity: it inflates its layout into itself, shows the
 * signed-in user's name, company and avatar, fills fund, commission and order figures from a
 * server summary, and sends taps to app modules through the global command processor. Construction
 * runs initView, which binds views, picks the visible trade and fund sections from the user's
 * flags, then calls initData and reloadData. Background threads and HTTP callbacks post their
 * results to Handlers or callbacks that update the views. Changing the avatar runs
 * imageChooseItem, then startImagePick or startActionCamera, then startActionCrop, then
 * uploadNewPhoto, with appMain receiving each activity result in between and the portrait fields
 * carrying the chosen image from step to step.
 */
package com.selrefen.baw.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.api.ApiClient;
import com.selrefen.baw.api.MessageCenterManager;
import com.selrefen.baw.bean.Result;
import com.selrefen.baw.bean.UserInfo;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.ConstValue.EnumModuleID;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.utils.CryptUtils;
import com.selrefen.baw.utils.FileUtils;
import com.selrefen.baw.utils.HttpUtil;
import com.selrefen.baw.utils.ImageUtils;
import com.selrefen.baw.utils.PicUtil;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.LoadingDialog;
import com.selrefen.baw.widget.RoundedImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameTools extends LinearLayout{
   private Context mContext;
   private AppContext appContext;
   private ImageView tools_messagecenter;
   private ImageView tools_setting;

   private LinearLayout orderlist_req;
   private LinearLayout orderlist_wait;
   private LinearLayout orderlist_finish;
   private LinearLayout id_menu_infocheck;
   private LinearLayout id_menu_orderlist;
   private LinearLayout id_menu_commisioncenter;
   private LinearLayout id_menu_fundcenter;
   private LinearLayout frame_service_userinfo;
   private RoundedImageView frame_service_photo;
   private FrameLayout frame_service_userface_fl;
   private TextView frame_service_username;
   private TextView frame_service_usercompany;
   private LinearLayout id_menu_orderlist_content;
   /**
    * The constructing Context cast to Main; it receives every startActivityForResult and
    * permission request made here.
    */
   private Main appMain;
   /**
    * Avatar URL saved by LoadUserFace; after a successful upload, uploadNewPhoto takes the file
    * name for the saved thumbnail from it.
    */
   private String userPhoto;
   /**
    * Created once in initView; shown while an avatar upload runs and closed by that upload's
    * handler.
    */
   private LoadingDialog loadingDialog;
   private View id_menu_commisioncenter_line;
   private View id_menu_commisioncenter_moreline;
   private View id_menu_orderlist_line;
   private View infocheck_line;
   private TextView id_menu_commisioncenter_available;
   private TextView id_menu_commisioncenter_total;
   private TextView id_menu_fundcenter_ldfe;
   private TextView id_menu_fundcenter_amount;


   private TextView orderlist_req_subscribe;
   private TextView orderlist_wait_submit;
   private TextView orderlist_finish_completed;

   /**
    * cropUri, protraitFile, protraitPath and protraitBitmap are shared across the avatar steps:
    * the temp-file helpers and startActionCrop write them, and uploadNewPhoto reads them on a
    * worker thread.
    */
   private Uri cropUri;
   private File protraitFile;
   private Bitmap protraitBitmap;
   private String protraitPath;
   /**
    * Makes initData do its work once per instance; initData sets it to false after the first fill.
    */
   private Boolean isNeedLoad = true;
   /**
    * Side length in pixels of the square crop output, and of the thumbnail that uploadNewPhoto
    * decodes before uploading.
    */
   private static final int CROP = 200;
   /**
    * Built once when the class loads, from the external storage root; both temp-file helpers
    * create this folder if it is missing.
    */
   private static final String FILE_SAVEPATH = Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/BAW/Portrait/";

   /**
    * Each constructor hands off to initView, so the Context must be both a Main and a
    * BaseActivity, or the casts there throw ClassCastException.
    */
   public FrameTools(Context context) {
      super(context);
      initView(context);
   }

   public FrameTools(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView(context);
   }

   public FrameTools(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initView(context);
   }

   private void initView(Context context) {
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Passing this as the root attaches the inflated children to this LinearLayout, which is
      // what lets the findViewById calls below find them.
      layoutInflater.inflate(R.layout.frame_tools, this);
       mContext = context;
       appMain = (Main) context;
       // The Application is reached through the activity so that the shared user and context info
       // can be read from it.
       appContext = (AppContext) ((BaseActivity)context).getApplication();
       infocheck_line=findViewById(R.id.id_menu_infocheck_line);
       tools_messagecenter = (ImageView) findViewById(R.id.tools_messagecenter);
       // Starts with the icon for no unread messages; mHandler swaps it once a message count comes
       // back.
       tools_messagecenter.setImageResource(R.drawable.messagecenter_n);
       tools_messagecenter.setOnClickListener(onClickListener);

       tools_setting = (ImageView) findViewById(R.id.tools_setting);
       tools_setting.setImageResource(R.drawable.widget_setting);
       tools_setting.setOnClickListener(onClickListener);

       orderlist_req = (LinearLayout)findViewById(R.id.orderlist_req);
       orderlist_req.setOnClickListener(onClickListener);
       
       orderlist_wait=(LinearLayout) findViewById(R.id.orderlist_wait);
       orderlist_wait.setOnClickListener(onClickListener);
       
       orderlist_finish=(LinearLayout)findViewById(R.id.orderlist_finish);
       orderlist_finish.setOnClickListener(onClickListener);
       
       id_menu_orderlist=(LinearLayout)findViewById(R.id.id_menu_orderlist);
       id_menu_orderlist.setOnClickListener(onClickListener);
       
       id_menu_infocheck=(LinearLayout)findViewById(R.id.id_menu_infocheck);
       id_menu_infocheck.setOnClickListener(onClickListener);

       // Kept as a local because only its click listener is needed after binding.
       LinearLayout id_menu_callcenter=(LinearLayout)findViewById(R.id.id_menu_callcenter);
       id_menu_callcenter.setOnClickListener(onClickListener);

       id_menu_commisioncenter= (LinearLayout)findViewById(R.id.id_menu_commisioncenter);
       id_menu_commisioncenter.setOnClickListener(onClickListener);
       id_menu_commisioncenter_line=findViewById(R.id.id_menu_commisioncenter_line);
       id_menu_commisioncenter_moreline=findViewById(R.id.id_menu_commisioncenter_moreline);

       id_menu_orderlist_line=findViewById(R.id.id_menu_orderlist_line);
       id_menu_orderlist_content=(LinearLayout)findViewById(R.id.id_menu_orderlist_content);

       id_menu_fundcenter=(LinearLayout)findViewById(R.id.id_menu_fundcenter);
       id_menu_fundcenter.setOnClickListener(onClickListener);
       
       LinearLayout layout_menu_help=(LinearLayout)findViewById(R.id.id_menu_help);
       layout_menu_help.setOnClickListener(onClickListener);

       frame_service_userinfo = (LinearLayout)findViewById(R.id.frame_service_userinfo);
       frame_service_userinfo.setOnClickListener(onClickListener);
       frame_service_username = (TextView)findViewById(R.id.frame_service_username);
       frame_service_usercompany = (TextView)findViewById(R.id.frame_service_usercompany);

       frame_service_photo = (RoundedImageView)findViewById(R.id.frame_service_userface_photo);
       frame_service_photo.setOnClickListener(onClickListener);
       frame_service_userface_fl = (FrameLayout)findViewById(R.id.frame_service_userface);
       frame_service_userface_fl.setOnClickListener(onClickListener);

       id_menu_commisioncenter_available=(TextView)findViewById(R.id.id_menu_commisioncenter_available);
       id_menu_commisioncenter_total=(TextView)findViewById(R.id.id_menu_commisioncenter_total);
       id_menu_fundcenter_ldfe = (TextView)findViewById(R.id.id_menu_fundcenter_ldfe);
       id_menu_fundcenter_amount = (TextView)findViewById(R.id.id_menu_fundcenter_amount);

      orderlist_req_subscribe=(TextView)findViewById(R.id.orderlist_req_subscribe);
      orderlist_wait_submit=(TextView)findViewById(R.id.orderlist_wait_submit);
      orderlist_finish_completed=(TextView)findViewById(R.id.orderlist_finish_completed);

       loadingDialog = new LoadingDialog(mContext);
       // A trade flag of 1 shows the full trade set: info check, order list with its counts,
       // commission center and fund center. If that flag is not 1 but the fund trade flag is 1,
       // only the fund center and its separator are shown. With neither flag, these views keep the
       // visibility set in the layout.
       if (appContext.getContextInfo().getUser().getTradeFlag() == 1) {
           id_menu_infocheck.setVisibility(View.VISIBLE);
           infocheck_line.setVisibility(View.VISIBLE);
		  id_menu_orderlist.setVisibility(View.VISIBLE);
		  id_menu_commisioncenter.setVisibility(View.VISIBLE);
		  id_menu_commisioncenter_line.setVisibility(View.VISIBLE);
          id_menu_commisioncenter_moreline.setVisibility(View.VISIBLE);
		  id_menu_orderlist_line.setVisibility(View.VISIBLE);
		  id_menu_orderlist_content.setVisibility(View.VISIBLE);
		  id_menu_fundcenter.setVisibility(View.VISIBLE);
	  }else if(appContext.getContextInfo().getUser().getFundTradeFlag()==1){
          id_menu_fundcenter.setVisibility(View.VISIBLE);
          id_menu_commisioncenter_moreline.setVisibility(View.VISIBLE);
      }

       // initData fills the profile first; reloadData then starts the message-count and
       // account-summary requests, which finish later.
       initData();
       reloadData();
   }
   /**
    * Puts the cached user name and company into the header and starts the avatar fetch. Later
    * calls do nothing, because isNeedLoad is cleared.
    */
   public void initData(){
	   if (isNeedLoad) {
		   frame_service_username.setText(appContext.getContextInfo().getUser().getUserName());
		   frame_service_usercompany.setText(appContext.getContextInfo().getUser().getUserCompany());

		   LoadUserFace();
	        
		   isNeedLoad = false;
	   }
   }
   /**
    * Gets the unread count on a new thread so the network work stays off the UI thread; mHandler
    * receives the result and only acts on message code 4.
    */
   public void initMessageCount(){
	   new Thread() {
			@Override
			public void run() {
				MessageCenterManager.current().getMsgCount(mHandler);
			}
			
		}.start();
   }
  /**
   * Builds a JSON query, for example {"MethodAlias":"GetUserTrade","Parameter":["42"]} for
   * internal user 42, puts it in the data parameter of ajaxHandler.aspx on the FundTrade server,
   * and sends a GET. Failures are passed to the caller's handler. Success is passed on only when
   * the response has a non-null Data object. Any exception while building or sending the request
   * is caught and dropped, so the handler then gets no call at all.
   */
  public void RequestUserAccount(final JsonHttpResponseHandler  handler) {
       try{
           // The %d conversion needs getInternalUserID to return an integral type; the number is
           // then wrapped in quotes, so the server receives it as a string element.
           String parms = String.format("{\"MethodAlias\":\"%s\",\"Parameter\":[\"%d\"]}",
                   "GetUserTrade", appContext.getContextInfo().getInternalUserID());

           // URL-encoding keeps the quotes, braces and brackets of the JSON intact inside the
           // query string.
           parms = "/ajaxHandler.aspx?data=" + URLEncoder.encode(parms);
           String url = appContext.GetHttpsUrlWithServer("FundTrade", parms);


           HttpUtil.get(url, new JsonHttpResponseHandler() {
               @Override
               public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                   if (handler != null)
                       handler.onFailure(statusCode, headers, throwable, errorResponse);
               }

               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                   try {
                       // isNull is true for both a missing key and a JSON null, so the caller is
                       // only called when Data holds a real value.
                       if (!response.isNull("Data") && response.has("Data")) {
                           if (!response.isNull("Data")) {
                               JSONObject nodeAccount = response.getJSONObject("Data");
                               if (!nodeAccount.isNull("Sum"))
                                   nodeAccount.getString("Sum");
                               if (!nodeAccount.isNull("Payments"))
                                   nodeAccount.getString("Payments");

                               if (!nodeAccount.isNull("UnPayments"))
                                   nodeAccount.getString("UnPayments");
                               if (handler != null)
                                   handler.onSuccess(statusCode, headers, response);
                           }
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           });
       }catch(Exception ex){

       }
   }
    /**
     * Same request format as RequestUserAccount, with alias GetAccountSummary. Success is passed
     * on whenever Data is present and non-null, without checking what type Data is.
     */
    public void RequestUserAccountSummary(final JsonHttpResponseHandler  handler) {
        try {

            String parms = String.format("{\"MethodAlias\":\"%s\",\"Parameter\":[\"%d\"]}",
                    "GetAccountSummary", appContext.getContextInfo().getInternalUserID());

            parms = "/ajaxHandler.aspx?data=" + URLEncoder.encode(parms);
            String url = appContext.GetHttpsUrlWithServer("FundTrade", parms);


            HttpUtil.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (handler != null)
                        handler.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    if (!response.isNull("Data") && response.has("Data")) {
                        if (!response.isNull("Data")) {

                            if (handler != null)
                                handler.onSuccess(statusCode, headers, response);
                        }
                    }

                }
            });
        } catch (Exception ex) {

        }

    }
    /**
     * Refreshes everything that comes from the server: the message icon through initMessageCount,
     * and the fund, commission and order figures from the account summary. Only success is
     * handled; a failed request leaves the current texts as they are.
     */
    public void reloadData(){
        initMessageCount();
        RequestUserAccountSummary(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Safe to read here because RequestUserAccountSummary only forwards a response
                    // whose Data is non-null; a Data that is not an object throws and goes to the
                    // catch below.
                    JSONObject jsonObj= response.getJSONObject("Data");
                    // "#.00" always prints two decimals but drops a zero integer part, so 0.5
                    // comes out as ".50" and the checks below make it "0.50"; 1234.5 prints as
                    // "1234.50".
                    DecimalFormat dFormat=new DecimalFormat("#.00");
                    if(jsonObj.has("Fund")&&!jsonObj.isNull("Fund")){
                        JSONObject jsonObjFund=jsonObj.getJSONObject("Fund");
                        // The fund figures change only when both LDFE and Amount exist and at
                        // least one is above zero; with LDFE 0 and Amount 0 the previous texts
                        // stay. A non-numeric value makes getDouble throw, which skips the
                        // commission and order sections as well.
                        if((jsonObjFund!=null&&jsonObjFund.has("LDFE")&&jsonObjFund.has("Amount"))&&(jsonObjFund.getDouble("LDFE")>0||jsonObjFund.getDouble("Amount")>0)){
                            double dValue=jsonObjFund.getDouble("LDFE");
                            String strValue=dFormat.format(dValue);
                            if(strValue.startsWith(".")){
                                strValue="0"+strValue;
                            }
                            // The colour depends on the sign of LDFE alone: green below zero, and
                            // the select colour for zero or above.
                            if ( dValue < 0) {
                                id_menu_fundcenter_ldfe.setTextColor(getResources().getColor(R.color.frame_button_text_green));
                            } else {
                                id_menu_fundcenter_ldfe.setTextColor(getResources().getColor(R.color.frame_button_text_select));
                            }
                            id_menu_fundcenter_ldfe.setText(strValue);

                           dValue=jsonObjFund.getDouble("Amount");

                           strValue=dFormat.format(dValue);
                            if(strValue.startsWith(".")){
                                strValue="0"+strValue;
                            }
                           id_menu_fundcenter_amount.setText(strValue);
                        }
                    }
                    if(jsonObj.has("Brokage")&&!jsonObj.isNull("Brokage")){
                        JSONObject jsonObjBrokage=jsonObj.getJSONObject("Brokage");
                        // Same rule as the fund block: Drawed goes to the total view and Available
                        // to the available view, and only when at least one is above zero.
                        if(jsonObjBrokage!=null&&jsonObjBrokage.has("Drawed")&&jsonObjBrokage.has("Available")&&(jsonObjBrokage.getDouble("Drawed")>0||jsonObjBrokage.getDouble("Available")>0)){
                            double dValue=jsonObjBrokage.getDouble("Drawed");
                            String strValue=dFormat.format(dValue);
                            if(strValue.startsWith(".")){
                                strValue="0"+strValue;
                            }
                            id_menu_commisioncenter_total.setText(strValue);
                            dValue=jsonObjBrokage.getDouble("Available");
                            strValue=dFormat.format(dValue);

                            if(strValue.startsWith(".")){
                                strValue="0"+strValue;
                            }

                            id_menu_commisioncenter_available.setText(strValue);
                        }
                    }

                    if(jsonObj.has("Order")&&!jsonObj.isNull("Order")){
                        JSONObject jsonObjOrder=jsonObj.getJSONObject("Order");
                        // Only Submit is checked. A missing Subscribe throws before any count is
                        // set; a missing Completed throws after the first two counts are already
                        // shown.
                        if(jsonObjOrder!=null&&jsonObjOrder.has("Submit")){
                            orderlist_req_subscribe.setText(jsonObjOrder.getString("Subscribe"));
                            orderlist_wait_submit.setText(jsonObjOrder.getString("Submit"));
                            orderlist_finish_completed.setText(jsonObjOrder.getString("Completed"));
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Shortens a money string for display, paired with GetMoneyDigital for the unit. "250000000"
     * is above 1e8 and becomes FormatDigital(2.5, 2); "5000000" is above 1e6 and becomes
     * FormatDigital(500, 2); "800000" is returned as it is. Empty, "null" and "--" map to "-". Any
     * other non-numeric text makes parseDouble throw NumberFormatException.
     */
    private String GetMoneyNumber(String money){
        if(money.isEmpty()||money.equals("null")||money.equals("--")){
            return "-";
        }else{
            double number=Double.parseDouble(money);
            if(number>100000000){
                return StringUtils.FormatDigital(number/100000000,2);
            }else if(number>1000000){
                return StringUtils.FormatDigital(number/10000,2);
            }else{
                return  money;
            }
        }

    }
    /**
     * Replaces the bracketed unit of a label with one that matches GetMoneyNumber's scaling: 亿元
     * above 1e8, 万元 above 1e6, otherwise 元. For example "Total(元)" with "5000000" becomes
     * "Total(万元)". The label must contain "(", or substring gets -1 and throws. The empty markers
     * return the label unchanged.
     */
    private String GetMoneyDigital(String money,String digital){
        if(money.isEmpty()||money.equals("null")||money.equals("--")){
            return digital;
        }else{
            digital=digital.substring(0,digital.indexOf("("));
            double number=Double.parseDouble(money);
            if(number>100000000){
                return digital+"(亿元)";
            }else if(number>1000000){
                return digital+"(万元)";
            }else{
                return digital+"(元)";
            }
        }

    }

   /**
    * Created while the view is being built, so it is bound to that thread's Looper and updates
    * views there even though getMsgCount runs on a worker thread.
    */
   Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				if (msg.what >= 1) {
                    JSONObject readingJsonObject = (JSONObject) msg.obj;
                    int readingCount=0;
                    try {
                        // A positive Data count shows the unread icon; zero, a missing Data or a
                        // null message object shows the plain icon.
                        if (readingJsonObject != null && !readingJsonObject.isNull("Data")&&readingJsonObject.has("Data")) {
                            // getInt throws for non-numeric Data; the exception is printed and the
                            // icon is left as it was.
                            readingCount=readingJsonObject.getInt("Data");
                            if(readingCount>0){
                                tools_messagecenter.setImageResource(R.drawable.messagecenter_p);
                            }else{
                                tools_messagecenter.setImageResource(R.drawable.messagecenter_n);
                            }
                        }else{
                            tools_messagecenter.setImageResource(R.drawable.messagecenter_n);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


				}
				break;
			}
		};
	};

    /**
     * One listener serves all the views bound in initView and chooses an action by view id. Most
     * branches record a stat event and then open a module through the global command processor,
     * sometimes with a Hashtable of parameters.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tools_setting:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onSettingMain--设置");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Setting, null, v.getContext());
                    break;
                case R.id.tools_messagecenter:
                     StatWrapper.onEvent(mContext, "MainMenuPage", "onMessageCenterClick--打开消息中心");
                     // The plain icon is shown as soon as the message center opens; the next
                     // initMessageCount decides it again.
                     tools_messagecenter.setImageResource(R.drawable.messagecenter_n);
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_MessageCenter, null, v.getContext());
                    break;
                case R.id.frame_service_userface:
                case R.id.frame_service_userface_photo:
                    // Order matters: imageChooseItem treats index 0 as the album and index 1 as
                    // the camera.
                    CharSequence[] items= {appMain.getString(R.string.img_from_album),appMain.getString(R.string.img_from_camera)};
                    imageChooseItem(items);
                    break;
                case R.id.frame_service_userinfo:
                case R.id.frame_service_username:
                case R.id.frame_service_usercompany:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onSettingUser--个人资料");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_UserEdit, null, v.getContext());
                    break;
                case R.id.id_menu_commisioncenter:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onCommistionCenter--佣金中心");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Menu_Commision, null, v.getContext());
                    break;
                case R.id.id_menu_fundcenter:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onFundCenter--基金中心");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Menu_FundCenter, null, v.getContext());
                    break;
                case R.id.id_menu_orderlist:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onOrderList--订单详情");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Trade_OrderList, null, v.getContext());
                    break;
                case R.id.orderlist_req:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onOrderList--预约中");
                    // The pagetype values "0", "1" and "2" go with the req, wait and finish rows,
                    // all opening the same order-list module.
                    Hashtable<String,String> statusTypeReq=new Hashtable();
                    statusTypeReq.put("pagetype","0");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Trade_OrderList, statusTypeReq, v.getContext());
                    break;
                case R.id.orderlist_wait:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onOrderList--待报单");
                    Hashtable<String,String> statusTypeWait=new Hashtable();
                    statusTypeWait.put("pagetype","1");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Trade_OrderList, statusTypeWait, v.getContext());
                    break;
                case R.id.orderlist_finish:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onOrderList--报单完成");
                    Hashtable<String,String> statusTypeFinish=new Hashtable();
                    statusTypeFinish.put("pagetype","2");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Trade_OrderList, statusTypeFinish, v.getContext());
                    break;

                case R.id.id_menu_infocheck:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onInfoCheck--信息确认");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_User_InfoCheck, null, v.getContext());
                    break;
                case R.id.id_menu_callcenter:
                case R.id.id_menu_phone:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onCallCenter--热线电话");
                    // From API 23, CALL_PHONE is checked at run time. Without it, the permission
                    // is requested under REQUEST_PERMISSIONS_CALL and the method returns, so no
                    // call is placed on this tap; the permission result goes to appMain under that
                    // code.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasPermission = appMain.checkSelfPermission(Manifest.permission.CALL_PHONE);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            appMain.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                            appMain.requestPermissions(new String[] { Manifest.permission.CALL_PHONE },ConstValue.REQUEST_PERMISSIONS_CALL);
                            return;
                        }
                        appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_PhoneCall, null, v.getContext());
                    } else {
                        appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_PhoneCall, null, v.getContext());
                    }
                    break;
                case R.id.id_menu_help:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onFeedback--在线反馈");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_UserFeedback, null, v.getContext());
                    break;
                case R.id.id_menu_bankcards:
                    StatWrapper.onEvent(mContext, "MainMenuPage", "onBankcards--银行卡");
                    appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Menu_BankCards, null, v.getContext());
                    break;
            }

        }
    };

    /**
     * Opens the MyPerformance module with no parameters.
     */
    private OnClickListener menuperformancequeryClickListener=new OnClickListener(){
        @Override
        public void onClick(View v) {
            appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_MyPerformance, null, v.getContext());
        }
    };
    /**
     * Only shows a "coming soon" toast.
     */
    private OnClickListener menubetaclearanceClickListener=new OnClickListener(){
        @Override
        public void onClick(View v) {
            UIHelper.ToastMessage(appContext, "即将推出，敬请期待！");
        }
    };
    /**
     * 获取用户头像原图url地址
     * @return
     */
    private String GetUserFaceUrl() {
        // Formats "i=<internal id>", for example "i=42", encrypts it with CryptUtils.encryptAES
        // and sends the result as the parms value to UserImage.aspx on the AuthServer host.
        String strData = String.format("i=%d", appContext.getContextInfo().getInternalUserID());
        String encParms = CryptUtils.encryptAES(strData, "AES_KEY_PLACEHOLDER");
        return appContext.GetUrlWithServer("AuthServer",
                "/AuthServer/UserImage.aspx?parms=" + encParms);
    }
    /**
     * Fetches the user's info on a worker thread and shows the photo URL in the avatar view. The
     * Handler is created on the calling thread, so this must be called from a thread with a
     * Looper, such as the UI thread.
     */
    public void LoadUserFace() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // An AppException arrives as code -1 and is ignored, as is a user with an empty
                // photo URL; the current avatar stays.
                if (msg.what == 1 && msg.obj != null) {
                    UserInfo result = (UserInfo) msg.obj;
                    if (!StringUtils.isNullOrEmpty(result.getUserPhoto())) {
                        userPhoto = result.getUserPhoto();
                        UIHelper.showUserFace(frame_service_photo, userPhoto);
                    }
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    UserInfo userInfo = ApiClient.GetUserInfoByID(appContext);
                    msg.what = 1;
                    msg.obj = userInfo;
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }

        }.start();
    }
    /**
     * Returns the Uri where the cropper should write its result, and also sets protraitPath,
     * protraitFile and cropUri. If no file path can be found for the source but its stream opens,
     * the image is decoded, saved as <millis>.jpg, and that saved copy becomes the target.
     * Otherwise the target is FILE_SAVEPATH/baw_crop_<yyyyMMddHHmmss>.<ext>, taking the extension
     * from the source: a source ending in .png gives baw_crop_<ts>.png. If storage is not mounted,
     * it shows a toast and returns null.
     */
    private Uri getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
            if (StringUtils.isEmpty(thePath)) {
                try {
                    InputStream is = mContext.getContentResolver().openInputStream(uri);
                    if (is != null) {
                        protraitBitmap = ImageUtils.getBitmap(mContext, uri);
                        // 生成新照片的名称，按照时间，这样不会重复
                        protraitPath = PicUtil.saveBitmapToSDCard(mContext, System.currentTimeMillis() + ".jpg",
                                protraitBitmap);
                        protraitFile = new File(protraitPath);
                        cropUri = Uri.fromFile(protraitFile);
                        return this.cropUri;
                    }
                    // Reached only when the stream is null; a second way of finding a file path
                    // for the extension lookup below.
                    thePath = ImageUtils.getAbsoluteImagePath(appMain, uri);

                } catch (FileNotFoundException e) {
                    // If the stream cannot be opened, thePath stays empty and the extension falls
                    // back to jpg.
                    e.printStackTrace();
                }
            }
            String ext = FileUtils.getFileFormat(thePath);
            if (StringUtils.isEmpty(ext))
                ext = "jpg";

            // 照片命名
            String cropFileName = "baw_crop_" + timeStamp + "." + ext;
            // 裁剪头像的绝对路径
            protraitPath = FILE_SAVEPATH + cropFileName;
            protraitFile = new File(protraitPath);

            cropUri = Uri.fromFile(protraitFile);
            return this.cropUri;
        } else {
            UIHelper.ToastMessage(appMain, "无法保存上传，请检查SD卡是否挂载");
            return null;
        }
    }

    /**
     * Makes the output file for a camera shot, FILE_SAVEPATH/baw_camera_<yyyyMMddHHmmss>.jpg, and
     * passes its Uri to appMain through setOrigUri so the activity can find the picture once
     * capture returns. If storage is not mounted, it shows a toast and returns null.
     */
    private Uri getCameraTempFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            // 照片命名
            String cropFileName = "baw_camera_" + timeStamp + ".jpg";
            // 裁剪头像的绝对路径
            protraitPath = FILE_SAVEPATH + cropFileName;
            protraitFile = new File(protraitPath);

            cropUri = Uri.fromFile(protraitFile);
            this.appMain.setOrigUri(this.cropUri);
            return this.cropUri;
        } else {
            UIHelper.ToastMessage(appMain, "无法保存上传，请检查SD卡是否挂载");
            return null;
        }
    }

    /**
     * Shows a list dialog titled "upload avatar". Index 0 starts the album picker and index 1 the
     * camera; any other index does nothing.
     */
    public  void imageChooseItem(CharSequence[] items)
    {
        AlertDialog imageDialog = new AlertDialog.Builder(appMain).setTitle("上传头像")
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if(item==0)
                        {
                            startImagePick();
                        }
                        else if(item==1)
                        {
                            startActionCamera();
                        }
                    }
                }).create();

        imageDialog.show();
    }

    /**
     * 选择图片裁剪
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startImagePick() {
        // From API 23, only CAMERA decides the outcome. When it is missing, camera and both
        // storage permissions are requested under REQUEST_PERMISSIONS_BYCROP and the picker is not
        // opened on this call. Below API 23, or with CAMERA granted, the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasPermission = appMain.checkSelfPermission(Manifest.permission.CAMERA);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    appMain.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    appMain.requestPermissions(new String[] { Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE },ConstValue.REQUEST_PERMISSIONS_BYCROP);
                } else {
                    startContent();
                }
        } else {
            startContent();
        }
    }

    /**
     * 内容
     */
    private void startContent() {
        // Asks for any openable image through a system chooser. The result comes back to appMain
        // with request code 2, where the chosen Uri can be passed to startActionCrop.
        Intent photopickerIntent=new Intent(Intent.ACTION_GET_CONTENT);
        photopickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photopickerIntent.setType("image/*");
        appMain.startActivityForResult(Intent.createChooser(photopickerIntent,"选择图片"), 2);
    }
    /**
     * 拍照裁剪
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startActionCamera() {
        // Same permission gate as startImagePick, but under REQUEST_PERMISSIONS_BYCAMERA; the
        // capture starts only when CAMERA is already granted or the device is below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasPermission = appMain.checkSelfPermission(Manifest.permission.CAMERA);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    appMain.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

                    appMain.requestPermissions(new String[] { Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE },ConstValue.REQUEST_PERMISSIONS_BYCAMERA);
                    return;
                }
                startCapture();

        } else {
            startCapture();
        }
    }

    /**
     * The camera writes its full image to the file from getCameraTempFile. The result comes back
     * with REQUEST_CODE_GETIMAGE_BYCAMERA. If storage is not mounted, the output extra is null,
     * but the capture still starts.
     */
    private void startCapture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        appMain.startActivityForResult(cameraIntent, ConstValue.REQUEST_CODE_GETIMAGE_BYCAMERA);
    }
    /**
     * Opens the system crop activity on the chosen image for a square CROP by CROP result. A null
     * Uri only shows a "no image selected" toast. Any exception while preparing the intent is
     * logged and no crop starts.
     */
    public void startActionCrop(Uri data) {
        if (data != null) {

            try {
                Intent intent = new Intent("com.android.camera.action.CROP");
                InputStream is = mContext.getContentResolver().openInputStream(data);
                if (is != null) {
                    is.close();
                    // When the source opens as a stream, the image is decoded and saved as a file
                    // copy, and the cropper reads that copy rather than the original Uri.
                    protraitBitmap = ImageUtils.getBitmap(mContext, data);
                    protraitPath = PicUtil.saveBitmapToSDCard(mContext, System.currentTimeMillis() + ".jpg",
                            protraitBitmap);
                    intent.setDataAndType(Uri.fromFile(new File(protraitPath)), "image/*");
                } else {
                    intent.setDataAndType(data, "image/*");
                }

                // getUploadTempFile overwrites the protraitPath set a few lines up, so after this
                // point the portrait fields name the crop output, which uploadNewPhoto then
                // uploads.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
                intent.putExtra("crop", "true");
                // 裁剪宽高比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);

                // 裁剪头像的大小
                intent.putExtra("outputX", CROP);
                intent.putExtra("outputY", CROP);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);

                // The cropped result returns to appMain with request code 0, which is where the
                // upload can follow.
                appMain.startActivityForResult(intent, 0);

            } catch (Exception e) {
                Log.v("", e.getMessage());

            }

        } else {
            UIHelper.ToastMessage(appMain, "没有选中图片，请重新拍照或选择！");
        }
    }
    /**
     * 上传新照片
     */
    public void uploadNewPhoto() {

        // uploadNewPhoto sends the file at protraitPath to the server on a worker thread. This
        // Handler runs on the calling thread, closes the loading dialog first, then reports: code
        // 1 shows the server's message and on success shows the new thumbnail; -1 reports an
        // upload error; -2 reports a missing image.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A code-1 message with a null result still closes the dialog above, but shows
                // nothing.
                if (msg.what == 1 && msg.obj != null) {
                    Result res = (Result) msg.obj;
                    UIHelper.ToastMessage(appMain, res.getErrorMessage(), 5000);
                    if (res.OK()) {// 通知头像更新
                        frame_service_photo.setImageBitmap(protraitBitmap);
                    }
                } else if (msg.what == -1 && msg.obj != null) {
                    UIHelper.ToastMessage(appMain, "上传出错");
                    loadingDialog.hide();
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(appMain, "图像不存在，上传失败");
                    loadingDialog.hide();
                }
            }
        };

        // The toast says the avatar is uploading.
        if (loadingDialog != null) {
            UIHelper.ToastMessage(appMain, "正在上传头像···");
            loadingDialog.show();
        }

        new Thread() {
            public void run() {
                // If there is no path, or the file is missing, the toast and the hiding of the
                // dialog run on the UI thread through runOnUiThread, and the worker returns
                // without sending a message.
                if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
                    // 获取头像缩略图
                    protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP, CROP);
                } else {

                    appMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.ToastMessage(appMain, "图像不存在，上传失败");
                            loadingDialog.hide();
                        }
                    });
                    return;
                }
                Message msg = null;
                if (protraitBitmap != null) {
                    msg = new Message();
                    try {
                        // Uploads the file itself. When the server accepts it, the thumbnail is
                        // saved under the file name taken from the current avatar URL in
                        // userPhoto.
                        Result res = appContext.updatePortrait(protraitFile);

                        if (res != null && res.OK()) {
                            String filename = FileUtils.getFileName(userPhoto);
                            ImageUtils.saveImage(appMain, filename, protraitBitmap);
                        }
                        msg.what = 1;
                        msg.obj = res;
                    } catch (AppException e) {
                        msg.what = -1;
                        msg.obj = e;
                    } catch (IOException e) {
                        msg.what = -1;
                        msg.obj = e;
                        e.printStackTrace();
                    }
                } else {
                    // A bitmap that failed to decode gives code -2, which the handler reports as a
                    // missing image.
                    msg = new Message();
                    msg.what = -2;
                }
                // Exactly one message is sent per upload attempt (a missing image has already
                // hidden the dialog above), so the dialog is always dismissed.
                handler.sendMessage(msg);
            }

        }.start();

    }
}
