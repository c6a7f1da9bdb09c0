/*
 * Drives an audio player bar: it inflates the player layout, wires its buttons to a PlayerService
 * taken from the app manager, and redraws itself when the manager calls back through
 * AppManagerPlayerListener. Building the view posts two Volley POST requests, one for channels and
 * one for link-menu entries, and their success listeners fill mChannelList, mAboutItem and
 * mListenItem. Picking a channel from the popup stores its index and requests that channel's
 * playlist, and the playlist response starts live playback. A Handler loop refreshes the time
 * labels and seek bar while seekable audio plays, and the seek-bar callbacks stop and restart that
 * loop around a drag.
 */
package kr.co.branetor.world.ui.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.KBSWorldAppManager;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.ChannelDetailItem;
import kr.co.branetor.world.data.json.ChannelItem;
import kr.co.branetor.world.data.json.GetAudioPlaylistJson;
import kr.co.branetor.world.data.json.GetPlayerPopupJson;
import kr.co.branetor.world.data.json.GetStreamingJson;
import kr.co.branetor.world.data.json.LinkItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.http.GsonRequest;
import kr.co.branetor.world.service.PlayerService;
import kr.co.branetor.world.ui.MainFragmentActivity;
import kr.co.branetor.world.ui.popup.PopupManager;
import kr.co.branetor.world.utils.Utilities;

/**
 * Acts as click listener, seek-bar listener and app-manager player listener at once. The service
 * reference is read once in initViews and not reassigned afterwards, so every later call goes to
 * that same instance.
 */
public class PodcastPlayerLayout extends RelativeLayout implements DataConst, View.OnClickListener, SeekBar.OnSeekBarChangeListener, KBSWorldAppManager.AppManagerPlayerListener {

	private KBSWorldAppManager mAppManager;
	private Context mContext;

	private Button mHowToListenBtn;
	private Button mListenAgainBtn;
	private ImageButton mPlayBtn;
	private ImageButton mPreviousBtn;
	private ImageButton mNextBtn;
	private ImageButton mPreviousDisableBtn;
	private ImageButton mNextDisableBtn;
	private SeekBar mProgressBar;
	private TextView mPodcastTitle;
	private TextView mPodcastDate;
	private TextView mCurrentDuration;
	private TextView mTotalDuration;

	private TextView mLiveTitleTextView;
	private TextView mLiveMainTitleTextView;

	private CheckBox mMenuBtn;

	private RelativeLayout mLiveInfoLayout;
	private RelativeLayout mLocalInfoLayout;

	private RelativeLayout mLinkMenuLayout;

	private RelativeLayout mPlayTimeLayout;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the view, and the
	 * progress loop runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Utilities mUtils;

	private ArrayList<HashMap<String, String>> mPodcastList = new ArrayList<HashMap<String, String>>();
	private PlayerService mMediaPlay;

	private TranslateAnimation mTextAnim;

	/**
	 * Replaced wholesale by each streaming response; getChannelItem searches its items for the
	 * current language.
	 */
	private ChannelItem mChannelItem = new ChannelItem();
	/**
	 * Stays null until a streaming response holds an entry for the current language; popup choice
	 * indices index straight into this array.
	 */
	private String[] mChannelList;

	private ArrayList<LinkItem> mAboutItems;
	private ArrayList<LinkItem> mListenItems;

	/**
	 * Link chosen for the current language, or the "e" entry as fallback; while null, the matching
	 * menu button ignores taps.
	 */
	private LinkItem mAboutItem;
	private LinkItem mListenItem;

	/**
	 * Written when a channel is picked and read only when the playlist response arrives, so if the
	 * user picks twice before a reply, the latest index is the one sent to the service.
	 */
	private int mChannelIndex = 0;

	/**
	 * Mirrors the checkbox state and the link menu visibility; every branch that changes it also
	 * updates both views.
	 */
	private boolean mLinkMenuOn = false;

