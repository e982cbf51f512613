/*
 * Shows an admission-statistics screen with three spinners, a query button, a zoomable web view
 * and sixteen text links whose labels and targets come from the application's ad list for page
 * "a6". The ad list is matched to the sixteen links by id, which fills id_url_map and each link's
 * tag. Tapping a link looks up its tag in that map and fetches the content on a background thread.
 * The thread hands the result to the handler, which closes the progress dialog and then opens
 * AdActivity or shows a failure toast.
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
import android.widget.Spinner;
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

/**
 * Serves as the click listener for the query button and all sixteen links, telling them apart by
 * view id in onClick.
 */
public class AdmitStatisticsActivity extends Activity implements View.OnClickListener{

	/**
	 * Static, so each onCreate replaces the instance held for every instance of this activity.
	 */
	private static NetworkUtil networkUtil;
	private static AdUtil adUtil=null;
	
	private MyApplication myApplication;
	private List<AdInfo> adInfos_a6=null;
	/**
	 * Maps an ad id to its url; only ids that matched one of the sixteen links are put here, so it
	 * also decides which taps lead anywhere.
	 */
	private Map<String, String> id_url_map=null; 
	private ProgressDialog progressDialog;
	
	private Spinner years1, coursestypes1, pici1; 
	private Button checklq_btn11;
	private WebView checklq_webView;
	
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that builds the
	 * activity, the main thread, and the dialog and UI calls below run there.
	 */
	private Handler handler = new Handler() {  
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj holds the String returned by AdUtil.getContentFromNet and is passed on unchanged
			// as the "content" extra.
			case 19:  //广告内容已获取
				//取消进度框  
                dismissMyDialog();
				Intent intent=new Intent(AdmitStatisticsActivity.this,AdActivity.class);
				intent.putExtra("content", (String)msg.obj);
				// Request code 0; no result handling is part of this class.
				startActivityForResult(intent, 0);
				break;
 
			case 20:  //请求失败
                //取消进度框  
                dismissMyDialog();
				Toast.makeText(AdmitStatisticsActivity.this,
						R.string.request_fail,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Called from background threads; posting through the handler moves the result onto the main
	 * thread before any view or dialog is touched.
	 */
	public void sendMsg(String obj, int what) {
        Message msg = handler.obtainMessage();  
        msg.what = what;
        msg.obj=obj;
        handler.sendMessage(msg);  
    }   
	
	/**
	 * Clearing the field after dismissing makes a second call, such as a later 20 after a 19, do
	 * nothing.
	 */
	public void dismissMyDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sch_admit_statistics);
		
		myApplication=(MyApplication)getApplication();
		// Must exist before loadAdTextView runs, since that method fills it.
		id_url_map=new HashMap<String, String>();
		
		years1 = (Spinner) findViewById(R.id.years1);
	    coursestypes1 = (Spinner) findViewById(R.id.coursestypes1);
	    pici1 = (Spinner) findViewById(R.id.pici1);
	    checklq_btn11 = (Button) findViewById(R.id.checklq_btn11);
	    checklq_webView = (WebView) findViewById(R.id.checklq_webView);
	    
	    networkUtil=new NetworkUtil(this);
	    
		WebSettings mWebSettings=checklq_webView.getSettings();
		mWebSettings.setSupportZoom(true); //可以缩放
		mWebSettings.setBuiltInZoomControls(true);
	    
	    checklq_btn11.setOnClickListener(this);
	    
	    // Assigned before any link can be tapped, because goAdActivity's thread reads it.
	    adUtil=new AdUtil(this);
	    loadAdTextView();
	}

