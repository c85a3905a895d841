package com.selrefen.baw.bean;

/**
 * One server: its name, its address ("host[:port]", used as http://address/path), its id, a backup
 * address and a description for the server picker.
 */
public class ServerItemInfo extends BaseEntity {

	private String serverName;
	private String serverAddress;
	private int serverID;
	private String serverBackupAddress;
	private String serverDesc;

	public ServerItemInfo(String name, String address, int id, String backupAddress, String desc) {
		serverName = name;
		serverAddress = address;
		serverID = id;
		serverBackupAddress = backupAddress;
		serverDesc = desc;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public int getServerID() {
		return serverID;
	}

	public String getServerDesc() {
		return serverDesc;
	}
}
