/*
 * Runs a search screen where typed or spoken text is sent to a paged search service on a
 * background thread and the reply is shown as a flat list or as grouped results. Every request
 * carries the current value of the threadid counter, and mSearchHandler drops any reply whose id
 * is older, so only the latest search updates the screen. Rows collect in lvSearchData, which both
 * the list adapter and the click handlers read. Before any search, a saved list of picked entries
 * is loaded from the disk cache and shown in the same list. Picking an entry appends it to that
 * saved list.
 */
package com.selrefen.baw.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.selrefen.baw.widget.SearchResultALLFrame;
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

public class Search extends SettingBase {
	private ListViewSearchAdapter lvSearchAdapter;// 表格适配器
	private JSONArray lvSearchData = new JSONArray();// 表格数据
	private ListView mlvSearch;// 表格
	private View lvSearch_footer;
	private TextView lvSearch_foot_more;
	private ProgressBar lvSearch_foot_progress;
	/**
	 * Running count of rows received for the current search. The scroll listener divides it by
	 * DATA_PAGESIZE to get the next page index.
	 */
	private int lvSumData;
	private static final int DATA_LOAD_COMPLETE = 2;
	private static final int DATA_LOAD_ING = 1;
	/**
	 * Only DATA_LOAD_ING (1) lets the scroll listener fetch another page; the handler sets the
	 * other states when a reply is short, empty or a history list.
	 */
	private int curLvDataState;// 1:可加载更多 3:已全部加载 4:无数据 5:显示历史记录
	private static final int DATA_PAGESIZE = 15;
	private View lvSearchEmpty;// 数据为空时显示的提示
	private View lvSearchEmptyClick;
	private SearchResultALLFrame lvSearchGroup;// 表格
	private EditText mSearchEditer;// 编辑字控
	private TextView mSpeechBtn;// 搜索按钮
	private String curSearchContent = "";
	/**
	 * Request counter: each new request increments it and passes the new value as msg.arg2, so the
	 * handler can tell a stale reply from the current one.
	 */
	private int threadid = 0;
	private String secType = "";

	private JSONArray lvSearchHistory = new JSONArray();// 数据
	private boolean historyIsShow = false;
	/**
	 * Serialized history as last read from or written to the disk cache; clearing the history sets
	 * it to "".
	 */
	private String sHistory = "";// 读取的历史缓存
	private static final int HISTORY_DATA_SIZE = 5;
	private static final int HISTORY_DATA_MAXSIZE = DATA_PAGESIZE;

	private InputMethodManager imm;
	/**
	 * 0 means the rows are search results and 1 means they are history entries; the adapter gets
	 * it and the item click branches on it.
	 */
	private int vtype = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		super.initBaseView("搜索", "");
		// Both the recognizer and its dialog report setup through mInitListener, which only shows
		// a toast when the code is not 0.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIatDialog = new RecognizerDialog(this, mInitListener);

