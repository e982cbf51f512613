/*
 * Shows an HTML page passed in the starting intent, reading it from the extra that extraName
 * names, so subclasses can change only the key and keep the same layout.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 显示广告页面，HTML由前一个Activity通过"content"传入
 */
public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schooldetaile);
		WebView webview = (WebView) findViewById(R.id.schooldetaile);
		// The null base URL means relative links in the page are not resolved against any site.
		webview.loadDataWithBaseURL(null, getIntent().getStringExtra(extraName()), "text/html", "utf-8", null);
	}

	// 传入HTML所用的名字
	protected String extraName() {
		return "content";
	}
}
