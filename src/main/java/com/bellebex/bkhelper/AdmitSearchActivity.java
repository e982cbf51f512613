/*
 * Collects an admission ticket number, ID number and registration number, checks them, and submits
 * them on a worker thread through HttpUtil. It also fills up to twelve ad text views from the
 * application's "a4" ad list and opens the page of the ad the user picks. Clicks on every one of
 * these views reach the single onClick, which dispatches by view id. Ad pages are fetched off the
 * main thread, and the result is posted as a Message to handler. The handler dismisses the shared
 * progressDialog and then opens AdActivity or shows a failure toast. onCreate must create
 * id_url_map before calling loadAdTextView, which fills it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.entity.AdInfo;
import com.bellebex.util.AdUtil;
import com.bellebex.util.DialogUtil;
import com.bellebex.util.HttpUtil;
import com.bellebex.util.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****************************************************************************
 * 标题：  AdmitSearchActivity.java 
 * 功能：  招生录取结果查询许可证件号码
 ****************************************************************************/
public class AdmitSearchActivity extends Activity implements View.OnClickListener {

	// 全局变量
	private MyApplication myApplication;
	/**
	 * Ads for page "a4" as returned by MyApplication; when this is null, no ad view gets text or a
	 * tag.
	 */
	private List<AdInfo> adInfos_a4 = null;// ad第四页的信息
	/**
	 * Maps an ad id to its URL. It is static, so all instances share it, but each onCreate
	 * replaces it and drops earlier entries.
	 */
	private static Map<String, String> id_url_map = null;// 控件id和广告链接的map

	/** 常量 */
	private static final int SUCCESS = 19;// 成功
	/**
	 * Message codes read by handler, which also handles the literal code 21.
	 */
	private static final int ERROR = 20;// 错误

	/** handler处理消息 */
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that built the activity, the main thread. Every case
		// first dismisses progressDialog. SUCCESS opens AdActivity with the fetched text as
		// "content", ERROR shows request_fail, and 21 opens ZhuanyeDetailedActivity with msg.obj.
		@Override
		public void handleMessage(Message msg) {
			String content = null;
			switch (msg.what) {
			case SUCCESS:
				dismissMyDialog();
				content = (String) msg.obj;
				Intent intent = new Intent(AdmitSearchActivity.this,
						AdActivity.class);
				intent.putExtra("content", content);
				startActivityForResult(intent, 0);
				break;
			case ERROR:
				dismissMyDialog();
				Toast.makeText(AdmitSearchActivity.this, R.string.request_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 21:
				dismissMyDialog();
				content = (String) msg.obj;
				Intent intent2 = new Intent(AdmitSearchActivity.this,
						ZhuanyeDetailedActivity.class);
				intent2.putExtra("content", content);
				startActivity(intent2);
				break;
			}
		}
	};

	// 控件定义
	private EditText zzzh;// 准考证号
	private EditText sfzh;// 身份证号
	private EditText bmxh;// 报名序号
	private Button check_btn;// 录取查询

	private TextView lxjgschoollink;// 查询录取结果学校链接

	private ProgressDialog progressDialog;// 进度框对象

