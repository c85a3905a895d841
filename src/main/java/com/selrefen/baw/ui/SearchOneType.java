/*
 * Shows a search screen whose results are fetched page by page on worker threads and posted back
 * to mSearchHandler, which merges them into lvSearchData for ListViewSearchAdapter. A query starts
 * from the intent extras at creation, from Enter or Search on the input box, from each text change
 * (throttled by the TextWatcher), or from spoken text that printResult writes into the box. Each
 * new query raises threadid, so replies tagged with an older number are dropped. Scrolling to the
 * footer asks for the next page while curLvDataState is 1. Tapping a result that has key and value
 * appends it to the disk-cached history and opens the module for that code.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.adapter.ListViewSearchAdapter;
import com.selrefen.baw.api.AppStartDataMgr;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.utils.JsonParser;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOneType extends SettingBase {
	/**
	 * Load state read by the scroll listener: 1 lets reaching the footer fetch the next page, 3
	 * means the last page was shorter than a full page, and 4 means nothing was found.
	 */
	private int curLvDataState;
	private ListViewSearchAdapter lvSearchAdapter;
	private ListView mlvSearch;
	private View lvSearch_footer;
	private TextView lvSearch_foot_more;
	private ProgressBar lvSearch_foot_progress;
	private View lvSearchEmpty;
	private View lvSearchEmptyClick;

	/**
	 * Number of rows received for the current query; divided by DATA_PAGESIZE it gives the next
	 * page index.
	 */
	private int lvSumData;
	int ret = 0;// 函数调用返回值
	private SpeechRecognizer mIat;// 语音识别对象
	private RecognizerDialog mIatDialog;// 语音识别Dialog
	private EditText mSearchEditer;
	private InputMethodManager imm;
	private TextView search_result_title;
	private ImageView search_editer_cancel;
	private LinearLayout mProgressbar;
	private TextView mSpeechBtn;
	/**
	 * Request number; every load carries the value it had when started, and the handler discards a
	 * result whose number is below the current one.
	 */
	int threadid = 0;
	/**
	 * Mirrors the last headButtonSwitch argument; the cancel icon reads it to choose between
	 * clearing the text (1) and starting voice input (2).
	 */
	int data_load_type = 2;
	private static final int DATA_PAGESIZE = 15;
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private JSONArray lvSearchData = new JSONArray();

	/**
	 * Search scope from the "SearchInfo" extra; its "title" is shown above the results and its
	 * "type" becomes secType.
	 */
	private JSONObject lvSearchInfo = null;
	private String curSearchContent = "";
	/**
	 * Type sent with every search and handed to the adapter, the saved history entry and the
	 * opened module; it stays empty when the extra is missing or lacks "type".
	 */
	private String secType = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.searchonetype);
		super.initBaseView("搜索", "");// 初始化

		initData();// 初始化数据
		initView();// 初始化视图

		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);// 初始化识别对象
		mIatDialog = new RecognizerDialog(this, mInitListener);// 初始化识别Dialog

		// The first load uses request number 0 and the text from the intent; with no text it only
		// shows a prompt and starts no thread.
		loadLvSearchData(0, mSearchHandler, 1, threadid);
	}

	/**
	 * 初始化Intent Data.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("SearchContent")) {
			curSearchContent = intent.getStringExtra("SearchContent");
		}

		// If the extra parses but has no "type", the JSONException leaves lvSearchInfo set without
		// that key and secType empty, and the title lookup in initView then fails inside its own
		// catch.
		if (intent.hasExtra("SearchInfo")) {
			String info = intent.getStringExtra("SearchInfo");
			if (!StringUtils.isEmpty(info)) {
				try {
					lvSearchInfo = new JSONObject(info);
					secType = lvSearchInfo.getString("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// A placeholder with an empty title and type keeps the later getString("title") call from
		// running on null.
		if (lvSearchInfo == null) {
			lvSearchInfo = new JSONObject();
			try {
				lvSearchInfo.put("title", "");
				lvSearchInfo.put("type", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 头部按钮展示切换.
	 * 
	 * @param type
	 */
	private void headButtonSwitch(int type) {
		this.data_load_type = type;
		// Any other value is only stored, leaving the icon and button text as they were.
		switch (type) {
		case DATA_LOAD_ING:
			// 搜索
			search_editer_cancel.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.search_del));
			mSpeechBtn.setText(getString(R.string.search_button_cancal));
			break;
		case DATA_LOAD_COMPLETE:
			// 取消
			search_editer_cancel.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_speech_bg));
			mSpeechBtn.setText(getString(R.string.search_button));
			break;
		}
	}

	/**
	 * 初始化布局.
	 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 输入框
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		mSearchEditer.setText(curSearchContent);
		// The cursor is placed after the text passed in the intent.
		mSearchEditer.setSelection(curSearchContent.length());

		mProgressbar = (LinearLayout) findViewById(R.id.search_progress);
		mProgressbar.setVisibility(View.GONE);

		search_editer_cancel = ((ImageView) findViewById(R.id.search_editer_cancel));// 取消
		search_editer_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the watcher, which reloads with an empty query and so
				// only shows the prompt.
				if (data_load_type == 1) {
					headButtonSwitch(2);
					mSearchEditer.setText("");// 取消
				} else {
					// A new voice input starts without the pieces of the last one.
					mIatResults.clear();
					setParam();
					// The dialog hands each recognized piece to recognizerDialogListener, which
					// passes it to printResult.
					mIatDialog.setListener(recognizerDialogListener);//语音识别对话框监听事件
					mIatDialog.show();					
					UIHelper.ToastMessage(getBaseContext() ,getString(R.string.text_begin));
				}
			}
		});

		// 提示内容
		search_result_title = (TextView) findViewById(R.id.search_result_title);
		try {
			search_result_title.setText(lvSearchInfo.getString("title"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		mSpeechBtn = ((TextView) findViewById(R.id.search_btnspeech));// 取消监听
		mSpeechBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 取消返回上一页
				finish();
			}
		});

		// 输入框焦点监听
		mSearchEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 输入框获得焦点，弹出输入法；失去焦点，收起输入法
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					//失去焦点
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// 搜索事件监听
		mSearchEditer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) { // 84为search, 66为enter
					// The tag alternates between 1 and null, so of two Enter or Search events in a
					// row, such as the down and up of one press, only the first starts a search
					// and the second just clears the tag.
					if (v.getTag() == null) {
						v.setTag(1);

						// 获取搜索内容
						mSearchEditer.clearFocus();
						curSearchContent = mSearchEditer.getText().toString();
						// A new search starts from an empty list and count, as a text change does.
						lvSearchData = new JSONArray();
						lvSumData = 0;

						// 按下回车，搜索
						threadid++;
						loadLvSearchData(0, mSearchHandler, 1,
								threadid);
					} else {
						v.setTag(null);
					}
					// Both events are consumed, so the key is not handled further by the input
					// box.
					ret = true;
				}

				return ret;
			}
		});

		mSearchEditer.addTextChangedListener(watcher);// 添加监听输入变化事件
		// 加载更多
		lvSearch_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvSearch_foot_more = (TextView) lvSearch_footer
				.findViewById(R.id.listview_foot_more);
		lvSearch_foot_more.setTextColor(getResources().getColor(
				R.color.search_more_color));
		lvSearch_foot_more.setVisibility(View.VISIBLE);
		lvSearch_foot_progress = (ProgressBar) lvSearch_footer
				.findViewById(R.id.listview_foot_progress);

		// 空页面
		lvSearchEmpty = (RelativeLayout) findViewById(R.id.search_empty_view);
		// 热门
		lvSearchEmptyClick = (LinearLayout) findViewById(R.id.nonesearch_click);
		lvSearchEmptyClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.ToastMessage(SearchOneType.this, getResources()
						.getString(R.string.search_feedback));
			}
		});

		AppStartDataMgr.SetContext(this, this.baseBetaContext());

		AppStartDataMgr.CurrentMgr().DownLoadData();

		// The adapter starts on the same JSONArray as lvSearchData; the handler later passes it
		// each replaced or grown array through setData.
		lvSearchAdapter = new ListViewSearchAdapter(this,
				this.baseAppContext(), lvSearchData,
				R.layout.search_listitem, 1);

		mlvSearch = ((ListView) findViewById(R.id.search_listview));
		mlvSearch.addFooterView(lvSearch_footer);// 添加底部视图 必须在setAdapter前
		mlvSearch.setAdapter(lvSearchAdapter);
		mlvSearch.setOnItemClickListener(listViewItemClickListener);
		mlvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 数据为空--不用继续下面代码了
				if (lvSearchData.length() == 0) {
					return;
				}

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when it is the last visible position;
					// getPositionForView throwing is taken as not at the end.
					if (view.getPositionForView(lvSearch_footer) == view
							.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch (Exception ex) {
					scrollEnd = false;

				}

				// 到最底并且还有更多数据时
				if (scrollEnd && curLvDataState == DATA_LOAD_ING) {
					mlvSearch.setTag(DATA_LOAD_COMPLETE);
					lvSearch_foot_more.setText(R.string.load_ing);
					int pageIndex = lvSumData / DATA_PAGESIZE;
					threadid++;
					loadLvSearchData(pageIndex, mSearchHandler,
							3, threadid);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	// 增加新增数据
	private void PrepareData(JSONArray list) {
		// When the list is empty the received array itself becomes lvSearchData; later pages are
		// appended one object at a time, and a JSONException stops the copy at the failing
		// element.
		if (lvSearchData.length() == 0) {
			lvSearchData = list;
		} else {
			try {
				for (int i = 0; i < list.length(); i++) {
					lvSearchData.put(list.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 自定义监听器
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) { // 点击头部、底部栏无效
			// Clicks on the footer do nothing.
			if (view == lvSearch_footer) {
				if (lvSearch_foot_more.getText() == getResources().getString(
						R.string.load_more)) {

				}
			} else {
				JSONObject res = null;
				// The row's JSON is read from the tag of the clicked view if it is a TextView,
				// otherwise from the tag of its search_listitem_title child.
				if (view instanceof TextView) {
					res = (JSONObject) view.getTag();
				} else {
					TextView text1 = (TextView) view
							.findViewById(R.id.search_listitem_title);
					res = (JSONObject) text1.getTag();
				}

				String betacode = "";
				String title = "";
				if (res != null) {
					// Rows without both key and value are ignored; the type is written into the
					// row's own object, so the saved history entry carries secType.
					if (res.has("key") && res.has("value")) {
						// 存取缓存
						try {
							betacode = (String) res.get("key");
							title = (String) res.get("value");
							res.put("type", secType);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A JSONException while reading leaves betacode and title empty, but the
						// entry is still saved and the module still called.
						saveSearchHistory(res);
						
						StatWrapper.onEvent(SearchOneType.this,"SearchPage","onItemClick--搜索结果事件");
						
						Hashtable<String, String> ht = new Hashtable<String, String>();
						ht.put("betacode", betacode);// 基金编码
						ht.put("title", title);// 名称
						ht.put("type", secType);// 类型
						baseBetaContext().getCmdProcesserGlobal()
								.CallModule(
										ConstValue.EnumModuleID.enumModuleID_FundDiagnose,
										ht, view.getContext());// 基金诊断页面
					}
				}
			}
		}
	};

	private void printResult(RecognizerResult results) {
		// The text of this piece comes from JsonParser; the piece's sn field keys it in
		// mIatResults.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");

			// A result whose sn is "2" returns here, so it is neither stored nor shown.
			if (sn.equals("2"))
				return;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If the JSON could not be read, sn stays null and the text is stored under a null key; a
		// repeated sn replaces its text in place.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		String result = resultBuffer.toString();

		// Writing the box fires the watcher, which starts a new search; text equal to the current
		// query is not written again.
		if (!result.equals(curSearchContent)) {
			mSearchEditer.setText(result);
			mSearchEditer.setSelection(result.length());
		}
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// A nonzero code means the engine failed to start; only a toast reports it.
			if (code != 0) {
				UIHelper.ToastMessage(getBaseContext(), "初始化失败，错误码：" + code);
			}
		}
	};

	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	// 语音识别 使用方法
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		// isLast is not used: every piece goes through printResult, which rebuilds the whole text
		// from all pieces so far.
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			UIHelper.ToastMessage(getBaseContext(),
					error.getPlainDescription(true));
		}

	};

	// 增加语音输入
	private RecognizerListener recognizerListener = new RecognizerListener() {

		// Each callback of this listener shows a toast, except onResult, which shares printResult
		// with the dialog listener, and onEvent, which does nothing.
		@Override
		public void onBeginOfSpeech() {
			UIHelper.ToastMessage(getBaseContext(), "开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			UIHelper.ToastMessage(getBaseContext(),
					error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			UIHelper.ToastMessage(getBaseContext(), "结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		@Override
		public void onVolumeChanged(int volume) {
			UIHelper.ToastMessage(getBaseContext(), "当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};

	/**
	 * 参数设置.
	 */
	public void setParam() {
		// Passing null for PARAMS clears earlier settings, so each session starts from the values
		// set below.
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// With lag fixed to "mandarin" the else branch runs, setting Chinese with the mandarin
		// accent.
		String lag = "mandarin";
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");

		// 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(
				SpeechConstant.ASR_AUDIO_PATH,
				Environment.getExternalStorageDirectory().getPath()
						+ "/iflytek/wavaudio.pcm");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		mIat.setParameter(SpeechConstant.ASR_DWA, "0");
	}

	/**
	 * Read by setParam; field initializers run at construction, so it is set before any click can
	 * call setParam.
	 */
	private String mEngineType = SpeechConstant.TYPE_CLOUD;

	/**
	 * 输入内容变化监听.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: changes at 0 ms and 100 ms each send a message at once; a change at 50 ms
			// is posted for 130 ms, and one at 70 ms replaces it with a message at 150 ms.
			if (!isFastClick()) {
				Message msg = new Message();
				msg.what = -2;
				mSearchHandler.sendMessage(msg);
			} else {
				// A fast change searches once the 80 ms have passed; -2 reads the box then.
				mSearchHandler.removeMessages(-2);
				mSearchHandler.sendEmptyMessageDelayed(-2, 80);
			}
		}

		// 短时间时间过短，取消掉后面的事件
		private long lastClickTime;

		public synchronized boolean isFastClick() {
			long time = System.currentTimeMillis();// 系统时间
			// A change within 80 ms of the last accepted one sends no message at once; lastClickTime
			// moves only when a change is accepted.
			if (time - lastClickTime < 80) {
				return true;
			}
			lastClickTime = time;
			return false;
		}

	};

	// 把搜索内容处理成的格式
	private Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A non-negative what is a row count from loadLvSearchData, with the action in arg1
			// and the request number in arg2.
			if (msg.what >= 0) {
				if (threadid > msg.arg2) {
					return;// 过期线程的结果，直接丢弃
				}
				JSONArray list = (JSONArray) msg.obj;

				// Every action appends the same way; the action matters only below, where 3 keeps
				// the scroll position.
				switch (msg.arg1) {
				case 1:
				case 2:
				case 4:
					lvSumData += msg.what;
					PrepareData(list);
					break;
				case 3:
					lvSumData += msg.what;
					PrepareData(list);
					break;
				}

				lvSearchAdapter.setData(lvSearchData, curSearchContent, 1,
						secType);
				// Fewer than DATA_PAGESIZE rows marks the end, and exactly a full page lets the
				// scroll listener ask for more; a larger count leaves the state unchanged.
				if (msg.what < DATA_PAGESIZE) {
					curLvDataState = 3;
					lvSearch_foot_more.setText(R.string.load_full);
				} else if (msg.what == DATA_PAGESIZE) {
					curLvDataState = 1;
					lvSearch_foot_more.setText(R.string.load_more);
				}
				lvSearchAdapter.notifyDataSetChanged();
			}
			// 报错
			else if (msg.what == -1) {
				// An error sets state 1, so the next scroll to the footer retries; error results
				// are not checked against the request number.
				curLvDataState = 1;
				lvSearch_foot_more.setText(R.string.load_error);
				((AppException) msg.obj).makeToast(SearchOneType.this);
			}
			// 输入内容变化
			else if (msg.what == -2) {
				
				// The list and its row count are reset before the new load, so rows of the old
				// query never stay under the new text and paging starts again.
				curSearchContent = mSearchEditer.getText().toString();// 获取输入内容，有内容　但是没有点击enter键，依然加载
				
				// 输入内容变化监听加的
				lvSearchData = null;
				lvSearchData = new JSONArray();
				lvSumData = 0;
				lvSearchAdapter.setData(lvSearchData, curSearchContent, 1,
						secType);
				lvSearchAdapter.notifyDataSetChanged();

				// The load reads the new text; an empty box only shows the prompt and starts no
				// thread.
				threadid++;
				loadLvSearchData(0, mSearchHandler,
						1, threadid);
			
				// Returning here skips the empty-view and footer updates, which the load's own
				// result performs.
				return;
			}
			// 如果没数据
			if (lvSearchData.length() == 0) {
				curLvDataState = 4;
				mlvSearch.setVisibility(ListView.GONE);
				lvSearchEmpty.setVisibility(View.VISIBLE);
			}

			mSpeechBtn.setVisibility(View.VISIBLE);
			lvSearch_foot_progress.setVisibility(View.GONE);
			// Action 3 is a next-page load, so the list stays where the user scrolled; other loads
			// jump to the top.
			if (msg.arg1 != 3)
				mlvSearch.setSelection(0);
		}
	};

	/**
	 * 将搜索历史存放到app中.
	 * 
	 * @param catalog
	 *            搜索的结果
	 */
	private void saveSearchHistory(JSONObject catalog) {
		JSONArray hisArray = null;
		try {
			// The history is a JSON array string under "SearchHistory1"; each click appends one
			// entry, duplicates included.
			String sHistory = baseAppContext().getDiskCache("SearchHistory1");
			if (sHistory.isEmpty())
				sHistory = "[]";// a cleared history starts a new list
			if (!sHistory.isEmpty()) {
				try {
					hisArray = new JSONArray(sHistory);
					hisArray.put(hisArray.length(), catalog);

					sHistory = hisArray.toString();
				} catch (JSONException e) {
					// If the stored text is not a JSON array, it is written back unchanged without
					// the new entry.
					e.printStackTrace();
				}
			}
			baseAppContext().setDiskCache("SearchHistory1", sHistory);
		} catch (IOException e) {
			// A read or write failure replaces the stored history with an array holding only this
			// entry.
			e.printStackTrace();
			try {
				hisArray = new JSONArray();
				hisArray.put(catalog);
				String sHistory = hisArray.toString();
				baseAppContext().setDiskCache("SearchHistory1", sHistory);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 线程处理.
	 * 
	 * @param pageIndex
	 * @param handler
	 * @param action
	 * @param requestId
	 */
	private void loadLvSearchData(final int pageIndex, final Handler handler,
			final int action, final int requestId) {
		lvSearchEmpty.setVisibility(View.GONE);
		mlvSearch.setVisibility(View.VISIBLE);

		// An empty query shows a prompt, sends no message to the handler and switches the icon
		// back to voice input.
		if (StringUtils.isEmpty(curSearchContent)) {
			UIHelper.ToastMessage(SearchOneType.this, "请输入搜索内容");
			lvSearch_foot_progress.setVisibility(View.GONE);
			headButtonSwitch(DATA_LOAD_COMPLETE);
		} else {
			headButtonSwitch(DATA_LOAD_ING);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						JSONArray list = null;
						String subSectype = "";// 暂时没用
						// The worker thread reads curSearchContent and secType when it runs, not
						// when the load was requested.
						list = ((AppContext) getApplication()).getSearchList(
								secType, subSectype, curSearchContent,
								pageIndex, DATA_PAGESIZE);

						try {
							// The first object of the result holds the rows under "items"; an
							// empty result gives a count of 0, and if unwrapping fails the outer
							// array and its length are sent instead.
							if (list.length() > 0) {
								list = list.getJSONObject(0)
										.getJSONArray("items");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						msg.what = list.length();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						// The exception travels in msg.obj so the handler can show it as a toast.
						msg.what = -1;
						msg.obj = e;
					}
					// The action and request number go back with the result for the handler's
					// stale check and scroll choice.
					msg.arg1 = action;
					msg.arg2 = requestId;
					handler.sendMessage(msg);

				}
			}.start();
		}
	}
}
