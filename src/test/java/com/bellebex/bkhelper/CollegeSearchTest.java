/*
 * Covers school search and major search. searchSchool types a name and taps search, and each test
 * waits for the worker threads before checking the WebView or the latest toast. A link tap is
 * produced by calling the WebViewClient's shouldOverrideUrlLoading, after which the detail screen
 * must start. The error cases are a blank name, no match, an overloaded StubServer and links that
 * are not major pages.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** School search and major search on the college site. */
public class CollegeSearchTest extends AppCase {

	static SchoolSearchActivity searchSchool(String name) {
		SchoolSearchActivity activity = Robolectric.buildActivity(SchoolSearchActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.schname)).setText(name);
		// The click returns at once and results arrive later, so callers wait on the WebView or a
		// toast.
		activity.findViewById(R.id.scheck_btn1122).performClick();
		return activity;
	}

	@Test
	public void matchingSchoolsAreListedAndOpenTheirPage() throws Exception {
		SchoolSearchActivity activity = searchSchool("河南");
		WebView list = activity.findViewById(R.id.scheck_webView);
		waitFor(() -> shown(list) != null);
		assertEquals(View.GONE, activity.findViewById(R.id.yuanxiao_top_ad).getVisibility());
		String url = "http://gkcx.eol.cn/schoolhtm/schoolTemple/school10463.htm";
		assertTrue(shown(list).contains("<a href=\"" + url + "\" target=\"_blank\">河南工业大学</a></br>"));
		// A school that does not match the typed text must be absent, which shows that the list is
		// filtered.
		assertTrue(!shown(list).contains("北京大学"));
		// Calling the client directly acts as a tap on that link.
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, url);
		Intent intent = waitForStart(activity);
		assertEquals(SchoolDetailedActivity.class.getName(), intent.getComponent().getClassName());
		String page = shown(open(SchoolDetailedActivity.class, intent).findViewById(R.id.schooldetaile));
		assertTrue(page.startsWith("<div class=\"line_24\"><h2>河南工业大学</h2>"));
	}

	@Test
	public void emptyNameNoMatchAndServerErrorAreTold() throws Exception {
		// A blank name is rejected before any request and reported in an alert carrying
		// input_schoolname.
		searchSchool(" ");
		assertEquals(string(R.string.input_schoolname), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		searchSchool("不存在的学院");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The no-match toast uses a custom red TextView, so its view is inspected instead of toast
		// text.
		TextView red = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals(string(R.string.no_result), red.getText().toString());
		assertEquals(Color.RED, red.getCurrentTextColor());
		// With overloaded set, the search must end in request_fail; the flag is cleared in finally
		// so later tests see a normal server.
		StubServer.overloaded = true;
		try {
			searchSchool("河南");
			waitFor(() -> string(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.overloaded = false;
		}
	}

	@Test
	public void ourAdTitleListsTheAppsOwnSchools() throws Exception {
		// Searching for the ourad_title02 text lists the app's own schools instead of name
		// matches.
		SchoolSearchActivity activity = searchSchool(string(R.string.ourad_title02));
		WebView list = activity.findViewById(R.id.scheck_webView);
		waitFor(() -> shown(list) != null);
		assertTrue(shown(list).contains("school10459.htm\" target=\"_blank\">郑州大学</a></br>"));
		assertTrue(shown(list).contains("school10475.htm\" target=\"_blank\">河南大学</a>"));
	}

	@Test
	public void majorsOfTheLevelAndTypeAreListedAndOpenTheirPage() throws Exception {
		ZhuanyeSearchActivity activity = Robolectric.buildActivity(ZhuanyeSearchActivity.class).setup().get();
		Spinner level = activity.findViewById(R.id.zhuanyetarget);
		Spinner type = activity.findViewById(R.id.zhuanyetype);
		// Choosing level 1 must refill the type spinner, whose first item then belongs to that
		// level.
		level.getOnItemSelectedListener().onItemSelected(level, null, 1, 1);
		assertEquals("财经大类", type.getAdapter().getItem(0));
		level.getOnItemSelectedListener().onItemSelected(level, null, 0, 0);
		type.setSelection(7);
		assertEquals("工学", type.getSelectedItem());
		activity.findViewById(R.id.zycheck_btn).performClick();
		WebView list = activity.findViewById(R.id.zcheck_webView);
		waitFor(() -> shown(list) != null);
		assertTrue(shown(list).contains("<a href=\"/specialty/3.htm\">软件工程</a>"));
		// The list is filtered by the chosen type, so a major from another category must be
		// absent.
		assertTrue(shown(list).contains("土木工程") && !shown(list).contains("汉语言文学"));
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "http://gkcx.eol.cn/specialty/3.htm");
		Intent intent = waitForStart(activity);
		assertEquals(ZhuanyeDetailedActivity.class.getName(), intent.getComponent().getClassName());
		String page = shown(open(ZhuanyeDetailedActivity.class, intent).findViewById(R.id.schooldetaile));
		assertTrue(page.startsWith("<p class=\"page_title\">软件工程</p>"));
		// 不是专业页的链接报无结果，不再打开上一个专业
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "http://gkcx.eol.cn/schoolhtm/schoolTemple/school10463.htm");
		waitFor(() -> string(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
		// Null shows that the earlier intent was already taken and that the failed link queued no
		// new one.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Cleared so the next wait only matches the toast from the keyword search, not the one
		// just shown.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.zhuanyekeyname)).setText("软件 工程");
		activity.findViewById(R.id.zycheck_btn).performClick();
		waitFor(() -> string(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
	}
}
