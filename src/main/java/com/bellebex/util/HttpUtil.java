/*
 * Posts form data to the exam authority's query pages with Apache HttpClient. The score and
 * admission queries go through submitSearchInfo, which posts zkzh, sfzh and bmxh and then shows
 * the result screen or a toast on the UI thread of the activity held in the static field. submit2
 * posts the statistics form and returns the page. An HttpUtil must be constructed before a query,
 * and because the field is shared, the latest construction decides which activity gets later
 * results.
 */
package com.bellebex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.bellebex.bkhelper.AdmitSearchResultActivity;
import com.bellebex.bkhelper.SearchScoreResultActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kvde.pr.npk.oc.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 向考试院提交查询，在当前Activity中显示结果
 */
public class HttpUtil {
	private static final String SCORE_URL = "http://www.heao.gov.cn/datacenter/pages/CJCX.aspx";
	private static final String ADMIT_URL = "http://www.heao.gov.cn/datacenter/pages/LQCX.aspx";
	private static final String STATISTICS_URL = "http://www.heao.gov.cn/datacenter/pages/PZTJ.aspx";
	// 数据中心统计表单的字段，最后一个指明统计类型
	private static final String[] STATISTICS_FIELDS = { "ddlKL", "txtYXDH", "txtYXMC", "ddlNF", "ddlSF", "ddlXZ",
			"ddlPC", "txtZYDH", "txtZYMC", "ddlCC", "ddlLB", "ddlFS", "pageSize", "tjlx" };

	// 发起查询的Activity
	private static Activity activity = null;

	/**
	 * Overwrites the shared static activity for every later query, including ones started through
	 * other instances.
	 */
	public HttpUtil(Activity activity) {
		HttpUtil.activity = activity;
	}

	// 成绩查询，结果交给SearchScoreResultActivity
	public static void submitScoreSearchInfo(String zkzh, String sfzh, String bmxh, ProgressDialog progressDialog) {
		submitSearchInfo(SCORE_URL, zkzh, sfzh, bmxh, progressDialog, SearchScoreResultActivity.class, "scoreresult");
	}

	// 录取查询，结果交给AdmitSearchResultActivity
	public void submitAdmitSearchInfo(String zkzh, String sfzh, String bmxh, ProgressDialog progressDialog) {
		submitSearchInfo(ADMIT_URL, zkzh, sfzh, bmxh, progressDialog, AdmitSearchResultActivity.class, "admitresult");
	}

	// 提交数据中心的统计表单，返回结果页面，失败时为null
	public static String submit2(String... values) {
		List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
		// values is matched to STATISTICS_FIELDS by position, so it needs at least 14 entries;
		// fewer throw ArrayIndexOutOfBoundsException and extra entries are ignored.
		for (int i = 0; i < STATISTICS_FIELDS.length; i++) {
			nameValues.add(new BasicNameValuePair(STATISTICS_FIELDS[i], values[i]));
		}
		// Network errors and non-200 replies both come back to the caller as null.
		try {
			return post(STATISTICS_URL, nameValues);
		} catch (IOException e) {
			return null;
		}
	}

	private static String post(String url, List<NameValuePair> nameValues) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(nameValues, "utf-8"));
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
		// Any status other than 200 becomes an IOException carrying the status line, so callers
		// handle it like a network failure.
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			throw new IOException(httpResponse.getStatusLine().toString());
		}
		return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
	}

	// 在调用者的工作线程中提交，界面操作交给UI线程
	private static void submitSearchInfo(String url, String zkzh, String sfzh, String bmxh,
			final ProgressDialog progressDialog, final Class<?> resultActivity, final String extraName) {
		// Read once, before the blocking post, so the reply goes to the activity that was
		// registered when the query began.
		final Activity current = activity;
		List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
		nameValues.add(new BasicNameValuePair("zkzh", zkzh));
		nameValues.add(new BasicNameValuePair("sfzh", sfzh));
		nameValues.add(new BasicNameValuePair("bmxh", bmxh));
		String result = null;
		try {
			// post blocks until the reply arrives, which is why this runs on the caller's worker
			// thread and not the UI thread.
			result = post(url, nameValues);
		} catch (IOException e) {
			// 请求失败时提示
		}
		final String page = result;
		current.runOnUiThread(new Runnable() {
			public void run() {
				// Dismissed before both outcomes, so the progress dialog never stays up after a
				// failure.
				progressDialog.dismiss();
				if (page == null) {
					Toast.makeText(current, R.string.request_fail, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(current, resultActivity);
					intent.putExtra(extraName, page);
					current.startActivity(intent);
				}
			}
		});
	}
}
