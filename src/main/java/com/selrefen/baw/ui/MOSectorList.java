/*
 * Lists the user's sectors, fetched from the rank service, and registers each in
 * MyOptionsSectorMgr under its guid. Adapter buttons post messages to mHandler: 2 deletes a
 * sector, 3 opens MOSectorEdit to rename it, while the header button opens MOSectorEdit with no
 * extras to add one. A receiver for the "MOSectorEdit" action, registered in onCreate and removed
 * in onDestroy, reloads the list whenever the edit screen broadcasts. Back broadcasts
 * "MOSectorsList" with optiontype 0 and closes.
 */
package com.selrefen.baw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.adapter.MOSectorListViewAdapter;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.MyOption;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.widget.SwipeListView;

import java.util.List;

public class MOSectorList extends BaseActivity implements View.OnClickListener

{
	private MOSectorListViewAdapter adapter;
	private SwipeListView myoptions_sectors_list = null;
	private Handler mHandler = null;
	private AppContext mContext = null;
	EditText sector_name = null;
	public static final String action = "MOSectorsList";

	/**
	 * Latest list from the server; positions reported by the adapter index into it.
	 */
	protected List<MyOption> myOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myoptions_sectors_main);
		IntentFilter filter = new IntentFilter();
		filter.addAction(MOSectorEdit.action);
		// Registered for the whole life of the activity, so a broadcast sent by MOSectorEdit while
		// this screen is underneath still triggers a reload.
		registerReceiver(broadcastReceiver, filter);
		initView();

	}

	private void initView() {
		mContext = (AppContext) this.getApplicationContext();
		// Created before RequestData runs, so the response can always be posted.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					myOptions = (List<MyOption>) msg.obj;
					for (int i = 0; i < myOptions.size(); i++) {
						MyOption temp = myOptions.get(i);
						// Each sector is added under its guid, keeping the manager in step with
						// the list the adapter shows.
						MyOptionsSectorMgr.current().AddSector(temp.getGuid(),
								temp);
					}
					adapter.SetJsonData(myOptions);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					// The visible child is found by subtracting the first visible position from
					// the list position.
					myoptions_sectors_list.deleteItem(myoptions_sectors_list
							.getChildAt(msg.arg1 - myoptions_sectors_list.getFirstVisiblePosition()));
					MyOption item = myOptions.get(msg.arg1);

					// A sector named exactly "我的自选" is not deleted on the server, in myOptions or
					// in the manager.
					if (!item.getName().toString().equals("我的自选")) {
						StatWrapper.onEvent(mContext, "MyOptions",
								"onDeleteSector--删除自选股板块");
						RankHTTPClient.RequestDeleteUserSector(
								mContext.getContextInfo(), item.getGuid(), null);
						// After the delete request goes out with no result handler, the sector
						// leaves both the adapter's list and the manager.
						myOptions.remove(msg.arg1);
						MyOptionsSectorMgr.current().deleteSectorByID(item.getGuid());

						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == 3) {
					StatWrapper.onEvent(mContext, "MyOptions",
							"onSectorEdit--自选股板块编辑");
					Intent intent = new Intent(MOSectorList.this,
							MOSectorEdit.class);
					// The list position goes in as SectorID, which is what puts MOSectorEdit into
					// rename mode.
					intent.putExtra("SectorID", msg.arg1);
					intent.putExtra("SectorName", myOptions.get(msg.arg1)
							.getName());
					intent.putExtra("SectorGuid", myOptions.get(msg.arg1)
							.getGuid());
					intent.putExtra("SectorType", myOptions.get(msg.arg1)
							.getType());
					startActivity(intent);
				}

			}

		};

		ImageButton myoptions_sectors_head_left = (ImageButton) findViewById(R.id.myoptions_sectors_head_left);
		myoptions_sectors_head_left.setOnClickListener(this);
		ImageButton myoptions_sectors_head_right2 = (ImageButton) findViewById(R.id.myoptions_sectors_head_right2);
		myoptions_sectors_head_right2.setOnClickListener(this);
		TextView myoptions_sectors_head_left_text = (TextView) findViewById(R.id.myoptions_sectors_head_left_text);
		myoptions_sectors_head_left_text.setOnClickListener(this);

		myoptions_sectors_list = (SwipeListView) findViewById(R.id.myoptions_sectors_list);
		adapter = new MOSectorListViewAdapter(this,
				myoptions_sectors_list.getRightViewWidth());
		adapter.setOnRightItemClickListener(new MOSectorListViewAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onChangeItemClick(View v, int position) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}

		});
		myoptions_sectors_list.setAdapter(adapter);
		RequestData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MOSectorEdit.action)) {

				RequestData();
			}
		}
	};

	private void RequestData() {
		// 向服务器请求数据，之后在跟进返回的数据刷新adapter。
		RankHTTPClient.RequestAllMyOptionData2(mContext.getContextInfo(), true,
				new RankHTTPClientHandler() {
					@Override
					public void onSuccess(Object result) {
						// A null result leaves the current list as it is.
						if (result != null) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myoptions_sectors_head_left_text:
		case R.id.myoptions_sectors_head_left:
			Intent intent = new Intent(MOSectorList.action);
			intent.putExtra("optiontype", 0);
			sendBroadcast(intent);
			finish();
			break;
		case R.id.myoptions_sectors_head_right2:
			StatWrapper.onEvent(mContext, "MyOptions", "onSectorEdit--添加自选股板块");
			// No extras, so MOSectorEdit opens in add mode.
			startActivity(new Intent(MOSectorList.this, MOSectorEdit.class));
			break;
		default:
			break;
		}

	}

}
