/*
 * Takes the sign-up fields from RegisterMain, requests a verification code for the phone, and
 * submits that code with the fields to complete registration. Network calls run on worker threads
 * and report through mHandler. Message 2 broadcasts a finish intent that closes RegisterMain and
 * then closes this screen; message 3 shows a dialog with the server or error text. After the first
 * reply to a send request, a one-second Runnable counts timeout down and posts message 1. Message
 * 1 swaps the countdown label for the re-request button once the count reaches zero and enables
 * submit for a valid code. canReget and isFirst decide when SMS and voice requests may be
 * repeated.
 */
package com.selrefen.baw.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.bean.RegisterResultInfo;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;

import java.io.IOException;

public class RegisterVerifyCode extends BaseActivity {
	/**
	 * Broadcast action shared with RegisterMain's receiver; the broadcast carries finish=true to
	 * close that screen.
	 */
	public static final String Action = "RegisterVerifyCode";
	private ImageView imgBack;
	private TextView textViewBack;
	private TextView txtTitle;
	private TextView register_phone;
	private EditText register_verifycode;
	private Button register_reget;
	private Button register_regettime;
	private TextView register_voiceverifycode;
	private Button register_commit;

	/**
	 * Set by checkInputInfo; submit clicks are ignored while this is false.
	 */
	private boolean canCommit = false;
	/**
	 * Becomes true once the countdown reaches zero, and is cleared again when a send request
	 * returns status 1.
	 */
	private boolean canReget = false;
	/**
	 * Guards against posting the countdown Runnable twice, which would make it tick twice per
	 * second.
	 */
	private boolean canRetime = false;
	/**
	 * Seconds left before a new code may be requested; a positive duration from the server
	 * replaces this value.
	 */
	private int timeout = 30;
	/**
	 * Lets the voice-code link work once before the countdown ends.
	 */
	private boolean isFirst = true;

