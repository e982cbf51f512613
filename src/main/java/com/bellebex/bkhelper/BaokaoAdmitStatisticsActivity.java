/*
 * Builds a screen with three spinners, a query button, a zoomable web view and sixteen tappable
 * text slots that are labelled from the application's cached "a7" entries. Each labelled slot
 * stores its entry id as its view tag, and id_url_map stores that entry's URL. A tap looks the URL
 * up and fetches the page text on a worker thread. The worker posts the result to handler as
 * message 19 (success) or 20 (IOException). The handler runs on the main thread, closes the
 * progress dialog, and then either opens AdActivity with the text or shows a failure toast.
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

public class BaokaoAdmitStatisticsActivity extends Activity implements View.OnClickListener {

	private Button query_btn33;
	private Spinner years3;
	private Spinner coursestypes3;
	private Spinner pici3;
	private WebView protatistics_webView;
	private MyApplication myApplication;
	
	private static AdUtil adUtil = null;
	private static NetworkUtil networkUtil = null;
	private List<AdInfo> adInfos_a7 = null;
	/**
	 * Maps entry id to URL. Only loadAdTextView fills it and goAdActivity reads it, so a slot
	 * whose id never arrived has no key and tapping it does nothing.
	 */
	private Map<String,String> id_url_map = null;
	/**
	 * Set when a fetch starts and cleared by dismissMyDialog, which both handler cases call.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.professional_admit_statistics);
		myApplication = (MyApplication)getApplication();
		// Created before loadAdTextView runs, because that method writes into it.
		id_url_map = new HashMap<String, String>();
		
		years3 = (Spinner)findViewById(R.id.years3);
		coursestypes3 = (Spinner)findViewById(R.id.coursestypes3);
		pici3 = (Spinner)findViewById(R.id.pici3);
		query_btn33 = (Button)findViewById(R.id.query_btn33);
		protatistics_webView = (WebView)findViewById(R.id.protatistics_webView);
		
		networkUtil = new NetworkUtil(this);
		
		
		WebSettings setting = protatistics_webView.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		
		query_btn33.setOnClickListener(this);
		
		// adUtil must exist before any slot can be tapped, because goAdActivity's worker thread
		// calls it.
		adUtil = new AdUtil(this);
		loadAdTextView();
	}
	
	/**
	 * Wires all sixteen slots to onClick, then labels each slot whose id matches an "a7" entry. A
	 * slot with no matching entry keeps its layout text and a null tag. An entry whose id is not
	 * one of a_07_01png..a_07_16png is skipped. If two entries share an id, the later one sets
	 * both the label and the map value.
	 */
	private void loadAdTextView(){
		TextView a_07_01png = (TextView)this.findViewById(R.id.a_07_01png);
		TextView a_07_02png = (TextView)this.findViewById(R.id.a_07_02png);
		TextView a_07_03png = (TextView)this.findViewById(R.id.a_07_03png);
		TextView a_07_04png = (TextView)this.findViewById(R.id.a_07_04png);
		TextView a_07_05png = (TextView)this.findViewById(R.id.a_07_05png);
		TextView a_07_06png = (TextView)this.findViewById(R.id.a_07_06png);
		TextView a_07_07png = (TextView)this.findViewById(R.id.a_07_07png);
		TextView a_07_08png = (TextView)this.findViewById(R.id.a_07_08png);
		TextView a_07_09png = (TextView)this.findViewById(R.id.a_07_09png);
		TextView a_07_10png = (TextView)this.findViewById(R.id.a_07_10png);
		TextView a_07_11png = (TextView)this.findViewById(R.id.a_07_11png);
		TextView a_07_12png = (TextView)this.findViewById(R.id.a_07_12png);
		TextView a_07_13png = (TextView)this.findViewById(R.id.a_07_13png);
		TextView a_07_14png = (TextView)this.findViewById(R.id.a_07_14png);
		TextView a_07_15png = (TextView)this.findViewById(R.id.a_07_15png);
		TextView a_07_16png = (TextView)this.findViewById(R.id.a_07_16png);
		a_07_01png.setOnClickListener(this);
		a_07_02png.setOnClickListener(this);
		a_07_03png.setOnClickListener(this);
		a_07_04png.setOnClickListener(this);
		a_07_05png.setOnClickListener(this);
		a_07_06png.setOnClickListener(this);
		a_07_07png.setOnClickListener(this);
		a_07_08png.setOnClickListener(this);
		a_07_09png.setOnClickListener(this);
		a_07_10png.setOnClickListener(this);
		a_07_11png.setOnClickListener(this);
		a_07_12png.setOnClickListener(this);
		a_07_13png.setOnClickListener(this);
		a_07_14png.setOnClickListener(this);
		a_07_15png.setOnClickListener(this);
		a_07_16png.setOnClickListener(this);
		
		// Null when the application's ad map has not finished loading or has no "a7" key, so an
		// early visit labels nothing.
		adInfos_a7 = myApplication.getAdListDataByPageId("a7");
		if(adInfos_a7!=null){
			for (AdInfo adInfo:adInfos_a7) {
				String id = adInfo.getId();
				// Example: an entry with id a_07_03png, name N and url U sets slot 3's text to N
				// and its tag to "a_07_03png", and maps that id to U.
				if(id.equals("a_07_01png")){
					a_07_01png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_01png.setTag(adInfo.getId());
				}else if(id.equals("a_07_02png")){
					a_07_02png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_02png.setTag(adInfo.getId());
				}else if(id.equals("a_07_03png")){
					a_07_03png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_03png.setTag(adInfo.getId());
				}else if(id.equals("a_07_04png")){
					a_07_04png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_04png.setTag(adInfo.getId());
				}else if(id.equals("a_07_05png")){
					a_07_05png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_05png.setTag(adInfo.getId());
				}else if(id.equals("a_07_06png")){
					a_07_06png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_06png.setTag(adInfo.getId());
				}else if(id.equals("a_07_07png")){
					a_07_07png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_07png.setTag(adInfo.getId());
				}else if(id.equals("a_07_08png")){
					a_07_08png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_08png.setTag(adInfo.getId());
				}else if(id.equals("a_07_09png")){
					a_07_09png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_09png.setTag(adInfo.getId());
				}else if(id.equals("a_07_10png")){
					a_07_10png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_10png.setTag(adInfo.getId());
				}else if(id.equals("a_07_11png")){
					a_07_11png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_11png.setTag(adInfo.getId());
				}else if(id.equals("a_07_12png")){
					a_07_12png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_12png.setTag(adInfo.getId());
				}else if(id.equals("a_07_13png")){
					a_07_13png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_13png.setTag(adInfo.getId());
				}else if(id.equals("a_07_14png")){
					a_07_14png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_14png.setTag(adInfo.getId());
				}else if(id.equals("a_07_15png")){
					a_07_15png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_15png.setTag(adInfo.getId());
				}else if(id.equals("a_07_16png")){
					a_07_16png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());
					a_07_16png.setTag(adInfo.getId());
				}
				
			}
		}
	}

	/**
	 * Each slot case forwards the view's tag, which is the entry id, or null for a slot that was
	 * never labelled. The query button only shows the has_no string as a short toast.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_btn33:
			Toast.makeText(this, R.string.has_no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.a_07_01png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_02png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_03png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_04png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_05png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_06png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_07png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_08png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_09png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_10png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_11png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_12png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_13png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_14png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_15png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_07_16png:
			goAdActivity(v.getTag());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing when the tag is null or has no URL in id_url_map. Otherwise it shows the
	 * progress dialog on the main thread and runs the network read on a new thread. The UI work
	 * stays in handler, not the worker.
	 */
	private void goAdActivity(final Object adTag) {
		if(adTag!=null){
			if(id_url_map.containsKey((String)adTag)){
				progressDialog= DialogUtil.showProgressDialog(this);
			    new Thread(new Runnable() {
			        public void run() {
			        	String htmlContent = "";
						try {
							htmlContent = adUtil.getContentFromNet(id_url_map.get((String)adTag));
							// Message 19 carries the fetched text to the handler. An IOException
							// sends message 20 with no payload instead.
							sendMsg(htmlContent,19);
						} catch (IOException e) {
							sendMsg(null,20);
						}
			        }
			    }).start(); 
				
			}
		}
	}
	
	/**
	 * Called from the worker thread. Because handler was created on the main thread, handleMessage
	 * runs there. obtainMessage takes a Message from the shared pool rather than allocating one.
	 */
	public void sendMsg(String obj,int what){
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	 /**
	  * Created as a field while the activity is constructed on the main thread, so it is bound to
	  * the main looper. That is why its cases can dismiss dialogs, start activities and show
	  * toasts.
	  */
	 private Handler handler = new Handler()
     {
         @Override  
         public void handleMessage(Message msg)  
         {  
             switch (msg.what){
         	 case 19:
     			dismissMyDialog();
     			Intent intent = new Intent(BaokaoAdmitStatisticsActivity.this, AdActivity.class);
     			// The whole page text travels in the "content" extra, and request code 0 is passed
     			// to startActivityForResult.
     			intent.putExtra("content", (String)msg.obj);
     			startActivityForResult(intent, 0);
 			
         		break;
         	case 20:
     			dismissMyDialog();
     			Toast.makeText(BaokaoAdmitStatisticsActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
         		break;
         	 }
         }
         
     };
	
	/**
	 * Reads the three spinner selections and hands them to a MyThread only when networkUtil
	 * reports a connection. Otherwise it shows the net_fail toast.
	 */
	private void checkBaoKao_Admit_Statitics() {
		if(!networkUtil.checkNetWork())
		{
			Toast.makeText(this, R.string.net_fail, Toast.LENGTH_SHORT).show();
		}else { 
			String years3Text = years3.getSelectedItem().toString();
			String coursestypes3Text = coursestypes3.getSelectedItem().toString();
			String pici3Text = pici3.getSelectedItem().toString();
			new MyThread(years3Text, coursestypes3Text, pici3Text).start();
		}
	}
	
	/**
	 * Carries the spinner texts into a background thread, so the HTTP submission runs off the main
	 * thread.
	 */
	class MyThread extends Thread{
		
		private String years3Text ,coursestypes3Text, pici3Text;
		
		public MyThread(String years3Text, String coursestypes3Text, String pici3Text) {
			this.years3Text = years3Text;
			this.coursestypes3Text = coursestypes3Text;
			this.pici3Text = pici3Text;
		}

		public void run() {
			new HttpUtil(BaokaoAdmitStatisticsActivity.this);
			// Passes the course type, year and pici3 texts as the first, fourth and seventh
			// arguments, fixed values "49", "9" and "YXTJ" as the last three, and empty strings
			// elsewhere. The return value is not used.
			HttpUtil.submit2(coursestypes3Text, "", "", years3Text, "", "", pici3Text, "", "", "", "", "49", "9", "YXTJ");
		}
	}

	/**
	 * Nulling the field after dismiss makes a repeat call a no-op.
	 */
	public void dismissMyDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
