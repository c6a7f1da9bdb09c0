/*
 * Binds the app to PlayerService, turns the service's player broadcasts into calls on two listener
 * interfaces, and keeps the downloaded-podcast and scrap lists in step with the app's content
 * provider. The constructor must run first: it sets the static context, builds the Volley queue
 * and image loader, registers the broadcast receiver and loads the podcast list. Most state
 * (context, service, listeners, connection, log streams) is static, so every caller shares it.
 * Podcast list changes are pushed to the service through setDownLoadInfoList. Many methods call
 * the service directly, so startService must have connected it before they run.
 */
package kr.co.branetor.world;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.branetor.world.data.json.PodCastItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.data.model.ScrapInfo;
import kr.co.branetor.world.db.KBSWorldDatabaseSchema;
import kr.co.branetor.world.db.SqliteWrapper;
import kr.co.branetor.world.http.BitmapLruCache;
import kr.co.branetor.world.service.PlayerService;
import kr.co.branetor.world.utils.LogUtils;

public class KBSWorldAppManager implements DataConst{
	private static Context mContext;
	private static PlayerService mPlayerService;
	/**
	 * Cached podcast rows, newest first. getAllPodcastInfo clears and refills this same list
	 * object, so anyone holding the returned reference sees each reload.
	 */
	private ArrayList<PodCastItem>		 mDownLoadInfoList = new ArrayList<PodCastItem>();
	private ArrayList<ScrapInfo>		 mScrapInfoList = new ArrayList<ScrapInfo>();
	
	public  int mPodcastMode = 2;		// 팟캐스트 전송방식
	public	String mHomeURL;
	public	String mContentsURL;
	/**
	 * Once setNetWorkConnected runs this stays true; nothing in this class sets it back to false.
	 */
	public	boolean mNetWorkConnected = false;
	/**
	 * Only one listener of each kind is held; each setter replaces the previous one, and a null
	 * listener makes the matching calls do nothing.
	 */
	private static AppManagerPlayerListener mAppManagerPlayerListener;
	private static AppManagerListener mManagerListener;
		
	public boolean mHLSVideoPlay = false;
	/**
	 * Starts false. Only agreeUsing3G sets it true, and getNetworkSettingValue and
	 * notifyNetworkChange read it.
	 */
	public boolean mAgreeUsing3G;
	
	private Bundle mSaveBundle = null;
	
	private static ImageLoader mImageLoader;
	private static RequestQueue mRequestQueue;
	/**
	 * A non-null connection means a bind was requested and not yet undone. startService creates it
	 * at most once, and stopService clears it.
	 */
	private static ServiceConnection mServiceConnection;
	private static boolean mStartService;
	
	public static interface AppManagerPlayerListener {
		public void onPlay(String title, String author, String contentsName, int mode, int status);
        public void onTryLive(String title);
        public void onPause();
	}
	
	public static interface AppManagerListener {
        public void onPlayPodcast(String fileName);
        public void onPlayListen(String title, String author, String contentsName, String contentsId);
        public void onEvent(int event);
        public void onSetEmptypLayout(boolean enable);
	}

