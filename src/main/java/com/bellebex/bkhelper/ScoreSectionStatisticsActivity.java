/*
 * Shows statistics for a score section chosen from three spinners (year, course category and
 * batch), and fills up to sixteen text views with ad names from the application's "a5" ad list. A
 * button tap fetches an HTML page over HTTP on a background thread and shows it in a WebView.
 * Tapping an ad view fetches that ad's content on a background thread and opens AdActivity with
 * it. Worker threads never touch views: they call sendMsg, and the handler acts on the main thread
 * by what code (21/22 for the query, 19/20 for ads, 17 to hide the top ad bar). progressDialog is
 * shared state: it is set just before a thread starts, and the handler dismisses and clears it.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.entity.AdInfo;
import com.bellebex.util.AdUtil;
import com.bellebex.util.DialogUtil;
import com.bellebex.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 分数段统计
 */
public class ScoreSectionStatisticsActivity extends Activity implements
		View.OnClickListener {

	// 定义一些控件
	private Spinner years2 = null;
	private Spinner coursestypes2 = null;
	private Spinner pici2 = null;
	private Button checkscore_btn22 = null;

	// 用于显示成绩的WebView
	private WebView scorestatistics_webView = null;

	// 定义提示框
	private ProgressDialog progressDialog = null;
	// 广告
	private List<AdInfo> adInfos_a5 = null;
	/**
	 * Maps each ad id, which is also stored as the view's tag, to its URL. loadAdTextView fills it
	 * and goAdActivity reads it, so onCreate must create it before loadAdTextView runs.
	 */
	private Map<String, String> id_url_map = null;

	// 顶部广告条
	private LinearLayout score_statisc_top_ad = null;

	// 定义一个handler
	private Handler handler = new Handler() {
		// The handler is built while the activity is constructed on the main thread, so
		// handleMessage runs there and may update views and show toasts.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 如果是消除顶部广告条
			case DISMISS_AD_ID:

				// Guarded here, while case 21 below hides the same bar without a check and so
				// relies on onCreate having found it.
				if (score_statisc_top_ad != null) {
					score_statisc_top_ad.setVisibility(View.GONE);
				}
				break;
			// 显示查询结果
			case 21:

				dismissMyDialog();
				score_statisc_top_ad.setVisibility(View.GONE);
				// The page arrives as an already decoded Java string, so it is loaded as text with
				// no base URL.
				scorestatistics_webView.loadDataWithBaseURL(null,
						(String) msg.obj, "text/html", "utf-8", null);
				break;
			// 查询结果失败
			case 22:

				dismissMyDialog();
				Toast.makeText(ScoreSectionStatisticsActivity.this,
						R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			// 显示广告内容
			case 19:

				dismissMyDialog();
				// The fetched ad HTML goes to AdActivity under the "content" extra.
				Intent intent = new Intent(ScoreSectionStatisticsActivity.this,
						AdActivity.class);
				intent.putExtra("content", (String) msg.obj);
				startActivityForResult(intent, 0);
				break;
			// 获取广告内容失败
			case 20:
				dismissMyDialog();
				Toast.makeText(ScoreSectionStatisticsActivity.this,
						R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 17 keeps this code apart from the 19 to 22 codes the worker threads send.
	 */
	private static final int DISMISS_AD_ID = 17;

	// 工具类
	private static NetworkUtil networkUtil = null;

	/**
	 * These are static, so each onCreate replaces the instances shared by every instance of this
	 * activity.
	 */
	private static AdUtil adUtil = null;

	private MyApplication myApplication = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scores_statistics);

		// The cast requires the app's application class to be MyApplication, otherwise it throws
		// ClassCastException.
		myApplication = (MyApplication) getApplication();
		// 初始化广告数据
		id_url_map = new HashMap<String, String>();

		// 加载下拉列表
		years2 = (Spinner) findViewById(R.id.years2);
		coursestypes2 = (Spinner) findViewById(R.id.coursestypes2);
		pici2 = (Spinner) findViewById(R.id.pici2);

		// 初始化网络工具类
		networkUtil = new NetworkUtil(this);

		// 初始化WebView控件
		scorestatistics_webView = (WebView) findViewById(R.id.scorestatistics_webView);
		// 设置属性
		WebSettings webSettings = scorestatistics_webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// 初始化按钮控件
		checkscore_btn22 = (Button) findViewById(R.id.checkscore_btn22);
		checkscore_btn22.setOnClickListener(this);

		// 初始化工具类
		adUtil = new AdUtil(this);

		// 顶部广告条
		score_statisc_top_ad = (LinearLayout) findViewById(R.id.score_statisc_top_ad);
		// 加载广告条
		loadAdTextView();
	}
	
	// 加载文字
		private void loadAdTextView() {

			// Every view gets this activity as its listener, even if no ad matches it. Such a view
			// keeps a null tag, so goAdActivity ignores taps on it.
			TextView a_05_01png = (TextView) findViewById(R.id.a_05_01png);
			TextView a_05_02png = (TextView) findViewById(R.id.a_05_02png);
			TextView a_05_03png = (TextView) findViewById(R.id.a_05_03png);
			TextView a_05_04png = (TextView) findViewById(R.id.a_05_04png);
			TextView a_05_05png = (TextView) findViewById(R.id.a_05_05png);
			TextView a_05_06png = (TextView) findViewById(R.id.a_05_06png);
			TextView a_05_07png = (TextView) findViewById(R.id.a_05_07png);
			TextView a_05_08png = (TextView) findViewById(R.id.a_05_08png);
			TextView a_05_09png = (TextView) findViewById(R.id.a_05_09png);
			TextView a_05_10png = (TextView) findViewById(R.id.a_05_10png);
			TextView a_05_11png = (TextView) findViewById(R.id.a_05_11png);
			TextView a_05_12png = (TextView) findViewById(R.id.a_05_12png);
			TextView a_05_13png = (TextView) findViewById(R.id.a_05_13png);
			TextView a_05_14png = (TextView) findViewById(R.id.a_05_14png);
			TextView a_05_15png = (TextView) findViewById(R.id.a_05_15png);
			TextView a_05_16png = (TextView) findViewById(R.id.a_05_16png);

			a_05_01png.setOnClickListener(this);
			a_05_02png.setOnClickListener(this);
			a_05_03png.setOnClickListener(this);
			a_05_04png.setOnClickListener(this);
			a_05_05png.setOnClickListener(this);
			a_05_06png.setOnClickListener(this);
			a_05_07png.setOnClickListener(this);
			a_05_08png.setOnClickListener(this);
			a_05_09png.setOnClickListener(this);
			a_05_10png.setOnClickListener(this);
			a_05_11png.setOnClickListener(this);
			a_05_12png.setOnClickListener(this);
			a_05_13png.setOnClickListener(this);
			a_05_14png.setOnClickListener(this);
			a_05_15png.setOnClickListener(this);
			a_05_16png.setOnClickListener(this);

			// 初始化广告数据
			adInfos_a5 = myApplication.getAdListDataByPageId("a5");
			// A null list leaves all sixteen views with their layout text and no tag.
			if (adInfos_a5 != null) {
				for (AdInfo adInfo : adInfos_a5) {
					// Each AdInfo must have a non-null id, since equals is called on it. Ids that
					// match no view are skipped, and a repeated id overwrites the earlier text and
					// map entry, so the last one wins.
					String id = adInfo.getId();
					if (id.equals("a_05_01png")) {
						a_05_01png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_01png.setTag(adInfo.getId());
					} else if (id.equals("a_05_02png")) {
						a_05_02png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_02png.setTag(adInfo.getId());
					} else if (id.equals("a_05_03png")) {
						a_05_03png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_03png.setTag(adInfo.getId());
					} else if (id.equals("a_05_04png")) {
						a_05_04png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_04png.setTag(adInfo.getId());
					} else if (id.equals("a_05_05png")) {
						a_05_05png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_05png.setTag(adInfo.getId());
					} else if (id.equals("a_05_06png")) {
						a_05_06png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_06png.setTag(adInfo.getId());
					} else if (id.equals("a_05_07png")) {
						a_05_07png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_07png.setTag(adInfo.getId());
					} else if (id.equals("a_05_08png")) {
						a_05_08png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_08png.setTag(adInfo.getId());
					} else if (id.equals("a_05_09png")) {
						a_05_09png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_09png.setTag(adInfo.getId());
					} else if (id.equals("a_05_10png")) {
						a_05_10png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_10png.setTag(adInfo.getId());
					} else if (id.equals("a_05_11png")) {
						a_05_11png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_11png.setTag(adInfo.getId());
					} else if (id.equals("a_05_12png")) {
						a_05_12png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_12png.setTag(adInfo.getId());
					} else if (id.equals("a_05_13png")) {
						a_05_13png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_13png.setTag(adInfo.getId());
					} else if (id.equals("a_05_14png")) {
						a_05_14png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_14png.setTag(adInfo.getId());
					} else if (id.equals("a_05_15png")) {
						a_05_15png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_15png.setTag(adInfo.getId());
					} else if (id.equals("a_05_16png")) {
						a_05_16png.setText(adInfo.getName());
						id_url_map.put(adInfo.getId(), adInfo.getUrl());
						a_05_16png.setTag(adInfo.getId());
					} 
				}
			}

		}

	@Override
	public void onClick(View view) {
		// 根据不同的ID进行不同的处理
		switch (view.getId()) {
		// 查询成绩
		case R.id.checkscore_btn22:
			// 执行方法
			checkScoreSectionStatitics();
			break;
		// ****************************广告******************************

		case R.id.a_05_01png:
			// All sixteen ad cases do the same thing: they pass the view's tag, which is the ad
			// id, on to goAdActivity.
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_02png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_03png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_04png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_05png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_06png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_07png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_08png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_09png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_10png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_11png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_12png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_13png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_14png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_15png:
			goAdActivity(view.getTag());
			break;
		case R.id.a_05_16png:
			goAdActivity(view.getTag());
			break;

		}

	}

	/**
	 * Does nothing, and shows no dialog, unless the tag is non-null and has a URL in id_url_map.
	 * The dialog is shown before the thread starts so that the handler's 19 or 20 case can dismiss
	 * it. Only an IOException is turned into code 20.
	 */
	private void goAdActivity(final Object adTag) {
		if (adTag != null) {
			if (id_url_map.containsKey((String) adTag)) {
				// *************************************************
				// 显示信息提示框
				progressDialog = DialogUtil.showProgressDialog(this);
				// 创建一个线程去处理数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String htmlContent = adUtil
									.getContentFromNet(id_url_map.get((String) adTag));
							sendMsg(htmlContent, 19);
						} catch (IOException e) {
							sendMsg(null, 20);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 通知handler
	 * @param obj
	 * @param what
	 */
	public void sendMsg(String obj, int what) {
		// obtainMessage takes a pooled Message already bound to this handler. sendMsg may be
		// called from any thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * 查询成绩
	 */
	private void checkScoreSectionStatitics() {
		// 首先需要判断网络状态是否可用
		if (!networkUtil.checkNetWork()) {
			// 网络不可用
			Toast.makeText(this, R.string.net_fail, Toast.LENGTH_SHORT).show();
		} else {
			// 首先判断年份
			String years2Text = years2.getSelectedItem().toString();
			// 判断课程类别
			String coursestypes2Text = coursestypes2.getSelectedItem()
					.toString();
			// 判断批次
			String pici2Text = pici2.getSelectedItem().toString();

			// 显示信息提示框
			progressDialog = ProgressDialog.show(this,
					getString(R.string.notifiy_title01),
					getString(R.string.loading), true, true);

			// 创建一个线程去处理数据
			MyThread myThread = new MyThread(years2Text, coursestypes2Text,
					pici2Text);
			// Each spinner must have a selection, because getSelectedItem().toString() above has
			// no null check. The dialog is cancelable (last argument true), but cancelling it does
			// not stop this thread, and a later result is still shown.
			myThread.start();
		}
	}

	/**
	 * 取消提示框
	 */
	public void dismissMyDialog() {
		// Clearing the field makes a second call do nothing, so the success and failure paths can
		// both call it safely.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	/**
	 * The thread keeps the selected strings, taken on the main thread, so it never reads the
	 * spinners itself.
	 */
	class MyThread extends Thread {

		private String years2Text = null;
		private String coursestypes2Text = null;
		private String pici2Text = null;

		public MyThread(String years2Text, String coursestypes2Text,
				String pici2Text) {
			this.years2Text = years2Text;
			this.coursestypes2Text = coursestypes2Text;
			this.pici2Text = pici2Text;
		}

		@Override
		public void run() {
			try {
				// 需要对科类和批次做编码
				String like = URLEncoder.encode(coursestypes2Text, "gb2312");
				String erpi = URLEncoder.encode(pici2Text, "gb2312");
				String url = "http://www.heao.gov.cn/datacenter/pages/PZTJFSD.aspx" + "?ddlNF="
						+ years2Text + "&ddlKL=" + like + "&ddlPC=" + erpi;

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// A 200 response posts the page; any other status posts the failure.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// The body is decoded as GB2312 to match the encoding used for the query.
					InputStream is = httpResponse.getEntity().getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "gb2312"));

					StringBuilder sb = new StringBuilder();
					String buffer = null;
					// readLine drops line terminators, so the lines are joined with no newline
					// between them.
					while ((buffer = reader.readLine()) != null) {
						sb.append(buffer);
					}

					// 发送消息
					sendMsg(sb.toString(), 21);
				} else {
					// Any status other than 200 reports the same failure as an exception does.
					sendMsg(null, 22);
				}
			} catch (Exception e) {
				// 发送消息
				sendMsg(null, 22);
			}
		}
	}

}
