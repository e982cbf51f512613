/*
 * Holds process-wide state: a map from page id to ad entry lists, update-check info, and
 * view-holder objects that activities store and fetch. At start it launches a background download
 * of an XML document whose elements a, a1..a7, c and d each hold a JSON array. readStream collects
 * the element texts, convertMapToList parses each one into a list of id/name/url maps, and the
 * result lands in the static adMap. Screens call getAdListDataByPageId, which returns null until
 * that download has finished, or when it failed. getUpdateInfo parses a separate
 * version/url/description XML stream that the caller supplies.
 */
package com.bellebex.bkhelper;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.bellebex.entity.AdInfo;
import com.bellebex.entity.UpdateInfo;
import com.bellebex.util.AdUtil;
import com.bellebex.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.startup.StartupApplication;

public class MyApplication extends Application{

	/**
	 * volatile, so the map written by the loader thread is visible to readers on the main thread.
	 * Null means not loaded yet, or loading failed.
	 */
	private static volatile Map<String,List<Map<String,String>>> adMap = null;
	private UpdateInfo updateInfo;
	/**
	 * Starts false in each process; only setHasCheckUpdate changes it.
	 */
	private boolean hasCheckUpdate = false;
	private NetworkUtil networkUtil = null;
	private MainActivity.ViewHolderA viewHolderA = null;
	private SchoolSearchActivity.ViewHolderA1 viewHolderA1 = null;
	private MainActivity.ViewHolderC viewHolderC = null;
	private MainActivity.ViewHolderD viewHolderD = null;
	
