package com.selrefen.baw.widget;

/**
 * One column of a ScrollerTable. Filled by Gson (UPPER_CAMEL_CASE) from the JSON header lists in
 * RankConfig, so the JSON keys are Name, Code, SecondCode, Width, Rendertype, Alignment, Color.
 */
public class HeaderBean {
	private String name;
	private String code;
	private String secondCode;
	/** Read directly by IconTextView. RankConfig turns it into pixels. */
	int width;
	/** 1 percent, 2/3/4 digits, 5 rank ratio, 7 company column. */
	private int rendertype;
	/** 3 left, 5 right, anything else centre. */
	private int alignment;
	/** "#rrggbb" or empty. */
	private String color;
	private int index;
	/** Sort direction, flipped by ScrollerTable; not part of the JSON. */
	private transient boolean asc;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getSecondCode() {
		return secondCode;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getRendertype() {
		return rendertype;
	}

	public int getAlignment() {
		return alignment;
	}

	public String getColor() {
		return color;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isASC() {
		return asc;
	}

	public void setASC(boolean asc) {
		this.asc = asc;
	}
}
