/*
 * Lists message-center entries in three tabs, kind 0, 1 and 2, and drives everything through
 * mHandler. A delayed what 1 fetches page 1 of 20 for the current kind. What 2 shows a loading
 * dialog, and what 3 appends the "Data" rows of a JSON reply to mMessageList. What 5 switches tab
 * and what 6 finishes the screen. mHandler is passed to MessageCenterManager, so its replies run
 * through the same switch. Tapping a row marks it read locally and on the server, then opens its
 * Url or MessageCenterDetail. A CloseMessageCenter broadcast also finishes the screen.
 */
package com.selrefen.baw.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.api.MessageCenterManager;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.utils.TimeZoneUtil;
import com.selrefen.baw.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterMain extends SettingBase {
    /**
     * Reads mMessageList directly, so each list change must be followed by notifyDataSetChanged.
     */
    private MessageCenterMainAdapter listAdapter;
    /**
     * The last reply object delivered with what 3.
     */
    private JSONObject listData;
    /**
     * Cleared on every tab switch and appended to on each what 3 reply.
     */
    private ArrayList<MessageItem> mMessageList = new ArrayList<MessageItem>();
    private TextView msgcenter_public;
    private TextView msgcenter_product;
    private TextView msgcenter_trade;
    /**
     * Current tab: 0 public, 1 product, 2 trade, as mapped in clickListener. A row click checks it
     * to decide whether a Url opens directly.
     */
    private int kind = 0;
    /**
     * Created on the first what 2 and reused after that.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(MessageCenterDetail.Action);
        // Same action as MessageCenterDetail, so a single broadcast closes both screens.
        registerReceiver(broadcastReceiver, filter);

        setContentView(R.layout.messagecenter_main);
        super.initBaseView("消息中心","一键已读");
        initView();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MessageCenterDetail.Action)) {
                MessageCenterMain.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void DoSubmitClick(View v) {
        StatWrapper.onEvent(this, "MessageCenterPage", "onMsgReaded--一键已读");
        // No handler: its reply (what 1) would read as "load the current tab" and list every row
        // again. The server call gets an empty id. Locally, only items already loaded are
        // switched to State 1.
        MessageCenterManager.current().setMsgReaded("",null);
        for (int i=0; i<mMessageList.size(); i++) {
            MessageItem item = mMessageList.get(i);
            item.State = 1;
        }
        // Redraws the rows so each flag shows the read label.
        listAdapter.notifyDataSetChanged();
    }

    private void initView() {
        msgcenter_public = (TextView)findViewById(R.id.msgcenter_public);
        msgcenter_public.setOnClickListener(clickListener);
        msgcenter_product = (TextView)findViewById(R.id.msgcenter_product);
        msgcenter_product.setOnClickListener(clickListener);
        msgcenter_trade = (TextView)findViewById(R.id.msgcenter_trade);
        msgcenter_trade.setOnClickListener(clickListener);
        ListView listview = (ListView)findViewById(R.id.listview);
        listAdapter = new MessageCenterMainAdapter(getBaseContext());
        listview.setAdapter(listAdapter);
        listview.setOnItemClickListener(itemClickListener);
        // The first load is queued 1000 ms later as what 1, with kind still 0, so the public tab
        // loads first.
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessageDelayed(msg,1000);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // arg1 is the tab index; an id outside the three tabs keeps the default 0. The click
            // itself does nothing else: the what 5 branch of mHandler calls setViewStyle.
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = 0;
            switch (v.getId()) {
                case R.id.msgcenter_public:
                    msg.arg1 = 0;
                    break;
                case R.id.msgcenter_product:
                    msg.arg1 = 1;
                    break;
                case R.id.msgcenter_trade:
                    msg.arg1 = 2;
                    break;
            }
            mHandler.sendMessage(msg);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StatWrapper.onEvent(MessageCenterMain.this, "MessageCenterPage", "onMsgClicked--查看消息");
            // position indexes mMessageList directly, which holds because getCount returns its
            // size.
            MessageItem item = mMessageList.get(position);
            // Marked read locally before the server call at the end of this method.
            item.State = 1;
            listAdapter.notifyDataSetChanged();
            try {
                // Re-parses the stored row. If Content or Url is absent, getString throws and no
                // screen opens, but setMsgReaded below still runs.
                JSONObject obj = new JSONObject(item.jsonString);
                String content = obj.getString("Content");
                String url = obj.getString("Url");
                // Trade tab with a Url opens it whatever the content. Other tabs open the Url only
                // when Content is empty. Everything else opens the detail screen. Example: kind 1
                // with Content "hi" and a non-empty Url opens MessageCenterDetail.
                if (kind == 2 && !StringUtils.isNullOrEmpty(url)) {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("url", url);
                    baseAppContext().getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, params, baseAppContext());
                    if (url.toLowerCase().startsWith("api://")) {
                        mHandler.sendEmptyMessage(6);
                    }
                } else if (StringUtils.isNullOrEmpty(content) && !StringUtils.isNullOrEmpty(url)) {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("url", url);
                    baseAppContext().getContextInfo().getCmdProcesserGlobal().CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, params, baseAppContext());
                    if (url.toLowerCase().startsWith("api://")) {
                        mHandler.sendEmptyMessage(6);
                    }
                } else {
                    Intent intent = new Intent(MessageCenterMain.this, MessageCenterDetail.class);
                    // Needed because the activity is started from the base context, not from an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("MessageInfo",item.jsonString);
                    getBaseContext().startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The what 6 queued above is only handled after this listener returns, so mHandler is
            // still set here. Unlike DoSubmitClick, the handler is passed, so the reply runs
            // through handleMessage.
            MessageCenterManager.current().setMsgReaded(item.ID, mHandler);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * every branch runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Always page 1 with 20 items for the current kind.
                    MessageCenterManager.current().getMsgList(kind, 1, 20, mHandler);
                    break;
                case 2:
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(MessageCenterMain.this);
                    }
                    loadingDialog.show();
                    break;
                case 3:
                    // msg.obj is cast straight to JSONObject.
                    listData = (JSONObject)msg.obj;
                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }

                        // A null reply and a missing or JSON-null "Data" all skip loading. Rows
                        // are appended, not replaced; only setViewStyle clears the list.
                        if (listData != null && !listData.isNull("Data") && listData.has("Data")) {
                            JSONArray array = listData.getJSONArray("Data");
                            for (int i=0; i<array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                MessageItem messageItem = new MessageItem();
                                // Each field is copied only when its key is present and non-null,
                                // so absent ones keep their Java defaults (null or 0).
                                if (!obj.isNull("Content")) {
                                    messageItem.Content = obj.getString("Content");
                                }
                                if (!obj.isNull("CreatTime")) {
                                    messageItem.CreateTime = obj.getString("CreatTime");
                                }
                                if (!obj.isNull("Expired")) {
                                    messageItem.Expired = obj.getString("Expired");
                                }
                                if (!obj.isNull("ID")) {
                                    messageItem.ID = obj.getString("ID");
                                }
                                if (!obj.isNull("MType")) {
                                    // A non-numeric value makes getInt throw, which ends the loop;
                                    // rows added before it stay in mMessageList.
                                    messageItem.MType = obj.getInt("MType");
                                }
                                if (!obj.isNull("SendPType")) {
                                    messageItem.SendPType = obj.getInt("SendPType");
                                }
                                if (!obj.isNull("State")) {
                                    messageItem.State = obj.getInt("State");
                                }
                                if (!obj.isNull("Title")) {
                                    messageItem.Title = obj.getString("Title");
                                }
                                if (!obj.isNull("Url")) {
                                    messageItem.Url = obj.getString("Url");
                                }
                                if (!obj.isNull("Kind")) {
                                    messageItem.Kind = obj.getInt("Kind");
                                }
                                // The whole row is kept as text for the click handler and the
                                // detail screen.
                                messageItem.jsonString = obj.toString();
                                mMessageList.add(messageItem);
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    setViewStyle(msg.arg1);
                    break;
                case 6:
                    mHandler = null;
                    finish();
                    break;
            }
        }
    };

    /**
     * setBackground needs API 16, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setViewStyle(int kind) {
        this.kind = kind;
        mMessageList.clear();
        msgcenter_public.setBackground(getResources().getDrawable(R.drawable.msgcenter_normal_style));
        msgcenter_public.setTextColor(getResources().getColor(R.color.search_result_color));
        msgcenter_product.setBackground(getResources().getDrawable(R.drawable.msgcenter_normal_style));
        msgcenter_product.setTextColor(getResources().getColor(R.color.search_result_color));
        msgcenter_trade.setBackground(getResources().getDrawable(R.drawable.msgcenter_normal_style));
        msgcenter_trade.setTextColor(getResources().getColor(R.color.search_result_color));
        if (kind == 0) {
            msgcenter_public.setBackground(getResources().getDrawable(R.drawable.msgcenter_select_style));
            msgcenter_public.setTextColor(getResources().getColor(R.color.friends_redcolor));
        } else if (kind == 1) {
            msgcenter_product.setBackground(getResources().getDrawable(R.drawable.msgcenter_select_style));
            msgcenter_product.setTextColor(getResources().getColor(R.color.friends_redcolor));
        } else if (kind == 2) {
            msgcenter_trade.setBackground(getResources().getDrawable(R.drawable.msgcenter_select_style));
            msgcenter_trade.setTextColor(getResources().getColor(R.color.friends_redcolor));
        }
        MessageCenterManager.current().getMsgList(this.kind, 1, 20, mHandler);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * One parsed row. CreateTime comes from the JSON key "CreatTime". getView shows State 0 as
     * unread and any other value as read.
     */
    private class MessageItem {
        public String jsonString;
        public String ID;
        public String Title;
        public String CreateTime;
        public String Content;
        public String Expired;
        public int MType;
        public int SendPType;
        public int State;
        public String Url;
        public int Kind = 0;
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView flagview;
        public TextView title;
        public TextView date;
        public TextView content;
    }

    public class MessageCenterMainAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MessageCenterMainAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMessageList == null ? 0 : mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.messagecenter_main_row, null);
                holder.flagview = (TextView)view.findViewById(R.id.mc_flag_image);
                holder.title = (TextView)view.findViewById(R.id.mc_title);
                holder.date = (TextView)view.findViewById(R.id.mc_date);
                holder.content = (TextView)view.findViewById(R.id.mc_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            MessageItem item = mMessageList.get(position);
            holder.title.setText(item.Title);
            if (!StringUtils.isEmpty(item.CreateTime)) {
                holder.date.setText(TimeZoneUtil.CShrapDateToJavaStr(item.CreateTime));
            } else {
                holder.date.setText("");
            }
            String content = item.Content;
            // Both a Java null and the text "null" show as empty content.
            if (content != null && !content.equals("null")) {
                holder.content.setText(content);
            } else {
                holder.content.setText("");
            }

            // Only State 0 shows the unread label "未读"; every other value shows "已读".
            if (item.State == 0) {
                holder.flagview.setText("未读");
                holder.flagview.setTextColor(getResources().getColor(R.color.mynamecolor));
            } else {
                holder.flagview.setText("已读");
                holder.flagview.setTextColor(getResources().getColor(R.color.search_result_content));
            }
            return view;
        }
    }
}
