/*
 * Shows a preview of a locally stored image and lets the user send it to one of seven social or
 * mail platforms through the OnekeyShare SDK. onCreate binds the views, then initData copies the
 * launching Intent's extras into fields and decodes the image file into the preview. A tap on a
 * platform row logs a statistics event and calls startShare, which builds the share from those
 * fields, opens it for that one platform and closes the page. The activity itself is registered as
 * the share callback, and its three callback methods only write a log line.
 */
package com.selrefen.baw.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selrefen.baw.R;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;

import java.util.HashMap;

/**
 * 
 *  单纯只是用于分享图片的页面
 *
 */
public class ShareImage extends BaseActivity implements View.OnClickListener,PlatformActionListener{
	/**
	 * Each of these fields is set by initData only when the Intent carries the matching extra;
	 * otherwise it stays null.
	 */
	private String desc;			//描述内容
	private	String siteUrl;			//分享跳转的url，原url
	private String imagePath;		//要分享的图片的本地路径，
	private String imgUrl;			//图片的网络地址
	private String type;			//分享的分类
	private String title;			//内容标题
			
	/**
	 * Preview of the shared image; initData writes into it, so initView must have assigned it
	 * first.
	 */
	private ImageView share_main_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_image);
		// This order matters: initData decodes into share_main_content, which is null until
		// initView has found it.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Every button and share row gets this activity as its click listener, so onClick tells them
	 * apart by view ID.
	 */
	private void initView(){
		// 返回按钮 
		ImageButton head_left = (ImageButton) findViewById(R.id.head_left);
		head_left.setOnClickListener(this);
		TextView head_left_text = (TextView) findViewById(R.id.head_left_text);
		head_left_text.setOnClickListener(this);

		ImageButton head_right = (ImageButton) findViewById(R.id.head_right);
		head_right.setOnClickListener(this);
		
		share_main_content=(ImageView)findViewById(R.id.share_image_content);
		
		LinearLayout share_wxpy=(LinearLayout)findViewById(R.id.share_wxpy);                        //微信朋友
		share_wxpy.setOnClickListener(this);
		LinearLayout share_pyq=(LinearLayout)findViewById(R.id.share_pyq);							//朋友圈
		share_pyq.setOnClickListener(this);
		LinearLayout share_wxsc=(LinearLayout)findViewById(R.id.share_wxsc);						//微信收藏
		share_wxsc.setOnClickListener(this);
		LinearLayout share_mail=(LinearLayout)findViewById(R.id.share_mail);						//邮箱
		share_mail.setOnClickListener(this);
		LinearLayout share_sinaweibo=(LinearLayout)findViewById(R.id.share_sinaweibo);				//新浪微博
		share_sinaweibo.setOnClickListener(this);
		LinearLayout share_qq=(LinearLayout)findViewById(R.id.share_qq);							//QQ
		share_qq.setOnClickListener(this);
		LinearLayout share_qzone=(LinearLayout)findViewById(R.id.share_qzone);						//Qzone
		share_qzone.setOnClickListener(this);
	}
	
	/**
	 * The extras "type", "siteUrl", "title", "desc", "imgUrl" and "imgPath" fill the fields of the
	 * same meaning; a missing extra leaves its field untouched.
	 */
	private void initData(){
		Intent intent=getIntent();
		if(intent.hasExtra("type")){
			type=intent.getStringExtra("type");
		}
		if(intent.hasExtra("siteUrl")){
			siteUrl=intent.getStringExtra("siteUrl");
		}
		if(intent.hasExtra("title")){
			title=intent.getStringExtra("title");
		}
		if(intent.hasExtra("desc")){
			desc=intent.getStringExtra("desc");
		}
		if(intent.hasExtra("imgUrl")){
			imgUrl=intent.getStringExtra("imgUrl");
		}
		if(intent.hasExtra("imgPath")){
			imagePath=intent.getStringExtra("imgPath");
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
			// and then the preview is simply left empty.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			share_main_content.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 按比例缩放图片，使其不超出给定的宽高
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// A null bitmap is returned unchanged, as null.
		if (bitmap != null) {
		    int w = bitmap.getWidth();
		    int h = bitmap.getHeight();
		    Matrix matrix = new Matrix();
		    float scaleWidth = ((float) width / w);
		    float scaleHeight = ((float) height / h);
		    //取宽高比例小的作为比例系数，这样长宽都不会超出限制。
		    if(scaleWidth<scaleHeight)
		    	matrix.postScale(scaleWidth, scaleWidth);
		    else
		    	matrix.postScale(scaleHeight, scaleHeight);
		    // The final argument true turns on filtering, so the scaled pixels are smoothed.
		    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
		}
	    return bitmap;
	}

	@Override
	public void onClick(View v) {
		// Header back taps close the page; each platform row first records a "SharePage" event,
		// then shares to the platform named by that SDK class's NAME constant.
		switch(v.getId()){
		case R.id.head_left:
		case R.id.head_left_text:
			finish();
			break;
		case R.id.share_wxpy:
			StatWrapper.onEvent(this,  "SharePage",  "onPicWXPY--图片分享微信朋友");
			startShare(Wechat.NAME);
			break;
		case R.id.share_pyq:
			StatWrapper.onEvent(this,  "SharePage",  "onPicPYQ--图片分享朋友圈");
			startShare(WechatMoments.NAME);
			break;
		case R.id.share_wxsc:
			StatWrapper.onEvent(this,  "SharePage",  "onPicWXSC--图片分享微信收藏");
			startShare(WechatFavorite.NAME);
			break;
		case R.id.share_mail:
			StatWrapper.onEvent(this,  "SharePage",  "onPicMail--图片分享邮件");
			startShare(Email.NAME);
			break;
		case R.id.share_sinaweibo:
			StatWrapper.onEvent(this,  "SharePage",  "onPicWeibo--图片分享新浪微博");
			startShare(SinaWeibo.NAME);
			break;
		case R.id.share_qq:
			StatWrapper.onEvent(this,  "SharePage",  "onPicQQ--图片分享到QQ");
			startShare(QQ.NAME);
			break;
		case R.id.share_qzone:
			StatWrapper.onEvent(this,  "SharePage",  "onPicQZone--图片分享QQ空间");
			startShare(QZone.NAME);
			break;
		}
	}
	
	/**
	 * Sends the text desc and the local image at imagePath; the title falls back to a fixed
	 * default when none was passed in.
	 */
	private void startShare(String platform){
		OnekeyShare oks_share = new OnekeyShare();
		oks_share.setText(desc);
		oks_share.setImagePath(imagePath);
		oks_share.setSiteUrl("");
		
		// This test covers both a null and an empty title; both branches use the same title URL.
		if(StringUtils.isNullOrEmpty(title)){		// 为空
			oks_share.setTitle("分享");
			oks_share.setTitleUrl("http://www.fundshare.example");
		}else{
			oks_share.setTitle(title);
			oks_share.setTitleUrl("http://www.fundshare.example");			// 设置路径
		}
		
		oks_share.setUrl("");			//设置链接。
		oks_share.setCallback(this); 	//回调设置
		// Restricting to one platform makes OnekeyShare go straight to that platform instead of
		// its chooser.
		oks_share.setPlatform(platform);
		oks_share.show(this);
		
		// The page closes as soon as the share is started, so the user returns to the previous
		// screen rather than this preview.
		finish();		// 启动分享之后，就直接返回了，
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Each outcome logs under its own tag (shareError, shareSuccess, shareCancel) with the
		// platform name; no UI feedback is given.
		Log.v("shareError", "Android_" + platform.getName() +","+throwable.toString());
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		Log.v("shareSuccess", "Android_" + platform.getName() +","+result.toString());
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.v("shareCancel", "Android_" + platform.getName() +",");
	}

	
}
