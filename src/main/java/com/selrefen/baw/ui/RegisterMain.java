/*
 * Collects phone, password and name for a new account and submits them for a server-side check
 * before moving on to the verification-code screen. A one-second Runnable posts message 1 to
 * mHandler, which enables the register button once all three fields are non-blank. Pressing the
 * button stops that loop and runs checkRegisterInfo on a worker thread. The worker reports back
 * through mHandler: message 2 opens RegisterVerifyCode with the trimmed fields, and message 3
 * shows the error and restarts the loop. A receiver for RegisterVerifyCode.Action closes this
 * screen when that later screen broadcasts a finish flag.
 */
package com.selrefen.baw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.bean.RegisterResultInfo;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.LoadingDialog;

import java.io.IOException;

public class RegisterMain extends BaseActivity {
	private ImageView imgBack;
	private TextView textViewBack;
	private TextView txtTitle;
	private EditText register_phone;
	private EditText register_password;
	private EditText register_name;
	private CheckBox register_viewpwd;
	private Button register_btn;
	private ImageView register_hint_icon;
	private TextView register_hint_text;

	/**
	 * Gate for the register button: set by checkInputInfo when all fields are filled, and cleared
	 * by showErrorInfo whenever an error is shown.
	 */
	private boolean canRegister = false;
	/**
	 * These three are written by both the worker thread in checkRegisterInfo and the UI-thread
	 * handlers; each writer overwrites them from the current field text.
	 */
	private String phone;
	private String password;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);

		// Registered before initView so that a finish broadcast from RegisterVerifyCode can close
		// this screen; onDestroy unregisters it.
		IntentFilter finishFilter = new IntentFilter(RegisterVerifyCode.Action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Not exported: only this app's own broadcast reaches it.
			registerReceiver(broadcastReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33 a signature permission keeps other apps out.
			registerReceiver(broadcastReceiver, finishFilter,
					com.selrefen.baw.Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		initView();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.setting_head_back_img);
		textViewBack = (TextView) findViewById(R.id.setting_head_back_tv);
		imgBack.setOnClickListener(clickListener);
		textViewBack.setOnClickListener(clickListener);
		txtTitle = (TextView) findViewById(R.id.setting_head_title);
		txtTitle.setText("注册");
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_password = (EditText) findViewById(R.id.register_password);
		register_name = (EditText) findViewById(R.id.register_name);
		register_viewpwd = (CheckBox) findViewById(R.id.register_viewpwd);
		register_viewpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StatWrapper.onEvent(RegisterMain.this, "RegisterPage", "onRegisterShowPwd--查看密码");
					register_viewpwd.setButtonDrawable(R.drawable.register_showpwd);
					// The visible-password variation on its own shows the typed characters.
					register_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					StatWrapper.onEvent(RegisterMain.this, "RegisterPage", "onRegisterShowPwd--隐藏密码");
					register_viewpwd.setButtonDrawable(R.drawable.register_hintpwd);
					// The class and variation flags are separate bits, so adding them is the same
					// as OR-ing them, which restores a masked text field.
					register_password.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(clickListener);

		register_hint_icon = (ImageView) findViewById(R.id.register_hint_icon);
		register_hint_text = (TextView) findViewById(R.id.register_hint_text);

		// Starts with the hint hidden, then begins the one-second polling that drives
		// checkInputInfo.
		showErrorInfo("");
		mHandler.postDelayed(mRunnable, 1000);
	}

	/**
	 * Runs the server check off the UI thread and hands the outcome to mHandler as message 2
	 * (status 1) or message 3 (any other status, or an exception's text).
	 */
	private void checkRegisterInfo() {
		// The worker dismisses this dialog once Register returns or throws.
		final LoadingDialog loadingDialog = new LoadingDialog(RegisterMain.this);
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				// Uses the raw field text here, while message 2 later passes trimmed values to the
				// next screen.
				phone = register_phone.getText().toString();
				password = register_password.getText().toString();
				name = register_name.getText().toString();
				try {
					// t is Unix seconds, so 1700000000123 ms becomes 1700000000. Field values are
					// encoded, so '&' or '=' in them stays part of the value.
					String params = String.format("op=check&m=%s&p=%s&n=%s&diskid=%s&t=%d", Uri.encode(phone),
							Uri.encode(password), Uri.encode(name), baseAppContext().getAppId(), System.currentTimeMillis() / 1000);
					// Request type 0 is the account check; a status of 1 means the data was
					// accepted.
					RegisterResultInfo result = baseAppContext().Register(params, 0);
					loadingDialog.dismiss();
					if (result.getStatus() == 1) {
						mHandler.sendEmptyMessage(2);
					} else {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = result.getMsg();
						mHandler.sendMessage(msg);
					}
				} catch (AppException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(3, e.getMessage()));
				} catch (IOException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
					// I/O failures are wrapped as a network AppException, so the user sees the
					// same kind of message as for other errors.
					mHandler.sendMessage(mHandler.obtainMessage(3, AppException.network(e).getMessage()));
				}
			}
		}.start();

	}

	// Enables the register button once phone, password and name are all filled in
	private void checkInputInfo() {
		boolean isPhone = false;
		boolean isPassword = false;
		boolean isName = false;

		String phone = register_phone.getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(phone))
			isPhone = true;
		String password = register_password.getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(password))
			isPassword = true;
		String name = register_name.getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(name))
			isName = true;

		// Nothing here resets canRegister; once set, it stays true until showErrorInfo clears it.
		// Whitespace-only input counts as empty because of the trim.
		if (isName && isPassword && isPhone) {
			canRegister = true;
			register_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style));
		}
	}

	/**
	 * A null or empty message hides the hint. Any other text shows it and clears canRegister. For
	 * example, if an error appears while all three fields are still filled, the next poll about
	 * one second later sets canRegister again.
	 */
	private void showErrorInfo(String errinfo) {
		if (StringUtils.isNullOrEmpty(errinfo)) {
			register_hint_icon.setVisibility(View.GONE);
			register_hint_text.setVisibility(View.GONE);
		} else {
			canRegister = false;
			register_hint_text.setText(errinfo);
			register_hint_icon.setVisibility(View.VISIBLE);
			register_hint_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created on the activity's thread, so worker threads only post messages here and all view
	 * changes happen on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					checkInputInfo();
					break;
				case 2:
					showErrorInfo("");

					// Trims here so that surrounding spaces are not passed to RegisterVerifyCode,
					// which slices the phone by character position.
					phone = register_phone.getText().toString().trim();
					password = register_password.getText().toString().trim();
					name = register_name.getText().toString().trim();

					Intent intent = new Intent(RegisterMain.this, RegisterVerifyCode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("phone", phone);
					intent.putExtra("password", password);
					intent.putExtra("name", name);
					startActivity(intent);
					break;
				case 3:
					showErrorInfo((String) msg.obj);
					// The polling loop was stopped when the button was pressed; restarting it here
					// lets checkInputInfo re-enable the button after an error. The success path
					// does not restart it.
					mHandler.postDelayed(mRunnable, 1000);
					break;
			}
		}
	};

	// Re-checks the input fields every second
	Runnable mRunnable = new Runnable() {
		// Reposts itself, so the loop runs until removeCallbacks is called in the button handler
		// or in onDestroy.
		public void run() {
			mHandler.sendEmptyMessage(1);
			mHandler.postDelayed(mRunnable, 1000);
		}

	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Closes this screen only for this action with finish set to true; the phone and
			// password extras sent along with it are not read here.
			if (intent.getAction().equals(RegisterVerifyCode.Action) && intent != null
					&& intent.hasExtra("finish")) {
				if (intent.getBooleanExtra("finish", false)) {
					finish();
				}
			}
		}

	};


	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setting_head_back_img:
				case R.id.setting_head_back_tv:
					// Every branch finishes the activity; they differ only in which analytics
					// event records how much had been entered.
					phone = register_phone.getText().toString().trim();
					password = register_password.getText().toString().trim();
					name = register_name.getText().toString().trim();

					if (StringUtils.isNullOrEmpty(phone)) {
						StatWrapper.onEvent(RegisterMain.this, "RegisterPage", "onRegisterBack1--无手机号返回");
						finish();
					} else if (StringUtils.isNullOrEmpty(password)) {
						StatWrapper.onEvent(RegisterMain.this, "RegisterPage", "onRegisterBack2--无密码返回");
						finish();
					} else if (StringUtils.isNullOrEmpty(name)) {
						StatWrapper.onEvent(RegisterMain.this, "RegisterPage", "onRegisterBack3--无姓名返回");
						finish();
					} else {
						StatWrapper.onEvent(RegisterMain.this, "RegisterPage", "onRegisterBack4--信息全返回登录界面");
						finish();
					}
					break;
				case R.id.register_btn:
					// Clicks are ignored until checkInputInfo has enabled registering. Removing
					// the poll pauses checkInputInfo while the request runs.
					if (canRegister) {
						StatWrapper.onEvent(RegisterMain.this, "RegisterPage", "onRegisterAction--注册");
						mHandler.removeCallbacks(mRunnable);
						checkRegisterInfo();
					}
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both calls pair with setup in onCreate and initView, so that neither the polling
		// callback nor the receiver outlives the activity.
		mHandler.removeCallbacks(mRunnable);
		unregisterReceiver(broadcastReceiver);
	}

}
