/*
 * Loads startup data from the login server and follows each result up on a handler. DownLoadData
 * fires the new-person and ad-list requests, built from the cached InternalUserID and the current
 * login server, and fires a sector-list request only while no current sector exists. Each
 * successful response stores its result in instance fields or the sector manager and posts a
 * message. mHandler then runs the follow-up step: saving the splash image and cache entries,
 * loading sector elements, or fetching new-person images and broadcasting that data. The static
 * context and context info from SetContext are shared by every step.
 */
package com.selrefen.baw.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.selrefen.baw.bean.ContextInfo;
import com.selrefen.baw.bean.MyOption;
import com.selrefen.baw.bean.MyOptionElement;
import com.selrefen.baw.bean.ServerItemInfo;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.utils.AsynImageLoader;
import com.selrefen.baw.utils.FileUtils;
import com.selrefen.baw.utils.HttpUtil;
import com.selrefen.baw.utils.PicUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton that fetches startup data. SetContext must be called first. Callbacks post to
 * mHandler: 1 means ad data arrived, 2 means an empty ad list so the splash cache is cleared, 3 means
 * sectors were loaded, and 4 means new-person data arrived.
 */
public class AppStartDataMgr {

	/**
	 * Static, so whatever SetContext stores lives as long as the class.
	 */
	private static Context mContext = null;
	private static ContextInfo mContextInfo = null;
	/**
	 * Created on the first CurrentMgr call and returned on every later call.
	 */
	private static AppStartDataMgr appMgr = null;
	/**
	 * JSON text of the whole ad list; while it is non-empty, DownLoadAPPADJson sends no new
	 * request.
	 */
	private String AppADJson = "";
	/**
	 * Image URL and expiry text of the first ad, filled in by the ad-list response and read by
	 * DownLoadAPPADImage.
	 */
	private String AppADUrl = "";
	private String AppADDatetime = "";
	/**
	 * The full new-person response as JSON text; empty means there is nothing to process.
	 */
	private String AppNewPerson = "";
	
	public static void SetContext(Context context, ContextInfo contextInfo) {
		mContext = context;
		mContextInfo = contextInfo;
	}

	public static AppStartDataMgr CurrentMgr() {
		if (appMgr == null) {
			appMgr = new AppStartDataMgr();
		}
		return appMgr;
	}

	/**
	 * The requests are asynchronous, so their results may arrive in any order.
	 */
	public void DownLoadData() {
		DownLoadNewPerson(); //下载新嘉兵
		DownLoadAPPADJson(); //下载启动画面
		DownLoadSectorList(); //下载自选(系统)
		
	}
	
