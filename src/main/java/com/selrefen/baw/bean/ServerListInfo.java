/*
 * Maps names to server entries, looking one up by name or checking whether any entry's address
 * matches a host.
 */
package com.selrefen.baw.bean;

import java.util.HashMap;

public class ServerListInfo extends BaseEntity
{
	private HashMap<String,ServerItemInfo> ServerItems;

	public ServerItemInfo GetServerItemByName(String name)
	{
		return ServerItems.get(name);
	}
	
	public HashMap<String, ServerItemInfo> getServerItems() {
		return ServerItems;
	}



	public void setServerItems(HashMap<String, ServerItemInfo> serverItems) {
		ServerItems = serverItems;
	}

	/**
	 * Compares every entry's address with host ignoring case; setServerItems must run first, as
	 * the map starts null.
	 */
	public boolean Contains(String host)
	{
		for (ServerItemInfo servItem : this.ServerItems.values())
		{

			if (servItem.getServerAddress().equalsIgnoreCase(host))
			{
				return true;
			}
		}
		return false;
	}
}
