/*
 * Shows a gesture-password screen that either sets up a new pattern or checks the stored one,
 * chosen by whether the disk cache holds a pattern under a per-user key. onCreate reads and parses
 * that stored pattern into mGestures. initView then hands mGestures to the GestureLockViewGroup as
 * its answer and installs the listener. In setup, a first gesture of four or more points becomes
 * the answer, and a matching second gesture is saved. In checking, a match either runs the pending
 * gesture action or, for a reset action, turns the same screen into setup; the two text links
 * below the grid clear the stored pattern and log out.
 */
package com.selrefen.baw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.api.ApiClient;
import com.selrefen.baw.bean.UserInfo;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.utils.TradeUtils;
import com.selrefen.baw.widget.GestureLockViewGroup;
import com.selrefen.baw.widget.RoundedImageView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class GestureLockMain extends SettingBase {
	private FrameLayout gesturelockmain_userface = null;
	private RoundedImageView gesturelockmain_userface_photo = null;
	private TextView gesturelockmain_title = null;

	private TextView gesturelockmain_reset = null;
	private LinearLayout gesturelockmain_content = null;
	private TextView gesturelockmain_forgetpwd = null;
	private TextView gesturelockmain_relogin = null;
	private GestureLockViewGroup mGestureLockViewGroup;
	/**
	 * Holds the stored text while checking; after a first setup gesture it holds that gesture's
	 * List.toString form, such as "[1, 5, 9, 6]", which is what gets saved.
	 */
	private String mGesturePwd = "";
	/**
	 * Empty means setup mode and non-empty means checking; the listener branches on this length,
	 * so it must match the answer given to the view group.
	 */
	private int[] mGestures;
	private String mGesturePwdKey = "";
	/**
	 * Attempts left while checking, lowered on each failed match; the same starting value is
	 * passed to the view group as its mismatch boundary.
	 */
	private int mTryTimes = 3;

	/**
	 * Set after a successful check so onUnmatchedExceedBoundary closes the screen without the
	 * error toast.
	 */
	private boolean mMatched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gesturelock_main);

		super.initBaseView("手势密码", null);
		try {
			// The key includes the internal user ID, so each account keeps its own pattern.
			mGesturePwdKey = "gesturepwd"+baseAppContext().getContextInfo().getInternalUserID();
			mGesturePwd = baseAppContext().getDiskCache(mGesturePwdKey);
			// A missing or empty entry starts setup with no answer.
			if (StringUtils.isNullOrEmpty(mGesturePwd)){
				mGestures = new int[0];
			}else {
				super.initBaseView("手势确认", null);
				// The stored text is the List.toString output written by the listener: "[1, 5, 9,
				// 6]" loses its brackets, splits into "1", " 5", " 9", " 6", and after trim and
				// parseInt becomes {1, 5, 9, 6}.
				mGesturePwd = mGesturePwd.replace("[", "");
				mGesturePwd = mGesturePwd.replace("]", "");
				String[] pwds = mGesturePwd.split(",");
				mGestures = new int[pwds.length];
				for (int i = 0; i < pwds.length; i++) {
					mGestures[i] = Integer.parseInt(pwds[i].trim());
				}
			}
		} catch (IOException e) {
			// A failed cache read is handled like having no pattern, so the user is sent to setup.
			mGestures = new int[0];
		}
		
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void initView() {
		gesturelockmain_userface = (FrameLayout)findViewById(R.id.gesturelockmain_userface);
		gesturelockmain_userface_photo = (RoundedImageView)findViewById(R.id.gesturelockmain_userface_photo);

		gesturelockmain_title = (TextView)findViewById(R.id.gesturelockmain_title);
		gesturelockmain_reset = (TextView)findViewById(R.id.gesturelockmain_reset);
		gesturelockmain_content = (LinearLayout)findViewById(R.id.gesturelockmain_content);
		gesturelockmain_forgetpwd= (TextView)findViewById(R.id.gesturelockmain_forgetpwd);
		gesturelockmain_relogin = (TextView)findViewById(R.id.gesturelockmain_relogin);
		// Only when checking: show the user face and the two links, and hide the reset link and
		// logo that setup uses.
		if (mGestures.length>0){
			gesturelockmain_userface.setVisibility(View.VISIBLE);
			gesturelockmain_content.setVisibility(View.VISIBLE);

			LoadUserFace();

			gesturelockmain_reset.setVisibility(View.GONE);
			ImageView gesturelockmain_logo = (ImageView)findViewById(R.id.gesturelockmain_logo);
			gesturelockmain_logo.setVisibility(View.GONE);
		}


		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesturelockmain_map);
		mGestureLockViewGroup.setAnswer(mGestures);
		mGestureLockViewGroup.setUnMatchExceedBoundary(mTryTimes);
		mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
			@Override
			public void onBlockSelected(int cId) {
			}

			@Override
			public void onGestureEvent(boolean matched) {
				// Setup mode; here matched means the second gesture repeated the answer set in
				// onFirstGesture.
				if (mGestures.length==0){
					if (matched){
						UIHelper.ToastMessage(GestureLockMain.this,"设置成功，请记住您的秘密");


						try {
							// Saves the bracketed string from onFirstGesture, which onCreate
							// parses back on the next visit.
							baseAppContext().setDiskCache(mGesturePwdKey, mGesturePwd);
						} catch (IOException e) {
							e.printStackTrace();
						}

						// After a forced relogin, clear both flags and the pending action; because
						// this runs before onStartAction, that call then finds no action and opens
						// no page.
						if (baseAppContext().getRelogin_DelPwd() || baseAppContext().getRelogin_DelAct()){
							baseAppContext().setRelogin_DelAct(false);
							baseAppContext().setRelogin_DelPwd(false);
							baseAppContext().setGesture_action(ConstValue.enumGesture_Action_None);
						}
						onStartAction();

						// Overwrites the 0 written by onStartAction with a time one second earlier
						// than long_Gesture_LeaveTime before now.
						baseAppContext().setGesture_time(System.currentTimeMillis() - ConstValue.long_Gesture_LeaveTime - 1000);

						finish();
					}else{
						UIHelper.ToastMessage(GestureLockMain.this,"设置失败，请重新设置");
						// Clears the first gesture so setup begins again; mGestures is still
						// empty, so later events stay in the setup branch.
						mGestureLockViewGroup.setAnswer(new int[0]);
						mGestureLockViewGroup.reset();
					}
				}else {
					if (matched){
						mMatched = true;
						UIHelper.ToastMessage(GestureLockMain.this,"密码正确!");
						// A reset request: the old pattern is proven, so the screen switches to
						// setup by emptying mGestures and the answer and restoring the setup
						// layout, with the boundary set back to 3.
						if (baseAppContext().getGesture_action() == ConstValue.enumGesture_Action_ResetGesturePwd){
							gesturelockmain_userface.setVisibility(View.GONE);
							gesturelockmain_content.setVisibility(View.GONE);

							gesturelockmain_reset.setVisibility(View.VISIBLE);
							ImageView gesturelockmain_logo = (ImageView)findViewById(R.id.gesturelockmain_logo);
							gesturelockmain_logo.setVisibility(View.VISIBLE);
							gesturelockmain_title.setText("请设置新的手势密码");

							mGestures = new int[0];
							baseAppContext().setGesture_action(ConstValue.enumGesture_Action_None);
							mGestureLockViewGroup.setAnswer(mGestures);
							mGestureLockViewGroup.setUnMatchExceedBoundary(3);
							mGestureLockViewGroup.reset();
						}else {
							// onStartAction reads the pending action, so it must run before the
							// action is cleared on the next line.
							onStartAction();
							baseAppContext().setGesture_action(ConstValue.enumGesture_Action_None);
							finish();
						}
					}else{
						// Starting from 3, the first miss leaves 2 and shows "2 tries left"; when
						// the count reaches 0, no toast is shown here.
						mTryTimes --;
						if (mTryTimes>0){
							UIHelper.ToastMessage(GestureLockMain.this,String.format("密码错误，还可以尝试%d次", mTryTimes));
						}
						gesturelockmain_title.setText("请再次输入手势密码");
						mGestureLockViewGroup.reset();
					}
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {
				// Ends the screen whenever the view group reports the mismatch boundary; the error
				// toast is skipped if a match already happened.
				if (!mMatched){
					UIHelper.ToastMessage(GestureLockMain.this,"密码错误.");
				}

				finish();
			}

			@Override
			public void onFirstGesture(List<Integer> result) {
				// Fewer than four points is rejected and the answer stays as it was, so the user
				// simply draws again.
				if (result.size() >= 4) {
					UIHelper.ToastMessage(GestureLockMain.this,"请再设置一次手势密码");
					gesturelockmain_title.setText("请再设置一次手势密码");
					// toString gives the "[a, b, ...]" text that onCreate knows how to parse.
					mGesturePwd = result.toString();

					// Copies the first gesture into an int array so the view group can check the
					// confirming gesture against it.
					int[] answer = new int[result.size()];
					for (int i=0; i<=result.size()-1; i++ ) {
						answer[i] = result.get(i);
					}
					mGestureLockViewGroup.setAnswer(answer);
					mGestureLockViewGroup.reset();
				} else {
					UIHelper.ToastMessage(GestureLockMain.this,"手势密码至少4个点位，请重新输入");
				}
			}
		});

		gesturelockmain_reset.setOnClickListener(onClickListener);
		gesturelockmain_forgetpwd.setOnClickListener(onClickListener);
		gesturelockmain_relogin.setOnClickListener(onClickListener);
	}

	/**
	 * Turns the pending gesture action into a web address built from the internal user ID and
	 * opens it in the popup web module. Any other action leaves the address empty and opens
	 * nothing. Every call sets the gesture time to 0.
	 */
	private void onStartAction() {
		String url = "";
		if (baseAppContext().getGesture_action() == ConstValue.enumGesture_Action_CommisionCenter){
			String param1 = String.format("/Commission/Commindex.aspx?appType=1&cid=%d",baseAppContext().getContextInfo().getInternalUserID());
			url = baseAppContext().GetHttpsUrlWithServer("FundTrade",param1);


		}else if (baseAppContext().getGesture_action() == ConstValue.enumGesture_Action_BankCards){
			String param1 = String.format("/Beta.AuthMWeb/BankCard/BankCardList.aspx?cid=%d&apptype=1",baseAppContext().getContextInfo().getInternalUserID());
			url = baseAppContext().GetUrlWithServer("AuthMServer",param1);


		}else 	if (baseAppContext().getGesture_action() == ConstValue.enumGesture_Action_FundCenter){
			String param1 = String.format("/Asset/MyAsset.aspx?appType=1&wxInfo=%s", TradeUtils.getTradeUrlParams(baseAppContext().getContextInfo().getInternalUserID()));
			url = baseAppContext().GetHttpsUrlWithServer("FundTrade",param1);
		}

		if (!StringUtils.isNullOrEmpty(url)){
			Hashtable<String, String> hashtable = new Hashtable<>();
			hashtable.put("url", url);

			baseAppContext().getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, hashtable, this);
		}

		baseAppContext().setGesture_time(0);
	}

	/**
	 * Handles the three text links. Reset only clears the current answer. Forget and relogin both
	 * write an empty pattern, which onCreate reads as no pattern; they differ only in which
	 * relogin flag they set before logging out and opening Login.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.gesturelockmain_reset:
					UIHelper.ToastMessage(GestureLockMain.this,"请重新设置密码");
					mGestureLockViewGroup.setAnswer(new int[0]);
					mGestureLockViewGroup.reset();
					break;
				case R.id.gesturelockmain_forgetpwd:
				{
					try {
						// An empty value makes the next onCreate start setup for this user.
						baseAppContext().setDiskCache(mGesturePwdKey, "");
					} catch (IOException e) {
						e.printStackTrace();
					}

					baseAppContext().setRelogin_DelPwd(true);
					baseAppContext().Logout(GestureLockMain.this);

					Intent intent = new Intent(GestureLockMain.this, Login.class);
					GestureLockMain.this.startActivity(intent);
				}
				break;
				case R.id.gesturelockmain_relogin:
				{
					try {
						baseAppContext().setDiskCache(mGesturePwdKey, "");
					} catch (IOException e) {
						e.printStackTrace();
					}

					baseAppContext().setRelogin_DelAct(true);
					baseAppContext().Logout(GestureLockMain.this);

					Intent intent = new Intent(GestureLockMain.this, Login.class);
					GestureLockMain.this.startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * Fetches the user's info on a new thread and passes the result through a Handler made on the
	 * calling thread, so the views are changed on that thread. A failed fetch is sent with what =
	 * -1, and the handler ignores it. The title becomes the user name only when a photo is
	 * present.
	 */
	public void LoadUserFace() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					UserInfo user = (UserInfo) msg.obj;
					if (!StringUtils.isNullOrEmpty(user.getUserPhoto())) {
						UIHelper.showUserFace(gesturelockmain_userface_photo, user.getUserPhoto());
						gesturelockmain_title.setText(user.getUserName());
					}
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					UserInfo user =  ApiClient.GetUserInfoByID(baseAppContext());
					msg.what = 1;
					msg.obj = user;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