    /**
     * Handles only the seven actions added to the filter in the constructor. Each action becomes a
     * player-listener call, a numeric event through sendEvent, or a network check.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
            if("kr.co.branetor.world.PLAYER_ACTION_PLAY".equals(action)) {
            	String title = intent.getStringExtra("kr.co.branetor.world.EXTRA_TITLE");
            	String author = intent.getStringExtra("kr.co.branetor.world.EXTRA_DATE");
            	String contentsName = intent.getStringExtra("kr.co.branetor.world.EXTRA_PLAYER_CONTENTS_NAME");
            	int mode = intent.getIntExtra("kr.co.branetor.world.EXTRA_MODE", 0);
            	int status = intent.getIntExtra("kr.co.branetor.world.EXTRA_STATUS", 0);
            	// A broadcast that arrives before setAppManagerPlayerListener is dropped.
            	if(mAppManagerPlayerListener != null)
            		mAppManagerPlayerListener.onPlay(title, author, contentsName, mode, status);
            }
            else if("kr.co.branetor.world.PLAYER_ACTION_PAUSE".equals(action)) {
            	if(mAppManagerPlayerListener != null)
            		mAppManagerPlayerListener.onPause();
            }
            else if("kr.co.branetor.world.PLAYER_TRY_LIVE".equals(action)) {
            	// The try-live action reads the title extra and hands it to onTryLive as its only
            	// argument.
            	String movieUrl = intent.getStringExtra("kr.co.branetor.world.EXTRA_TITLE");
            	if(mAppManagerPlayerListener != null)
            		mAppManagerPlayerListener.onTryLive(movieUrl);
            }
            else if("kr.co.branetor.world.PLAYER_LOADING_SHOW".equals(action)) {
            	// Loading show/stop and the network check reach the UI only as numeric events,
            	// which sendEvent drops when no AppManagerListener is set.
            	sendEvent(11);
            }
            else if("kr.co.branetor.world.PLAYER_LOADING_STOP".equals(action)) {
            	sendEvent(12);
            }
            else if("kr.co.branetor.world.PLAYER_NETEORK_CHANGE".equals(action)) {
            	int netWorkStatus = intent.getIntExtra("kr.co.branetor.world.EXTRA_PLAYER_NETWORK", 0);
            	// notifyNetworkChange decides from the status and the 3G settings whether event 35
            	// is raised.
            	notifyNetworkChange(netWorkStatus);
            }
            else if("kr.co.branetor.world.PLAYER_NETEORK_CHECK".equals(action)) {
            	sendEvent(36);
            }
        }
    };
        
    public PlayerService getService()
    {
    	return mPlayerService;
    }
    /**
     * There are three cases. If there is no connection yet, it creates one, starts the service and
     * binds. If a connection exists but no service reference has arrived, the bind is still
     * pending and the call does nothing. If the service is connected and running, it only
     * re-applies the settings.
     */
    public void startService()
	{
    	mStartService = true;
		if(mPlayerService == null || isServiceRunningCheck() == false)
		{
			if(mServiceConnection == null)
			{	
				mServiceConnection = new ServiceConnection() {  
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {  
						// The binder is cast to PlayerService.LocalBinder, so the service must run
						// in this process. The connected service then gets the background-play and
						// 3G/LTE settings, a reset 3G agreement, the app-active mark and the
						// current podcast list.
						mPlayerService = ((PlayerService.LocalBinder) binder).getService();  
						mPlayerService.setBackGroundPlay(KBSWorldApp.getBackgroundPlay());
						mPlayerService.setUse3G_LTE(KBSWorldApp.getUse3GLTEValue());
						mPlayerService.setAgreeUsing3G(false);
						mPlayerService.setAppActivate();
						mPlayerService.setDownLoadInfoList(mDownLoadInfoList);
						LogUtils.d("APPManager","onServiceConnected mService = " + mPlayerService);
					}  
					@Override
					public void onServiceDisconnected(ComponentName name) {  
					}  
				};

				Intent i=new Intent(mContext, PlayerService.class);
				
				// From Android O the platform requires startForegroundService for a background
				// start, and the service is then expected to call startForeground soon after.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					mContext.startForegroundService(i);
				}else{
					mContext.startService(i);
				}
				// The service is both started and bound, so unbinding alone does not end it; it
				// keeps running as a started service.
				mContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		else
		{
			// Same settings sync as onServiceConnected, for a service that is already connected.
			mPlayerService.setBackGroundPlay(KBSWorldApp.getBackgroundPlay());
			mPlayerService.setUse3G_LTE(KBSWorldApp.getUse3GLTEValue());
			mPlayerService.setAgreeUsing3G(false);
			mPlayerService.setAppActivate();
			mPlayerService.setDownLoadInfoList(mDownLoadInfoList);
		}
	}
	
	/**
	 * Only unbinds. The service is never told to stop, and mPlayerService keeps its reference. A
	 * later startService while the service still runs therefore takes the re-sync branch and does
	 * not bind again.
	 */
	public void stopService()
	{
		if(mStartService && mPlayerService != null && isServiceRunningCheck() == true)
		{
			if(mServiceConnection != null)
			{
				mContext.unbindService(mServiceConnection);
				mServiceConnection = null;
			}
		}
	}
	
	/**
	 * Compares running services' class names with PlayerService's fully qualified name, so a
	 * rename or package move must update this string. From Android O the platform lists only the
	 * caller's own services, which is all this check needs.
	 */
	public boolean isServiceRunningCheck()
	{
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("kr.co.branetor.world.service.PlayerService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
   
	/**
	 * The context is stored first because the queue, the image loader, the receiver registration
	 * and the database load all use it.
	 */
	public KBSWorldAppManager(Context context)
    {
		mContext = context;
		mAgreeUsing3G = false;
		// The queue and loader are static, so each new instance replaces the ones every caller
		// shares.
		mRequestQueue = Volley.newRequestQueue(mContext);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(mContext));
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.co.branetor.world.PLAYER_ACTION_PLAY");
        filter.addAction("kr.co.branetor.world.PLAYER_ACTION_PAUSE");
        filter.addAction("kr.co.branetor.world.PLAYER_TRY_LIVE");
        filter.addAction("kr.co.branetor.world.PLAYER_LOADING_SHOW");
        filter.addAction("kr.co.branetor.world.PLAYER_LOADING_STOP");
        filter.addAction("kr.co.branetor.world.PLAYER_NETEORK_CHANGE");
        filter.addAction("kr.co.branetor.world.PLAYER_NETEORK_CHECK");
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        	// On Android 13 and later the receiver is registered as not exported, so only
        	// broadcasts sent by this app reach it.
        	mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else{
        	mContext.registerReceiver(mReceiver, filter);
        }
	    
	    getAllPodcastInfo(mContext);	// 팟캐스트 전체 리스트정보 저장
    }
     
    /**
     * Throws when no instance has been constructed yet, since only the constructor sets the queue.
     */
    public  RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
    
    public ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
	
	/**
	 * Only clears the notification; the service stays bound and running.
	 */
	public  void close()
	{
		clearNotification();
	}

	public static Context getContext()
    {
		return mContext;
    }

    public  void  setHomeURL(String url)
    {
    	mHomeURL = url;
    }
   
    public  String getHomeURL()
    {
    	return mHomeURL;
    }
    
    public void  setContentsURL(String url)
    {
    	mContentsURL = url;
    }
    
    public  String getContentsURL()
    {
    	return mContentsURL;
    }
    
    public void setPodcastMode(int mode)
    {
    	mPodcastMode = mode;
    }
    
    public int getPodcastMode()
    {
    	return mPodcastMode;
    }
    
    public void setSaveBundle(Bundle bundle)
    {
    	mSaveBundle = bundle;
    }
    
    public Bundle getSaveBundle()
    {
    	return mSaveBundle;
    }
    
    /**
     * Linear search by exact filename that returns the first match or null. Each cached item needs
     * a non-null fileName.
     */
    public PodCastItem getPodcastItem(String fileName)
    {	
    	PodCastItem item = null;
    	for(PodCastItem temp : mDownLoadInfoList)
    	{
    		if(temp.fileName.equals(fileName))
    		{
    			item = temp;
    			break;
    		}
    	}
    	return item;
    }
    
    // 팟캐스트 파일 삭제하기
    public void deletePodcastList(ArrayList<PodCastItem> fileList)
    {
    	File dataFile;
		String localUrl;
		for(PodCastItem temp : fileList)
    	{
    		localUrl = KBSWorldApp.mDirPath + "/" + temp.fileName;
    		dataFile = new File(localUrl);
    		if(dataFile.exists())
    			dataFile.delete();
    		deletePodcastInfo(mContext, temp.fileName);
    	}
		// getAllPodcastInfo returns the cached list itself; the service keeps copies of its items.
		mPlayerService.setDownLoadInfoList(getAllPodcastInfo(mContext));
		sendEvent(34);
    }

    //팟캐스트의 정보를 DB에 등록
    public void insertPodcastInfo(Context context, PodCastItem item) 
    {
    	ContentValues values = new ContentValues();
    	values.put("filename", item.fileName);
    	values.put("descrition", item.title);
    	values.put("language", item.broad_date);
    	values.put("imageurl", item.images);
		SqliteWrapper.insert(context, context.getContentResolver(), KBSWorldDatabaseSchema.Podcast.CONTENT_URI, values);
		
		// newest first, as getAllPodcastInfo orders the list
		mDownLoadInfoList.add(0, item);
		mPlayerService.setDownLoadInfoList(mDownLoadInfoList);
    }

    /**
     * Pruning runs before the reload. Each cached item whose file no longer exists loses its
     * database row, and then the cache is rebuilt from the provider by _id descending. For
     * example, if the cache holds a and b and b's file is gone, b's row is deleted and the reload
     * returns only a. Pruning uses the previous cache, so on the first call from the constructor
     * the list is empty, nothing is pruned, and rows for missing files survive until the next
     * call.
     */
    public ArrayList<PodCastItem> getAllPodcastInfo(Context context)
    {
    	File dataFile;
    	for(PodCastItem temp : mDownLoadInfoList)
    	{
    		dataFile = new File(KBSWorldApp.mDirPath + "/" + temp.fileName);
    		if(!dataFile.exists())
    		{
    			deletePodcastInfo(mContext, temp.fileName);
    		}
    	}
    	
    	mDownLoadInfoList.clear();
		Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), KBSWorldDatabaseSchema.Podcast.CONTENT_URI, null, null, null, "_id DESC");
		// A null cursor leaves the list already cleared, so callers get an empty list.
		if (cursor == null) return mDownLoadInfoList;
		try {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PodCastItem item = new PodCastItem();
		
					item.fileName = cursor.getString(cursor.getColumnIndex("filename"));
					item.title = cursor.getString(cursor.getColumnIndex("descrition"));
					item.broad_date = cursor.getString(cursor.getColumnIndex("language"));
					item.images = cursor.getString(cursor.getColumnIndex("imageurl"));
					mDownLoadInfoList.add(item);
				}
			}
		} finally {
			cursor.close();
		}
		
		return mDownLoadInfoList;
    }

    /**
     * Deletes only when the query finds a row, and the delete removes every row with that
     * filename. String.valueOf on a null String yields "null", so a null value matches only a row
     * literally named "null".
     */
    public static void deletePodcastInfo(Context context, String value) 
    {
		String where = "filename = ?";
		String[] whereArgs = new String[] { String.valueOf(value) };
		Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), KBSWorldDatabaseSchema.Podcast.CONTENT_URI, null, where, whereArgs, null);
		if (cursor == null) return;
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				SqliteWrapper.delete(context, context.getContentResolver(), KBSWorldDatabaseSchema.Podcast.CONTENT_URI, where, whereArgs);
			}
		} finally {
			cursor.close();
		}
    }
    
    // Scrap DB에 등록
    public void insertScrapInfo(Context context, ScrapInfo item) 
    {
    	deleteScrapInfo(context, item.mURL);
    	
    	ContentValues values = new ContentValues();
    	values.put("thumbnail", item.mThumbnailUrl);
    	values.put("title", item.mTitle);
    	values.put("url", item.mURL);
    	values.put("imageurl", item.mImageURL);
    	values.put("date", item.mDate);
		SqliteWrapper.insert(context, context.getContentResolver(), KBSWorldDatabaseSchema.Scrap.CONTENT_URI, values);
    }
    
    /**
     * Works like getAllPodcastInfo, without the file check: it clears and refills the same list by
     * _id descending and returns that list, empty if the cursor is null.
     */
    public ArrayList<ScrapInfo> getAllScrapInfo(Context context)
    {	
    	mScrapInfoList.clear();
		Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), KBSWorldDatabaseSchema.Scrap.CONTENT_URI, null, null, null, "_id DESC");
		if (cursor == null) return mScrapInfoList;
		try {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ScrapInfo item = new ScrapInfo();
		
					item.mThumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail"));
					item.mTitle = cursor.getString(cursor.getColumnIndex("title"));
					item.mURL = cursor.getString(cursor.getColumnIndex("url"));
					item.mImageURL = cursor.getString(cursor.getColumnIndex("imageurl"));
					item.mDate = cursor.getString(cursor.getColumnIndex("date"));
					mScrapInfoList.add(item);
				}
			}
		} finally {
			cursor.close();
		}
		
		return mScrapInfoList;
    }
    
    public static void deleteScrapInfo(Context context, String value) 
    {
		String where = "url = ?";
		String[] whereArgs = new String[] { String.valueOf(value) };
		Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), KBSWorldDatabaseSchema.Scrap.CONTENT_URI, null, where, whereArgs, null);
		if (cursor == null) return;
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				SqliteWrapper.delete(context, context.getContentResolver(), KBSWorldDatabaseSchema.Scrap.CONTENT_URI, where, whereArgs);
			}
		} finally {
			cursor.close();
		}
    }
    
    /**
     * The return value of the reload is ignored; the call only refreshes mScrapInfoList for later
     * readers.
     */
    public void deleteScrapInfoList(ArrayList<ScrapInfo> scrapList)
    {
    	for(ScrapInfo temp : scrapList)
    		deleteScrapInfo(mContext, temp.mURL);
    	getAllScrapInfo(mContext);
    }
    
    public void setAppManagerPlayerListener(AppManagerPlayerListener listener)
    {
    	mAppManagerPlayerListener = listener;
    }
    
    public void setAppManagerListener(AppManagerListener listener)
    {
    	mManagerListener = listener;
    }
    
    /**
     * This method and the two after it are pass-throughs to the AppManagerListener that do nothing
     * while no listener is set.
     */
    public void playSound(String fileName)
    {
    	if(mManagerListener!= null)
    		mManagerListener.onPlayPodcast(fileName);
    }
    
    public void playListen(String title, String author, String contentsName, String contentsId)
    {
    	if(mManagerListener!= null)
    		mManagerListener.onPlayListen(title, author, contentsName, contentsId);
    }
    
    public void sendEvent(int what)
    {
    	if(mManagerListener!= null)
    		mManagerListener.onEvent(what);
    }
    
    /**
     * A null stream means that log is not open; writeLog skips null streams and closeDataFile
     * nulls them all.
     */
    private static FileOutputStream mFos_Streaming;
	private static FileOutputStream mFos_AllMenu;
	private static FileOutputStream mFos_Notice;
	private static FileOutputStream mFos_Podcast;
	private static FileOutputStream mFos_PodcastCategory;
	private static FileOutputStream mFos_ChannelList;
    
    // 로그 수집을 위한 텍스트 파일 로드
    public boolean openDataFile()
	{
    	String dir = "kr.co.branetor.world";
		File dataFile,subFiles;
		dataFile = new File(Environment.getExternalStorageDirectory(),dir);
		if(!dataFile.exists())
		{
			// On this branch nothing is closed, so streams left open from an earlier call are
			// reused as they are. If mkdirs fails, opening the files throws and the method returns
			// false.
			dataFile.mkdirs();
		}else{
			// Streams still open from an earlier call are closed, so new ones open on the new files.
			closeDataFile();
			try{
				if(dataFile.isDirectory()){
					String smallFiles[] = dataFile.list();
					for(int i=0;i<smallFiles.length;i++){
						subFiles = new File(dataFile, smallFiles[i]);
						subFiles.delete();
					}
				}
			}catch(Exception e){
			}
		}

		long date_time = System.currentTimeMillis();
		Date date = new Date(date_time);
		SimpleDateFormat foramt = new SimpleDateFormat("MM_dd", Locale.KOREA);
	    String subPath = foramt.format(date);
	    
	    try
	    {
	    	// After the close in the else branch every stream is null, so all six files are opened
	    	// fresh there.
	    	if(mFos_Streaming == null)
	    		mFos_Streaming=  new FileOutputStream( new File( dataFile, "log_getStreaming_"+subPath+".txt" ),true);
			if(mFos_AllMenu == null)
				mFos_AllMenu=  new FileOutputStream( new File( dataFile, "log_getAllMenu_"+subPath+".txt" ),true);
			if(mFos_Notice == null)
				mFos_Notice=  new FileOutputStream( new File( dataFile, "log_getNotice_"+subPath+".txt" ),true);
			if(mFos_Podcast == null)
				mFos_Podcast=  new FileOutputStream( new File( dataFile, "log_getPodcast_"+subPath+".txt" ),true);
			if(mFos_PodcastCategory == null)
				mFos_PodcastCategory=  new FileOutputStream( new File( dataFile, "log_getPodcastCategory_"+subPath+".txt" ),true);
			if(mFos_ChannelList == null)
				mFos_ChannelList=  new FileOutputStream( new File( dataFile, "log_getChannelList_"+subPath+".txt" ),true);
	    }
	    catch (Exception e)
	    {
    		return false;
	    }
		
		return true;
	}

    /**
     * The streams are nulled after closing so that openDataFile reopens them and writeLog skips
     * them until then.
     */
    public void closeDataFile()
    {
    	closeDataFile(mFos_Streaming);
    	closeDataFile(mFos_AllMenu);
    	closeDataFile(mFos_Notice);
    	closeDataFile(mFos_Podcast);
    	closeDataFile(mFos_PodcastCategory);
    	closeDataFile(mFos_ChannelList);
    	mFos_Streaming = mFos_AllMenu = mFos_Notice = mFos_Podcast = mFos_PodcastCategory = mFos_ChannelList = null;
    }

	
	/**
	 * Flushes and then closes, ignoring IO errors. The field is not nulled here, so the
	 * no-argument version is the one that keeps the null-means-closed rule.
	 */
	public void closeDataFile(FileOutputStream fos)
    {
    	if(fos != null)
    	{
	    	try {
	    		fos.flush();
			} 
	    	catch (IOException e) 
	    	{
			}
	    	finally {
	    		try {
	    			fos.close();
				} catch (IOException e) {
				}
			}
    	}
    }
	/**
	 * Does nothing outside test mode. Otherwise each line goes to LogUtils and is then appended to
	 * the stream chosen by method. For example, writeLog("ok", "getNotice") appends "yyyy/MM/dd
	 * HH:mm:ss,ok" and two line separators to the notice file. An unknown method name or a closed
	 * stream yields only the LogUtils line, and write errors are swallowed.
	 */
	public void writeLog(String data, String method)
	{
		if(KBSWorldApp.mTestMode == false)
		{
			return;
		}
		else
		{
			long date_time = System.currentTimeMillis();

	    	Date date = new Date(date_time);
	    	
	    	SimpleDateFormat foramt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.KOREA);
		    String log = null;
		    
		    log = foramt.format(date) + "," + data + System.getProperty("line.separator") + System.getProperty("line.separator");
		    LogUtils.d("KBSWorld", log);
		    
			try {
				if("getStreaming".equals(method))
				{
					if(mFos_Streaming != null)
						mFos_Streaming.write(log.getBytes());
				}
				else if("getAllMenu".equals(method))
				{
					if(mFos_AllMenu != null)
						mFos_AllMenu.write(log.getBytes());
				}
				else if("getNotice".equals(method))
				{
					if(mFos_Notice != null)
						mFos_Notice.write(log.getBytes());
				}
				else if("getPodcast".equals(method))
				{
					if(mFos_Podcast != null)
						mFos_Podcast.write(log.getBytes());
				}
				else if("getPodcastCategory".equals(method))
				{
					if(mFos_PodcastCategory != null)
						mFos_PodcastCategory.write(log.getBytes());
				}
				else if("getChannelList".equals(method))
				{
					if(mFos_ChannelList != null)
						mFos_ChannelList.write(log.getBytes());
				}
				
			} catch (Exception e) {
			}

		}
	}
	
	public void showNotificationFromVideo()
	{
		// The background-play setting is refreshed before each notification change so the service
		// acts on the current preference. The service must be connected.
		mPlayerService.setBackGroundPlay(KBSWorldApp.getBackgroundPlay());
		mPlayerService.showNotificationFromVideo();
	}
	
	public void showNotification()
	{
		mPlayerService.setBackGroundPlay(KBSWorldApp.getBackgroundPlay());
		mPlayerService.showNotification();
	}
	
	public void clearNotification()
	{
		if(mPlayerService == null) // no service bound yet, so no notification to clear
			return;
		mPlayerService.setBackGroundPlay(KBSWorldApp.getBackgroundPlay());
		mPlayerService.clearNotification();
	}
	
	public void clearNotificationByExit()
	{
		// Unlike clearNotification there is no null check, so the service must be connected.
		mPlayerService.clearNotificationByExit();
	}
	
	public void agreeUsing3G()
	{
		// The local flag feeds getNetworkSettingValue, and the service copy keeps playback in
		// step.
		mAgreeUsing3G = true;
		mPlayerService.setAgreeUsing3G(true);
	}
	
	public void setUse3GLTEValue(boolean value)
	{
		mPlayerService.setUse3G_LTE(value);
	}
	
	public void setAppActivate() {
		mPlayerService.setAppActivate();
	}
	
	public void setNetWorkConnected()
	{
		mNetWorkConnected = true;
	}
	
	public boolean getNetWorkConnectValue()
	{
		return mNetWorkConnected;
	}
	
	public boolean isHLSVideoPlaying()
	{
		return mHLSVideoPlay;
	}

	/**
	 * Records the flag, tells the service and pauses through the player listener, so a player
	 * listener must be set and the service connected. It then clears the notification when HLS
	 * video starts or shows the video notification when it stops, and finally lets the UI toggle
	 * its empty layout.
	 */
	public void setHLSVideoPlaying(boolean playing)
	{
		mHLSVideoPlay = playing;
		mPlayerService.setHLSVideoPlaying(playing);
		mAppManagerPlayerListener.onPause();
		if(mHLSVideoPlay)
		{
			clearNotification();
		}
		else
		{	
			showNotificationFromVideo();
		}
		
		if(mManagerListener != null)
    		mManagerListener.onSetEmptypLayout(playing);
	}
	
	public int getNetworkSettingValue()
	{
		// A null NetworkInfo for a type counts as not connected. Wi-Fi is checked before any 3G
		// setting, so with both Wi-Fi and mobile connected the result is 0. With mobile only, 3G
		// allowed and no agreement yet, the result is 1.
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    
	    boolean is3g = mobile != null && mobile.isConnected();
	    boolean isWifi = wifi != null && wifi.isConnected();
	    if(!(is3g || isWifi)) {//(1) 3g, wifi 둘다 아닌 네트워크 상태 : 인터넷 접속이 불가능한 상태
	    	return 4;
	    }
	    else if(isWifi) {//(2) wifi 연결 상태
	    	return 0;
		}
	    else if(!KBSWorldApp.getUse3GLTEValue()){//(3) 3g를 사용 불허 할 경우
	    	return 3;
	    } 
	    else if(mAgreeUsing3G) {//(4) 3g 사용 동의 한 경우
	    	return 2;
	    }
	    else {
	    	return 1;//(5) 3g 사용 허용, 동의 전
	    }
	}
	
	/**
	 * Status 1 is ignored. Any other status sends event 35 unless 3G/LTE use is allowed and the
	 * user has agreed. For example, status 2 with use allowed but no agreement sends it, while
	 * status 0 with both set returns silently.
	 */
	public void notifyNetworkChange(int netWorkStatus)
	{
		if(netWorkStatus == 1) 
			return;
		
		if (KBSWorldApp.getUse3GLTEValue()) {
			if (mAgreeUsing3G) {
				return;
			}
		}
		
		sendEvent(35);
	}
}
