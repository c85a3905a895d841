/*
 * Stores each entry under its key and, if that differs, under its lowercased key too, so lowercase
 * lookups find mixed-case keys.
 */
package com.selrefen.baw.btrs;

import java.util.Hashtable;

/**
 * 
 * 该Table会同时保存原始的和小写的Key的values
 *
 */
public class ParamTable extends Hashtable<String, String> {
	@Override
	public synchronized String put(String key, String value) {
		if (key == null)
			return super.put(key, value);

		String lowerkey = key.toLowerCase();

		// 默认把原始的和小写key分别保存一遍
		if (!lowerkey.equals(key)) {
			super.put(lowerkey, value);
		}

		return super.put(key, value);
	}
}
