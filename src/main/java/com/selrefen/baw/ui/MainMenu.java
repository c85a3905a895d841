/*
 * Builds the slide-out side menu: it inflates the menu layout, sizes it to three quarters of the
 * screen width, shows trade entries according to the user's flags, and sends each tap to a module
 * through the global command processor. The host must be a Main activity, which receives this view
 * through setMainMenu and gets every permission and activity result this class asks for. Changing
 * the portrait works as a chain: the chooser dialog, then the album picker or the camera, then
 * startActionCrop, then uploadNewPhoto. These steps share the fields protraitPath, protraitFile,
 * protraitBitmap and cropUri, so they must run in that order. Profile text and the portrait load
 * once through initData and a background thread that reports back to a main-thread Handler.
 */
package com.selrefen.baw.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.api.ApiClient;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑主菜单（layout_menu.xml）布局的实现
 */
public class MainMenu extends LinearLayout {
	/**
	 * mContext and appMain refer to the same object; initView casts the context to Main, so any
	 * other host throws ClassCastException.
	 */
	private Context mContext;
	private Main appMain;
	private AppContext appContext;
	
	private TextView frame_service_username;//用户姓名
	private TextView frame_service_usercompany;//公司名称
	private RoundedImageView frame_service_photo;//用户头像
	private FrameLayout frame_service_userface_fl;//用户头像布局

	/**
	 * Shared by getUploadTempFile, getCameraTempFile, startActionCrop and uploadNewPhoto: the last
	 * writer before upload decides which file is sent.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	private String userPhoto;
	private Uri cropUri;
	private LoadingDialog loadingDialog;
	
	/**
	 * Boxed flag that lets initData fill the profile views only on its first call.
	 */
	private Boolean isNeedLoad = true;
	
	//文件存储目录
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/BAW/Portrait/";
	/**
	 * Side length in pixels of the square crop output, also used as the thumbnail size before
	 * upload.
	 */
	private static final int CROP = 200;
	
	/**
	 * Every constructor delegates to initView, so the view is usable however it is created.
	 */
	public MainMenu(Context context) {
		super(context);
		initView(context);
	}
	
	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MainMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private LinearLayout id_menu_bankcards;//银行卡及产品信息
	private RelativeLayout id_menu_commisioncenter;//佣金中心
	private RelativeLayout id_menu_orderlist;//订单详情
	private RelativeLayout id_menu_infocheck;//信息确认
	private LinearLayout layout_menu_phone;//热线电话

	private RelativeLayout layout_menu_settings;//设置

	private View commision_line;
	private View bankcard_line;
	private View orderlist_line;
	private View infocheck_line;
	
