/*
 * Helpers for loading ad data and text. converToObj copies the id, name and url entries of each
 * map into an AdInfo. getContentFromAssert reads an asset file as UTF-8, and getContentFromNet
 * makes a GET request with 2-second timeouts and reads the body through readStream. Every reader
 * here joins lines without line breaks. Only getContentFromAssert needs the Context given to the
 * constructor.
 */
package com.bellebex.util;

import android.content.Context;

import com.bellebex.entity.AdInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdUtil {
    private Context context = null;
	public AdUtil(Context context){
		this.context = context;
	}

	/**
	 * Returns null, not an empty list, when the input is null or empty; a missing key leaves that
	 * AdInfo field null.
	 */
	public static List<AdInfo> converToObj(List<Map<String, String>> itemCollection) {
		List<AdInfo> adInfoList = null;
		if(itemCollection != null && itemCollection.size() > 0) {
			adInfoList = new ArrayList<AdInfo>();
			 for(Map<String, String> itemInfo: itemCollection) {
				 AdInfo adInfo = new AdInfo();
				 adInfo.setId(itemInfo.get("id"));
				 adInfo.setName(itemInfo.get("name"));
				 adInfo.setUrl(itemInfo.get("url"));
				 adInfoList.add(adInfo);
			 }
		}
		return adInfoList;
	}
	/**
	 * Returns null when fileAddress is null or when opening or reading the asset throws, since the
	 * IOException is swallowed.
	 */
	public String getContentFromAssert(String fileAddress)
    { 
		String htmContent = null; 
        try 
        {
        	if(fileAddress != null) {
        		 InputStream inStream = context.getAssets().open(fileAddress);
        		 StringBuilder stringBuilder = new StringBuilder();
        		 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
        		 String buffer = "";
        		 while((buffer = bufferedReader.readLine()) != null) {
        			 stringBuilder.append(buffer);
        		 }
        		 bufferedReader.close();
        		 htmContent = stringBuilder.toString();
        	}
            
        } catch (IOException e)
		 {
        }
		return htmContent;
    }
	
	/**
	 * IOExceptions from connecting, from timeouts or from getInputStream on an error status reach
	 * the caller.
	 */
	public String getContentFromNet(String address) throws IOException {
		URL url = new URL(address);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		//设置允许接收输入流数据
		conn.setDoInput(true);
		//请求是GET
		conn.setRequestMethod("GET");
		//设置超时的时长
		conn.setConnectTimeout(2000);
		// 2000 ms each for connecting and for waiting between reads.
		conn.setReadTimeout(2000);
		//请求的服务器返回流数据
		InputStream stream = conn.getInputStream();
		// finally disconnects even when reading the body throws.
		try {
			String result = readStream(stream);
			return result;
		} finally {
			conn.disconnect();
		}
	}
	
	private String readStream(InputStream in) throws IOException {
		if(in != null) {
			// No charset is given, so the platform default charset decodes the body.
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuilder stringBuilder = new StringBuilder();
			String buffer = "";
			while((buffer = bufferedReader.readLine()) != null) {
				stringBuilder.append(buffer);
			}
			bufferedReader.close();
			return stringBuilder.toString();
		}
		// A null stream yields null instead of an exception.
		return null;
	}

}
