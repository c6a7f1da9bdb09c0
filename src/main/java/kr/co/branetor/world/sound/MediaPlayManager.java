/*
 * Plays audio through one of two players: a platform MediaPlayer for local files and an
 * OvenMediaPlayer for stream URLs. The mMode field decides which player the shared start, pause,
 * stop, seek, position, duration and isPlaying calls go to. A local prepare or play switches the
 * mode to LOCAL_MEDIA only when it succeeds, and playLiveMedia switches it back to LIVE_MEDIA. The
 * Oven listener fields forward completion and error callbacks to one OnMediaPlayManagerListener,
 * which must be set before playback because the callbacks call it without a null check. Call
 * onDestroy last, since it releases both players.
 */
package kr.co.branetor.world.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelbedex.android.ovenmediaplayer.OvenBufferingListener;
import com.pelbedex.android.ovenmediaplayer.OvenCompletionListener;
import com.pelbedex.android.ovenmediaplayer.OvenErrorListener;
import com.pelbedex.android.ovenmediaplayer.OvenInitCompleteListener;
import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.pelbedex.android.ovenmediaplayer.OvenPreparedListener;
import com.pelbedex.android.ovenmediaplayer.OvenSeekCompleteListener;

import java.io.IOException;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.ui.popup.PopupManager;

public class MediaPlayManager implements DataConst, MediaPlayer.OnCompletionListener {
	private static final String TAG = "MediaManager";
	public static final int LOCAL_MEDIA = 1;
	public static final int LIVE_MEDIA = 2;
	/**
	 * Static, so every new instance replaces the Context used by all instances, including
	 * reSetOvenMedia and the error alert.
	 */
	private static Context mContext;

	// OvenPlayer
	private OvenMediaPlayer mLiveMedia = null;

	// 기본 Android MediaPlayer
	private MediaPlayer mLocalMedia;

	/**
	 * Defaults to live, so until a local prepare succeeds every transport call goes to the Oven
	 * player.
	 */
	private int mMode = LIVE_MEDIA;
	/**
	 * Holds only the name after the last slash of the path.
	 */
	private String mPlayingFileName = "";

	// MediaPlayer를 제어, 외부간의 interface listener
	private OnMediaPlayManagerListener mOnMediaPlayManagerListener;

	/**
	 * Both players are created here, and local completion is routed to this class's onCompletion.
	 */
	public MediaPlayManager(Context context) {
		mContext = context;
		mLocalMedia = new MediaPlayer();
		mLocalMedia.setOnCompletionListener(this);

		// OvenMediaPlayer 생성 및 초기화
		mLiveMedia = new OvenMediaPlayer(mContext);

		// The listener fields are set by their initializers before the constructor body runs, so
		// they are already non-null here.
		mLiveMedia.setInitCompleteListener(mInitCompleteListener);
		mLiveMedia.setOnPreparedListener(mPreparedListener);
		mLiveMedia.setOnErrorListener(mErrorListener);
		mLiveMedia.setOnCompletionListener(mCompletionListener);
		mLiveMedia.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mLiveMedia.setOnSeekCompleteListener(mSeekCompleteListener);

		// 호스트 앱이 -onPause를 통과시(백그라운드로 전환시) 재생을 정지할지 여부를 설정합니다.
		mLiveMedia.setAllowBackgroundTask(false);
		// 시스템 로그(logcat) 출력을 끄지 않습니다.
		mLiveMedia.setSystemLogDisable(false);
		// 재생중 화면이 꺼지지 않습니다.
		mLiveMedia.setScreenOnWhilePlaying(true);

	}
	
	/**
	 * Replaces the live player with a new instance carrying the same listeners and flags as the
	 * constructor. The old player is destroyed first, which ends its stream and keep-screen state.
	 */
	public void reSetOvenMedia() {
		// The old player is destroyed before the field is replaced, so no reference to it remains
		// afterwards.
		mLiveMedia.onDestroy();
		mLiveMedia = new OvenMediaPlayer(mContext);
		
		mLiveMedia.setInitCompleteListener(mInitCompleteListener);
		mLiveMedia.setOnPreparedListener(mPreparedListener);
		mLiveMedia.setOnErrorListener(mErrorListener);
		mLiveMedia.setOnCompletionListener(mCompletionListener);
		mLiveMedia.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mLiveMedia.setOnSeekCompleteListener(mSeekCompleteListener);

		mLiveMedia.setAllowBackgroundTask(false);
		mLiveMedia.setSystemLogDisable(false);
		mLiveMedia.setScreenOnWhilePlaying(true);
	}

