/*
 * Holds the app's runtime state: the signed-in user, session, configuration, server list, the
 * currently selected codes and name, and a shared command processor. Most members are plain
 * accessors, but setting a session also pushes its ID to the HTTP clients.
 */
package com.selrefen.baw.bean;

import com.selrefen.baw.api.ApiClient;
import com.selrefen.baw.common.CmdProcesser;
import com.selrefen.baw.utils.HttpUtil;

/**
 * @Description：程序运行时的上下文参数
 */
public class ContextInfo extends BaseEntity {
	/**当前用户*/
	private UserInfo User;
	private String UserID;
	private int InternalUserID;
	private SessionInfo Session;
	private ConfigInfo Configuration;

	private ServerListInfo ServerList;
	
	private String CurrentBetaCode;
	
	private String CurrentSecName;

	private String MultiBetaCodes;
	
	private CmdProcesser CmdProcesserGlobal;

	public UserInfo getUser() {
		return User;
	}

	public void setUser(UserInfo user) {
		User = user;
	}

	/**
	 * Needs a user to be set: getInternalUserID returns 0 when there is none, but this
	 * dereferences User directly.
	 */
	public String getUserID() {
		return User.getUserID();
	}

	public int getInternalUserID() {
		return (User != null) ? User.getInternalUserID() : 0;
	}

	public SessionInfo getSession() {
		return Session;
	}

	public void setSession(SessionInfo session) {
		Session = session;
		// Each non-null session adds its ID as the beta.sessionid header on both HttpUtil's client
		// and ApiClient, so later requests carry it. Passing null clears the field but leaves the
		// headers already added.
		if (session != null) {
			String sessionIdString = Session.getSessionID();
			HttpUtil.getClient().addHeader("beta.sessionid", sessionIdString);
			ApiClient.addHeader("beta.sessionid", sessionIdString);
		}
	}

	public ConfigInfo getConfiguration() {
		return Configuration;
	}

	public void setConfiguration(ConfigInfo configuration) {
		Configuration = configuration;
	}

	public ServerListInfo getServerList() {
		return ServerList;
	}

	public void setServerList(ServerListInfo serverList) {
		ServerList = serverList;
	}

	public String getCurrentBetaCode() {
		return CurrentBetaCode;
	}

	public void setCurrentBetaCode(String currentBetaCode) {
		CurrentBetaCode = currentBetaCode;
	}

	public String getCurrentSecName() {
		return CurrentSecName;
	}

	public void setCurrentSecName(String currentSecName) {
		CurrentSecName = currentSecName;
	}

	public String getMultiBetaCodes() {
		return MultiBetaCodes;
	}

	public void setMultiBetaCodes(String multiBetaCodes) {
		MultiBetaCodes = multiBetaCodes;
	}

	public CmdProcesser getCmdProcesserGlobal() {
		return CmdProcesserGlobal;
	}

	public void setCmdProcesserGlobal(CmdProcesser val) {
		CmdProcesserGlobal = val;
	}

	

}
