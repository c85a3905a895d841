/*
 * Builds the login server list from the bundled bpconfig XML resource and holds it alongside the
 * locally stored users. LoadBPConfig must run before getLoginServers returns anything; the user
 * collection is set only through its setter.
 */
package com.selrefen.baw.bean;

import android.content.res.XmlResourceParser;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description：登录前的参数配置 -客户端配置
 */
public class ConfigInfo extends BaseEntity {

	private UserCollection LocalUsers;

	private LoginServersInfo LoginServers;

	public void LoadBPConfig(AppContext appContext) {
		HashMap<String, String> hashAuth = new HashMap<String, String>();
		XmlResourceParser xmlParser = appContext.getResources().getXml(
				R.xml.bpconfig);

		try {
			int evtType = xmlParser.getEventType();
			String strAuthItem = null;
			// Each start tag whose name ends in Item adds one entry: its name attribute maps to
			// the text of the event right after it. A parse error stops the loop but keeps the
			// entries already read.
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					strAuthItem = xmlParser.getName();

					if (strAuthItem.endsWith("Item")) {
						String strAuthName = xmlParser.getAttributeValue(null,
								"name");
						evtType = xmlParser.next(); // 这句不可少，next读下一项

						String strAuthIP = xmlParser.getText();

						hashAuth.put(strAuthName, strAuthIP);
					}

					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException ex) {

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		xmlParser.close();

		final String key_ct = "CHINATELECOM";
		final String key_ctbak = "CHINATELECOMBACKUP";
		final String key_cu = "CHINAUNICOM";
		final String key_cubak = "CHINAUNICOMBACKUP";
		final String key_test = "TEST";
		final String key_valid = "VALIDATE";
		// Four servers are built in a fixed order with IDs 10, 11, 12 and 14; the last two use one
		// address as both primary and backup. A name missing from the XML leaves that address
		// null.
		List<ServerItemInfo> listServer = new ArrayList<ServerItemInfo>();
		listServer.add(new ServerItemInfo("CHINATELECOM", hashAuth.get(key_ct),
				10, hashAuth.get(key_ctbak), "电信主站"));
		listServer.add(new ServerItemInfo("CHINAUNICOM", hashAuth.get(key_cu),
				11, hashAuth.get(key_cubak), "联通主站"));
		listServer.add(new ServerItemInfo("TEST", hashAuth.get(key_test), 12,
				hashAuth.get(key_test), "测试站"));
		listServer.add(new ServerItemInfo("VALIDATE",
				hashAuth.get(key_valid), 14, hashAuth.get(key_valid), "体验站"));

		LoginServers = new LoginServersInfo();
		LoginServers.setServerItems(listServer);
		// The first list entry, ID 10, becomes the default current server.
		LoginServers.setCurrent(listServer.get(0));
	}

	public void LoadUserConfig() {

	}

	public LoginServersInfo getLoginServers() {
		return LoginServers;
	}

	public void setLoginServers(LoginServersInfo loginServers) {
		LoginServers = loginServers;
	}

	public UserCollection getLocalUsers() {
		return LocalUsers;
	}

	public void setLocalUsers(UserCollection localUsers) {
		LocalUsers = localUsers;
	}
}
