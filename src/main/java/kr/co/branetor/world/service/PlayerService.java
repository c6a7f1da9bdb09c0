/*
 * Runs as a bound Android service that plays both downloaded podcast files and live radio streams,
 * handing the player work to a MediaPlayManager and reporting state outward by broadcasting
 * intents instead of calling screens directly. Clients bind through LocalBinder, supply the
 * channel list, network preferences and background flag, then drive playback with onPlay, onNext,
 * onPrevious, playSong or playLiveMedia. A live channel change goes through a POST request whose
 * JSON reply supplies the stream URL and schedule name before playLive starts the stream. State
 * changes are drawn through setPlayerUI, which broadcasts to the screen and, when background play
 * is on, rebuilds the foreground notification whose buttons come back here as broadcasts.
 */
package kr.co.branetor.world.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.GetAudioPlaylistJson;
import kr.co.branetor.world.data.json.PodCastItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.http.GsonRequest;
import kr.co.branetor.world.sound.MediaPlayManager;
import kr.co.branetor.world.sound.PodcastManager;
import kr.co.branetor.world.ui.MainFragmentActivity;
import kr.co.branetor.world.utils.Utilities;

/**
 * Implements the manager's listener so local completions, live completions and live errors come
 * back to this service and update the shared play flags and UI.
 */
public class PlayerService extends Service implements DataConst, MediaPlayManager.OnMediaPlayManagerListener{

