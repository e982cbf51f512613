/*
 * Takes the HTML in the "scoreresult" intent extra and keeps only the regex matches of div
 * elements with class "result", joined by commas. It loads them into a WebView, and pressing back
 * opens ScoreSearchActivity and finishes this screen.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示成绩
 */
public class SearchScoreResultActivity extends Activity {

	// 显示成绩的WebView
	private WebView chescore_webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoresearchresult_activity);

		// 初始化
		chescore_webView = (WebView) findViewById(R.id.chescore_webView);

		// 获取从前一个Activity传递过来的数据
		Intent intent = this.getIntent();
		String scoreresult = intent.getStringExtra("scoreresult");

		// 进行HTML截取,使用正则表达式
		Pattern pattern = Pattern
				.compile("\\<div class=\"result\"\\>.*\\<\\/div\\>");
		// The extra must be present, because matcher throws on null. "." does not cross line
		// breaks, so each match stays within one line and the greedy ".*" runs to that line's last
		// closing div.
		Matcher matcher = pattern.matcher(scoreresult);

		StringBuffer res = new StringBuffer();
		while (matcher.find()) {
			String data = matcher.group(0);
			res.append(data + ",");
		}

		// 去掉末尾的逗号，没有匹配结果时为空
		String data = res.length() > 0 ? res.substring(0, res.length() - 1) : "";

		// 显示截取的结果
		chescore_webView.loadDataWithBaseURL(null, data, "text/html", "utf-8",
				null);
	}

	@Override
	public void onBackPressed() {
		// 返回到ScoreSearchActivity.class
		Intent intent = new Intent(this, ScoreSearchActivity.class);
		// A new ScoreSearchActivity is started rather than returning to an earlier one, and finish
		// then removes this screen.
		startActivity(intent);
		// 关闭当前Activity，以免按返回键后出现多个窗口的情况
		this.finish();
	}

}
