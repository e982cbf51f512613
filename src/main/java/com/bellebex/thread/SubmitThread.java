/*
 * Fetches a remote news listing page on a background thread and passes an extracted HTML fragment
 * to MainActivity's handler. submit posts an empty form with 20-second connect and read timeouts
 * and reads a 200 response as UTF-8 into one string. It then pulls out each match of the
 * content-div pattern, joins the matches with commas and makes relative /ShowClassify links
 * absolute. Success sends DISMISS_NET_ERRORPAGE with that text as obj, or null when nothing
 * matched. A non-200 status or any caught I/O exception sends REQUEST_FAIL, and the client is shut
 * down in finally on every path.
 */
package com.bellebex.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.bkhelper.MainActivity;
import com.bellebex.util.DialogUtil;
import com.bellebex.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kvde.pr.npk.oc.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class SubmitThread implements Runnable {
		
	private MainActivity activity = null;
	
	private DialogUtil dialogUtil = null;
	
	/**
	 * Message.what codes that MainActivity's handler reads.
	 */
	private static final int DISMISS_NET_ERRORPAGE = 4;
	//网络请求失败
	private static final int REQUEST_FAIL = 5;
	
	//网络工具类
	private NetworkUtil networkUtil = null;
	
	private LinearLayout refresh_layout = null;
	
	/**
	 * The activity must be a MainActivity, or the cast throws ClassCastException.
	 */
	public SubmitThread(Activity activity, View mainLayout,ProgressDialog progressDialog)
	{
		
		this.activity = (MainActivity) activity;
		
		dialogUtil = new DialogUtil();
		
		networkUtil = new NetworkUtil(this.activity);
		
		refresh_layout= (LinearLayout) mainLayout.findViewById(R.id.refresh_layout);
		
	}
	@Override
	public void run()
	{
		submit();
	}
	protected void submit()
	{
		HttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost("http://www.heao.gov.cn/showClassify/default.aspx?TypeId=101");
		try 
		{
			// The name-value list stays empty, so the POST carries an empty form body.
			HttpEntity urlEntity = new UrlEncodedFormEntity(nameValues);
			httpPost.setEntity(urlEntity);
			// Both limits are 20000 ms, i.e. 20 seconds to connect and 20 seconds of silence while
			// reading.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statuCodeStatu = httpResponse.getStatusLine().getStatusCode();
			 if(statuCodeStatu == 200) {
				 InputStream inputStream = httpResponse.getEntity().getContent();
				 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				 StringBuilder htmText = new StringBuilder();
			     String line = "";
			     // Lines are joined without terminators; this matters because '.' in the pattern
			     // below does not match line breaks by default, so joining lets one match cover
			     // what were separate lines.
			     while((line = reader.readLine()) != null) {
			    	 htmText.append(line);
			     }
			     reader.close();
			     // The .* is greedy, so a match runs from the first content div to the last
			     // closing ul-div pair in the page, which usually yields a single match.
			     Pattern p = Pattern.compile("\\<div id=\"content\"\\>.*\\<\\/ul\\>\\<\\/div\\>");
		         Matcher m = p.matcher(htmText.toString());
		         StringBuilder stringBuilder = new StringBuilder();
		          while(m.find()) {
		        	  String new_buffer = m.group();
		        	  stringBuilder.append(new_buffer+",");
		          }
		          String news = null;
		          // Length is non-zero only when at least one match was found; the trailing comma
		          // is dropped, e.g. "A,B," becomes "A,B".
		          if(stringBuilder.toString().length() >= 1) {
		        	  news = stringBuilder.substring(0, stringBuilder.length()-1).toString();
		        	  if(news != null) {
		        		  // A literal, case-sensitive replace of every occurrence; a lower-case
		        		  // "/showClassify" would stay relative.
		        		  news = news.replace("/ShowClassify", "http://www.heao.gov.cn/ShowClassify");
		        	  }
		          }
		          // news is null here when the pattern found nothing, so the handler must accept a
		          // null obj.
		          Message message = activity.handler.obtainMessage();
		          message.what = DISMISS_NET_ERRORPAGE;
		          message.obj = news;
		          activity.handler.sendMessage(message);
		          // Skips the failure message below, while finally still shuts the client down.
		          return;
			 }
			 sendRequestFailMsg();
		} catch(UnsupportedEncodingException e)
		{
		  sendRequestFailMsg();
		} catch (ClientProtocolException e)
		{
		  sendRequestFailMsg();
		} catch (IOException e)
		{
		  sendRequestFailMsg();
		} finally
		{
		  httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Sent with no obj; the what code alone signals the failure.
	 */
	public void sendRequestFailMsg()
	{
		
		Message message = activity.handler.obtainMessage();
		message.what = REQUEST_FAIL;
		activity.handler.sendMessage(message);
		
	}
}
