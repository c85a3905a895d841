/*
 * Shows one message in a screen: when the intent has a "messageid" it is reported to the message
 * center manager, a non-empty "message" extra replaces the default title, and the editable field
 * shows the "content" extra or stays blank.
 */
package com.selrefen.baw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.api.MessageCenterManager;

public class MessageBox extends SettingBase {
    private LinearLayout msg_head_back;
    private TextView msg_head_title;
    private EditText msg_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_box);
        // Default title; it is replaced below only when the "message" extra is present and
        // non-empty.
        super.initBaseView("消息详情","");

        msg_content = (EditText)findViewById(R.id.msg_content);
        Intent intent = getIntent();
        if (intent.hasExtra("messageid")) {
            String msgid = intent.getStringExtra("messageid");
            // The second argument is null, so no callback handler is given for this report.
            MessageCenterManager.current().ReceivedMsg(msgid, null);
        }
        String message = intent.getStringExtra("message");
        if (message != null && !message.isEmpty()) {
            super.initBaseView(message, "");
        }
        // Cleared first so a missing or empty "content" extra leaves the field blank.
        msg_content.setText("");
        message = intent.getStringExtra("content");
        if (message != null && !message.isEmpty()) {
            msg_content.setText(message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
