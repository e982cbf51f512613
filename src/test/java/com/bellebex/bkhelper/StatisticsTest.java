/*
 * Checks the statistics screens. The first test picks spinner positions 0, 0 and 1 for year,
 * course type and batch. It clicks query and waits for the web view to show a page, then checks
 * the page title and two band rows. The second test clicks the query button on each admission
 * statistics screen and expects the has_no toast from both.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Score-section statistics and the two statistics screens that are not open yet. */
public class StatisticsTest extends AppCase {

	@Test
	public void scoreSectionShowsTheBandsOfTheChosenYearTypeAndBatch() throws Exception {
		ScoreSectionStatisticsActivity activity = Robolectric.buildActivity(ScoreSectionStatisticsActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.years2)).setSelection(0);
		((Spinner) activity.findViewById(R.id.coursestypes2)).setSelection(0);
		((Spinner) activity.findViewById(R.id.pici2)).setSelection(1);
		activity.findViewById(R.id.checkscore_btn22).performClick();
		// The page is filled in after the click, so the test waits until the web view has content
		// before reading it.
		waitFor(() -> shown(activity.findViewById(R.id.scorestatistics_webView)) != null);
		String page = shown(activity.findViewById(R.id.scorestatistics_webView));
		assertTrue(page.contains("2014年理科本科二批分数段统计"));
		// Each row is band, count in that band, running total from the top. Here one candidate is
		// in 630-639, cumulative 1. The 450-459 row, one candidate with cumulative 3, means
		// exactly one more candidate falls in the bands between.
		assertTrue(page.contains("<td>630-639</td><td>1</td><td>1</td>"));
		assertTrue(page.contains("<td>450-459</td><td>1</td><td>3</td>"));
	}

	@Test
	public void admissionStatisticsAreNotOpenYet() {
		AdmitStatisticsActivity schools = Robolectric.buildActivity(AdmitStatisticsActivity.class).setup().get();
		schools.findViewById(R.id.checklq_btn11).performClick();
		assertEquals(string(R.string.has_no), ShadowToast.getTextOfLatestToast());
		// Without this reset, the first screen's toast would still be the latest one, and the
		// second assertion could pass without the second screen showing anything.
		ShadowToast.reset();
		BaokaoAdmitStatisticsActivity majors = Robolectric.buildActivity(BaokaoAdmitStatisticsActivity.class).setup().get();
		majors.findViewById(R.id.query_btn33).performClick();
		assertEquals(string(R.string.has_no), ShadowToast.getTextOfLatestToast());
	}
}
