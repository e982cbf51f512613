/*
 * Fetches the list of schools with published admission results on a new thread and passes the page
 * to showPage, or null if the fetch throws IOException. showPage switches to the UI thread, where
 * a null page gives a request_fail toast and any other page is loaded into the WebView.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.bellebex.util.AdUtil;

import java.io.IOException;

/**
 * 显示已公布录取结果的院校
 */
public class AdmitSchoolResultActivity extends Activity {

	private static final String SCHOOL_URL = "http://www.heao.gov.cn/datacenter/pages/LQYX.aspx";

	private WebView cheadmit_webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admitschoolresult_activity);
		cheadmit_webView = (WebView) findViewById(R.id.cheadmit_webView);
		// 在后台线程中加载院校页面
		new Thread(new Runnable() {
			public void run() {
				String page = null;
				try {
					page = new AdUtil(AdmitSchoolResultActivity.this).getContentFromNet(SCHOOL_URL);
				} catch (IOException e) {
					// 加载失败时提示
				}
				showPage(page);
			}
		}).start();
	}

	/**
	 * Views and toasts may only be touched on the UI thread, which is why the worker thread's
	 * result is posted there.
	 */
	private void showPage(final String page) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (page == null) {
					Toast.makeText(AdmitSchoolResultActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
				} else {
					// Using the site root as the base lets the fetched page's relative links and
					// images resolve.
					cheadmit_webView.loadDataWithBaseURL("http://www.heao.gov.cn", page, "text/html", "utf-8", null);
				}
			}
		});
	}
}
