/*
 * Holds one entry of a custom sector: a sector ID, beta code and fund name, each starting as an
 * empty string; MyOption matches entries by beta code.
 */
package com.selrefen.baw.bean;

public class MyOptionElement {
	private String sectorID = "";
	private String betaCode = "";
	private String fundName = "";

	public void SetSectorID(String sid)
	{
		sectorID = sid;
	}
	
	public String GetSectorID()
	{
		return sectorID;
	}

	public void SetBetaCode(String betacode)
	{
		betaCode = betacode;
	}
	public String GetBetaCode()
	{
		return betaCode;
	}
	
	public void SetFundName(String fund)
	{
		fundName = fund;
	}
	public String GetFundName()
	{
		return fundName;
	}
}
