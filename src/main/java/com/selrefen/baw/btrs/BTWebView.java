package com.selrefen.baw.btrs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.bean.ServerListInfo;
import com.selrefen.baw.bean.SessionInfo;
import com.selrefen.baw.log.ErrorInfo;
import com.selrefen.baw.log.LogHelper;
import com.selrefen.baw.ui.BaseActivity;
import com.selrefen.baw.ui.ShareImage;
import com.selrefen.baw.utils.PicUtil;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;

/**
 * Share results from OnekeyShare come back through the PlatformActionListener methods and are
 * forwarded to the page as shareSuccess, shareError and shareCancel events.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BTWebView extends FrameLayout implements PlatformActionListener {

	// Holds one page callback per event type; setJsEventCallback replaces any earlier entry.
	// resetAPIState clears all entries. The same map also holds the "callBack_<id>" entries that
	// returnResult fires.
	private Hashtable<String, JsCallback> mJsEventMap = new Hashtable<String, JsCallback>();
	// Lowercased page name reported by the page, with mCurrentPath next to it. Both are set by
	// onPageStart and onApiConfig, saved with the instance state, and used as the key for finding
	// the previous page in goBack.
	private String mCurrentPathName = null;
	private String mCurrentPath = null;
	private OnSetMenuItemStateListener mOnSetMenuItemStateListener;
	// Filled lazily by getAppContect, while appContext is set once in initView; both come from the
	// hosting activity's application.
	private AppContext mApplication;
	private AppContext appContext;
	// Becomes true once onApiConfig has already counted and pushed the page, so onPageEnd does not
	// push it a second time. onPageStart resets it to false.
	private boolean mPagePropReadied = false;
	private PageStack mPageStack = new PageStack();

	// Increments on each callScriptWithResult call; its decimal string is the key under which that
	// call's callback waits in scriptCallBacks.
	private int scriptCallIndex = 0;
	private Hashtable<String, IScriptCallBack> scriptCallBacks = new Hashtable<String, IScriptCallBack>();
	// A HashSet, so the order in which handleCall asks the listeners is not defined, and adding
	// the same listener twice has no effect.
	private HashSet<IBTApiListener> apiListener;

	private ProgressBar mProgressBar;
	private WebView mWebView;
	private BaseActivity mBaseActivity;
	private Context mContext;
	private OnAddCustomOptionMenuListener mOnAddCustomOptionMenuListener;
	private InjectedChromeClient mInjectedChromeClient;

	public BTWebView(Context context) {
		super(context);
		initView(context);
	}

	public BTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BTWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	// Needs a BaseActivity as context, since it is cast to one twice; any other Context throws
	// ClassCastException during construction.
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		inflater.inflate(R.layout.btwebview, this);

		mProgressBar = (ProgressBar) findViewById(R.id.btWebView_ProgressBar);
		// Raising the bar keeps it drawn above the WebView that shares this FrameLayout.
		mProgressBar.bringToFront();

		mWebView = (WebView) findViewById(R.id.btWebView_WebView);
		appContext = (AppContext) ((BaseActivity) context).getApplication();
		mBaseActivity = (BaseActivity) context;

		apiListener = new HashSet<IBTApiListener>();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true); // 可任意比例缩放
		mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		mWebView.getSettings().setDomStorageEnabled(true);

		// Besides driving the progress bar, this client supplies getJsCallJava, which handleCall
		// uses as the last receiver for calls that nothing else took.
		mInjectedChromeClient = new InjectedChromeClient(BTWebView.this,
				"API", BTAPI.class);
		mInjectedChromeClient.setProgressBar(mProgressBar);
		mWebView.setWebChromeClient(mInjectedChromeClient);

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 带有 _target=_blank 的请求在新窗口中打开
				if (url.indexOf("_target=_blank") > 0) {
					BTAPI.openWeb(BTWebView.this,
							url.replace("_target=_blank", ""));
				}

				else if (url.indexOf(".pptx") > 0 || url.indexOf(".ppt") > 0
						|| url.indexOf(".xlsx") > 0 || url.indexOf(".xls") > 0
						|| url.indexOf(".docx") > 0 || url.indexOf(".doc") > 0
						|| url.indexOf(".pdf") > 0 || url.indexOf(".apk") > 0
						|| url.startsWith("tel:")) {
					// Office documents, PDFs, APKs and tel: links go to the system as ACTION_VIEW.
					// The match is a substring anywhere in the URL, so ".doc" also catches ".docx"
					// and query text.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);

				} else

					loadUrl(url);

				// Always true, so the WebView never navigates on its own. Any other URL goes
				// through loadUrl, which adds the session header and appType=1.
				return true;
			}

			// Returns null to let the WebView load the request normally, or a response from
			// BTResourceHelper when the request resolves to a bt-rs: address. Every exception is
			// printed and also gives null.
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				WebResourceResponse result = null;

				try {
					if (url == null || url.length() <= 6)
						return result;

					String btrsUrl = null;
					String lowerUrl = url.toLowerCase();
					if (lowerUrl.startsWith("api://")) {
						String functionString = "";
						String argsString = "";

						int index = lowerUrl.indexOf('/', 6);
						if (index >= 0) {
							functionString = url.substring(6, index);

							int queryIndex = lowerUrl.indexOf('?', index + 1);
							if (queryIndex >= 0) {
								argsString = url.substring(queryIndex + 1);
							}
						} else {
							functionString = url.substring(6);
						}

						// result stays null here, so the request itself is not answered with
						// content.
						handleCall(functionString, argsString, url);
					} else if (lowerUrl.startsWith("bt-rs:")) {
						// The lowercased form is used, so bt-rs addresses reach the resource
						// helper in lower case.
						btrsUrl = lowerUrl;
					} else {
						// Commands run only when the URL's authority is in the server list. The
						// whole tail from "!command" onward becomes the cmdstring argument of a
						// pccmd call, and loading proceeds normally.
						int startIndex = lowerUrl.indexOf("!command");
						// 只执行本站地址带的命令
						ServerListInfo servers = appContext.getContextInfo().getServerList();
						if (startIndex >= 0 && servers != null
								&& servers.Contains(Uri.parse(url).getAuthority())) {
							ParamTable args = new ParamTable();
							args.put("cmdstring", url.substring(startIndex));
							handleCall("pccmd", args, url);
							return result;
						}
						startIndex = lowerUrl.indexOf("_btrs=");
						if (startIndex > 0) {
							startIndex += 6;
							int endIndex = lowerUrl.indexOf("&", startIndex);
							if (endIndex < 0)
								endIndex = lowerUrl.length();

							try {
								btrsUrl = URLDecoder.decode(lowerUrl.substring(
										startIndex, endIndex), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								btrsUrl = null;
								e.printStackTrace();
							}
						}

					}

					// Both the resource address and the page's requested URL are handed over.
					if (btrsUrl != null && btrsUrl.startsWith("bt-rs:"))
						result = BTResourceHelper.getInstance().getResource(
								btrsUrl, url);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			// The API 21 overload routes the request URL into the string version, so both paths
			// share one set of rules.
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				return shouldInterceptRequest(view, request.getUrl().toString());
			}

			// Each error is logged as an ErrorInfo. showErrorPage replaces the page only when the
			// failing URL is the current main URL.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("onReceivedError", description);

				ErrorInfo errorInfo = new ErrorInfo();
				errorInfo.setCode(errorCode);
				errorInfo.setMsg(description);
				errorInfo.setUrl(failingUrl);

				LogHelper.getInstance().logError(errorInfo, true);

				// 显示本地错误页面
				showErrorPage(errorInfo);
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				Log.d("onReceivedError", error.getDescription().toString());

				ErrorInfo errorInfo = new ErrorInfo();
				errorInfo.setCode(error.getErrorCode());
				errorInfo.setMsg(error.getDescription().toString());
				errorInfo.setUrl(request.getUrl().toString());
				errorInfo.setReferer(request.getRequestHeaders().get("Referer"));

				LogHelper.getInstance().logError(errorInfo, true);

				// 显示本地错误页面
				showErrorPage(errorInfo);
			}

			// HTTP status errors such as 404 take the same path, with the status code used as both
			// code and message.
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				Log.d("onReceivedError",
						String.valueOf(errorResponse.getStatusCode()));

				ErrorInfo errorInfo = new ErrorInfo();
				errorInfo.setCode(errorResponse.getStatusCode());
				errorInfo.setMsg(String.valueOf(errorResponse.getStatusCode()));
				errorInfo.setUrl(request.getUrl().toString());
				errorInfo.setReferer(request.getRequestHeaders().get("Referer"));

				LogHelper.getInstance().logError(errorInfo, true);

				// 显示本地错误页面
				showErrorPage(errorInfo);
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Certificate problems are logged with the primary error code and shown through
				// the same local error page.
				ErrorInfo errorInfo = new ErrorInfo();
				errorInfo.setCode(error.getPrimaryError());
				errorInfo.setMsg(error.getCertificate().toString());
				errorInfo.setUrl(error.getUrl().toString());

				LogHelper.getInstance().logError(errorInfo, true);

				// 显示本地错误页面
				showErrorPage(errorInfo);

			}

		});

		// From API 17 an object named "_API" is exposed whose onPageEnd works from the stored
		// current page fields, not from its arguments. Below that level no _API object is added,
		// and the built-in searchBoxJavaBridge_ interface is removed instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void onPageEnd(final String path, final String pathName) {
					BTWebView.this.onPageEnd();
				}
			}, "_API");
		} else
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
	}

	// Acts only when the failing URL equals the current URL, ignoring case, so failed images or
	// scripts do not replace the page. The asset template is filled positionally with the URL,
	// code, message and URL again. On an IOException nothing changes.
	public void showErrorPage(ErrorInfo errorInfo) {
		String currentUrlString = mWebView.getUrl();

		if (TextUtils.isEmpty(currentUrlString)
				|| !currentUrlString.equalsIgnoreCase(errorInfo.getUrl()))
			return;

		String pageText = currentUrlString;

		try {
			InputStream htmlsStream = mContext.getAssets().open(
					"BS/local/NetworkError.html");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[4096];
			int len = 0;

			// Copies the asset in 4096-byte blocks until read reports no more bytes.
			while ((len = htmlsStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}

			String pageString = outputStream.toString("UTF-8");
			pageText = String.format(pageString, currentUrlString,
					errorInfo.getCode(), errorInfo.getMsg(),
					currentUrlString);

			mWebView.loadData(pageText, "text/html", "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// With a session present, the session ID goes in the "beta.sessionid" header of this top-level
	// load. Without a session, the URL loads with no extra headers; in both cases getFixedUrl runs
	// first.
	public void loadUrl(String url) {
		SessionInfo sessionInfo = appContext.getContextInfo().getSession();
		if (sessionInfo != null) {
			Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
			additionalHttpHeaders.put("beta.sessionid", appContext
					.getContextInfo().getSession().getSessionID());
			mWebView.loadUrl(getFixedUrl(url), additionalHttpHeaders);
		} else {
			mWebView.loadUrl(getFixedUrl(url));
		}
	}

	private String getFixedUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			String lowerUrl = url.toLowerCase();
			int index = lowerUrl.indexOf("apptype=1");
			if (index <= 0) {
				index = lowerUrl.indexOf("apptype=");
				if (index > 0) {
					if (url.length() > index + 8) {
						url = url.substring(0, index + 8) + "1"
								+ url.substring(index + 9);
					} else {
						url = url + "1";
					}
				} else {
					url = url + (url.indexOf("?") > 0 ? "&appType=1" : "?appType=1");
				}
			}

		}

		return url;
	}

	public void setActivity(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
	}

	// Renders the page to a bitmap, saves it as a timestamped .jpg through PicUtil, and shares it
	// using the fields stored by the last five-argument share call. From API 23 the bitmap is
	// stitched by getWebViewBitmap; older versions pick one drawing source by comparing heights.
	public void captureScreen() {
		Picture snapShot = mWebView.capturePicture();
		View view = mBaseActivity.getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Bitmap bmp = getWebViewBitmap(mContext, mWebView);
			String imagePath = PicUtil.saveBitmapToSDCard(mContext,
					System.currentTimeMillis() + ".jpg", bmp);
			share(type, siteUrl, title, desc, imgUrl, imagePath);

		} else {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			// For example, with a 1920-pixel screen and a 1500-pixel picture, the picture is drawn
			// directly. If the picture is taller, the WebView is drawn when its scaled content
			// height reaches the picture height; otherwise the window's decor view is drawn if it
			// is tall enough, and the picture is drawn if it is not.
			int height = wm.getDefaultDisplay().getHeight();
			int snapHeight = snapShot.getHeight();
			Bitmap bmp;
			float scale = mWebView.getScale();
			int webViewHeight = (int) (mWebView.getContentHeight() * scale);

			mWebView.setDrawingCacheEnabled(true);
			mWebView.buildDrawingCache();
			mWebView.getDrawingCache();

			// 快照高度小于屏幕高度：一屏长度以下的截屏
			if (height > snapShot.getHeight()) {
				bmp = Bitmap.createBitmap(snapShot.getWidth(),
						snapShot.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				snapShot.draw(canvas);
			} else if (webViewHeight >= snapHeight) {
				bmp = Bitmap.createBitmap(mWebView.getWidth(), webViewHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				mWebView.draw(canvas);
			} else {
				if (view.getHeight() >= snapShot.getHeight()) {
					bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					view.draw(canvas);

				} else {
					// 一屏幕长度以上
					bmp = Bitmap.createBitmap(snapShot.getWidth(),
							snapShot.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					snapShot.draw(canvas);
				}
			}

			String imagePath = PicUtil.saveBitmapToSDCard(mContext,
					System.currentTimeMillis() + ".jpg", bmp);
			share(type, siteUrl, title, desc, imgUrl, imagePath);

		}

	}

	// Works like getViewBitmap but drops the bottom padding rows. From API 23 the view is
	// re-measured at its current size and laid out at its current position; earlier versions
	// measure it unconstrained and lay it out at the origin. The drawing cache is destroyed before
	// returning.
	private Bitmap getViewBitmapWithoutBottom(View v) {
		if (v == null) {
			return null;
		}

		Bitmap bitmap = null;
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			v.measure(
					MeasureSpec.makeMeasureSpec(v.getWidth(),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(v.getHeight(),
							MeasureSpec.EXACTLY));

			v.layout((int) v.getX(), (int) v.getY(), (int) v.getX()
					+ v.getMeasuredWidth(),
					(int) v.getY() + v.getMeasuredHeight());

		} else {
			v.measure(
					MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED));

			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}

		// For example, a measured height of 1000 with 40 pixels of bottom padding copies 960 rows
		// from the cache.
		bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, 0,
				v.getMeasuredWidth(), v.getMeasuredHeight()
						- v.getPaddingBottom());

		v.setDrawingCacheEnabled(false);
		v.destroyDrawingCache();
		return bitmap;
	}

	// Gives the full measured height with no padding cropped, so it is used for the last slice of
	// a stitched capture.
	public static Bitmap getViewBitmap(View v) {
		if (v == null) {
			return null;
		}

		Bitmap bitmap = null;

		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			v.measure(
					MeasureSpec.makeMeasureSpec(v.getWidth(),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(v.getHeight(),
							MeasureSpec.EXACTLY));

			v.layout((int) v.getX(), (int) v.getY(), (int) v.getX()
					+ v.getMeasuredWidth(),
					(int) v.getY() + v.getMeasuredHeight());

		} else {
			v.measure(
					MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED));

			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, 0,
				v.getMeasuredWidth(), v.getMeasuredHeight());
		
		v.setDrawingCacheEnabled(false);
		v.destroyDrawingCache();
		return bitmap;
	}

	public Bitmap getWebViewBitmap(Context context, WebView webView) {
		if (webView == null) {
			return null;
		}
		// 初始化起始位置
		webView.scrollTo(0, 0);
		// Scrolling to the top first makes the first slice start at content row 0; the scroll bar
		// is hidden so it does not appear in the slices.
		webView.buildDrawingCache(true);
		webView.setDrawingCacheEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		Bitmap bitmap = null;
		bitmap = getViewBitmapWithoutBottom(webView);

		// 此时ScrollY为0，所以此时的高度为屏幕高（大约值，不包括状态栏）
		int vh = webView.getHeight();
		// 此时ScrollY为0，此getContentHeight包括webview已滚动部分
		int th = (int) (webView.getContentHeight() * webView.getScale());

		// 如果webview高小于实际内容高（默认加载的情况）
		if (th > vh) {
			// The loop scrolls one padded screen at a time and merges each slice until vh reaches
			// the scaled content height. For example, vh 1000, th 2500 and no padding: the first
			// pass scrolls 1000 and vh becomes 2000. The second pass scrolls the remaining 500, vh
			// becomes 2500, and the loop ends.
			int screenWidth = getScreenWidth(context);
			// 获得webview去除padding后的高
			int absVh = vh - webView.getPaddingTop() - webView.getPaddingBottom();
			do {
				Bitmap temp = null;
				int restHeight = th - vh;
				// 如果剩余要绘制内容长度小于webview一屏幕去除padding长度
				if (restHeight <= absVh) {
					// 让webview滚动剩余长度，把即将绘制的起始点置于最下方
					webView.scrollBy(0, restHeight);
					// The last slice is taken with getViewBitmap, so the bottom padding is kept
					// only at the very end of the image.
					vh += restHeight;
					temp = getViewBitmap(webView);

				} else {
					// 让webview滚动一屏的长度（除padding）
					webView.scrollBy(0, absVh);
					vh += absVh;
					temp = getViewBitmapWithoutBottom(webView);
				}

				// Each pass makes a new bitmap vh tall and screen-width wide. The new slice is
				// drawn at the current scrollY, and the accumulated image is drawn over it from
				// the top.
				bitmap = mergeBitmap(vh, screenWidth, temp, 0, webView.getScrollY(), bitmap,
						0, 0);
			} while (vh < th);
		}
		// 把webview的显示内容调整到原位
		webView.scrollTo(0, 0);
		// Restores the scroll bar and drops the drawing cache after the view has been scrolled
		// back to the top.
		webView.setVerticalScrollBarEnabled(true);
		webView.setDrawingCacheEnabled(false);
		webView.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * 根据ScrollY变化合并生成webview的快照
	 *
	 * @param newImageHeight
	 *            新图片的总长度
	 * @param newImageWidth
	 *            新图片的总宽度
	 * @param backgroundBitmap
	 *            设为背景的位图
	 * @param backx
	 *            背景位图画笔的起始x位置
	 * @param backy
	 *            背景位图画笔的起始y位置
	 * @param overlayBitmap
	 *            覆盖到背景上面的的位图
	 * @param overx
	 *            覆盖位图画笔的起始x位置
	 * @param overy
	 *            覆盖位图画笔的起始y位置
	 * @return Bitmap
	 */
	private Bitmap mergeBitmap(int newImageHeight, int newImageWidth,
			Bitmap backgroundBitmap, float backx, float backy,
			Bitmap overlayBitmap, float overx, float overy) {

		// Returns null if either bitmap is missing. Otherwise the result is RGB_565, so it has no
		// alpha, and the overlay is drawn after the background and covers it where they overlap.
		if(backgroundBitmap == null || overlayBitmap == null){
			return null;
		}

		Bitmap resultBitmap = null;

		resultBitmap = Bitmap.createBitmap(newImageWidth, newImageHeight,
				Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(resultBitmap);
		cv.drawBitmap(backgroundBitmap, backx, backy, null);
		cv.drawBitmap(overlayBitmap, overx, overy, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return resultBitmap;
	}

	// Above API 13 reads the width through Display.getSize; older versions use the deprecated
	// Display.getWidth.
	public int getScreenWidth(Context ctx) {
		int screenW = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

			Point p = new Point();

			final WindowManager w = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);

			w.getDefaultDisplay().getSize(p);

			screenW = p.x;// Getting width of the screen
		} else {
			final WindowManager w = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			screenW = w.getDefaultDisplay().getWidth();
		}
		return screenW;
	}

	// "a.JPG" or ".jpeg" selects JPEG with the given quality; any other suffix, or a path without
	// a dot, selects PNG with quality forced to 100. The method returns false when an existing
	// file cannot be deleted or writing throws. After a write, the media scanner is notified of
	// the file.
	public boolean save(Context context, Bitmap bitmap, File file, int quality) {
		if (bitmap == null)
			return false;

		Bitmap.CompressFormat format;
		String abs = file.getAbsolutePath();
		String suffix = abs.substring(abs.lastIndexOf(".") + 1).toLowerCase();
		if ("jpg".equals(suffix) || "jpeg".equals(suffix)) {
			format = Bitmap.CompressFormat.JPEG;
		} else {
			format = Bitmap.CompressFormat.PNG;
			quality = 100;
		}

		if (file.exists() && !file.delete()) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
			out.close();
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Called from the _API bridge and at the start of each onPageStart call. A page that never
	// sent onApiConfig is counted and pushed here, so it still reaches the PageStack before its
	// end is recorded.
	public void onPageEnd() {
		if (mCurrentPathName != null) {

			if (!mPagePropReadied) {
				StatWrapper.onPageStart(getContext(), mCurrentPathName);
				mPageStack.push(mCurrentPathName, mCurrentPath);
			}

			StatWrapper.onPageEnd(getContext(), mCurrentPathName);

		}
	}

	// The client is created in initView, so after construction the listener is always passed on.
	public void setOnPageTitleChangeListener(
			InjectedChromeClient.OnPageTitleChangeListener changeListener) {
		if (mInjectedChromeClient != null)
			mInjectedChromeClient.setOnPageTitleChangeListener(changeListener);
	}

	public void setOnSetMenuItemStateListener(
			OnSetMenuItemStateListener setMenuItemStateListener) {
		mOnSetMenuItemStateListener = setMenuItemStateListener;
	}

	public void setOnAddCustomOptionMenuListener(
			OnAddCustomOptionMenuListener optionMenuListener) {
		mOnAddCustomOptionMenuListener = optionMenuListener;
	}

	public void addCustomOptionMenu(String title, String icon, int order,
			String name) {
		if (mOnAddCustomOptionMenuListener != null)
			mOnAddCustomOptionMenuListener.addCustomMenu(title, icon, order,
					name);
	}

	public WebView getWebView() {
		return mWebView;
	}

	// Lazily takes the application from the context, which must be a BaseActivity.
	public AppContext getAppContect() {
		if (mApplication == null) {
			mApplication = (AppContext) ((BaseActivity) getContext())
					.getApplication();
		}
		return mApplication;
	}

	// 分享功能
	String type;
	// Share parameters from the last five-argument share call, reused by captureScreen and put
	// into the ShareImage intent.
	String siteUrl;
	String title;
	String desc;
	String imgUrl;

	// 分享的整体逻辑
	// 截图的：调用ShareImage-->再调用Share
	// 非截图的：调用Share
	public void share(String type, String siteUrl, String title, String desc,
			String imgUrl, String imgPath) {
		// imgPath must not be null, because isEmpty is called on it. An empty path shares directly
		// with the given arguments. A non-empty path starts ShareImage with the stored fields, not
		// these arguments, plus the path; FLAG_ACTIVITY_NEW_TASK lets the start work from any
		// Context.
		if (imgPath.isEmpty()) {
			share(type, siteUrl, title, desc, imgUrl);

		} else {
			try {
				Context context = getContext();
				Intent ishare = new Intent(context, ShareImage.class);
				ishare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 传递当前保存的分享参数
				ishare.putExtra("type", this.type);
				ishare.putExtra("siteUrl", this.siteUrl);
				ishare.putExtra("title", this.title);
				ishare.putExtra("desc", this.desc);
				ishare.putExtra("imgUrl", this.imgUrl);

				ishare.putExtra("imgPath", imgPath);
				context.startActivity(ishare);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// Stores the arguments first, so a later screen capture shares the same content, then opens
	// the OnekeyShare dialog.
	public void share(String type, String siteUrl, String title, String desc,
			String imgUrl) {
		// kept for a later screen capture's share (captureScreen passes these on)
		this.type = type;
		this.siteUrl = siteUrl;
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;

		try {
			Context context = getContext();

			OnekeyShare oks = new OnekeyShare();
			// text是分享文本，所有平台都需要这个字段
			oks.setText(desc);
			// imageUrl是图片的网络路径
			oks.setImageUrl(imgUrl);

			// site是分享此内容的网站名称
			oks.setSite("");
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(siteUrl);

			// An empty or null title falls back to the literal default title; both branches set
			// the same title URL.
			if (StringUtils.isNullOrEmpty(title)) {
				oks.setTitle("分享");
				oks.setTitleUrl("http://www.company.example");
			} else {
				oks.setTitle(title);
				oks.setTitleUrl("http://www.company.example");
			}
			oks.setUrl(siteUrl);

			// 启动分享GUI
			oks.setCallback(this);
			oks.show(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截屏
	 */
	public void screenCapture() {
		// Every exception from the capture is dropped, so a failed capture is silent.
		try {
			captureScreen();

		} catch (Exception e) {

		}
	}

	/**
	 * 拷贝板
	 * 
	 * @param clipText
	 *            要拷贝的文本
	 */
	public void clipboard(String clipText) {

		// Uses the android.content ClipboardManager's setText; any failure is ignored.
		try {

			ClipboardManager myClipboard;
			myClipboard = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);

			myClipboard.setText(clipText);

		} catch (Exception e) {

		}
	}

	/**
	 * 设置js事件回调
	 * 
	 * @param eventType
	 *            事件类型
	 * @param callBack
	 *            js数组的回调函数
	 */
	public void setJsEventCallback(String eventType, JsCallback callBack) {
		// Only one callback is kept per event type, so a later registration replaces the earlier
		// one.
		if (mJsEventMap.containsKey(eventType))
			mJsEventMap.remove(eventType);
		mJsEventMap.put(eventType, callBack);
	}

	// Returns true only when a callback exists and apply completes without throwing. Both
	// JsCallbackException and other exceptions are printed, and the method returns false.
	public boolean onJsEvent(String eventType, Object... eventParams) {
		JsCallback callback = mJsEventMap.get(eventType);
		if (callback != null) {
			try {
				callback.apply(eventParams);
				return true;

			} catch (JsCallback.JsCallbackException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 设置app的menu的显示和隐藏
	 * 
	 * @param keys
	 *            可以是 shareTo 即分享 ,copy 即拷贝到粘贴板
	 * @param visiable
	 *            true 即显示，false即隐藏
	 */
	public void setMenuState(boolean visiable, String[] keys) {
		// Does nothing when no listener is set; listener exceptions are printed rather than passed
		// on.
		try {
			if (mOnSetMenuItemStateListener != null) {
				mOnSetMenuItemStateListener.setMenuState(visiable, keys);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addApiListener(IBTApiListener listener) {
		apiListener.add(listener);
	}

	// Fires the event "callBack_" plus the ID, so ID 7 fires "callBack_7". The page must have
	// registered that event, or nothing happens.
	public void returnResult(int callbackId, Object... result) {
		onJsEvent("callBack_" + callbackId, result);
	}

	// Parameters are serialized as a JSONArray, so callScript("f", 1, "a") loads
	// javascript:f.apply(null,[1,"a"]);. The function name is inserted as is and may be any
	// expression.
	public void callScript(String functionName, Object... params) {
		mWebView.loadUrl(String.format("javascript:%s.apply(null,%s);",
				functionName, new JSONArray(Arrays.asList(params)).toString()));
	}

	/**
	 * 调用JavaScipt方法
	 * 
	 * @param onReturn
	 *            调用后的回调
	 * @param functionName
	 *            方法名
	 * @param params
	 *            参数
	 */
	public void callScriptWithResult(IScriptCallBack onReturn,
			String functionName, Object... params) {
		// Wraps the result with its call ID in a JSON string passed to alert; the third call, for
		// example, carries callId '3'. The callback runs only when something passes that ID to
		// onCallScriptReturn.
		scriptCallIndex++;
		scriptCallBacks.put("" + scriptCallIndex, onReturn);

		String scptString = String.format(
				"javascript:alert(JSON.stringify({callId:'%d',result:%s.apply(null,%s)}));",
				scriptCallIndex, functionName,
				(new JSONArray(Arrays.asList(params))).toString());

		mWebView.loadUrl(scptString);
	}

	// An unknown ID is ignored. A found callback stays in the table after it runs.
	public void onCallScriptReturn(String callId, Object result) {
		IScriptCallBack scptCb = scriptCallBacks.get(callId);
		if (scptCb != null) {
			scptCb.onReturn(result);
		}
	}

	// 将网址分成调用函数名和参数
	public void handleCall(String functionName, String argsString,
			String absoluteUrl) {

		// Splits on '&' and then at the first '='. The first occurrence of a key wins, values are
		// URL-decoded but keys are not, and a bare key maps to "". For example,
		// "a=1&b=x%20y&a=2&c" gives a=1, b="x y" and c="". A decoding exception stops parsing, but
		// the call still goes out with the pairs read so far.
		ParamTable argsTable = new ParamTable();
		String[] argStrings = argsString.split("&");
		try {
			for (String argstring : argStrings) {
				String[] argPairStrings = argstring.split("=", 2);
				if (argPairStrings.length == 2) {
					if (!argsTable.containsKey(argPairStrings[0]))
						argsTable.put(argPairStrings[0],
								URLDecoder.decode(argPairStrings[1], "UTF-8"));
				} else if (argPairStrings.length == 1) {
					if (!argsTable.containsKey(argPairStrings[0]))
						argsTable.put(argPairStrings[0], "");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		handleCall(functionName, argsTable, absoluteUrl);
	}

	// Every exception is printed and none reaches the WebView client that called in.
	public void handleCall(String functionName, ParamTable args,
			String absoluteUrl) {
		try {
			// open and pccmd go to the global command processor; open also receives this view.
			if (functionName.equals("open")) {
				getAppContect().getContextInfo().getCmdProcesserGlobal()
						.performOpenCmd(getContext(), args, BTWebView.this);
			} else if (functionName.equals("onPageStart")) {
				// Ends the previous page before its fields are overwritten. The push of the new
				// page waits until onApiConfig or the next onPageEnd.
				onPageEnd();
				mPagePropReadied = false;
				mCurrentPathName = args.get("pathName");
				if (mCurrentPathName != null) {
					mCurrentPathName = mCurrentPathName.toLowerCase();
				}

				mCurrentPath = args.get("path");

			} else if (functionName.equals("onApiConfig")) {
				// The page is counted and pushed right away, and the flag stops onPageEnd from
				// pushing it again.
				mPagePropReadied = true;
				mCurrentPathName = args.get("pathName");
				mCurrentPath = args.get("path");

				if (mCurrentPathName != null) {
					mCurrentPathName = mCurrentPathName.toLowerCase();
					StatWrapper.onPageStart(getContext(), mCurrentPathName);
					mPageStack.push(mCurrentPathName, mCurrentPath);
				}

			}

			else if (functionName.equals("pccmd")) {
				getAppContect().getContextInfo().getCmdProcesserGlobal()
						.performCmd(getContext(), functionName, args);
			} else if (functionName.equals("screenCapture")) {
				// After capturing, a callbackid argument is answered through returnResult with no
				// result values. A non-numeric ID throws NumberFormatException, which the outer
				// catch prints.
				captureScreen();
				if (args.containsKey("callbackid")) {
					int callbackId = Integer.parseInt(args.get("callbackid"));
					this.returnResult(callbackId);
				}
			} else if (functionName.equals("clipboard")) {
				clipboard(args.get("clipText"));
			} else { // 其他调用交给监听器或JS桥处理
				// resetAPIState clears all page callbacks and is then still offered to the
				// listeners and the bridge.
				if (functionName.compareToIgnoreCase("resetAPIState") == 0) {
					mJsEventMap.clear();
				}
				// The first listener returning true consumes the call. If none does, the
				// InjectedChromeClient's bridge receives it together with the full URL.
				for (IBTApiListener listener : apiListener) {
					if (listener.onCall(this, functionName, args))
						return;
				}

				mInjectedChromeClient.getJsCallJava().call(this, functionName,
						args, absoluteUrl);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ShareSDK callbacks report results to the page as events named with "Android_" plus the
	// platform name; errors also carry the throwable's text.
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {

		Log.v("shareError", "Android_" + platform.getName() + "," + throwable.toString());

		onJsEvent("shareError", "Android_" + platform.getName() ,throwable.toString());
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		Log.v("shareSuccess", "Android_" + platform.getName() + "," + result.toString());

		onJsEvent("shareSuccess", "Android_" + platform.getName() );
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.v("shareCancel", "Android_" + platform.getName() + ",");

		onJsEvent("shareCancel", "Android_" + platform.getName());
	
	}

	// Receives the value produced by a callScriptWithResult call.
	interface IScriptCallBack {
		void onReturn(Object object);
	}

	public interface OnSetMenuItemStateListener {
		public void setMenuState(boolean visiable, String[] keys);
	}

	public interface OnAddCustomOptionMenuListener {
		public void addCustomMenu(String title, String icon, int order,
				String name);
	}

	// With now true, the page's API.config.onBack is asked through callScriptWithResult and the
	// method returns true at once. The outcome is settled later: the page returning true ends it,
	// otherwise the previous PageStack entry is loaded, and if there is none goDefault runs. With
	// now false, the previous entry is loaded synchronously, or false is returned.
	public boolean goBack(boolean now, final Runnable goDefault) {
		boolean returnValue = true;
		if (now) {
			this.callScriptWithResult(new IScriptCallBack() {

				@Override
				public void onReturn(Object object) {
					Boolean processed = false;
					// The returned object is cast to Boolean, so a non-Boolean result throws
					// ClassCastException inside the callback.
					if (object != null && (Boolean) object) {
						processed = true;
					} else if (mPageStack != null) {
						
						String pathString = mPageStack.previous(mCurrentPathName);
						if (!TextUtils.isEmpty(pathString)) {
							loadUrl(pathString);
							processed = true;
						}
						
					}

					if (!processed)
						goDefault.run();
				}
				
			}, "(window.API && API.config && API.config.onBack || function(){return false;})");			
		} else {
			if (mPageStack == null) {
				returnValue = false;
			} else {
				String pathString = mPageStack.previous(mCurrentPathName);
				if (TextUtils.isEmpty(pathString))
					returnValue = false;
				else {
					loadUrl(pathString);				
				}				
			}
		}
		return returnValue;
	}

	// Only the current path, page name and ready flag are saved, under "btweb_" keys that
	// onRestoreInstanceState reads back.
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("btweb_CurrentPath", mCurrentPath);
		outState.putString("btweb_CurrentPathName", mCurrentPathName);
		outState.putBoolean("btweb_PagePropReadied", mPagePropReadied);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mCurrentPath = savedInstanceState.getString("btweb_CurrentPath");
		mCurrentPathName = savedInstanceState.getString("btweb_CurrentPathName");
		mPagePropReadied = savedInstanceState.getBoolean("btweb_PagePropReadied");
	}
}