	/**
	 * Reads duration and position in milliseconds from the service, writes both as timer text,
	 * converts them into a percentage for the seek bar whose max onPlay sets to 100, then reposts
	 * itself. It runs until removeCallbacks is called for it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = mMediaPlay.getDuration();
			long currentDuration = mMediaPlay.getCurrentPosition();

			mTotalDuration.setText(""+ mUtils.milliSecondsToTimer(totalDuration));
			mCurrentDuration.setText(""+ mUtils.milliSecondsToTimer(currentDuration));

			int progress = mUtils.getProgressPercentage(currentDuration, totalDuration);
			mProgressBar.setProgress(progress);

			// The 100 ms repost keeps the loop alive; onStartTrackingTouch, onStopTrackingTouch
			// and the live branch of onPlay are the places that remove it.
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * All three constructors store the context and run the same initViews, so the view behaves the
	 * same whether built in code or inflated from XML.
	 */
	public PodcastPlayerLayout(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public PodcastPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	public PodcastPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	private void initViews() {
		// Inflated with no root and then added, so the layout becomes this view's child and later
		// lookups through this reach into it.
		View mainView = inflate(mContext, R.layout.layout_podcastplayer, null);
		addView(mainView);

		// The app manager must be fetched first, because listener registration, the service, the
		// request queue and network settings all come from it.
		mAppManager = KBSWorldApp.getAppManager();


		((ImageButton)mainView.findViewById(R.id.channelBtn)).setOnClickListener(this);
		((CheckBox)mainView.findViewById(R.id.linkMenuBtn)).setOnClickListener(this);

		((Button)mainView.findViewById(R.id.onAirBtn)).setOnClickListener(this);
		((Button)mainView.findViewById(R.id.listenAgainBtn)).setOnClickListener(this);
		((Button)mainView.findViewById(R.id.howToListenBtn)).setOnClickListener(this);

		((Button)mainView.findViewById(R.id.onAirBtn)).setTransformationMethod(null);
		((Button)mainView.findViewById(R.id.listenAgainBtn)).setTransformationMethod(null);
		((Button)mainView.findViewById(R.id.howToListenBtn)).setTransformationMethod(null);

		mPlayBtn = (ImageButton) mainView.findViewById(R.id.playBtn);
		mPlayBtn.setOnClickListener(this);
		mPreviousBtn = (ImageButton) mainView.findViewById(R.id.previousBtn);
		mPreviousBtn.setOnClickListener(this);
		mNextBtn = (ImageButton) mainView.findViewById(R.id.nextBtn);
		mNextBtn.setOnClickListener(this);		

		// The disabled twins get no click listener; onPlay and onTryLive swap visibility between
		// each twin and its active button.
		mPreviousDisableBtn = (ImageButton) mainView.findViewById(R.id.previousDisableBtn);
		mNextDisableBtn = (ImageButton) mainView.findViewById(R.id.nextDisableBtn);

		// Looking up on this instead of mainView finds the same views, since mainView is a
		// descendant.
		mProgressBar = (SeekBar)findViewById(R.id.songProgressBar);	

		mLocalInfoLayout = (RelativeLayout)findViewById(R.id.localInfoLayout);
		mLiveInfoLayout = (RelativeLayout)findViewById(R.id.liveInfoLayout);
		mLinkMenuLayout = (RelativeLayout)findViewById(R.id.linkMenuLayout);
		mPlayTimeLayout = (RelativeLayout)findViewById(R.id.playTimeLayout);

		mMenuBtn = (CheckBox)mainView.findViewById(R.id.linkMenuBtn);
		mListenAgainBtn = (Button)mainView.findViewById(R.id.listenAgainBtn);
		mHowToListenBtn = (Button)mainView.findViewById(R.id.howToListenBtn);

		// Applies the initial closed state so the checkbox and the menu start in agreement.
		mLinkMenuLayout.setVisibility(mLinkMenuOn ? View.VISIBLE : View.GONE);
		// The time row stays hidden until onPlay reports podcast mode 1 or mode 3.
		mPlayTimeLayout.setVisibility(View.GONE);

		mMenuBtn.setChecked(mLinkMenuOn);

		mPodcastTitle = (TextView)findViewById(R.id.podcastTitle);
		mPodcastDate = (TextView)findViewById(R.id.podcastDate);
		mCurrentDuration = (TextView)findViewById(R.id.songCurrentDurationLabel);
		mTotalDuration = (TextView)findViewById(R.id.songTotalDurationLabel);

		mLiveTitleTextView = (TextView)findViewById(R.id.liveTitle);
		mLiveMainTitleTextView = (TextView)findViewById(R.id.liveMainTitleTxt);

		// From here the manager can call onPlay, onPause and onTryLive on this view.
		mAppManager.setAppManagerPlayerListener(this);

		mMediaPlay = mAppManager.getService();

		mUtils = new Utilities();

		mProgressBar.setOnSeekBarChangeListener(this);

		// Both requests are fired from construction and answered asynchronously, so a tap that
		// comes before the replies finds mChannelList or the link items still null.
		requestChannelList();

		requestPlayerPopupList();
	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress handler
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Pending ticks are removed before seeking so the loop cannot overwrite the position the
		// user dragged to; updateProgressBar below then restarts a single loop.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mMediaPlay.getDuration();
		int currentPosition = mUtils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mMediaPlay.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * Intermediate drag positions are ignored; the seek happens only on release in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {}

	public void reSetOvenMedia() {
		mMediaPlay.reSetOvenMedia();
	}

	/**
	 * Not the listener callback onPlay(String, ...); this overload only calls the service's
	 * start().
	 */
	public void onPlay() {
		mMediaPlay.start();
	}

	public void onLivePlay() {
		mMediaPlay.onPlay();
	}

	@Override
	public void onClick(View v) {
		// Play, previous and next stop the scrolling titles first; the manager's onPlay callback
		// sets up new text and animation for whatever then plays.
		switch (v.getId()) {
		default:
			break;
		case R.id.playBtn:
			stopTextAnimations();
			mMediaPlay.onPlay();
			break;
		case R.id.linkMenuBtn:
			// The checkbox has already toggled itself when the click arrives, so its state is read
			// rather than flipped here.
			mLinkMenuOn = mMenuBtn.isChecked();
			mLinkMenuLayout.setVisibility(mLinkMenuOn ? View.VISIBLE : View.GONE);
			break;
		case R.id.previousBtn:
			stopTextAnimations();
			mMediaPlay.onPrevious();
			break;
		case R.id.nextBtn:
			stopTextAnimations();
			mMediaPlay.onNext();
			break;
		case R.id.channelBtn:
			// The chosen index is kept for the playlist response and also picks the channel name
			// from mChannelList.
			PopupManager.getInstance().showChannelList(mContext, mChannelList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					mChannelIndex = whichButton;
					requestAudioPlayList(mChannelList[whichButton]);
				}
			});
			break;
		case R.id.onAirBtn:
			// Closes the link menu, then shows the same channel popup as channelBtn.
			mLinkMenuOn = false;
			mMenuBtn.setChecked(mLinkMenuOn);
			mLinkMenuLayout.setVisibility(mLinkMenuOn ? View.VISIBLE : View.GONE);
			PopupManager.getInstance().showChannelList(mContext, mChannelList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					mChannelIndex = whichButton;
					requestAudioPlayList(mChannelList[whichButton]);
				}
			});
			break;
		case R.id.listenAgainBtn:
			// Closes the link menu and hands the link URL to the main activity; does nothing until
			// the popup response has set mListenItem.
			if (mListenItem != null) {
				mLinkMenuOn = false;
				mMenuBtn.setChecked(mLinkMenuOn);
				mLinkMenuLayout.setVisibility(mLinkMenuOn ? View.VISIBLE : View.GONE);

				String url = mListenItem.url;
				((MainFragmentActivity)KBSWorldApp.mMainActivity).loadContentsURL(url);
			}
			break;
		case R.id.howToListenBtn:
			// Same flow as listenAgainBtn, using the about link.
			if (mAboutItem != null) {
				mLinkMenuOn = false;
				mMenuBtn.setChecked(mLinkMenuOn);
				mLinkMenuLayout.setVisibility(mLinkMenuOn ? View.VISIBLE : View.GONE);

				String url = mAboutItem.url;
				((MainFragmentActivity)KBSWorldApp.mMainActivity).loadContentsURL(url);
			}
			break;
		}
	}

	/**
	 * Returns the first entry whose lang_code equals the current language, or null when none
	 * matches.
	 */
	public ChannelDetailItem getChannelItem() {		
		String langType = KBSWorldApp.getLanguageType();
		for (ChannelDetailItem item : mChannelItem.items) {
			if (item.lang_code.equals(langType)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A configured URL has its placeholders filled from an empty map; otherwise a built-in URL is
	 * used. The request is a POST with no body.
	 */
	public void requestChannelList() {
		RequestQueue queue = mAppManager.getRequestQueue();

		String reqStreamingUrl = KBSWorldApp.mUrlStreaming;
		if (reqStreamingUrl != null && !reqStreamingUrl.isEmpty()) {
			reqStreamingUrl = Utilities.replaceParams(reqStreamingUrl, new HashMap<String, String>());
		} else {
			reqStreamingUrl = "http://radio.example/service/xml/mobile/getStreaming.json";
		}

		GsonRequest<GetStreamingJson> getStreamingRequest = new GsonRequest<GetStreamingJson>(
				Request.Method.POST, 
				reqStreamingUrl, 
				null,
				GetStreamingJson.class,
				reqChannelSuccessListener(), reqErrorListener(), "getChannelList");
		// Paired with the finish event that both the success and the error listener send, so each
		// request started here ends with exactly one finish.
		queue.add(getStreamingRequest);
		// request started
		mAppManager.sendEvent(11);
	}	

	/**
	 * Same pattern as requestChannelList, with its own success listener and the shared error
	 * listener.
	 */
	public void requestPlayerPopupList() {
		RequestQueue queue = mAppManager.getRequestQueue();

		String reqPlayerPopupUrl = KBSWorldApp.mUrlPlayerPopup;
		if (reqPlayerPopupUrl != null && !reqPlayerPopupUrl.isEmpty()) {
			reqPlayerPopupUrl = Utilities.replaceParams(reqPlayerPopupUrl, new HashMap<String, String>());
		} else {
			reqPlayerPopupUrl = "http://radio.example/service/xml/mobile/getPlayerPopup.php";
		}

		GsonRequest<GetPlayerPopupJson> getPlayerPopupRequest = new GsonRequest<GetPlayerPopupJson>(
				Request.Method.POST, 
				reqPlayerPopupUrl, 
				null,
				GetPlayerPopupJson.class,
				reqPlayerPopupSuccessListener(), reqErrorListener(), "getChannelList");
		queue.add(getPlayerPopupRequest);
		mAppManager.sendEvent(11);
	}

	/**
	 * On success, replaces mChannelItem, finds this language's entry, copies its channel names
	 * into a new array and passes the array to the service.
	 */
	private Response.Listener<GetStreamingJson> reqChannelSuccessListener() {
		return new Response.Listener<GetStreamingJson>() {
			@Override
			public void onResponse(GetStreamingJson response) {
				// request finished
				mAppManager.sendEvent(12);

				mChannelItem = response.Channel;

				ChannelDetailItem detailItem = getChannelItem();
				// No channels for this language: the list stays as it was.
				if (detailItem == null) {
					return;
				}
				// For an entry with two channels the array has length 2, and choosing popup row 1
				// later requests mChannelList[1].
				mChannelList = new String[detailItem.channels.size()];
				for (int i = 0; i < detailItem.channels.size(); i++) {
					mChannelList[i] = detailItem.channels.get(i);
				}

				mMediaPlay.setChennelList(mChannelList);
			}
		};
	}

	private Response.Listener<GetPlayerPopupJson> reqPlayerPopupSuccessListener() {
		return new Response.Listener<GetPlayerPopupJson>() {
			@Override
			public void onResponse(GetPlayerPopupJson response) {
				// request finished
				mAppManager.sendEvent(12);

				// Each list keeps the exact language match, else the "e" entry. With language "f"
				// and items [e, f], e is stored and then f replaces it and stops the loop; with
				// [e, s], e remains; with neither, the field keeps its previous value.
				mAboutItems = response.about.items;
				mListenItems = response.listen.items;
				String langType = KBSWorldApp.getLanguageType();

				for (LinkItem item : mAboutItems) {
					if (item.lang_code.equals(langType)) {
						mAboutItem = item;
						break;
					} else if (item.lang_code.equals("e")) {
						mAboutItem = item;
					}
				}

				for (LinkItem item : mListenItems) {
					if (item.lang_code.equals(langType)) {
						mListenItem = item;
						break;
					} else if (item.lang_code.equals("e")) {
						mListenItem = item;
					}
				}

				// Button labels change only when a link was found; otherwise the text from the
				// layout stays.
				if (mListenItem != null) {
					mListenAgainBtn.setText(mListenItem.title);
				}

				if (mAboutItem != null) {
					mHowToListenBtn.setText(mAboutItem.title);
				}
			}
		};
	}

	/**
	 * A configured URL gets OS, LANG and CH filled in; otherwise language and channel id go into
	 * the query of a built-in URL.
	 */
	private void requestAudioPlayList(String channel) {
		String reqAudioPlayListUrl = KBSWorldApp.mUrlAudioPlayList;
		if (reqAudioPlayListUrl != null && !reqAudioPlayListUrl.isEmpty()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("OS", "android");
			params.put("VER", "");
			params.put("LANG", KBSWorldApp.getLanguageType());
			params.put("CH", channel);
			params.put("UTC", "");

			reqAudioPlayListUrl = Utilities.replaceParams(reqAudioPlayListUrl, params);
		} else {
			reqAudioPlayListUrl = "http://radio.example/service/xml/mobile/getAudioPlaylist.php"
					+ "?"
					+ "lang=" + KBSWorldApp.getLanguageType() 
					+ "&" 
					+ "ch_id=" + channel 
					+ "&" 
					+ "onair=true";
		}

		RequestQueue queue = mAppManager.getRequestQueue();
		GsonRequest<GetAudioPlaylistJson> getAudioPlaylistRequest = new GsonRequest<GetAudioPlaylistJson>(
				Request.Method.POST, 
				reqAudioPlayListUrl, 
				null,
				GetAudioPlaylistJson.class,
				reqAudioPlaylistSuccessListener(), reqErrorListener(), "getStreaming");
		queue.add(getAudioPlaylistRequest);
		mAppManager.sendEvent(11);
	}

	/**
	 * Applies the stored channel index, then starts live playback with the schedule name and
	 * stream URL from the response.
	 */
	private Response.Listener<GetAudioPlaylistJson> reqAudioPlaylistSuccessListener() {
		return new Response.Listener<GetAudioPlaylistJson>() {
			@Override
			public void onResponse(GetAudioPlaylistJson response) {
				// request finished
				mAppManager.sendEvent(12);

				mMediaPlay.setChannelIndex(mChannelIndex);
				mMediaPlay.playLiveMedia(response.sch_name, response.playurl, false);
			}
		};
	}

	/**
	 * Shared by all three requests: marks the request finished, shows a timeout alert only when
	 * the manager reports a connection, pauses playback if running and resets the play icon.
	 */
	private Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mAppManager.sendEvent(12);

				if (mAppManager.getNetWorkConnectValue()) {
					PopupManager.getInstance().showDefaultAlert(mContext, R.string.popup_time_out);
				}

				ActionBarLayout.setPlay(false);
				if (mMediaPlay.isPlaying()) {
					mMediaPlay.pause();
				}
				mPlayBtn.setBackgroundResource(R.drawable.btn_player_play);
			}
		};
	}

	/**
	 * Checks the manager's network setting first: 0 and 2 play now; 1 asks, then records consent
	 * and plays; 3 asks, then sends event 31; any other value shows an error.
	 */
	public void playLive(final String title, final String url, final String name, final boolean listen) {
		int networkSettingValue = mAppManager.getNetworkSettingValue();

		// 0 and 2: network use already allowed
		if (networkSettingValue == 0
				|| networkSettingValue == 2) {
			mMediaPlay.playLiveMedia(title, url, name, listen); 
		} else if (networkSettingValue == 1) {
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_notification_use_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.agreeUsing3G();
					mMediaPlay.playLiveMedia(title, url, name, listen);
				}
			});
		} else if (networkSettingValue == 3) {
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_disable_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.sendEvent(31);
				}
			});
		} else {
			PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_network_is_not_working);
		}
	}

	/**
	 * Returns the service's result for the file unchanged.
	 */
	public boolean playSong(String fileName) {
		return mMediaPlay.playSong(fileName);
	}

	/**
	 * Pauses and resets the controls only when something is playing; animations are stopped in
	 * every case.
	 */
	public void onStop() {
		if (mMediaPlay.isPlaying()) {
			ActionBarLayout.setPlay(false);
			mMediaPlay.pause();
			mPlayBtn.setBackgroundResource(R.drawable.btn_player_play);
		}

		stopTextAnimations();
	}

	/**
	 * Acts only in live mode, then runs onPause to reset the play icon and stop animations.
	 */
	public void onLiveStop() {
		// play mode 2: live
		if (mMediaPlay.getPlayMode() == 2) {
			mMediaPlay.pause();
			onPause();
		}
	}

	/**
	 * Posts without removing an existing post, so each call starts another chain;
	 * onStopTrackingTouch removes first to keep a single loop.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Clearing selection stops a marquee on the live title; clearing animations stops the
	 * translate scrolls.
	 */
	public void stopTextAnimations() {
		mLiveTitleTextView.clearAnimation();
		mLiveTitleTextView.setSelected(false);
		mPodcastTitle.clearAnimation();
	}

	/**
	 * True only while playing in mode 1; isLivePlaying does the same check for mode 2.
	 */
	public boolean isLocalPlaying() {
		return mMediaPlay.isPlaying() && mMediaPlay.getPlayMode() == 1;
	}

	public boolean isLivePlaying() {
		return mMediaPlay.isPlaying() && mMediaPlay.getPlayMode() == 2;
	}

	public void reloadPodcastList() {
		mMediaPlay.reloadPodcastList();
	}

	/**
	 * Called by the manager when playback starts; it sets the navigation buttons from btnState and
	 * then lays out podcast or live info by mode.
	 */
	@Override
	public void onPlay(String title, String date, String mainTitle, final int mode, int btnState) {
		ActionBarLayout.setPlay(true);

		// btnState: 2 both enabled, 4 previous disabled, 3 next disabled, 1 both disabled
		if (btnState == 2) {
			mPreviousBtn.setVisibility(View.VISIBLE);
			mPreviousDisableBtn.setVisibility(View.INVISIBLE);
			mNextBtn.setVisibility(View.VISIBLE);
			mNextDisableBtn.setVisibility(View.INVISIBLE);
		} else if (btnState == 4) {
			mPreviousBtn.setVisibility(View.INVISIBLE);
			mPreviousDisableBtn.setVisibility(View.VISIBLE);
			mNextBtn.setVisibility(View.VISIBLE);
			mNextDisableBtn.setVisibility(View.INVISIBLE);
		} else if (btnState == 3) {
			mPreviousBtn.setVisibility(View.VISIBLE);
			mPreviousDisableBtn.setVisibility(View.INVISIBLE);
			mNextBtn.setVisibility(View.INVISIBLE);
			mNextDisableBtn.setVisibility(View.VISIBLE);
		} else if (btnState == 1) {
			mPreviousBtn.setVisibility(View.INVISIBLE);
			mPreviousDisableBtn.setVisibility(View.VISIBLE);
			mNextBtn.setVisibility(View.INVISIBLE);
			mNextDisableBtn.setVisibility(View.VISIBLE);
		}

		// mode 1: podcast, 3: on-demand live, otherwise live
		if (mode == 1) {
			mPlayTimeLayout.setVisibility(View.VISIBLE);
			mLocalInfoLayout.setVisibility(View.VISIBLE);
			mLiveInfoLayout.setVisibility(View.GONE);

			mProgressBar.setVisibility(View.VISIBLE);
			mCurrentDuration.setVisibility(View.VISIBLE);
			mTotalDuration.setVisibility(View.VISIBLE);

			mPodcastTitle.setText(title);
			mPodcastDate.setText(date);

			// Clears the old animation first so it does not keep running while the new one waits
			// for the posted task.
			mPodcastTitle.clearAnimation();
			// Posted so it runs after pending layout, when getRight matches the new text.
			mPodcastTitle.post(new Runnable() {
				@Override
				public void run() {
					int targetX = mPodcastTitle.getRight();
					// Slides from a full parent width to the right over to minus getRight. With
					// getRight at 300 px, the title moves from the parent's right edge to 300 px
					// left of its place over 10 s, then restarts.
					mTextAnim = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.ABSOLUTE, -targetX,
							TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
					mTextAnim.setDuration(10000);
					mTextAnim.setRepeatMode(TranslateAnimation.RESTART);
					mTextAnim.setRepeatCount(TranslateAnimation.INFINITE);
					mTextAnim.setInterpolator(new LinearInterpolator());
					mTextAnim.setFillAfter(false);
					mPodcastTitle.setAnimation(mTextAnim);
					mPodcastTitle.startAnimation(mTextAnim);
				}
			});
			mPlayBtn.setBackgroundResource(R.drawable.btn_player_pause);

			// Max 100 matches the percentage that mUpdateTimeTask writes.
			mProgressBar.setProgress(0);
			mProgressBar.setMax(100);

			updateProgressBar();
		} else { // Live
			// Mode 3 shows the time row and seek bar but swaps prev/next for their disabled twins;
			// other live modes hide the timing and enable prev/next.
			mPlayTimeLayout.setVisibility((mode == 3 ? View.VISIBLE : View.GONE));
			mLocalInfoLayout.setVisibility(View.GONE);
			mLiveInfoLayout.setVisibility(View.VISIBLE);

			mProgressBar.setVisibility(mode == 3 ? View.VISIBLE : View.INVISIBLE);
			mCurrentDuration.setVisibility(mode == 3 ? View.VISIBLE : View.INVISIBLE);
			mTotalDuration.setVisibility(mode == 3 ? View.VISIBLE : View.INVISIBLE);


			mPreviousBtn.setVisibility(mode == 3 ? View.INVISIBLE : View.VISIBLE);
			mPreviousDisableBtn.setVisibility(mode == 3 ? View.VISIBLE : View.INVISIBLE);

			mNextBtn.setVisibility(mode == 3 ? View.INVISIBLE : View.VISIBLE);
			mNextDisableBtn.setVisibility(mode == 3 ? View.VISIBLE : View.INVISIBLE);

			if (mode == 3) {
				mLiveMainTitleTextView.setText(mainTitle);
			} else {
				mLiveMainTitleTextView.setText(R.string.on_air);
			}
			mLiveTitleTextView.setText(title);
			mLiveTitleTextView.setSelected(false);
			mLiveTitleTextView.clearAnimation();

			// breakText gives how many leading characters fit in the view's current width. A
			// 30-character title with 20 that fit gives 20 < 29, so the view is selected for a
			// marquee; a 10-character title that fits whole gives 10 < 9 false, so the translate
			// animation is used.
			float fittingChars = mLiveTitleTextView.getPaint().breakText(title , true, mLiveTitleTextView.getWidth(), null);
			if (fittingChars < title.length()-1) {
				mLiveTitleTextView.setSelected(true);
			} else {
				mLiveTitleTextView.post(new Runnable() {
					@Override
					public void run() {
						int targetX = mLiveTitleTextView.getRight();
						mTextAnim = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.ABSOLUTE, -targetX,
								TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
						mTextAnim.setDuration(10000);
						mTextAnim.setRepeatMode(TranslateAnimation.RESTART);
						mTextAnim.setRepeatCount(TranslateAnimation.INFINITE);
						mTextAnim.setInterpolator(new LinearInterpolator());
						mTextAnim.setFillAfter(false);
						mLiveTitleTextView.setAnimation(mTextAnim);
						mLiveTitleTextView.startAnimation(mTextAnim);
					}
				});
			}

			mPlayBtn.setBackgroundResource(R.drawable.btn_player_pause);	

			// Only mode 3 keeps the progress loop; other live modes cancel it because there is no
			// timeline to show.
			if (mode == 3) {
				updateProgressBar();
			} else {
				mHandler.removeCallbacks(mUpdateTimeTask);
			}
		}
	}

	/**
	 * Called by the manager on pause: pauses the service, marks the action bar stopped and shows
	 * the play icon.
	 */
	@Override
	public void onPause() {
		mMediaPlay.pause();

		ActionBarLayout.setPlay(false);
		mPlayBtn.setBackgroundResource(R.drawable.btn_player_play);

		stopTextAnimations();
	}

	/**
	 * Shows a live layout carrying the given message with the play icon, for when live playback is
	 * being attempted rather than running.
	 */
	@Override
	public void onTryLive(String message) {
		mPlayTimeLayout.setVisibility(View.GONE);
		mLocalInfoLayout.setVisibility(View.GONE);
		mLiveInfoLayout.setVisibility(View.VISIBLE);

		mProgressBar.setVisibility(View.INVISIBLE);

		mPreviousBtn.setVisibility(View.VISIBLE);
		mPreviousDisableBtn.setVisibility(View.INVISIBLE);

		mNextBtn.setVisibility(View.VISIBLE);
		mNextDisableBtn.setVisibility(View.INVISIBLE);

		mLiveMainTitleTextView.setText(R.string.on_air);
		mLiveTitleTextView.setText(message);

		ActionBarLayout.setPlay(false);
		mPlayBtn.setBackgroundResource(R.drawable.btn_player_play);

		stopTextAnimations();
	}


	private void onCheckNetworkForPlayingLive() {
		int networkSettingValue = mAppManager.getNetworkSettingValue();

		if (networkSettingValue == 1) {
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_notification_use_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.agreeUsing3G();
					onPlay();
				}
			});
		} else if (networkSettingValue == 3) {
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_disable_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.sendEvent(31);
				}
			});
		} else if (networkSettingValue == 4) {
			PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_network_is_not_working);
		}
	}
}
