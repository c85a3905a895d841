/*
 * Shows a timed slideshow of locally stored images as the background of a full-screen layout,
 * configured by a JSON string passed in the "newPersonData" intent extra. onCreate reads Duration,
 * Url and an optional Data array, then initView wires the close and tap handlers and posts
 * mRunnable after Duration milliseconds. Each run shows the image at mPosition, advances and
 * reposts itself until the array is used up. Tapping the background opens PopupWeb with Url when
 * it is set.
 */
package com.selrefen.baw.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrefen.baw.R;
import com.selrefen.baw.utils.StringUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPersonMain extends Activity {
	private String newPersonData;
	private JSONObject newPersonJson;
	private ImageView mImageView;
	private RelativeLayout mRelativeLayout;
	private int mDuration = 0;//图片显示间隔时间
	private int mPosition = 0;
	private JSONArray imageArray;
	private String mUrl = "";
	private String lastFileName = "";

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (imageArray != null && imageArray.length() > 0) {
				try {
					String imgUrl = imageArray.getJSONObject(mPosition)
							.getString("Image");
					// The local file name is the text after the last slash of the image URL, e.g.
					// "x/y/pic.png" gives "pic.png".
					String filename = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
					String fileDir = Environment.getExternalStorageDirectory()
							+ "/BAW/ShotImage";
					File imageFile = new File(fileDir, filename);
					// An entry whose file name matches the one already shown is skipped without
					// redrawing but still advances the position.
					if(lastFileName.equals(filename)){//如果与上次是一样的就不更新
						mPosition++;
						if (mPosition >= imageArray.length()) {
							mHandler.removeCallbacks(mRunnable);
						} else {
							mHandler.postDelayed(mRunnable, mDuration);
						}
					}else{
						// If the file is not on storage, nothing is reposted, so the slideshow
						// halts at that entry.
						if (imageFile.exists()) {
							mRelativeLayout
							.setBackgroundDrawable(Drawable.createFromPath(fileDir+"/"+filename));//将图片设为背景
							lastFileName = filename;
							mPosition++;
							if (mPosition >= imageArray.length()) {
								mHandler.removeCallbacks(mRunnable);
							} else {
								mHandler.postDelayed(mRunnable, mDuration);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newperson_main);
		Intent intent = getIntent();
		if (intent.hasExtra("newPersonData")) {
			newPersonData = intent.getStringExtra("newPersonData");
			try {
				newPersonJson = new JSONObject(newPersonData);
				// A missing Duration or Url throws JSONException and the activity finishes without
				// showing anything.
				mDuration = newPersonJson.getInt("Duration");
				mUrl = newPersonJson.getString("Url");
				if (newPersonJson.has("Data")) {
					imageArray = newPersonJson.getJSONArray("Data");
				}
				initView();
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mImageView = (ImageView) this.findViewById(R.id.iv_close);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removing the pending run first keeps it from changing the background after the
				// user closes the screen.
				mHandler.removeCallbacks(mRunnable);

				finish();
			}
		});

		mRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_main);
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!StringUtils.isNullOrEmpty(mUrl)){
					Intent intent = new Intent(NewPersonMain.this,PopupWeb.class);
					intent.putExtra("url", mUrl);
					// NEW_TASK flag is added so PopupWeb starts as its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});

		mHandler.postDelayed(mRunnable, mDuration);

	}
}
