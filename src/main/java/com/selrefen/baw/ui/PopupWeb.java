/*
 * Hosts one web page in a BTWebView inside an activity with a custom action bar. It loads the URL
 * from the launching intent, and when the URL's host is in the configured server list it adds
 * appType and CId query parameters. The page controls the activity through onCall with close, back
 * and refreshFP. onCreate registers this activity with the shared UploadPhotoManager, and camera,
 * gallery, ID card, bank card, liveness and permission results are passed on to it. Closing first
 * runs a position refresh if the page asked for one, then broadcasts a "PopupWeb" intent and
 * finishes.
 */
package com.selrefen.baw.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.api.MessageCenterManager;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.IBTApiListener;
import com.selrefen.baw.btrs.InjectedChromeClient;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.common.UploadPhotoManager;
import com.selrefen.baw.utils.DensityUtil;
import com.selrefen.baw.utils.PicUtil;

import java.io.File;
import java.util.Hashtable;

/**
 * 弹出一个web页面控件
 * 
 */
public class PopupWeb extends BaseActivity implements IBTApiListener {
	public static final String action = "PopupWeb";
	AppContext appContext;
	boolean needRefreshFP = false;
	private ActionBar mActionBar;

	private TextView headTitle;

	private BTWebView mWebView;
	private BTWebEnhancer mBtWebEnhancer;
	boolean showCustGroup;
	/**
	 * Gives the page the first chance to handle "screenCapture". The view's own captureScreen runs
	 * only when onJsEvent returns false, meaning the page did not take the event.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mWebView.onJsEvent("screenCapture", "")) {
				mWebView.captureScreen();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进行初始化
		try {
			Intent intent = getIntent();
			// When the intent carries a messageid, it is reported to MessageCenterManager before
			// the layout is set up.
			if (intent.hasExtra("messageid")) {
				String msgid = intent.getStringExtra("messageid");
				MessageCenterManager.current().ReceivedMsg(msgid, null);
			}
			setContentView(R.layout.popup_web);
			// Registers this activity with the shared UploadPhotoManager. The same manager is then
			// called from onActivityResult, onRequestPermissionsResult and onDestroy below.
			UploadPhotoManager.current().setMain(this);
			mWebView = (BTWebView) findViewById(R.id.webView);
			// This static switch exists only from API 21, so older devices skip it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mWebView.getWebView();
				WebView.enableSlowWholeDocumentDraw();// 截图时绘制整个页面
			}
			mWebView.setActivity(this);
			mBtWebEnhancer = new BTWebEnhancer(this, mWebView);
			{
				mActionBar = getActionBar();
				mActionBar.setHomeButtonEnabled(true);
				mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				mActionBar.setDisplayShowCustomEnabled(true);
				mActionBar.setCustomView(R.layout.popup_web_bar);

				View customView = mActionBar.getCustomView();
				headTitle = (TextView) customView.findViewById(R.id.popup_head_title);
				String title = intent.getStringExtra("title");
				// The intent's title is shown at once. The listener below replaces it each time
				// the page reports a new title.
				if (title != null && !title.isEmpty()) {
					headTitle.setText(title);
				}
				mWebView.setOnPageTitleChangeListener(new InjectedChromeClient.OnPageTitleChangeListener() {
					@Override
					public void onChange(String t) {
						headTitle.setText(t);
					}
				});

				HeadButton btnBackButton = (HeadButton) customView.findViewById(R.id.left_btn);

				// The close icon is fixed at 24x24 dp with 3 dp margins above and below. Each
				// value is converted to pixels for the screen density.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 24),
						DensityUtil.dip2px(this, 24));
				layoutParams.setMargins(0, DensityUtil.dip2px(this, 3), 0, DensityUtil.dip2px(this, 3));
				btnBackButton.getImageView().setLayoutParams(layoutParams);

				btnBackButton.getTextView().setTextSize(17);
				btnBackButton.setVisibilityEx(1);
				btnBackButton.setBackgroundResource(R.drawable.close);
				btnBackButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Close();
					}
				});

				// Tapping the title closes the popup, exactly as the close button does.
				headTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Close();
					}
				});
			}
			appContext = (AppContext) this.getApplication();
			mWebView.addApiListener(this);
			String url = intent.getStringExtra("url");
			// 本站页面补充 appType 和 CId 参数
			if (!url.isEmpty() && appContext.getContextInfo().getServerList() != null) {
				// The authority (the host plus any port) is the value looked up in the server
				// list.
				String domain = Uri.parse(url).getAuthority();
				if (appContext.getContextInfo().getServerList().Contains(domain)) {
					String lowerUrl = url.toLowerCase();
					if (!lowerUrl.contains("apptype=")) {
						if (url.contains("?")) {
							url += "&appType=1";
						} else {
							url += "?appType=1";
						}
					}
					if (!lowerUrl.contains("cid=")) {
						url += "&CId=" + appContext.getContextInfo().getInternalUserID();
					}
				}
			}
			mWebView.loadUrl(url);

			// Long presses on the web view build their menu through onCreateContextMenu, which
			// delegates to BTWebEnhancer.
			registerForContextMenu(mWebView);
		} catch (Exception ex) {
			UIHelper.ToastMessage(this, ex.toString(), 5000);
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the page first, then lets UploadPhotoManager react to the activity ending, and
		// only then runs the base teardown.
		mWebView.loadUrl("");
		UploadPhotoManager.current().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts RESULT_OK, RESULT_CANCELED and the custom codes 1, 2 and 3; any other result
		// code is ignored. Cancelled results still reach the handlers, so editIDCardData and
		// uploadBankCardData receive resultCode and decide for themselves.
		if (resultCode != Activity.RESULT_OK && resultCode != 1
				&& resultCode != 2 && resultCode != 3
				&& resultCode != Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case ConstValue.REQUEST_CODE_GETIMAGE_BYCAMERA_TOOLS:// 上传照片
			UploadPhotoManager.current().uploadToolsPhoto();
			break;
		// The returned content Uri is used when there is one. Otherwise the Bitmap in the "data"
		// extra is saved as "<currentTimeMillis>.jpg", and a file Uri to it is passed to the
		// upload instead.
		case 5:// 取得手机图片
			if (data != null) {// 从相册中取得图片
				Uri originalUri = data.getData();
				if (originalUri == null) {
					Bundle extras = data.getExtras();
					if (extras == null) {
						UIHelper.ToastMessage(this, "无法获取图片，请重新选择！");
						return;
					}
					Bitmap bitmap = (Bitmap) extras.get("data");
					String path = PicUtil.saveBitmapToSDCard(this, System.currentTimeMillis() + ".jpg", bitmap);
					File temp = new File(path);
					originalUri = Uri.fromFile(temp);
				}
				UploadPhotoManager.current().setOrigUri(originalUri);
				UploadPhotoManager.current().uploadToolsPhoto();
			} else {
				UIHelper.ToastMessage(this, "没有选中图片，请重新选择！");
			}
			break;
		case ConstValue.REQUEST_CODE_GET_IDSCANNER:// 上传身份证
			UploadPhotoManager.current().editIDCardData(data, resultCode);
			break;
		case ConstValue.REQUEST_CODE_GET_BANKCARDSCANNER:// 上传银行卡
			UploadPhotoManager.current().uploadBankCardData(data, resultCode);
			break;
		case ConstValue.REQUEST_CODE_GET_LIVENESS:// 上传活体照片
			UploadPhotoManager.current().uploadLivenessData();
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, is treated as a denial. In
		// all cases only the first grant result is checked.
		if (grantResults.length == 0) {
			UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
			return;
		}
		// Each permission request code resumes the action that asked for it: the camera, the image
		// picker, or the tools flow.
		if (requestCode == ConstValue.REQUEST_PERMISSIONS_BYCAMERA_TOOLS) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UploadPhotoManager.current().startActionCamera();
			} else {
				UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
			}
		} else if (requestCode == ConstValue.REQUEST_PERMISSIONS_BYCROP_TOOLS) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UploadPhotoManager.current().startImagePick();
			} else {
				UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
			}
		} else if (requestCode == ConstValue.REQUEST_PERMISSIONS_TOOLS) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UploadPhotoManager.current().startTools();
			} else {
				UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
			}
		}
	}

	private void Close() {
		// needRefreshFP is set only when the page calls onCall("refreshFP"). Resetting it
		// afterwards means one request triggers one refresh.
		if (needRefreshFP) {// 更新持仓
			appContext.getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_RefreshFP, null,
					PopupWeb.this);
			needRefreshFP = false;
		}

		// Receivers listening for the "PopupWeb" action learn that the popup closed, with
		// optiontype 0.
		Intent intent = new Intent(action);
		intent.putExtra("optiontype", 0);
		sendBroadcast(intent);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The enhancer is given this same Hashtable before the loop below fills it, so it sees
		// every id-to-event-name entry added here.
		Hashtable<Integer, String> optionMenuIndex = new Hashtable<Integer, String>();
		if (mBtWebEnhancer != null) {
			mBtWebEnhancer.setOptionMenuIndex(optionMenuIndex);
			mBtWebEnhancer.setOptionMenu(menu);
		}
		Log.v(action, "onCreateOptionsMenu");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.popup_web, menu);
		for (int i = menu.size() - 1; i >= 0; --i) {
			int id = menu.getItem(i).getItemId();
			switch (id) {
			case android.R.id.home:
				optionMenuIndex.put(id, "home");
				break;
			case R.id.action_refresh:
				optionMenuIndex.put(id, "refresh");
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					menu.getItem(i).setVisible(false);// 如果是5.0版本或以上，不显示刷新按钮
				} else {
					menu.getItem(i).setVisible(true);
				}
				break;
			// Share and capture are always hidden. They are still indexed, so the enhancer can map
			// their ids to the page's "share" and "screenCapture" events.
			case R.id.action_share:
				menu.getItem(i).setVisible(false);
				optionMenuIndex.put(id, "share");
				break;
			case R.id.action_capture:
				menu.getItem(i).setVisible(false);
				optionMenuIndex.put(id, "screenCapture");
				break;
			}
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			boolean ret = true;
			int id = item.getItemId();
			// Home closes the popup, while share and capture are sent to the page as JS events.
			// Any other item goes to the enhancer and then to the base class, whose result is
			// returned. If an exception is thrown, the method returns false.
			switch (id) {
			case android.R.id.home:
				Close();
				break;
			case R.id.action_share:
				mWebView.onJsEvent("share", "");
				break;
			case R.id.action_capture:
				mWebView.onJsEvent("screenCapture", "");
				break;
			default:
				mBtWebEnhancer.onOptionsItemSelected(item);
				ret = super.onOptionsItemSelected(item);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when onBack(true) reports that the web view handled it.
		// Otherwise default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && onBack(true))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回true 表示 可以goBack，否则不可以
	 *
	 * @param force
	 */
	private boolean onBack(boolean force) {
		// With force, goBack is given a Runnable that finishes the activity; without force, no
		// callback is given. goBack's boolean is returned unchanged.
		if (mWebView != null) {
			if (force) {
				return mWebView.goBack(true, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});

			} else {
				return mWebView.goBack(false, null);
			}
		} else {
			return false;
		}
	}

	// 网页调用的本地方法
	@Override
	public boolean onCall(BTWebView webView, String strModule, Hashtable<String, String> parameters) {
		try {
			// Module names are matched ignoring case, and true means the call was handled.
			// "screenCapture" returns false, the same as an unknown name.
			if (TextUtils.isEmpty(strModule))
				return false;
			if (strModule.compareToIgnoreCase("close") == 0) {
				Close();
				return true;
			} else if (strModule.compareToIgnoreCase("back") == 0) {
				// onBack's result is ignored, so a "back" call always reports that it was handled.
				onBack(false);
				return true;
			} else if (strModule.compareToIgnoreCase("refreshFP") == 0) {
				needRefreshFP = true;
				return true;
			} else if (strModule.compareToIgnoreCase("screenCapture") == 0) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (mBtWebEnhancer != null) {
			mBtWebEnhancer.addContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	protected void statOnPause() {
		// BaseActivity's pause hook; it tells the web view that the page view is ending.
		mWebView.onPageEnd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the web view's state into the bundle before the base class saves its own.
		mWebView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mWebView.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

}
