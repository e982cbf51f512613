/*
 * Submits a login form to a remote page on its own thread and reports the outcome to
 * MainActivity's handler. run first sends a bare POST with the shared HttpClient. Only when that
 * returns status 200 does login post the form with the stored values, read the body as GB2312 and
 * send it with LOGIN_SUCCESS. A failed or non-200 first request, a non-200 login response or an
 * IOException all send LOGIN_FAIL with a null obj. One client carries both requests, so cookies
 * set by the first can go with the second, and run shuts it down at the end.
 */
package com.bellebex.thread;

import android.os.Message;

import com.bellebex.bkhelper.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoginThread extends Thread {

	private MainActivity mainActivity = null;
	private String kshText = null;
	private String passText = null;
	private String yzmText = null;
	/**
	 * Created once per thread and shut down at the end of run, so each LoginThread can run only
	 * once.
	 */
	private HttpClient httpClient = null;
	/**
	 * Message.what codes that MainActivity's handler switches on.
	 */
	private static final int LOGIN_SUCCESS = 10;
	private static final int LOGIN_FAIL = 11;
	public LoginThread(MainActivity mainActivity,String kshText,String passText,String yzmText) {
		super();
		this.mainActivity = mainActivity;
		this.kshText = kshText;
		this.passText = passText;
		this.yzmText = yzmText;
		httpClient = new DefaultHttpClient();
	}
	@Override
	public void run() {
      // firstSubmit returns 0 when its request throws, so that case also falls into the fail
      // branch.
      int firstSubmitResult = firstSubmit(httpClient); 
      if(firstSubmitResult == 200) {
    	  login();
      } else {
    	  sendMsg(null, LOGIN_FAIL);
      }
      httpClient.getConnectionManager().shutdown();
	}
	private void login() {
		//创建httpPost
		List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
		// Fixed form field values sent unchanged with every login; they are not read from the
		// first response.
		nameValues.add(new BasicNameValuePair("__VIEWSTATE", "/wEPDwUIMzQ5NzM2MDJkZM6fsBDaAGa7r+f0Wszdj0N7h7TJ"));
		nameValues.add(new BasicNameValuePair("HiddenCheckNum", "B7KS[J44IYEJ442LSQ207X176I7VP9"));  
		nameValues.add(new BasicNameValuePair("userName", kshText)); 
		nameValues.add(new BasicNameValuePair("password", passText));
		nameValues.add(new BasicNameValuePair("InputCheck", yzmText));
		HttpPost httpPost = new HttpPost("https://www.heao.gov.cn/datacenter/pages/PZCJQuery.aspx");
		try {
			 HttpEntity httpEntity = new UrlEncodedFormEntity(nameValues);
			 httpPost.setEntity(httpEntity);
			 HttpResponse httpResponse = httpClient.execute(httpPost);
			 int statuCodeStatu = httpResponse.getStatusLine().getStatusCode();
			 if(statuCodeStatu == 200) {
				 InputStream inputStream = httpResponse.getEntity().getContent();
				 // Always decoded as GB2312, whatever charset the response header declares.
				 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "gb2312"));
				 StringBuilder htmText = new StringBuilder();
			     String line = "";
			     // readLine strips line terminators, so the page reaches the handler as one string
			     // with no newlines.
			     while((line = reader.readLine()) != null) {
			    	 htmText.append(line);
			     }
			     reader.close();
			     sendMsg(htmText.toString(), LOGIN_SUCCESS);
			 } else {
				 sendMsg(null, LOGIN_FAIL);
			 }
		}catch (IOException e) {
			sendMsg(null, LOGIN_FAIL);
		}
	}
	public void sendMsg(String  result,int what) {
		// obtainMessage takes a pooled Message; sendMessage queues it on the handler's thread, so
		// the UI work happens there rather than on this thread.
		Message msg = mainActivity.handler.obtainMessage();
		msg.what = what;
		msg.obj = result;
		mainActivity.handler.sendMessage(msg);
	}
	/**
	 * Every exception is swallowed, so callers only see the status code, which is 0 on failure.
	 */
	public int firstSubmit(HttpClient httpClient) {
		int statusCode = 0;
		HttpPost httpPost = new HttpPost("http://pzwb.heao.gov.cn/pzservice/default.aspx");
		try {
			HttpResponse response = httpClient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();
			// 读完回复，连接才能给登录请求用
			EntityUtils.consume(response.getEntity());
		} catch (Exception e) {
		}
		return statusCode;
	}
}
