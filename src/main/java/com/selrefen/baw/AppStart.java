/*
 * Shows the launch splash screen, with or without an ad, then opens the Login activity. onCreate
 * stores any deep-link "data" query parameter or "url" extra in AppContext, registers a receiver
 * for the "PopupWeb" broadcast, inflates the start layout and fades it in over 3 s with an ad or 1
 * s without. The end of the fade calls redirectTo. The shared logined flag decides whether
 * redirectTo actually opens Login: tapping the ad or skip sets it, and the broadcast clears it
 * before redirecting. A handler tick counts down the skip label once per second.
 */
package com.selrefen.baw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.PopupWeb;
import com.selrefen.baw.utils.FileUtils;
import com.selrefen.baw.utils.StatWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class AppStart extends Activity {

    private static final String TAG = "AppStart";
    AlphaAnimation alphaAnimation;

    /**
     * Set once the user taps the ad or skip. While it is true, redirectTo does nothing, so the end
     * of the fade cannot open Login a second time or over the ad page.
     */
    boolean logined = false;
    TextView jumpText;
    /**
     * Seconds shown on the skip label. Each handler message lowers it by one before it is shown,
     * so the label reads 2, 1 and 0 after one, two and three seconds; the fourth tick takes it to
     * -1 and stops the countdown.
     */
    int jumpCount = 3;

    private final Timer timer = new Timer();
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendMessage(new Message());
        }
    };

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends a tick and reschedules itself one second later, so ticks keep coming until
            // handleMessage removes it.
            mHandler.sendEmptyMessage(1);
            mHandler.postDelayed(this, 1000);
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            jumpCount--;

            if (jumpCount < 0) {
                // Reached on the fourth tick. This removes the runnable that was already posted
                // again, so ticks stop and the label keeps its last "0s" text.
                mHandler.removeCallbacks(mRunnable);
            } else {
                jumpText.setText("跳过" + jumpCount + "s");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        intent.getScheme();
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            Log.v(TAG, "host:" + host);
            String dataString = intent.getDataString();
            Log.v(TAG, "dataString:" + dataString);
            String dataParam = uri.getQueryParameter("data");
            Log.v(TAG, "dataParam:" + dataParam);
            // The query parameter is stored first, so a "url" extra below overwrites it when both
            // are present.
            AppContext.setAPIAction(dataParam);
        }

        if (intent.hasExtra("url")) {
            AppContext.setAPIAction(intent.getStringExtra("url"));
        }

        // Registered before the early-finish check, so onDestroy, which always unregisters, has a
        // matching registration even when the activity finishes straight away.
        registerReceiver(this.broadcastReceiver, new IntentFilter("PopupWeb"));

        if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            //  so just quietly finish and go away, dropping the user back into the activity
            //  at the top of the stack (ie: the last state of this task)
            final Intent mainIntent = getIntent();
            final String action = mainIntent.getAction();
            // Only a plain launcher start is dropped here; a non-root start with a deep link or
            // another action goes on and shows the splash.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        View view = View.inflate(this, R.layout.start, null);

        LinearLayout wellcome = (LinearLayout) view.findViewById(R.id.app_start_view);
        jumpText = (TextView) view.findViewById(R.id.jumpText);

        // FileUtils decides from the app context whether to show the ad and is given the welcome
        // layout. The result chooses both the ad click handlers and the fade length.
        boolean hasAD = check(wellcome);

        setContentView(view);

        alphaAnimation = new AlphaAnimation(0.3f, 1.0f);

        if (hasAD) {
            // 设置有广告栏时的相应事件
            wellcome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatWrapper.onEvent(AppStart.this, "AppStartPage", "onClick--点击");

                    String adUrl = FileUtils.GetAppADURL(AppStart.this);
                    if (!adUrl.isEmpty()) {
                        // Set before the ad page opens, so the pending fade end leaves this screen
                        // in place; the PopupWeb broadcast later clears it and redirects.
                        logined = true;
                        Intent intent = new Intent(AppStart.this, PopupWeb.class);
                        intent.putExtra("url", adUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppStart.this.startActivity(intent);
                    }
                }
            });

            LinearLayout app_start_ad = (LinearLayout) view.findViewById(R.id.app_start_ad);
            // 设置显示广告布局
            app_start_ad.setVisibility(View.VISIBLE);
            app_start_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatWrapper.onEvent(AppStart.this, "AppStartPage", "onCancel--跳过");
                    // redirectTo runs while logined is still false, so Login opens. Setting the
                    // flag afterwards stops the fade end from opening Login again.
                    redirectTo();
                    logined = true;
                }
            });

            // 停留3秒
            alphaAnimation.setDuration(3000);
        } else {
            alphaAnimation.setDuration(1000);
        }

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        view.startAnimation(alphaAnimation);

        // The first countdown tick comes one second after creation, whatever the fade length is.
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        timer.cancel();
        unregisterReceiver(this.broadcastReceiver);
    }

    private boolean check(LinearLayout wellcome) {
        return FileUtils.isShowAppAD(this, (AppContext) getApplication(), wellcome);
    }

    private void redirectTo() {
        // Opens Login and closes the splash only while logined is false. A caller that must force
        // the redirect clears the flag first, as the receiver does.
        if (!logined) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context,
                              Intent intent) {
            // The flag is cleared first because an earlier ad tap set it, and redirectTo would
            // otherwise do nothing.
            logined = false;
            redirectTo();
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        statOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        statOnPause();
    }

    /**
     * Resume and pause are passed to StatWrapper through these protected methods, so a subclass
     * can override the reporting.
     */
    protected void statOnResume() {
        StatWrapper.onResume(this);
    }

    protected void statOnPause() {
        StatWrapper.onPause(this);
    }
}