	private String phone;
	private String password;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_verifycode);
		initView();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.setting_head_back_img);
		textViewBack = (TextView) findViewById(R.id.setting_head_back_tv);
		imgBack.setOnClickListener(clickListener);
		textViewBack.setOnClickListener(clickListener);
		txtTitle = (TextView) findViewById(R.id.setting_head_title);
		txtTitle.setText("填写验证码");

		register_phone = (TextView) findViewById(R.id.register_phone);
		register_verifycode = (EditText) findViewById(R.id.register_verifycode);
		register_reget = (Button) findViewById(R.id.register_reget);
		register_reget.setOnClickListener(clickListener);
		register_regettime = (Button) findViewById(R.id.register_regettime);
		register_regettime.setOnClickListener(clickListener);
		register_voiceverifycode = (TextView) findViewById(R.id.register_voiceverifycode);
		register_voiceverifycode.setOnClickListener(clickListener);
		register_commit = (Button) findViewById(R.id.register_commit);
		register_commit.setOnClickListener(clickListener);

		Intent intent = getIntent();
		if (intent.hasExtra("phone")) {
			phone = intent.getStringExtra("phone");
			// Shown as xxx-xxxx-xxxx
			register_phone.setText(phone.substring(0, 3) + '-' + phone.substring(3, 7) + '-' + phone.substring(7, 11));
			// The SMS request starts as soon as the phone is known. The slicing above requires the
			// phone to have at least 11 characters.
			sendVerifyCode(1);
		}
		if (intent.hasExtra("password")) {
			password = intent.getStringExtra("password");
		}
		if (intent.hasExtra("name")) {
			name = intent.getStringExtra("name");
		}
	}

	/**
	 * Sends the entered code together with all the fields; status 1 posts message 2, and any other
	 * status posts message 3.
	 */
	private void checkVerifyCode() {
		new Thread() {
			public void run() {
				try {
					String code = register_verifycode.getText().toString();
					String params = String.format("op=reg&m=%s&p=%s&n=%s&diskid=%s&t=%d&code=%s", Uri.encode(phone),
							Uri.encode(password), Uri.encode(name), baseAppContext().getAppId(), System.currentTimeMillis() / 1000, code);
					try {
						Message msg = new Message();
						// Type 3 is the final registration call. A null result shows nothing; an
						// exception shows its message through message 3.
						RegisterResultInfo result = baseAppContext().Register(params, 3);
						if (result != null) {
							if (result.getStatus() == 1) {
								mHandler.sendEmptyMessage(2);
							} else {
								msg.what = 3;
								msg.obj = result.getMsg();
								mHandler.sendMessage(msg);
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(3, e.getMessage()));
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(3, AppException.network(e).getMessage()));
				}

			}
		}.start();
	}

	// type 1 requests an SMS code, any other type a voice call
	private void sendVerifyCode(final int type) {
		new Thread() {
			public void run() {
				try {
					String params = "";
					if (type == 1) {
						// The phone is inserted as is here, while checkVerifyCode encodes its
						// fields.
						params = String.format("op=sendcode&m=%s&diskid=%s&t=%d", phone, baseAppContext().getAppId(),
								System.currentTimeMillis() / 1000);
					} else {
						params = String.format("op=sendcall&m=%s&diskid=%s&t=%d", phone, baseAppContext().getAppId(),
								System.currentTimeMillis() / 1000);
					}

					try {
						// The request type passed on is the same 1 or 2 that chose the op.
						RegisterResultInfo result = baseAppContext().Register(params, type);
						if (result != null) {
							// canRetime ensures the countdown loop is posted only once, even
							// across several send requests. Without a positive duration it counts
							// down from the current timeout.
							if (result.getDuration() > 0) {
								timeout = result.getDuration();
							}
							if (!canRetime) {
								canRetime = true;
								mHandler.postDelayed(mRunnable, 1000);
							}
							// Status 1 locks the re-request button; for a voice call, the server's
							// text is also shown in a dialog.
							if (result.getStatus() == 1) {
								canReget = false;
								if (type == 1) {
									mHandler.sendEmptyMessage(4);
								} else {
									Message msg = new Message();
									msg.what = 3;
									msg.obj = result.getMsg();
									mHandler.sendMessage(msg);
								}
							} else {
								// A failed request with no message shows nothing.
								if (!StringUtils.isNullOrEmpty(result.getMsg())) {
									Message msg = new Message();
									msg.what = 3;
									msg.obj = result.getMsg();
									mHandler.sendMessage(msg);
								}
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(3, e.getMessage()));
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(3, AppException.network(e).getMessage()));
				}

			}
		}.start();
	}

	// Shows the countdown until the code can be requested again
	private void changeRegetView() {
		// Example: starting from 30, the countdown label shows for 30 ticks; at 0 the re-request
		// button appears and canReget is set.
		if (timeout <= 0) {
			canReget = true;
			register_regettime.setVisibility(View.GONE);
			register_reget.setVisibility(View.VISIBLE);
			register_reget.setText(getResources().getString(R.string.register_reget));
			register_reget.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style));
		} else {
			register_regettime.setVisibility(View.VISIBLE);
			register_reget.setVisibility(View.GONE);
			register_regettime
					.setText(Html.fromHtml(String.format("<font color='#dd4b39'>%ss</font><font color='#9fa0a0'> 后重新获取</font>", timeout)));
		}
	}

	/**
	 * Empty text disables submit, and numeric text of at least 3 characters enables it. Shorter or
	 * non-numeric text leaves the previous state unchanged.
	 */
	private void checkInputInfo() {
		String verifycode = register_verifycode.getText().toString();
		if (StringUtils.isNullOrEmpty(verifycode)) {
			canCommit = false;
			register_commit.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_unbutton_style));
		} else if (StringUtils.isNumeric(verifycode) && verifycode.length() >= 3) {
			canCommit = true;
			register_commit.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style));
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					changeRegetView();
					checkInputInfo();
					break;
				case 2:
					Intent intent = new Intent(RegisterVerifyCode.Action);
					// Limiting the broadcast to this package lets RegisterMain's not-exported
					// receiver get it.
					intent.setPackage(getPackageName());
					intent.putExtra("finish", true);
					intent.putExtra("phone", phone);
					intent.putExtra("password", password);
					RegisterVerifyCode.this.sendBroadcast(intent);
					finish();
					break;
				case 3:
					new AlertDialog.Builder(RegisterVerifyCode.this).setTitle("验证码").setMessage((String) msg.obj)
							.setPositiveButton("确定", null).show();
					break;
			}
		}
	};

	Runnable mRunnable = new Runnable() {
		public void run() {
			// The count stops at -1: starting from 30, it reaches 0 after 30 ticks and settles at
			// -1 one tick later. Message 1 still fires every second.
			if (timeout >= 0) {
				timeout--;
			}
			mHandler.sendEmptyMessage(1);
			mHandler.postDelayed(mRunnable, 1000);
		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setting_head_back_img:
				case R.id.setting_head_back_tv:
					StatWrapper.onEvent(RegisterVerifyCode.this, "RegisterPage", "onRegisterBack5--验证码页返回注册页");
					finish();
					break;
				case R.id.register_commit:
					if (canCommit) {
						StatWrapper.onEvent(RegisterVerifyCode.this, "RegisterPage", "onRegisterCommitCode--提交验证码");
						checkVerifyCode();
					}
					break;
				case R.id.register_reget:
					// Allowed only after the countdown has ended.
					if (canReget) {
						StatWrapper.onEvent(RegisterVerifyCode.this, "RegisterPage", "onRegisterResetCode--重新获取验证码");
						sendVerifyCode(1);
					}
					break;
				case R.id.register_voiceverifycode:
					// A voice request is allowed after the countdown ends, or once before it ends
					// through isFirst; either path uses up isFirst.
					if (canReget) {
						isFirst = false;
						StatWrapper.onEvent(RegisterVerifyCode.this, "RegisterPage", "onRegisterVoiceCode--获取语音验证码");
						sendVerifyCode(2);
					} else {
						if (isFirst) {
							isFirst = false;
							StatWrapper.onEvent(RegisterVerifyCode.this, "RegisterPage", "onRegisterVoiceCode--获取语音验证码");
							sendVerifyCode(2);
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown loop so it no longer posts to this screen after it closes.
		mHandler.removeCallbacks(mRunnable);

	}
}
