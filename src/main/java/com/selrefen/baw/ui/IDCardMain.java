/*
 * Shows the fields read from a scanned ID card front (name, sex, nation, address, number), lets
 * the user correct each one, and passes the result on for upload. onCreate registers a receiver
 * for the IDCardDetail broadcast, wires the row click handlers, then fills the text views from the
 * scan result carried in the launching intent. Tapping a row starts IDCardDetail with a type code;
 * the broadcast it sends back carries the same code and the new value, which is written into the
 * matching view. OK adds the edited values to the launching intent only when isEdit is set, hands
 * it to UploadPhotoManager and closes the screen.
 */
package com.selrefen.baw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.common.UploadPhotoManager;
import com.sensetime.idcard.IDCard;

public class IDCardMain extends SettingBase {

    private TextView tvName;
    private TextView tvSex;
    private TextView tvRace;
    private TextView tvAddress;
    private TextView tvNumber;

    private LinearLayout llName;
    private LinearLayout llSex;
    private LinearLayout llRace;
    private LinearLayout llAddress;
    private LinearLayout llNumber;

    private Button btn_OK;

    private ArrayAdapter<String> adapterSex;
    private Spinner spinnerSex;

    /**
     * Set by the sex spinner listener and by every received edit broadcast, and never reset, so
     * once true the OK button always attaches the edited fields.
     */
    private boolean isEdit = false;

