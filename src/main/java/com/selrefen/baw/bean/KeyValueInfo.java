package com.selrefen.baw.bean;

/**
 * A key with a value (the value may be null). Equality is identity, so two entries with the same
 * text stay different list items.
 */
public class KeyValueInfo {

	private String key;
	private Object value;

	public KeyValueInfo(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
