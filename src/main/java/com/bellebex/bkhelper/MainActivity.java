/*
 * Hosts a five-tab screen (search, news, fill form, collect, declaration) and routes every
 * background result back to the UI through one Handler, keyed by the message codes declared below.
 * MyTabConentFactory builds each tab's view by tag and wires its clicks. Worker threads for the
 * version check, APK download, captcha loading, ad fetching and news link fetching all post
 * messages that handleMessage turns into dialog dismissals, view updates or new activities. Much
 * state is static and shared: the single progressDialog, the most recently built tab view, the
 * captcha widgets, the news widgets and the ad id-to-url map. Later messages therefore act on
 * whichever objects were stored last.
 */
package com.bellebex.bkhelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.entity.AdInfo;
import com.bellebex.entity.UpdateInfo;
import com.bellebex.listener.MyListener;
import com.bellebex.thread.LoginThread;
import com.bellebex.thread.SubmitThread;
import com.bellebex.util.AdUtil;
import com.bellebex.util.DialogUtil;
import com.bellebex.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入系统主页
 *
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity 
{
	// 下载进度条
	private static final int DOWNLOAD_PROGRESS = 1;
	// 下载完成
	private static final int DOWNLOAD_FINISHED = 2;
	// 取消下载
	private static final int CANCEL_DOWNLOAD = 3;
	// 移除错误页面
	private static final int DISMISS_NET_ERRORPAGE = 4;
	// 请求失败
	private static final int REQUEST_FAIL = 5;
	// 刷新加载失败
	private static final int LOAD_YZM_FAIL = 6;
	// 刷新加载成功
	private static final  int LOAD_YZM_SUCCESS = 7;
	// 加载广告成功
	private static final int LOAD_AD_SUCCESS = 8;
	// 加载广告失败
	private static final int LOAD_AD_FAIL = 9;
	// 文件大小
	private static final int FILE_SIZE = 0;
	// 请求登陆成功
	private static final int LOGIN_SUCCESS = 10;
	// 请求登陆失败
	private static final int LOGIN_FAIL = 11;
	// 网络错误
	private static final int NET_ERROR = -1;
	// 通知用户升级客户端
	private static final int UPDATA_CLIENT = -2;
	// 下载完成通知的ID
	private static final int NOTIFICATION_ID = 100;
	
	/**
	 * Its current tag is saved in onSaveInstanceState and restored in onCreate, so the selected
	 * tab survives recreation.
	 */
	private TabHost tabHost;
	// 标志位，是否按过返回键一次
	private boolean misBack = false;
	// 全局工具方法类
	private static NetworkUtil networkUtil;
	// 全局的ProgressDialog
	public static ProgressDialog progressDialog;
	// 全局的Listener
	private static MyListener myListener;
	// 广告id与url对应的Map
	static  Map<String, String> id_url_map = null;
	// 广告处理工具类
	static  AdUtil adUtil = null;
	// 全局的应用程序类（用来做数据共享等的）
	private static MyApplication myApplication;
	// 刷新网络的布局
	private static LinearLayout refresh_layout = null;
	// 新闻列表WebView
	private static WebView news_webView = null;
	// 当前tab的内容视图
	private static View view = null;
	/**
	 * These three captcha widgets are set when the fillform tab is built. If any is null, the
	 * refresh methods look them up again in the static view.
	 */
	private static TextView refreshftext = null;
	private static ImageView yzm_imageView = null;
	private static ProgressBar progressBar = null;
	// 更新文件
	private File file = null;
	/**
	 * Written by CheckVersionThread on a background thread. It is read on the UI thread by the
	 * update dialog and by DownLoadThread for the APK URL.
	 */
	private UpdateInfo updateInfo;
	// 更新标志位
	private boolean isUpdating = false;
	// TAB管理器
	private static TabManager tabManager = null;
	// 下载文件大小
	private int downLoadFileSize;
	// 文件大小
	private int fileSize;
	/**
	 * Holds the runnable passed to the download thread. It is also the argument given to
	 * removeCallbacks in the cancel and failure paths.
	 */
	private Runnable downloadRunnable = null;
	private DialogUtil dialogUtil = null;
	// handler 消息处理
	public Handler handler = new Handler()
	{
		// The Handler is created while the activity is constructed on the main thread, so this
		// method runs there. Background threads may touch views only by posting one of the codes
		// below.
		public void handleMessage(Message msg) 
		{
			// The codes are distinct ints (FILE_SIZE is 0, NET_ERROR is -1, UPDATA_CLIENT is -2),
			// so each message reaches exactly one case.
			switch (msg.what) 
			{
			case LOGIN_FAIL:
				dismissMyDialog();
				Toast.makeText(MainActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_SUCCESS:
				// 强制取消登陆进度条对话框
				dismissMyDialog();
				// The login thread puts its server reply string in msg.obj. It is passed on
				// unchanged as the "scoreresult" extra.
				Intent ffIntent = new Intent(MainActivity.this, FillFormActivity.class);
				ffIntent.putExtra("scoreresult", (String)msg.obj);
				startActivity(ffIntent);
				Toast.makeText(MainActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				break;
			case LOAD_AD_FAIL:
				dismissMyDialog();
				Toast.makeText(MainActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			case LOAD_AD_SUCCESS:
				dismissMyDialog();
				// msg.obj holds the ad HTML fetched by goAdActivity's worker. AdActivity is
				// started for a result with request code 0.
				Intent intent = new Intent(MainActivity.this, AdActivity.class);
				intent.putExtra("content", (String)msg.obj);
				startActivityForResult(intent, 0);
				break;
			case LOAD_YZM_SUCCESS:
				refreshToSuccess((Bitmap)msg.obj);
				break;
			case LOAD_YZM_FAIL:
				refreshToFail();
				break;
			case REQUEST_FAIL:
				dismissMyDialog();
				news_webView.setVisibility(View.GONE);
				// 提示写在信息快讯页自己的刷新布局里，当前视图可能已是别的TAB
				if(refresh_layout != null)
				{
					((TextView)refresh_layout.findViewById(R.id.textme)).setText(R.string.requestchaoshi);
				}
				break;
			// msg.obj is the HTML produced by SubmitThread. It is loaded with a null base URL, and
			// MyWebViewClient is attached so that link taps are fetched in-app rather than opened
			// elsewhere.
			case DISMISS_NET_ERRORPAGE:
				dismissMyDialog();
				news_webView.setVisibility(View.VISIBLE);
				String result = (String) msg.obj;
				news_webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
				news_webView.setWebViewClient(new MyWebViewClient());
				break;
			// Removes any still-queued posts of downloadRunnable from this handler's queue.
			case CANCEL_DOWNLOAD:
				removeCallbacks(downloadRunnable);
				break;
				
			case DOWNLOAD_FINISHED:
				//关闭进度条对话框
				progressDialog.dismiss();
				// The completion notification is posted before the signature check, so it appears
				// even when the file is then rejected.
				createLoadingNotification();
				// A rejected APK is deleted and file is set to null, so the install block below is
				// skipped.
				if(file != null && !isSignedLikeThisApp(file))
				{
					file.delete();
					file = null;
					Toast.makeText(MainActivity.this, R.string.downloadfail_oth, Toast.LENGTH_SHORT).show();
				}
				if(file != null)
				{
					//安装应用  
					Uri uri = Uri.fromFile(file);  
					// Opens the package installer on the saved APK. NEW_TASK is set on the intent
					// and the APK MIME type is given.
					Intent installIntent = new Intent(Intent.ACTION_VIEW);   
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					installIntent.setDataAndType(uri,  "application/vnd.android.package-archive");  
					MainActivity.this.startActivity(installIntent);  
				}
				break;
				
			case DOWNLOAD_PROGRESS:
				// 下载失败时对话框已关闭并置空，之后到达的进度消息不再处理
				if(progressDialog != null)
				{
					progressDialog.setProgress(downLoadFileSize);
				}
				break;
				
			// fileSize is set to 100 by the download, so the bar's max is 100 and progress values
			// are percentages.
			case FILE_SIZE:
				if(progressDialog != null)
				{
					progressDialog.setMax(fileSize);
				}
				break;
			case NET_ERROR:
				Toast.makeText(MainActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
				break;
			case UPDATA_CLIENT:
				//对话框通知用户升级程序
				showUpdateInterface();
				break;
			}
		};
		
	};

	/**
	 * The listener, network utility and application are assigned to static fields before any tab
	 * is added. The factory reads them while building tab content, which can happen as soon as the
	 * first tab is added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.setTitle(R.string.search_info);
		
		// 获取全局监听器
		myListener = new MyListener(this);
		// 获取网络工具类
		networkUtil = new NetworkUtil(this);
		// 获取全局应用程序
		myApplication  = (MyApplication) this.getApplication();
		//初始化一些数据
		id_url_map = new HashMap<String, String>();
		// 初始化对话框工具类
		dialogUtil = new DialogUtil();
		// 动态设置标题栏
		ActionBar actionBar = this.getActionBar();
		// Replaces the default title area with a custom layout view.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.topbar_gd_text);
		// 初始化广告类
		adUtil = new AdUtil(this);
		// 实例化标签对象
		tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added when the TabHost is found with findViewById
		// rather than supplied by a TabActivity.
		tabHost.setup();
		// 管理器
		tabManager = new TabManager(this, tabHost, R.id.realtabcontent);
		// 设置标签内容
		tabManager.addTab(setMyIndicator(R.string.search_info, "search", R.drawable.tab_search_pressed));
		// Each tag here must match a branch in MyTabConentFactory.createTabContent. An unmatched
		// tag gets no new content.
		tabManager.addTab(setMyIndicator(R.string.info_kuaixun, "news", R.drawable.tab_news_press));
		tabManager.addTab(setMyIndicator(R.string.fill_form, "fillform", R.drawable.tab_baodian_press));
		tabManager.addTab(setMyIndicator(R.string.collect_school, "collect", R.drawable.tab_collect_press));
		tabManager.addTab(setMyIndicator(R.string.shengming, "shengming", R.drawable.shengming01));
		// 设置监听器
		tabHost.setOnTabChangedListener(myListener);
		// 恢复之前选中的tab
		if(savedInstanceState != null)
		{
			// The tag comes from onSaveInstanceState under the key "tab".
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		// 如果网络可用，且本次用户期间未检查过更新，则检查是否有应用更新
		if(networkUtil.checkNetWork() && !myApplication.isHasCheckUpdate())
		{
			// The flag is set as soon as the thread starts, not when it succeeds, so a failed
			// check is not retried during this application session.
			new CheckVersionThread().start();
			myApplication.setHasCheckUpdate(true);
		}
	}
	
	/**
	 * 下载的安装包须与本应用包名相同且签名一致
	 */
	private boolean isSignedLikeThisApp(File apk)
	{
		// The APK is accepted only if its archive can be read, it carries signatures, and its
		// package name equals this app's.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Comparing sets ignores the order of signatures. For example, one certificate on each
			// side that is equal gives true. An installed package with no signatures gives false,
			// so two empty sets can never match.
			return installed.signatures != null && installed.signatures.length > 0
					&& new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	/**
	 * 刷新验证码成功接口
	 * @param bitmap
	 */
	protected void refreshToSuccess(Bitmap bitmap) 
	{
		// If any cached widget is missing, they are looked up again in the static view, which
		// holds whichever tab content was built last.
		if(refreshftext == null || progressBar == null || yzm_imageView == null)
		{
			if(view == null)
			{
				view = LayoutInflater.from(this).inflate(R.layout.fillformcontent, null);
			}
			else
			{
				refreshftext = (TextView) view.findViewById(R.id.refreshftext);
				progressBar = (ProgressBar) view.findViewById(R.id.yzm_progressbar);
				yzm_imageView = (ImageView) view.findViewById(R.id.yzmimage1);
			}
		} 
		// The spinner is hidden in every case. The image is shown and replaced only when decoding
		// produced a bitmap. The prompt text is reset either way.
		progressBar.setVisibility(View.GONE);
		if(bitmap != null)
		{
			yzm_imageView.setVisibility(View.VISIBLE);
			Log.i("bit", bitmap+"");
			yzm_imageView.setImageBitmap(bitmap);
		}
		refreshftext.setText(R.string.clickto_changepic);
	}
	
	/**
	 * 刷新验证码失败接口
	 */
	protected void refreshToFail() 
	{
		if(refreshftext == null || progressBar == null || yzm_imageView == null)
		{
			if(view == null)
			{
				view = LayoutInflater.from(this).inflate(R.layout.fillformcontent, null);
			}
			else
			{
				refreshftext = (TextView) view.findViewById(R.id.refreshftext);
				progressBar = (ProgressBar) view.findViewById(R.id.yzm_progressbar);
				yzm_imageView = (ImageView) view.findViewById(R.id.yzmimage1);
			}
		}
		// The image hidden by onClickToRefreshYZM is made visible again and keeps its previous
		// picture. The text reports the failure.
		progressBar.setVisibility(View.GONE);
		yzm_imageView.setVisibility(View.VISIBLE);
		refreshftext.setText(R.string.load_yzmfail);
	}
	
	/**
	 *  按键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back needs two presses. The first sets misBack and shows a hint. The second finishes the
		// activity and kills the process. onResume clears misBack, so returning to this screen
		// requires two presses again. Other keys go to the superclass.
		boolean isEventProcessed = true; // 事件是否被消费
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			if (misBack) 
			{
				this.finish();
				// Killing the process also ends any worker threads still running, such as a
				// download.
				android.os.Process.killProcess(android.os.Process.myPid()); // 杀死进程
			} 
			else
			{
				misBack = true;
				Toast.makeText(this, R.string.exit_re, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			isEventProcessed = super.onKeyDown(keyCode, event);
			break;
		}
		return isEventProcessed;
	}
	/**
	 * 显示进度对话框
	 */
	public void showProgressDialog() 
	{
		// 如果上一个对话框存在，则先取消
		if(progressDialog != null)
		{
			// Only one dialog is kept in the static field. The old one is dismissed so it does not
			// stay on screen unreachable.
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog  = DialogUtil.showProgressDialog(MainActivity.this);
	}
	
	private void createLoadingNotification()
	{
		// Tapping the notification reopens MainActivity through the PendingIntent, and
		// setAutoCancel removes it on tap. The fixed ID 100 means a newer notification replaces an
		// older one.
		NotificationManager manager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent=new Intent(this,MainActivity.class);
		PendingIntent contentIntent=PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification=new Notification.Builder(this).setAutoCancel(true).setSmallIcon(R.drawable.logo01)
				.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND)
				.setTicker(this.getString(R.string.downcomplete)).setContentIntent(contentIntent).setContentTitle(this.getString(R.string.app_name))
				.setContentText(this.getString(R.string.downcomplete)).getNotification();
		
		manager.notify(NOTIFICATION_ID, notification);
	}
	
	/**
	 * 设置Tab样式
	 * @param label
	 * @param tag
	 * @param imageInt
	 * @return
	 */
	private TabHost.TabSpec setMyIndicator(int label, String tag, int imageInt) 
	{
		// Inflates a custom indicator with the drawable as the icon's background and the label as
		// text. The tag identifies the tab for the factory and for saved state.
		View tabItem = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs_items_layout, null);
		ImageView iv = (ImageView) tabItem.findViewById(R.id.tab_iv);
		TextView tb = (TextView) tabItem.findViewById(R.id.tab_tv);
		//设置显示 
		iv.setBackgroundResource(imageInt);
		tb.setText(label);
		return tabHost.newTabSpec(tag).setIndicator(tabItem);
	}
	
	@Override
	protected void onResume() 
    {
		super.onResume();
		// Resetting here means the back-press count starts over each time the activity returns to
		// the foreground.
		misBack = false;
		boolean isAvailable = networkUtil.checkNetWork();
		if(!isAvailable)
		{
			Toast.makeText(this, R.string.net_fail, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// This is read back in onCreate to reselect the same tab.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}
	
	/**
	 * 检查版本更新
	 */
	class CheckVersionThread extends Thread
	{
		/**
		 * Reads the version document, parses it with MyApplication.getUpdateInfo, and compares its
		 * version as an integer with the installed version code. For example, a remote "12"
		 * against an installed 11 sends UPDATA_CLIENT, while 11 or lower sends nothing.
		 */
		@Override
		public void run() 
		{
			try
			{
				String path="http://version.example/gkzs/versionInfo.xml";
				URL url=new URL(path);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				InputStream inputStream=conn.getInputStream();
				int currentVersion=myApplication.getCurrentVersionCode();
				updateInfo=myApplication.getUpdateInfo(inputStream);
				// A non-numeric version throws NumberFormatException, which is caught below and
				// reported as NET_ERROR just like a connection failure.
				if(Integer.parseInt(updateInfo.getVersion())>currentVersion)
				{
					//发送消息告知UI线程更新版本  
					Message msg = handler.obtainMessage();  
					msg.what=UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			}catch(Exception e)
			{
				//待处理的异常  
				Message message=handler.obtainMessage();
				message.what=NET_ERROR;
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 显示更新界面
	 */
	protected void showUpdateInterface()
	{
		// The dialog cannot be dismissed by back or an outside touch. Cancel only closes it. Yes
		// stores updateInfo in the application and starts the download.
		new AlertDialog.Builder(this).setTitle(R.string.update_version).setMessage(R.string.update_notify)
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				myApplication.setUpdateInfo(updateInfo);
				showDownloadDialog();
			}
		}).setCancelable(false).create().show();
	}
	
	/**
	 * 显示下载对话框
	 */
	protected void showDownloadDialog() 
	{
		// 丢弃上一个对话框的引用
		if(progressDialog != null)
		{
			progressDialog = null;
		}
		// A horizontal determinate bar is shown before the thread starts. The download then sets
		// its max through FILE_SIZE and its progress through DOWNLOAD_PROGRESS.
		progressDialog = new ProgressDialog(this);
		// 设置进度条对话框 
		//进度条类型  
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIcon(R.drawable.down_ico);
		progressDialog.setTitle(R.string.updatesoftware);
		progressDialog.setMessage(this.getString(R.string.downloadingbk));
		progressDialog.setProgress(100);
		progressDialog.setIndeterminate(false);//精确显示进度  
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The runnable is kept in downloadRunnable before it starts on its own thread.
		downloadRunnable = new DownLoadThread();
		new Thread(downloadRunnable).start();
	}
	
	class DownLoadThread implements Runnable
	{
		@Override
		public void run() 
		{
			isUpdating = true;
			// Runs the whole transfer on this thread. It returns after posting DOWNLOAD_FINISHED
			// on success, or after a failure handler has already cleared the dialog.
			longTimeMethod();
			// This is sent again after longTimeMethod returns, whether it succeeded or failed, and
			// it reapplies fileSize as the dialog's max while the dialog is still there.
			handler.sendEmptyMessage(FILE_SIZE);
		}
		
		private void longTimeMethod()
		{
			try
			{
				// The URL comes from the updateInfo fetched by CheckVersionThread. The connect
				// timeout is 5 seconds.
				URL url=new URL(updateInfo.getUrl());
				//创建连接  
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setDoInput(true);
				InputStream inStream=conn.getInputStream();
				// Writes to a fixed name in the external storage root, replacing any earlier
				// download. The same File object is later checked and installed by the
				// DOWNLOAD_FINISHED case.
				file = new File(Environment.getExternalStorageDirectory(), "BKHelper.apk");
				BufferedInputStream bis = new BufferedInputStream(inStream);
				FileOutputStream  fos = new FileOutputStream(file);
				//进度条的最大值，进度按百分比显示  
				fileSize = 100;
				sendMsg(FILE_SIZE);
				//实际的文件大小  
				int actualFileSize = conn.getContentLength();
				
				int len = 0;
				int rate = 0;
				byte[] buffer = new byte[1024];
				while((len = bis.read(buffer)) != -1)
				{
					rate += len;
					// The progress is a percentage of the declared content length. Float division
					// keeps small ratios from truncating to 0. For example, 51200 of 204800 bytes
					// gives 0.25 * 100 = 25.
					downLoadFileSize = (int) ((float)rate/actualFileSize * 100);
					fos.write(buffer, 0, len);
					sendMsg(DOWNLOAD_PROGRESS);
					// A 20 ms pause after each chunk of up to 1024 bytes spaces out the progress
					// messages. An interrupt here is routed to handleException.
					Thread.sleep(20);
				}
				fos.close();
				
				sendMsg(DOWNLOAD_FINISHED);
			} catch (InterruptedException |MalformedURLException e)
			{
				handleException();
			} 
			catch (IOException e)
			{
				handleException2();
			}
		}
		/** 
		 * 发送消息 
		 * @param flag
		 */
		private void sendMsg(int flag)
		{
			// A fresh Message is created for every send. Because the handler is on the main
			// thread, progress updates stay in order.
			Message msg = new Message();
			msg.what = flag;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Called from the download thread on an I/O failure. Dismissing the dialog sets progressDialog
	 * to null, so later progress and size messages are ignored. The toast is posted through
	 * runOnUiThread so it is shown on the main thread.
	 */
	public void handleException2() 
	{
		// 关闭进度条对话框
		dismissMyDialog();
		handler.removeCallbacks(downloadRunnable);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(MainActivity.this, R.string.downloadfail_oth, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Same steps as handleException2, used for an interrupt or a malformed URL. Only the message
	 * shown differs.
	 */
	public void handleException() 
	{
		// 关闭进度条对话框
		dismissMyDialog();
		handler.removeCallbacks(downloadRunnable);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(MainActivity.this, R.string.downloadfail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 强制取消进度条对话框
	 */
	public static void dismissMyDialog() 
	{
		// It is static so the nested factory and worker code can call it. It is safe to call
		// repeatedly, because after the first call the field is null and nothing happens.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 内部类，实现ＴＡＢ内容
	 */
	static class MyTabConentFactory implements TabHost.TabContentFactory,View.OnClickListener
	{
		/**
		 * Each tab gets its own factory instance, created by TabManager.addTab, all holding the
		 * same activity.
		 */
		private MainActivity mainActivity;
		
		public MyTabConentFactory(MainActivity mainActivity)
		{
			this.mainActivity = mainActivity;
		}
		
		/**
		 * Inflates the layout for the tag, stores it in the static view, and wires its clicks. An
		 * unknown tag falls through and returns whatever view already held.
		 */
		@Override
		public View createTabContent(String tag) 
		{
			//  第一个TAB项查询
			if("search".equals(tag))
			{
				view = LayoutInflater.from(mainActivity).inflate(R.layout.searchcontent, null);
				LinearLayout checkschool =  (LinearLayout) view.findViewById(R.id.checkschool_btn);
				LinearLayout checkzy = (LinearLayout) view.findViewById(R.id.checkzhuanye_btn);
				LinearLayout checkfsd = (LinearLayout) view.findViewById(R.id.checkfenshuduan_btn);
				LinearLayout checklq = (LinearLayout) view.findViewById(R.id.checkluqu_btn);
				LinearLayout checklqtj = (LinearLayout) view.findViewById(R.id.checkluqutongji_btn);
				LinearLayout checkscore = (LinearLayout) view.findViewById(R.id.checkscore_btn);
				LinearLayout checkbaokao = (LinearLayout)view.findViewById(R.id.checkbaokao_btn);
				// 广告栏
				TextView a01png = (TextView)view.findViewById(R.id.a01png);
				TextView a02png = (TextView)view.findViewById(R.id.a02png);
				TextView a03png = (TextView)view.findViewById(R.id.a03png);
				TextView a04png = (TextView)view.findViewById(R.id.a04png);
				TextView a05png = (TextView)view.findViewById(R.id.a05png);
				TextView a06png = (TextView)view.findViewById(R.id.a06png);
				TextView a07png = (TextView)view.findViewById(R.id.a07png);
				TextView a08png = (TextView)view.findViewById(R.id.a08png);
				
				// The holder is stored in the application so other code can update these ad views
				// after this method returns.
				ViewHolderA holderA = new ViewHolderA();
				holderA.a01png = a01png;
				holderA.a02png = a02png;
				holderA.a03png = a03png;
				holderA.a04png = a04png;
				holderA.a05png = a05png;
				holderA.a06png = a06png;
				holderA.a07png = a07png;
				holderA.a08png = a08png;
				myApplication.setViewHolderA(holderA);
				// 初始化广告
				myApplication.loadAdXmlData();
				
				List<AdInfo> adInfos_a = myApplication.getAdListDataByPageId("a");
				if(adInfos_a != null)
				{
					// Each entry is matched against the eight fixed ids. Unknown ids are ignored.
					// A repeated id overwrites the earlier text, tag and map entry.
					for(AdInfo adInfo : adInfos_a)
					{
						String id = adInfo.getId();
						if(id.equals("a01png"))
						{
							handleTextView(a01png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
						else if(id.equals("a02png"))
						{
							handleTextView(a02png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
						else if(id.equals("a03png"))
						{
							handleTextView(a03png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
						else if(id.equals("a04png"))
						{
							handleTextView(a04png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
						else if(id.equals("a05png"))
						{
							handleTextView(a05png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
						else if(id.equals("a06png"))
						{
							handleTextView(a06png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
						else if(id.equals("a07png"))
						{
							handleTextView(a07png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
						else if(id.equals("a08png"))
						{
							handleTextView(a08png, adInfo.getName(), adInfo.getId(), adInfo.getUrl());
						}
					}
				}
				checkschool.setOnClickListener(this);
				checkzy.setOnClickListener(this);
				checkfsd.setOnClickListener(this);
				checklq.setOnClickListener(this);
				checklqtj.setOnClickListener(this);
				checkscore.setOnClickListener(this);
				checkbaokao.setOnClickListener(this);
				
				// Every ad view gets the click handler, even one with no ad. goAdActivity ignores
				// views whose tag was never set.
				a01png.setOnClickListener(this);
				a02png.setOnClickListener(this);
				a03png.setOnClickListener(this);
				a04png.setOnClickListener(this);
				a05png.setOnClickListener(this);
				a06png.setOnClickListener(this);
				a07png.setOnClickListener(this);
				a08png.setOnClickListener(this);
				
			}
			// 第二个TAB项信息快讯
			else if("news".equals(tag))
			{
				// refresh_layout and news_webView are kept in static fields so the REQUEST_FAIL
				// and DISMISS_NET_ERRORPAGE cases can reach them. Without a network the WebView is
				// hidden, and tapping the refresh layout retries.
				view = LayoutInflater.from(mainActivity).inflate(R.layout.newscontent, null);
				refresh_layout = (LinearLayout) view.findViewById(R.id.refresh_layout);
				news_webView =  (WebView) view.findViewById(R.id.news_webView);
				refresh_layout.setOnClickListener(this);
				if(!networkUtil.checkNetWork())
				{
					news_webView.setVisibility(View.GONE);
				}
				else
				{
					// The new dialog is stored in the static field so the handler can dismiss it.
					// It is also given to SubmitThread together with the view.
					progressDialog = DialogUtil.showProgressDialog(mainActivity);
					progressDialog.setCanceledOnTouchOutside(false);
					new Thread(new SubmitThread(mainActivity, view, progressDialog)).start();
				}
			}
			// 第三个tab项 ====》网上报名 
			else if("fillform".equals(tag))
			{
				view = LayoutInflater.from(mainActivity).inflate(R.layout.fillformcontent, null);
				TextView c01png = (TextView)view.findViewById(R.id.c01png);
				TextView c02png = (TextView)view.findViewById(R.id.c02png);
				TextView c03png = (TextView)view.findViewById(R.id.c03png);
				TextView c04png = (TextView)view.findViewById(R.id.c04png);
				TextView c05png = (TextView)view.findViewById(R.id.c05png);
				TextView c06png = (TextView)view.findViewById(R.id.c06png);
				TextView c07png = (TextView)view.findViewById(R.id.c07png);
				TextView c08png = (TextView)view.findViewById(R.id.c08png);
				TextView c09png = (TextView)view.findViewById(R.id.c09png);
				TextView c10png = (TextView)view.findViewById(R.id.c10png);
				TextView c11png = (TextView)view.findViewById(R.id.c11png);
				TextView c12png = (TextView)view.findViewById(R.id.c12png);
				
				ViewHolderC holderC = new ViewHolderC();
				holderC.c01png = c01png;
				holderC.c02png = c02png;
				holderC.c03png = c03png;
				holderC.c04png = c04png;
				holderC.c05png = c05png;
				holderC.c06png = c06png;
				holderC.c07png = c07png;
				holderC.c08png = c08png;
				holderC.c09png = c09png;
				holderC.c10png = c10png;
				holderC.c11png = c11png;
				holderC.c12png = c12png;
				myApplication.setViewHolderC(holderC);
				// 设置广告栏的监听器
				c01png.setOnClickListener(myListener);
				c02png.setOnClickListener(myListener);
				c03png.setOnClickListener(myListener);
				c04png.setOnClickListener(myListener);
				c05png.setOnClickListener(myListener);
				c06png.setOnClickListener(myListener);
				c07png.setOnClickListener(myListener);
				c08png.setOnClickListener(myListener);
				c09png.setOnClickListener(myListener);
				c10png.setOnClickListener(myListener);
				c11png.setOnClickListener(myListener);
				c12png.setOnClickListener(myListener);
				
				ImageHander imgHander = new ImageHander(mainActivity);
				
				// These static captcha widgets are what the handler's refresh methods and
				// onClickToRefreshYZM update.
				yzm_imageView = (ImageView) view.findViewById(R.id.yzmimage1);
				refreshftext = (TextView) view.findViewById(R.id.refreshftext);
				progressBar = (ProgressBar) view.findViewById(R.id.yzm_progressbar);
				Button loginBtn = (Button) view.findViewById(R.id.login_btn);
				
				yzm_imageView.setOnClickListener(this);
				loginBtn.setOnClickListener(this);
				// 加载验证码
				imgHander.loadYZM();
			}
			// 第四个tab项收藏学校
			else if("collect".equals(tag))
			{
				view = LayoutInflater.from(mainActivity).inflate(R.layout.collectcontent, null);
				TextView d01png = (TextView)view.findViewById(R.id.d01png);
				TextView d02png = (TextView)view.findViewById(R.id.d02png);
				TextView d03png = (TextView)view.findViewById(R.id.d03png);
				TextView d04png = (TextView)view.findViewById(R.id.d04png);
				TextView d05png = (TextView)view.findViewById(R.id.d05png);
				TextView d06png = (TextView)view.findViewById(R.id.d06png);
				TextView d07png = (TextView)view.findViewById(R.id.d07png);
				TextView d08png = (TextView)view.findViewById(R.id.d08png);
				TextView d09png = (TextView)view.findViewById(R.id.d09png);
				TextView d10png = (TextView)view.findViewById(R.id.d10png);
				TextView d11png = (TextView)view.findViewById(R.id.d11png);
				TextView d12png = (TextView)view.findViewById(R.id.d12png);
				TextView d13png = (TextView)view.findViewById(R.id.d13png);
				TextView d14png = (TextView)view.findViewById(R.id.d14png);
				TextView d15png = (TextView)view.findViewById(R.id.d15png);
				TextView d16png = (TextView)view.findViewById(R.id.d16png);
				TextView d17png = (TextView)view.findViewById(R.id.d17png);
				TextView d18png = (TextView)view.findViewById(R.id.d18png);
				TextView d19png = (TextView)view.findViewById(R.id.d19png);
				TextView d20png = (TextView)view.findViewById(R.id.d20png);
				TextView d21png = (TextView)view.findViewById(R.id.d21png);
				TextView d22png = (TextView)view.findViewById(R.id.d22png);
				TextView d23png = (TextView)view.findViewById(R.id.d23png);
				TextView d24png = (TextView)view.findViewById(R.id.d24png);
				TextView d25png = (TextView)view.findViewById(R.id.d25png);
				TextView d26png = (TextView)view.findViewById(R.id.d26png);
				TextView d27png = (TextView)view.findViewById(R.id.d27png);
				TextView d28png = (TextView)view.findViewById(R.id.d28png);
				TextView d29png = (TextView)view.findViewById(R.id.d29png);
				TextView d30png = (TextView)view.findViewById(R.id.d30png);
				TextView d31png = (TextView)view.findViewById(R.id.d31png);
				TextView d32png = (TextView)view.findViewById(R.id.d32png);
				
				ViewHolderD holderD = new ViewHolderD();
				holderD.d01png = d01png;
				holderD.d02png = d02png;
				holderD.d03png = d03png;
				holderD.d04png = d04png;
				holderD.d05png = d05png;
				holderD.d06png = d06png;
				holderD.d07png = d07png;
				holderD.d08png = d08png;
				holderD.d09png = d09png;
				holderD.d10png = d10png;
				holderD.d11png = d11png;
				holderD.d12png = d12png;
				holderD.d13png = d13png;
				holderD.d14png = d14png;
				holderD.d15png = d15png;
				holderD.d16png = d16png;
				holderD.d17png = d17png;
				holderD.d18png = d18png;
				holderD.d19png = d19png;
				holderD.d20png = d20png;
				holderD.d21png = d21png;
				holderD.d22png = d22png;
				holderD.d23png = d23png;
				holderD.d24png = d24png;
				holderD.d25png = d25png;
				holderD.d26png = d26png;
				holderD.d27png = d27png;
				holderD.d28png = d28png;
				holderD.d29png = d29png;
				holderD.d30png = d30png;
				holderD.d31png = d31png;
				holderD.d32png = d32png;
				
				myApplication.setViewHolderD(holderD);
				d01png.setOnClickListener(myListener);
				d02png.setOnClickListener(myListener);
				d03png.setOnClickListener(myListener);
				d04png.setOnClickListener(myListener);
				d05png.setOnClickListener(myListener);
				d06png.setOnClickListener(myListener);
				d07png.setOnClickListener(myListener);
				d08png.setOnClickListener(myListener);
				d09png.setOnClickListener(myListener);
				d10png.setOnClickListener(myListener);
				d11png.setOnClickListener(myListener);
				d12png.setOnClickListener(myListener);
				d13png.setOnClickListener(myListener);
				d14png.setOnClickListener(myListener);
				d15png.setOnClickListener(myListener);
				d16png.setOnClickListener(myListener);
				d17png.setOnClickListener(myListener);
				d18png.setOnClickListener(myListener);
				d19png.setOnClickListener(myListener);
				d20png.setOnClickListener(myListener);
				d21png.setOnClickListener(myListener);
				d22png.setOnClickListener(myListener);
				d23png.setOnClickListener(myListener);
				d24png.setOnClickListener(myListener);
				d25png.setOnClickListener(myListener);
				d26png.setOnClickListener(myListener);
				d27png.setOnClickListener(myListener);
				d28png.setOnClickListener(myListener);
				d29png.setOnClickListener(myListener);
				d30png.setOnClickListener(myListener);
				d31png.setOnClickListener(myListener);
				d32png.setOnClickListener(myListener);
			}
			// 第五个tab项声明
			else if("shengming".equals(tag))
			{
				view = LayoutInflater.from(mainActivity).inflate(R.layout.shengmingcontent, null);
			}
			// Also returns the previous view when no branch matched the tag.
			return view;
		}
		
		
		// 广告textView处理
		private void handleTextView(TextView textView, String name, String id, String url)
		{
			// The id is kept both as the view's tag and as the map key, so a click can look up the
			// URL from the tag.
			textView.setText(name);
			id_url_map.put(id, url);
			textView.setTag(id);
		}
		
		
		@Override
		public void onClick(View v)
		{
			// The view id chooses the action. For ad views the id only selects the case, and the
			// tag decides which URL is fetched.
			switch(v.getId())
			{
			case R.id.yzmimage1:
				// The loading state is shown first. A new ImageHander then fetches a fresh captcha
				// on its own thread.
				onClickToRefreshYZM();
				ImageHander inHander = new ImageHander(mainActivity);
				inHander.loadYZM();
				break;
			case R.id.login_btn:
				// Only a toast is shown here. handleLogin is not called from this method.
				Toast.makeText(mainActivity, R.string.has_no, Toast.LENGTH_SHORT).show();
				break;
			
			// 触发点击事件，刷新网络的那个布局
			case R.id.refresh_layout:
				if(!networkUtil.checkNetWork())
				{
					Toast.makeText(mainActivity, R.string.net_fail, Toast.LENGTH_SHORT).show();
				}
				else
				{
					showProgressDialog();
					// A fresh news layout replaces the static view and is handed to SubmitThread
					// together with the newly created dialog.
					view = LayoutInflater.from(mainActivity).inflate(R.layout.newscontent, null);
					new Thread(new SubmitThread(mainActivity, view, progressDialog)).start();
				}
				break;
			case R.id.checkschool_btn:
				goCheckActivity(SchoolSearchActivity.class);
				break;
			case R.id.checkzhuanye_btn:
				goCheckActivity(ZhuanyeSearchActivity.class);
				break;
			case R.id.checkscore_btn:
				goCheckActivity(ScoreSearchActivity.class);
				break;
			case R.id.checkluqu_btn:
				goCheckActivity(AdmitSearchActivity.class);
				break;
			case R.id.checkfenshuduan_btn:
				goCheckActivity(ScoreSectionStatisticsActivity.class);
				break;
			case R.id.checkluqutongji_btn:
				goCheckActivity(AdmitStatisticsActivity.class);
				break;
			case R.id.checkbaokao_btn:
				goCheckActivity(BaokaoAdmitStatisticsActivity.class);
				break;
			case R.id.a01png:
				goAdActivity(v.getTag());
				break;
			case R.id.a02png:
				goAdActivity(v.getTag());
				break;
			case R.id.a03png:
				goAdActivity(v.getTag());
				break;
			case R.id.a04png:
				goAdActivity(v.getTag());
				break;
			case R.id.a05png:
				goAdActivity(v.getTag());
				break;
			case R.id.a06png:
				goAdActivity(v.getTag());
				break;
			case R.id.a07png:
				goAdActivity(v.getTag());
				break;
			case R.id.a08png:
				goAdActivity(v.getTag());
				break;
			}
		}
		
		/**
		 * Switches to the loading state: spinner visible, image hidden, loading text. If a widget
		 * is missing, the static view is searched again as in refreshToSuccess.
		 */
		private void onClickToRefreshYZM()
		{
			if(refreshftext == null || progressBar == null || yzm_imageView == null)
			{
				if(view == null)
				{
					view = LayoutInflater.from(mainActivity).inflate(R.layout.fillformcontent, null);
				}
				else
				{
					refreshftext = (TextView) view.findViewById(R.id.refreshftext);
					progressBar = (ProgressBar) view.findViewById(R.id.yzm_progressbar);
					yzm_imageView = (ImageView) view.findViewById(R.id.yzmimage1);
				}
			}
			progressBar.setVisibility(View.VISIBLE);
			yzm_imageView.setVisibility(View.GONE);
			refreshftext.setText(R.string.loading_yzm);
		}
		
		
		/**
		 * Dismisses any existing dialog first so that only one is tracked in the static field.
		 */
		private void showProgressDialog()
		{
			// 如果之前这个对话框已经存在，则先取消它
			dismissMyDialog();
			progressDialog = DialogUtil.showProgressDialog(mainActivity);
		}
		
		private void goCheckActivity(Class<?> clas)
		{
			Intent intent = new Intent(mainActivity, clas);
			mainActivity.startActivity(intent);
		}
		
		/**
		 * Returns without doing anything for a null tag or an id with no map entry. Otherwise the
		 * ad HTML is fetched on a worker thread, and success or IOException is reported to the
		 * handler, which dismisses the dialog.
		 */
		private void goAdActivity(final Object adTag)
		{
			if(adTag == null || !id_url_map.containsKey((String)adTag))
			{
				return;
			}
			progressDialog = DialogUtil.showProgressDialog(mainActivity);
			
			// 在后台线程中加载广告内容
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						String htmlContent = adUtil.getContentFromNet(id_url_map.get((String)adTag));
						sendMsg(htmlContent,LOAD_AD_SUCCESS);
					} catch (IOException e)
					{
						sendMsg(null, LOAD_AD_FAIL);
					}
				};
			}).start();
			
		}
		
		public void sendMsg(String obj, int what)
		{
			// Uses the activity's handler, so the result is processed on the main thread.
			Message msg = mainActivity.handler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			mainActivity.handler.sendMessage(msg);
		}

		/**
		 * 提交登陆
		 */
		private void handleLogin()
		{
			// Checks run in order, and the first failing one shows an alert: empty exam number,
			// exam number shorter than 14 characters after trimming, empty password, empty
			// captcha. For example, a 13-character number is rejected and a 14-character one
			// passes. When all checks pass, a login dialog is shown and LoginThread reports
			// LOGIN_SUCCESS or LOGIN_FAIL.
			EditText ksh = (EditText) view.findViewById(R.id.kshcontent);
			EditText pass = (EditText) view.findViewById(R.id.passcontent);
			EditText yzm = (EditText) view.findViewById(R.id.yanzhengcontent);
			
			String kshText = ksh.getText().toString();
			String passText = pass.getText().toString();
			String yzmText = yzm.getText().toString(); 
			if(kshText == null || kshText.trim().length() == 0)
			{
				new AlertDialog.Builder(mainActivity).setTitle(R.string.notifiy_title).setMessage(R.string.zkz_notnull)
				.setPositiveButton(R.string.yes, null).create().show();
			}
			else if(kshText.trim().length() < 14)
			{
				new AlertDialog.Builder(mainActivity).setTitle(R.string.notifiy_title).setMessage(R.string.notify_zkzlength)
				.setPositiveButton(R.string.yes, null).create().show();
			}
			else if(passText == null || passText.trim().length() == 0)
			{
				new AlertDialog.Builder(mainActivity).setTitle(R.string.notifiy_title).setMessage(R.string.notify_mimanotnull)
				.setPositiveButton(R.string.yes, null).create().show();
			}
			else if(yzmText == null || yzmText.trim().length() == 0)
			{
				new AlertDialog.Builder(mainActivity).setTitle(R.string.notifiy_title).setMessage(R.string.notify_yzmnotnull)
				.setPositiveButton(R.string.yes, null).create().show();
			}
			else  // 发送登陆请求
			{
				progressDialog = DialogUtil.showLoginProgressDialog(mainActivity);
				new LoginThread(mainActivity, kshText, passText, yzmText).start();
			}
		}
	}
	
	
	/**
	 * TAB管理器
	 *
	 */
	static class TabManager
	{
		private MainActivity mainActivity;
		private TabHost tabHost;
		
		public TabManager(MainActivity mainActivity, TabHost tabHost, int containerId)
		{
			this.mainActivity = mainActivity;
			this.tabHost = tabHost;
		}
		
		/**
		 * Each tab gets its own content factory before it is added to the host.
		 */
		public  void addTab(TabHost.TabSpec tabSpec)
        {
			tabSpec.setContent(new MyTabConentFactory(mainActivity));
			tabHost.addTab(tabSpec);
        }
	}
	
	/**
	 * 内部类，用来加载验证码图片
	 *
	 */
	static class ImageHander
	{
		/**
		 * The captcha id returned by getid is appended to this base URL to request the image.
		 */
		private static final String yzm_url = "http://pzwb.heao.gov.cn/pzservice/PageNormal/CheckImg.aspx?id=";
		public MainActivity context;

		public ImageHander(MainActivity context) 
		{
			this.context = context;
		}

		@SuppressLint("NewApi")
		public void loadYZM() 
		{
			// Runs in two steps on one background thread: getid obtains an id, then getImage
			// fetches the image bytes for it. Any exception or a null byte array sends the failure
			// message. Bytes that do not decode produce a null bitmap, which refreshToSuccess
			// handles by leaving the old image.
			new Thread() 
			{
				public void run() 
				{
					String s;
					try 
					{
						s = getid();
					} 
					catch (IOException | JSONException e) 
					{
						sendLoadFailMsg();
						return;
					}
					byte[] img;
					try 
					{
						img = getImage(s);
					} 
					catch (Exception e1)
					{
						sendLoadFailMsg();
						return;
					}
					if (img == null)
					{
						sendLoadFailMsg();
						return;
					}

					Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
					sendLoadSuccessMsg(bitmap);
				};
			}.start();
		}

		protected void sendLoadFailMsg()
		{
			// 加载验证码失败
			Message msg = context.handler.obtainMessage();
			msg.what = LOAD_YZM_FAIL;
			context.handler.sendMessage(msg);
		}

		protected void sendLoadSuccessMsg(Bitmap bitmap) 
		{
			// 加载验证码成功
			Message msg = context.handler.obtainMessage();
			msg.what = LOAD_YZM_SUCCESS;
			msg.obj = bitmap;
			context.handler.sendMessage(msg);
		}

		/**
		 * POSTs a small JSON body, reads the whole reply line by line, parses it as a JSON object,
		 * and returns its "d" field as the captcha id.
		 */
		final String getid() throws IOException, JSONException 
		{
			String ADD_URL = "http://pzwb.heao.gov.cn/pzservice/PageNormal/CheckImg.aspx/GetTag";
	
			URL url = new URL(ADD_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);

			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.connect();

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());

			JSONObject obj = new JSONObject();
			// The body is a one-key object whose value is the string "{}", not a nested object.
			obj.put("(Content)", "{}");
			out.writeBytes(obj.toString());

			// flush and close
			out.flush();
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String lines;
			StringBuilder sb = new StringBuilder("");
			while ((lines = reader.readLine()) != null) 
			{
				lines = new String(lines.getBytes(), "utf-8");
				sb.append(lines);
			}
			reader.close();

			// disconnect
			conn.disconnect();
			JSONObject json_b = new JSONObject(sb.toString());
			String resultId = (String) json_b.get("d");
			return resultId;
		}

		/**
		 * Sends a GET with explicit Host, Referer and User-Agent headers and 20-second connect and
		 * read timeouts. Any status other than 200 returns null, which loadYZM treats as a
		 * failure.
		 */
		static byte[] getImage(String id) throws Exception 
		{
			byte[] bs = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(yzm_url + id);
			httpGet.addHeader("Host", "pzwb.heao.gov.cn");
			httpGet.addHeader("Referer", "http://pzwb.heao.gov.cn/pzservice/default.aspx");
			httpGet.addHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; WOW64; Trident/6.0)");
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) // 正常响应
			{
				InputStream inStream = httpResponse.getEntity().getContent();
				bs = readStream(inStream);
			}
			return bs;
		}

		/**
		 * Copies the stream in chunks of up to 1024 bytes until end of stream, closes both
		 * streams, and returns the collected bytes.
		 */
		public static byte[] readStream(InputStream inStream) throws Exception {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) 
			{
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return outStream.toByteArray();
		}
	} 
	
	
	/**
	 * ViewHolder，保存搜索页广告栏的TextView
	 * 
	 */
	public static class ViewHolderA
	{
		// 广告栏
		public  TextView a01png;
		public  TextView a02png; 
		public  TextView a03png;
		public  TextView a04png; 
		public  TextView a05png;
		public  TextView a06png;
		public  TextView a07png;
		public  TextView a08png;
	}
	
	/**
	 * Holds the twelve ad TextViews of the fillform tab. createTabContent fills it and hands it to
	 * the application.
	 */
	public static class ViewHolderC
	{
		public TextView c01png;
		public TextView c02png;
		public TextView c03png;
		public TextView c04png;
		public TextView c05png;
		public TextView c06png;
		public TextView c07png;
		public TextView c08png;
		public TextView c09png;
		public TextView c10png;
		public TextView c11png;
		public TextView c12png;
	}
	
	/**
	 * Holds the thirty-two TextViews of the collect tab. createTabContent fills it and hands it to
	 * the application.
	 */
	public static class ViewHolderD
	{
		// 收藏广告栏
		public TextView d01png;
		public TextView d02png;
		public TextView d03png;
		public TextView d04png;
		public TextView d05png;
		public TextView d06png;
		public TextView d07png;
		public TextView d08png;
		public TextView d09png;
		public TextView d10png;
		public TextView d11png;
		public TextView d12png;
		public TextView d13png;
		public TextView d14png;
		public TextView d15png;
		public TextView d16png;
		public TextView d17png;
		public TextView d18png;
		public TextView d19png;
		public TextView d20png;
		public TextView d21png;
		public TextView d22png;
		public TextView d23png;
		public TextView d24png;
		public TextView d25png;
		public TextView d26png;
		public TextView d27png;
		public TextView d28png;
		public TextView d29png;
		public TextView d30png;
		public TextView d31png;
		public TextView d32png;
	}
	
	/**
	 * 下载本站新闻
	 * 
	 *
	 */
	public class MyWebViewClient extends WebViewClient
	{
		/**
		 * One client is shared by every link tap handled by this WebViewClient.
		 */
		private final HttpClient httpClient = new DefaultHttpClient();

		/**
		 * Always returns true, so the WebView never loads the link itself. Without a network only
		 * a toast is shown. Otherwise the page is fetched on a worker thread and its Content
		 * section is opened in NewsListActivity.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, final String url) 			//在应用中，点击超链接不需要打开系统的app去解析,点击超链接，获取URL地址的内容
		{
			if (!networkUtil.checkNetWork()) 
			{
				Toast.makeText(MainActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				showProgressDialog();
				new Thread(new Runnable() 
				{
					public void run() 
					{
						// 每次点击各用自己的页面，不沿用上一次或另一次点击的
						String result1 = null;
						try {
							HttpGet httpGet = new HttpGet(url);
							HttpResponse httpResponse = httpClient.execute(httpGet);
							// 判断是否成功
							if (httpResponse.getStatusLine().getStatusCode() == 200)
							{
								result1 = EntityUtils.toString(httpResponse.getEntity());
							}
							else
							{
								// 读完失败的回复，共用的连接才能给下一次点击用
								EntityUtils.consume(httpResponse.getEntity());
							}
							// Because the match is greedy, a match runs from the Content div
							// opening tag to the last following closing div tag. Each match is
							// appended with a trailing comma.
							Pattern p = Pattern.compile("\\<div class=\"Content\"\\>([\\s\\S]+)(?=\\<\\/div\\>)");
							Matcher m = p.matcher(result1);
							int i = 0;
							StringBuffer res = new StringBuffer();
							while (m.find()) 
							{
								String data = m.group(i);
								Log.i("data", data);
								res.append(data + ",");
								i++;
							}
						
							dismissMyDialog();
							// Each match was appended with a trailing comma. This drops the final
							// comma; a page without a Content div, or a reply other than 200 (result1
							// null), throws here or above and is told as a failed query below.
							String data = res.substring(0, res.length() - 1).toString();
							// Site-relative file paths are rewritten to absolute ones so their
							// links still resolve once the HTML is shown in another activity.
							String annex = data.replace("/HEAOFiles", "http://www.heao.gov.cn/HEAOFiles");
							gotonews(annex);
						} 
						catch (Exception e) 
						{
							// Every failure path ends here. The dialog is dismissed and the
							// failure toast is shown on the UI thread.
							MainActivity.this.runOnUiThread(new Runnable()
							{
								public void run()
								{
									dismissMyDialog();
									Toast.makeText(MainActivity.this, R.string.query_shibai, Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
					}
				}).start();
			}
			return true;
		}
		
		/**
		 * Called from the worker thread. The extracted HTML is passed as the "news" extra.
		 */
		public void gotonews(String data) 
		{
			Intent intent = new Intent(MainActivity.this, NewsListActivity.class);
			intent.putExtra("news", data);
			startActivity(intent);
		}
	}
}
