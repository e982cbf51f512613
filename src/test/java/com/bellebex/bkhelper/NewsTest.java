/*
 * Checks the news tab. newsTab switches to it and returns its WebView, and links in the loaded
 * list open NewsListActivity with the article. tapFails checks that a bad link ends in a
 * query_shibai toast, with the progress dialog closed and no screen started. The second test
 * begins with StubServer stopped to see the timeout text, then refreshes once against an
 * overloaded server and once against a normal one.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The news tab lists the exam authority's news; a link opens the article. */
public class NewsTest extends AppCase {

	static WebView newsTab(MainActivity activity) {
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag("news");
		assertEquals(string(R.string.info_kuaixun), activity.getTitle());
		return (WebView) tabHost.getCurrentView().findViewById(R.id.news_webView);
	}

	@Test
	public void newsListOpensTheArticleAndTellsAFailedOne() throws Exception {
		MainActivity activity = launch();
		WebView list = newsTab(activity);
		waitFor(() -> shown(list) != null);
		assertTrue(shown(list).contains("http://www.heao.gov.cn/ShowClassify/ShowNews.aspx?id=2\">2014年普通高校招生各批次录取控制分数线公布"));
		// Calling the WebViewClient acts as a tap on the article link.
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "http://www.heao.gov.cn/ShowClassify/ShowNews.aspx?id=2");
		Intent intent = waitForStart(activity);
		assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
		String article = shown(open(NewsListActivity.class, intent).findViewById(R.id.schooldetaile));
		assertTrue(article.contains("现将我省2014年普通高校招生各批次录取控制分数线予以公布"));
		// The article must keep its attachment links as well as its text.
		assertTrue(article.contains("http://www.heao.gov.cn/HEAOFiles/news2.doc"));
		// 404，再打开一篇，没有正文的页面，服务器不在
		tapFails(activity, list, "http://www.heao.gov.cn/ShowClassify/ShowNews.aspx?id=99");
		// A working article between failures shows that a failed tap leaves later taps usable.
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "http://www.heao.gov.cn/ShowClassify/ShowNews.aspx?id=1");
		assertEquals(NewsListActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		tapFails(activity, list, "http://www.heao.gov.cn/showClassify/default.aspx");
		StubServer.stop();
		try {
			tapFails(activity, list, "http://www.heao.gov.cn/ShowClassify/ShowNews.aspx?id=1");
		} finally {
			StubServer.start();
		}
	}

	static void tapFails(MainActivity activity, WebView list, String url) throws InterruptedException {
		// Counting toasts instead of reading the latest one stops an older query_shibai toast from
		// ending the wait early.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, url);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(string(R.string.query_shibai), ShadowToast.getTextOfLatestToast());
		// The latest dialog is the progress dialog that the tap opened, and it must be closed
		// again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedListShowsTimeoutAndRefreshLoadsIt() throws Exception {
		MainActivity activity = launch();
		StubServer.stop();
		WebView list;
		try {
			list = newsTab(activity);
			TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
			View tab = tabHost.getCurrentView();
			// 失败到达之前已换到别的TAB
			tabHost.setCurrentTabByTag("shengming");
			// The timeout text must reach the news tab's view even though another tab is now
			// showing.
			waitFor(() -> string(R.string.requestchaoshi).equals(((TextView) tab.findViewById(R.id.textme)).getText().toString()));
			assertEquals(View.GONE, list.getVisibility());
		} finally {
			StubServer.start();
		}
		StubServer.overloaded = true;
		try {
			activity.findViewById(R.id.refresh_layout).performClick();
			Dialog refreshing = ShadowDialog.getLatestDialog();
			// The refresh dialog closes even when the server is overloaded, and the list stays
			// hidden.
			waitFor(() -> !refreshing.isShowing());
			assertEquals(View.GONE, list.getVisibility());
		} finally {
			StubServer.overloaded = false;
		}
		// Once the server is normal again, the same refresh loads the list and makes the WebView
		// visible.
		activity.findViewById(R.id.refresh_layout).performClick();
		waitFor(() -> shown(list) != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(shown(list).contains("关于做好网上填报志愿工作的通知"));
	}
}