	/**
	 * 单个布局初始化
	 * */
	private void initView(Context context) {
		// Inflates layout_menu into this LinearLayout itself, so the findViewById calls below
		// search the inflated children.
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_menu, this);
		mContext=context;		
		appMain=(Main)mContext;		
		appMain.setMainMenu(this);		
		appContext=(AppContext)appMain.getApplication();
		
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric); 
		int screenWidth = metric.widthPixels;
		// Panel width is three quarters of the screen, e.g. 1080 pixels wide gives 1080*3/4 = 810.
		screenWidth = screenWidth*3/4;
		
		LinearLayout layout_menu=(LinearLayout)findViewById(R.id.layout_menu);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)layout_menu.getLayoutParams();
		lp.width=screenWidth;
		layout_menu.setLayoutParams(lp);
		
		commision_line = findViewById(R.id.id_menu_commision_line);
		orderlist_line = findViewById(R.id.id_menu_orderlist_line);
		infocheck_line = findViewById(R.id.id_menu_infocheck_line);
		bankcard_line = findViewById(R.id.id_menu_bankcard_line);
		//佣金中心
		RelativeLayout layout_menu_commisioncenter=(RelativeLayout)findViewById(R.id.id_menu_commisioncenter);
		layout_menu_commisioncenter.setOnClickListener(this.onClickListener);
		//订单详情
		id_menu_orderlist = (RelativeLayout) findViewById(R.id.id_menu_orderlist);
		id_menu_orderlist.setOnClickListener(this.onClickListener);
		//信息确认
		id_menu_infocheck = (RelativeLayout) findViewById(R.id.id_menu_infocheck);
		id_menu_infocheck.setOnClickListener(this.onClickListener);
		//热线电话
		RelativeLayout id_menu_callcenter=(RelativeLayout)findViewById(R.id.id_menu_callcenter);
		id_menu_callcenter.setOnClickListener(this.onClickListener);
		//银行卡及产品信息
		id_menu_bankcards=(LinearLayout)findViewById(R.id.id_menu_bankcards);
		id_menu_bankcards.setOnClickListener(this.onClickListener);
		//佣金中心
		id_menu_commisioncenter=(RelativeLayout)findViewById(R.id.id_menu_commisioncenter);
		id_menu_commisioncenter.setOnClickListener(this.onClickListener);
		//在线反馈
		RelativeLayout layout_menu_help=(RelativeLayout)findViewById(R.id.id_menu_help);
		layout_menu_help.setOnClickListener(this.onClickListener);
		//设置
		layout_menu_settings=(RelativeLayout)findViewById(R.id.id_menu_settings);
		layout_menu_settings.setOnClickListener(this.onClickListener);
		//热线电话
		layout_menu_phone=(LinearLayout)findViewById(R.id.id_menu_phone);
		layout_menu_phone.setOnClickListener(this.onClickListener);
		
		// 用户姓名
		frame_service_username = (TextView) findViewById(R.id.frame_service_username);
		frame_service_username.setOnClickListener(this.onClickListener);
		// 公司名称
		frame_service_usercompany = (TextView) findViewById(R.id.frame_service_usercompany);
		frame_service_usercompany.setOnClickListener(this.onClickListener);
		// 用户头像
		frame_service_photo = (RoundedImageView) findViewById(R.id.frame_service_userface_photo);
		frame_service_photo.setOnClickListener(this.onClickListener);
		
		frame_service_userface_fl = (FrameLayout) findViewById(R.id.frame_service_userface);
		frame_service_userface_fl.setOnClickListener(this.onClickListener);
		
		// 初始化对话框
		loadingDialog = new LoadingDialog(appMain);

		// TradeFlag 1 shows all four trade entries with their divider lines; otherwise
		// FundTradeFlag 1 shows only the order list; with neither flag, the entries keep the
		// visibility set in the layout.
		if (appContext.getContextInfo().getUser().getTradeFlag()==1){
			id_menu_infocheck.setVisibility(View.VISIBLE);
			infocheck_line.setVisibility(View.VISIBLE);
			id_menu_orderlist.setVisibility(View.VISIBLE);
			orderlist_line.setVisibility(View.VISIBLE);
			id_menu_bankcards.setVisibility(View.VISIBLE);
			bankcard_line.setVisibility(View.VISIBLE);
			id_menu_commisioncenter.setVisibility(View.VISIBLE);
			commision_line.setVisibility(View.VISIBLE);
		}else if(appContext.getContextInfo().getUser().getFundTradeFlag()==1){
			id_menu_orderlist.setVisibility(View.VISIBLE);
			orderlist_line.setVisibility(View.VISIBLE);
		}
		
		// With a null handler the account request runs, but its result reaches no caller.
		RequestUserAccount(null);
	}
	
	/**
	 * 加载用户姓名、公司名称和头像，只在首次调用时加载
	 * */
	public void initData(){
		// Later calls do nothing, so a change of name or company made after the first load is not
		// shown here.
		if(isNeedLoad){
			frame_service_username.setText(appContext.getContextInfo().getUser()
					.getUserName());
			frame_service_usercompany.setText(appContext.getContextInfo()
					.getUser().getUserCompany());
			LoadUserFace();// 加载用户头像
			isNeedLoad=false;
		}
	}
	
	/**
	 * 实时更新用户可用资金账户信息
	 * */
	public void RequestUserAccount(final JsonHttpResponseHandler handler) {
		try{
			// Builds the request {"MethodAlias":"GetUserTrade","Parameter":["<internal user
			// id>"]}, URL-encodes it as the data query of /ajaxHandler.aspx, and resolves it
			// against the FundTrade server.
			String userTradeParams = String.format("{\"MethodAlias\":\"%s\",\"Parameter\":[\"%d\"]}","GetUserTrade",appContext.getContextInfo().getInternalUserID());
			userTradeParams = "/ajaxHandler.aspx" + "?data="+URLEncoder.encode(userTradeParams);
			String userTradeUrl=appContext.GetHttpsUrlWithServer("FundTrade", userTradeParams);
			HttpUtil.get(userTradeUrl,new JsonHttpResponseHandler(){
				// Failures go to the caller's handler unchanged, when one is given.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if(handler!=null){
						handler.onFailure(statusCode, headers, throwable, errorResponse);
					}
				}
				
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,JSONObject response) {
					try {
						// The handler's onSuccess is called only when the response has a non-null
						// Data object; otherwise the caller receives no callback at all.
						if (!response.isNull("Data")&&response.has("Data")&&!response.isNull("Data")) {
							JSONObject jsonObject = response.getJSONObject("Data");
							if (!jsonObject.isNull("Sum")) {
								jsonObject.getString("Sum");
							}
							if (!jsonObject.isNull("Payments")) {
								jsonObject.getString("Payments");
							}
							if (!jsonObject.isNull("UnPayments")) {
								jsonObject.getString("UnPayments");
							}
							
							if(handler!=null){
								handler.onSuccess(statusCode, headers, response);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
		}
	}
	
	/**
	 * Shortens a money string for display. Above 100000000 the value is divided by 100000000
	 * (150000000 gives 1.5). Above 1000000 it is divided by 10000 (2500000 gives 250). Either
	 * result goes to StringUtils.FormatDigital with 2 as the second argument. Smaller values come
	 * back unchanged. Empty, "null" and "--" become "-". FundValue must not be null, and a
	 * non-numeric value throws NumberFormatException from Double.parseDouble.
	 */
	private String GetMoneyNumber(String FundValue) {
		if (!FundValue.isEmpty()&&!FundValue.equals("null")&&!FundValue.equals("--")) {
			double FundValueNumber = Double.parseDouble(FundValue);
			if (FundValueNumber>100000000) {
				FundValue=StringUtils.FormatDigital(FundValueNumber / 100000000, 2);
			}else if(FundValueNumber>1000000){
				FundValue=StringUtils.FormatDigital(FundValueNumber / 10000, 2);
			}
		}else{
			FundValue="-";
		}
		return FundValue;
	}
	
	/**
	 * Builds the unit label matching GetMoneyNumber's thresholds: the title is cut at its first
	 * "(" and a unit is appended, so "总资产(元)" with "2500000" becomes "总资产(万元)". The title must
	 * contain "(" when the value is numeric, or substring throws. Empty, "null" and "--" return
	 * the title unchanged.
	 */
	private String GetMoneyDigital(String FundValue,String title) {
		String unitName="";
		if (!FundValue.isEmpty()&&!FundValue.equals("null")&&!FundValue.equals("--")) {
			unitName=title.substring(0, title.indexOf("("));
			double FundValueNumber = Double.parseDouble(FundValue);
			if (FundValueNumber>100000000) {
				unitName+="(亿元)";
			}else if(FundValueNumber>1000000){
				unitName+="(万元)";
			}else{
				unitName+="(元)";
			}
		}else{
			unitName=title;
		}
		return unitName;
	}
	
	/**
	 * 获取用户头像地址
	 * */
	private String GetUserFaceUrl(){
		// The user id is sent as "i=<id>", AES-encrypted through CryptUtils, in the parms query of
		// the AuthServer image page.
		String encparms = CryptUtils.encryptAES(String.format("i=%d",appContext.getContextInfo().getInternalUserID()), "YOUR_AES_KEY_HERE");
		return appContext.GetUrlWithServer("AuthServer","/AuthServer/UserImage.aspx?parms=" + encparms);
	}
	
	/**
	 * 异步加载用户头像
	 * */
	public void LoadUserFace() {
		// 创建线程并发送请求，获取用户信息
		final Handler handler = new Handler() {
			// This Handler binds to the Looper of the thread that called LoadUserFace, so that
			// thread must have a Looper; only what 1 with a non-empty photo changes the view.
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					UserInfo user = (UserInfo) msg.obj;
					if (!StringUtils.isNullOrEmpty(user.getUserPhoto())) {
						// 加载用户头像
						userPhoto = user.getUserPhoto();
						UIHelper.showUserFace(frame_service_photo, userPhoto);
					}
				}
			}
		};
		// 获取用户个人资料
		new Thread() {
			// Runs the network fetch off the UI thread; what 1 carries the UserInfo, and what -1
			// carries the AppException, which the handler ignores.
			public void run() {
				Message msg = new Message();
				try {
					UserInfo user = ApiClient.GetUserInfoByID(appContext);
					msg.what = 1;
					msg.obj = user;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Returns the file URI where the crop result is written, or null with a toast when external
	 * storage is not mounted. When ImageUtils cannot map the URI to a path but the content
	 * resolver opens it, the image is decoded and copied through PicUtil, and that copy becomes
	 * the target. Otherwise the target is FILE_SAVEPATH/baw_crop_<yyyyMMddHHmmss>.<ext>, where the
	 * extension comes from the source path and falls back to jpg. Either way protraitPath,
	 * protraitFile and cropUri are overwritten.
	 */
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			UIHelper.ToastMessage(appMain, "无法保存上传，请检查SD卡是否挂载");
			return null;
		}
		
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			try {
				InputStream is = mContext.getContentResolver().openInputStream(
						uri);
				if (is != null) {
					protraitBitmap = ImageUtils.getBitmap(mContext, uri);
					protraitPath = PicUtil.saveBitmapToSDCard(mContext,
							System.currentTimeMillis() + ".jpg", protraitBitmap);
					// 上传的临时文件
					protraitFile = new File(protraitPath);
					cropUri = Uri.fromFile(protraitFile);
					return cropUri;
				} else {
					thePath = ImageUtils.getAbsoluteImagePath(appMain, uri);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		String ext = FileUtils.getFileFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
	    String cropFileName = "baw_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return cropUri;
	}
    
	/**
	 * Same storage check as getUploadTempFile, but always names the file
	 * baw_camera_<yyyyMMddHHmmss>.jpg and hands its URI to Main.setOrigUri, so the activity can
	 * find the photo once the camera returns.
	 */
	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			UIHelper.ToastMessage(appMain, "无法保存上传，请检查SD卡是否挂载");
			return null;
		}
		
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// 照片命名
		String cropFileName = "baw_camera_" + timeStamp + ".jpg";
		// 拍照图片的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		
		((Main) mContext).setOrigUri(cropUri);
		
		return cropUri;
	}
	
	/**
	 * 选择图片
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		// Item index 0 starts the album picker and index 1 the camera, so the items array must
		// list album first and camera second, as the avatar click handler builds it.
		AlertDialog imageDialog = new AlertDialog.Builder(appMain)
				.setTitle("上传头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int item) {
						// 相冊选图
						if (item == 0) {
							startImagePick();
						}
						// 手机拍照
						else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();

		imageDialog.show();
	}
	
	/**
	 * 从相册选择图片，只检查相机权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void startImagePick() {
		// From Android M on, a missing CAMERA grant triggers a request for camera and storage
		// permissions with request code 1, and the picker is not opened on this call; the grant
		// result goes to appMain's permission callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int REQUEST_CODE_ALBUM=1;
		    String[] permissions = {
		    		Manifest.permission.CAMERA,
		    		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		    		Manifest.permission.READ_EXTERNAL_STORAGE};
		    //验证是否许可相机权限
		    if(appMain.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
		        //申请权限
		    	appMain.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
		    	appMain.requestPermissions(permissions,REQUEST_CODE_ALBUM);
		    }else{
		    	startContent();
		    }
		}else{
			startContent();
		}
	    
	}

	/**
	 * Opens a system chooser for any openable image; the picked URI comes back to
	 * appMain.onActivityResult with request code 2.
	 */
	private void startContent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		appMain.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}
	
	/**
	 * 手机拍照，只检查相机权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void startActionCamera() {
		// Same permission gate as startImagePick, but with request code 0, and it leads to the
		// camera instead of the picker.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int REQUEST_CODE_CAMERA=0;
		    String[] permissions = {
		    		Manifest.permission.CAMERA,
		    		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		    		Manifest.permission.READ_EXTERNAL_STORAGE};
		    //验证是否许可相机权限
		    if(appMain.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
		        //申请权限
		    	appMain.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
		    	appMain.requestPermissions(permissions,REQUEST_CODE_CAMERA);
		    }else{
		    	startCapture();
		    }
		}else{
			startCapture();
		}
	}
	
	/**
	 * The camera writes its full-size photo to the URI from getCameraTempFile; if storage is not
	 * mounted, that URI is null and no output location is passed.
	 */
	private void startCapture(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		appMain.startActivityForResult(intent, ConstValue.REQUEST_CODE_GETIMAGE_BYCAMERA);
	}
	
	/**
	 * When the URI opens, the image is first decoded and saved as a local copy, and the crop
	 * activity reads that copy; otherwise it reads the URI directly. getUploadTempFile runs after
	 * this, so protraitPath ends up pointing at the crop output that uploadNewPhoto sends. The
	 * crop is square (aspect 1:1) and scaled to CROP by CROP pixels. The result returns to appMain
	 * with request code 0. Any exception is only logged, and a null URI only shows a toast.
	 */
	public void startActionCrop(Uri data) {
		if (data != null) {
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				InputStream is = mContext.getContentResolver().openInputStream(
						data);
				if (is != null) {
					// 先生成一张临时图片再裁剪
					protraitBitmap = ImageUtils.getBitmap(mContext, data);
					protraitPath = PicUtil.saveBitmapToSDCard(mContext,
							System.currentTimeMillis() + ".jpg", protraitBitmap);
					intent.setDataAndType(
							Uri.fromFile(new File(protraitPath)), "image/*");
				} else {
					intent.setDataAndType(data, "image/*");
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", CROP);
				intent.putExtra("outputY", CROP);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				appMain.startActivityForResult(intent, 0);
			} catch (Exception e) {
				Log.v("", e.getMessage());
			}
		} else {
			UIHelper.ToastMessage(appMain, "没有选中图片，请重新拍照或选择！");
		}
	}
	
	/**
	 * Must follow a crop so that protraitPath and protraitFile name an existing file. The worker
	 * thread loads a CROP-sized thumbnail, uploads the file through appContext.updatePortrait, and
	 * reports back with what 1 (a Result), -1 (an exception) or -2 (the thumbnail could not be
	 * decoded).
	 */
	public void uploadNewPhoto() {
		// 创建线程并上传头像
		final Handler handler = new Handler() {
			// Every message first dismisses the loading dialog; on a successful Result the menu
			// shows the new bitmap at once, without reloading from the server.
			public void handleMessage(Message msg) {
				// 通过消息来隐藏对话框
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(appMain, res.getErrorMessage(), 5000);
					// 更改个人头像
					if (res.OK()) {
						frame_service_photo.setImageBitmap(protraitBitmap);
					}
				} else if (msg.what == -1 && msg.obj != null) {
					// 异常
					UIHelper.ToastMessage(appMain, "上传出错");
					loadingDialog.hide();
				} else if (msg.what == -2) {
					// 异常
					UIHelper.ToastMessage(appMain, "图像不存在，上传失败");
					loadingDialog.hide();
				}
			}
		};
		
		if (loadingDialog != null) {
			UIHelper.ToastMessage(appMain, "正在上传头像···");
			loadingDialog.show();
		}
		new Thread() {
			public void run() {
				// The empty check runs first, so protraitFile is only read when a path was set; a
				// missing file stops here and reports on the UI thread without sending a message.
				if (!StringUtils.isEmpty(protraitPath)
						&& protraitFile.exists()) {
					// 获取头像缩略图
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
							CROP, CROP);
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

				Message msg;
				if (protraitBitmap != null) {
					msg = new Message();
					try {
						Result res = appContext.updatePortrait(protraitFile);
						// 上传成功
						if (res != null && res.OK()) {
							String filename = FileUtils.getFileName(userPhoto);
							ImageUtils.saveImage(appMain, filename,
									protraitBitmap);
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
					// 异常
					msg = new Message();
					msg.what = -2;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Shared listener for every menu entry: each case records a StatWrapper event under
	 * MainMenuPage and opens its module through CallModule with the clicked view's context.
	 */
	private OnClickListener onClickListener = new OnClickListener(){
		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_menu_commisioncenter:
				StatWrapper.onEvent(mContext, "MainMenuPage", "onCommistionCenter--佣金中心");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Menu_Commision,null, v.getContext());
				break;
			case R.id.id_menu_orderlist:
				StatWrapper.onEvent(mContext, "MainMenuPage", "onOrderList--订单详情");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Trade_OrderList,null, v.getContext());
				break;
			case R.id.id_menu_infocheck:
				StatWrapper.onEvent(mContext, "MainMenuPage", "onInfoCheck--信息确认");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_User_InfoCheck,null, v.getContext());
				break;
			case R.id.id_menu_bankcards:
				//银行卡
				StatWrapper.onEvent(mContext, "MainMenuPage", "onBankcards--银行卡");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_Menu_BankCards,null, v.getContext());
				break;
			case R.id.id_menu_callcenter:
			case R.id.id_menu_phone:
				//热线电话
				StatWrapper.onEvent(mContext, "MainMenuPage", "onCallCenter--热线电话");
				// From Android M on, a missing CALL_PHONE grant only starts a permission request
				// with code 5; the call module opens on a later tap once the permission is
				// granted.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					if(appMain.checkSelfPermission(Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
						//申请权限
						appMain.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
						final int REQUEST_CODE_PHONE=0x0005;
						appMain.requestPermissions(new String[] {Manifest.permission.CALL_PHONE},REQUEST_CODE_PHONE);
					}else{
						appContext.getContextInfo().getCmdProcesserGlobal().CallModule(
								EnumModuleID.enumModuleID_PhoneCall,null, v.getContext());
					}
				}else{
					appContext.getContextInfo().getCmdProcesserGlobal().CallModule(
							EnumModuleID.enumModuleID_PhoneCall,null, v.getContext());
				}
				break;
			case R.id.id_menu_settings:
				//设置
				StatWrapper.onEvent(mContext, "MainMenuPage", "onSettingMain--设置");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(
						EnumModuleID.enumModuleID_Setting,
						null, v.getContext());
				break;
			case R.id.id_menu_help:
				// 在线反馈
				StatWrapper.onEvent(mContext, "MainMenuPage", "onFeedback--在线反馈");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(EnumModuleID.enumModuleID_UserFeedback, null,
						v.getContext());
				break;
			case R.id.frame_service_userinfo:
			case R.id.frame_service_username:
			case R.id.frame_service_usercompany:
				StatWrapper.onEvent(mContext, "MainMenuPage", "onSettingUser--个人资料");
				appContext.getContextInfo().getCmdProcesserGlobal().CallModule(
						EnumModuleID.enumModuleID_UserEdit, null, v.getContext());
				break;
			case R.id.frame_service_userface_photo:
			case R.id.frame_service_userface:
				// Album first, camera second, matching the indexes that imageChooseItem tests.
				CharSequence[] items = { appMain.getString(R.string.img_from_album),
						appMain.getString(R.string.img_from_camera) };
				imageChooseItem(items);
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens the performance module for the tapped view's context.
	 */
	private OnClickListener menuperformancequeryClickListener=new OnClickListener() {
        
        @Override
        public void onClick(View view) {
        	appContext.getContextInfo().getCmdProcesserGlobal().CallModule(
					EnumModuleID.enumModuleID_MyPerformance, null, view.getContext());
        }
    };
    
    /**
     * Only shows a toast saying the feature is coming soon.
     */
    private OnClickListener menubetaclearanceClickListener=new OnClickListener() {
        
        @Override
        public void onClick(View view) {
        	UIHelper.ToastMessage(appContext, "即将推出，敬请期待！");
        }
    };
}
