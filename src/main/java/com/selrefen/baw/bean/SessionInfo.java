/*
 * Carries a session's ID, internal user ID and last update time, and asks ApiClient to refresh the
 * session for a given app context.
 */
package com.selrefen.baw.bean;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppException;
import com.selrefen.baw.api.ApiClient;

import java.util.Date;

public class SessionInfo extends BaseEntity
{
	private String SessionID;
	private int InternalUserID;
	private Date LastUpdateTime;

	
	/**
	 * Returns true whenever ApiClient.updateSession returns normally; a failure surfaces only as a
	 * thrown AppException, never as false.
	 */
	public boolean UpdateSession(AppContext appContext) throws AppException
	{
		//调用接口更新Session
		 ApiClient.updateSession(appContext);
		 
		 return true;
		 
	}
	
	/**
	 * Does no work and always returns true.
	 */
	public boolean QuitSession()
	{
		return true;
	}
	
	public String getSessionID() {
		return SessionID;
	}
	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}
	public int getInternalUserID() {
		return InternalUserID;
	}
	public void setInternalUserID(int internalUserID) {
		InternalUserID = internalUserID;
	}

	public Date getLastUpdateTime() {
		return LastUpdateTime;
	}
	public void setLastUpdateTime(Date lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

}