	public void setOnMediaPlayManagerListener(OnMediaPlayManagerListener listener) {
		mOnMediaPlayManagerListener = listener;
	}

	public void setLiveMode() {
		mMode = LIVE_MEDIA;
	}

	public int getPlayMode() {
		return mMode;
	}

	/**
	 * Resets and synchronously prepares the local player without starting it; on any of the three
	 * caught exceptions it returns false and leaves mMode and the file name unchanged.
	 */
	public boolean prepareLocalMedia(String fileFullPath) {
		try {
			mLocalMedia.reset();
			mLocalMedia.setDataSource(fileFullPath);
			mLocalMedia.prepare();
			// For example, "/data/pod/ep1.mp3" gives lastIndexOf('/') + 1 pointing at "ep1.mp3"; a
			// path with no slash gives index 0 and the whole string.
			mPlayingFileName = fileFullPath.substring(fileFullPath.lastIndexOf('/') + 1);
			mMode = LOCAL_MEDIA;
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean playLocalMedia(String fileFullPath) {
		// Stops whichever player the current mode selects, so starting a local file while a stream
		// plays ends the stream first.
		if (isPlaying()) {
			stop();
		}

		try {
			mLocalMedia.reset();
			mLocalMedia.setDataSource(fileFullPath);
			mLocalMedia.prepare();
			mLocalMedia.start();
			mPlayingFileName = fileFullPath.substring(fileFullPath.lastIndexOf('/') + 1);
			mMode = LOCAL_MEDIA;

			return true;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

    public String getPlayingFileName() {
        // Returns "" while in live mode or while the local player is paused or stopped.
        if (mMode == LOCAL_MEDIA) {
            if (mLocalMedia.isPlaying()) {
                return mPlayingFileName;
            }
        }

        return "";
    }

	public boolean isPlaying() {
		// In live mode, only the OVEN_STATUS_PLAY status counts as playing; buffering or paused
		// states return false.
		return mMode == LOCAL_MEDIA ? mLocalMedia.isPlaying() : mLiveMedia.getStatus() == OvenMediaPlayer.OVEN_STATUS_PLAY;
	}

	public int getDuration() {
		return mMode == LOCAL_MEDIA ? mLocalMedia.getDuration() : mLiveMedia.getDuration();
	}

	public int getCurrentPosition() {
		return mMode == LOCAL_MEDIA ? mLocalMedia.getCurrentPosition() : mLiveMedia.getCurrentPosition();
	}

	/**
	 * Queries the Oven player whatever the current mode is.
	 */
	public int getLiveMediaStatus() {
		return mLiveMedia.getStatus();
	}

	public void seekTo(int msec) {
		if (mMode == LOCAL_MEDIA) {
			mLocalMedia.seekTo(msec);
		} else {
			mLiveMedia.seekTo(msec);
		}
	}

	public void pause() {
		if (mMode == LOCAL_MEDIA) {
			mLocalMedia.pause();
		} else {
			mLiveMedia.pause();
		}
	}

	public void start() {
		if (mMode == LOCAL_MEDIA) {
			mLocalMedia.start();
		} else {
			mLiveMedia.start();
		}
	}

	public void stop() {
		if (mMode == LOCAL_MEDIA) {
			mLocalMedia.stop();
		} else {
			mLiveMedia.stop();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Callback from the local MediaPlayer; it goes straight to the listener, which must not be
		// null by then.
		mOnMediaPlayManagerListener.onLocalCompletion(mediaPlayer);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////// Oven Player Listener  //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * ******************************************************************
	 * OvenMediaPlayer, Listener 구현 부분
	 * ******************************************************************
	 */
	public interface OnMediaPlayManagerListener {
		void onLiveCompletion(OvenMediaPlayer player);
		void onLiveError(int errorCode);
		void onLocalCompletion(MediaPlayer mediaPlayer);
	}
	
	// OvenMediaPlayer 초기화 완료에 대한 Listener
	OvenInitCompleteListener mInitCompleteListener = new OvenInitCompleteListener() {
		@Override
		public void onInitComplete(OvenMediaPlayer player) {
			Log.d(TAG, String.format("Initialize Complete"));
		}
	};

	// 스트리밍 준비 완료에 대한 Listener
	OvenPreparedListener mPreparedListener = new OvenPreparedListener() {
		@Override
		public void onPrepared(OvenMediaPlayer player, boolean bAutoStart) {
			// Sends event 12 to the app manager on every prepare, before the auto-start check.
			KBSWorldApp.getAppManager().sendEvent(12);
			// Without auto start, it posts to mTermHandler to show the server-error alert and
			// reports code 1000 to the listener; otherwise it starts the stream itself.
			if (!bAutoStart) {
				mTermHandler.sendEmptyMessage(0);
				mOnMediaPlayManagerListener.onLiveError(1000);
			} else {
				mLiveMedia.start();
			}
		}
	};

	// 에러에 대한 Listener
	OvenErrorListener mErrorListener = new OvenErrorListener() {
		public void onError(OvenMediaPlayer player, int errorCode) {

			// Codes 1000 and 2000 are only logged, and code 3000 also shows the server-error
			// alert. Other codes fall through the switch without logging, but every code still
			// reaches the listener and stops the player.
			switch (errorCode) {
			
			case 1000:
				Log.d(TAG, String.format("Couldn't open file"));
				break;
			case 2000:
				Log.d(TAG, String.format("Couldn't find stream information"));
				break;
			case 3000:
				Log.d(TAG, String.format("Unstable network or unknown error"));
				onErrorNetworkAndFinish();
				break;
			}

			mOnMediaPlayManagerListener.onLiveError(errorCode);

			// 에러 발생시 재생이 멈추므로 MediaPlayer 에서도 별도로 stop 을 호출해 줍니다.
			player.stop();
		}
	};

	// 재생 완료에 대한 Listener
	OvenCompletionListener mCompletionListener = new OvenCompletionListener() {
		@Override
		public void onCompletion(OvenMediaPlayer player) {
			mOnMediaPlayManagerListener.onLiveCompletion(player);
		}
	};

	// ***********************************************************************
	// 버퍼링 상태가 업데이트 될 때의 Listener
	OvenBufferingListener mBufferingUpdateListener = new OvenBufferingListener() {
		@Override
		public void onBuffering(OvenMediaPlayer player, int percent) {
		}
	};

	// Seek(재생위치) 이동 완료에 대한 Listener
	OvenSeekCompleteListener mSeekCompleteListener = new OvenSeekCompleteListener() {
		@Override
		public void onSeekComplete(OvenMediaPlayer player) {
		}
	};

	public void playLiveMedia(String inPath, int inStartPos) {
		if (isPlaying()) {
			stop();
		}

		// Reset comes after the stop so the Oven player can take a new data source, start position
		// and cache settings.
		mLiveMedia.reset();

		// 캐시 기능(재생된 내용을 일시 저장)을 사용할 것인지 여부입니다.
		boolean bUsingCache = false;
		mLiveMedia.setCacheEnable(bUsingCache);
		mLiveMedia.getCacheEnable();
		mLiveMedia.setCacheDomain(1);
		mLiveMedia.setCacheSizeMax(10000000L);

		// 스트림 URL 을 설정합니다.
		mLiveMedia.setDataSource(inPath);

		// 시작 지점을 설정합니다.
		mLiveMedia.setStartPosition(inStartPos);

		// 준비를 완료합니다.
		// OvenPreparedListener 를 통하여 onPrepared() 콜백이 호출됩니다.
		mLiveMedia.prepare();

		// The mode is set only after prepare() is called, so isPlaying and stop still use the
		// previous mode up to this point.
		mMode = LIVE_MEDIA;
	}

	public void onErrorAndFinish() {
		// Shows the default alert with the error_communicate_server string, using the static
		// context.
		PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_communicate_server);
	}

	public void onErrorNetworkAndFinish() {
		onErrorAndFinish();
	}

	@SuppressLint("HandlerLeak")
	Handler mTermHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onErrorAndFinish();
		}
	};

	public void onDestroy() {
		// Releases both players; neither may be used again afterwards.
		if (mLocalMedia != null) {
			mLocalMedia.release();
		}

		if (mLiveMedia != null) {
			mLiveMedia.onDestroy();
		}
	}

}
