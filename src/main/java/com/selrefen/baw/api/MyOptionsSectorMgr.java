/*
 * Keeps the user's custom sectors in a static map keyed by GUID, plus the GUID of the current
 * sector, both shared through the current() singleton.
 */
package com.selrefen.baw.api;

import com.selrefen.baw.bean.MyOption;

import java.util.HashMap;

public class MyOptionsSectorMgr {
	private static MyOptionsSectorMgr sectorMgr;
	private static HashMap<String, MyOption> sectors = null;
	/**
	 * 当前的自选板块的GUID
	 */
	private static String CurrentSectorGUID = "";

	/**
	 * 获取MyOptionsSectorMgr的单例
	 * 
	 * @return
	 */
	public static MyOptionsSectorMgr current() {
		if (sectorMgr == null)
			sectorMgr = new MyOptionsSectorMgr();
		return sectorMgr;
	}

	/**
	 * Public, and it replaces the static map, so every new instance empties the sectors seen
	 * through current().
	 */
	public MyOptionsSectorMgr() {
		sectors = new HashMap<String, MyOption>();
	}

	public void setSectors(HashMap<String, MyOption> data) {
		sectors = data;
	}

	/**
	 * An existing key keeps its old value, and the first key added while no current GUID is set
	 * becomes the current sector.
	 */
	public void AddSector(String key, MyOption value) {
		if (sectors != null && !sectors.containsKey(key))
			sectors.put(key, value);
		if (sectors != null && sectors.size() > 0 && CurrentSectorGUID.isEmpty()) {
			CurrentSectorGUID = key;
		}
	}

	public HashMap<String, MyOption> getSectors() {
		return sectors;
	}

	public void setCurrentSectorID(String sectorid) {
		CurrentSectorGUID = sectorid;
	}

	public String GetCurrentSectorID() {
		return CurrentSectorGUID;
	}

	public MyOption getCurrentSector() {
		return getSectorById(CurrentSectorGUID);
	}

	public MyOption getSectorById(String guid) {
		if (sectors != null)
			return sectors.get(guid);
		else
			return null;
	}

	/**
	 * Leaves the current GUID as it is, so deleting the current sector makes getCurrentSector
	 * return null.
	 */
	public void deleteSectorByID(String guid) {
		if (sectors != null)
			sectors.remove(guid);
	}

}