		initView();
		initData();
	}

	private ImageView search_editer_cancel;
	private int data_load_type = 2;// 1:手动输入2：语音识别

	/**
	 * data_load_type selects both the icon and what the next click on search_editer_cancel does: 1
	 * shows the delete icon and clears the text, 2 shows the speech icon and starts voice input.
	 */
	private void headButtonSwitch(int type) {
		data_load_type = type;
		switch (data_load_type) {
		case 1:
			search_editer_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_del));
			break;
		case 2:
			search_editer_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_speech_bg));
			break;
		}
	}

	/** 初始化界面 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		mSpeechBtn = (TextView) findViewById(R.id.search_btnspeech);
		search_editer_cancel = (ImageView) findViewById(R.id.search_editer_cancel);
		search_editer_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In delete mode, clearing the text also fires the text watcher, which starts a
				// new search on the empty text.
				if (data_load_type == 1) {
					headButtonSwitch(2);
					mSearchEditer.setText("");
				} else {
					// A new voice input starts without the pieces of the last one.
					mIatResults.clear();
					setParam();
					mIatDialog.setListener(recognizerDialogListener);
					mIatDialog.show();
					UIHelper.ToastMessage(getBaseContext(), getString(R.string.text_begin));
				}
			}
		});
		mSpeechBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses curSearchContent, which is updated only when a search runs, not by each
				// keystroke.
				if (StringUtils.isEmpty(curSearchContent)) {
					UIHelper.ToastMessage(Search.this, "请输入搜索内容");
					return;
				}
				StatWrapper.onEvent(Search.this, "SearchPage", "onSearchClick--点击搜索按钮");
				Intent intent = new Intent(Search.this, SearchALLType.class);
				intent.putExtra("SearchContent", curSearchContent);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getBaseContext().startActivity(intent);
			}
		});
		mSearchEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)// 显示键盘
					imm.showSoftInput(v, 0);
				else// 隐藏键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		mSearchEditer.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// The tag toggles between events: the first Enter or Search event sets it and
				// searches, the next one clears it and is consumed without searching. So only one
				// of each pair of events triggers a load.
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
					// 防止虚拟软键盘被点击多次
					if (v.getTag() == null) {
						v.setTag(1);
					} else {
						v.setTag(null);
						return true;
					}
					mSearchEditer.clearFocus();
					curSearchContent = mSearchEditer.getText().toString();
					threadid++;
					loadLvSearchData(0, mSearchHandler, 1, threadid);
					res = true;
				}
				return res;
			}
		});
		mSearchEditer.addTextChangedListener(watcher);
		lvSearchGroup = (SearchResultALLFrame) findViewById(R.id.search_group);
		lvSearchGroup.SetContext(baseAppContext());
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.search_ll);
		lvSearchEmpty = (RelativeLayout) linearLayout.findViewById(R.id.search_empty_view);
		lvSearchEmptyClick = (LinearLayout) lvSearchEmpty.findViewById(R.id.nonesearch_click);
		lvSearchEmptyClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.ToastMessage(Search.this, getResources().getString(R.string.search_feedback));
			}
		});

		lvSearch_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvSearch_foot_more = (TextView) lvSearch_footer.findViewById(R.id.listview_foot_more);
		lvSearch_foot_more.setTextColor(getResources().getColor(R.color.search_more_color));
		lvSearch_foot_progress = (ProgressBar) lvSearch_footer.findViewById(R.id.listview_foot_progress);

		AppStartDataMgr.SetContext(this, baseBetaContext());
		AppStartDataMgr.CurrentMgr().DownLoadData();

		lvSearchAdapter = new ListViewSearchAdapter(Search.this, baseAppContext(), lvSearchData,
				R.layout.search_listitem, 1);
		mlvSearch = (ListView) findViewById(R.id.search_listview);
		mlvSearch.setVisibility(View.GONE);
		mlvSearch.addFooterView(lvSearch_footer);// 添加底部视图 必须在setAdapter前
		mlvSearch.setAdapter(lvSearchAdapter);
		mlvSearch.setOnItemClickListener(listViewItemClickListener);
		mlvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lvSearchData.length() == 0)
					return;
				boolean scrollEnd = false;
				try {
					// If the footer's position can't be found, the exception is swallowed and the
					// scroll does not count as reaching the end.
					if (view.getPositionForView(lvSearch_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// Pages only when the footer is the last visible row and the last reply was a full
				// page of 15.
				if (scrollEnd && curLvDataState == DATA_LOAD_ING) {
					mlvSearch.setTag(2);
					lvSearch_foot_more.setText(R.string.load_ing);
					mSpeechBtn.setVisibility(View.GONE);
					lvSearch_foot_progress.setVisibility(View.VISIBLE);
					// Page index comes from the rows loaded so far, e.g. two full replies of 15
					// give 30 / 15 = page 2.
					int pageIndex = lvSumData / DATA_PAGESIZE;
					threadid++;
					loadLvSearchData(pageIndex, mSearchHandler, 3, threadid);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** 列表项单击事件 */
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer's current text decides the action: "more" reloads up to 15 history
			// entries and turns the footer into "clear"; "clear" wipes the history.
			if (view == lvSearch_footer) {// 点击底部时
				if (getResources().getString(R.string.search_history_more)
						.equals(lvSearch_foot_more.getText().toString())) {
					lvSearch_foot_more.setText(R.string.search_history_clear);
					lvSearchHistory = null;
					lvSearchHistory = new JSONArray();
					loadSearchHistory(HISTORY_DATA_MAXSIZE);
				} else if (getResources().getString(R.string.search_history_clear)
						.equals(lvSearch_foot_more.getText().toString())) {
					// The stored copy, the history in memory and the shown rows are emptied and the
					// list hidden, so cleared entries are not shown or saved again.
					sHistory = "";
					lvSearchHistory = new JSONArray();
					lvSearchData = new JSONArray();
					lvSearchAdapter.setData(lvSearchData, curSearchContent, vtype, "");
					lvSearchAdapter.notifyDataSetChanged();
					try {
						baseAppContext().setDiskCache("SearchHistory1", sHistory);
						mlvSearch.clearTextFilter();
						mlvSearch.setVisibility(View.GONE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {// 点击项时

				JSONObject res = null;
				// The item data sits in the tag of the clicked view when that view is a TextView,
				// otherwise in the tag of its title view.
				if (view instanceof TextView) {
					res = (JSONObject) view.getTag();
				} else {
					TextView textView = (TextView) view.findViewById(R.id.search_listitem_title);
					res = (JSONObject) textView.getTag();
				}
				if (res != null) {
					// Search results open the single-type result screen. History entries, and
					// other rows that carry key and value, open the fund module instead.
					if (vtype == 0) {
						StatWrapper.onEvent(Search.this, "SearchPage", "onItemClick--查看更多");
						Intent intent = new Intent(getBaseContext(), SearchOneType.class);
						intent.putExtra("SearchContent", curSearchContent);
						intent.putExtra("SearchInfo", res.toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getBaseContext().startActivity(intent);
					} else {
						String betaCode = "";
						String title = "";
						String type = "";

						// 如果有当前选中的值
						if (res.has("key") && res.has("value")) {
							try {
								betaCode = (String) res.get("key");
								title = (String) res.get("value");
								if (res.has("type"))
									type = res.getString("type");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The picked entry is saved to the history before the module is
							// opened.
							saveSearchHistory(res);
							StatWrapper.onEvent(Search.this, "SearchPage", "onFundDiagnoseClick--基金详情页");
							Hashtable<String, String> paramTable = new Hashtable<String, String>();
							paramTable.put("betacode", betaCode);
							paramTable.put("title", title);
							if (!type.isEmpty())
								paramTable.put("type", type);
							baseBetaContext().getCmdProcesserGlobal().CallModule(
									ConstValue.EnumModuleID.enumModuleID_FundDiagnose, paramTable, view.getContext());
						}
					}
				}
			}
		}
	};

	// 搜索(表格方式显示)
	private Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				// successful
				JSONArray searchData = (JSONArray) msg.obj;
				// A reply from an older request is dropped, so a slow earlier search can't
				// overwrite a newer one.
				if (threadid > msg.arg2) {
					return;
				}
				switch (msg.arg1) {
				case 1:
				case 2:
				case 4:
					// A new search counts the rows of its first reply; paging adds to it.
					lvSumData = msg.what;
					// Appends only rows whose key is not in lvSearchData yet.
					PrepareData(searchData);
					SetContainerView();
					break;
				case 3:
					// 设置总数
					lvSumData += msg.what;
					PrepareData(searchData);
				}
				lvSearchAdapter.setData(lvSearchData, curSearchContent, vtype, "");
				// A history list gets state 5. arg2 holds the requested history size here, not a
				// request id: with 5 the footer reads "clear", with 15 it keeps the text already
				// set by the footer click.
				if (historyIsShow) {
					curLvDataState = 5;
					if (msg.arg2 < HISTORY_DATA_MAXSIZE) {
						lvSearch_foot_more.setText(R.string.search_history_clear);
					} else if (msg.arg2 != HISTORY_DATA_MAXSIZE) {
						lvSearch_foot_more.setText(R.string.search_history_more);
					}
					historyIsShow = false;
				} else if (msg.what == 0) {
					curLvDataState = 4;
					lvSearchGroup.setVisibility(View.GONE);
					mlvSearch.setVisibility(View.GONE);
					lvSearchEmpty.setVisibility(View.VISIBLE);
				} else if (msg.what < DATA_PAGESIZE) {
					curLvDataState = 3;
					lvSearch_foot_more.setVisibility(View.GONE);
					lvSearch_foot_progress.setVisibility(View.GONE);
				} else if (msg.what == DATA_PAGESIZE) {
					curLvDataState = DATA_LOAD_ING;
					lvSearch_foot_more.setText(R.string.load_more);
				}
				lvSearchAdapter.notifyDataSetChanged();
			} else if (msg.what == -1) {
				// exception
				curLvDataState = DATA_LOAD_ING;
				lvSearch_foot_more.setText(R.string.load_error);
				((AppException) msg.obj).makeToast(Search.this);
			} else if (msg.what == -2) {
				// A -2 message comes from the text watcher: it takes the current text, empties the
				// rows and starts a new page-0 search under a fresh request id.
				curSearchContent = mSearchEditer.getText().toString();
				lvSearchData = null;
				lvSearchData = new JSONArray();
				lvSearchAdapter.setData(lvSearchData, curSearchContent, vtype, "");
				lvSearchAdapter.notifyDataSetChanged();
				threadid++;
				loadLvSearchData(0, mSearchHandler, 1, threadid);
				return;
			}
			// Every non-stale reply shows the search button again and hides the spinner. The list
			// jumps back to the top except when a page was appended (action 3).
			mSpeechBtn.setVisibility(View.VISIBLE);
			lvSearch_foot_progress.setVisibility(View.GONE);
			if (msg.arg1 != 3) {
				mlvSearch.setSelection(0);
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		private long lastClickTime;

		public synchronized boolean isFastClick() {
			long time = System.currentTimeMillis();
			if (time - lastClickTime < 100) {
				return true;
			}
			lastClickTime = time;
			return false;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Edits within 100 ms of the last accepted one search only 100 ms later, once, and
			// lastClickTime only moves on an accepted edit. A burst of typing therefore triggers a
			// search at most once per 100 ms, not once per character, and the last one reads the
			// final text.
			if (!isFastClick()) {
				Message msg = new Message();
				msg.what = -2;
				mSearchHandler.sendMessage(msg);
			} else {
				mSearchHandler.removeMessages(-2);
				mSearchHandler.sendEmptyMessageDelayed(-2, 100);
			}
		}
	};

	/** 加载历史搜索 */
	private void initData() {
		// 显示底部视图
		lvSearch_foot_more.setVisibility(View.VISIBLE);
		// The first history view shows at most 5 entries.
		loadSearchHistory(HISTORY_DATA_SIZE);
		secType = ConstValue.Sec_Type_ALL_1;
	}

	/** 显示搜索记录 */
	private void loadSearchHistory(int pageSize) {
		// Two cache keys are used. "SearchHistory" holds comma-separated text that is converted
		// into JSON, written to "SearchHistory1" and then emptied. "SearchHistory1" holds a JSON
		// array and is read only when the first key is empty.
		try {
			try {
				sHistory = baseAppContext().getDiskCache("SearchHistory");
			} catch (IOException e1) {
				sHistory = "";
			}
			if (!sHistory.isEmpty()) {
				// For example "a b,c" becomes [{"key":"a","value":"b"},{"key":"c","value":""}]:
				// within an item the first space-separated token is the key and the second the
				// value.
				String[] listHistoryStrings = sHistory.split(",");
				int k = 1;
				for (String sHistoryItem : listHistoryStrings) {
					if (!sHistoryItem.isEmpty()) {
						String[] searchInfoStrings = sHistoryItem.split(" ");
						try {
							JSONObject searchInfo = new JSONObject();
							if (searchInfoStrings.length > 1) {
								searchInfo.put("key", searchInfoStrings[0]);
								searchInfo.put("value", searchInfoStrings[1]);
							} else {
								searchInfo.put("key", sHistoryItem);
								searchInfo.put("value", "");
							}

							// Only the first pageSize items are kept, but every item is still
							// parsed.
							if (k <= pageSize)
								lvSearchHistory.put(k - 1, searchInfo);
							k++;
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
				baseAppContext().setDiskCache("SearchHistory1", lvSearchHistory.toString());
				baseAppContext().setDiskCache("SearchHistory", "");
			} else {
				try {
					sHistory = baseAppContext().getDiskCache("SearchHistory1");
					if (!sHistory.isEmpty())
						lvSearchHistory = new JSONArray(sHistory);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e1) {
					sHistory = "";
				}
			}

			// The history goes to the handler as a normal action-1 reply with historyIsShow set,
			// so it passes through the same merge and display path as search results.
			if (lvSearchHistory.length() > 0) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = pageSize;
				msg.what = lvSearchHistory.length();
				msg.obj = lvSearchHistory;
				historyIsShow = true;
				vtype = 1;// 显示历史记录
				mSearchHandler.sendMessage(msg);
				mlvSearch.setVisibility(View.VISIBLE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 保存搜索记录 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void saveSearchHistory(JSONObject catalog) {
		// Either branch appends the entry at the end of the list in memory. The whole array is
		// then written back under "SearchHistory1".
		try {
			if (!sHistory.isEmpty()) {
				lvSearchHistory.put(catalog);
			} else {
				try {
					lvSearchHistory.put(lvSearchHistory.length(), catalog);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sHistory = lvSearchHistory.toString();
			baseAppContext().setDiskCache("SearchHistory1", sHistory);
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed write the entry is appended and the write is tried once more.
			try {
				lvSearchHistory.put(catalog);
				sHistory = lvSearchHistory.toString();
				baseAppContext().setDiskCache("SearchHistory1", sHistory);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/** 加载搜索数据 */
	private void loadLvSearchData(final int pageIndex, final Handler handler, final int action, final int requestId) {
		mlvSearch.setVisibility(View.VISIBLE);
		lvSearchEmpty.setVisibility(View.GONE);
		lvSearch_foot_more.setVisibility(View.VISIBLE);
		lvSearch_foot_more.setText(R.string.load_ing);
		lvSearch_foot_progress.setVisibility(View.VISIBLE);
		lvSearchGroup.setVisibility(View.GONE);
		if (StringUtils.isEmpty(curSearchContent)) {
			headButtonSwitch(2);
			UIHelper.ToastMessage(this, "请输入搜索内容");
			lvSearch_foot_more.setText(R.string.load_empty);
			lvSearch_foot_progress.setVisibility(View.GONE);
			return;
		} else {
			vtype = 0;// 显示分类搜索结果
			headButtonSwitch(1);
		}

		// The request runs off the UI thread and reads curSearchContent when it runs. Its result
		// returns only as a Message, so all view changes happen in mSearchHandler.
		new Thread() {
			public void run() {
				JSONArray searchData = null;
				Message msg = new Message();
				try {
					searchData = ((AppContext) getApplication()).getSearchType(secType, "", curSearchContent, pageIndex,
							DATA_PAGESIZE);
					// msg.what carries the row count, so 0 means no data and 15 means a full page.
					// An AppException instead sends -1 with the exception as obj.
					msg.what = searchData.length();
					msg.obj = searchData;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				msg.arg2 = requestId;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 将未出现过的项追加到表格数据 */
	private void PrepareData(JSONArray fromData) {
		// A JSONException stops the loop, so rows after a bad one in the same reply are not added.
		try {
			for (int i = 0; i < fromData.length(); i++) {
				JSONObject obj = fromData.getJSONObject(i);
				if (!has(obj))
					lvSearchData.put(lvSearchData.length(), obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares only the "key" strings. A row without "key" is never treated as a duplicate and is
	 * always appended.
	 */
	private boolean has(JSONObject obj) {
		try {
			if (obj.has("key")) {
				for (int i = 0; i < lvSearchData.length(); i++) {
					JSONObject jsonObject = lvSearchData.getJSONObject(i);
					if (jsonObject != null && !jsonObject.isNull("key")) {
						String key = jsonObject.getString("key");
						if (key.equals(obj.getString("key")))
							return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 设置表格显示数据 */
	private void SetContainerView() {
		// If the first row has an "items" field, the grouped frame replaces the list. Otherwise
		// the list view stays as it is.
		if (lvSearchData.length() == 0)
			return;
		try {
			if (lvSearchData.getJSONObject(0).has("items")) {
				mlvSearch.setVisibility(View.GONE);
				lvSearchEmpty.setVisibility(View.GONE);
				lvSearchGroup.SetContainerView(lvSearchData, curSearchContent, null);
				lvSearchGroup.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 语音识别接口
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	/**
	 * The cloud engine is passed to the recognizer on each setParam call.
	 */
	private String mEngineType = SpeechConstant.TYPE_CLOUD;

	int ret = 0;

	/** 初始化监听器 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Any code other than 0 means the recognizer failed to set up; the code is shown to
			// the user.
			if (code != 0) {
				UIHelper.ToastMessage(getBaseContext(), "初始化失败，错误码：" + code);
			}
		}
	};

	/** 听写监听器。 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result is merged into the text field by printResult.
			printResult(results);
		}

		@Override
		public void onError(SpeechError error) {
			UIHelper.ToastMessage(getBaseContext(), error.getPlainDescription(true));
		}
	};
	/** 听写监听器。 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			UIHelper.ToastMessage(getBaseContext(), "开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			UIHelper.ToastMessage(getBaseContext(), error.getPlainDescription(true));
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
	 * Pieces are stored by their "sn" field in a LinkedHashMap, so they join in arrival order and
	 * a repeated sn replaces its earlier text. If the JSON can't be read, sn stays null and the
	 * piece is stored under a null key.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
			// A piece with sn "2" is skipped entirely.
			if (sn.equals("2")) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		String result = resultBuffer.toString();
		// Writing the text fires the text watcher, which starts a search. Identical text is not
		// written again, and the cursor is moved to the end.
		if (!result.equals(curSearchContent)) {
			mSearchEditer.setText(result);
			mSearchEditer.setSelection(result.length());
		}
	}

	/**
	 * Runs before each dialog session: it clears all parameters and then sets engine, JSON output,
	 * language and timing again.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		String lag = "mandarin";
		// lag is fixed to "mandarin", so the Chinese language with a mandarin accent is set.
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理 单位：毫秒
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");

		// 设置音频保存路径
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/iflytek/"
				+ "wavaudio.pcm");
		mIat.setParameter(SpeechConstant.ASR_DWA, "0");
	}
}
