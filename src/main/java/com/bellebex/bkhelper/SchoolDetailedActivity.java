/*
 * Shows one school's detail HTML, passed in the "detaile" extra by the search screen, in a WebView
 * with no base URL. Back starts a fresh search screen and closes this one rather than returning to
 * the earlier one.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class SchoolDetailedActivity extends Activity {

	private String data;
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schooldetaile);
		data=getIntent().getStringExtra("detaile");
		webview=(WebView)findViewById(R.id.schooldetaile);
		webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}
	

	@Override
	public void onBackPressed() {
		Intent ie = new Intent(SchoolDetailedActivity.this,SchoolSearchActivity.class);
		startActivity(ie);
		finish();
	}

}
