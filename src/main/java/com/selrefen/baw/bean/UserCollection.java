/*
 * Keeps users keyed by user ID and looks one up by that key; the map starts null until setUsers is
 * called.
 */
package com.selrefen.baw.bean;

import java.util.HashMap;

/*
 * 存储用户信息对象集合
 */
public class UserCollection  extends BaseEntity
{
	private HashMap<String, UserInfo> Users;
	
	public UserInfo GetByUserID(String userid)
	{
		return Users.get(userid);
	}
	
	public HashMap<String, UserInfo> getUsers() {
		return Users;
	}

	public void setUsers(HashMap<String, UserInfo> users) {
		Users = users;
	}

}
