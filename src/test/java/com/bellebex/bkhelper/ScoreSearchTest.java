/*
 * Tests the score query screen through its three text fields and its button, with the local stub
 * server answering the request. query fills the exam, ID and registration numbers in that order,
 * clicks, and returns the message of the alert that click raised. checksInOrder changes one field
 * at a time and asserts which message comes back. The three tests cover a valid query that opens
 * the result screen, a query made while the server is stopped, and a click with no active network.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Score query: the three fields are checked in order, then the exam authority's answer shows. */
public class ScoreSearchTest extends AppCase {

	/**
	 * The valid query built from these values must produce a result page with a total of 634. ZKZH
	 * has 14 digits, which the length check tests against.
	 */
	static final String ZKZH = "14410101150001", SFZH = "410102199601011234", BMXH = "1001";

	/** Fills the three fields, presses the button and returns the alert shown, if any. */
	static String query(Activity activity, int[] fields, int button, String zkzh, String sfzh, String bmxh) {
		String[] values = { zkzh, sfzh, bmxh };
		for (int i = 0; i < 3; i++) {
			((EditText) activity.findViewById(fields[i])).setText(values[i]);
		}
		// Clearing the record first means a null result can only mean this click raised no alert,
		// not that an earlier alert was read again.
		ShadowAlertDialog.reset();
		activity.findViewById(button).performClick();
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The checks of both query screens, in their order. */
	static void checksInOrder(Activity activity, int[] fields, int button) {
		// The first case is a spaces-only exam number, so blank input counts as empty. The second
		// is 13 digits, one short of ZKZH's 14. An empty registration number and an empty ID
		// number then both give the same message.
		assertEquals(string(R.string.zkz_notnull), query(activity, fields, button, "  ", SFZH, BMXH));
		assertEquals(string(R.string.notify_zkzlength), query(activity, fields, button, "1441010115000", SFZH, BMXH));
		assertEquals(string(R.string.notify_bmxh_sfzh), query(activity, fields, button, ZKZH, SFZH, ""));
		assertEquals(string(R.string.notify_bmxh_sfzh), query(activity, fields, button, ZKZH, "", BMXH));
	}

	/**
	 * The order must match the value order in query: exam number, ID number, registration number.
	 */
	static final int[] FIELDS = { R.id.zczcontent, R.id.sfzcontent, R.id.bmxhcontent };

	@Test
	public void goodNumbersShowTheScores() throws Exception {
		ScoreSearchActivity activity = Robolectric.buildActivity(ScoreSearchActivity.class).setup().get();
		checksInOrder(activity, FIELDS, R.id.checksco_btn1);
		query(activity, FIELDS, R.id.checksco_btn1, ZKZH, SFZH, BMXH);
		// The intent that was started must name the result screen. That screen's web view must
		// then hold the result div with a total of 634.
		Intent intent = waitForStart(activity);
		assertEquals(SearchScoreResultActivity.class.getName(), intent.getComponent().getClassName());
		String result = shown(open(SearchScoreResultActivity.class, intent).findViewById(R.id.chescore_webView));
		assertTrue(result.startsWith("<div class=\"result\">"));
		assertTrue(result.contains("<th>总分</th><td>634</td>"));
	}

	@Test
	public void failedQueryShowsRequestFail() throws Exception {
		ScoreSearchActivity activity = Robolectric.buildActivity(ScoreSearchActivity.class).setup().get();
		StubServer.stop();
		try {
			query(activity, FIELDS, R.id.checksco_btn1, ZKZH, SFZH, BMXH);
			waitFor(() -> string(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
			// After the failure toast, the last dialog shown must be dismissed and no screen may
			// have been started.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void withoutNetworkNothingIsSent() {
		ScoreSearchActivity activity = Robolectric.buildActivity(ScoreSearchActivity.class).setup().get();
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the click must show the net_fail toast instead of an alert,
		// and nothing is started.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(null, query(activity, FIELDS, R.id.checksco_btn1, ZKZH, SFZH, BMXH));
		assertEquals(string(R.string.net_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
