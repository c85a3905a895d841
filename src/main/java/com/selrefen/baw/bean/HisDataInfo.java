/*
 * Stores one security's price history as a list of OHLCEntity bars and derives the date range for
 * the next history request from the last bar. The date lookup walks the list as if dates rise with
 * the index. The price and percent fields are public bounds for callers to fill in.
 * GetRequestStartDate, GetRequestEndDate and ClearData share the instance lock.
 */
package com.selrefen.baw.bean;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HisDataInfo extends BaseEntity  {
	
	private static final long serialVersionUID = 1L;
	public double minPrice = 99999999.0;
	public double maxPrice = 0.0;
	public double basePrice = 0.0;
	public double minPercent = 999999.0;
	public double maxPercent = 0.0;
	public int CycleLength = -1;
	private String req_security_id;
	private List<OHLCEntity> mOHLCData;
	private String betaName;
	private boolean bOld;

	public HisDataInfo(String SecID) {
		req_security_id = SecID;
		mOHLCData = new ArrayList<OHLCEntity>();
	}

	public String GetSecurityID() {
		return req_security_id;
	}
	
	public void SetSecurityID(String secID) {
		req_security_id = secID;
	}

	public String GetBetaName() {
		return betaName;
	}

	public void SetBetaName(String name) {
		betaName = name;
	}
	
	public boolean GetOld() {
		return bOld;
	}

	public void SetOld(boolean old) {
		this.bOld = old;
	}
	
	public List<OHLCEntity> GetOHLCData ()
	{
		return mOHLCData;
	}
	
	/**
	 * Walks back from index spanBegin to the nearest bar whose date is not after date. An index
	 * past the end first steps down to the last bar, index 0 returns the first bar whatever its
	 * date, and a negative index or an empty list gives null. With dates 1, 3, 5, date 4 and
	 * spanBegin 2: 5 is too late, so index 1 returns 3.
	 */
	public OHLCEntity getOHLCDataByDate(double date, int spanBegin)
	{
		OHLCEntity cur = null;
		if(spanBegin >= 0){
			if(spanBegin == 0){
				if(mOHLCData.size() > 0)
					return mOHLCData.get(0);
			}
			else{
				if(spanBegin < mOHLCData.size()){
					cur = mOHLCData.get(spanBegin);
					if(cur.getDate() > date)
						cur = getOHLCDataByDate(date, spanBegin - 1);
					else if(cur.getDate() == date)
						return cur;
					else
						return cur;
				}
				else{
					if(spanBegin > 0)
						cur = getOHLCDataByDate(date, spanBegin - 1);
					else if(mOHLCData.size() > 0)
						cur = mOHLCData.get(0);
				}
			}
		}
		return cur;
	}
	
	public void setOHLCData(List<OHLCEntity> OHLCData)
	{
		// A null or empty list is ignored so the old bars stay; otherwise the given list itself is
		// kept, not a copy.
		if(OHLCData != null && OHLCData.size() > 0){
			this.mOHLCData = OHLCData;
		}
	}
	
	public synchronized String GetRequestStartDate(int lastMonth)
	{
		int length = mOHLCData.size();
		String result = null;
		if(length > 0){
			// The last bar's date string must suit java.sql.Date.valueOf, year-month-day with
			// dashes. An empty string gives null, and with no bars the range counts back from
			// today.
			String sdate = mOHLCData.get(length - 1).getsDate();
			Date strtodate = null;
			if (!sdate.isEmpty())
				strtodate = Date.valueOf(sdate);
			if(strtodate != null)
				result = GetLastDate(strtodate, lastMonth);
		}
		else{
			result = GetLastDate(new Date(System.currentTimeMillis()),lastMonth);
		}
		return result;
	}

	public synchronized String GetRequestEndDate()
	{
		int length = mOHLCData.size();
		String result = "0";
		if(length == 0){
			result = "0";
		}
		else{
			// Drops the dashes, so yyyy-MM-dd becomes yyyyMMdd; no bars or an empty date string
			// gives "0".
			String sdate = mOHLCData.get(length - 1).getsDate();
			if (!sdate.isEmpty())
				result = sdate.replace("-", "");
		}
		return result;
	}
	
	///获取date之前lastMonth个月的日期（99表示3年）
	private String GetLastDate(Date date,int lastMonth)
	{
		int lastYearCount = 0;
		if (lastMonth == 99)
			lastYearCount = 3;


		int year = Integer.parseInt((new SimpleDateFormat("yyyy")).format(date));
		int month = Integer.parseInt((new SimpleDateFormat("MM")).format(date));
		int day = Integer.parseInt((new SimpleDateFormat("dd")).format(date));
		// 99 goes back three years, 12 goes back one year, and any other value is subtracted from
		// the month. For example, month 5, day 31 and lastMonth 1 give month 4, day 30.
		if (lastYearCount > 0)
			year = year - lastYearCount;
		else
			if (lastMonth == 12)
				year--;
			else
				month = month - lastMonth;

		// Zero or negative months wrap into the year before. For example, month 2 minus 3 is -1,
		// which becomes month 11 of the previous year. Then day 31 in a 30-day month becomes
		// 30, and February is cut to 28 or 29 by the Gregorian leap rule.
		if (month <= 0){
			year--;
			month = 12 + month;
		}
			if (day > 28){
				if (month == 2){
					if (year % 400 == 0 || year % 4 == 0 && year % 100 != 0)
						day = 29;
					else
						day = 28;
				}
				else
					if ((month == 4 || month == 6 || month == 9 || month == 11) && day == 31)
						day = 30;
			}

		String y =  new StringBuilder().append(year).toString();
		String m = month < 10 ? "0" + month : new StringBuilder().append(month).toString();
		String d = day < 10 ? "0" + day : new StringBuilder().append(day).toString();
		
		return new StringBuilder().append(y).append(m).append(d).toString();
	}

	public synchronized void ClearData()
	{
		maxPrice = 0.0;
		minPrice = 999999.0;
		mOHLCData.clear();
	}
}
