/*
 * Shows a single message-center entry parsed from the "MessageInfo" JSON extra: title, converted
 * creation time, content and a "more" link that opens the entry's Url through the global command
 * processor. A receiver for the "CloseMessageCenter" action is registered in onCreate and
 * unregistered in onDestroy. MessageCenterMain registers for the same action, so one broadcast
 * closes both screens.
 */
package com.selrefen.baw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.utils.TimeZoneUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterDetail extends SettingBase {
    /**
     * Broadcast action shared with MessageCenterMain; receiving it finishes every open instance of
     * either screen.
     */
    public static String Action = "CloseMessageCenter";
    /**
     * Set from the parsed JSON in initView and read by the click listener.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(MessageCenterDetail.Action);
        // Registered before the layout is set; the matching unregister is in onDestroy.
        registerReceiver(broadcastReceiver, filter);

        setContentView(R.layout.messagecenter_detail);
        super.initBaseView("消息详情","");
        initView();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MessageCenterDetail.Action)) {
                MessageCenterDetail.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * A missing or empty extra leaves the layout as inflated. A JSONException on any key stops
     * filling at that key; views set before it keep their values.
     */
    private void initView() {
        Intent intent = this.getIntent();
        String content = intent.getStringExtra("MessageInfo");
        if (!StringUtils.isEmpty(content)) {
            try {
                JSONObject obj = new JSONObject(content);
                TextView mc_title = (TextView)findViewById(R.id.mc_title);
                mc_title.setText(obj.getString("Title"));
                TextView mc_date = (TextView)findViewById(R.id.mc_date);
                // The JSON key is spelled "CreatTime"; the raw value goes through TimeZoneUtil
                // before display.
                mc_date.setText(TimeZoneUtil.CShrapDateToJavaStr(obj.getString("CreatTime")));
                TextView mc_content = (TextView)findViewById(R.id.mc_content);
                mc_content.setText(obj.getString("Content"));
                TextView mc_more = (TextView)findViewById(R.id.mc_more);
                mc_more.setOnClickListener(clickListener);
                mUrl = obj.getString("Url");
                mc_more.setText(Html.fromHtml("<font color='#dd4b39'>点击查看更多...</font>"));
                mc_more.setMovementMethod(LinkMovementMethod.getInstance());
                // With an empty Url the link is hidden, so its click handler cannot run.
                if (StringUtils.isEmpty(mUrl)) {
                    mc_more.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mc_more:
                    // A JSON null Url comes back from getString as the text "null", which the
                    // isEmpty check above does not hide, so it is skipped here.
                    if (!mUrl.equals("null")) {
                        Hashtable<String, String> params = new Hashtable<String, String>();
                        params.put("url", mUrl);
                        baseAppContext().getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web,params,baseAppContext());
                    }
                    break;

            }
        }
    };
}
