/*
 * Lets the user search schools by name and shows the results, plus a grid of up to sixteen text
 * ads, on one screen. A search or an ad tap starts a worker thread that fetches a page over HTTP,
 * cuts the wanted HTML out with regular expressions and calls sendMsg. sendMsg posts a coded
 * Message to the main-thread handler. The handler dismisses the shared progressDialog and then
 * renders results in the WebView, opens the detail or ad screen, or shows a failure toast. Links
 * tapped in the results are caught by MyWebViewClient and go through the same fetch-and-post path.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.entity.AdInfo;
import com.bellebex.util.AdUtil;
import com.bellebex.util.DialogUtil;
import com.bellebex.util.NetworkUtil;
import com.bellebex.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SchoolSearchActivity extends Activity implements View.OnClickListener {

	private EditText schoolName;
	private Button submitSchool;
	private WebView scheck_webView;
	private HttpClient httpClient;
	private static NetworkUtil networkUtil;
	/**
	 * Shared by every request: each start overwrites it and dismissMyDialog clears it, so only the
	 * most recently shown dialog is tracked.
	 */
	private ProgressDialog progressDialog;
	private MyApplication myApplication;
	private LinearLayout yuanxiao_top_ad;
	private ToastUtil toastUtil = null;
	private List<AdInfo> adInfos_a1 = null;
	/**
	 * Maps an ad id, which is also stored as the matching TextView's tag, to the address fetched
	 * when that view is tapped; filled by loadAdTextView.
	 */
	private Map<String, String> id_url_map = null;
	private AdUtil adUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuanxiao_check);
		myApplication = (MyApplication) getApplication();
		id_url_map = new HashMap<String, String>();
		schoolName = (EditText) findViewById(R.id.schname);
		toastUtil = new ToastUtil(this);
		yuanxiao_top_ad = (LinearLayout) findViewById(R.id.yuanxiao_top_ad);
		submitSchool = (Button) findViewById(R.id.scheck_btn1122);
		scheck_webView = (WebView) findViewById(R.id.scheck_webView);
		networkUtil = new NetworkUtil(this);
		submitSchool.setOnClickListener(this);
		adUtil = new AdUtil(this);
		// Runs last so that id_url_map, created above, exists before the ad ids are put into it.
		loadAdTextView();
	}

	/**
	 * Binds the sixteen ad TextViews: hands them to MyApplication as a ViewHolderA1, routes their
	 * clicks to onClick, and fills text, tag and id_url_map from the ad list for page "a1".
	 */
	private void loadAdTextView() {
		TextView a_01_01png = (TextView) findViewById(R.id.a_01_01png);
		TextView a_01_02png = (TextView) findViewById(R.id.a_01_02png);
		TextView a_01_03png = (TextView) findViewById(R.id.a_01_03png);
		TextView a_01_04png = (TextView) findViewById(R.id.a_01_04png);
		TextView a_01_05png = (TextView) findViewById(R.id.a_01_05png);
		TextView a_01_06png = (TextView) findViewById(R.id.a_01_06png);
		TextView a_01_07png = (TextView) findViewById(R.id.a_01_07png);
		TextView a_01_08png = (TextView) findViewById(R.id.a_01_08png);
		TextView a_01_09png = (TextView) findViewById(R.id.a_01_09png);
		TextView a_01_10png = (TextView) findViewById(R.id.a_01_10png);
		TextView a_01_11png = (TextView) findViewById(R.id.a_01_11png);
		TextView a_01_12png = (TextView) findViewById(R.id.a_01_12png);
		TextView a_01_13png = (TextView) findViewById(R.id.a_01_13png);
		TextView a_01_14png = (TextView) findViewById(R.id.a_01_14png);
		TextView a_01_15png = (TextView) findViewById(R.id.a_01_15png);
		TextView a_01_16png = (TextView) findViewById(R.id.a_01_16png);

		ViewHolderA1 holderA1 = new ViewHolderA1();
		holderA1.a_01_01png = a_01_01png;
		holderA1.a_01_02png = a_01_02png;
		holderA1.a_01_03png = a_01_03png;
		holderA1.a_01_04png = a_01_04png;
		holderA1.a_01_05png = a_01_05png;
		holderA1.a_01_06png = a_01_06png;
		holderA1.a_01_07png = a_01_07png;
		holderA1.a_01_08png = a_01_08png;
		holderA1.a_01_09png = a_01_09png;
		holderA1.a_01_10png = a_01_10png;
		holderA1.a_01_11png = a_01_11png;
		holderA1.a_01_12png = a_01_12png;
		holderA1.a_01_13png = a_01_13png;
		holderA1.a_01_14png = a_01_14png;
		holderA1.a_01_15png = a_01_15png;
		holderA1.a_01_16png = a_01_16png;

		// The application keeps these view references; this class does not read them back.
		myApplication.setViewHolderA1(holderA1);

		a_01_01png.setOnClickListener(this);
		a_01_02png.setOnClickListener(this);
		a_01_03png.setOnClickListener(this);
		a_01_04png.setOnClickListener(this);
		a_01_05png.setOnClickListener(this);
		a_01_06png.setOnClickListener(this);
		a_01_07png.setOnClickListener(this);
		a_01_08png.setOnClickListener(this);
		a_01_09png.setOnClickListener(this);
		a_01_10png.setOnClickListener(this);
		a_01_11png.setOnClickListener(this);
		a_01_12png.setOnClickListener(this);
		a_01_13png.setOnClickListener(this);
		a_01_14png.setOnClickListener(this);
		a_01_15png.setOnClickListener(this);
		a_01_16png.setOnClickListener(this);

		// A null list leaves every ad view untagged, so goAdActivity ignores taps on them.
		adInfos_a1 = myApplication.getAdListDataByPageId("a1");
		if (adInfos_a1 != null) {
			for (AdInfo adInfo : adInfos_a1) {
				String id = adInfo.getId();
				// Ids that match none of the sixteen names are skipped; if two entries share an
				// id, the later one overwrites both the text and the map entry.
				if (id.equals("a_01_01png")) {
					a_01_01png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_01png.setTag(adInfo.getId());
				} else if (id.equals("a_01_02png")) {
					a_01_02png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_02png.setTag(adInfo.getId());
				} else if (id.equals("a_01_03png")) {
					a_01_03png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_03png.setTag(adInfo.getId());
				} else if (id.equals("a_01_04png")) {
					a_01_04png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_04png.setTag(adInfo.getId());
				} else if (id.equals("a_01_05png")) {
					a_01_05png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_05png.setTag(adInfo.getId());
				} else if (id.equals("a_01_06png")) {
					a_01_06png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_06png.setTag(adInfo.getId());
				} else if (id.equals("a_01_07png")) {
					a_01_07png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_07png.setTag(adInfo.getId());
				} else if (id.equals("a_01_08png")) {
					a_01_08png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_08png.setTag(adInfo.getId());
				} else if (id.equals("a_01_09png")) {
					a_01_09png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_09png.setTag(adInfo.getId());
				} else if (id.equals("a_01_10png")) {
					a_01_10png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_10png.setTag(adInfo.getId());
				} else if (id.equals("a_01_11png")) {
					a_01_11png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_11png.setTag(adInfo.getId());
				} else if (id.equals("a_01_12png")) {
					a_01_12png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_12png.setTag(adInfo.getId());
				} else if (id.equals("a_01_13png")) {
					a_01_13png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_13png.setTag(adInfo.getId());
				} else if (id.equals("a_01_14png")) {
					a_01_14png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_14png.setTag(adInfo.getId());
				} else if (id.equals("a_01_15png")) {
					a_01_15png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_15png.setTag(adInfo.getId());
				} else if (id.equals("a_01_16png")) {
					a_01_16png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_01_16png.setTag(adInfo.getId());
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every ad case just forwards the tapped view's tag; the button is the only case that
		// starts a search.
		switch (v.getId()) {
		case R.id.scheck_btn1122:
			checkSchool();
			break;

		case R.id.a_01_01png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_02png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_03png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_04png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_05png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_06png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_07png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_08png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_09png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_10png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_11png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_12png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_13png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_14png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_15png:
			goAdActivity(v.getTag());
			break;

		case R.id.a_01_16png:
			goAdActivity(v.getTag());
			break;
		}
	}

	/**
	 * Does nothing for a view with no tag or with a tag missing from id_url_map, so unfilled ad
	 * slots stay inert. Otherwise the ad page is fetched off the main thread and posted as code 19
	 * with its HTML, or as code 20 on IOException.
	 */
	private void goAdActivity(final Object adTag) {
		if (adTag != null
				&& id_url_map.containsKey((String) adTag)) {
			progressDialog = DialogUtil
					.showProgressDialog(SchoolSearchActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String htmlContent = adUtil
								.getContentFromNet(id_url_map
										.get((String) adTag));
						sendMsg(htmlContent, 19);
					} catch (IOException e) {
						sendMsg(null, 20);
					}
				}
			}).start();
		}
	}

	/**
	 * Called from worker threads. The handler is built during the activity's construction on the
	 * main thread and so belongs to its looper, which means all UI work happens in handleMessage.
	 */
	public void sendMsg(String obj, int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private void checkSchool() {
		String schName = schoolName.getText().toString();
		// Empty or whitespace-only input gets a dialog and sends no request.
		if (schName == null || schName.trim().length() == 0) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.notifiy_title)
					.setMessage(R.string.input_schoolname)
					.setPositiveButton(R.string.yes, null).create().show();
		} else {
			if (!networkUtil.checkNetWork()) {
				Toast.makeText(this, R.string.net_fail, Toast.LENGTH_SHORT)
						.show();
			} else {
				progressDialog = DialogUtil.showProgressDialog(this);
				// The trimmed name is searched, so "  abc " and "abc" give the same query.
				new SchoolThread(schName.trim()).start();
			}
		}
	}

	// 17: no school found, 18: search result, 19: ad content loaded,
	// 20: request failed, 21: school detail loaded
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = null;
			switch (msg.what) {
			case 18:
				dismissMyDialog();
				// The results replace the ad grid, which stays hidden for the rest of this
				// screen's life.
				yuanxiao_top_ad.setVisibility(View.GONE);
				str = (String) msg.obj;
				// A null base URL leaves relative links unresolved, which is why submitGet first
				// rewrites the site paths to absolute ones.
				scheck_webView.loadDataWithBaseURL(null, str, "text/html",
						"utf-8", null);
				// From here on, link taps in the results go to MyWebViewClient instead of being
				// opened by the WebView.
				scheck_webView.setWebViewClient(new MyWebViewClient());

				break;

			case 17:
				dismissMyDialog();
				toastUtil.showRedToast();
				break;

			case 20:
				dismissMyDialog();
				Toast.makeText(SchoolSearchActivity.this,
						R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;

			case 21:
				dismissMyDialog();
				str = (String) msg.obj;
				goDetailSchool(str);
				break;

			case 19:

				Intent intent = new Intent(SchoolSearchActivity.this,
						AdActivity.class);
				String content = (String) msg.obj;
				intent.putExtra("content", content);
				// The progress dialog is closed before the ad screen starts, so it is not left
				// over this activity.
				dismissMyDialog();
				startActivityForResult(intent, 0);
				break;
			}
		};
	};

	/**
	 * Carries the trimmed name to submitGet on a background thread, since the HTTP call blocks.
	 */
	class SchoolThread extends Thread {
		private String schoolName;

		public SchoolThread(String schoolName) {
			this.schoolName = schoolName;
		}

		@Override
		public void run() {
			submitGet(schoolName);
		}
	}

	/**
	 * Runs on SchoolThread. Three fixed titles from resources fetch a fixed ad page instead of
	 * searching. Any other name goes to the search with keyWord1 set to the UTF-8 URL-encoded
	 * name; for example a space becomes "+". Any exception, including one from the parsing steps,
	 * ends as code 20.
	 */
	public void submitGet(String schoolName) {
		try {
			// A new client is made for each search, and the field keeps only the latest one.
			httpClient = new DefaultHttpClient();
			/*
			 * 请求参数
			 */
			String params = "?keyWord1=" + URLEncoder.encode(schoolName, "utf-8");

			String url = "";
			if (schoolName.equals(getString(R.string.ourad_title01))
					||schoolName.equals(getString(R.string.ourad_title02))
					||schoolName.equals(getString(R.string.ourad_title03))) {
				url = "http://ads.example/gkzs/ads/a/a01.html";
			} else {
				url = "http://gkcx.eol.cn/soudaxue/queryschool.html" + params;
			}

			HttpGet httpGet = new HttpGet(url);

			/**
			 * 发送请求
			 */
			HttpResponse httpResponse = httpClient.execute(httpGet);

			/**
			 * 判断是否请求成功
			 */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"));
				StringBuilder sb = new StringBuilder();
				String buffer;
				// readLine drops line breaks, so the page becomes one line and the patterns' "."
				// can match across what were separate lines.
				while ((buffer = reader.readLine()) != null) {
					sb.append(buffer);
				}
				reader.close();
				// No matching cell gives code 17, the no-school toast, rather than an empty page.
				String intercepte = intercepte(sb.toString());
				if (intercepte != null) {
					// Site-relative paths are made absolute so the links work in the WebView,
					// which has no base URL.
					intercepte=intercepte.replace("/schoolhtm", "http://gkcx.eol.cn/schoolhtm");
					intercepte=intercepte.replace("/soudaxue","http://gkcx.eol.cn/soudaxue");
					String intercepteresult = intercepte2(intercepte);
					sendMsg(intercepteresult, 18);
				} else {
					sendMsg(null, 17);
				}

			} else {
				// 非200的回复按请求失败提示
				sendMsg(null, 20);
			}
		} catch (Exception e) {
			sendMsg(null, 20);
		}
	}

	/**
	 * Keeps only the anchor elements of the cut-out HTML, in order, joined by "</br>". For example
	 * "<a x>A</a>" and "<a y>B</a>" become "<a x>A</a></br><a y>B</a>".
	 */
	private String intercepte2(String intercepte) {
		// The reluctant quantifiers stop at the first ">" of the opening tag and at the first
		// "</a>" after it, so adjacent anchors stay separate.
		String regex = "\\<a .*?\\>.+?\\<\\/a\\>";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(intercepte);
		StringBuffer res = new StringBuffer();
		while (matcher.find()) {
			res.append(matcher.group(0) + "</br>");
		}
		// This removes the last "</br>"; with no anchors the substring end is negative and
		// throws, which submitGet reports as code 20.
		String intercepteresult = res.substring(0, res.length() - "</br>".length()).toString();
		return intercepteresult;
	}

	/**
	 * Concatenates every block that runs from a 24%-wide cell up to the next centred 12%-wide
	 * cell, then drops the final character. The pattern needs exactly three spaces before the
	 * class attribute, so a change in the page's spacing yields null.
	 */
	private String intercepte(String result) {
		String massage = null;
		String regex = "\\<td width=\"24%\".*?\\>.+?\\<td width=\"12%\" align=\"center\"   class=\"white_border_left01\"\\>";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(result);
		StringBuffer res = new StringBuffer();
		while (matcher.find()) {
			res.append(matcher.group(0));
		}
		// The length test turns a page with no such blocks into null, which submitGet reports as
		// code 17.
		if (res != null && res.length() > 0) {
			massage = res.substring(0, res.length() - 1).toString();
		} else {
			massage = null;
		}

		return massage;
	}

	/**
	 * Called from the handler with the detail HTML; SchoolDetailedActivity reads it back under the
	 * same "detaile" key.
	 */
	public void goDetailSchool(String data) {
		Intent intent = new Intent(SchoolSearchActivity.this,
				SchoolDetailedActivity.class);
		intent.putExtra("detaile", data);
		startActivity(intent);
	}

	/**
	 * Nulls the field so that later calls do nothing until a new dialog is shown.
	 */
	private void dismissMyDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Plain holder for the sixteen ad views; loadAdTextView fills it and passes it to
	 * MyApplication.
	 */
	public static class ViewHolderA1 {
		public TextView a_01_01png;
		public TextView a_01_02png;
		public TextView a_01_03png;
		public TextView a_01_04png;
		public TextView a_01_05png;
		public TextView a_01_06png;
		public TextView a_01_07png;
		public TextView a_01_08png;
		public TextView a_01_09png;
		public TextView a_01_10png;
		public TextView a_01_11png;
		public TextView a_01_12png;
		public TextView a_01_13png;
		public TextView a_01_14png;
		public TextView a_01_15png;
		public TextView a_01_16png;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {

			progressDialog = DialogUtil.showProgressDialog(SchoolSearchActivity.this);
			new Thread(new Runnable() {

				private String replace1;
				private String replace2;

				@Override
				public void run() {
					// 每次点击各用自己的页面，不沿用上一次或另一次点击的
					String result1 = null;
					try {
						HttpGet httpGet = new HttpGet(url);
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
						// On a non-200 reply result1 stays null, the matcher call below throws,
						// and the catch reports code 20.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result1 = EntityUtils.toString(
									httpResponse.getEntity(), "utf-8");

						}
						// The greedy [\s\S]+ with a lookahead takes the text from the first
						// "line_24" div that has a "Tabs_03" div after it up to the last "Tabs_03"
						// div, so at most one match is found.
						String regex = "\\<div class=\"line_24\"\\>([\\s\\S]+)(?=\\<div id=\"Tabs_03\"\\>)";
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(result1);
						StringBuffer res = new StringBuffer();
						while (matcher.find()) {
							res.append(matcher.group(0) + ",");
						}
						// Strips the trailing comma; with no match the end index is -1, and the
						// resulting throw becomes code 20.
						String data = res.substring(0, res.length() - 1).toString();
						// This is the same absolute-path rewrite as in submitGet, so links work in
						// SchoolDetailedActivity's WebView, which also loads with no base URL.
						replace1 = data.replace("/schoolhtm", "http://gkcx.eol.cn/schoolhtm");
						replace2 = replace1
								.replace("/soudaxue", "http://gkcx.eol.cn/soudaxue");
						sendMsg(replace2, 21);
					} catch (Exception e) {
						sendMsg(null, 20);
					}

				}
			}).start();
			
			return true;// 返回true的时候就代表这个地址已经被程序员处理过了。而不需要系统来处理了
		}
	}
}
