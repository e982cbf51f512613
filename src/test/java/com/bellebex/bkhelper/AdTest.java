/*
 * Checks ad slots on the main tabs and on the score query screen. Each slot shows its ad name, and
 * a tap shows a progress dialog before starting AdActivity with the ad page in its WebView. tapAd
 * follows one tap through to the opened screen. The last test stops StubServer to show that a
 * failed fetch only toasts request_fail and starts nothing.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Ad slots show the ad server's names, and a tap opens AdActivity with the ad page. */
public class AdTest extends AppCase {

	/** Taps the slot and returns the ad page that AdActivity was opened with. */
	static String tapAd(Activity activity, TextView slot) throws Exception {
		slot.performClick();
		// The dialog must already be visible right after the click, before the worker thread
		// finishes the fetch.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent intent = waitForStart(activity);
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		// open builds AdActivity from the captured intent, so the page check also covers how the
		// screen reads its extra.
		return shown(open(AdActivity.class, intent).findViewById(R.id.schooldetaile));
	}

	@Test
	public void searchTabSlotsOpenTheirAdPage() throws Exception {
		MainActivity activity = launch();
		TextView slot = (TextView) activity.findViewById(R.id.a01png);
		assertEquals("郑州大学2014年招生简章", slot.getText().toString());
		assertTrue(tapAd(activity, slot).contains("<h2>郑州大学2014年招生简章</h2>"));
	}

	@Test
	public void fillFormAndCollectSlotsAreFilledOnTabChange() throws Exception {
		MainActivity activity = launch();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// These slots are filled only when their tab is shown, so the tab is switched before the
		// text is read.
		tabHost.setCurrentTabByTag("fillform");
		TextView c02 = (TextView) tabHost.getCurrentView().findViewById(R.id.c02png);
		assertEquals("河南工业大学欢迎你", c02.getText().toString());
		assertTrue(tapAd(activity, c02).contains("河南工业大学"));
		tabHost.setCurrentTabByTag("collect");
		TextView d01 = (TextView) tabHost.getCurrentView().findViewById(R.id.d01png);
		assertEquals("郑州大学2014年招生简章", d01.getText().toString());
		assertTrue(tapAd(activity, d01).contains("郑州大学"));
	}

	@Test
	public void queryScreenSlotOpensItsAdPage() throws Exception {
		ScoreSearchActivity activity = Robolectric.buildActivity(ScoreSearchActivity.class).setup().get();
		TextView slot = (TextView) activity.findViewById(R.id.a_03_02png);
		assertEquals("河南大学招生信息", slot.getText().toString());
		assertTrue(tapAd(activity, slot).contains("河南大学2014年在豫招生计划"));
	}

	@Test
	public void failedAdFetchShowsRequestFail() throws Exception {
		MainActivity activity = launch();
		// Stopped after launch so that startup loading still succeeds; the finally block restarts
		// it for the rest of the class.
		StubServer.stop();
		try {
			activity.findViewById(R.id.a02png).performClick();
			waitFor(() -> string(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
		} finally {
			StubServer.start();
		}
	}
}
