/*
 * Plays the video whose URI arrives as the intent's data string, and acts as the VideoView's
 * player callback. The playback position is saved on pause and restored on resume. Leaving through
 * finishPlayer clears the app manager's HLS playing flag before finishing, and mute and unmute
 * save and restore the media stream volume.
 */
package kr.co.branetor.world.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.ui.video.VideoView;
import kr.co.branetor.world.ui.video.VideoViewController;

public class VideoPlayerActivity extends Activity implements VideoView.PlayerControl {

    private VideoView mVideoView;
    private VideoViewController mController;
    private int mSeekTime = 0;
    private int mVolume = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_view);

        initViews();
        String url = getIntent().getDataString();

        // With no data URI, nothing is set up and the player is not started.
        if (url != null) {
            mVideoView.setVideoURI(url);
            mVideoView.setMediaController(mController);
            mVideoView.setPlayerControl(this);
            mVideoView.startPlayer();
        }
    }

    private void initViews() {
        this.mVideoView = (VideoView)findViewById(R.id.video_view);
        this.mController = (VideoViewController)findViewById(R.id.video_controller);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A saved position of 0, as on the first resume, skips resuming, and the player started in
        // onCreate plays on.
        if (mSeekTime != 0) {
            mVideoView.resumePlayer(mSeekTime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mController != null) {
            mController.stopLoading();
        }

        mVideoView.pausePlayer();
        // The position saved here is what onResume seeks back to.
        mSeekTime = mVideoView.getCurrentPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here by finishing the player and returning false; other keys go to the
        // video view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPlayer();
            return false;
        }

        return mVideoView.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finishPlayer();
        super.onBackPressed();
    }

    @Override
    public void finishPlayer() {
        KBSWorldApp.getAppManager().setHLSVideoPlaying(false);
        finish();
    }

    @Override
    public void hideBar() {

    }

    @Override
    public void mute() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The current volume is stored before zeroing so unmute can restore it; if unmute runs
        // first, mVolume is still 0 and the stream stays silent.
        mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    public void unmute() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
}
