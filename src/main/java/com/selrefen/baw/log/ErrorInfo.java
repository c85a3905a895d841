/*
 * Holds one error report: a call-site trail in from, plus code, message, URL and referer that
 * callers fill in through setters before handing it to LogHelper.
 */
package com.selrefen.baw.log;

public class ErrorInfo {
	private String from;
	private long code;
	private String msg;
	private String url;
	private String referer;

	public ErrorInfo() {
		// Skips the first three stack entries and keeps at most the next three, because --maxStack
		// runs 2, 1, 0 before stopping, so from reads like " @ A.m @ B.n @ C.o".
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		int maxStack = 3;
		StringBuilder sb = new StringBuilder();
		for (int i = 3; --maxStack >= 0 && i < stack.length; ++i) {
			sb.append(" @ ");
			sb.append(stack[i].getClassName());
			sb.append(".");
			sb.append(stack[i].getMethodName());
		}
		this.from = sb.toString();
	}

	public ErrorInfo(Exception e) {
		StackTraceElement stack[] = e.getStackTrace();
		StringBuilder sb = new StringBuilder();

		// Unlike the no-argument constructor, every frame of the exception's trace is kept, with
		// no depth limit.
		for (int i = 0; i < stack.length; ++i) {
			sb.append(" @ ");
			sb.append(stack[i].getClassName());
			sb.append(".");
			sb.append(stack[i].getMethodName());
		}
		this.from = sb.toString();
		this.msg = e.getMessage();
	}

	public String getFrom() {
		return from;
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}
}