	private void DownLoadNewPerson(){
		
		try {

			// Without context info, a configuration or login servers there is no host to call, so
			// it returns without a request.
			if (mContextInfo == null)
				return;
			if (mContextInfo.getConfiguration() == null)
				return;
			if (mContextInfo.getConfiguration().getLoginServers() == null)
				return;

			String fullUrl = "";
			// An empty cached user ID sends cid=0; otherwise the ID is parsed as an int, and a
			// non-numeric value throws into the outer catch, so no request is sent.
			String uid = FileUtils.getSystemCache(mContext, "InternalUserID");
			if (uid.isEmpty()) {
				fullUrl = String
						.format("/Beta.HomeWeb/GetAdList.aspx?cid=%d&adtype=%d&apptype=1",
								0, 8);
			} else {
				fullUrl = String
						.format("/Beta.HomeWeb/GetAdList.aspx?cid=%d&adtype=%d&apptype=1",
								Integer.parseInt(uid),
								8);
			}
			ServerItemInfo currentLoginServer = mContextInfo
					.getConfiguration().getLoginServers().getCurrent();
			fullUrl = String.format("http://%s%s",
					currentLoginServer.getServerAddress(), fullUrl);

			HttpUtil.get(fullUrl, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					JSONArray jsonData;
					try {
						// A response without a Data array throws here and is only logged.
						jsonData = response.getJSONArray("Data");
							// An empty list drops earlier new-person data; the splash-image cache
							// belongs to the ad list, which clears it itself.
							if(jsonData.length()==0){
								AppNewPerson = "";
							}else{
								AppNewPerson = response.toString();
								// The image step runs later from mHandler, which reacts to what 4.
								Message msg = new Message();
								msg.what = 4;
								mHandler.sendMessage(msg);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					if (errorResponse == null)
						Log.v("DownLoadNewPerson.onFailure", "error");
					else
						Log.v("DownLoadNewPerson.onFailure",
								errorResponse.toString());
				}

				@Override
				public void onFinish() {}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns unless the stored response has State 1 and a Data array. For each entry it starts
	 * loading Image into BAW/ShotImage on external storage when no file of that name exists there,
	 * then broadcasts the whole response as DataType 2.
	 */
	private void DownLoadNewPersonImage() {
		if(!AppNewPerson.isEmpty()){
			long lt = System.currentTimeMillis();
			Date dt = new Date(lt);
			try {
				
				JSONObject response = new JSONObject(AppNewPerson);
				if (!response.has("State") || response.getInt("State") != 1)
					return;
				if (!response.has("Data"))
					return;
				JSONArray jsonData = response.getJSONArray("Data");
					for(int i = 0 ; i < jsonData.length(); i++) {
						String imgUrl = jsonData.getJSONObject(i).getString("Image");
						String filename = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
						String fileDir = Environment.getExternalStorageDirectory() + "/BAW/ShotImage"; 
						File pictureFile = new File(fileDir, filename);
						// An existing file is not fetched again, so images with the same name
						// under different paths share one file.
						if (!pictureFile.exists() && !imgUrl.isEmpty()) {
							AsynImageLoader asynImageLoader = new AsynImageLoader(mContext);
							asynImageLoader.loadImageAsyn(imgUrl, new AsynImageLoader.ImageCallback() {
								@Override
								public void loadImage(String path, Bitmap bitmap) {	
									PicUtil.saveBitmapToSDCard(mContext, filename, bitmap);
									
								}

							});
						}
					}
					Intent intent = new Intent("getui_action");
					intent.putExtra("DataType", 2);
					intent.putExtra("NewPersonData", AppNewPerson);
					mContext.sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void DownLoadSectorList(){
		// Only runs while no current sector exists.
		if(MyOptionsSectorMgr.current().getCurrentSector() == null){
			RankHTTPClient.RequestAllMyOptionData2(mContextInfo, true, new RankHTTPClientHandler(){

				@Override
				public void onSuccess(Object obj) {
					if(obj != null){
						// Unchecked cast: the handler is expected to deliver a List of MyOption.
						List<MyOption> list = (List<MyOption>)obj;
						if(list.size() > 0){
							for(int i=0;i<list.size();i++){
								MyOption item = list.get(i);
								MyOptionsSectorMgr.current().AddSector(item.getGuid(), item);
							}
							// The follow-up message is posted only when at least one sector was
							// added.
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);									
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * Requests up to 200 rank rows for the current sector's product type (OpenFund when none),
	 * adding each row that has both FundSName and BetaCode as an element of the current sector.
	 * Rows missing either field are skipped; a JSON error ends the loop silently.
	 */
	private void DownLoadSectorElement(){
		
		String sort = "";
		RankConfig.ProductType currentType = RankConfig.ProductType.OpenFund;
				
		if(MyOptionsSectorMgr.current().getCurrentSector() != null){
			currentType = MyOptionsSectorMgr.current().getCurrentSector().getRankType();
		}
		
		// E.g. type index 2 and sector ID 7 give t=2,MyOption=7.
		String params = "t="+ String.valueOf(RankConfig.ProductType.indexOf(currentType)) +",MyOption="+ MyOptionsSectorMgr.current().GetCurrentSectorID();
		
		RankHTTPClient.RequestFundRankData(mContextInfo, currentType, params, 200, 1, sort , new RankHTTPClientHandler(){

			@Override
			public void onSuccess(Object response) {
				try {
					JSONArray data = ((JSONObject)response).getJSONArray("Data");
					for(int i=0;i<data.length();i++){
						if((!data.getJSONObject(i).isNull("FundSName"))&&(!data.getJSONObject(i).isNull("BetaCode"))){
							MyOptionElement myElement = new MyOptionElement();
							myElement.SetBetaCode(data.getJSONObject(i).getString("BetaCode"));
							myElement.SetFundName(data.getJSONObject(i).getString("FundSName"));
							myElement.SetSectorID(MyOptionsSectorMgr.current().GetCurrentSectorID());
							// getCurrentSector is read again for each row, so elements go to
							// whichever sector is current when the response arrives.
							MyOptionsSectorMgr.current().getCurrentSector().AddSectorElement(myElement);
						}
					}
					
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable ex) {
			}

			@Override
			public void onFinish() {
			}
			});
	}

	private void DownLoadAPPADJson() {
		try {

			// A request is only sent while no ad list is stored, so a later call in the same
			// process reuses the first result.
			if (AppADJson.isEmpty() || AppADJson.length() <= 0) {

				if (mContextInfo == null)
					return;
				if (mContextInfo.getConfiguration() == null)
					return;
				if (mContextInfo.getConfiguration().getLoginServers() == null)
					return;

				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);

				// The screen size in pixels goes into the query as width and hight.
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();

				String fullUrl = "";
				String uid = FileUtils.getSystemCache(mContext,
						"InternalUserID");
				if (uid.isEmpty()) {
					fullUrl = String
							.format("/Beta.HomeWeb/GetAdList.aspx?cid=%d&adtype=%d&apptype=1",
									0, 3);
				} else {
					fullUrl = String
							.format("/Beta.HomeWeb/GetAdList.aspx?cid=%d&adtype=%d&apptype=1",
									Integer.parseInt(uid),
									3);
				}

				// E.g. cid=0, LoginSvcID 5 and a 1080x1920 screen append
				// &LoginSvcID=5&width=1080&hight=1920.
				fullUrl = String.format("%s&LoginSvcID=%d&width=%d&hight=%d",
						fullUrl, ConstValue.LoginSvcID, width, height);

				ServerItemInfo currentLoginServer = mContextInfo
						.getConfiguration().getLoginServers().getCurrent();
				fullUrl = String.format("http://%s%s",
						currentLoginServer.getServerAddress(), fullUrl);

				HttpUtil.get(fullUrl, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {						
						JSONArray jsonData;
						JSONObject ad = null;
						try {
							jsonData = response.getJSONArray("Data");
								// An empty list posts what 2, which clears the cached splash date
								// and files.
								if(jsonData.length()==0){
									Message msg = new Message();
									msg.what = 2;
									mHandler.sendMessage(msg);								
								}else{
									AppADJson = jsonData.toString();
									// 只取第一条广告
									for(int i = 0 ; i < jsonData.length(); i++) {
										// Only the first ad's Image and ExDateTime are kept; the
										// loop breaks after one pass.
										ad = jsonData.getJSONObject(i);
										AppADUrl = ad.getString("Image");
										AppADDatetime = ad.getString("ExDateTime");
										break;
									}
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (errorResponse == null)
							Log.v("DownLoadAPPADJson.onFailure", "error");
						else
							Log.v("DownLoadAPPADJson.onFailure",
									errorResponse.toString());
					}

					@Override
					public void onFinish() {
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses ExDateTime as yyyy-MM-dd HH:mm; on a parse error dt stays null and is still passed to
	 * the loader. When hasDownloadAD is true for the file name and a URL exists, the date and list
	 * JSON are cached and the image is loaded; otherwise a cached date that differs from the
	 * current one is blanked.
	 */
	private void DownLoadAPPADImage() {
		if(!AppADDatetime.isEmpty()){			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 				
			Date dt = null;
			try {
				dt = sdf.parse(AppADDatetime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Same file-name rule as for the new-person images.
			String filename = AppADUrl.substring(AppADUrl.lastIndexOf("/") + 1);

			if(FileUtils.hasDownloadAD(mContext, filename) && !AppADUrl.isEmpty()){
				try {
					FileUtils.setSystemCache(mContext, "welcomeapp", AppADDatetime);
					FileUtils.setSystemCache(mContext, "welcomejson", AppADJson);		
				} catch (IOException e) {
					e.printStackTrace();
				}
				AsynImageLoader asynImageLoader = new AsynImageLoader(mContext);
				asynImageLoader.LoadAppADAsyn(AppADUrl, dt, new AsynImageLoader.ImageCallback() {
					@Override
					public void loadImage(String path, Bitmap bitmap) {					
					}

				});
			}else{
				try {
				// Only the stored date is cleared; welcomejson is left as it was.
				String cachedDatetime = FileUtils.getSystemCache(mContext, "welcomeapp");
				if(!cachedDatetime.isEmpty()){
					if(!cachedDatetime.equals(AppADDatetime)){
						FileUtils.setSystemCache(mContext, "welcomeapp", "");
					}
				}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this singleton and its messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DownLoadAPPADImage();
			}else if (msg.what == 2) {
				// 没有广告数据时清除启动画面缓存
				try {
					FileUtils.setSystemCache(mContext, "welcomeapp", "");
					// The stored date is cleared first, then every existing file in the welcomeapp
					// app-cache folder is deleted.
					String path  = FileUtils.getAppCache(mContext, "welcomeapp");
					List<File> files = FileUtils.listPathFiles(path);
					for(int i=0;i<files.size();i++){
						File f = files.get(i);
						if(f.exists()){
							f.delete();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 3){
				DownLoadSectorElement();
			}else if(msg.what == 4){
				DownLoadNewPersonImage();
			}
		}
	};
}
