/*
 * Shows a form with three text fields and a check button, plus twelve text views that are filled
 * from the application's ad list for page "a3". Pressing the button validates the fields, checks
 * the network, shows a cancelable progress dialog and starts a worker thread that passes the
 * trimmed values and that dialog to HttpUtil.submitScoreSearchInfo. Tapping a filled ad view looks
 * up a URL by the view's tag, fetches its content on a background thread, and posts code 19 or 20
 * to the handler. The handler then dismisses the dialog and either opens AdActivity with the
 * content or shows a failure toast. The progressDialog field is shared by both paths.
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

public class ScoreSearchActivity extends Activity implements View.OnClickListener {

	private EditText zzzh;
	private EditText sfzh;
	private EditText bmxh;

	private Button check_btn;
	private ProgressDialog progressDialog;

	/**
	 * Both utilities are static but are rebuilt in every onCreate with the current activity, so
	 * the most recently created activity's instances are the ones in use.
	 */
	private static AdUtil adUtil = null;
	private static NetworkUtil networkUtil;

	private MyApplication myApplication;
	private List<AdInfo> adInfos_a3 = null;
	/**
	 * Maps ad id to URL; onCreate replaces it with an empty map and loadAdTextView fills it, and
	 * goAdActivity ignores taps whose tag has no entry here.
	 */
	private static Map<String, String> id_url_map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryscores);
		myApplication = (MyApplication) getApplication();
		// Must exist before loadAdTextView runs, because that method puts entries into it.
		id_url_map = new HashMap<String, String>();

		zzzh = (EditText) this.findViewById(R.id.zczcontent);
		sfzh = (EditText) this.findViewById(R.id.sfzcontent);
		bmxh = (EditText) this.findViewById(R.id.bmxhcontent);
		check_btn = (Button) this.findViewById(R.id.checksco_btn1);
		networkUtil = new NetworkUtil(ScoreSearchActivity.this);
		check_btn.setOnClickListener(this);
		adUtil = new AdUtil(this);
		loadAdTextView();
	}

	private void loadAdTextView() {
		TextView a_03_01png = (TextView) findViewById(R.id.a_03_01png);
		TextView a_03_02png = (TextView) findViewById(R.id.a_03_02png);
		TextView a_03_03png = (TextView) findViewById(R.id.a_03_03png);
		TextView a_03_04png = (TextView) findViewById(R.id.a_03_04png);
		TextView a_03_05png = (TextView) findViewById(R.id.a_03_05png);
		TextView a_03_06png = (TextView) findViewById(R.id.a_03_06png);
		TextView a_03_07png = (TextView) findViewById(R.id.a_03_07png);
		TextView a_03_08png = (TextView) findViewById(R.id.a_03_08png);
		TextView a_03_09png = (TextView) findViewById(R.id.a_03_09png);
		TextView a_03_10png = (TextView) findViewById(R.id.a_03_10png);
		TextView a_03_11png = (TextView) findViewById(R.id.a_03_11png);
		TextView a_03_12png = (TextView) findViewById(R.id.a_03_12png);

		a_03_01png.setOnClickListener(this);
		a_03_02png.setOnClickListener(this);
		a_03_03png.setOnClickListener(this);
		a_03_04png.setOnClickListener(this);
		a_03_05png.setOnClickListener(this);
		a_03_06png.setOnClickListener(this);
		a_03_07png.setOnClickListener(this);
		a_03_08png.setOnClickListener(this);
		a_03_09png.setOnClickListener(this);
		a_03_10png.setOnClickListener(this);
		a_03_11png.setOnClickListener(this);
		a_03_12png.setOnClickListener(this);

		// When the list is null, the views keep their layout text and get no tag, so tapping them
		// does nothing in goAdActivity.
		adInfos_a3 = myApplication.getAdListDataByPageId("a3");
		if (adInfos_a3 != null) {
			// Each ad whose id matches a view id sets that view's text, tag and map entry, and
			// other ids are ignored; for example id "a_03_05png" fills the fifth view and maps
			// "a_03_05png" to its URL, and a later ad with the same id overwrites all three.
			for (AdInfo adInfo : adInfos_a3) {
				String id = adInfo.getId();
				if (id.equals("a_03_01png")) {
					a_03_01png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_01png.setTag(adInfo.getId());
				} else if (id.equals("a_03_02png")) {
					a_03_02png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_02png.setTag(adInfo.getId());
				} else if (id.equals("a_03_03png")) {
					a_03_03png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_03png.setTag(adInfo.getId());
				} else if (id.equals("a_03_04png")) {
					a_03_04png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_04png.setTag(adInfo.getId());
				} else if (id.equals("a_03_05png")) {
					a_03_05png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_05png.setTag(adInfo.getId());
				} else if (id.equals("a_03_06png")) {
					a_03_06png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_06png.setTag(adInfo.getId());
				} else if (id.equals("a_03_07png")) {
					a_03_07png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_07png.setTag(adInfo.getId());
				} else if (id.equals("a_03_08png")) {
					a_03_08png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_08png.setTag(adInfo.getId());
				} else if (id.equals("a_03_09png")) {
					a_03_09png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_09png.setTag(adInfo.getId());
				} else if (id.equals("a_03_10png")) {
					a_03_10png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_10png.setTag(adInfo.getId());
				} else if (id.equals("a_03_11png")) {
					a_03_11png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_11png.setTag(adInfo.getId());
				} else if (id.equals("a_03_12png")) {
					a_03_12png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_03_12png.setTag(adInfo.getId());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The check button goes to checkScore, each of the twelve ad views hands its tag to
		// goAdActivity, and any other id is ignored.
		switch (v.getId()) {
		case R.id.checksco_btn1:
			checkScore();
			break;
		case R.id.a_03_01png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_02png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_03png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_04png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_05png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_06png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_07png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_08png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_09png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_10png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_11png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_03_12png:
			goAdActivity(v.getTag());
			break;
		default:
			break;
		}
	}
	
	/**
	 * The tag is the ad id string set in loadAdTextView; a null tag means the view was never
	 * filled, so nothing happens.
	 */
	private void goAdActivity(final Object adTag) {
		if (adTag != null && id_url_map.containsKey((String) adTag)) {
			// The dialog is shown before the thread starts so that whichever message comes back
			// has a dialog to dismiss.
			progressDialog = DialogUtil.showProgressDialog(ScoreSearchActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String htmlContent = adUtil
								.getContentFromNet(id_url_map.get((String) adTag));
						// Code 19 carries the fetched content; only an IOException is turned into
						// code 20, with a null payload.
						sendMsg(htmlContent, 19);
					} catch (IOException e) {
						sendMsg(null, 20);
					}
				}
			}).start();
		}
	}

	/**
	 * Takes a message from the handler's pool and queues it, so worker threads can call this and
	 * handleMessage still runs on the thread that created the handler.
	 */
	public void sendMsg(String obj, int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created with the no-argument constructor during field initialisation, so it is bound to the
	 * thread that builds the activity; codes other than 19 and 20 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 19:
				dismissMyDialog();
				Intent intent = new Intent(ScoreSearchActivity.this,
						AdActivity.class);
				intent.putExtra("content", (String) msg.obj);
				startActivityForResult(intent, 0);
				break;
			case 20:
				dismissMyDialog();
				Toast toast = Toast.makeText(ScoreSearchActivity.this,
						R.string.request_fail, Toast.LENGTH_SHORT);
				toast.show();
				break;
			}

		}
	};

	/**
	 * Clearing the field after dismissing means a second call does nothing, so both handler
	 * branches can call it without checking first.
	 */
	private void dismissMyDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * All three texts are read first; the existing comment describes the order of the checks.
	 */
	private void checkScore() {
		String zzzhText = zzzh.getText().toString();
		String sfzhText = sfzh.getText().toString();
		String bmxhText = bmxh.getText().toString();
		// The checks run in order: the first field must be non-blank, then at least 14 characters
		// after trimming, then neither of the other two fields may be blank; only after that is
		// the network checked.
		if (zzzh == null || zzzhText.trim().length() == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.notifiy_title)
					.setMessage(R.string.zkz_notnull)
					.setPositiveButton(R.string.yes, null).create();
			alertDialog.show();
		} else if (zzzhText.trim().length() < 14) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.notifiy_title)
					.setMessage(R.string.notify_zkzlength)
					.setPositiveButton(R.string.yes, null).create();
			alertDialog.show();
		} else if (sfzhText != null && bmxhText != null
				&& (sfzhText.trim().equals("") || bmxhText.trim().equals(""))) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.notifiy_title)
					.setMessage(R.string.notify_bmxh_sfzh)
					.setPositiveButton(R.string.yes, null).create();
			alertDialog.show();
		} else if (!networkUtil.checkNetWork()) {
			Toast.makeText(this, R.string.net_fail, Toast.LENGTH_LONG).show();
		} else {
			// The two true flags make the dialog indeterminate and cancelable; this same dialog
			// object is handed to the worker thread.
			progressDialog = ProgressDialog.show(this,
					getString(R.string.notifiy_title),
					getString(R.string.loading), true, true);
			// Each value is trimmed again here, so the request never carries leading or trailing
			// spaces.
			new MyThread(zzzhText.trim(), sfzhText.trim(), bmxhText.trim())
					.start();
		}

	}

	/**
	 * Holds the three values captured at click time, so edits made to the fields after the request
	 * starts do not change it.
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
			// The constructed HttpUtil is not kept; the submission that follows is a static call
			// that receives the progress dialog along with the three values.
			new HttpUtil(ScoreSearchActivity.this);
			// 登录并且获取返回信息
			HttpUtil.submitScoreSearchInfo(zzzhText, sfzhText, bmxhText,
					progressDialog);
		}

	}

}
