package com.selrefen.baw.bean;

/**
 * One point of a price series: open, high, low and close, the date as a yyyyMMdd number and as
 * text ("yyyy-MM-dd" or empty), the change from the series' base in percent, and a description.
 */
public class OHLCEntity extends BaseEntity {

	private double open;
	private double high;
	private double low;
	private double close;
	private double date;
	private String sDate;
	private double per;
	private String desc;

	public OHLCEntity(double open, double high, double low, double close, double date, String sDate) {
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.date = date;
		this.sDate = sDate;
	}

	public double getDate() {
		return date;
	}

	public String getsDate() {
		return sDate;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getPer() {
		return per;
	}

	public void setPer(double per) {
		this.per = per;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
