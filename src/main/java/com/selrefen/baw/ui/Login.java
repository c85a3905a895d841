/*
 * Runs the sign-in screen. It fills the account field, the password field and the login-server
 * picker from freshly loaded configuration and the stored local user, then checks the input. The
 * credential check runs on a worker thread, and its outcome comes back through a Handler to the UI
 * thread. On success it saves the user, turns on auto-login, requests a token and opens Main
 * before finishing. Error code 14 opens an activation web page instead. Auto-login fires once on
 * first window focus, and a "RegisterVerifyCode" broadcast can also fill the fields and start a
 * login.
 */
package com.selrefen.baw.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.api.ApiClient;
import com.selrefen.baw.api.MessageCenterManager;
import com.selrefen.baw.bean.ConfigInfo;
import com.selrefen.baw.bean.ContextInfo;
import com.selrefen.baw.bean.LoginServersInfo;
import com.selrefen.baw.bean.Result;
import com.selrefen.baw.bean.ServerItemInfo;
import com.selrefen.baw.bean.UserInfo;
import com.selrefen.baw.common.CmdProcesser;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.SystemBarTintManager;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.log.LogHelper;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.utils.FileUtils;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.LoadingDialog;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Also handles keyboard actions from both text fields through onEditorAction, so Next and Done
 * keys drive focus and login without extra listeners.
 */
