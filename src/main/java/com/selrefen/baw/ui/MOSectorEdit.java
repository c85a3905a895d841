/*
 * Lets the user add a new sector or rename an existing one, chosen by whether the starting Intent
 * carries a SectorID extra. In rename mode EidtSectorInfo fills in the name, checks the sector's
 * stored type and locks the type buttons; in add mode those buttons set type to "0" through "3".
 * The save button sends a rename or add request through RankHTTPClient, and on success
 * clientHandler updates the local sector name when renaming, broadcasts the "MOSectorEdit" action
 * with optiontype 0 and closes. Back broadcasts the same action without optiontype.
 */
package com.selrefen.baw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.rank.RankHTTPClient;
import com.selrefen.baw.rank.RankHTTPClientHandler;
import com.selrefen.baw.utils.StatWrapper;

public class MOSectorEdit extends BaseActivity implements View.OnClickListener {

	private EditText myoptions_add_sector_name = null;
	private TextView myoptions_sectors_head_right2 = null;
	private TextView myoptions_add_sectors_head_title = null;
	private RadioButton myoptions_sector_type1 = null;
	private RadioButton myoptions_sector_type2 = null;
	private RadioButton myoptions_sector_type3 = null;
	private RadioButton myoptions_sector_type4 = null;

	/**
	 * Type sent with an add request; "0" until a type button is clicked, matching the first
	 * button.
	 */
	private String type = "0";
	private AppContext mContext = null;
	/**
	 * -1 means add mode; any value of 0 or more from the extra means rename mode. MOSectorList
	 * passes the list position here.
	 */
	private int SectorID = -1;
	private String SectorName = "";
	/**
	 * Server identifier of the sector being renamed; used both for the rename request and for the
	 * lookup in MyOptionsSectorMgr.
	 */
	private String SectorGuid = "";
	private String SectorType = "";

	public static final String action = "MOSectorEdit";

