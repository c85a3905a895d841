/*
 * Holds the list of login servers and the one currently chosen, with lookups by name (ignoring
 * case), by ID and by index; every lookup needs the list to be set first.
 */
package com.selrefen.baw.bean;

import java.util.List;

public class LoginServersInfo extends BaseEntity {

	private List<ServerItemInfo> ServerItems;

	private ServerItemInfo Current;

	public ServerItemInfo GetItemByName(String name) {
		for (ServerItemInfo tmpServer : ServerItems) {
			if (tmpServer.getServerName().equalsIgnoreCase(name)) {
				return tmpServer;
			}
		}

		return null;
	}

	public ServerItemInfo GetItemByID(int sid) {
		for (ServerItemInfo tmpServer : ServerItems) {
			if (tmpServer.getServerID() == sid) {
				return tmpServer;
			}
		}

		return null;
	}

	/**
	 * Returns 0 when no server has the ID, which looks the same as a match on the first entry.
	 */
	public int GetItemIndex(int sid) {
		for (int i = 0; i < ServerItems.size(); i++) {
			if (ServerItems.get(i).getServerID() == sid)
				return i;
		}
		return 0;
	}

	/**
	 * Labels follow list order, so label i belongs to the server at index i and matches
	 * GetItemIndex's result.
	 */
	public String[] GetItemArrayString() {
		String[] arrayString = new String[ServerItems.size()];
		for (int i = 0; i < ServerItems.size(); i++) {
			arrayString[i] = String.format("Acme理财 【%s】", ServerItems.get(i)
					.getServerDesc());
		}
		return arrayString;
	}

	public List<ServerItemInfo> getServerItems() {
		return ServerItems;
	}

	public void setServerItems(List<ServerItemInfo> serverItems) {
		ServerItems = serverItems;
	}

	public ServerItemInfo getCurrent() {
		return Current;
	}

	public void setCurrent(ServerItemInfo current) {
		Current = current;
	}

}
