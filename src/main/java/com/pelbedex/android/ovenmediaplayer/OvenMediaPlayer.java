package com.pelbedex.android.ovenmediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * <ul>
 * <li>OvenMediaPlayer class can be used to control playback of streaming content.</li>
 * </ul>
 *
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class OvenMediaPlayer
{	
	/** @hide */ public int _dimsW;	/** @hide */ public int _dimsH;
	private static final String TAG = "OvenPlayerLib";
	// Shared by every instance. Each constructor resets it to false, and any instance's
	// init-complete event sets it true, so with several players it reflects the most recent of
	// those two steps.
	private static boolean initializeComplete = false;
	Context mContext = null;
	String classUuid  = "";
	
	/* Surface view reference */
	private SurfaceHolder mSurfaceHolder = null;
	String mUserAgent = OvenMediaPlayer.getDefaultUserAgent();
	PowerManager.WakeLock mWakeLock = null;
	//====audio====
	private OvenAudio mAudio = null;
	//====limit bandwidth====
	private int _limitBandwidthMin = -1;
	// -1 in both limits is the value set at creation.
	private int _limitBandwidthMax = -1;
	//==============
	private int _cacheDomain = 0;//0:Internal 1:External 2:Custom
	private boolean _cacheEnable = false;
	private String _cacheCustomDir = "";
	private long _cacheSizeMax = 10000000;
	
	//callbacks
	private final EventHander mHandler = new EventHander(this);
	/** @hide */
	private static class EventHander extends Handler 
	{
		/**
		 * A weak reference, so messages still queued do not keep a released player reachable.
		 */
		private final WeakReference<OvenMediaPlayer> mRefCore;
		/**
		 * Handler's no-argument constructor binds to the Looper of the thread constructing the
		 * player. All posted callbacks then run on that thread, and constructing on a thread
		 * without a Looper throws.
		 */
		public EventHander(OvenMediaPlayer core) 
		{
			mRefCore = new WeakReference<OvenMediaPlayer>(core);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			// Null once the player has been collected; the message is then dropped without effect.
			OvenMediaPlayer thiz = mRefCore.get();
		    if (thiz != null)
		    {
		    	// what is the event code passed through unchanged from cbEvent or one of the cb*
		    	// posters. Codes not listed here are ignored.
		    	switch(msg.what)
		    	{
		    	case 10000:	{ thiz.onInitComplete(); }break;//core initialized
		    	case 100:	{ thiz.onPrepared(true); }break;//prepared
		    	case 101:	{ thiz.onPrepared(false); }break;//prepare failed
		    	case 105:	{ thiz.onSeekComplete(); }break;//seek completed
		    	case 200:	{ thiz.onCompletion(); }break;//playback completed
		    	case 110:	{ thiz.onBuffering(msg.arg1); }break;//buffering
		    	
		    	case 2002://timed metadata
		    		// Only sendTimedMetadata and cbTimedMeta post 2002, and both attach an
		    		// OvenTimedMetadata. Any other obj type under this code would fail the cast.
		    		OvenTimedMetadata meta = (OvenTimedMetadata)msg.obj;
		    		thiz.onTimedMetadateUpdate(meta.getKey(), meta.getValue());
		    		break;
		    	
		    	case 2001://video size changed
		    		{
		    			Log.i(TAG, String.format("[JNI Callback] ID: %d, onDisplayChange(%d/%d)", msg.what, msg.arg1, msg.arg2));
		    			thiz.onDisplayChange(msg.arg1, msg.arg2);
		    		}break;
		    	case 2000:	{ thiz.onLog(msg.arg2, (String)msg.obj); }break;//log
		    	// Both error codes reach onError. arg1 is passed as the event and arg2 as the
		    	// code.
		    	case 1000:
		    	case 1001:	{ thiz.onError(msg.arg1, msg.arg2, (String)msg.obj); }break;//errors
		    	}
		    }
		}
	}
	
	public OvenLibInitComplete cbInitComplete = null;
	public OvenLibError cbError = null;
	public OvenLibPrepared cbPrepared = null;
	public OvenLibCompletion cbCompletion = null;
	public OvenLibBuffering cbBuffering = null;
	public OvenLibSeekComplete cbSeekComplete = null;
	public OvenLibLog cbLog = null;
	public OvenLibAudioPcmCallback cbAudioPcmCallback = null;
	public OvenTimedMetadataUpdated cbTimedMetaUpdate = null;
	public OvenDisplayChange cbDisplayChange = null;

	/* player status */
	public static final int OVEN_STATUS_STOP = 0;	
	public static final int OVEN_STATUS_PREPARING = 1;//preparing
	public static final int OVEN_STATUS_PREPARED = 2;//prepared		
	/** @hide */public static final int OVEN_STATUS_PREPARED_FAILED = 3;//prepare failed		
	public static final int OVEN_STATUS_PLAY = 4;//play		
	/** @hide */public static final int OVEN_STATUS_PAUSE = 5;//pause							
	/** @hide */public static final int OVEN_STATUS_BUFFERING = 6;//buffering
	/** @hide */public static final int OVEN_STATUS_PBCOMPLETE = 7;//completion
	/** @hide */public static final int OVEN_STATUS_INITIALIZE = -1;//initialize
	/** @hide */public static final int OVEN_STATUS_IDLE = -2;//idle
	
	private float mPlaybackSpeed = 1.0f;
	private String mDataSourceUri = "";
	private int mStartPosition = 0;
	private boolean mAllowBackgroundTask = false;
	private boolean mScreenOnWhilePlaying = false;
	private boolean mScreenOnWhilePlayingCurr = false;
	
	//vast callback
	public OvenVASTEvent cbVastEvent = null;
	private OvenVASTPluginsAbstract mVast = null;
	private ViewGroup mAdsUiContainer = null;
	
	/**
	 * <p>OvenMediaPlayer 객체를 생성한다.</p>
	 * 
	 * @param context 생성에 사용되는 context
	 */
	public OvenMediaPlayer(Context context)
	{
		/* Create Instance */
		OvenMediaPlayerCreate(context);
	}
	
    @Override
    protected void finalize() throws Throwable 
    {
        Log.e(TAG, String.format("%s:%s", classUuid, "finalize"));
        super.finalize();
    }
    
    // Order matters. The library must be loaded before any native call, and system info is sent
    // before nativeInit. If loading throws, the method returns early: nativeInit and auth never
    // run, mAudio stays null and no init-complete event arrives.
    private void OvenMediaPlayerCreate(Context context)
    {
        mContext = context;
        classUuid = OvenUtil.getUuid();
        OvenMediaPlayer.initializeComplete = false;
        _limitBandwidthMin = -1;
        _limitBandwidthMax = -1;
		//========================
		Resources resources = mContext.getResources();
        // getIdentifier returns 0 when the host app has no string resource named app_name, and
        // getText(0) then throws Resources.NotFoundException. The app must define that resource.
        int labelRes = resources.getIdentifier("app_name", "string", mContext.getPackageName());
        String appName = (String)resources.getText(labelRes);
        String appPackage = mContext.getPackageName();
        //========================
        final int processorCount = Runtime.getRuntime().availableProcessors();
        
        // Recomputed from Build during creation, replacing the field initializer's value before it
        // is logged and sent natively.
        mUserAgent = OvenMediaPlayer.getDefaultUserAgent();//then set
        
        Log.i(TAG, String.format(""));
        Log.i(TAG, String.format("===[OvenPlayer for Android SDK 3.0] ========================================"));
        Log.i(TAG, String.format("Guid : %s", classUuid));
        Log.i(TAG, String.format("Application : %s", appName));
        Log.i(TAG, String.format("Package : %s", appPackage));
        Log.i(TAG, String.format("OS Version : SDK %d/%s/%s", Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.VERSION.CODENAME));
        Log.i(TAG, String.format("Board : %s",Build.BOARD.toLowerCase()));
        Log.i(TAG, String.format("Manufacturer : %s", Build.MANUFACTURER));
        Log.i(TAG, String.format("Model: %s", Build.MODEL));
        Log.i(TAG, String.format("Product : %s", Build.PRODUCT));
        Log.i(TAG, String.format("LibDir : %s", mContext.getApplicationInfo().nativeLibraryDir));
        Log.i(TAG, String.format("UserAgent: %s", mUserAgent));
        Log.i(TAG, String.format("Processor Count : %d", processorCount));
        Log.i(TAG, String.format("==========================================================================="));
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        try
        {
        	(new OvenLibLoadLibrary(context)).loadLib();
        }
        catch(Exception exception)
        {
        	Log.e(TAG, "failed load library");
        	return;
        }
        //----------------------------
        nativeSetSystemInfo(
        		Build.VERSION.SDK_INT,
        		Build.VERSION.RELEASE,
        		Build.MANUFACTURER,
        		Build.MODEL,
        		Build.PRODUCT,
        		Build.BOARD.toLowerCase(),
        		mContext.getApplicationInfo().nativeLibraryDir,
        		Environment.getExternalStorageDirectory().getAbsolutePath(),
        		mUserAgent,
        		appPackage,
        		processorCount);
        //----------------------------
        nativeInit(getClassUuid());
        //----------------------------
        //audio
        this.mAudio = new OvenAudio(this);
        this.mAudio.run();
		//auth
        this.nativeAuth(appName, appPackage);
    }
    /**
     * <p>재생 중인 콘텐츠를 렌더링할 surface를 지정한다.</p>
     * <p>초기화가 완료되지 않았거나 NULL값이 전달되면 오류 로그만 남긴다.</p>
     * 
     * @param surface 비디오가 렌더링 될 surface
     * 
     */
    public void setSurface(Surface surface)
    {
        if(surface != null)
        {
            // Unlike setDisplay, this path refuses to bind until the static init flag is set.
            if(this.isInitalized() == true)
            {
    		    Log.d(TAG, "[SURFACE] setSurface(Surface): " + surface);	    			
    			setDisplaySurface(this.getClassUuid(), surface);
            }
            else
            {
            	Log.e(TAG, "[SURFACE] setSurface failed. not initalized ");
            }
        }
        else
        {
        	Log.e(TAG, "[SURFACE] invalid parameters. " + "setSurface is null.");
        }            
    }
	
    /**
     * <p>동영상 프레임 출력을 위한 SurfaceHolder를 설정한다.</p>
     * <p>이전 holder와 다른 holder가 전달되면 이전 holder의 keep screen on은 해제된다.</p>
     * <p>NULL값이 전달되면 오류 로그만 남긴다.</p>
     * <p>현재 지정된 holder는 getDisplayHolder( )로 다시 획득할 수 있다.</p>
     * 
     * @param sh 비디오가 렌더링 될 surface holder
     * 
     */
    public void setDisplay(SurfaceHolder sh) 
    {
        //removed holder
        if(mSurfaceHolder != null && mSurfaceHolder != sh)
        {	
        	// The replaced holder would otherwise keep the screen on after it is no longer in use.
        	mSurfaceHolder.setKeepScreenOn(false);
        }
        
        //new holder
        if(sh != null)
        {
            mSurfaceHolder = sh;
            // A holder whose surface is not yet created is still stored, and keep-screen is still
            // updated below. Only the native binding is skipped.
            if(( mSurfaceHolder!=null) && (mSurfaceHolder.getSurface()!=null))
            {
        	    setDisplaySurface(getClassUuid(), mSurfaceHolder.getSurface());
            }
            else
            {
                Log.e(TAG, "[SURFACE] invalid parameters. " + "setDisplay(Surface) is null.");
            }
        }
        else
        {
        	Log.e(TAG, "[SURFACE] invalid parameters. " + "setDisplay(Holder) is null.");
    		return;
        }
        //change keep screen on
		if(this.mScreenOnWhilePlaying == true)
			this.updateSurfaceScreenOn(true);
		else
			this.updateSurfaceScreenOff(true);
    }
    
    /**
     * <p>화면 출력을 위해 설정된 SurfaceHolder정보를 획득한다.</p>
     * 
     * @return 설정된 surface holder
     * @see Surface
     * 
     */
    public SurfaceHolder getDisplayHolder()
    {
        return mSurfaceHolder;
    }

    /**
     * <p>설정된 SurfaceHolder의 surface를 획득한다.</p>
     * @return surface, holder가 없으면 null
     * 
     */
    public Surface getSurface()
    {
        if(mSurfaceHolder==null)
        {
            Log.e(TAG, "[SURFACE] getSurface is null");
            return null;
        }
        else
        {
            Log.i(TAG, "[SURFACE] getSurface" + mSurfaceHolder.getSurface());
            return mSurfaceHolder.getSurface();
        }
    }
    
    
    /**
     * <p>핸들의 값을 NULL로 변경하고 네이티브 영역의 출력 surface를 해제한다.</p>
     * 
     */
    public void clearDisplay()
    {
		// Must run before the holder is nulled, because updateSurfaceScreenOff does nothing
		// without a holder.
		if(mSurfaceHolder!=null)
			updateSurfaceScreenOff(true);
		
		mSurfaceHolder = null;
		
		clearDisplaySurface(this.getClassUuid());
    }
    
    /**
     * 초기화 완료 이벤트가 수신되었는지 반환한다.
     * 
     * @return 초기화 완료 여부
     */
    public boolean isInitalized()
    {
    	return OvenMediaPlayer.initializeComplete;
    }
    
    /**
     * <p>Class의 고유 키값을 반환한다.</p>
     * 
     * @return classUuid
     */
    public String getClassUuid()
    {
    	return classUuid;
    }

    /**
     * <p>데이터 소스를 설정한다.</p>
     * <p>file scheme인 경우 URL 디코딩된 경로를 사용한다.</p>
     <pre>
     <code>
     * filePath = http(s)://[ID:PW@]IPAddr[:Port]/FilePath/FileNameWithExtension?params
     * filePath = rtsp://[ID:PW@]IPAddr[:Port]/FilePath?params
     * filePath = file://[SchemePath]FileNameWithFullPath
     * filePath = http(s)://user:password@203.0.113.10:1935/Live/vod
     * filePath = file:///mnt/sdcard/sdmiddle.mp4
     </code>
     </pre>
     * 
     * @param filePath 플레이에 사용되는 url 주소 또는 파일 경로
     * @return 네이티브 설정이 성공하면 true
     * 
     */
    
    @SuppressLint("DefaultLocale")
	public boolean setDataSource(String filePath)
    {
 		// Null or empty input returns false without any native call and leaves the previous source
 		// in place.
 		if( (filePath!=null) && (!filePath.equals("")) )
  		{
 			try
			{
				java.net.URI uri = new URI(filePath);
				String scheme = uri.getScheme();
				if(scheme!=null)
				{
					if(scheme.contains("file") || scheme.toLowerCase().contains("file"))
   						this.mDataSourceUri = URLDecoder.decode(filePath, "UTF-8");
   					else
   						this.mDataSourceUri = filePath;
				}
  				else
  				{
			        this.mDataSourceUri = filePath;
  				}
			}
			catch (URISyntaxException e)
			{
				Log.e(TAG, "URISyntaxException:" + e.toString());
		        this.mDataSourceUri = filePath;
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(TAG, "UnsupportedEncodingException:" + e.toString());
				return false;
			}
  			
  			// Command 1 sends the source together with the pending start position; the native
  			// layer returns 0 on success.
  			return (nativeCommand(getClassUuid(), 1, mStartPosition, this.mDataSourceUri) == 0) ? true: false;
  		}
 		return false;
    }
    
    /**
     * 설정된 재생 파라미터를 반환한다.
     * 
     * @return 설정된 컨텐츠 정보
     * @see #setDataSource(String)
     * 
     */
    public String getDataSource()
    {
        return this.mDataSourceUri;
    }
    
    /**
     * 컨텐츠 재생 시작 위치 정보를 설정한다.
     * @param miliseconds 시작 위치
     * @see #prepare
     * 
     */
    public void setStartPosition(int miliseconds) 
    {
   		mStartPosition = miliseconds;
    }
    
    /**
     * 설정된 재생 시작 위치를 반환한다.
     * @return 시작 위치
     * @see #setStartPosition
     * 
     */
    public int getStartPosition() 
    {
    	return mStartPosition;
    }
    
    
    /**
     * 재생을 준비한다.
     * <p>VAST 플러그인이 설정되어 있으면 플러그인의 Prepare를 호출한다.</p>
     * 
     * return true to start prepare
     * @see #setStartPosition
     * 
     */
    public boolean prepare() 
    {
    	// When a VAST plugin is set, prepare is delegated to it entirely and this call returns its
    	// result.
    	if(this.mVast!=null)
    		return this.mVast.Prepare();
    	else
    		return this.prepareInternal();
    }
    
    /** @hide */
    public boolean prepareInternal()
    {
   		if( (mDataSourceUri==null) || (mDataSourceUri.equals("")) )
			return false;
   		
   		// The native return value is not checked. true only means the request was sent, and the
   		// outcome arrives later through onPrepared (event 100 or 101).
   		nativeCommand(getClassUuid(), 10, mStartPosition, mDataSourceUri);
   		// The start position and speed apply to one prepare only. Call setStartPosition again
   		// before each prepare that needs one.
   		mStartPosition = 0;
   		mPlaybackSpeed = 1.0f;
   		return true;
    }
    /**
     * 플레이어 상태를 리셋한다.
     * @see #setDataSource(String)
     *
     */
    public void reset()
    {
    	nativeCommand(getClassUuid(), 200, 0, null);
    }
    
    /**
     * 콘텐츠 재생을 시작한다.
     * return true to start playback
     * 
     */
    public boolean start()
    {
		// Keep-screen is applied before the native play command, based on mScreenOnWhilePlaying.
		updateSurfaceScreenOn(true);
        nativeCommand(this.getClassUuid(), 2, 0, null);
        if(mVast!=null)
        	mVast.onPlay();
        return true;
    }
    
    /**
     * 재생 중인 컨텐츠를 일시 멈춤한다.
     * 
     */
    public void pause() 
    {
    	updateSurfaceScreenOff(true);
    	nativeCommand(this.getClassUuid(), 3, 0, null);
    }
    
    /**
     * 재생 중인 컨텐츠를 중지한다. VAST 플러그인이 설정되어 있으면 함께 리셋한다.
     * 
     */
    public void stop() 
    {
		// The core is stopped first, then the VAST plugin is reset.
		stopInternal();
        if(mVast!=null)
        	mVast.Reset();
    }
    
    /** @hide */
    public void stopInternal()
    {
    	updateSurfaceScreenOff(true);
    	nativeCommand(this.getClassUuid(), 4, 0, null);
    }
    
    /** @hide */
    public void stopAsync()
    {
    	// Same keep-screen handling as stopInternal, but it sends command 35 instead of 4.
    	updateSurfaceScreenOff(true);
    	nativeCommand(this.getClassUuid(), 35, 0, null);
    }
   
    /**
     * 재생 중인 미디어 스트림의 전체 길이를 반환한다.
     * 
     * @return media total time
     * 
     */
    public int getDuration() 
    {
    	return nativeCommand(this.getClassUuid(), 13, 0, null);
    }
    
    /**
     * 재생 중인 미디어의 최대 길이를 설정한다.
     * 
     */
    public void SetMaxDuration(int time) 
    {
    	nativeCommand(this.getClassUuid(), 25, time, null);
    }
    
    /**
     * 현재의 재생 타임을 반환한다.
     * 
     * @return current play time
     * 
     */
    public int getCurrentPosition() 
    {
        return nativeCommand(this.getClassUuid(), 14, 0, null);
    }
    
    /**
     * 지정된 시간으로 이동한다.
     * @param ms millisecond to seeking
     * 
     */
    public void seekTo(int ms) 
    {
        nativeCommand(this.getClassUuid(), 5, ms, null);
    }
    
    /**
     * 볼륨 값을 설정한다. 네이티브에는 100배한 정수값으로 전달된다.
     * @param gain volume gain
     * 
     */
    public void setVolume(float gain)
    {
    	// The gain is sent as a truncated percentage. For example, 0.555 becomes 55, and getVolume
    	// then reports 0.55.
    	int _volume = (int)(gain * 100);
		nativeCommand(this.getClassUuid(), 30, _volume, null);
    }
    
    /**
     * 볼륨 gain 값을 반환한다.
     * @return current volume ratio 
     * 
     */
    public float getVolume()
    {
    	// Inverse of setVolume: the native percentage divided by 100.
    	return ((float)nativeCommand(this.getClassUuid(), 31, 0, null) / 100);
    }
    
    /**
     * 지정된 index의 스트림 정보를 반환한다.
     * @see #switchStreamByIndex(int)
     * 
     */
    /** @hide */
    public int getStreamInfo(int index)
    {
    	return nativeCommand(this.getClassUuid(), 6, index, null);
    }
    
    /**
     * 지정된 index의 스트림으로 전환한다.
     * @return ErrorCode
     * @see #getStreamInfo(int)
     * 
     */
    public int switchStreamByIndex(int index)
    {
    	return nativeCommand(this.getClassUuid(), 22, index, null);
    }
    
    /**
     * 백그라운드 task 허용 여부를 설정한다.
     * @param enable
     * 
     */
    public void setAllowBackgroundTask(boolean enable)
    {
    	this.mAllowBackgroundTask = enable;
    }
    
    /**
     * 백그라운드 task 허용 설정값을 반환한다.
     * @return current task setting value
     * 
     */
    public boolean getAllowBackgoundTask()
    {
    	return this.mAllowBackgroundTask;
    }
    
    /**
     * 오디오 세션 값을 반환한다.
     * 
     * @return Session값, 오디오 객체가 없는 경우 -1 반환
     * 
     */
    public int getAudioSessionId()
    {
    	// -1 when no audio object exists, either because library loading failed or after release.
    	if(mAudio!=null)
    	{
            return mAudio.getAudioSessionId();
    	}
    	else
    	{
    		return (-1);
    	}
    }
    
    /**
     * 미디어플레이어 객체의 자원을 release처리한다.
     * 
     */
    public void release() 
    {
        this.onDestroy();
    }
    
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Extended Methods, ext
     * ============================================================================================================
     */
    /** @hide */
    public int getMediaType()
    {
    	return nativeCommand(getClassUuid(), 16, 0, null);
    }
    /** @hide */
    public int getStreamType()
    {
    	return nativeCommand(getClassUuid(), 17, 0, null);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 비디오 프레임의 너비를 반환한다.
     * @return video width
     * @see #getVideoHeight()
     * 
     */
    public int getVideoWidth()
    {
    	return nativeCommand(getClassUuid(), 23, 0, null);
    }
    
    
    /**
     * 비디오 프레임의 높이를 반환한다.
     * @return video height
     * @see #getVideoWidth()
     * 
     */
    public int getVideoHeight()
    {
    	return nativeCommand(getClassUuid(), 24, 0, null);
    }
    
    /**
     * 코어의 현재 상태를 반환한다.
     * @return core status
     * 
     */
    public int getCoreStatus()
    {
    	return this.nativeCommand(this.getClassUuid(), 100, 0, null);
    }
    
    /**
     * 화면 모드를 설정한다.
     * 
     */
    public void setScreenMode(int mode)
    {
		nativeCommand(this.getClassUuid(), 8, mode, null);
    }
    
    /**
     * 재생 속도를 설정한다.
     * 0.25f ~ 4.0f 범위로 제한되며 소수점 셋째 자리 아래는 버린다.
     * @param ratio rendering speed
     * @see #getSpeed
     * 
     */
    public void setSpeed(float ratio)
    {
        // Clamped to 0.25–4.0 first, so 5.0 is sent as 4.0.
        if(ratio>4.0f)
        	ratio = 4.0f;
        else if(ratio<0.25f)
        	ratio = 0.25f;
        
        // Floors to thousandths. For example, 1.23456 becomes 1234, which is sent natively, while
        // 1.234 is stored for getSpeed.
        float fRatio = (float)Math.floor(ratio*1000);
        
		mPlaybackSpeed = fRatio/1000;
        nativeCommand(this.getClassUuid(), 9, (int)fRatio, null);
    }
    
    /**
     * 현재 설정된 재생 속도값을 반환한다.
     * @return current speed
     * @see #setSpeed(float)
     * 
     */
    public float getSpeed()
    {
		return mPlaybackSpeed;
    }
    
      /**
     * 현재 미디어 재생이 진행 중인지 판별하여 결과를 반환한다.
     * 내부 상태가 OVEN_STATUS_PLAY 또는 OVEN_STATUS_BUFFERING 인 경우 true 반환한다.
     * @return true if playback
   	 * 
   	 */
    public boolean isPlaying()
    {
    	boolean isPlaying = false;
    	
    	// Uses the same status command as getStatus. Only PLAY (4) and BUFFERING (6) count as
    	// playing; PAUSE and PREPARED do not.
    	switch(this.nativeCommand(this.getClassUuid(), 15, 0, null))
    	{
    		case OvenMediaPlayer.OVEN_STATUS_PLAY:
    		case OvenMediaPlayer.OVEN_STATUS_BUFFERING:
    			isPlaying = true;
    			break;
    		default:
    			isPlaying = false;
    			break;
    	}
    	return isPlaying;
    }
    
    /**
     * 현재 플레이어의 상태를 반환
     * @return player status
     * 
     */
    public int getStatus()
    {
   		return this.nativeCommand(getClassUuid(), 15, 0, null);
    }
    
    /** @hide */
    @Deprecated
    public void setBufferSizeMin(int sec)
    {
   		nativeCommand(getClassUuid(), 28, sec, null);
    }
    
    /** @hide */
    @Deprecated
    public int getBufferSizeMin()
    {
   		return nativeCommand(getClassUuid(), 29, 0, null);
    }
    
    /** @hide */
    @Deprecated
    public void setBufferSizeMax(int sec)
    {
   		nativeCommand(getClassUuid(), 18, sec, null);
    }    

    /** @hide */
    @Deprecated
    public int getBufferSizeMax()
    {
   		return nativeCommand(getClassUuid(), 19, 0, null);
    }
    
    /** @hide */
    @Deprecated
    public int getBufferSizeCurr()
    {
   		return nativeCommand(getClassUuid(), 20, 0, null);
    }
    
    /**
     * 패킷 버퍼의 모드, 최소값, 최대값을 설정한다.
     * @param packetBuffer
     * @see #getSourcePacketBuffer
     * 
     */
	public void setSourcePacketBuffer(OvenSourcePakcetBuffer packetBuffer)
	{
		// Mode, then minimum, then maximum. These use the same commands (28 and 18) as the
		// deprecated setBufferSizeMin and setBufferSizeMax.
		nativeCommand(getClassUuid(), 26, packetBuffer.getMode(), null);
		nativeCommand(getClassUuid(), 28, packetBuffer.getMinimum(), null);
		nativeCommand(getClassUuid(), 18, packetBuffer.getMaximum(), null);
    }
	
    /**
     * 패킷 버퍼의 모드, 최소값, 최대값, 현재값을 반환한다.
     * @return OvenSourcePakcetBuffer data object
     * @see #setSourcePacketBuffer
     * 
     */
    public OvenSourcePakcetBuffer getSourcePacketBuffer()
    {
    	OvenSourcePakcetBuffer packetBuffer = new OvenSourcePakcetBuffer();
    	
    	int mode = nativeCommand(getClassUuid(), 27, 0, null);
    	int minimum = nativeCommand(getClassUuid(), 29, 0, null);
    	int maximum = nativeCommand(getClassUuid(), 19, 0, null);
    	// Command 20's arg selects which current value is read. Each reading is stored under the
    	// same index through setCurrent.
    	int currdata = nativeCommand(getClassUuid(), 20, 1, null);
    	int currtime = nativeCommand(getClassUuid(), 20, 0, null);
    	
    	packetBuffer.setMode(mode);
    	packetBuffer.setMinimum(minimum);
    	packetBuffer.setMaximum(maximum);
    	packetBuffer.setCurrent(1, currdata);
    	packetBuffer.setCurrent(0, currtime);
    	
    	return packetBuffer;
    }
    
    /** @hide */
    public int getBitrate()
    {
    	return this.nativeCommand(getClassUuid(), 50, 0, null);
    }
    
    /** @hide */
    public float getCpuUsage()
    {
    	return OvenUtil.getCpuUsage();
    }
    
    /** @hide */
    public void setSystemLogDisable(boolean disable)
    {
    	// Command 99 takes 1 to disable and 0 to enable logging. This setter takes "disable", so
    	// its mapping is inverted relative to the two below.
    	this.nativeCommand(this.getClassUuid(), 99, (disable==true)? 1: 0, null);
    }
    /** @hide */
    public void setSystemLogEnable(boolean enable)
    {
    	this.nativeCommand(this.getClassUuid(), 99, (enable)? 0: 1, null);
    }
    /** @hide */
    public void setLogEnable(boolean enable)
    {
    	this.nativeCommand(this.getClassUuid(), 99,  (enable)?  0 : 1, null);
    }
    
    /** @hide */
    public void setScreenOnWhilePlaying(boolean screenOn)
    {
		// Only records the preference. It takes effect at the next start, setDisplay or
		// seek-complete.
		if(mScreenOnWhilePlaying != screenOn)
		{
			mScreenOnWhilePlaying = screenOn;
		}
    }
    
    /** @hide */
	private void updateSurfaceScreenOn(boolean instantAction)
	{
		// With instantAction true, the stored preference is applied to the holder immediately.
		// With false, the holder is only touched when the preference is off.
		// mScreenOnWhilePlayingCurr tracks the value last applied.
		try
		{
			if(mSurfaceHolder!=null)
			{
			    if(instantAction==true)
			    {
			    	mSurfaceHolder.setKeepScreenOn(this.mScreenOnWhilePlaying);
					mScreenOnWhilePlayingCurr = mScreenOnWhilePlaying;
			    }
			    else
			    {
			    	if(mScreenOnWhilePlaying == false)
			    	{
						mSurfaceHolder.setKeepScreenOn(this.mScreenOnWhilePlaying);
						mScreenOnWhilePlayingCurr = mScreenOnWhilePlaying;
			    	}
			    }
			}
		}
		catch (Exception err)
		{
			// Exceptions from the holder are swallowed and logged, so a failing holder never
			// interrupts playback commands.
			Log.e("OvenPlayerApp", "Acquire Waunlock Exeception");
		}
	}
	
	/** @hide */
	private void updateSurfaceScreenOff(boolean instantAction)
	{
		// With instantAction false, the holder is only touched when keep-screen was last applied
		// as on.
		try
		{
			if(mSurfaceHolder!=null)
			{
			    if(instantAction==true)
			    {
					mSurfaceHolder.setKeepScreenOn(false);
					mScreenOnWhilePlayingCurr = false;
			    }
			    else
			    {
			    	if(mScreenOnWhilePlayingCurr == true)
			    	{
						mSurfaceHolder.setKeepScreenOn(false);
						mScreenOnWhilePlayingCurr = false;
			    	}
			    }
			}
		}
		catch (Exception err)
		{
			Log.e("OvenPlayerApp", "Acquire Wakeunlock Exeception");
		}
	}
    

    /** @hide */
	public void setUseHardwareCodecAudio(boolean enable)
	{
		nativeSetUseHardwareCodec(getClassUuid(), 1, enable);
	}
	/** @hide */
	public void setUseHardwareCodecVideo(boolean enable)
	{
		nativeSetUseHardwareCodec(getClassUuid(), 0, enable);
	}

    /** @hide */
	public void setNatvieLogEnable(boolean enable)
	{
		nativeSetFFmpegLogEnable(enable);
	}
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /** @hide */
	public void setSurfaceFixedSize(int w, int h)
	{
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//for cache
	/** @hide */
	public void setCacheDomain(int nDomain)
	{
		_cacheDomain = nDomain;
	}
	/** @hide */
	public int getCacheDomain()
	{
		return _cacheDomain;
	}
	/** @hide */
	public void setCacheDir(String dir)
	{
		_cacheCustomDir = dir;
	}
	/** @hide */
	public String getCacheDir()
	{
		// 0 is internal, 1 is external and 2 is custom, matching _cacheDomain. Any other domain
		// yields null. The path is rebuilt on every call from the context's current cache
		// directory.
		if(_cacheDomain==0)//internal
		{
			return String.format("%s/%s", mContext.getCacheDir().toString(), "_oven_cache_");
		}
		else if(_cacheDomain==1)//external
		{
			return String.format("%s/%s", mContext.getExternalCacheDir().toString(), "_oven_cache_");
		}
		else if(_cacheDomain==2)//custom
		{
			return _cacheCustomDir;
		}
		
		return null;
	}
	/** @hide */
	public long getCacheUsage()
	{
		// Internal and external measure the whole cache directory, not just the _oven_cache_
		// subfolder that getCacheDir names. An unknown domain reports 0.
		long size = 0;
		
		if(_cacheDomain==0)//internal
		{
			size = OvenUtil.getFolderSize(mContext.getCacheDir());
			Log.d(TAG, String.format("Internal Cache Dir : %s,  size : %d", mContext.getCacheDir(), size));
		}
		else if(_cacheDomain==1)//external
		{
			size = OvenUtil.getFolderSize(mContext.getExternalCacheDir());
			Log.d(TAG, String.format("Get External Cache Dir : %s, size : %d", mContext.getExternalCacheDir(), size));
		}
		else if(_cacheDomain==2)//custom
		{
			size = OvenUtil.getFolderSize(new File(_cacheCustomDir));
			Log.d(TAG, String.format("Get Custom Cache Dir : %s, size : %d", _cacheCustomDir, size));
		}
		return size;
	}
	/** @hide */
	public void setCacheSizeMax(long maxSize)
	{
		_cacheSizeMax = maxSize;
	}
	/** @hide */
	public long getCacheSizeMax()
	{
		return _cacheSizeMax;
	}
	/** @hide */
	public void setCacheEnable(boolean enable)
	{
		_cacheEnable = enable;
		_cacheEnable = false;//cache is always disabled
	}
	/** @hide */
	public boolean getCacheEnable()
	{
		return _cacheEnable;
	}

	public void setLimitBandwidth(int min, int max)
	{
		// These values are only stored in the fields.
		_limitBandwidthMin = min;
		_limitBandwidthMax = max;
	}
	

	
	
	
	
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 네이티브 모듈의 초기화 완료 이벤트를 수신하기 위한 리스너를 등록한다.
     * 
     * @param listener 등록할 리스너
     * 
     */
  	public void setInitCompleteListener(OvenLibInitComplete listener)
  	{
  		this.cbInitComplete = listener;
  	}
    
    /**
     * 초기화 콜백을 핸들링하기 위한 내부 콜백 메쏘드
     */
  	/** @hide */
	public void onInitComplete()
	{
		// Sets the shared static flag, which every instance's isInitalized then reports as true.
		OvenMediaPlayer.initializeComplete = true;
		//
		if(this.cbInitComplete!=null)
			this.cbInitComplete.onInitComplete(this);
	}
   /**
     * 네이티브 계층에서 발생한 오류를 수신하기 위한 리스너를 등록한다.
	 * @hide
     * 
     */
  	public void setOnErrorListener(OvenErrorListener whatError)
  	{
  		this.cbError = whatError;
  	}
  	
    /**
     * CoreError 콜백을 핸들링하기 위한 내부 콜백 메쏘드
     * 
     */
	/* @hide */
	public void onError(int whatEvent, int whatCode, String whatMsg)
	{
		if(this.cbError!=null)
			this.cbError.onError(this, whatEvent, whatCode, whatMsg);
	}
    /**
     * 재생 준비 결과를 수신하기 위한 리스너를 등록한다.
     * 
     */
  	public void setOnPreparedListener(OvenLibPrepared onPrepared)
  	{
  		this.cbPrepared = onPrepared;
  	}
  	
    /**
     * onPrepared 콜백을 핸들링하기 위한 내부 콜백 메쏘드
     * 
     */
    /** @hide */
  	public void onPrepared(boolean bPrepared)
  	{
		if(this.cbPrepared!=null)
			this.cbPrepared.onPrepared(this, bPrepared);
  	}
        
    /**
     * 미디어 스트림의 재생 완료를 수신하기 위한 리스너를 등록한다.
     * 
     */
    public void setOnCompletionListener(OvenLibCompletion listener)
    {
    	this.cbCompletion = listener;
    }
  	
    public void onCompletion() 
    {
		// While an ad is displayed, completion belongs to the ad. The plugin is notified and the
		// content completion listener is not called.
		if(mVast!=null)
		{
			if(mVast.IsAdDisplayed())
			{
				mVast.onComplete();
				return;
			}
			else
			{
				mVast.onComplete();
			}
		}
		
		if(this.cbCompletion!=null)
		{
			// Keep-screen is released here only when a completion listener is registered.
			this.updateSurfaceScreenOff(true);
			this.cbCompletion.onCompletion(this);
		}
	}
    
    /**
     * 버퍼링 정보를 수신하기 위한 리스너를 등록한다.
	 * @hide
     * 
     */
    public void setOnBufferingUpdateListener(OvenLibBuffering listener)
    {
    	this.cbBuffering = listener;
    }
	
	/** @hide */
	public void onBuffering(int percent)
	{
		if(this.cbBuffering!=null)
			this.cbBuffering.onBuffering(this, percent);
	}
	
	/**
	 * Seek 완료를 수신하기 위한 리스너를 등록한다.
	 * 
	 */
    public void setOnSeekCompleteListener(OvenLibSeekComplete listener)
    {
    	this.cbSeekComplete = listener;
    }
    
    /** @hide */
	public void onSeekComplete()
	{
		if(this.cbSeekComplete!=null)
		{
			// Keep-screen is re-applied here only when a seek-complete listener is registered.
			this.updateSurfaceScreenOn(true);
			this.cbSeekComplete.onSeekComplete(this);
		}
	}
	
	

	
  	/**
     * 모듈의 로그를 수신하기 위한 리스너를 등록한다.
     * 
     */
    public void setOnLogListener(OvenLibLog listener)
    {
    	this.cbLog = listener;
    }

    /** @hide */
    public void onLog(int nLogSize, String szMessage)
    {
		if(this.cbLog!=null)
			this.cbLog.onLog(this, nLogSize, szMessage);
    }
    
    /**
     * 콘텐츠의 metadata를 키, 값 형태로 수신하기 위한 리스너를 등록한다.
     * 
     */
  	public void setOnTimedMetadataUpdateListener(OvenTimedMetadataUpdated listener)
  	{
  		this.cbTimedMetaUpdate = listener;
  	}
  	
    /** @hide */
  	public void onTimedMetadateUpdate(String key, String value)
  	{
		if(this.cbTimedMetaUpdate!=null)
			this.cbTimedMetaUpdate.onTimedMetadataUpdate(this, key, value);
  	}
  	
  	//posts a timed metadata event to the handler
    /** @hide */
  	public void sendTimedMetadata(String key, String value)
  	{
		OvenTimedMetadata meta = new OvenTimedMetadata();
		meta.setKey(key);
		meta.setValue(value);
		
  		// Posted rather than called directly, so the listener runs on the handler's thread. The
  		// same message shape is used by cbTimedMeta.
  		final Message msg = this.getMessageHandler().obtainMessage();
        msg.what = 2002;
        msg.arg1 = 0;	msg.arg2 = 0;
        msg.obj = meta;
        this.getMessageHandler().sendMessage(msg);
  	}
  	
    
    /**
     * 비디오 프레임 크기 변경을 수신하기 위한 리스너를 등록한다.
     * 
     */
  	public void setDisplayChangeListener(OvenDisplayChange listener)
  	{
  		this.cbDisplayChange = listener;
  	}
  	
    /** @hide */
  	public void onDisplayChange(int dimW, int dimH)
  	{
		if(this.cbDisplayChange!=null)
			this.cbDisplayChange.onDisplayChange(this, dimW, dimH);
  	}
  	
    /**
     * 오디오 pcm 데이터를 수신하기 위한 리스너를 등록한다.
     * 
     * @see OvenLibAudioPcmCallback
     * 
     */
  	public void setAudioPcmCallbackListener(OvenLibAudioPcmCallback listener)
  	{
  		this.cbAudioPcmCallback = listener;
  	}
  	
    /** @hide */
	EventHander getMessageHandler()
	{
		return mHandler;
	}

    /** @hide */
    public void onDestroy()
	{
		// The display is cleared, turning keep-screen off and nulling the holder, before the
		// native instance is released.
		this.clearDisplay();
		this.nativeUninit(this.classUuid);
		
		if(mSurfaceHolder!=null)
		{
			Log.i(TAG, "[SURFACE] turn off keep screen");
			mSurfaceHolder.setKeepScreenOn(false);
		}
		
		if(mSurfaceHolder!=null)
			mSurfaceHolder = null;
		
		// After release, getAudioSessionId reports -1.
		if(mAudio != null)
			mAudio = null;

	}
    
    /** @hide */
    public void onPause()
    {
    	// These lifecycle commands (11 and 12) are separate from pause() and start() and do not
    	// change keep-screen.
    	this.nativeCommand(this.getClassUuid(), 11, 0, null);
    }
    /** @hide */
    public void onResume()
    {
    	this.nativeCommand(this.getClassUuid(), 12, 0, null);
    }
    
    /** @hide */
    public void setUserAgent(String userAgent)
    {
    	// Stored locally and pushed to the native layer on each call. A player created afterwards
    	// starts again from the default string.
    	this.mUserAgent = userAgent;
    	this.nativeSetUserAgent(this.mUserAgent);
    }
    
    /** @hide */
    public String getUserAgent()
    {
    	return this.mUserAgent;
    }
    
    /**
    * Get default UserAgent string based on the current SDK version
    * 
    * @return UserAgent
    */
    public static String getDefaultUserAgent() 
    {
    	// For example, with release "9", model "X1", codename "REL" and build id "P1", the result
    	// is "OvenPlayer/3.1.1 (Linux; U; Android 9; X1 Build/P1)".
    	StringBuilder result = new StringBuilder(64);
    	result.append("OvenPlayer/");
    	result.append("3.1.1");
    	result.append(" (Linux; U; Android ");

    	String version = Build.VERSION.RELEASE;
    	// An empty release string falls back to "1.0".
    	result.append(version.length() > 0 ? version : "1.0");

    	// add the model for the release build
    	if ("REL".equals(Build.VERSION.CODENAME)) 
		{
    		String model = Build.MODEL;
    		if (model.length() > 0) 
			{
    			result.append("; ");
    			result.append(model);
    		}
    	}
    	
    	String id = Build.ID;
    	// The Build/ suffix is omitted when the build id is empty.
    	if (id.length() > 0) 
		{
    		result.append(" Build/");
    		result.append(id);
    	}

    	result.append(")");
    	return result.toString();
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /** @hide */
    public void cbEvent(String guid, int event, int arg1, int arg2, String message) 
    		throws InterruptedException
    {
		// Events stamped with another instance's uuid are dropped, so each player only reacts to
		// its own native instance.
		if(!this.getClassUuid().equals(guid))
		{
  			Log.e(TAG, String.format("callback dismiss. invalid uuid %s / %s", this.getClassUuid(), guid));
			return;
		}

		//event 300 is not forwarded to the handler
		if(event!=300)
		{
            // The event code becomes msg.what, the two ints become arg1 and arg2, and the message
            // string becomes obj.
            final Message msg = getMessageHandler().obtainMessage(event, arg1, arg2, message);
    		getMessageHandler().sendMessage(msg);
		}
    }

    
    /** @hide */
    public void cbLog(String message)
    {
    	Message msg = getMessageHandler().obtainMessage();
    	msg.what = 2000;
    	msg.arg1 = 0;	msg.arg2 = 0;
    	msg.obj = message;
    	getMessageHandler().sendMessage(msg);
    }
    
    
    /** @hide */
    public void cbTimedMeta(String key, byte[] byteValue)
    {
    	String stringValue = "";
    	try
    	{
    		// UTF-8 is a charset every Java platform must support. If conversion did fail, the
    		// value stays an empty string and the event is still posted.
    		stringValue = new String(byteValue, "UTF-8");
    	}
		catch (UnsupportedEncodingException e)
		{
			Log.e(TAG, "Couldn't convert the jbyte to string. unsupport encoding");
		}
    	
		OvenTimedMetadata meta = new OvenTimedMetadata();
		meta.setKey(key);
		meta.setValue(stringValue);
		
  		final Message msg = this.getMessageHandler().obtainMessage();
        msg.what = 2002;
        msg.arg1 = 0;	msg.arg2 = 0;
        msg.obj = meta;
        this.getMessageHandler().sendMessage(msg);
    }
    
    /** @hide */
    public void cbChangeSurfaceDimension(int dW, int dH)
    {
    	Log.e(TAG, String.format("callback %s", classUuid));
		
		// The size is stored before posting, so the fields already hold the new size when the
		// handler delivers the event.
		_dimsW = dW;
		_dimsH = dH;
		
		Message msg = getMessageHandler().obtainMessage();
		msg.what = 2001;
		msg.arg1 = _dimsW;
		msg.arg2 = _dimsH;
		msg.obj = null;
		getMessageHandler().sendMessage(msg);
    }
    
    public void cbAudioCallback(byte[] data, int bitsPerSample, int channels, int samplePerSec, int samples) 
    {
    	// Unlike the other callbacks, this one is not posted to the handler. The listener runs on
    	// whichever thread calls this method.
    	if(cbAudioPcmCallback!=null)
			cbAudioPcmCallback.onPcm(this, data, bitsPerSample, channels, samplePerSec, samples);
	}
    

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //DRM and CARM
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /** @hide Set carm struct */
    public int DRMSetCARM(String path, String license_id,	String type, String cookie, String certificate, String keyPrivate, String keyPublic)
    {
    	return this.nativeDRMSetCARM(this.getClassUuid(), path, license_id,	type, cookie, certificate, keyPrivate, keyPublic);
    }
    
    /** @hide open carm */
    public int DRMOpenCARM(String path, String shortName, int mode)
    {
    	return this.nativeDRMOpenCARM(this.getClassUuid(), path, shortName, mode);
    }
    
    /** @hide send command to agent*/
    public int DRMAgentCommand(int nNetworkMode, boolean bSync)
    {
    	return this.nativeDRMAgentCommand(this.getClassUuid(), nNetworkMode, bSync);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /** @hide is carm stream*/
    public int DRMIsCARM(String fname)
    {
    	return this.nativeDRMIsCARM(this.getClassUuid(), fname);
    }
    
    /** @hide close carm stream*/
    public void DRMCloseCARM()
    {
    	this.nativeDRMCloseCARM(this.getClassUuid());
    }
    
    
    
    
    
    
    
    
    
    
    
    
    /**
     * ============================================================================================================
     * ADS
     * ============================================================================================================
     * */
    /** @hide */
    public void setAdTagUrl(String url)
    {
    	if(mVast!=null)
    		mVast.setAdTagSourceUri(url);
    }
    
    /** @hide */
    public void setAdContainer(ViewGroup adUiContainer)
    {
    	Log.d(TAG, "setAdContainer");
    	// adUiContainer must not be null; toString here would throw.
    	Log.d(TAG, adUiContainer.toString());
    	mAdsUiContainer = adUiContainer;
    	Log.d(TAG, mAdsUiContainer.toString());
    }
    
    /** @hide */
    public void setVASTEventListener(OvenVASTEventListener listener)
    {
    	cbVastEvent = listener;
    }

    /** @hide */
    public OvenVASTEvent getVASTEventListener()
    {
    	return cbVastEvent;
    }
    
    /** @hide */
    public ViewGroup getAdContainer()
    {
    	return mAdsUiContainer;
    }
    
    
	/** @hide */
	public void setVASTPlugins(OvenVASTPluginsAbstract vast)
	{
		// Passing null removes the plugin, so prepare, start, stop and completion go straight to
		// the core. A non-null plugin is initialized with this player's context.
		mVast = vast;
		if(mVast!=null)
			mVast.Init(mContext, this);
	}
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    public static native void setLimitBandwidthJNI(int min, int max);
    public native void nativeSetFFmpegLogEnable(boolean enable);

	private native void nativeInit(String guid);
	private static native void nativeSetSystemInfo(
			int nSDKVersion,
			String szReleaseVersion,
			String szBrand,
			String szModel,
			String szProduct,
			String szBoard,
			String szLibPath,
			String szExternalDir,
			String szUserAgent,
			String szPackage,
			int nCPUCount);
	private native int nativeAuth(String name, String version);
	private native void nativeUninit(String guid);
	private native int nativeDRMSetCARM(String guid, String path, String license_id,	String type, String cookie, String certificate, String keyPrivate, String keyPublic);
	private native void nativeSetUseHardwareCodec(String guid, int nType, boolean bUse);
	private native int nativeDRMOpenCARM(String guid, String path, String fname, int nOrigin);
	private native int nativeDRMAgentCommand(String guid, int nNetworkMode, boolean bSync);
	private native int nativeDRMIsCARM(String guid, String fname);
	private native void nativeDRMCloseCARM(String guid);
	private native void nativeSetUserAgent(String userAgent);
	private native void setDisplaySurface(String guid, Surface surface);
	private native void clearDisplaySurface(String guid);
	//commands
	private native int nativeCommand(String guid, int command, int arg1, String arg2);
}
