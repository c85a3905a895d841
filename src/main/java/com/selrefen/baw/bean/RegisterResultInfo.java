/*
 * Holds the outcome of a registration call as a status code, a message and a duration, each read
 * and written through plain setters and getters.
 */
package com.selrefen.baw.bean;

public class RegisterResultInfo
{
	/**
	 * 状态标识
	 */
	private int Status;
    
	/**
	 * Reads as 0 until setDuration is called.
	 */
	private int Duration=0;
    
	private String msg;
	
	public int getStatus()
	{
		return this.Status;
	}
	
	public void setStatus(int value)
	{
		this.Status=value;		
	}
	
	public String getMsg()
	{
		return this.msg;
	}
	
	public void setMsg(String value)
	{
		this.msg=value;
	}
	
	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}
}