	private static NetworkUtil networkUtil;
	private static AdUtil adUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryadmit);

		myApplication = (MyApplication) getApplication();

		// Created here, before loadAdTextView puts entries into it, so only ads loaded for this
		// instance can be opened.
		id_url_map = new HashMap<String, String>();

		// 获取控件
		zzzh = (EditText) this.findViewById(R.id.lqzczcontent);// 准考证号
		sfzh = (EditText) this.findViewById(R.id.lqsfzcontent);// 身份证号 ，报名序号
		bmxh = (EditText) this.findViewById(R.id.lqbmxhcontent);
		check_btn = (Button) this.findViewById(R.id.lqcheckadmit_btn1);// 录取查询

		lxjgschoollink = (TextView) this.findViewById(R.id.lxjgschoollinkme);// 有着录取结果的学校链接
		// Both helpers are static and are rebound to this activity on each onCreate.
		networkUtil = new NetworkUtil(this);

		// 添加事件监听
		check_btn.setOnClickListener(this);
		lxjgschoollink.setOnClickListener(this);

		adUtil = new AdUtil(this);

		this.loadAdTextView();
	}

	/**
	 * All twelve views get the click listener even when no ad matches them. Such a view keeps no
	 * tag, so a click on it reaches goAdActivity with null and does nothing.
	 */
	private void loadAdTextView() {
		TextView a_04_01png = (TextView) findViewById(R.id.a_04_01png);
		TextView a_04_02png = (TextView) findViewById(R.id.a_04_02png);
		TextView a_04_03png = (TextView) findViewById(R.id.a_04_03png);
		TextView a_04_04png = (TextView) findViewById(R.id.a_04_04png);
		TextView a_04_05png = (TextView) findViewById(R.id.a_04_05png);
		TextView a_04_06png = (TextView) findViewById(R.id.a_04_06png);
		TextView a_04_07png = (TextView) findViewById(R.id.a_04_07png);
		TextView a_04_08png = (TextView) findViewById(R.id.a_04_08png);
		TextView a_04_09png = (TextView) findViewById(R.id.a_04_09png);
		TextView a_04_10png = (TextView) findViewById(R.id.a_04_10png);
		TextView a_04_11png = (TextView) findViewById(R.id.a_04_11png);
		TextView a_04_12png = (TextView) findViewById(R.id.a_04_12png);

		a_04_01png.setOnClickListener(this);
		a_04_02png.setOnClickListener(this);
		a_04_03png.setOnClickListener(this);
		a_04_04png.setOnClickListener(this);
		a_04_05png.setOnClickListener(this);
		a_04_06png.setOnClickListener(this);
		a_04_07png.setOnClickListener(this);
		a_04_08png.setOnClickListener(this);
		a_04_09png.setOnClickListener(this);
		a_04_10png.setOnClickListener(this);
		a_04_11png.setOnClickListener(this);
		a_04_12png.setOnClickListener(this);

		adInfos_a4 = myApplication.getAdListDataByPageId("a4");
		if (adInfos_a4 != null) {
			String id = null;
			// An AdInfo whose id equals one of the twelve view names sets that view's text to the
			// ad name, records id to URL, and tags the view with the id so onClick can find the
			// URL. Ids that match no view are skipped, and a repeated id overwrites the earlier
			// text and URL.
			for (AdInfo adInfo : adInfos_a4) {
				id = adInfo.getId();
				if (id.equals("a_04_01png")) {
					a_04_01png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_01png.setTag(adInfo.getId());
				} else if (id.equals("a_04_02png")) {
					a_04_02png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_02png.setTag(adInfo.getId());
				} else if (id.equals("a_04_03png")) {
					a_04_03png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_03png.setTag(adInfo.getId());
				} else if (id.equals("a_04_04png")) {
					a_04_04png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_04png.setTag(adInfo.getId());
				} else if (id.equals("a_04_05png")) {
					a_04_05png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_05png.setTag(adInfo.getId());
				} else if (id.equals("a_04_06png")) {
					a_04_06png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_06png.setTag(adInfo.getId());
				} else if (id.equals("a_04_07png")) {
					a_04_07png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_07png.setTag(adInfo.getId());
				} else if (id.equals("a_04_08png")) {
					a_04_08png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_08png.setTag(adInfo.getId());
				} else if (id.equals("a_04_09png")) {
					a_04_09png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_09png.setTag(adInfo.getId());
				} else if (id.equals("a_04_10png")) {
					a_04_10png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_10png.setTag(adInfo.getId());
				} else if (id.equals("a_04_11png")) {
					a_04_11png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_11png.setTag(adInfo.getId());
				} else if (id.equals("a_04_12png")) {
					a_04_12png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_04_12png.setTag(adInfo.getId());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The two query views call their own methods; each ad view passes its tag, which is the ad
		// id set in loadAdTextView.
		switch (v.getId()) {
		case R.id.lxjgschoollinkme:
			checkAdmitSchool();
			break;
		case R.id.lqcheckadmit_btn1:
			checkAdmit();
			break;
		case R.id.a_04_01png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_02png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_03png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_04png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_05png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_06png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_07png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_08png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_09png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_10png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_11png:
			this.goAdActivity(v.getTag());
			break;
		case R.id.a_04_12png:
			this.goAdActivity(v.getTag());
			break;
		default:
			break;
		}
	}

	/**
	 * A fetch starts only for a tag present in id_url_map. The dialog is shown on the main thread
	 * before the worker starts. The worker then posts SUCCESS with the content, or ERROR on
	 * IOException, and handler dismisses the dialog either way.
	 */
	private void goAdActivity(Object adTag) {
		if (adTag != null) {
			if (id_url_map.containsKey((String) adTag)) {
				progressDialog = DialogUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String htmlContent = null;
						try {
							htmlContent = adUtil
									.getContentFromNet(id_url_map.get((String) adTag));
							sendMsg(htmlContent, SUCCESS);// 发送消息
						} catch (IOException e) {
							sendMsg(null, ERROR);// 发送消息
						}
					}
				}).start();
			}

		}
	}

	// 发送请求消息
	public void sendMsg(String obj, int what) {
		// obtainMessage takes a pooled Message already aimed at handler, so sendMessage delivers
		// it to handleMessage on the main thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	// 取消对话框
	private void dismissMyDialog() {
		// The null check and the reset make a second call, or a call with no dialog shown, do
		// nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void checkAdmitSchool() {
		// No progress dialog is shown on this path. When a network is available, the worker only
		// starts AdmitSchoolResultActivity.
		if (!networkUtil.checkNetWork()) {
			// 网络不可用，提示
			Toast.makeText(this, R.string.net_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			// 采用多线程加载;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 跳转到录取结果介绍页面
					Intent intent = new Intent(AdmitSearchActivity.this,
							AdmitSchoolResultActivity.class);
					startActivity(intent);
				}
			}).start();
		}

	}

	/* 录取查询 */
	private void checkAdmit() {

		String zzzhText = zzzh.getText().toString();
		String sfzhText = sfzh.getText().toString();
		String bmxhText = bmxh.getText().toString();

		// 获取页面输入的信息,判断信息合法性
		if (zzzh == null || zzzhText.trim().length() == 0) {
			// A ticket number that is blank after trimming shows zkz_notnull. One shorter than 14
			// characters, for example "1234567890123" with 13, shows notify_zkzlength. Each dialog
			// returns without querying.
			new AlertDialog.Builder(AdmitSearchActivity.this)
					.setTitle(R.string.notifiy_title).setMessage(R.string.zkz_notnull)
					.setPositiveButton(R.string.yes, null).create().show();
			return;
		} else if (zzzhText.trim().length() < 14) {
			new AlertDialog.Builder(AdmitSearchActivity.this)
					.setTitle(R.string.notifiy_title).setMessage(R.string.notify_zkzlength)
					.setPositiveButton(R.string.yes, null).create().show();
			return;
		}
		else if (sfzhText != null && bmxhText != null) {
			// The ID number and the registration number must both be non-blank. If only one is
			// filled, notify_bmxh_sfzh is shown and nothing is sent.
			if (sfzhText.trim().equals("") || bmxhText.trim().equals("")) {
				new AlertDialog.Builder(AdmitSearchActivity.this)
						.setTitle(R.string.notifiy_title).setMessage(R.string.notify_bmxh_sfzh)
						.setPositiveButton(R.string.yes, null).create()
						.show();
				return;
			}
		}
		// The network is checked only after the input passes, so invalid input gets its dialog
		// even when offline.
		if (!networkUtil.checkNetWork()) {
			// 网络不可用，提示
			Toast.makeText(this, R.string.net_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			// 采用多线程加载;
			progressDialog = ProgressDialog.show(this,
					getString(R.string.notifiy_title),
					getString(R.string.loading), true, false);
			// 开启线程，提交信息进行录取查询; 传递参数为字符串形式
			new MyThread(zzzhText.trim(), sfzhText.trim(), bmxhText.trim())
					.start();
		}
	}

	/**
	 * Holds the three trimmed inputs taken when checkAdmit ran, so later edits to the fields don't
	 * change the query.
	 */
	class MyThread extends Thread {
		private String zzzhText;
		private String sfzhText;
		private String bmxhText;

		public MyThread(String zzzhText, String sfzhText, String bmxhText) {
			this.zzzhText = zzzhText;
			this.sfzhText = sfzhText;
			this.bmxhText = bmxhText;
		}

		@Override
		public void run() {
			// Submission and the next page are left to HttpUtil, which also receives
			// progressDialog. This path posts nothing to handler, so dismissMyDialog is not called
			// for it.
			HttpUtil httpUtil = new HttpUtil(AdmitSearchActivity.this);
			// 录取查询,发送数据，接收返回的值，跳转页面
			httpUtil.submitAdmitSearchInfo(zzzhText, sfzhText,
					bmxhText, progressDialog);

		}
	}
	
}
