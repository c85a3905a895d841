/*
 * Pairs a display name with a RankConfig.ProductType, both public fields set by the constructor.
 */
package com.selrefen.baw.bean;

import com.selrefen.baw.rank.RankConfig;

public class MenuIcon {
	public String name;
	public RankConfig.ProductType type;

	public MenuIcon(String _name, RankConfig.ProductType _type) {
		name = _name;
		type = _type;
	}
}