	@Override
	public void onCreate() {
		// networkUtil must be set before loadAdXmlData, which checks the connection first.
		networkUtil = new NetworkUtil(this);
		loadAdXmlData();
		
		// Blocks the calling thread for three seconds after starting the load, so the loader
		// thread can finish before later code reads adMap. If interrupted, it calls loadAdXmlData
		// again (which does nothing if adMap is already set) and waits two seconds. A second
		// interrupt sets adMap to null.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			loadAdXmlData();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				adMap = null;
			}
		}
	}
	/**
	 * Starts a loader thread only when a connection is reported and adMap is still null. With no
	 * network nothing is scheduled and adMap stays null.
	 */
	public void loadAdXmlData(){
		if(networkUtil.checkNetWork())
			if(adMap==null){
				new Thread(new Runnable() {
					public void run() {
						adMap = getJSONArrayMap();
					}
				}).start();
			}
	}
	/**
	 * Returns null when nothing is loaded or pid has no key. Otherwise it converts that page's raw
	 * maps with AdUtil.converToObj on every call.
	 */
	public List<AdInfo> getAdListDataByPageId(String pid) {
		if(adMap!=null&&adMap.size()>0){
			for (Map.Entry<String, List<Map<String, String>>> entry:adMap.entrySet()) {
				if(entry.getKey().equals(pid)){
					List<Map<String,String>> list = adMap.get(pid);
					List<AdInfo> adInfos = AdUtil.converToObj(list);
					return adInfos;
				}
			}
		}
		return null;
	}
	
	/**
	 * An IOException during connect or read is caught and yields null, and a parse failure in
	 * readStream also yields null.
	 */
	public Map<String, List<Map<String, String>>> getJSONArrayMap() {
		Map<String, List<Map<String, String>>> map = null;
		try {
			String path = "http://adserver.example/gkzs/ad_info.xml";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream inputStream = conn.getInputStream();
			Map<String, String> jsonMap = readStream(inputStream);
			conn.disconnect();
			if(jsonMap!=null){
				map = convertMapToList(jsonMap);
			}
		} catch (IOException e) {
		}
		return map;
	}
	
	/**
	 * Each element text becomes one list under the same key, and a key whose JSON is empty or
	 * malformed maps to null. Example: {a7 -> "[{id,name,url}]"} becomes {a7 -> [one map]}. An
	 * empty input map returns null.
	 */
	private Map<String, List<Map<String, String>>> convertMapToList(Map<String, String> jsonMap) {
		Map<String, List<Map<String, String>>>  resultMap = null;
		if(jsonMap!=null&&jsonMap.size()>0){
			resultMap = new HashMap<String, List<Map<String,String>>>();
			Iterator<Map.Entry<String, String>> it = jsonMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it
						.next();
				String jsonArray = entry.getValue();
				List<Map<String, String>> list = converJsonToList(jsonArray);
				resultMap.put(entry.getKey(), list);
			}
			return resultMap;
		}
		return resultMap;
	}

	/**
	 * Every array item needs id, name and url fields. getString throws JSONException when any
	 * field is missing, and then the whole list becomes null rather than partial. A null or empty
	 * string also yields null.
	 */
	private List<Map<String, String>> converJsonToList(String jsonArray) {
		List<Map<String, String>> list = null;
		if(jsonArray!=null&&jsonArray.length()>0){
			JSONArray array;
			try {
				list = new ArrayList<Map<String,String>>();
				array = new JSONArray(jsonArray);
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					Map<String,String> map = new HashMap<String, String>();
					map.put("id", jsonObject.getString("id"));
					map.put("name", jsonObject.getString("name"));
					map.put("url", jsonObject.getString("url"));
					list.add(map);
				}
			} catch (JSONException e) {
				
				list = null;
			}
		}
		return list;
	}

	/**
	 * Collects the text of each recognised element into a map keyed by the element name; other
	 * elements are ignored. The map is created at START_DOCUMENT, the parser's first event, so it
	 * exists before any START_TAG. A repeated element overwrites the earlier text, and any parse
	 * or read error returns null.
	 */
	private  Map<String,String> readStream(InputStream inStream) {
		Map<String,String> map = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					map = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					if ("a".equals(parser.getName())) {
						// nextText reads this element's text and leaves the parser on its END_TAG.
						// The later checks compare other names, so none of them matches the same
						// element again.
						String json_a = parser.nextText();
						map.put("a", json_a);
					}
					if ("a1".equals(parser.getName())) {
						String json_a1 = parser.nextText();
						map.put("a1", json_a1);
					}
					if ("a2".equals(parser.getName())) {
						String json_a2 = parser.nextText();
						map.put("a2", json_a2);
					}
					if ("a3".equals(parser.getName())) {
						String json_a3 = parser.nextText();
						map.put("a3", json_a3);
					}
					if ("a4".equals(parser.getName())) {
						String json_a4 = parser.nextText();
						map.put("a4", json_a4);
					}
					if ("a5".equals(parser.getName())) {
						String json_a5 = parser.nextText();
						map.put("a5", json_a5);
					}
					if ("a6".equals(parser.getName())) {
						String json_a6 = parser.nextText();
						map.put("a6", json_a6);
					}
					if ("a7".equals(parser.getName())) {
						String json_a7 = parser.nextText();
						map.put("a7", json_a7);
					}
					if ("c".equals(parser.getName())) {
						String json_c = parser.nextText();
						map.put("c", json_c);
					}
					if ("d".equals(parser.getName())) {
						String json_d = parser.nextText();
						map.put("d", json_d);
					}
					break;
				case XmlPullParser.END_TAG:
					
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return map;
	}

	public boolean isHasCheckUpdate() {
		return hasCheckUpdate;
	}

	public void setHasCheckUpdate(boolean hasCheckUpdate) {
		this.hasCheckUpdate = hasCheckUpdate;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
	}
	
	/**
	 * Throws NameNotFoundException if the package lookup fails. Flags 0 requests no extra package
	 * data.
	 */
	public int getCurrentVersionCode() throws PackageManager.NameNotFoundException{
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
		return packageInfo.versionCode;
	}
	
	/**
	 * Unlike readStream, this method lets parse and IO errors reach the caller. It returns an
	 * UpdateInfo on which only the setters for the version, url and description elements that
	 * appear were called.
	 */
	public UpdateInfo getUpdateInfo(InputStream inStream) throws XmlPullParserException, IOException {
		UpdateInfo updateInfo = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				updateInfo = new UpdateInfo();
				break;
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					String version = parser.nextText();
					updateInfo.setVersion(version);
				} else if ("url".equals(parser.getName())) {
					String url = parser.nextText();
					updateInfo.setUrl(url);
				} else if ("description".equals(parser.getName())) {
					String description = parser.nextText();
					updateInfo.setDescription(description);
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			case XmlPullParser.END_DOCUMENT:
				updateInfo = null;
				break;
			}
			eventType = parser.next();
		}
			
		return updateInfo;
	}

	public MainActivity.ViewHolderD getViewHolderD() {
		return viewHolderD;
	}

	public void setViewHolderD(MainActivity.ViewHolderD viewHolderD) {
		this.viewHolderD = viewHolderD;
	}

	public SchoolSearchActivity.ViewHolderA1 getViewHolderA1() {
		return viewHolderA1;
	}

	public void setViewHolderA1(SchoolSearchActivity.ViewHolderA1 viewHolderA1) {
		this.viewHolderA1 = viewHolderA1;
	}

	public MainActivity.ViewHolderA getViewHolderA() {
		return viewHolderA;
	}

	public void setViewHolderA(MainActivity.ViewHolderA viewHolderA) {
		this.viewHolderA = viewHolderA;
	}

	public MainActivity.ViewHolderC getViewHolderC() {
		return viewHolderC;
	}

	public void setViewHolderC(MainActivity.ViewHolderC viewHolderC) {
		this.viewHolderC = viewHolderC;
	}
	
	/**
	 * Runs before onCreate, so StartupApplication is initialised before the ad load begins.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		StartupApplication.initialize(this);
	}
	
}