public class Login extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText txtUserID, txtUserPwd;
    private Button btnLogin, btnReg;
    private TextView login_findpwd;
    private CheckBox cbxRememberMe;
    /**
     * account, pwd and isRememberMe are written by checkInput just before each login attempt. The
     * handler later reads account to build the activation URL, so it must still hold the value
     * that was submitted.
     */
    private String account;
    private String pwd;
    private Boolean isRememberMe;
    private Spinner spinnerServer;
    private ArrayAdapter<String> adapterServer;
    private InputMethodManager imm;
    private LinearLayout login_head_title;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    /**
     * One-shot flag. It is set in onCreate and cleared after the first focus gain, so auto-login
     * or push setup runs at most once per activity instance.
     */
    private Boolean isFrist;
    /**
     * Created lazily on the first login attempt and reused after that. The handler dismisses it
     * whatever the outcome.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Start empty and are overwritten from manifest meta-data in initGetui when that bundle
     * exists.
     */
    private String appkey = "";
    private String appsecret = "";
    private String appid = "";

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void setStatusBg() {
        // Makes the status bar translucent on KitKat and later so the tint manager below can paint
        // it white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        //创建状态栏的管理实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        //设置状态栏颜色
        tintManager.setStatusBarTintResource(R.color.white);

        // On API 23 and later, INTERNET is requested at runtime when not granted. The answer
        // arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS_INTERNET.
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if ((checkSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)) {
                shouldShowRequestPermissionRationale(android.Manifest.permission.INTERNET);
                //请求网络权限
                requestPermissions(new String[]{android.Manifest.permission.INTERNET},
                        ConstValue.REQUEST_PERMISSIONS_INTERNET);
            }
        }


    }

    String AppADJson = "";
    String AppADUrl = "";
    String AppADDatetime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        StatWrapper.onPageStart(this, "LoginPage");

        // Arms the one-time branch in onWindowFocusChanged.
        isFrist = true;

        baseAppContext().setCurrentActivity(this);

        // initControls must run before loadConfiguration. loadConfiguration writes into txtUserID,
        // txtUserPwd, cbxRememberMe and spinnerServer, which are only looked up here.
        initControls();

        loadConfiguration();

        mDoubleClickExitHelper = new DoubleClickExitHelper(this);

        IntentFilter finishFilter = new IntentFilter("RegisterVerifyCode");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Not exported: only this app's own broadcast (RegisterVerifyCode) reaches it.
            registerReceiver(broadcastReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 a signature permission keeps other apps out.
            registerReceiver(broadcastReceiver, finishFilter,
                    com.selrefen.baw.Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }

        ShareSDK.initSDK(this);//初始化ShareSDK，后续统一分享接口使用

        // After loadConfiguration, a non-empty account field means a stored user was found. Only
        // then is the log helper started and its upload triggered.
        if (!TextUtils.isEmpty(txtUserID.getText())) {
            LogHelper.getInstance().init(baseAppContext());
            LogHelper.getInstance().uploadLog();
        }
    }

    @Override
    protected void onDestroy() {
        StatWrapper.onPageEnd(this, "LoginPage");
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver is not left registered
        // after the activity is gone.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs either auto-login or push setup, never both. Example: a saved password with
        // auto-login on calls doCheckAndLogin(null) and skips initGetui. An empty password or
        // auto-login off calls initGetui instead.
        if (isFrist && hasFocus) {
            if (!StringUtils.isNullOrEmpty(txtUserPwd.getText().toString())) {
                if (baseAppContext().getIsAutoLogin()) {
                    doCheckAndLogin(null);
                } else {
                    initGetui();
                }
            } else {
                initGetui();
            }
            isFrist = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, shows a toast and returns
        // before grantResults[0] is read.
        if (grantResults.length == 0) {
            UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
            return;
        }
        if (requestCode == ConstValue.REQUEST_PERMISSIONS_INTERNET) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UIHelper.ToastMessage(this, "网络权限被拒绝, 将无法使用软件正常功能");
            }
        } else if (requestCode == ConstValue.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE && !baseAppContext().getInitGetui()) {
            if ((grantResults.length == 2)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                Log.d("GetuiSdk", "initializing 2...");
                baseAppContext().initGetuiSDK();
            } else {
                Log.d("GetuiSdk", "initializing 3...");
                baseAppContext().initGetuiSDK();
            }
        }
    }

    /**
     * Reads push credentials from manifest meta-data. It then either requests missing permissions
     * or initialises the push SDK once, guarded by getInitGetui.
     */
    private void initGetui() {
        String packageName = getApplicationContext().getPackageName();
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // With no meta-data bundle the three fields keep their earlier values. A missing key
            // makes Bundle.getString return null.
            if (appInfo.metaData != null) {
                appid = appInfo.metaData.getString("PUSH_APPID");
                appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
                appkey = appInfo.metaData.getString("PUSH_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("GetuiSdk", "login initializing sdk...");
        PackageManager pkgManager = getPackageManager();
        boolean sdCardWritePermission = pkgManager.checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneSatePermission = pkgManager.checkPermission(
                "android.permission.READ_PHONE_STATE",
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // 存储权限只在 Android 6.0 及以上检查，电话状态权限始终检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, missing either permission sends a request whose result lands in
            // onRequestPermissionsResult. Otherwise the SDK is initialised directly, unless that
            // already happened.
            if ((!sdCardWritePermission)
                    || (!phoneSatePermission)) {
                requestPermission();
            } else if (!baseAppContext().getInitGetui()) {
                Log.d("GetuiSdk", "initializing 1...");
                baseAppContext().initGetuiSDK();
            }
        } else if ((!phoneSatePermission)) {
            requestPermission();
        } else if (!baseAppContext().getInitGetui()) {
            Log.d("GetuiSdk", "initializing 1...");
            baseAppContext().initGetuiSDK();
        }
    }

    private void requestPermission() {
        // Asks for three permissions under one request code, so onRequestPermissionsResult can
        // tell this request apart from the INTERNET one.
        ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE},
                ConstValue.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
    }

    private void initControls() {

        Intent intent = getIntent();//获取已激活的intent
        // When launched from a notification carrying "messageid", that message is reported as
        // received before the screen is built.
        if (intent.hasExtra("messageid")) {
            MessageCenterManager.current().ReceivedMsg(intent.getStringExtra("messageid"), null);
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        btnLogin = (Button) findViewById(R.id.login_btn_login);
        btnLogin.setOnClickListener(doBtnLoginClick);
        btnReg = (Button) findViewById(R.id.login_reg);
        btnReg.setOnClickListener(doRegClick);
        login_findpwd = (TextView) findViewById(R.id.login_findpwd);
        login_findpwd.setOnClickListener(dofindPwdClick);
        txtUserID = (EditText) findViewById(R.id.login_account);
        // Both text fields send IME actions to onEditorAction.
        txtUserID.setOnEditorActionListener(this);
        txtUserPwd = (EditText) findViewById(R.id.login_password);
        txtUserPwd.setOnEditorActionListener(this);
        cbxRememberMe = (CheckBox) findViewById(R.id.login_rememberme);
        cbxRememberMe.setOnCheckedChangeListener(doChangeListener);

        login_head_title = (LinearLayout) findViewById(R.id.login_head_title);
        login_head_title.setOnLongClickListener(doTitleLongClickListener);
        spinnerServer = (Spinner) findViewById(R.id.spinner_server);
        // The server picker stays hidden until the title bar is long-pressed.
        spinnerServer.setVisibility(View.GONE);

    }

    // 长按标题栏显示服务器选择框
    private View.OnLongClickListener doTitleLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            spinnerServer.setVisibility(View.VISIBLE);
            return true;
        }
    };


    private void loadConfiguration() {

        // Builds a new ContextInfo with configuration loaded by LoadBPConfig and installs it on
        // the app context, replacing any earlier one. Later calls to getContextInfo in this class
        // read this instance.
        ContextInfo tmpContextInfo = new ContextInfo();
        ConfigInfo tmpConfig = new ConfigInfo();
        tmpConfig.LoadBPConfig(baseAppContext());
        tmpContextInfo.setConfiguration(tmpConfig);
        baseAppContext().setContextInfo(tmpContextInfo);

        LoginServersInfo tmpLoginServersInfo = baseAppContext().getContextInfo().getConfiguration().getLoginServers();
        // Spinner positions are used directly as indexes into getServerItems in the listener, so
        // GetItemArrayString must list servers in the same order.
        adapterServer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tmpLoginServersInfo.GetItemArrayString());
        adapterServer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerServer.setAdapter(adapterServer);
        spinnerServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Blanks the text of the selected view so the collapsed spinner shows no label.
                // The view can be null, hence the check.
                TextView tv = (TextView) view;
                if (tv != null)
                    tv.setText("");
                if (baseAppContext().getContextInfo() != null &&
                        baseAppContext().getContextInfo().getConfiguration() != null &&
                        baseAppContext().getContextInfo().getConfiguration().getLoginServers() != null) {
                    LoginServersInfo loginServersInfo = baseAppContext().getContextInfo().getConfiguration().getLoginServers();
                    // The bounds check keeps an out-of-range position from changing the current
                    // server.
                    if (position >= 0 && position < loginServersInfo.getServerItems().size()) {
                        ServerItemInfo current = loginServersInfo.getServerItems().get(position);
                        loginServersInfo.setCurrent(current);
                    }
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        UserInfo tmpUser = baseAppContext().getLocalUserInfo();

        String loginName = tmpUser.getLoginName();
        String userID = tmpUser.getUserID();

        // Prefers the saved login name and falls back to the user ID. Both are skipped when null
        // or empty.
        if (loginName != null && StringUtils.isEmpty(loginName) == false)
            txtUserID.setText(loginName);
        else if (userID != null && StringUtils.isEmpty(userID) == false)
            txtUserID.setText(userID);

        // The relogin delete-account flag clears the account. The check below clears the password
        // when either the delete-password or delete-account flag is set.
        if (baseAppContext().getRelogin_DelAct())
            txtUserID.setText("");

        // This fires doChangeListener if the state changes, so the checkbox icon matches the saved
        // choice.
        cbxRememberMe.setChecked(tmpUser.isIsSavePassword());

        if (cbxRememberMe.isChecked()) {
            if (StringUtils.isEmpty(tmpUser.getPassword()) == false) {
                txtUserPwd.setText(tmpUser.getPassword());
            }
        }

        if (baseAppContext().getRelogin_DelPwd() || baseAppContext().getRelogin_DelAct())
            txtUserPwd.setText("");

        // A negative saved server ID means none was stored. Otherwise that server becomes current
        // and the spinner is moved to its index.
        if (tmpUser.getLoginServerID() >= 0) {
            LoginServersInfo loginServersInfo = baseAppContext().getContextInfo().getConfiguration().getLoginServers();
            int serverID = tmpUser.getLoginServerID();
            ServerItemInfo current = loginServersInfo.GetItemByID(serverID);
            loginServersInfo.setCurrent(current);
            spinnerServer.setSelection(tmpLoginServersInfo.GetItemIndex(serverID));
        }

    }

    private View.OnClickListener doBtnLoginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            doCheckAndLogin(v);
        }
    };

    private View.OnClickListener doRegClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StatWrapper.onEvent(Login.this, "LoginPage", "onRegister--注册");
            Intent intent = new Intent(Login.this, RegisterMain.class);
            // Opens registration in a new task. Completion comes back through the
            // RegisterVerifyCode broadcast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };


    private View.OnClickListener dofindPwdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            StatWrapper.onEvent(Login.this, "LoginPage", "onFindPwd--找回密码");
            ServerItemInfo currentLoginServer = baseAppContext().getContextInfo().getConfiguration().getLoginServers().getCurrent();

            Hashtable<String, String> args = new Hashtable<String, String>();
            String tmpUrl = "/AuthServer/ResetPwd.aspx?IsFrom=Phone";
            tmpUrl = String.format("http://%s%s",
                    currentLoginServer.getServerAddress(),
                    tmpUrl);
            args.put("url", tmpUrl);

            CmdProcesser gCmdProcesser = baseAppContext().getContextInfo().getCmdProcesserGlobal();
            // With no global command processor, a fresh one is created for this single call.
            if (gCmdProcesser == null)
                gCmdProcesser = new CmdProcesser();
            gCmdProcesser.CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, args, Login.this);
        }
    };


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //注册完成后带回手机号和密码，自动填入并登录
            if (intent.getAction().equals("RegisterVerifyCode")) {
                // Acts only when "finish" is true. It fills in the returned phone and password,
                // then calls doCheckAndLogin(null), which checks the input again and skips hiding
                // the keyboard.
                if (intent != null && intent.hasExtra("finish") && intent.getBooleanExtra("finish", false)) {
                    txtUserID.setText(intent.getStringExtra("phone"));
                    txtUserPwd.setText(intent.getStringExtra("password"));
                    doCheckAndLogin(null);
                }
            }
        }
    };


    private View.OnClickListener doCallPhoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StatWrapper.onEvent(Login.this, "LoginPage", "onCallCenter--热线电话");
            // Same fallback as the find-password handler: a new CmdProcesser is used when no
            // global one exists.
            CmdProcesser gCmdProcesser = baseAppContext().getContextInfo().getCmdProcesserGlobal();
            if (gCmdProcesser == null)
                gCmdProcesser = new CmdProcesser();
            gCmdProcesser.CallModule(ConstValue.EnumModuleID.enumModuleID_PhoneCall, null, Login.this);
        }
    };

    private CompoundButton.OnCheckedChangeListener doChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Swaps the checkbox drawable to show the checked or unchecked state.
            if (isChecked) {
                buttonView.setButtonDrawable(R.drawable.rememberme_check);
            } else {
                buttonView.setButtonDrawable(R.drawable.rememberme_uncheck);
            }

        }
    };

    private void doCheckAndLogin(View v) {


        // v is null on the auto-login and broadcast paths. The keyboard is only hidden for a real
        // view, such as the login button.
        if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (checkInput()) {
            try {
                // Any exception while showing the dialog is swallowed, so the login still starts.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(Login.this);
                    loadingDialog.show();
                } else
                    loadingDialog.show();
            } catch (Exception e) {
            }
            // Uses the values checkInput just stored. Nothing runs when validation fails, and
            // checkInput has already shown a toast.
            doLogin(this.account, this.pwd, this.isRememberMe);
        }

    }


    /**
     * Runs the network check off the UI thread and reports back through handler. Message what: 1
     * carries a UserInfo (success or code 14), 0 carries an error string, -1 carries the
     * AppException.
     */
    private void doLogin(final String pAccount, final String pPwd, final boolean pIsRememberMe) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    UserInfo user = baseAppContext().loginVerify(pAccount, pPwd);
                    // Puts the entered password and the current checkbox state on the user record,
                    // so saveLocalUserInfo in the handler persists them.
                    user.setPassword(pPwd);
                    user.setIsSavePassword(cbxRememberMe.isChecked());


                    // 错误码14表示账号未激活，交给界面跳转激活页
                    Result res = user.getValidate();
                    if (res.OK() || res.getErrorCode() == 14) {
                        msg.what = 1;
                        msg.obj = user;
                    } else {
                        msg.what = 0;
                        msg.obj = res.getErrorMessage();
                    }


                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }

                // Sent after either the try body or the AppException branch, so the handler gets
                // one message per attempt on these paths.
                handler.sendMessage(msg);
            }
        }.start();
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Set true only on the full-success path, so finish() runs only once Main has been
            // started.
            Boolean isFinish = false;

            if (msg.what == 1) {
                UserInfo user = (UserInfo) msg.obj;

                if (user != null) {
                    if (user.getValidate().getErrorCode() == 14) {
                        ServerItemInfo currentLoginServer = baseAppContext().getContextInfo().getConfiguration().getLoginServers().getCurrent();
                        Hashtable<String, String> args = new Hashtable<String, String>();
                        String tmpUrl = "/AuthServer/MActivation.aspx?DevType=PHONEANDROID&UserID=%s&LoginSvcID=%d&IsRedirect=0";
                        tmpUrl = String.format(tmpUrl, account, ConstValue.LoginSvcID);
                        tmpUrl = String.format("http://%s%s", currentLoginServer.getServerAddress(), tmpUrl);
                        args.put("url", tmpUrl);

                        baseAppContext().getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, args, Login.this);
                    } else {
                        // Clears cookies before saving the new user and requesting a token, so
                        // stale session data is not carried over.
                        ApiClient.cleanCookie();
                        baseAppContext().saveLocalUserInfo(user);
                        baseAppContext().setIsAutoLogin(true);
                        try {
                            // Caches the internal ID as a decimal string, for example 1234 becomes
                            // "1234". A write failure is only printed.
                            FileUtils.setSystemCache(getBaseContext(), "InternalUserID", String.format("%d",user.getInternalUserID()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Token failures are printed and do not stop the move to Main.
                            ApiClient.userToken(baseAppContext());
                        } catch (AppException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        isFinish = true;
                        Intent intent = new Intent(Login.this, Main.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.translucent_zoom_in, R.anim.translucent_zoom_out);
                    }


                }
            } else if (msg.what == 0) {
                // Shows the server's error text for 5000 ms.
                UIHelper.ToastMessage(Login.this, (String) msg.obj, 5000);
            } else if (msg.what == -1) {
                ((AppException) msg.obj).makeToast(Login.this);
            }

            // Runs for every outcome, before the dialog is dismissed.
            RankConfig.setContext(Login.this);
            try {
                // The dialog is dismissed for every outcome. Any exception from dismissing or
                // finishing is printed and swallowed.
                loadingDialog.dismiss();
                if (isFinish) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;
    };

    private boolean checkInput() {

        boolean result = false;

        // Trims both fields before checking them. Checks run in order (empty account, empty
        // password, Chinese characters in the account) and the first failure shows its toast.
        // Example: an account of "  " trims to empty and shows the account prompt. The fields are
        // stored even when the check fails.
        this.account = txtUserID.getText().toString().trim();
        this.pwd = txtUserPwd.getText().toString().trim();
        this.isRememberMe = cbxRememberMe.isChecked();

        if (StringUtils.isEmpty(account)) {
            UIHelper.ToastMessage(getBaseContext(),
                    getString(R.string.login_account));
        } else if (StringUtils.isEmpty(pwd)) {
            UIHelper.ToastMessage(getBaseContext(),
                    getString(R.string.msg_login_pwd_null));
        } else if (StringUtils.isContainChinese(account)) {
            UIHelper.ToastMessage(getBaseContext(),
                    getString(R.string.msg_login_account_chinese));
        } else {
            result = true;
        }

        return result;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes only to DoubleClickExitHelper, whose return value decides whether
            // the key is consumed.
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


        switch (actionId) {
            // Next moves focus to the password field. Done clicks the login button, so
            // doCheckAndLogin runs with a view and the keyboard is hidden.
            case EditorInfo.IME_ACTION_NEXT:
                txtUserPwd.setFocusable(true);
                txtUserPwd.requestFocus();
                break;
            case EditorInfo.IME_ACTION_DONE:
                btnLogin.performClick();
                break;
            default:
                break;
        }
        // Returns true for every action, so the IME's default handling never runs for these
        // fields.
        return true;
    }

}
