/*
 * Hosts a security chart with period and comparison controls. Four period buttons set the chart's
 * cycle in months (1, 3, 6, 12) and move the selected highlight, and three check boxes pass a
 * fixed code and their state to the chart. initObject must be called after construction; it binds
 * the chart to a security id and shows one of two check box rows depending on whether that id is a
 * money fund. When sector data is not loaded yet, a background thread fetches it and posts to a
 * handler, which chooses the row on the thread that built the view.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.common.HQDataComm;
import com.selrefen.baw.common.UIHelper;

public class SecurityChartFrame extends LinearLayout {
	private SecurityChartView singleFundChartsView;
	private Button sec_chart_1month_button;// 1月按钮
	private View sec_chart_1month_underline;
	private Button sec_chart_3month_button;
	private View sec_chart_3month_underline;
	private Button sec_chart_1year_button;
	private View sec_chart_1year_underline;
	private Button sec_chart_halfyear_button;
	private View sec_chart_halfyear_underline;
	private LinearLayout sec_chart_addview1;
	private LinearLayout sec_chart_addview2;
	private CheckBox sec_chart_add_300;
	private CheckBox sec_chart_add_SH;
	private CheckBox sec_chart_add_oneyear;
	/**
	 * Read by InitChartAddView after the fetch, so initObject sets it before starting the thread.
	 */
	private String mSecID = "";

	public SecurityChartFrame(Context context) {
		super(context);
		initView(context);
	}

	public SecurityChartFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SecurityChartFrame(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater only a toast is shown, and all view fields stay null.
		if (inflater == null) {
			UIHelper.ToastMessage(context, "SecurityChartFrame initView error.inflater is null");
		} else {
			try {
				inflater.inflate(R.layout.sec_chart_frame, this);

				singleFundChartsView = (SecurityChartView) findViewById(R.id.sec_chart_view);

				// 1个月
				sec_chart_1month_button = (Button) findViewById(R.id.sec_chart_1month_button);
				sec_chart_1month_underline = findViewById(R.id.sec_chart_1month_underline);
				// Only the one-month button's text starts in the selected color.
				sec_chart_1month_button.setTextColor(getResources().getColor(R.color.frame_button_text_select));
				sec_chart_1month_button.setOnClickListener(onClickListener);

				// 3个月
				sec_chart_3month_button = (Button) findViewById(R.id.sec_chart_3month_button);
				sec_chart_3month_underline = findViewById(R.id.sec_chart_3month_underline);
				sec_chart_3month_button.setOnClickListener(onClickListener);

				// 1年
				sec_chart_1year_button = (Button) findViewById(R.id.sec_chart_1year_button);
				sec_chart_1year_underline = findViewById(R.id.sec_chart_1year_underline);
				sec_chart_1year_button.setOnClickListener(onClickListener);

				// 半年
				sec_chart_halfyear_button = (Button) findViewById(R.id.sec_chart_halfyear_button);
				sec_chart_halfyear_underline = findViewById(R.id.sec_chart_halfyear_underline);
				sec_chart_halfyear_button.setOnClickListener(onClickListener);

				// 种类
				sec_chart_addview1 = (LinearLayout) findViewById(R.id.sec_chart_addview1);
				sec_chart_addview2 = (LinearLayout) findViewById(R.id.sec_chart_addview2);

				// 沪深300
				sec_chart_add_300 = (CheckBox) findViewById(R.id.sec_chart_add_300);
				// Each box gets both listeners: the checked-change listener swaps its drawable,
				// and the click listener, which runs after the box has toggled, sends the new
				// state to the chart.
				sec_chart_add_300.setOnClickListener(onClickListener);
				sec_chart_add_300.setOnCheckedChangeListener(doChangeListener);

				// 上证
				sec_chart_add_SH = (CheckBox) findViewById(R.id.sec_chart_add_SH);
				sec_chart_add_SH.setOnClickListener(onClickListener);
				sec_chart_add_SH.setOnCheckedChangeListener(doChangeListener);

				// 一年定存
				sec_chart_add_oneyear = (CheckBox) findViewById(R.id.sec_chart_add_oneyear);
				sec_chart_add_oneyear.setOnClickListener(onClickListener);
				sec_chart_add_oneyear.setOnCheckedChangeListener(doChangeListener);

			} catch (Exception e) {
				// Any failure while inflating, finding or casting views becomes a crash report
				// rather than a thrown exception, leaving the remaining fields unset.
				UIHelper.sendAppCrashReport(context, "SecurityChartFrame.initView error." + e.toString());
			}
		}
	}

	/**
	 * Description:initObject
	 *
	 * @param context
	 *            mobile app context
	 * @param secID
	 *            security id
	 */
	public void initObject(AppContext context, String secID) {
		// Only the first context reaches the shared HQDataComm; later calls keep it.
		if (HQDataComm.mAppContext == null) {
			HQDataComm.SetContext(context);
		}

		mSecID = secID;
		singleFundChartsView.InitObject(context, secID, 1);

		// 如果没有板块数据，则线程拉取
		if (HQDataComm.Instance().HasSectorData()) {
			// Money funds get the second row of boxes, every other id the first.
			if (HQDataComm.Instance().IsMoneyFund(secID)) {
				sec_chart_addview1.setVisibility(View.GONE);
				sec_chart_addview2.setVisibility(View.VISIBLE);
			} else {
				sec_chart_addview1.setVisibility(View.VISIBLE);
				sec_chart_addview2.setVisibility(View.GONE);
			}
		} else {
			// Starts a new thread on each call while sector data is missing; row visibility is not
			// changed until the handler runs.
			new Thread(networkTask).start();
		}
	}

	/**
	 * The no-argument constructor ties it to the looper of the thread constructing this view, so
	 * InitChartAddView runs there; msg.what is not checked.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InitChartAddView();
		}
	};

	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			// Blocks the worker thread until the request returns; the message is sent after that.
			HQDataComm.Instance().RequestSectorData();// 请求板块数据
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Description:InitAddView
	 */
	private void InitChartAddView() {
		// Repeats the choice made in initObject, now that the fetched sector data is in place.
		if (HQDataComm.Instance().IsMoneyFund(mSecID)) {
			sec_chart_addview1.setVisibility(View.GONE);
			sec_chart_addview2.setVisibility(View.VISIBLE);
		} else {
			sec_chart_addview1.setVisibility(View.VISIBLE);
			sec_chart_addview2.setVisibility(View.GONE);
		}
	}

	/**
	 * Description:Do Add Change
	 */
	private CompoundButton.OnCheckedChangeListener doChangeListener = new CompoundButton.OnCheckedChangeListener() {
		// Changes only the box's drawable; the chart is updated by the click listener.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked == true) {
				buttonView.setButtonDrawable(R.drawable.rememberme_check);
			} else {
				buttonView.setButtonDrawable(R.drawable.rememberme_uncheck);
			}
		}
	};

	/**
	 * Description:Click Button
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Half year maps to highlight type 3 and one year to type 4, unlike the field order.
			switch (v.getId()) {
			case R.id.sec_chart_1month_button:
				singleFundChartsView.SetCycleLength(1);
				setViewColor(1);
				break;
			case R.id.sec_chart_3month_button:
				singleFundChartsView.SetCycleLength(3);
				setViewColor(2);
				break;
			case R.id.sec_chart_halfyear_button:
				singleFundChartsView.SetCycleLength(6);
				setViewColor(3);
				break;
			case R.id.sec_chart_1year_button:
				singleFundChartsView.SetCycleLength(12);
				setViewColor(4);
				break;
			case R.id.sec_chart_add_300:
				// Passes the fixed code string together with the box's checked state after the
				// click.
				singleFundChartsView.SetAddCode("000300.SH",
						sec_chart_add_300.isChecked());
				break;
			case R.id.sec_chart_add_SH:
				singleFundChartsView.SetAddCode("000001.SH",
						sec_chart_add_SH.isChecked());
				break;
			case R.id.sec_chart_add_oneyear:
				singleFundChartsView.SetAddCode("R000004.IR", sec_chart_add_oneyear
						.isChecked());
				break;
			}
		}
	};

	/**
	 * Resets all four buttons and underlines to the normal colors first, then colors only the
	 * chosen one; a type outside 1 to 4 leaves every button unselected.
	 */
	private void setViewColor(int type) {
		// 恢复所有
		sec_chart_1month_button.setTextColor(getResources().getColor(R.color.frame_button_text_nor));
		sec_chart_1month_underline.setBackgroundColor(getResources().getColor(R.color.frame_button_underline_nor));
		sec_chart_3month_button.setTextColor(getResources().getColor(R.color.frame_button_text_nor));
		sec_chart_3month_underline.setBackgroundColor(getResources().getColor(R.color.frame_button_underline_nor));
		sec_chart_1year_button.setTextColor(getResources().getColor(R.color.frame_button_text_nor));
		sec_chart_1year_underline.setBackgroundColor(getResources().getColor(R.color.frame_button_underline_nor));
		sec_chart_halfyear_button.setTextColor(getResources().getColor(R.color.frame_button_text_nor));
		sec_chart_halfyear_underline.setBackgroundColor(getResources().getColor(R.color.frame_button_underline_nor));

		// 单一处理
		if (type == 1) {
			sec_chart_1month_button.setTextColor(getResources().getColor(R.color.frame_button_text_select));
			sec_chart_1month_underline
					.setBackgroundColor(getResources().getColor(R.color.frame_button_underline_select));
		} else if (type == 2) {
			sec_chart_3month_button.setTextColor(getResources().getColor(R.color.frame_button_text_select));
			sec_chart_3month_underline
					.setBackgroundColor(getResources().getColor(R.color.frame_button_underline_select));
		} else if (type == 3) {
			sec_chart_halfyear_button.setTextColor(getResources().getColor(R.color.frame_button_text_select));
			sec_chart_halfyear_underline.setBackgroundColor(getResources()
					.getColor(R.color.frame_button_underline_select));
		} else if (type == 4) {
			sec_chart_1year_button.setTextColor(getResources().getColor(R.color.frame_button_text_select));
			sec_chart_1year_underline.setBackgroundColor(getResources()
					.getColor(R.color.frame_button_underline_select));
		}
	}
}
