/*
 * Shows the update screen: it lists the update log's lines from the fourth one on and offers a
 * close button and a start button. The start button hides itself, shows the progress area and
 * hands mHandler to UpdateManager.downloadApk. mHandler then refreshes the progress bar and the
 * received/total size text from UpdateManager's getters, and finishes the activity on DOWN_OVER.
 * initView must run after setContentView, because it looks up the views that the listener and the
 * handler later use.
 */
package com.selrefen.baw.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrefen.baw.R;
import com.selrefen.baw.common.UpdateManager;
import com.selrefen.baw.utils.StatWrapper;

public class UpdateMain extends Activity {
	/**
	 * Message codes matched against msg.what in mHandler; DOWN_NOSDCARD is accepted but ignored.
	 */
	private final static int DOWN_NOSDCARD = 0;
	private final static int DOWN_UPDATE = 1;
	private final static int DOWN_OVER = 2;

	private LinearLayout update_progress_content;
	private ProgressBar update_progress;
	private TextView update_progress_text;
	private TextView update_action;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.update_main);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One listener shared by the close and start views and dispatched on view id; each branch logs
	 * a StatWrapper event first.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_close:
				StatWrapper.onEvent(UpdateMain.this, "UpdatePage",
						"onCloseClick--关闭升级");
				finish();
				break;
			case R.id.update_action:
				StatWrapper.onEvent(UpdateMain.this, "UpdatePage",
						"onUpdateClick--开始升级");
				// Swaps the start button for the progress area so the download cannot be started
				// twice from this screen.
				update_action.setVisibility(View.GONE);
				update_progress_content.setVisibility(View.VISIBLE);
				// 下载文件
				UpdateManager.getUpdateManager().downloadApk(mHandler);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Looks up and wires the views, then builds one row per log line into update_logcontent.
	 */
	private void initView() {
		LinearLayout update_close = (LinearLayout) findViewById(R.id.update_close);
		update_close.setOnClickListener(onClickListener);

		update_action = (TextView) findViewById(R.id.update_action);
		update_action.setOnClickListener(onClickListener);

		update_progress_content = (LinearLayout) findViewById(R.id.update_progress_content);
		update_progress = (ProgressBar) findViewById(R.id.update_progress);
		update_progress_text = (TextView) findViewById(R.id.update_progress_text);

		LinearLayout update_logcontent = (LinearLayout) findViewById(R.id.update_logcontent);
		String updateLog = UpdateManager.getUpdateManager().getUpdateLog();
		// Only lines from index 3 on become rows. For example, "a\nb\nc\nd\ne" shows just "d" and
		// "e", and a log of three or fewer lines adds nothing.
		String[] logLines = updateLog.split("\n");
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Margins are raw pixels. The same params object is reused for every row.
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		if (logLines.length > 3) {
			for (int i = 3; i < logLines.length; i++) {
				View view = inflater.inflate(R.layout.update_lineitem, null);
				TextView update_log_item = (TextView) view
						.findViewById(R.id.update_log_item);
				update_log_item.setText(logLines[i]);
				update_logcontent.addView(view, layoutParams);
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it runs its messages on the main thread and
	 * may touch the views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				int progress = UpdateManager.getUpdateManager().getProgress();
				update_progress.setProgress(progress);
				// Shown as the getFileSize() value, then "/", then the getApkSize() value, exactly
				// as UpdateManager formats them.
				update_progress_text.setText(String.valueOf(UpdateManager
						.getUpdateManager().getFileSize())
						+ "/"
						+ UpdateManager.getUpdateManager().getApkSize());
				break;
			case DOWN_NOSDCARD:
				break;
			case DOWN_OVER:
				finish();
				break;
			default:
				break;
			}
		}
	};

}
