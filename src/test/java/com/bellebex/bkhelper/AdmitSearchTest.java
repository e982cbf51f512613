/*
 * Checks the admission query screen. It runs the same input checks as the score screen, then a
 * query whose reply opens AdmitSearchResultActivity showing only the result table, then the link
 * that opens AdmitSchoolResultActivity. FIELDS lists the three input ids in the order the shared
 * helpers fill them.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Admission query: the same checks, then the admission table; the link lists the schools. */
public class AdmitSearchTest extends AppCase {

	static final int[] FIELDS = { R.id.lqzczcontent, R.id.lqsfzcontent, R.id.lqbmxhcontent };

	@Test
	public void goodNumbersShowTheAdmission() throws Exception {
		AdmitSearchActivity activity = Robolectric.buildActivity(AdmitSearchActivity.class).setup().get();
		ScoreSearchTest.checksInOrder(activity, FIELDS, R.id.lqcheckadmit_btn1);
		ScoreSearchTest.query(activity, FIELDS, R.id.lqcheckadmit_btn1, "14410101150003", "41010219960709345x", "1003");
		Intent intent = waitForStart(activity);
		assertEquals(AdmitSearchResultActivity.class.getName(), intent.getComponent().getClassName());
		String table = shown(open(AdmitSearchResultActivity.class, intent).findViewById(R.id.cheadmit_webView));
		// The result screen keeps only the table from the full reply, so the shown data must begin
		// at the table tag.
		assertTrue(table.startsWith("<table>"));
		assertTrue(table.contains("<td>王芳</td><td>本科一批</td><td>河南大学</td><td>汉语言文学</td>"));
	}

	@Test
	public void tableOverSeveralLinesWithAttributesIsShown() {
		// A table spread over several lines, with attributes, inside html and body must come
		// through unchanged, so the extraction may not stop at a newline or require a bare tag.
		String table = "<table class=\"result\">\n<tr><td>王芳</td><td>河南大学</td></tr>\n</table>";
		Intent intent = new Intent(context(), AdmitSearchResultActivity.class).putExtra("admitresult", "<html><body>\n" + table + "\n</body></html>");
		assertEquals(table, shown(open(AdmitSearchResultActivity.class, intent).findViewById(R.id.cheadmit_webView)));
	}

	@Test
	public void linkShowsTheSchoolsWithResults() throws Exception {
		AdmitSearchActivity activity = Robolectric.buildActivity(AdmitSearchActivity.class).setup().get();
		activity.findViewById(R.id.lxjgschoollinkme).performClick();
		Intent intent = waitForStart(activity);
		assertEquals(AdmitSchoolResultActivity.class.getName(), intent.getComponent().getClassName());
		AdmitSchoolResultActivity schools = open(AdmitSchoolResultActivity.class, intent);
		// The school list loads on a worker thread, so the WebView is polled until it has data.
		waitFor(() -> shown(schools.findViewById(R.id.cheadmit_webView)) != null);
		assertTrue(shown(schools.findViewById(R.id.cheadmit_webView)).contains("<td>郑州大学</td><td>2</td>"));
	}
}