	/**
	 * Shared by add and rename requests. Only onSuccess closes the screen, so after a failure the
	 * screen stays open with the entered name.
	 */
	private RankHTTPClientHandler clientHandler = new RankHTTPClientHandler() {
		@Override
		public void onSuccess(Object response) {
			// A renamed sector also takes the new name in MyOptionsSectorMgr, which keeps its objects.
			if (SectorID >= 0 && MyOptionsSectorMgr.current().getSectorById(SectorGuid) != null)
				MyOptionsSectorMgr.current().getSectorById(SectorGuid).setName(myoptions_add_sector_name.getText().toString());
			// The broadcast makes the sector list reload before this activity finishes.
			Intent intent = new Intent(MOSectorEdit.action);
			intent.putExtra("optiontype", 0);
			MOSectorEdit.this.sendBroadcast(intent);
			MOSectorEdit.this.finish();
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myoptions_add_sector);
		Intent intent = getIntent();
		// Without the extras, the fields keep their add-mode defaults.
		if (intent.hasExtra("SectorID")) {
			SectorID = intent.getIntExtra("SectorID", -1);
			SectorName = intent.getStringExtra("SectorName");
			SectorGuid = intent.getStringExtra("SectorGuid");
			SectorType = intent.getStringExtra("SectorType");
		}
		mContext = (AppContext) this.getApplicationContext();
		ImageButton myoptions_sectors_head_left = (ImageButton) findViewById(R.id.myoptions_add_sectors_head_left);
		myoptions_sectors_head_left.setOnClickListener(this);
		myoptions_sectors_head_right2 = (TextView) findViewById(R.id.myoptions_add_sectors_head_right2);
		myoptions_sectors_head_right2.setOnClickListener(this);
		TextView myoptions_sectors_head_left_text = (TextView) findViewById(R.id.myoptions_add_sectors_head_left_text);
		myoptions_sectors_head_left_text.setOnClickListener(this);
		myoptions_add_sectors_head_title = (TextView) findViewById(R.id.myoptions_add_sectors_head_title);

		myoptions_add_sector_name = (EditText) findViewById(R.id.myoptions_add_sector_name);
		myoptions_add_sector_name.setOnClickListener(this);
		myoptions_add_sector_name.requestFocus();
		myoptions_add_sector_name.setFocusable(true);
		myoptions_sector_type1 = (RadioButton) findViewById(R.id.myoptions_sector_type1);
		myoptions_sector_type1.setOnClickListener(this);
		myoptions_sector_type2 = (RadioButton) findViewById(R.id.myoptions_sector_type2);
		myoptions_sector_type2.setOnClickListener(this);
		myoptions_sector_type3 = (RadioButton) findViewById(R.id.myoptions_sector_type3);
		myoptions_sector_type3.setOnClickListener(this);
		myoptions_sector_type4 = (RadioButton) findViewById(R.id.myoptions_sector_type4);
		myoptions_sector_type4.setOnClickListener(this);
		// Must run after every view is found, since it writes into the title, the name box and the
		// type buttons.
		EidtSectorInfo();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.myoptions_add_sectors_head_left_text:
		case R.id.myoptions_add_sectors_head_left:
			intent = new Intent(MOSectorEdit.action);
			// This broadcast has no optiontype, but MOSectorList reloads on the action alone.
			sendBroadcast(intent);
			finish();
			break;
		case R.id.myoptions_add_sectors_head_right2:
			// Rename mode sends a rename; otherwise a new sector is added with the chosen type.
			if (SectorID >= 0) {
				RenameSector();
			} else {
				AddSector();
			}
			break;
		case R.id.myoptions_sector_type1:
			StatWrapper.onEvent(mContext, "MyOptions", "onSectorEdit--板块编辑--板块类型：全品种");
			type = "0";
			break;
		case R.id.myoptions_sector_type2:
			StatWrapper.onEvent(mContext, "MyOptions", "onSectorEdit--板块编辑--板块类型：开放式基金");
			type = "1";
			break;
		case R.id.myoptions_sector_type3:
			StatWrapper.onEvent(mContext, "MyOptions", "onSectorEdit--板块编辑--板块类型：私募");
			type = "2";
			break;
		case R.id.myoptions_sector_type4:
			StatWrapper.onEvent(mContext, "MyOptions", "onSectorEdit--板块编辑--板块类型：券商集合");
			type = "3";
			break;
		default:
			break;
		}
	}

	/**
	 * Rename mode only: the type cannot change, so the buttons show the stored type and are
	 * disabled; an unrecognised type shows as the first button.
	 */
	private void EidtSectorInfo() {
		if (SectorID >= 0) {
			myoptions_add_sectors_head_title.setText(getResources().getString(
					R.string.edit_myoptions_rename_sector_title));
			myoptions_add_sector_name.setText(SectorName);
			if (SectorType.equals("0")) {
				myoptions_sector_type1.setChecked(true);
			} else if (SectorType.equals("1")) {
				myoptions_sector_type2.setChecked(true);
			} else if (SectorType.equals("2")) {
				myoptions_sector_type3.setChecked(true);
			} else if (SectorType.equals("3")) {
				myoptions_sector_type4.setChecked(true);
			} else {
				myoptions_sector_type1.setChecked(true);
			}
			myoptions_sector_type1.setEnabled(false);
			myoptions_sector_type2.setEnabled(false);
			myoptions_sector_type3.setEnabled(false);
			myoptions_sector_type4.setEnabled(false);
		}
	}

	/**
	 * The local SectorName hides the field of the same name. An empty name shows a toast and
	 * refocuses the box without any request.
	 */
	private void RenameSector() {
		String SectorName = myoptions_add_sector_name.getText().toString();
		if (SectorName.isEmpty()) {
			UIHelper.ToastMessage(MOSectorEdit.this, "请输入板块名称");
			myoptions_add_sector_name.requestFocus();
			return;
		}
		StatWrapper.onEvent(mContext, "MyOptions", "onSectorEdit--板块编辑--修改板块名称");
		RankHTTPClient.RequestRenameSector(mContext.getContextInfo(),
				SectorGuid, SectorName, clientHandler);
	}

	/**
	 * Same empty-name check as RenameSector; returns false only when the name is empty, and sends
	 * the add request otherwise.
	 */
	private boolean AddSector() {
		boolean result = true;
		String SectorName = myoptions_add_sector_name.getText().toString();
		if (SectorName.isEmpty()) {
			UIHelper.ToastMessage(MOSectorEdit.this, "请输入板块名称");
			myoptions_add_sector_name.requestFocus();
			result = false;
		} else {
			StatWrapper.onEvent(mContext, "MyOptions", "onSectorEdit--板块编辑--增加板块确认");
			result = true;
			RankHTTPClient.RequestAddUserSector(mContext.getContextInfo(),
					SectorName, type, clientHandler);
		}
		return result;
	}
}