    /**
     * One binder instance serves every client; its getService hands out this service object, so
     * callers invoke its methods directly in the same process.
     */
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayManager mMediaPlayManager;
    private PodcastManager mPodcastManager;
    /**
     * Metadata copies filled by setDownLoadInfoList and searched by file name in getPodcastItem to
     * supply the title and broadcast date shown for a local file.
     */
    private ArrayList<PodCastItem> mPodCastDBList = new ArrayList<>();
    /**
     * Rows from PodcastManager, each read through the "songTitle" and "songPath" keys; its size
     * drives the next and previous button states and the status code sent to the screen.
     */
    private ArrayList<HashMap<String, String>> mPodcastList = new ArrayList<>();
    /**
     * Last title and date passed to setPlayerUI, kept so pause, start and stop can redraw the UI
     * with the same text.
     */
    private String mPlayTitle;
    private String mPlayDate;
    private String mPlayURL;
    private String mPlayProgramName;
    /**
     * Position of the current local file in mPodcastList; playSong only stores it after the
     * manager reports a successful start.
     */
    private int mPodcastIndex = 0;
    private TelephonyManager mTelephonyManager;
    /**
     * Index into mChannelList; onNext and onPrevious wrap it around both ends.
     */
    private int mChennelIndex = 0;
    /**
     * Static, yet replaced with a fresh queue in every onCreate.
     */
    private static RequestQueue mRequestQueue;
    private String[] mChannelList;
    /**
     * mDuration and mCurrentPosition hold a snapshot taken when a listen-mode stream is paused;
     * mCurrentPosition is also the start offset handed to playLiveMedia.
     */
    private int mDuration = 0;
    private int mCurrentPosition = 0;
    /**
     * mListenMode is true while a single program stream plays instead of a channel; mListenModeEnd
     * marks that stream as paused or finished so onPlay restarts it through playLive and the
     * getters return the saved snapshot.
     */
    private boolean mListenMode = false;
    private boolean mListenModeEnd = false;
    /**
     * Set by the caller while video plays; it turns off the phone-call pause logic and turns on
     * the listen-mode snapshot in pause.
     */
    private boolean mIsHLSPlaying = false;
    /**
     * Gates every notification update; when false only the screen broadcast is sent.
     */
    private boolean mBackGroundPlay = false;
    /**
     * Set true after startForeground and false in clearNotification.
     */
    private boolean mOnGoing = false;
    /**
     * Remembers that a call interrupted playback, so the return to idle resumes it once.
     */
    private boolean mStartAtIdle = false;
    /**
     * mAgreeUsing3G and mUse3G_LTE are the user's mobile-data settings read by
     * getNetworkSettingValue.
     */
    private boolean mAgreeUsing3G = false;
    private boolean mUse3G_LTE = false;
    /**
     * Set when exit is requested while audio still plays; it silences the loading broadcasts until
     * setAppActivate clears it.
     */
    private boolean mAppTerminate = false;
    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Returns the same binder for every bind request.
     */
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind once all clients have unbound, so the notification is removed and
        // the player released at that point, while the service itself may still be running.
        clearNotification();
        mMediaPlayManager.onDestroy();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // The manager and its listener are set up before anything else so that no callback or
        // receiver can reach a null manager; the saved playlist is loaded once here.
        mMediaPlayManager = new MediaPlayManager(this);
        mMediaPlayManager.setOnMediaPlayManagerListener(this);
        mPodcastManager = new PodcastManager();
        mPodcastList = mPodcastManager.getPlayList(this);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state updates start here and are switched off in onDestroy with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mRequestQueue = Volley.newRequestQueue(this);
        // Connectivity and Wi-Fi state changes are routed to NetworkChangeReceiver, which only
        // reports actual type changes.
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkChangeReceiver, intentFilter);

        // These five actions are the ones the notification buttons fire;
        // mNotificationBroadcastReceiver maps each to a playback method.
        IntentFilter notiFilter = new IntentFilter();
        notiFilter.addAction("kr.co.branetor.world.PLAY");
        notiFilter.addAction("kr.co.branetor.world.PAUSE");
        notiFilter.addAction("kr.co.branetor.world.NEXT");
        notiFilter.addAction("kr.co.branetor.world.FORWARD");
        notiFilter.addAction("kr.co.branetor.world.CLOSE");
        registerReceiver(mNotificationBroadcastReceiver, notiFilter);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the notification, call listener, player and both receivers
        // are released so none outlives the service.
        clearNotification();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mMediaPlayManager.onDestroy();
        unregisterReceiver(mNetworkChangeReceiver);
        unregisterReceiver(mNotificationBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Copies the caller's array element by element, so later edits to that array do not reach the
     * service, and resets the selection to the first channel. When a channel (not listen-mode)
     * stream is active, the current stream is paused and the first channel's schedule is fetched;
     * that reply only switches the manager to live mode and announces the new title, it does not
     * start playback.
     */
    public void setChennelList(String[] selectedChannel){

        mChannelList = new String[selectedChannel.length];

        mChennelIndex = 0;

        for(int i = 0; i < selectedChannel.length; i++)
            mChannelList[i] = selectedChannel[i];

        if(mMediaPlayManager.getPlayMode() == MediaPlayManager.LIVE_MEDIA){
          if(!mListenMode){
              requestAudioPlayInfo();
              mMediaPlayManager.pause();
          }
        }
    }

    public void reSetOvenMedia(){
        mMediaPlayManager.reSetOvenMedia();
    }

    public void setLiveMode(){
        mMediaPlayManager.setLiveMode();
    }

    /**
     * No range check is made; the index must be valid for mChannelList before onPlay, onNext or
     * playLive read it.
     */
    public void setChannelIndex(int index){
        mChennelIndex = index;
    }

    public int getPlayMode(){
        return mMediaPlayManager.getPlayMode();
    }

    /**
     * Convenience overload that passes an empty program name.
     */
    public void playLiveMedia(String title, String url, boolean isListenMode){
       playLiveMedia(title, url, "", isListenMode);
    }

    /**
     * Stores title, URL and program name before playLive reads them; the program name becomes the
     * notification heading in listen mode.
     */
    public void playLiveMedia(String title, String url, String programName, boolean isListenMode){
        mPlayTitle = title;
        mPlayURL = url;
        mPlayProgramName = programName;
        playLive(isListenMode);
    }

    /**
     * Plays the file directly without touching mPodcastIndex or sending any UI update.
     */
    public boolean playLocalMedia(String filePath){
       return mMediaPlayManager.playLocalMedia(filePath);
    }

    public String getPlayingFileName(){
        return mMediaPlayManager.getPlayingFileName();
    }

    public boolean isPlaying(){
        return mMediaPlayManager.isPlaying();
    }

    /**
     * While a listen-mode stream is paused or finished, the saved snapshot is returned instead of
     * asking the player; in every other state the player's live value is used.
     */
    public int getDuration(){
        if(mListenModeEnd && mListenMode)
            return mDuration;
        else
            return mMediaPlayManager.getDuration();
    }

    public int getCurrentPosition(){
        if(mListenModeEnd && mListenMode)
            return mCurrentPosition;
        else
            return mMediaPlayManager.getCurrentPosition();
    }

    public int getLiveMediaStatus(){
        return mMediaPlayManager.getLiveMediaStatus();
    }

    public void seekTo(int position){
        mMediaPlayManager.seekTo(position);
    }

    /**
     * Acts as a play/pause toggle whose resume path depends on the mode. Local mode resumes the
     * prepared file; a paused listen stream restarts through playLive so it can resume from the
     * saved offset; channel mode always refetches the current channel's on-air stream instead of
     * resuming the old one.
     */
    public void onPlay() {

        // With no downloaded files in local mode there is nothing to resume, so a toast is shown
        // and nothing else happens.
        if(mPodcastList.size() == 0 && mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA){
            Toast toast = Toast.makeText(PlayerService.this, "Podcast does not exist!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        if(mMediaPlayManager.isPlaying()){
            pause();
        } else {
            if(mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA){
                mMediaPlayManager.start();
                setPlayerUI(true, true, mPlayTitle, mPlayDate);
            } else {
                if(mListenMode){
                    if(mListenModeEnd)
                        playLive(true);
                    else {
                        mMediaPlayManager.start();
                        setPlayerUI(true, false, mPlayTitle, "");
                    }
                } else {
                    // The offset is cleared before the request so the fresh channel stream starts
                    // at 0 when playLive passes mCurrentPosition to the player.
                    mCurrentPosition = 0;
                    mDuration = 0;
                    requestAudioPlayList(mChannelList[mChennelIndex]);
                }
            }
        }
    }

    /**
     * Starts the stream stored in mPlayURL after a network check. Codes 4, 3 and 1 broadcast a
     * network-check request and leave the stream untouched; codes 0 and 2 play.
     */
    public void playLive(boolean isListenMode){
        showLoading();
        mListenModeEnd = false;
        mListenMode = isListenMode;
       int networkSetting = getNetworkSettingValue();

        // 4: offline, 3: mobile not allowed, 1: mobile not agreed
        if(networkSetting == 4 || networkSetting == 3 || networkSetting == 1){
            notifyNetworkCheck();
        } else {
            stopLoading();
            // mCurrentPosition is passed before it is cleared below, so a listen stream paused at
            // 90000 ms resumes at 90000 and the field then reads 0 until the next pause.
            mMediaPlayManager.playLiveMedia(mPlayURL, mCurrentPosition);
            if(isListenMode){
                mCurrentPosition = 0;
                mDuration = 0;
                setPlayerUI(true, false, mPlayTitle, "");
            } else {
                // The channel name is prefixed, so channel "A" with schedule "News" is shown as "A
                // - News".
                setPlayerUI(true, false, mChannelList[mChennelIndex] +" - "+ mPlayTitle, "");
            }
        }
    }

    /**
     * Reloads the list, then looks for the first row whose "songTitle" exactly equals the
     * argument; returns false and leaves playback unchanged when nothing matches.
     */
    public boolean playSong(String songTitle){
        mPodcastList = mPodcastManager.getPlayList(this);

        int index = -1;
        for (int i = 0 ; i < mPodcastList.size(); i++) {
            if(songTitle.equals(mPodcastList.get(i).get("songTitle"))) {
                index = i;
                break;
            }
        }

        if(index != -1){
            playSong(index);
            return true;
        }

        return false;
    }

    /**
     * Clamps the index into range, so with 5 files an index of 7 becomes 4 and -1 becomes 0. The
     * list must not be empty, because the clamp would then give -1.
     */
    public void playSong(int index){

        int size = mPodcastList.size();

        if(index >= size){
            index = size - 1;
        } else if(index < 0){
            index = 0;
        }

        String song_path = mPodcastList.get(index).get("songPath");

        // Flags and index change only when the manager reports a successful start; on failure the
        // previous state and UI stay.
        if(mMediaPlayManager.playLocalMedia(song_path)){
            mListenModeEnd = false;
            mListenMode = false;
            mPodcastIndex = index;
            // The song title is matched against PodCastItem.fileName, so metadata for the file
            // must already have been passed to setDownLoadInfoList.
            PodCastItem item = getPodcastItem(mPodcastList.get(index).get("songTitle"));
            setPlayerUI(true, true, item.title, item.broad_date);
        }
    }

    /**
     * Does nothing when the player is not playing. The listen-mode snapshot is taken only while
     * mIsHLSPlaying is also true, so getDuration and getCurrentPosition can report the paused
     * point later.
     */
    public void pause() {
        if(mMediaPlayManager.isPlaying()){
            mMediaPlayManager.pause();
            setPlayerUI(false, (mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA), mPlayTitle, mPlayDate);
            if(mIsHLSPlaying && mListenMode){
                mListenModeEnd = true;
                mCurrentPosition = mMediaPlayManager.getCurrentPosition();
                mDuration = mMediaPlayManager.getDuration();
            }
        }
    }

    /**
     * Resumes without checking state and redraws with the stored title and date.
     */
    public void start(){
        mMediaPlayManager.start();
        setPlayerUI(true, (mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA), mPlayTitle, mPlayDate);
    }


    public void stop() {
        mMediaPlayManager.stop();
        setPlayerUI(false, (mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA), mPlayTitle, mPlayDate);
    }


    /**
     * In local mode the index is incremented and playSong clamps it, so on the last of 5 files the
     * next request replays file 4 instead of wrapping. In live mode the channels wrap: with 3
     * channels index 2 goes to 0 and the new channel's stream is fetched.
     */
    public void onNext() {

        if(mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA){
            mPodcastIndex++;
            playSong(mPodcastIndex);
        } else {
            if(mChennelIndex < mChannelList.length - 1){
                mChennelIndex++;
                requestAudioPlayList(mChannelList[mChennelIndex]);
            } else {
                mChennelIndex = 0;
                requestAudioPlayList(mChannelList[mChennelIndex]);
            }
        }
    }

    /**
     * Local mode clamps at the first file (0 becomes -1, then 0); live mode wraps from channel 0
     * to the last channel.
     */
    public void onPrevious() {
        if(mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA) {
            mPodcastIndex--;
            playSong(mPodcastIndex);
        } else {

            if(mChennelIndex > 0){
                mChennelIndex--;
                requestAudioPlayList(mChannelList[mChennelIndex]);
            } else {
                mChennelIndex = mChannelList.length - 1;
                requestAudioPlayList(mChannelList[mChennelIndex]);
            }
        }
    }

    /**
     * Reloads the list and only acts in local mode. With no files it falls back to fetching the
     * current channel's schedule; otherwise the first file is prepared without playing and the UI
     * is shown paused.
     */
    public void reloadPodcastList(){
        mPodcastList = mPodcastManager.getPlayList(this);

        if(mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA){
            if(mPodcastList.size() == 0 ){
                requestAudioPlayInfo();
            } else {
                mListenModeEnd = false;
                mListenMode = false;
                mPodcastIndex = 0;
                String title = mPodcastList.get(mPodcastIndex).get("songTitle");
                String filePath = mPodcastList.get(mPodcastIndex).get("songPath");
                mMediaPlayManager.prepareLocalMedia(filePath);
                PodCastItem item = getPodcastItem(title);
                setPlayerUI(false, true, item.title, item.broad_date);
            }
        }
    }

    /**
     * Advances to the next file, or wraps to the first after the last, so with 3 files finishing
     * index 2 plays index 0.
     */
    @Override
    public void onLocalCompletion(MediaPlayer mp) {
        if(mPodcastIndex < mPodcastList.size() -1){
            // playSong updates mPodcastIndex itself
            playSong(mPodcastIndex + 1);
        } else {
            playSong(0);
            mPodcastIndex = 0;
        }
    }

    @Override
    public void onLiveCompletion(OvenMediaPlayer ovenPlayer) {
        // Marks the stream finished so the next onPlay restarts it through playLive instead of
        // calling start.
        mListenModeEnd = true;
        setPlayerUI(false, false, mPlayTitle, "");
    }

    @Override
    public void onLiveError(int errorCode) {
        if(mMediaPlayManager.isPlaying())
            mMediaPlayManager.pause();
        setPlayerUI(false, false, mPlayTitle, "");
    }

    /**
     * Records the title and date for later redraws, broadcasts the state to the screen, and
     * updates the notification only when background play is on.
     */
    public void setPlayerUI(boolean isPlaying, boolean isAudioPlayMode, String title, String date){

        mPlayTitle = title;
        mPlayDate = date;

        int size = mPodcastList.size();

        updatePlayerUI(isPlaying, isAudioPlayMode, title, date, mPodcastIndex, size, mListenMode);

        if(mBackGroundPlay){
           upDateNotificationUI(isPlaying, isAudioPlayMode, title, date, mPodcastIndex, size, mListenMode);
        }
    }

    /**
     * Creates the notification channel on first use with the given importance and no lights,
     * vibration, sound or badge; when it already exists only the name and description are set on
     * the fetched object.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void prepareChannel(Context context, String id, int importance, String name, String description){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            NotificationChannel nChannel = notificationManager.getNotificationChannel(id);
            if(nChannel == null){
                nChannel = new NotificationChannel(id, name, importance);
                nChannel.setDescription(description);
                nChannel.enableLights(false);
                nChannel.enableVibration(false);
                nChannel.setSound(null, null);
                nChannel.setShowBadge(false);

                notificationManager.createNotificationChannel(nChannel);
            } else {
                nChannel.setName(name);
                nChannel.setDescription(description);
            }
        }
    }
    /**
     * Builds the player notification. On API 10 and below a plain notification with a back-stack
     * content intent is posted with id 100 and the method returns. Later versions build a custom
     * layout, mark it ongoing and promote the service to the foreground with the same id 100,
     * which clearNotification relies on.
     */
    public void upDateNotificationUI(boolean isPlaying, boolean isAudioMode, String title, String date, int songIndex, int podcastSongCount, boolean isListenMode){

        NotificationManager notificationManager;
        final String channelId ="kr.co.branetor.worldradio.notification.PLAYER_FOREGROUND";
        Intent mainIntent;
        TaskStackBuilder stackBuilder;

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.icon_radio_new_192);
            mBuilder.setContentTitle(title);
            if(isAudioMode){
                mBuilder.setContentText(date);
            }

            mainIntent = new Intent(this, MainFragmentActivity.class);
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainFragmentActivity.class);
            stackBuilder.addNextIntent(mainIntent);

            mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(100, mBuilder.build());
            return;
        }

        // On Android O and later the channel is prepared first; if that throws, the builder below
        // is still created with the same channel id.
        NotificationCompat.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                final String channelName = "Radio Player";
                final String description = "";
                final int importance = NotificationManager.IMPORTANCE_LOW;
                prepareChannel(getApplicationContext(), channelId, importance, channelName, description);

                builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (builder == null) {
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        }

        builder.setSmallIcon(R.drawable.icon_radio_new_192);

        // The notification is built before the layout exists; the custom view is attached
        // afterwards by assigning contentView directly.
        final Notification notification = builder.build();
        PendingIntent contentIntent = null;

        // The activity is resolved by name; if that fails contentIntent stays null and the three
        // info areas get no click target.
        try {
            mainIntent = new Intent(this, Class.forName("kr.co.branetor.world.ui.MainFragmentActivity"));
            contentIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // All five share request code 0 but differ by action, so the system keeps them as separate
        // pending intents.
        PendingIntent playIntent = PendingIntent.getBroadcast(this, 0, new Intent("kr.co.branetor.world.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pauseIntent = PendingIntent.getBroadcast(this, 0, new Intent("kr.co.branetor.world.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 0, new Intent("kr.co.branetor.world.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent forwardIntent = PendingIntent.getBroadcast(this, 0, new Intent("kr.co.branetor.world.FORWARD"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 0, new Intent("kr.co.branetor.world.CLOSE"), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.layout_notification);

        notificationLayout.setOnClickPendingIntent(R.id.thumbnailImg, contentIntent);
        notificationLayout.setOnClickPendingIntent(R.id.localInfoLayout, contentIntent);
        notificationLayout.setOnClickPendingIntent(R.id.liveInfoLayout, contentIntent);
        notificationLayout.setOnClickPendingIntent(R.id.playBtn, playIntent);
        notificationLayout.setOnClickPendingIntent(R.id.pauseBtn, pauseIntent);
        notificationLayout.setOnClickPendingIntent(R.id.nextBtn, nextIntent);
        // The previous button fires the FORWARD action, which the receiver maps to onPrevious.
        notificationLayout.setOnClickPendingIntent(R.id.previousBtn, forwardIntent);
        notificationLayout.setOnClickPendingIntent(R.id.closeBtn, closeIntent);

        // Exactly one of play and pause is visible, chosen by isPlaying.
        notificationLayout.setViewVisibility(R.id.playBtn, isPlaying ? View.INVISIBLE : View.VISIBLE);
        notificationLayout.setViewVisibility(R.id.pauseBtn,  isPlaying ? View.VISIBLE : View.INVISIBLE);

        notificationLayout.setViewVisibility(R.id.localInfoLayout,  isAudioMode ? View.VISIBLE : View.INVISIBLE);
        notificationLayout.setViewVisibility(R.id.liveInfoLayout,  isAudioMode ? View.INVISIBLE : View.VISIBLE);

        // In local mode neighbouring files decide which arrows work: one file disables both, the
        // first disables previous, the last disables next; with 3 files and index 2, next is
        // disabled and previous enabled.
        if(isAudioMode){
            if(podcastSongCount == 1) {
                notificationLayout.setViewVisibility(R.id.nextBtn,  View.INVISIBLE);
                notificationLayout.setViewVisibility(R.id.nextDisableBtn,  View.VISIBLE);
                notificationLayout.setViewVisibility(R.id.previousBtn,  View.INVISIBLE);
                notificationLayout.setViewVisibility(R.id.previousDisableBtn,  View.VISIBLE);
            } else {
                notificationLayout.setViewVisibility(R.id.nextBtn,  View.VISIBLE);
                notificationLayout.setViewVisibility(R.id.previousBtn,  View.VISIBLE);

                notificationLayout.setViewVisibility(R.id.nextDisableBtn,  View.INVISIBLE);
                notificationLayout.setViewVisibility(R.id.previousDisableBtn,  View.INVISIBLE);

                if(songIndex == 0){
                    notificationLayout.setViewVisibility(R.id.previousBtn, View.INVISIBLE);
                    notificationLayout.setViewVisibility(R.id.previousDisableBtn,  View.VISIBLE);
                }

                if(songIndex == (podcastSongCount-1)){
                    notificationLayout.setViewVisibility(R.id.nextBtn, View.INVISIBLE);
                    notificationLayout.setViewVisibility(R.id.nextDisableBtn,  View.VISIBLE);
                }
            }

            notificationLayout.setTextViewText(R.id.podcastTitle, title);
            notificationLayout.setTextViewText(R.id.podcastDate, date);
        } else{

            // Listen mode has no neighbouring item, so both arrows show their disabled form;
            // channel mode enables both.
            notificationLayout.setViewVisibility(R.id.nextBtn, isListenMode ? View.INVISIBLE : View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.previousBtn, isListenMode ? View.INVISIBLE : View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.nextDisableBtn, isListenMode ? View.VISIBLE : View.INVISIBLE);
            notificationLayout.setViewVisibility(R.id.previousDisableBtn, isListenMode ? View.VISIBLE : View.INVISIBLE);
            // The heading shows the program name in listen mode and the on-air string for a
            // channel.
            notificationLayout.setTextViewText(R.id.liveMainTitleTxt, isListenMode ? mPlayProgramName : getResources().getString(R.string.on_air));
            notificationLayout.setTextViewText(R.id.liveTitle, title);
        }

        notification.contentView = notificationLayout;
        // The ongoing flag keeps the notification from being swiped away, and startForeground runs
        // the service in the foreground while audio plays in the background.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(100, notification);

        mOnGoing = true;
    }

    /**
     * Draws the notification as paused whatever the player state is.
     */
    public void showNotificationFromVideo(){
        int size = mPodcastList.size();
        if(mBackGroundPlay){
            upDateNotificationUI(false, (mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA), mPlayTitle, mPlayDate, mPodcastIndex, size, mListenMode);
        }
    }

    /**
     * Same as above but uses the player's real playing state.
     */
    public void showNotification(){
        int size = mPodcastList.size();
        if(mBackGroundPlay){
            upDateNotificationUI(mMediaPlayManager.isPlaying(), (mMediaPlayManager.getPlayMode() == MediaPlayManager.LOCAL_MEDIA), mPlayTitle, mPlayDate, mPodcastIndex, size, mListenMode);
        }
    }

    /**
     * Stops the service only when nothing is playing; during playback it just sets mAppTerminate
     * so loading broadcasts stop while audio continues.
     */
    public void clearNotificationByExit(){
        if(!mMediaPlayManager.isPlaying()){
            clearNotification();
            stopSelf();
        } else {
            mAppTerminate = true;
        }
    }

    /**
     * stopForeground removes the foreground notification and cancel(100) also removes one posted
     * with notify on the old-API path.
     */
    public void clearNotification(){
        stopForeground(true);
        mOnGoing = false;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(100);
    }

    /**
     * Builds the playlist URL for one channel: when the app supplies a template, its OS, VER,
     * LANG, CH and UTC placeholders are filled, with VER and UTC left empty; otherwise a fixed
     * address with language and channel parameters is used. The POST reply is parsed into
     * GetAudioPlaylistJson and handled by the success listener below.
     */
    private void requestAudioPlayList(String channelId){

        String strUrl = KBSWorldApp.mUrlAudioPlayList;
        if(strUrl != null && !strUrl.isEmpty()) {
            Map<String, String> replaceMap = new HashMap<>();
            replaceMap.put("OS", "android");
            replaceMap.put("VER", "");
            replaceMap.put("LANG", KBSWorldApp.getLanguageType());
            replaceMap.put("CH", channelId);
            replaceMap.put("UTC", "");

            strUrl = Utilities.replaceParams(strUrl, replaceMap);
        } else{
            strUrl = "http://radio.example/service/xml/mobile/getAudioPlaylist.php?lang=" + KBSWorldApp.getLanguageType() + "&ch_id=" + channelId + "&onair=true";
        }

        GsonRequest<GetAudioPlaylistJson> gsonAudioPlaylist = new GsonRequest<>(Request.Method.POST, strUrl, null, GetAudioPlaylistJson.class, reqAudioPlaylistSuccessListener(), reqErrorListener(), "getStreaming");
        mRequestQueue.add(gsonAudioPlaylist);
        showLoading();
    }

    /**
     * Takes the schedule name and stream URL from the reply and starts channel playback through
     * playLive(false).
     */
    private Response.Listener<GetAudioPlaylistJson> reqAudioPlaylistSuccessListener() {
        return new Response.Listener<GetAudioPlaylistJson>() {
            @Override
            public void onResponse(GetAudioPlaylistJson response) {
                mPlayTitle = response.sch_name;
                mPlayURL  = response.playurl;
                playLive(false);
            }
        };
    }

    /**
     * On failure the loading indicator is stopped and any playing stream paused; title and URL
     * keep their previous values.
     */
    private Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                if(mMediaPlayManager.isPlaying())
                    mMediaPlayManager.pause();
            }
        };
    }

    /**
     * Same request as requestAudioPlayList for the currently selected channel, but its reply only
     * prepares live mode instead of starting playback.
     */
    private void requestAudioPlayInfo() {

        String strUrl = KBSWorldApp.mUrlAudioPlayList;
        if(strUrl != null && !strUrl.isEmpty()) {
            Map<String, String> replaceMap = new HashMap<>();
            replaceMap.put("OS", "android");
            replaceMap.put("VER", "");
            replaceMap.put("LANG", KBSWorldApp.getLanguageType());
            replaceMap.put("CH", mChannelList[mChennelIndex]);
            replaceMap.put("UTC", "");

            strUrl = Utilities.replaceParams(strUrl, replaceMap);
        } else{
            strUrl = "http://radio.example/service/xml/mobile/getAudioPlaylist.php?lang=" + KBSWorldApp.getLanguageType() + "&ch_id=" + mChannelList[mChennelIndex] + "&onair=true";
        }

        GsonRequest<GetAudioPlaylistJson> gsonAudioPlaylist = new GsonRequest<>(Request.Method.POST, strUrl, null, GetAudioPlaylistJson.class, reqAudioPlayInfoSuccessListener(), reqErrorListener(), "getStreaming");
        mRequestQueue.add(gsonAudioPlaylist);
        showLoading();
    }

    /**
     * Clears listen mode, builds a "channel - schedule" title, announces it and switches the
     * manager to live mode without starting the stream.
     */
    private Response.Listener<GetAudioPlaylistJson> reqAudioPlayInfoSuccessListener() {
        return new Response.Listener<GetAudioPlaylistJson>() {
            @Override
            public void onResponse(GetAudioPlaylistJson response) {
                    mListenMode = false;
                    mPlayTitle = mChannelList[mChennelIndex] +" - "+ response.sch_name;
                    tryPlayingLive(mPlayTitle);
                    stopLoading();
            }
        };
    }

    /**
     * Pauses on ringing or off-hook only when audio is playing and no video is active, then
     * resumes once at idle. For example, ringing while playing sets mStartAtIdle and pauses;
     * off-hook then does nothing since playback is paused; idle calls onPlay and clears the flag.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if(mStartAtIdle && !mIsHLSPlaying){
                        onPlay();
                        mStartAtIdle = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if(!mIsHLSPlaying && mMediaPlayManager.isPlaying()){
                        mStartAtIdle = true;
                        pause();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Controls whether setPlayerUI and the show methods touch the notification.
     */
    public void setBackGroundPlay(boolean backgroundPlay){
        mBackGroundPlay = backgroundPlay;
    }


    /**
     * Also gates the listen-mode snapshot in pause and the phone-call handling.
     */
    public void setHLSVideoPlaying(boolean playing){
        mIsHLSPlaying = playing;
    }

    /**
     * Read by getNetworkSettingValue to tell code 2 from code 1 when mobile use is on.
     */
    public void setAgreeUsing3G(boolean agree){
        mAgreeUsing3G = agree;
    }

    /**
     * When false, a mobile-only connection yields code 3 and playLive refuses to start.
     */
    public void setUse3G_LTE(boolean use){
        mUse3G_LTE = use;
    }

    /**
     * Clears the exit flag so loading broadcasts resume.
     */
    public void setAppActivate(){
        mAppTerminate = false;
    }

    /**
     * Gives bound clients direct access to this service instance.
     */
    public class LocalBinder extends Binder {

        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Reloads the file list and replaces the metadata with new PodCastItem objects copied field by
     * field, so reassigning a field on the caller's items later does not change the service's
     * copies.
     */
    public void setDownLoadInfoList(ArrayList<PodCastItem> list){

        mPodcastList = mPodcastManager.getPlayList(this);

        mPodCastDBList.clear();
        for(PodCastItem item : list){
            PodCastItem newItem = new PodCastItem();
            newItem.broad_date = item.broad_date;
            newItem.category = item.category;
            newItem.downloadProgressBar = item.downloadProgressBar;
            newItem.fileName = item.fileName;
            newItem.fileStatus = item.fileStatus;
            newItem.images = item.images;
            newItem.pod_url = item.pod_url;
            newItem.title = item.title;
            mPodCastDBList.add(newItem);
        }
    }

    /**
     * Returns the first item whose fileName equals the argument, or null when none matches.
     */
    public PodCastItem getPodcastItem(String songName){
        for(PodCastItem podCastItem : mPodCastDBList){
            if(podCastItem.fileName.equals(songName))
                return podCastItem;
        }
        return null;
    }

    /**
     * Broadcasts the new title, puts the manager in live mode and, with background play on, shows
     * a paused live notification; it does not start playback.
     */
    private void tryPlayingLive(String title){
        Intent intent = new Intent("kr.co.branetor.world.PLAYER_TRY_LIVE");
        intent.putExtra("kr.co.branetor.world.EXTRA_TITLE", title);
        sendBroadcast(intent);

        int size = mPodcastList.size();
        mMediaPlayManager.setLiveMode();
        if(mBackGroundPlay){
            upDateNotificationUI(false, false, title, "", mPodcastIndex, size, mListenMode);
        }
    }

    /**
     * Maps the state to a page type and a status code for the screen. In local mode with 4 files,
     * index 0 gives status 4, index 3 gives 3 and index 1 gives 2, while a single file gives 1;
     * listen mode sends 1 and channel mode sends 2.
     */
    private void updatePlayerUI(boolean isPlaying, boolean isAudioPlayMode, String title, String date, int songIndex, int podcastSongCount, boolean isListenMode){

        String action = isPlaying ? "kr.co.branetor.world.PLAYER_ACTION_PLAY" : "kr.co.branetor.world.PLAYER_ACTION_PAUSE";
        int playerStatus = 3;
        int pageType;

        // pageType: 1 audio, 2 live, 3 live listen mode
        if(isAudioPlayMode){
            pageType = 1;
            if(songIndex == 0 && songIndex == (podcastSongCount-1)){
                playerStatus = 1;
            } else if(songIndex == 0) {
                playerStatus = 4;
            } else if(songIndex == (podcastSongCount-1)){
                playerStatus = 3;
            } else{
                playerStatus = 2;
            }
        } else{
            if(isListenMode){
                pageType = 3;
                playerStatus = 1;
            } else{
                pageType = 2;
                playerStatus = 2;
            }
        }

        Intent intent = new Intent(action);
        intent.putExtra("kr.co.branetor.world.EXTRA_TITLE", title);
        intent.putExtra("kr.co.branetor.world.EXTRA_DATE", date);
        intent.putExtra("kr.co.branetor.world.EXTRA_MODE", pageType);
        intent.putExtra("kr.co.branetor.world.EXTRA_PLAYER_CONTENTS_NAME", mPlayProgramName);
        intent.putExtra("kr.co.branetor.world.EXTRA_STATUS", playerStatus);
        sendBroadcast(intent);
    }

    /**
     * Carries the network type found by NetworkChangeReceiver: 1, 2 or 0.
     */
    private void notifyNetworkChange(int networkStatus){

        Intent intent = new Intent("kr.co.branetor.world.PLAYER_NETEORK_CHANGE");
        intent.putExtra("kr.co.branetor.world.EXTRA_PLAYER_NETWORK", networkStatus);
        sendBroadcast(intent);

    }

    /**
     * Sent by playLive when the connection or settings forbid streaming.
     */
    private void notifyNetworkCheck(){
        Intent intent = new Intent("kr.co.branetor.world.PLAYER_NETEORK_CHECK");
        sendBroadcast(intent);
    }

    /**
     * Both loading broadcasts are suppressed after exit was requested during playback.
     */
    private void showLoading(){
        if(mAppTerminate) return;
        Intent intent = new Intent("kr.co.branetor.world.PLAYER_LOADING_SHOW");
        sendBroadcast(intent);
    }

    private void stopLoading(){
        if(mAppTerminate) return;
        Intent intent = new Intent("kr.co.branetor.world.PLAYER_LOADING_STOP");
        sendBroadcast(intent);
    }

    // 0: wifi, 1: mobile not agreed, 2: mobile agreed, 3: mobile not allowed, 4: offline
    public int getNetworkSettingValue() {

        // Wi-Fi wins when both links are up, so Wi-Fi plus mobile gives 0; mobile alone gives 3
        // when mobile use is off, 1 when on but not agreed, and 2 when on and agreed.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileAvailable = false;
        boolean isWifiAvailable  = false;
        if( mobile != null && mobile.isConnected() ){
            isMobileAvailable = true;
        }

        if( wifi != null && wifi.isConnected() ){
            isWifiAvailable = true;
        }

        if(!isMobileAvailable && !isWifiAvailable)
            return 4;

        if(isWifiAvailable)
            return 0;

        if(!mUse3G_LTE)
            return 3;
        else {
            if(mAgreeUsing3G)
                return 2;
            else
                return 1;
        }
    }

    /**
     * Reports only changes of the active network type: currentType starts at -1 so the first event
     * is always sent, and repeats of the same type return early. Active networks that are neither
     * Wi-Fi nor mobile are ignored and leave currentType unchanged.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver implements DataConst {

        // 1: wifi, 2: mobile, 0: disconnected
        private int currentType = -1;
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {

                if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                    // Already Wifi connected.
                    if(currentType == 1)
                        return;

                    currentType = 1;
                    notifyNetworkChange(1);
                }
                else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if(currentType == 2)
                        return;

                    currentType = 2;
                    notifyNetworkChange(2);

                }
            } else {

                // Already disconnected.
                if(currentType == 0)
                    return;

                currentType = 0;
                notifyNetworkChange(0);
            }
        }
    }

    /**
     * Turns notification button presses back into playback calls; CLOSE stops playback and removes
     * the notification but leaves the service running.
     */
    BroadcastReceiver mNotificationBroadcastReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("kr.co.branetor.world.PLAY")){
                onPlay();
            } else if(action.equals("kr.co.branetor.world.PAUSE")) {
                pause();
            } else if(action.equals("kr.co.branetor.world.NEXT")){
                onNext();
            } else if(action.equals("kr.co.branetor.world.FORWARD")){
                onPrevious();
            } else if(action.equals("kr.co.branetor.world.CLOSE")){
                stop();
                clearNotification();
            }
        }
    };

}
