/*
 * Shows one sector's detail screen. The sector JSON passed in the launching Intent fills the
 * header, then a ranking request for its "sector" id fills a collapsible description and a list of
 * funds. onCreate runs initView before Inittopicfund, because the request needs jsonObject and the
 * views that initView binds. The reply's first "Data" element supplies the description text.
 * globalLayoutListener cuts that text to four lines after layout, sharing needPadding and
 * contentText with the click toggle. Rows come from that element's "_Sub" array through
 * topicfundListAdapter, and a row tap opens the fund diagnosis module.
 */
package com.selrefen.baw.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;
import com.selrefen.baw.api.ApiTopicfundDataMgr;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.utils.TimeZoneUtil;
import com.selrefen.baw.widget.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.NumberFormat;
import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFundDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * Sector record parsed from the "SectorString" extra. It stays null if that extra is not valid
	 * JSON, and then the header texts are left unset.
	 */
	JSONObject jsonObject;

	ListView topicfund_detail_list;
	private TextView topicfund_detail_summary_title;
	private TextView topicfund_detail_summary_content;
	private ImageButton topicfund_detail_head_right;
	private TextView topicfund_detail_content;
	topicfundListAdapter adapter;
	protected LoadingDialog loadingDialog;
	/**
	 * True while the description shows the cut four-line form. The layout listener sets it and the
	 * click toggle clears it, so each tap alternates between the two forms.
	 */
	boolean needPadding = false;
	/**
	 * Full HTML of the description from the reply. Both the toggle and the re-cut rebuild the text
	 * from it rather than from the shown, possibly cut, text.
	 */
	String contentText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicfund_detail);
		initView();
		try
		{
			// The "sector" field of the passed record is the id sent with the ranking request.
			Inittopicfund(jsonObject.getString("sector"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		// This key must match the extra name that TopicFundList puts when it starts this screen.
		String sectorString = getIntent().getStringExtra("SectorString");
		try
		{
			jsonObject = new JSONObject(sectorString);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		ImageButton topicfund_detail_head_left = (ImageButton) findViewById(R.id.topicfund_detail_head_left);
		topicfund_detail_head_left.setOnClickListener(this);

		TextView topicfund_detail_head_left_text = (TextView) findViewById(R.id.topicfund_detail_head_left_text);
		topicfund_detail_head_left_text.setOnClickListener(this);

		topicfund_detail_head_right = (ImageButton) findViewById(R.id.topicfund_detail_head_right);
		topicfund_detail_head_right.setOnClickListener(this);

		topicfund_detail_summary_title = (TextView) findViewById(R.id.topicfund_detail_summary_title);
		topicfund_detail_summary_content = (TextView) findViewById(R.id.topicfund_detail_summary_content);
		topicfund_detail_content = (TextView) findViewById(R.id.topicfund_detail_content);
		if (jsonObject != null)
		{
			try
			{
				topicfund_detail_summary_title.setText(jsonObject.getString("sname"));
				topicfund_detail_summary_content.setText(jsonObject.getString("desc"));
				topicfund_detail_content.setText(jsonObject.getString("name"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		topicfund_detail_list = (ListView) findViewById(R.id.topicfund_detail_list);
		adapter = new topicfundListAdapter(this);
		topicfund_detail_list.setAdapter(adapter);
		// Row taps reach onItemClick, which hands them to the adapter's RowClick.
		topicfund_detail_list.setOnItemClickListener(this);
		topicfund_detail_list.setFocusable(false);
	}

	private void Inittopicfund(String sectorid)
	{
		// A new dialog is shown only if none exists or the last one is hidden. A request started
		// while one is still showing reuses it, and both callbacks dismiss whichever dialog is
		// current.
		if (loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(TopicFundDetail.this);
			loadingDialog.show();
		} else if (!loadingDialog.isShowing())
		{
			loadingDialog = new LoadingDialog(TopicFundDetail.this);
			loadingDialog.show();
		}
		// The manager is built per call from the application object and reports back through the
		// handler passed with the sector id.
		ApiTopicfundDataMgr apitopicfundDataMgr = new ApiTopicfundDataMgr(
				(AppContext) this.getApplication());
		apitopicfundDataMgr.RequestRankingData(sectorid,
				new JsonHttpResponseHandler()
				{
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						loadingDialog.dismiss();
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response)
					{
						// Closed first, so a reply without data does not leave it open.
						loadingDialog.dismiss();
						try
						{
							// Only the first element of "Data" is used. An empty array throws
							// here, so nothing below runs.
							JSONObject obj = response.getJSONArray("Data")
									.getJSONObject(0);
							// A non-empty "Text" also replaces the summary with the element's
							// "desc", shown as up to two wrapped lines. Otherwise the summary
							// taken from the passed record stays.
							String value = obj.optString("Text");
							if (!value.isEmpty())
							{
								topicfund_detail_summary_content.setText(obj
										.optString("desc"));
								topicfund_detail_summary_content
										.setSingleLine(false);
								topicfund_detail_summary_content.setMaxLines(2);
								topicfund_detail_summary_content
										.setVisibility(View.VISIBLE);

							}
							contentText = obj.optString("Text");
							topicfund_detail_content.setText(Html
									.fromHtml(contentText));
							topicfund_detail_content.setPadding(0, 0, 0, 20);
							topicfund_detail_content
									.setVisibility(View.VISIBLE);

							// The listener runs after the next layout pass, when the line count is
							// known, and cuts the text to four lines if it is longer.
							ViewTreeObserver vto = topicfund_detail_content
									.getViewTreeObserver();
							vto.addOnGlobalLayoutListener(globalLayoutListener);

							// Toggles between the full text and the four-line preview
							topicfund_detail_content
									.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											// Cut form is showing, so expand to the full text with
											// the red tag appended and mark it as expanded.
											if (needPadding)
											{
												needPadding = false;
												topicfund_detail_content
														.setSingleLine(false);
												topicfund_detail_content
														.setText(Html
																.fromHtml(contentText
																		+ "<font color='#DD4B39'>[收回]</font>"));
												topicfund_detail_content
														.setPadding(0, 0, 0, 20);
											} else
											{
												// Full form is showing, so re-register the one-shot
												// listener so that the next layout cuts the text
												// again, then reset to the full text at four lines.
												ViewTreeObserver vto = topicfund_detail_content
														.getViewTreeObserver();
												vto.addOnGlobalLayoutListener(globalLayoutListener);
												topicfund_detail_content
														.setLines(4);
												topicfund_detail_content
														.setText(Html
																.fromHtml(contentText));
											}
										}
									});
							// A missing "_Sub" throws here and leaves the list empty.
							adapter.SetJsonData(obj.getJSONArray("_Sub"));
							adapter.notifyDataSetChanged();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}

				});
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// Both back controls close the screen. The right button opens the search module with no
		// arguments.
		switch (v.getId())
		{
		case R.id.topicfund_detail_head_left:
		case R.id.topicfund_detail_head_left_text:
			this.finish();
			break;

		case R.id.topicfund_detail_head_right:
			baseAppContext().getContextInfo().getCmdProcesserGlobal()
					.CallModule(ConstValue.EnumModuleID.enumModuleID_Search, null,
							v.getContext());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		adapter.RowClick(view, position, id);
	}

	/**
	 * Caches a row's text views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder
	{
		public TextView title;
		public TextView netvalue;
		public TextView betaranking;
		public TextView date;
	}

	// Cuts the content to four lines with a "more" link once it has been laid out
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		// The listener removes itself first so it runs once per registration. Otherwise setting
		// the text here would trigger it again on the following layout.
		@Override
		public void onGlobalLayout()
		{
			ViewTreeObserver obs = topicfund_detail_content
					.getViewTreeObserver();
			obs.removeGlobalOnLayoutListener(this);
			// Only text that is not already cut is shortened, so a pass over the cut text leaves
			// it alone.
			if (topicfund_detail_content.getLineCount() > 4 && needPadding == false)
			{
				needPadding = true;
				Layout layout = topicfund_detail_content.getLayout();
				// End offset of the fourth line (index 3). Eight characters before it are dropped
				// to make room for the tag; for example, a fourth line ending at offset 120 keeps
				// the first 112 characters.
				int moreidx = layout.getLineEnd(3);

				String str= topicfund_detail_content.getText().subSequence(0, moreidx -8)+ "... <font color='#DD4B39'>[查看更多]</font>";
				topicfund_detail_content
						.setText(Html.fromHtml(str));
			}
		}
	};

	/**
	 * Binds the reply's "_Sub" fund array to rows. Until SetJsonData is called, getCount returns 0
	 * and the list stays empty.
	 */
	public class topicfundListAdapter extends BaseAdapter
	{

		JSONArray jsonData = null;

		Context mContext;
		LayoutInflater mInflater;

		public topicfundListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void SetJsonData(JSONArray data)
		{
			jsonData = data;
		}

		@Override
		public int getCount()
		{
			return jsonData == null ? 0 : jsonData.length();
		}

		/**
		 * Rows are read straight from jsonData by position, so getItem and getItemId carry
		 * nothing.
		 */
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Logs a statistics event, then opens the fund diagnosis module with the row's "betacode",
		 * and its "score" as "betarating". A missing field or a bad position is caught and logged
		 * under the position instead of ending the click.
		 */
		public void RowClick(View v, int position, long id)
		{
			try
			{
				StatWrapper.onEvent(TopicFundDetail.this, "TopicFund", "onTopicFundDetail--打开基金详情页");
				Hashtable<String, String> args = new Hashtable<String, String>();
				args.put("betacode", jsonData.getJSONObject(position).getString("betacode"));
				args.put("betarating", jsonData.getJSONObject(position).getString("score"));

				if (args.containsKey("betacode"))
				{
					baseAppContext().getContextInfo()
							.getCmdProcesserGlobal()
							.CallModule(ConstValue.EnumModuleID.enumModuleID_FundDiagnose, args,
									v.getContext());
				}
			}
			catch (Exception e)
			{
				Log.d("bug", String.valueOf(position), e);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.topicfund_detail_row,
						parent, false);
				holder.title = (TextView) convertView
						.findViewById(R.id.topicfund_detail_row_title);
				holder.betaranking = (TextView) convertView
						.findViewById(R.id.topicfund_detail_row_betaranking);
				holder.netvalue = (TextView) convertView
						.findViewById(R.id.topicfund_detail_row_netvalue);
				holder.date = (TextView) convertView
						.findViewById(R.id.topicfund_detail_row_date);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			try
			{
				// The code keeps the text before the first dot, so "ABC.XY" becomes "ABC". split
				// always returns at least one element, so codeParts[0] always exists.
				String[] codeParts=jsonData.getJSONObject(position)
						.getString("betacode").split("\\.", -1);
				String betacode=null;
				if(codeParts.length>1)
				{
					betacode=codeParts[0];
				}
				else
				    betacode = codeParts[0];

				String score = jsonData.getJSONObject(position).getString(
						"score");
				// JSON null comes back from getString as the text "null", so that text is checked.
				// Other scores are shown with no decimals.
				if (score.equals("null"))
				{
					score = "-";
				} else
				{
					Double scoreValue = Double.parseDouble(score);
					score = StringUtils.FormatDigital(scoreValue, 0);
				}
				holder.betaranking.setText(score);

				String value = jsonData.getJSONObject(position).getString(
				"latestrate");
				// The title is the fund name, then on a new line the code and the latest rate,
				// each in its own color. The rate's color is swapped for the positive or negative
				// color when the rate is non-zero.
				String formatstr="%s<br><font color='#727171'>%s</font>　　　<font color='#727171'>%s</font>";
				if (!value.equals("null"))
				{
					Double fValue = Double.parseDouble(value);
					if (fValue != 0)
					{
						if (fValue > 0)
							formatstr="%s<br><font color='#727171'>%s</font>　　　<font color='#e60012'>%s</font>";
						else
							formatstr="%s<br><font color='#727171'>%s</font>　　　<font color='#009944'>%s</font>";
					}
				} else
				{
					// A null rate becomes "0", which GetValue shows as a dash.
					value = "0";
				}
				value = String.format(formatstr, jsonData.getJSONObject(position).getString(
						"name"),betacode,GetValue(value));
				holder.title.setText(Html.fromHtml(value));
				
				// Net value is shown to four decimals, or "-" when it is null.
				String adjusted=jsonData.getJSONObject(position).getString("adjusted");
				if(!adjusted.equals("null"))
				{
					value = StringUtils.FormatDigital(Double.parseDouble(adjusted), 4);
					holder.netvalue.setText(value);
				}
				else 
					holder.netvalue.setText("-");
				
				// The date text is shown without its first five characters. An empty converted
				// value leaves the date view unchanged.
				value = TimeZoneUtil.CShrapDateToJavaStr(jsonData
						.getJSONObject(position).getString("setupdate"));
				if(!value.isEmpty())
				    holder.date.setText(value.substring(5, value.length()));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
	
		/**
		 * Formats a fraction as a percent with at least two decimals in the device locale; for
		 * example, "0.0523" gives 5.23% in an English locale. Zero gives a dash after a wide
		 * space.
		 */
		private String GetValue(String value)
		{
			String s;
			Double fValue = Double.parseDouble(value);

			if (fValue != 0)
			{
				NumberFormat percentFormat = NumberFormat.getPercentInstance();
				percentFormat.setMinimumFractionDigits(2);

				s = percentFormat.format(fValue);
			} else
			{
				s = "　-";
			}
			return s;
		}

		/**
		 * Returns the first color for positive values, the second for negative values, and 0 for
		 * zero.
		 */
		private int GetValueColor(String value)
		{
			int color = 0;
			Double fValue = Double.parseDouble(value);
			if (fValue != 0)
			{
				if (fValue > 0)
				{
					color = Color.parseColor("#e60012");
				} else
				{
					color = Color.parseColor("#009944");
				}
			}
			return color;
		}
	}

}
