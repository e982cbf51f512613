package com.bellebex.bkhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****************************************************************************
* 标题：  AdmitSearchResultActivity.java 
* 功能：  通过个人信息查询到的结果显示页面
****************************************************************************/

public class AdmitSearchResultActivity extends Activity {

	// 控件定义
	private WebView cheadmit_webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admitschoolresult_activity);
		// 获取webview对象
		cheadmit_webView = (WebView) findViewById(R.id.cheadmit_webView);

		String admitresult = getIntent().getStringExtra("admitresult");
		// 正则表达式处理
		String patternTable = "\\<table[^>]*\\>.*\\<\\/table\\>";// 获取表格正则（可跨行、可带属性），处理网络异常返还的错误页面
		Pattern p = Pattern.compile(patternTable, Pattern.DOTALL);
		// A missing "admitresult" extra makes this throw a NullPointerException.
		Matcher m = p.matcher(admitresult);
		StringBuffer res = new StringBuffer();
		while (m.find()) {
			String piece = m.group(0);
			// The greedy match runs from the first table to the last, so it comes as one piece;
			// the comma appended here is removed below.
			res.append(piece + ",");
		}
		//去掉最后的分割符
		String result = res.length() > 0 ? res.substring(0, res.length() - 1).toString() : "";

		cheadmit_webView.loadDataWithBaseURL(null, result, "text/html", "utf-8",null);

	}

	@Override
	public void onBackPressed() {
		// Back opens a new search screen rather than returning to whatever activity lies
		// underneath.
		Intent it = new Intent(this, AdmitSearchActivity.class);
		startActivity(it);// 跳转页面
		this.finish();// 结束当前Activity
	}

}
