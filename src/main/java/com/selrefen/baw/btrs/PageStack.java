/*
 * Records page navigation within one process as a stack of page ids plus a table from each id to
 * its path, and every removal drops both together. push adds a new id or unwinds to one already
 * stacked; previous, pop, backTo and removeTo take ids off the top.
 */
package com.selrefen.baw.btrs;

import android.text.TextUtils;

import java.util.Hashtable;
import java.util.Stack;

/**
 * 界面跳转堆栈管理 单进程多界面跳转时，使用些类管理跳转堆栈，实现push/pop功能
 *
 */

public class PageStack {

	private Stack<String> mPageStack = new Stack<String>();
	private Hashtable<String, String> mPagePath = new Hashtable<String, String>();

	/**
	 * 页面跳转时保存当前页面id和对应的path
	 * 
	 * @param pageId
	 * @param pagePath
	 */
	public void push(String pageId, String pagePath) {
		if (TextUtils.isEmpty(pageId) || TextUtils.isEmpty(pagePath))
			return;

		if (pageId.equalsIgnoreCase("blank"))
			return;
		int loc = mPageStack.search(pageId);
		// search counts from the top starting at 1, so loc 3 pops two ids and leaves this one on
		// top with its old path; loc 1 changes nothing.
		if (loc > 1) {
			for (int i = 1; i < loc; i++)
				mPagePath.remove(mPageStack.pop());

		}
		else if (loc < 0) {
			mPageStack.push(pageId);
			mPagePath.put(pageId, pagePath);
		}
	}

	/**
	 * 获取上一页的path，并把当前id和path出栈
	 *
	 * @param currentId
	 */
	public String previous(String currentId) {
		pop(currentId);

		return (!mPageStack.empty()) ? mPagePath.get(mPageStack.peek()) : null;
	}

	/**
	 * 把当前id和path出栈 正常情况应该调用previous
	 * 
	 * @param currentId
	 * @see #previous(String)
	 */
	public void pop(String currentId) {
		if (!mPageStack.empty()) {
			if (mPageStack.peek().equals(currentId)) {
				mPagePath.remove(mPageStack.pop());
			}
		}
	}

	/**
	 * 后退到某个指定界面，栈顶和指定界面之间的界面全部出栈，返回指定界面的path
	 * 
	 * @param pageId
	 */
	public String backTo(String pageId) {
		// Without this check an unknown id would pop the whole stack.
		if (mPagePath.containsKey(pageId)) {
			while (!mPageStack.empty()) {
				String id = mPageStack.pop();
				if (id.equals(pageId))
					return mPagePath.remove(id);
				mPagePath.remove(id);
			}
		}
		return null;
	}

	/**
	 * 从堆栈中移除某个界面及其上方的所有界面
	 * 
	 * @param pageid
	 */
	public void removeTo(String pageid) {
		if (mPagePath.containsKey(pageid)) {
			while (mPageStack.size() > 0) {
				String id = mPageStack.pop();
				mPagePath.remove(id);

				// The target itself is popped too.
				if (id.equals(pageid))
					break;
			}
		}
	}

	/**
	 * 清空堆栈
	 */
	public void clear() {
		mPagePath.clear();
		mPageStack.clear();
	}
}
