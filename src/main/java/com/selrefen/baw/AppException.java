package com.selrefen.baw;

import android.content.Context;
import android.widget.Toast;

/**
 * A failed server call: no network, an HTTP error status, an unreadable reply, or a server-side
 * refusal. The message is the text shown to the user.
 */
public class AppException extends Exception {

	private AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public static AppException network(Exception e) {
		return new AppException("网络连接失败，请检查网络设置", e);
	}

	public static AppException http(int code) {
		return new AppException("服务器出错(" + code + ")，请稍后重试", null);
	}

	public static AppException parse(Exception e) {
		return new AppException("数据解析失败", e);
	}

	public static AppException server(String message) {
		return new AppException(message, null);
	}

	/** Shows this error as a toast. */
	public void makeToast(Context ctx) {
		Toast.makeText(ctx, getMessage(), Toast.LENGTH_SHORT).show();
	}
}