    /**
     * The launching intent, read once for the scan result and later reused as the upload payload,
     * with edited values added as extras.
     */
    private Intent data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcard_main);

        // The filter matches only IDCardDetail.action, so the receiver hears nothing but edit
        // results.
        IntentFilter detailFilter = new IntentFilter(IDCardDetail.action);
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, detailFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 a signature permission keeps other apps out.
            registerReceiver(broadcastReceiver, detailFilter,
                    com.selrefen.baw.Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }

        super.initBaseView("身份确认", "");

        // Must be assigned before initView, which reads the scan result from it.
        data = getIntent();

        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvRace = (TextView) findViewById(R.id.tv_race);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvNumber = (TextView) findViewById(R.id.tv_number);

        llName = (LinearLayout) findViewById(R.id.ll_name);
        llName.setOnClickListener(clickListener);

        llRace = (LinearLayout) findViewById(R.id.ll_race);
        llRace.setOnClickListener(clickListener);

        llSex = (LinearLayout) findViewById(R.id.ll_sex);
        llSex.setOnClickListener(clickListener);

        // Order matters: index 0 is "男" and index 1 is "女", matching the setSelection calls in
        // initView.
        String[] sexItems = {"男", "女"};
        spinnerSex = (Spinner) findViewById(R.id.spinner_sex);
        adapterSex = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                sexItems);
        adapterSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSex.setAdapter(adapterSex);

        spinnerSex.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the spinner choice into tvSex, because OK reads the sex from the text
                // view, not from the spinner.
                tvSex.setText((CharSequence) spinnerSex.getItemAtPosition(position));
                isEdit = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        llAddress.setOnClickListener(clickListener);

        llNumber = (LinearLayout) findViewById(R.id.ll_number);
        llNumber.setOnClickListener(clickListener);

        btn_OK = (Button) findViewById(R.id.btn_ok);
        btn_OK.setOnClickListener(clickListener);

        initView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Name, race, address and number open the detail screen with codes 0, 2, 3 and 4,
            // which the receiver maps back to the same views. Sex opens the spinner dropdown
            // instead.
            switch (v.getId()) {
                case R.id.ll_name:
                    startDetail(0, "姓名", tvName.getText().toString());
                    break;

                case R.id.ll_sex:
                    spinnerSex.performClick();
                    break;

                case R.id.ll_race:
                    startDetail(2, "民族", tvRace.getText().toString());
                    break;

                case R.id.ll_address:
                    startDetail(3, "地址", tvAddress.getText().toString());
                    break;

                case R.id.ll_number:
                    startDetail(4, "号码", tvNumber.getText().toString());
                    break;

                case R.id.btn_ok:
                    // With no edits, the intent is uploaded with only the extras it arrived with.
                    if (isEdit) {
                        data.putExtra("isEdit", isEdit);
                        data.putExtra("edit_idName", tvName.getText().toString());
                        data.putExtra("edit_idID", tvNumber.getText().toString());
                        data.putExtra("edit_idNation", tvRace.getText().toString());
                        data.putExtra("edit_idStrAddress", tvAddress.getText().toString());
                        data.putExtra("edit_idStrSex", tvSex.getText().toString());
                    }
                    // The upload is started before finish, so the intent is still complete when it
                    // is handed over.
                    UploadPhotoManager.current().uploadIDCardData(data);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each branch reads "type" with a default of 0, so a broadcast without a type updates
            // the name. A code outside 0 to 4 still sets isEdit but changes no view.
            if (action.equals(IDCardDetail.action)) {
                isEdit = true;
                if (intent.getIntExtra("type", 0) == 0) {
                    tvName.setText(intent.getStringExtra("value"));
                } else if (intent.getIntExtra("type", 0) == 1) {
                    tvSex.setText(intent.getStringExtra("value"));
                } else if (intent.getIntExtra("type", 0) == 2) {
                    tvRace.setText(intent.getStringExtra("value"));
                } else if (intent.getIntExtra("type", 0) == 3) {
                    tvAddress.setText(intent.getStringExtra("value"));
                } else if (intent.getIntExtra("type", 0) == 4) {
                    tvNumber.setText(intent.getStringExtra("value"));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Passes the current text so the detail screen starts from it. The edited value comes back
     * through the broadcast receiver, not onActivityResult.
     */
    private void startDetail(int type, String typename, String value) {
        Intent intent = new Intent(this, IDCardDetail.class);
        intent.putExtra("type", type);
        intent.putExtra("typename", typename);
        intent.putExtra("value", value);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initView() {
        // Missing extra and back-side card both end in the same toast, and the views stay empty.
        IDCard card = data.getParcelableExtra("com.sensetime.card.scanResult");

        if (card == null) {
            UIHelper.ToastMessage(getApplicationContext(), "身份证识别结果出现异常，请重新识别");
        } else {
            // 判断识别结果是否正确
            if (card.getSide() == IDCard.Side.FRONT) {
                tvName.setText(card.getStrName());
                tvSex.setText(card.getStrSex());
                tvRace.setText(card.getStrNation());
                tvAddress.setText(card.getStrAddress());
                tvNumber.setText(card.getStrID());
                // Any value other than "男" selects index 1. For example, "女" selects 1.
                if (card.getStrSex().equals("男")) {
                    spinnerSex.setSelection(0);
                } else {
                    spinnerSex.setSelection(1);
                }

            } else {
                UIHelper.ToastMessage(getApplicationContext(), "身份证识别结果出现异常，请重新识别");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result codes follow the toasts: 0 shows a cancel message, 1 carries a scan result, 2
        // reports the camera unavailable or access refused, 3 reports the recognizer failing to
        // start, and any other code shows an unknown-result message.
        switch (resultCode) {
            case 0:
                UIHelper.ToastMessage(getApplicationContext(), "扫描被取消");
                break;
            case 1: {
                // Reads from the result intent parameter, which shadows the data field, so the
                // launching intent is left untouched.
                IDCard card = data
                        .getParcelableExtra("com.sensetime.card.scanResult");

                if (card == null) {
                    UIHelper.ToastMessage(getApplicationContext(), "身份证识别结果出现异常，请重新识别");
                } else {
                    // 判断识别结果是否正确
                    if (card.getSide() == IDCard.Side.FRONT) {
                        // Unlike initView, this branch updates only the text views and leaves the
                        // spinner selection as it was.
                        tvName.setText(card.getStrName());
                        tvSex.setText(card.getStrSex());
                        tvRace.setText(card.getStrNation());
                        tvAddress.setText(card.getStrAddress());
                        tvNumber.setText(card.getStrID());

                    } else {
                        UIHelper.ToastMessage(getApplicationContext(),
                                "身份证识别结果出现异常，请重新识别");
                    }
                }
                break;
            }
            case 2:
                UIHelper.ToastMessage(getApplicationContext(), "摄像头不可用，" + "或用户拒绝授权使用");
                break;
            case 3:
                UIHelper.ToastMessage(getApplicationContext(),
                        "身份证识别程序Recognizer" + "无法初始化，请重新启动APP再试试");
                break;
            default:
                UIHelper.ToastMessage(getApplicationContext(),
                        "身份证识别出现未知结果，请稍后重试");
                break;
        }
    }
}
