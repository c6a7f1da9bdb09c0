package kr.co.branetor.world.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelbedex.android.ovenmediaplayer.OvenCompletionListener;
import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.pelbedex.android.ovenmediaplayer.OvenPreparedListener;

/**
 * Plays a video address through its own OvenMediaPlayer on this view's surface, driven by a
 * VideoViewController. What leaves the player (exit, mute) is done by the screen through
 * PlayerControl.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, VideoViewController.MediaPlayerControl {

    /**
     * What the screen holding the player does for the controller.
     */
    public interface PlayerControl {
        void finishPlayer();
        void hideBar();
        void mute();
        void unmute();
    }

    private OvenMediaPlayer mPlayer;
    private VideoViewController mController;
    private PlayerControl mPlayerControl;
    private String mUri;
    // Whether pausePlayer() found the video playing, so resumePlayer() plays it again.
    private boolean mResumePlaying = false;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);

        mPlayer = new OvenMediaPlayer(context);
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
    }

    public void setVideoURI(String uri) {
        mUri = uri;
    }

    public void setMediaController(VideoViewController controller) {
        mController = controller;
        mController.setMediaPlayer(this);
        mController.setAnchorView(this);
    }

    public void setPlayerControl(PlayerControl playerControl) {
        mPlayerControl = playerControl;
    }

    /**
     * Opens the address; playback starts once the player reports it prepared.
     */
    public void startPlayer() {
        mPlayer.setDataSource(mUri);
        prepare();
    }

    public void pausePlayer() {
        mResumePlaying = mPlayer.isPlaying();
        mPlayer.pause();
    }

    public void resumePlayer(int position) {
        mPlayer.seekTo(position);
        if (mResumePlaying) {
            mPlayer.start();
        }
    }

    OvenPreparedListener mPreparedListener = new OvenPreparedListener() {
        @Override
        public void onPrepared(OvenMediaPlayer player, boolean bPrepared) {
            if (bPrepared) {
                player.start();
                mController.show();
            } else {
                // Nothing to play: the replay view offers another try.
                mController.stopLoading();
                mController.hide();
            }
        }
    };

    // At the end the controller shows the replay view.
    OvenCompletionListener mCompletionListener = new OvenCompletionListener() {
        @Override
        public void onCompletion(OvenMediaPlayer player) {
            mController.hide();
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mPlayer.clearDisplay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPlayer.stop();
        mPlayer.release();
    }

    /**
     * The volume keys step the controller's volume bar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mController.volumeUp();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mController.volumeDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // VideoViewController.MediaPlayerControl

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    // The controller does not read it.
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void mute() {
        mPlayerControl.mute();
    }

    @Override
    public void unmute() {
        mPlayerControl.unmute();
    }

    @Override
    public void hideBar() {
        mPlayerControl.hideBar();
    }

    @Override
    public void finishPlayer() {
        mPlayerControl.finishPlayer();
    }

    /**
     * Opens the address set before again, from the start; the loading spinner shows meanwhile.
     */
    @Override
    public void prepare() {
        mController.startLoading();
        mPlayer.prepare();
    }
}
