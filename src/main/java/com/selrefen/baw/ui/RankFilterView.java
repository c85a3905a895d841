/*
 * Shows the rank filter conditions held by a MyCondition view and, on confirmation, hands them
 * back to the rank screen. DoSubmitClick saves the full string in RankConfig, posts the short
 * string with what 0 and arg1 1 when a handler is set, then finishes.
 */
package com.selrefen.baw.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import com.selrefen.baw.R;
import com.selrefen.baw.rank.MyCondition;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.utils.StatWrapper;

public class RankFilterView extends SettingBase {

	private MyCondition condition;
	Switch mSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_filter_view);
		condition = (MyCondition) findViewById(R.id.mycondition);
		condition.UpdateLayout();

		super.initBaseView("筛选条件", "确定");

	}

	@Override
	protected void DoSubmitClick(View v) {
		StatWrapper.onEvent(this, "RankProduct", "onConditionOk--筛选条件确认");
		String fullString = condition.GetFullReturn();
		RankConfig.Current().setParam(fullString);

		// The full string is already saved, so it persists even when no handler receives the
		// message.
		if (RankConfig.Current().getHandler() != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = 1;
			String retString = condition.GetReturn();
			Log.v("condition_ok", "full:" + fullString + "|" + retString);
			msg.obj = retString;
			RankConfig.Current().getHandler().sendMessage(msg);
		}
		finish();
	}

}