	/**
	 * Listeners go on all sixteen links even when no ad matches; such links keep a null tag, so
	 * goAdActivity ignores them.
	 */
	private void loadAdTextView(){
		TextView a_06_01png=(TextView)findViewById(R.id.a_06_01png);
		TextView a_06_02png=(TextView)findViewById(R.id.a_06_02png);
		TextView a_06_03png=(TextView)findViewById(R.id.a_06_03png);
		TextView a_06_04png=(TextView)findViewById(R.id.a_06_04png);
		TextView a_06_05png=(TextView)findViewById(R.id.a_06_05png);
		TextView a_06_06png=(TextView)findViewById(R.id.a_06_06png);
		TextView a_06_07png=(TextView)findViewById(R.id.a_06_07png);
		TextView a_06_08png=(TextView)findViewById(R.id.a_06_08png);
		TextView a_06_09png=(TextView)findViewById(R.id.a_06_09png);
		TextView a_06_10png=(TextView)findViewById(R.id.a_06_10png);
		TextView a_06_11png=(TextView)findViewById(R.id.a_06_11png);
		TextView a_06_12png=(TextView)findViewById(R.id.a_06_12png);
		TextView a_06_13png=(TextView)findViewById(R.id.a_06_13png);
		TextView a_06_14png=(TextView)findViewById(R.id.a_06_14png);
		TextView a_06_15png=(TextView)findViewById(R.id.a_06_15png);
		TextView a_06_16png=(TextView)findViewById(R.id.a_06_16png);
		
		a_06_01png.setOnClickListener(this);
		a_06_02png.setOnClickListener(this);
		a_06_03png.setOnClickListener(this);
		a_06_04png.setOnClickListener(this);
		a_06_05png.setOnClickListener(this);
		a_06_06png.setOnClickListener(this);
		a_06_07png.setOnClickListener(this);
		a_06_08png.setOnClickListener(this);
		a_06_09png.setOnClickListener(this);
		a_06_10png.setOnClickListener(this);
		a_06_11png.setOnClickListener(this);
		a_06_12png.setOnClickListener(this);
		a_06_13png.setOnClickListener(this);
		a_06_14png.setOnClickListener(this);
		a_06_15png.setOnClickListener(this);
		a_06_16png.setOnClickListener(this);
		
		adInfos_a6=myApplication.getAdListDataByPageId("a6");
		// With no list for "a6", every link keeps its layout text and the map stays empty.
		if(adInfos_a6!=null){
			for(AdInfo adInfo : adInfos_a6){
				String id=adInfo.getId();
				// For example, an entry with id "a_06_03png" sets the third link's text to its
				// name and its tag to "a_06_03png", and maps that id to its url. If ids repeat,
				// the last entry wins. Ids outside the sixteen are skipped and never enter the
				// map.
				if(id.equals("a_06_01png")){
					a_06_01png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_01png.setTag(adInfo.getId());
				}else if(id.equals("a_06_02png")){
					a_06_02png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_02png.setTag(adInfo.getId());
				}else if(id.equals("a_06_03png")){
					a_06_03png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_03png.setTag(adInfo.getId());
				}else if(id.equals("a_06_04png")){
					a_06_04png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_04png.setTag(adInfo.getId());
				}else if(id.equals("a_06_05png")){
					a_06_05png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_05png.setTag(adInfo.getId());
				}else if(id.equals("a_06_06png")){
					a_06_06png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_06png.setTag(adInfo.getId());
				}else if(id.equals("a_06_07png")){
					a_06_07png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_07png.setTag(adInfo.getId());
				}else if(id.equals("a_06_08png")){
					a_06_08png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_08png.setTag(adInfo.getId());
				}else if(id.equals("a_06_09png")){
					a_06_09png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_09png.setTag(adInfo.getId());
				}else if(id.equals("a_06_10png")){
					a_06_10png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_10png.setTag(adInfo.getId());
				}else if(id.equals("a_06_11png")){
					a_06_11png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_11png.setTag(adInfo.getId());
				}else if(id.equals("a_06_12png")){
					a_06_12png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_12png.setTag(adInfo.getId());
				}else if(id.equals("a_06_13png")){
					a_06_13png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_13png.setTag(adInfo.getId());
				}else if(id.equals("a_06_14png")){
					a_06_14png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_14png.setTag(adInfo.getId());
				}else if(id.equals("a_06_15png")){
					a_06_15png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_15png.setTag(adInfo.getId());
				}else if(id.equals("a_06_16png")){
					a_06_16png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_06_16png.setTag(adInfo.getId());
				}
			}
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The query button only shows a toast here; checkAdmitStatistics is not reached from this
		// handler.
		case R.id.checklq_btn11:
			Toast.makeText(AdmitStatisticsActivity.this,
					R.string.has_no,
					Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.a_06_01png:
			// The tag is the ad id set in loadAdTextView, or null if no ad matched this link.
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_02png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_03png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_04png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_05png:
			goAdActivity(v.getTag());
			break;
			
		case R.id.a_06_06png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_07png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_08png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_09png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_10png:
			goAdActivity(v.getTag());
			break;
			
		case R.id.a_06_11png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_12png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_13png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_14png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_15png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_06_16png:
			goAdActivity(v.getTag());
			break;
		default:
			break;
		}
	}
	
	private void goAdActivity(Object adTag){
		// Both checks are needed: the tag is null for unmatched links, and only mapped ids have a
		// url to fetch.
		if(adTag!=null && id_url_map.containsKey((String)adTag)){
			// The dialog is shown before the thread starts, so the 19 or 20 message handled in
			// the handler always has a dialog to dismiss.
			progressDialog = DialogUtil.showProgressDialog(this);
			// The network call runs off the main thread, and its result comes back only through
			// sendMsg.
			new Thread(new Runnable(){	
	        	 public void run(){	
	        		 try {
						String htmlContent=adUtil.getContentFromNet(id_url_map.get((String)adTag));
						sendMsg(htmlContent, 19);
					} catch (IOException e) {
						// Only IOException is reported as 20 with a null obj. Other exceptions
						// end the thread without a message, and the dialog stays open.
						sendMsg(null, 20);
					}
	        	 }	
	        }).start();
			
		}
	}
	
	/**
	 * Each spinner needs a selected item, since its toString is read directly. The three texts are
	 * captured here on the main thread so the worker thread never reads the views.
	 */
	private void checkAdmitStatistics() {
		if(networkUtil.checkNetWork()){
			String years1Text = years1.getSelectedItem().toString();
			String coursestypes1Text = coursestypes1.getSelectedItem().toString();
			String pici1Text = pici1.getSelectedItem().toString();
			
			MyThread myThread = new MyThread(years1Text, coursestypes1Text, pici1Text);
	        myThread.start();
		}else{
			// With no network, no thread is started and only this toast appears.
			Toast.makeText(AdmitStatisticsActivity.this,
					R.string.net_fail,
					Toast.LENGTH_SHORT).show();
		}
        
	}
	
	/**
	 * Holds the three selections as plain strings so that run uses fixed values taken when it was
	 * built.
	 */
	class MyThread extends Thread {
		private String years1Text;
		private String coursestypes1Text;
		private String pici1Text;
		
		public MyThread(String years1Text, String coursestypes1Text, String pici1Text){
			this.years1Text=years1Text;
			this.coursestypes1Text=coursestypes1Text;
			this.pici1Text=pici1Text;
		}

		@Override
		public void run() {
			HttpUtil httpUtil = new HttpUtil(AdmitStatisticsActivity.this);
			// Only the three spinner texts come from the user; the remaining arguments are fixed
			// values passed as they stand. Any result of submit2 is not used here.
			httpUtil.submit2(coursestypes1Text, "", "", years1Text, "", "", pici1Text, "", "", "", "", "49", "9", "YXTJ");
		}
	}
}
