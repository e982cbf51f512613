/*
 * Asks ConnectivityManager through the stored context whether an active network exists and is
 * connected; having no active network gives false, not an exception.
 */
package com.bellebex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtil {
	private Context context = null;

	public NetworkUtil(Context context) {
		this.context = context;
	}

	// 是否有已连接的网络
	public boolean checkNetWork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
