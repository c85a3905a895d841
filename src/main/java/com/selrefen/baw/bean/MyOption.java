/*
 * One custom sector: a name, type and GUID, a rank type that defaults to AllFunds, and its list of
 * MyOptionElement entries, which it keeps free of repeated beta codes.
 */
package com.selrefen.baw.bean;

import com.selrefen.baw.rank.RankConfig;

import java.util.ArrayList;
import java.util.List;

public class MyOption {
	private String name;
	private String type;
	private String guid;
	/**rankconfig中定义了很多ProductType的type*/
	private RankConfig.ProductType rankType = RankConfig.ProductType.AllFunds;
	private List<MyOptionElement> elements;
	
	public MyOption()
	{
		elements = new ArrayList<MyOptionElement>();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public RankConfig.ProductType getRankType() {
		return rankType;
	}

	public void setRankType(RankConfig.ProductType ranktype) {
		this.rankType = ranktype;
	}
	
	/**
	 * Stores the given list itself; AddSectorElement later adds to it, so it must not be null.
	 */
	public void setElements(List<MyOptionElement> data)
	{
		this.elements = data;
	}
	
	public List<MyOptionElement> getElements()
	{
		return elements;
	}

	/**
	 * Skips the element when its beta code is already present, so adding the same code twice keeps
	 * one entry.
	 */
	public void AddSectorElement(MyOptionElement element)
	{
		if(FindSectorElement(element.GetBetaCode()) < 0){
			elements.add(element);
		}
	}

	public void DeleteSectorElement(MyOptionElement element)
	{
		int location = FindSectorElement(element.GetBetaCode());
		if(location >= 0)
			elements.remove(location);
	}
	public void DeleteSectorElement(String betacode)
	{
		int location = FindSectorElement(betacode);
		if(location >= 0)
			elements.remove(location);
	}
	/**
	 * Linear search by exact beta-code equality. It returns -1 when nothing matches or the list is
	 * null, and both delete methods treat -1 as nothing to remove.
	 */
	public int FindSectorElement(String betacode)
	{
		if(elements != null){
			for(int i = 0;i < elements.size(); i++){
				MyOptionElement element = elements.get(i);
				if(element.GetBetaCode().equals(betacode))
					return i;
			}
		}
		return -1;
	}
}
