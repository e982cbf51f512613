/*
 * Builds the download notification that an app update task shows while it runs. onPreExecute runs
 * on the UI thread before the background step. It calls createSoundNotification first, which gets
 * the NotificationManager, creates the PendingIntent that opens MainActivity and the RemoteViews
 * layout, and posts a notification with sound under NOTIFICATION_ID. createNoSoundNotification
 * then reuses that same pendingIntent and remoteViews to build a second, silent notification and
 * stores it in the static field without posting it, so the two calls must stay in this order. The
 * background step returns null, and the progress and result callbacks only call the superclass.
 */
package com.bellebex.thread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bellebex.bkhelper.MainActivity;
import com.bellebex.bkhelper.MyApplication;
import com.bellebex.entity.UpdateInfo;

import java.io.File;

import kvde.pr.npk.oc.R;

public class AsyncTaskThread extends AsyncTask<Object, Object, Object>  {
	private NotificationManager manager;
	/**
	 * Static, so every instance shares it; after onPreExecute it holds the silent notification,
	 * not the one that was posted.
	 */
	private static Notification notification = null;
	private UpdateInfo updateInfo = null;
	//notification的构建者
	private Notification.Builder builder = null;
	//notification的view
	private RemoteViews remoteViews = null;
	
	private ProgressBar progress = null;
	private TextView notification_top = null;
	//大文件的初始长度
	private static long fileLength = 0;
	private  Context context = null;
	private  File updateFile = null;
	private Intent updateIntent = null;
	private PendingIntent pendingIntent = null;
	private TextView notification_progress = null;
	
	private MyApplication myApplication = null;
	//下载失败
	private static final int DOWNLOAD_FAIL = 0;
	//下载成功
	private static final int DOWNLOAD_SUCCESS = 1;
	//更新进度条
	private static final int MSG = 2;
	/**
	 * The same ID is used for notify, so posting again with it replaces the shown notification
	 * instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 17;
	public AsyncTaskThread(Context context){
		this.context = context;
		// A fixed file name at the root of external storage, so every task instance points at the
		// same file.
		updateFile = new File(Environment.getExternalStorageDirectory(), "BKHelper.apk");
	}
	
	/**
	 * Runs before doInBackground; the sound notification must be created first because it fills
	 * pendingIntent and remoteViews for the silent one.
	 */
	protected void onPreExecute() {
		createSoundNotification();
		createNoSoundNotification();
	}

	@Override
	protected File doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
    }
	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute(result);
	}
	//~noSound
	private void createNoSoundNotification()
	{
		if(builder != null)
		{
			builder = null;
		}
		// Relies on pendingIntent and remoteViews already set by createSoundNotification; called
		// first, both would be null here.
		builder = new Notification.Builder(context).setSmallIcon(R.drawable.logo01).setContentIntent(pendingIntent)
				 .setAutoCancel(true).setContent(remoteViews)
				 .setTicker(context.getString(R.string.startdownloading));
		// Overwrites the static notification, but the sound notification already shown stays
		// visible until something calls notify again with this ID.
		notification = builder.getNotification();
	}
	//带声音的提醒
	private void createSoundNotification()
	{
	    manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		updateIntent = new Intent(context, MainActivity.class);
		 //PendingIntent是一个等待的Intent, 存储着即将发生的Intent
	    pendingIntent = PendingIntent.getActivity(context, 0, updateIntent, 
				                                                   PendingIntent.FLAG_UPDATE_CURRENT);
	    // The progress text shown in the notification comes from these layout views, not from the
	    // builder's own title or text.
	    remoteViews = new RemoteViews(context.getPackageName(), 
	    		                                      R.layout.notification_layout);
	    remoteViews.setTextViewText(R.id.notify_textcontent, context.getString(R.string.downloading));  
	    remoteViews.setTextViewText(R.id.downprogress, context.getString(R.string.downprogress));
        notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo01).setContentIntent(pendingIntent)
	    		 .setAutoCancel(true).setContent(remoteViews)
	    		 .setTicker(context.getString(R.string.startdownloading)).getNotification();
	    
	        // Assignment, not OR, so sound is the only default applied to this notification.
	        notification.defaults = Notification.DEFAULT_SOUND; 
	        // Posted at once, so the sound plays as soon as the task starts.
	        manager.notify(NOTIFICATION_ID, notification);
	}
}
