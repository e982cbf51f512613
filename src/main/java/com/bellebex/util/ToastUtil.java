/*
 * Builds a short toast whose view is a plain TextView showing the no_result string in red,
 * replacing the default toast layout, using the context kept from construction.
 */
package com.bellebex.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import kvde.pr.npk.oc.R;

/**
 * 红色文字的提示
 */
public class ToastUtil {
	private Context context = null;

	public ToastUtil(Context context) {
		this.context = context;
	}

	// 没有查询结果
	public void showRedToast() {
		TextView textView = new TextView(context);
		textView.setText(R.string.no_result);
		textView.setTextColor(Color.RED);
		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
