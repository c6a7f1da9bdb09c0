/*
 * A FrameLayout overlay of video controls that drives a player through the MediaPlayerControl
 * interface: play, pause, replay, close, a seek bar with elapsed and total time, mute, and a
 * ten-step volume bar tied to the music stream through AudioManager. setAnchorView inflates the
 * layout and fills the view fields, so show, hide, the bar methods and the volume methods need it
 * to have run first; setMediaPlayer supplies the player that the clicks, the seek bar and the
 * progress refresh call. All timing runs through one Handler: a 200 ms media tick that init
 * starts, a once-a-second progress refresh while shown and playing, a fade-out after show's
 * timeout, and a 5-second auto-hide of the title and status bars. The volume is kept as a level
 * from 0 to 10 and converted to the stream's own range each time it is set.
 */
package kr.co.branetor.world.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import kr.co.branetor.world.R;
import kr.co.branetor.world.utils.Utilities;

/**
 * The controller is the click listener for every button and the change listener for the seek bar,
 * so onClick and onStopTrackingTouch receive all user input.
 */
public class VideoViewController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	
    /**
     * Operations the controller calls on the player; stringForTime treats positions and durations
     * from it as milliseconds.
     */
    public interface MediaPlayerControl {
        void    start();
        void    pause();
        int     getDuration();
        int     getCurrentPosition();
        void    seekTo(int pos);
        boolean isPlaying();
        int     getBufferPercentage();
        void	mute();
        void	unmute();
        void	hideBar();
        void	finishPlayer();
        void	prepare();
    }
    
    protected MediaPlayerControl mPlayer;
    protected Context mContext;
    protected View mAnchor;
    protected View mRoot;
    protected ImageView mPauseBtn;
    protected ImageView mPlayBtn;
    protected ImageView mLoading;
    protected ImageView mReplayBtn;
    protected SeekBar mProgressBar;
    protected TextView mEndTime, mCurTime;
    protected ImageView mMuteBtn;
    protected ImageView mUnMuteBtn;
    /**
     * Index i is the button for level i+1; drawVolume selects the first mVolumeValue of them.
     */
    protected ImageView[] mVolumeBtn = new ImageView[10];
    protected ImageView mCloseButton;
    /**
     * Set by the first show after anchoring and cleared by hide; the progress refresh and the
     * touch listener both check it.
     */
    protected boolean mShowing;
    /**
     * Used as a delay in milliseconds, so the default fade-out fires after one hour.
     */
    protected static final int DEFAULT_TIMEOUT = 3600000;
    protected static final int FADE_OUT = 1;
    protected static final int SHOW_PROGRESS = 2;
    protected static final int MEDIA_TICK = 5;
    protected StringBuilder mFormatBuilder;
    protected Formatter mFormatter;
    private RelativeLayout mScreenView;
    private RelativeLayout mTitleBar;
    private RelativeLayout mStatusBar;
    private RelativeLayout mReplayView;
    private RelativeLayout mVolumeBar;
    private Animation mAnim_TitleIn;
    private Animation mAnim_TitleOut;
    private Animation mAnim_CtrIn;
    private Animation mAnim_CtrOut;
    private Utilities mUtils;
    protected static final int HIDE_BAR = 6;
    /**
     * True while the title and status bars are up or sliding in; it starts true so the first
     * showBar does not replay the slide-in.
     */
    private boolean mShowController = true;
    private AudioManager mgr;
    /**
     * mVolume is the raw stream volume, mMaxVolume the stream's maximum, and mVolumeValue the
     * 0..10 level shown by the buttons.
     */
    private int mVolume = 0;
    private int mMaxVolume = 0;
    private int mVolumeValue = 0;

    @SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
      @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    int pos = setProgress();
                    if (mShowing && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay lines the next refresh up with the next whole second: a
                        // position of 2350 ms gives 1000 - 350 = 650 ms, firing near 3000 ms. The
                        // chain stops once hidden or paused and restarts on the next show.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                    
                case FADE_OUT:
                	// Sent by show with its timeout.
                	hide();
                	break;
                	
                case MEDIA_TICK:
                	if (mPlayer != null)
                	{
	                    int position = mPlayer.getCurrentPosition();
	                    mediaTick(position);
	                }
                    // This tick reschedules itself every 200 ms whether or not a player is set,
                    // from init() until the controller is detached from its window.
                    msg = obtainMessage(MEDIA_TICK);
                    sendMessageDelayed(msg, 200);
                    break;
                    
                case HIDE_BAR:
                	// Sent 5 seconds after showBar or after a play or pause click.
                	hideBar();
                	break;
            }
        }
    };
    
    private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down touches are consumed only while the controller is shown; otherwise false is
			// returned and the view takes no part in the gesture.
			return event.getAction() == MotionEvent.ACTION_DOWN  &&  mShowing;
		}
    };
    
    public VideoViewController(Context context, AttributeSet attrs) {
        super(context, attrs);        
        // This constructor first points mRoot at the view itself; makeControllerView later
        // replaces it with the inflated layout.
        mRoot = this;
        mContext = context;    
        init();
    }

    public VideoViewController(Context context) {
        super(context);
        mContext = context;      
        init();
    }

    /**
     * Both constructors end here, so the media tick is running before any player or anchor is set.
     */
    protected void init() 
    {
    	setOnTouchListener(mTouchListener);
    	mUtils = new Utilities();
        
        Message msg = mHandler.obtainMessage(MEDIA_TICK);
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: the tick loop and every pending message end here.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Each call discards the previous children and rebuilds the whole UI, reloading the animations
     * and rereading the stream volume.
     */
    public void setAnchorView(View view) {
        mAnchor = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT
        );

        removeAllViews();
        addView(makeControllerView(), frameParams);
    }

    protected View makeControllerUI() 
    {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated without a parent; the fill-parent layout params come from addView in
        // setAnchorView.
        View ctrUI = inflater.inflate(R.layout.video_view_controller, null);

        mScreenView = (RelativeLayout)ctrUI.findViewById(R.id.screenView);
        // A touch on the screen area brings the bars back when hidden; returning false leaves the
        // touch unconsumed.
        mScreenView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!mShowController) {
					showBar();
				} 
				return false;
			}
		});
        
        // Re-play view
        mReplayView = (RelativeLayout)ctrUI.findViewById(R.id.replayView);
        
        mReplayBtn = (ImageView)ctrUI.findViewById(R.id.replayBtn);
        mReplayBtn.setOnClickListener(this);
        
        mCloseButton = (ImageView)ctrUI.findViewById(R.id.exitBtn);
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.setOnClickListener(this);
        
        mProgressBar = (SeekBar) ctrUI.findViewById(R.id.progressBar);
        mCurTime = (TextView)ctrUI.findViewById(R.id.current_time);
        mEndTime = (TextView)ctrUI.findViewById(R.id.duration);
        
        mLoading = (ImageView) ctrUI.findViewById(R.id.video_loading);

        mMuteBtn = (ImageView)ctrUI.findViewById(R.id.muteBtn);
        mMuteBtn.setOnClickListener(this);
        mUnMuteBtn = (ImageView)ctrUI.findViewById(R.id.unmuteBtn);
        mUnMuteBtn.setOnClickListener(this);
        
        mVolumeBtn[0] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_1);
        mVolumeBtn[1] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_2);
        mVolumeBtn[2] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_3);
        mVolumeBtn[3] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_4);
        mVolumeBtn[4] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_5);
        mVolumeBtn[5] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_6);
        mVolumeBtn[6] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_7);
        mVolumeBtn[7] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_8);
        mVolumeBtn[8] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_9);
        mVolumeBtn[9] = (ImageView)ctrUI.findViewById(R.id.volumeBtn_10);
        for(int i=0; i<mVolumeBtn.length; i++)
        	mVolumeBtn[i].setOnClickListener(this);
        
        mPlayBtn = (ImageView)ctrUI.findViewById(R.id.playBtn);
        mPlayBtn.setOnClickListener(this);
        mPauseBtn = (ImageView)ctrUI.findViewById(R.id.pauseBtn);
        mPauseBtn.setOnClickListener(this);
       
        
        
        mTitleBar = (RelativeLayout)ctrUI.findViewById(R.id.title_bar);
        mStatusBar = (RelativeLayout)ctrUI.findViewById(R.id.status_bar);
        mVolumeBar = (RelativeLayout)ctrUI.findViewById(R.id.volume_layout);
       
        mAnim_TitleIn = AnimationUtils.loadAnimation(mContext, R.anim.video_ctr_top_in);
        mAnim_TitleIn.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				mTitleBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
        });
        
        mAnim_TitleOut = AnimationUtils.loadAnimation(mContext, R.anim.video_ctr_top_out);
        mAnim_TitleOut.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				mTitleBar.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
        });
        
        mAnim_CtrIn = AnimationUtils.loadAnimation(mContext, R.anim.video_ctr_bottom_in);
        mAnim_CtrIn.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				mStatusBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
        });
        
        mAnim_CtrOut = AnimationUtils.loadAnimation(mContext, R.anim.video_ctr_bottom_out);
        mAnim_CtrOut.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				mStatusBar.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
        });
    
        // The bar works in percent (0..100); setProgress converts time to percent and
        // onStopTrackingTouch converts back.
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(this);
        
        mgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        
        mVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division rounds down: a volume of 7 with a maximum of 15 gives 70 / 15 = 4, and
        // a volume of 1 gives level 0.
        mVolumeValue = mVolume * 10 / mMaxVolume;
        drawVolume();
        return ctrUI;
    }
    public void volumeUp()
    {        
    	// Capped at 10, which keeps drawVolume's loop inside the ten buttons.
    	if(mVolumeValue < 10)	mVolumeValue++;
    	// Multiplied before it is divided: with a maximum of 15, level 9 sets 13 and level 10 sets
    	// 15.
    	mVolume = mMaxVolume * mVolumeValue / 10;
    	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
    
    	drawVolume();
    }
    
    public void volumeDown()
    {        
    	// Level 1 is the floor here, so stepping down never mutes; with a maximum of 15, level 1
    	// sets 15 / 10 = 1.
    	if(mVolumeValue > 1)mVolumeValue--;
    	mVolume = mMaxVolume * mVolumeValue / 10;
    	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
    
    	drawVolume();
    }
    
    /**
     * Clears every button, then selects levels 1..mVolumeValue; the closing showBar means each
     * volume change keeps the bars up for another 5 seconds.
     */
    public void drawVolume()
    {
    	for(int i=0; i<mVolumeBtn.length; i++)
    	{
    		mVolumeBtn[i].setSelected(false);
    	}
    	for(int i=0; i<mVolumeValue; i++)
    	{
    		mVolumeBtn[i].setSelected(true);
    	}
    	showBar();
    	
    }
    /**
     * Slides the bars in only if they are hidden, but always restarts the auto-hide timer,
     * removing any pending HIDE_BAR first so only one stays queued.
     */
    public void showBar()
    {
    	if(!mShowController)
    	{
	    	mShowController = true;
	    	mTitleBar.startAnimation(mAnim_TitleIn);
	    	mStatusBar.startAnimation(mAnim_CtrIn);
    	}
    	mHandler.removeMessages(HIDE_BAR);
    	mHandler.sendEmptyMessageDelayed(HIDE_BAR, 5000);
    }
    
    /**
     * The bars become INVISIBLE only when the out-animations end, through the listeners set in
     * makeControllerUI.
     */
    public void hideBar()
    {
    	mShowController = false;
    	mTitleBar.startAnimation(mAnim_TitleOut);
    	mStatusBar.startAnimation(mAnim_CtrOut);
    	mHandler.removeMessages(HIDE_BAR);
    }
    
    protected View makeControllerView() {
        mRoot = makeControllerUI();
        return mRoot;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Only the first call after anchoring marks the controller shown and refreshes once; every
     * call starts a progress refresh. A timeout of 0 keeps any pending fade-out and schedules
     * none.
     */
    public void show(int timeout) {
        if (!mShowing && mAnchor != null) {
            mShowing = true;

            setProgress();
            setVisibility(VISIBLE);

            showBar();
           
        }

        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Does nothing before an anchor is set. It leaves the controller visible, stops the progress
     * and fade-out messages, and reveals the replay view even when not shown.
     */
    public void hide() {
        if (mAnchor == null)
            return;

        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                mHandler.removeMessages(FADE_OUT);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            mShowing = false;
        }
        
        mReplayView.setVisibility(View.VISIBLE);
    }

    /**
     * For 3725000 ms: 3725 s gives 5 seconds, 2 minutes and 1 hour, so "01:02:05"; 65000 ms has no
     * hours and gives "01:05".
     */
    private String stringForTime(int timeMs) {
          int totalSeconds = timeMs / 1000;

          int seconds = totalSeconds % 60;
          int minutes = (totalSeconds / 60) %  60;
          int hours   = totalSeconds / 3600;

          mFormatBuilder = new StringBuilder();
          // A fresh builder and Formatter on each call means the returned string holds only this
          // value.
          mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
          mFormatBuilder.setLength(0);
          if (hours > 0) {
              return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
          } else {
              return mFormatter.format("%02d:%02d", minutes, seconds).toString();
          }
      }
    
    /**
     * Runs every 200 ms from the tick; once playback reports a position above 0, each tick queues
     * a spinner stop.
     */
    protected void mediaTick(int position) {
        if (position > 0) {
            stopLoading();
        }
        setProgress();
    }
    
    /**
     * Returns 0 and touches nothing without a player. A zero duration becomes 1 so the percentage
     * call never gets zero, and the position is capped at the duration; the returned position
     * drives the refresh alignment in the handler.
     */
    protected int setProgress() {
    	
        if (mPlayer == null) {
            return 0;
        }

        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration == 0)
        	duration = 1;
        
        if(position > duration)
        	position = duration;
    
        int progress = mUtils.getProgressPercentage(position, duration);
        mProgressBar.setProgress(progress);

        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration));
        if (mCurTime != null)
            mCurTime.setText(stringForTime(position));

        return position;
    }

    public void startLoading()
    {
        if (mLoading != null) {
        	// The spinner appears 200 ms later; the cast needs the loading image's drawable to be
        	// an AnimationDrawable.
        	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mLoading.setVisibility(View.VISIBLE);
		            ((AnimationDrawable)mLoading.getDrawable()).start();
				}
			}, 200);
            
        }
    }
    
    public void stopLoading()
    {
        if (mLoading != null) {
        	// Stops the frame animation and removes the spinner from layout 200 ms after the call.
        	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
		            ((AnimationDrawable)mLoading.getDrawable()).stop();
		            mLoading.setVisibility(View.GONE);
				}
			}, 200);
            
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Volume keys go straight to normal dispatch without showing the controller.
        if (keyCode ==  KeyEvent.KEYCODE_VOLUME_DOWN || keyCode ==  KeyEvent.KEYCODE_VOLUME_UP){
            return super.dispatchKeyEvent(event);
        }

        /* Consume back and menu keys */
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }        

        // Any other key shows the controller with the one-hour fade-out before normal dispatch.
        show(DEFAULT_TIMEOUT);

        return super.dispatchKeyEvent(event);
    }

    /**
     * Acts only while playing: it swaps the buttons to show Play and pauses, leaving the auto-hide
     * timer as it was. A player must be set.
     */
    public void setPause()
    {
    	if(mPlayer.isPlaying())
    	{
    		mPlayBtn.setVisibility(View.VISIBLE);
    		mPauseBtn.setVisibility(View.GONE);
    		mPlayer.pause();
    	}
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.playBtn:
        	// Play and pause both restart the 5-second auto-hide timer before swapping buttons.
        	mHandler.removeMessages(HIDE_BAR);
        	mHandler.sendEmptyMessageDelayed(HIDE_BAR, 5000);	
        	mPlayBtn.setVisibility(View.GONE);
            mPauseBtn.setVisibility(View.VISIBLE);
            mPlayer.start();
        	break;
        	
        case R.id.replayBtn:
        	// Replay hides the replay view and asks the player to prepare again; the play and
        	// pause buttons keep their state.
        	mReplayView.setVisibility(View.GONE);
        	mPlayer.prepare();
        	break;
            
        case R.id.pauseBtn:
        	mHandler.removeMessages(HIDE_BAR);
        	mHandler.sendEmptyMessageDelayed(HIDE_BAR, 5000);	
        	mPlayBtn.setVisibility(View.VISIBLE);
        	mPauseBtn.setVisibility(View.GONE);
        	mPlayer.pause();
        	break;
            
        case R.id.muteBtn:
        	// Muting goes through the player, not the stream, so the stream volume and level stay
        	// as they were; the volume bar is hidden until unmute.
        	mPlayer.mute();
        	mMuteBtn.setVisibility(View.INVISIBLE);
        	mVolumeBar.setVisibility(View.INVISIBLE);
        	mUnMuteBtn.setVisibility(View.VISIBLE);
        	break;
        	
        case R.id.unmuteBtn:
        	mPlayer.unmute();
        	mMuteBtn.setVisibility(View.VISIBLE);
        	mVolumeBar.setVisibility(View.VISIBLE);
        	mUnMuteBtn.setVisibility(View.INVISIBLE);
        	break;
        	
        case R.id.volumeBtn_1:
        	// Level n sets mMaxVolume * n / 10, rounded down: with a maximum of 15, level 1 sets 1
        	// and level 3 sets 4.
        	mVolume = mMaxVolume * 1 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 1;
        	drawVolume();
        	break;
        	
        case R.id.volumeBtn_2:
        	mVolume = mMaxVolume * 2 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 2;
        	drawVolume();
        	break;
        	
        case R.id.volumeBtn_3:
        	mVolume = mMaxVolume * 3 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 3;
        	drawVolume();
        	break;
        
        case R.id.volumeBtn_4:
        	mVolume = mMaxVolume * 4 / 10;
        	// The level is stored before the stream is set here, unlike the other cases;
        	// drawVolume still runs last, so the result is the same.
        	mVolumeValue = 4;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	drawVolume();
        	break;
        	
        case R.id.volumeBtn_5:
        	mVolume = mMaxVolume * 5 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 5;
        	drawVolume();
        	break;
        	
        case R.id.volumeBtn_6:
        	mVolume = mMaxVolume * 6 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 6;
        	drawVolume();
        	break;
        
        case R.id.volumeBtn_7:
        	mVolume = mMaxVolume * 7 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 7;
        	drawVolume();
        	break;
        	
        case R.id.volumeBtn_8:
        	mVolume = mMaxVolume * 8 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 8;
        	drawVolume();
        	break;
        	
        case R.id.volumeBtn_9:
        	mVolume = mMaxVolume * 9 / 10;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 9;
        	drawVolume();
        	break;
        
        // The top level sets the maximum itself.
        case R.id.volumeBtn_10:
        	mVolume = mMaxVolume;
        	mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
        	mVolumeValue = 10;
        	drawVolume();
        	break;
        	
        case R.id.exitBtn:
        	// Closing is left entirely to the player.
        	mPlayer.finishPlayer();
        	break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    /**
     * The player seeks only when the drag ends; progress changes while dragging are ignored. The
     * bar's 0..100 value is converted to milliseconds against the current duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int totalDuration = mPlayer.getDuration();
        int currentPosition = mUtils.progressToTimer(seekBar.getProgress(), totalDuration);
        mPlayer.seekTo(currentPosition);
    }   
    
}
