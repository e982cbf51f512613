/*
 * Android search screen for majors on a remote site. The two spinners and the keyword box build a
 * query string, MyThread fetches that page and cuts table fragments out of it with a regex, and
 * the handler shows the joined fragments in the WebView. Each link clicked there is fetched by
 * MyWebViewClient on its own thread, and the extracted section opens ZhuanyeDetailedActivity.
 * Sixteen ad TextViews are filled from the application's "a2" ad data, and clicking one downloads
 * its URL for AdActivity. Worker threads never touch views; they post codes 17 to 21 through
 * sendMsg, and progressDialog is shared state that each background job shows and each handled code
 * dismisses.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ZhuanyeSearchActivity extends Activity implements View.OnClickListener{
	/**
	 * _zytarget's selection decides which string array fills _zytype; _zytype has no adapter until
	 * that selection callback has run.
	 */
	private Spinner _zytarget ,_zytype;
	/**
	 * zytyp backs _zytype when _zytarget reports id 0, and zytye when it reports id 1.
	 */
	private String[] zytyp,zytye;
	private EditText _zyName;
	/**
	 * Static, so they are shared by every instance; a new adapter is built on each _zytarget
	 * selection.
	 */
	private static ArrayAdapter<String> adapter1,adapter2;
	private Button submit;
	private ProgressDialog progressDialog;
	private static NetworkUtil networkUtil;
	private WebView zcheck_webView;
	
	private LinearLayout zhuanye_ad_layout;
	
	/**
	 * Ad records for page id "a2"; stays null when the application has none.
	 */
	private List<AdInfo> adInfos_a2 = null;
	private MyApplication myApplication;
	/**
	 * Maps an ad id to its URL. It is static and recreated in each onCreate, filled by
	 * loadAdTextView and read by goAdActivity, including from worker threads.
	 */
	private static Map<String,String> id_url_map = null;
	
	private static AdUtil adUtil = null;
	
	/**
	 * The map must exist before loadAdTextView runs, because that method writes into it;
	 * loadAdTextView is therefore the last step.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhuanye_check);
		myApplication=(MyApplication)getApplication();
		
		id_url_map = new HashMap<String, String>();// 初始化map
		
		_zytarget=(Spinner) this.findViewById(R.id.zhuanyetarget);
		_zytype=(Spinner) this.findViewById(R.id.zhuanyetype);
		zytyp=this.getResources().getStringArray(R.array.zhuanye_typ);
		zytye=this.getResources().getStringArray(R.array.zhuanye_tye);
		_zyName=(EditText) this.findViewById(R.id.zhuanyekeyname);
		submit=(Button) this.findViewById(R.id.zycheck_btn);
		zcheck_webView=(WebView) this.findViewById(R.id.zcheck_webView);
		zhuanye_ad_layout=(LinearLayout) this.findViewById(R.id.zhuanye_top_ad);
		
		adUtil = new AdUtil(ZhuanyeSearchActivity.this);// 创建AdUtil－－显示广告html内容
		
		zcheck_webView.getSettings();
		networkUtil=new NetworkUtil(this);
		// Only ids 0 and 1 swap the second spinner's list; any other id leaves its current adapter
		// in place.
		_zytarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				if(id==0){
					adapter1=new ArrayAdapter<String>(ZhuanyeSearchActivity.this,
							android.R.layout.simple_spinner_item, zytyp);
					adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					_zytype.setAdapter(adapter1);
				}
				if(id==1){
					adapter2=new ArrayAdapter<String>(ZhuanyeSearchActivity.this,
							android.R.layout.simple_spinner_item, zytye);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					_zytype.setAdapter(adapter2);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		submit.setOnClickListener(this);
		loadAdTextView();
	}
	
	/**
	 * Each ad view gets the activity as its click listener, even when no ad data arrives. A view
	 * is labelled, mapped and tagged only when an AdInfo id equals its name. A view without a
	 * match keeps its layout text and a null tag, so clicking it does nothing. An AdInfo with an
	 * unknown id is ignored, and a duplicate id overwrites the earlier text and URL.
	 */
	private void loadAdTextView() {
		TextView a_02_01png =(TextView)this.findViewById(R.id.a_02_01png);
		TextView a_02_02png =(TextView)this.findViewById(R.id.a_02_02png);
		TextView a_02_03png =(TextView)this.findViewById(R.id.a_02_03png);
		TextView a_02_04png =(TextView)this.findViewById(R.id.a_02_04png);
		TextView a_02_05png =(TextView)this.findViewById(R.id.a_02_05png);
		TextView a_02_06png =(TextView)this.findViewById(R.id.a_02_06png);
		TextView a_02_07png =(TextView)this.findViewById(R.id.a_02_07png);
		TextView a_02_08png =(TextView)this.findViewById(R.id.a_02_08png);
		TextView a_02_09png =(TextView)this.findViewById(R.id.a_02_09png);
		
		TextView a_02_10png =(TextView)this.findViewById(R.id.a_02_10png);
		TextView a_02_11png =(TextView)this.findViewById(R.id.a_02_11png);
		TextView a_02_12png =(TextView)this.findViewById(R.id.a_02_12png);
		TextView a_02_13png =(TextView)this.findViewById(R.id.a_02_13png);
		TextView a_02_14png =(TextView)this.findViewById(R.id.a_02_14png);
		TextView a_02_15png =(TextView)this.findViewById(R.id.a_02_15png);
		TextView a_02_16png =(TextView)this.findViewById(R.id.a_02_16png);
		
		// 设置监听器
		a_02_01png.setOnClickListener(this);
		a_02_02png.setOnClickListener(this);
		a_02_03png.setOnClickListener(this);
		a_02_04png.setOnClickListener(this);
		a_02_05png.setOnClickListener(this);
		a_02_06png.setOnClickListener(this);
		a_02_07png.setOnClickListener(this);
		a_02_08png.setOnClickListener(this);
		a_02_09png.setOnClickListener(this);
		a_02_10png.setOnClickListener(this);
		a_02_11png.setOnClickListener(this);
		a_02_12png.setOnClickListener(this);
		a_02_13png.setOnClickListener(this);
		a_02_14png.setOnClickListener(this);
		a_02_15png.setOnClickListener(this);
		a_02_16png.setOnClickListener(this);
		
		// A null list skips all labelling, so every view keeps a null tag.
		adInfos_a2 = myApplication.getAdListDataByPageId("a2");
		if (adInfos_a2 != null) {// 如果有广告数据才去显示
			for (AdInfo adInfo : adInfos_a2) {
				// Example: an AdInfo with id "a_02_03png" sets the third view's text to its name
				// and puts "a_02_03png" to its URL in the map. It also tags the view with that id,
				// which onClick later passes to goAdActivity.
				String id = adInfo.getId();

				if (id.equals("a_02_01png")) {
					a_02_01png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_01png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}

				else if (id.equals("a_02_02png")) {
					a_02_02png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_02png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}

				else if (id.equals("a_02_03png")) {
					a_02_03png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_03png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}

				else if (id.equals("a_02_04png")) {
					a_02_04png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_04png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}

				else if (id.equals("a_02_05png")) {
					a_02_05png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_05png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}
				
				else if (id.equals("a_02_06png")) {
					a_02_06png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_06png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}
				
				else if (id.equals("a_02_07png")) {
					a_02_07png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_07png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}
				
				else if (id.equals("a_02_08png")) {
					a_02_08png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_08png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_09png")) {
					a_02_09png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_09png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_10png")) {
					a_02_10png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_10png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_11png")) {
					a_02_11png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_11png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_12png")) {
					a_02_12png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_12png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_13png")) {
					a_02_13png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_13png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_14png")) {
					a_02_14png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_14png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_15png")) {
					a_02_15png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_15png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				} 
				
				else if (id.equals("a_02_16png")) {
					a_02_16png.setText(adInfo.getName());
					id_url_map.put(adInfo.getId(), adInfo.getUrl());//将其对应的id和url放入map中
					a_02_16png.setTag(adInfo.getId());//设置其对应的ID ;记录该对象所代表的ID
				}
			}
		}
	}
  
	
	/**
	 * The search button starts a query; all sixteen ad views go through the same path and differ
	 * only in the tag they carry.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zycheck_btn:// 查询
			checkZY();
			break;
			
		case R.id.a_02_01png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_02png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_03png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_04png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_05png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_06png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_07png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_08png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_09png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_10png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_11png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_12png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_13png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_14png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_15png:
			goAdActivity(v.getTag());
			break;
		case R.id.a_02_16png:
			goAdActivity(v.getTag());
			break;
		}
	}
	/**
	 * A null tag, or an id with no URL in the map, returns without showing a dialog. Otherwise the
	 * download runs off the main thread, because Android forbids network access there. It reports
	 * code 19 with the HTML or code 20 on IOException.
	 */
	private void goAdActivity(final Object adTag) {
		if(null != adTag && id_url_map.containsKey((String)adTag))
		{
			progressDialog = DialogUtil.showProgressDialog(ZhuanyeSearchActivity.this);// 显示进度对话框
			new Thread( new Runnable(){
				@Override
				public void run() {
					try {
						String htmlContent = adUtil.getContentFromNet(id_url_map.get((String)adTag));// 从网络获取html数据
						sendMsg(htmlContent, 19);// ok--》发送连接
					} catch (IOException e) {
						sendMsg(null, 20);// 连接错误
					}
				}
			}).start(); 
		}
	}

  /**
   * Routes results to the handler so that view updates happen on the main thread; obtainMessage
   * takes a pooled Message.
   */
  public void sendMsg(String obj,int what){
	  Message msg=handler.obtainMessage();
	  msg.what=what;
	  msg.obj=obj;
	  handler.sendMessage(msg);
  }
    
  /**
   * Created during construction on the main thread, so the no-argument Handler is bound to the
   * main looper. Every listed code dismisses the progress dialog before acting.
   */
  private Handler handler=new Handler(){
	  @Override
	  public void handleMessage(Message msg) {
		  switch (msg.what) {
		case 17:
			dismissMyDialog();
			Toast.makeText(ZhuanyeSearchActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();
			break;

		case 18:
			dismissMyDialog();
			// The ad strip is hidden only once results are shown; the no-result path leaves it
			// visible.
			zhuanye_ad_layout.setVisibility(View.GONE);//隐藏未展开的广告
			// The base URL lets relative links in the fragment resolve against the site host, so
			// clicks reach MyWebViewClient as absolute URLs.
			zcheck_webView.loadDataWithBaseURL("http://gkcx.eol.cn", (String)msg.obj, "text/html", "utf-8", null);
			zcheck_webView.setWebViewClient(new MyWebViewClient());
			break;	
			
		case 19:// 网络数据获取结果 ok
			dismissMyDialog();
			Intent intent = new Intent(ZhuanyeSearchActivity.this, AdActivity.class);  
			intent.putExtra("content", (String)msg.obj);// 传递数据给AdActivity
			// Request code 0 is passed with the downloaded ad HTML.
			startActivityForResult(intent, 0);
			break;
		case 20:// 网络数据获取结果 no
			dismissMyDialog();
			Toast.makeText(ZhuanyeSearchActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
			break;	
		case 21:// 显示详细内容
			dismissMyDialog();
			Intent intent1 = new Intent(ZhuanyeSearchActivity.this, ZhuanyeDetailedActivity.class);  
			intent1.putExtra("content", (String)msg.obj);// 传递数据给ZhuanyeDetailedActivity
			startActivity(intent1);
			break;	
		default:
			break;
		}  
	  }
  };
    
	/**
	 * With no network only a toast appears, and neither a dialog nor a thread is started. The
	 * three inputs are trimmed before MyThread puts them into the URL.
	 */
	private void checkZY(){
         String zytarget=_zytarget.getSelectedItem().toString();
         String zytype=_zytype.getSelectedItem().toString();
         String zyName=_zyName.getText().toString();
         if(!networkUtil.checkNetWork()){
        	 Toast.makeText(this, R.string.net_fail, Toast.LENGTH_LONG).show();
         }else {
        	 progressDialog = DialogUtil.showProgressDialog(ZhuanyeSearchActivity.this);// 显示进度对话框
        	 new MyThread(zytarget.trim(), zytype.trim(), zyName.trim()).start();  
         }
	}
	
	/**
	 * 获得网页内容
	 */
	public String grabWebContent(String url, Pattern p)
			throws ClientProtocolException, IOException {
		// Returns null when the status is not 200 or when the pattern finds nothing; MyThread
		// treats both as no result.
		HttpClient httpclient = new DefaultHttpClient();

		HttpGet httpget = new HttpGet(url);

		HttpResponse response = httpclient.execute(httpget);

		if (response.getStatusLine().getStatusCode() == 200) {

			HttpEntity entity = response.getEntity();

			InputStream instream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instream, "utf-8"));

			String buffer = null;

			StringBuffer sb = new StringBuffer();

			// readLine drops line breaks, and the lines are appended with no separator, so the
			// pattern's "." can span what were separate lines in the page.
			while ((buffer = reader.readLine()) != null) {

				sb.append(buffer);
			}

			reader.close();
			
			// The buffer is reused for output: each whole match, group 0, is followed by "</br>".
			Matcher m = p.matcher(sb.toString());
			
			sb = new StringBuffer();
			while (m.find()) {
				String data = m.group(0);
				sb.append(data+"</br>");
			}
			if(sb!=null && sb.length()>0){
				// Example: matches "A" and "B" give "A</br>B</br>", and cutting the five
				// characters of "</br>" leaves "A</br>B".
				String ndata=sb.substring(0, sb.length()-"</br>".length()).toString();
				return ndata ;
			}
		}
		return null;
	}

	/**
	 * Holds the trimmed inputs and performs the query off the main thread, ending with code 18 and
	 * the fragments, or code 17.
	 */
	class MyThread extends Thread {
		private String  zytarget,zytype,zyName;
		public MyThread(String zytarget,String zytype,String zyName){
			this.zytarget=zytarget;
			this.zytype=zytype;
			this.zyName=zyName;
		}
		@Override
		public void run() {
			// The three values go into the query string after trimming in checkZY, the typed
			// keyword percent-encoded; the remote form reads zycengci, zytype and keyWord2.
			String url = "http://gkcx.eol.cn/soudaxue/queryspecialty.html?form=form"
					+ "&zycengci="
					+ zytarget
					+ "&zytype=" + zytype + "&keyWord2=" + Uri.encode(zyName);
			// Lazy quantifiers make each match start at a 28% wide cell and end at the first
			// following 12% centred cell with that class, so one row yields one match.
			Pattern p = Pattern.compile("\\<td width=\"28%\".*?\\>.+?\\<td width=\"12%\" align=\"center\"  class=\"white_border_left01\"\\>");
			String ndata=null;
			try {
				// A protocol or IO failure is reported as code 17, the same as an empty result, so
				// the user sees no_result rather than request_fail.
				ndata = grabWebContent(url, p);
			} catch (ClientProtocolException e) {
				sendMsg(null, 17);
				return;
			} catch (IOException e) {
				sendMsg(null, 17);
				return;
			}
			if(ndata!=null){
				sendMsg(ndata, 18);
			}else{
				sendMsg(ndata, 17);
			}
		}
	}

	/**
	 * Clearing the field makes a second call a no-op. A later job's dialog replaces the reference,
	 * so only the most recently shown dialog is dismissed here.
	 */
	private void dismissMyDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Intercepts every link in the results view. Returning true stops the WebView from navigating,
	 * and the page is fetched and cut on a worker thread instead.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			progressDialog = DialogUtil.showProgressDialog(ZhuanyeSearchActivity.this);// 显示进度对话框
			new Thread(new Runnable(){
				@Override
				public void run() {
					// 每次点击各用自己的页面和结果，不沿用上一次点击的
					String result1 = null, data = null;
					try {
						HttpGet get = new HttpGet(url);
						HttpResponse httpResponse = new DefaultHttpClient().execute(get);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result1 = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						}
						// The greedy [\s\S]+ runs from the page_title paragraph to the last place
						// followed by that div. The lookahead keeps the div itself out of the
						// match.
						Pattern p2 = Pattern.compile("\\<p class=\"page_title\"\\>([\\s\\S]+)(?=\\<div class=\"left_314 right left_end\"\\>)");
						Matcher m2 = p2.matcher(result1);
						StringBuilder sb2 = new StringBuilder();
						while (m2.find()) {
							// Matches are joined with "," and the trailing comma is cut below;
							// when nothing matches, data stays null.
							sb2.append(m2.group(0) + ",");
						}
						// Example: matches "X" and "Y" build "X,Y,", and dropping the final
						// character gives "X,Y".
						if(sb2.toString().length()>=1){
							data=sb2.substring(0, sb2.length()-1).toString();
						}
						// Message 21 opens ZhuanyeDetailedActivity with the extracted fragment;
						// no match, or any exception, including a null page body, gives message 17.
						sendMsg(data, data != null ? 21 : 17);
					} catch (Exception e) {
						sendMsg(null, 17);
					}
				}
			}).start();
			// The link is never loaded in the WebView itself; ZhuanyeDetailedActivity shows the
			// result, or a toast appears.
			return true;
		}
	}
}
