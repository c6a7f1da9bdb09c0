/*
 * Plays HLS video through the app's JavaScript App interface and checks the video screen against
 * the live audio strip of the main screen. playFromVideoPage opens the drawer's video page and
 * calls playHLS with an encoded stream address. The network state set through network() decides
 * whether the video plays, asks first or alerts. Fields reached by reflection let tests check the
 * live player and the controller's handler after the video screen closes. answer() confirms the
 * AlertDialog on top and returns its message, and time() reads the clock text views.
 */
package kr.co.branetor.world.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;

import kr.co.branetor.stub.ContentServer;
import kr.co.branetor.world.AppTestBase;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.MainMenuItem;
import kr.co.branetor.world.data.model.ScrapInfo;
import kr.co.branetor.world.ui.fragment.ContentsFragment;
import kr.co.branetor.world.ui.popup.PopupManager;

/** J29: HLS video from a page or a saved page, its network check, controls and the live audio around it. */
public class VideoTest extends AppTestBase {

    /**
     * The video page's address. The drawer's video group loads it, and a saved page points to it.
     */
    private static final String VIDEO_PAGE = "http://www.radio.example/service/video.htm?lang=e";

    @Test
    public void pageCallPlaysVideoWhileLiveAudioWaits() throws Exception {
        MainFragmentActivity main = startToMain();
        network(true, false);
        View strip = main.findViewById(R.id.playerLayout);
        strip.findViewById(R.id.playBtn).performClick();
        // Live audio is playing before any video starts.
        assertTrue(host.runUntil(() -> KBSWorldApp.getAppManager().getService().isPlaying(), 5000));
        // Keeps the live player instance, read through two private fields, to check its status
        // after the video closes.
        OvenMediaPlayer live = ReflectionHelpers.getField(ReflectionHelpers.getField(KBSWorldApp.getAppManager().getService(), "mMediaPlayManager"), "mLiveMedia");

        playFromVideoPage(main);
        VideoPlayerActivity video = host.current(VideoPlayerActivity.class);
        // The controller's handler is taken now, so the test can still check it once the screen is
        // gone.
        Handler controls = ReflectionHelpers.getField(video.findViewById(R.id.video_controller), "mHandler");
        assertEquals(ContentServer.VIDEO_URL, String.valueOf(video.getIntent().getData()));
        // Opening video stops live audio and shows the main screen's empty layout in place of the
        // strip.
        assertFalse(KBSWorldApp.getAppManager().getService().isPlaying());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
        // The clock leaves 00:00 once playback runs, and the served stream lasts 03:00.
        assertTrue(host.runUntil(() -> !time(video, R.id.current_time).equals("00:00"), 5000));
        assertEquals("03:00", time(video, R.id.duration));

        video.findViewById(R.id.pauseBtn).performClick();
        host.run(100);
        String paused = time(video, R.id.current_time);
        // More than a second of real time passes. A running clock would have moved, but a paused
        // one does not.
        Thread.sleep(1100);
        host.run(100);
        assertEquals(paused, time(video, R.id.current_time));
        assertEquals(View.VISIBLE, video.findViewById(R.id.playBtn).getVisibility());
        video.findViewById(R.id.playBtn).performClick();
        assertTrue(host.runUntil(() -> !time(video, R.id.current_time).equals(paused), 3000));

        // Closing gives the strip back, and live plays again on its button: on a new live player, the
        // paused one released, and the closed screen's controls tick no more.
        video.findViewById(R.id.exitBtn).performClick();
        host.run(300);
        assertSame(main, host.current());
        // The live player held before the video is stopped, and no message 5 is pending on the old
        // controls' handler.
        assertEquals(OvenMediaPlayer.OVEN_STATUS_STOP, live.getStatus());
        assertFalse(controls.hasMessages(5));
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
        // The strip's play button starts live audio again.
        strip.findViewById(R.id.playBtn).performClick();
        assertTrue(host.runUntil(() -> KBSWorldApp.getAppManager().getService().isPlaying(), 5000));
    }

    @Test
    public void networkSettingDecidesBeforePlaying() throws Exception {
        MainFragmentActivity main = startToMain();
        network(false, false);
        playFromVideoPage(main);
        // With no network at all, an alert shows and the video screen never opens.
        assertEquals(main.getString(R.string.error_network_is_not_working), answer());
        assertSame(main, host.current());

        // Mobile data only, not allowed in Settings: the question leads to Settings.
        network(false, true);
        playFromVideoPage(main);
        assertEquals(main.getString(R.string.network_disable_3g), answer());
        assertSame(main, host.current());
        // After the mobile data alert, the networkUseBtn in Settings allows mobile data.
        View allow = main.findViewById(R.id.networkUseBtn);
        assertNotNull(allow);
        allow.performClick();

        // Allowed but not agreed to yet: it asks, then plays.
        playFromVideoPage(main);
        assertEquals(main.getString(R.string.network_notification_use_3g), answer());
        assertNotNull(host.current(VideoPlayerActivity.class));
        // Back closes the video screen, so the next call starts from main again.
        host.back();

        // Agreed: it plays at once.
        playFromVideoPage(main);
        // After the earlier agreement, no dialog shows and the video opens directly.
        assertNull(host.dialog());
        assertNotNull(host.current(VideoPlayerActivity.class));
    }

    @Test
    public void muteSilencesAndUnmuteGivesTheVolumeBack() throws Exception {
        MainFragmentActivity main = startToMain();
        network(true, false);
        playFromVideoPage(main);
        VideoPlayerActivity video = host.current(VideoPlayerActivity.class);
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        // Levels are tenths of the stream's maximum, 15 here.
        video.findViewById(R.id.volumeBtn_7).performClick();
        // Button 7 sets 15 × 7 / 10 = 10.5, which comes out as 10. Volume up then moves to level
        // 8: 15 × 8 / 10 = 12.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(video.findViewById(R.id.volumeBtn_7).isSelected());
        assertFalse(video.findViewById(R.id.volumeBtn_8).isSelected());
        video.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Back to level 7, so the unmute below should restore 10.
        video.findViewById(R.id.volumeBtn_7).performClick();

        video.findViewById(R.id.muteBtn).performClick();
        // Mute sets the stream to 0, swaps in the unmute button and hides the level buttons.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, video.findViewById(R.id.unmuteBtn).getVisibility());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.volume_layout).getVisibility());

        video.findViewById(R.id.unmuteBtn).performClick();
        // Unmute restores the level held before muting.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, video.findViewById(R.id.muteBtn).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.volume_layout).getVisibility());
    }

    @Test
    public void endShowsReplayWhichPlaysFromTheStart() throws Exception {
        MainFragmentActivity main = startToMain();
        network(true, false);
        playFromVideoPage(main);
        VideoPlayerActivity video = host.current(VideoPlayerActivity.class);
        View replay = video.findViewById(R.id.replayView);
        assertTrue(host.runUntil(() -> !time(video, R.id.current_time).equals("00:00"), 5000));

        // The user drags the thumb near the end and lets go.
        SeekBar bar = video.findViewById(R.id.progressBar);
        // Progress 99 of the bar's range puts playback near the end. The controller itself is the
        // bar's listener and seeks on release.
        bar.setProgress(99);
        ((SeekBar.OnSeekBarChangeListener) video.findViewById(R.id.video_controller)).onStopTrackingTouch(bar);
        assertTrue(host.runUntil(() -> replay.getVisibility() == View.VISIBLE, 5000));

        video.findViewById(R.id.replayBtn).performClick();
        // Replay hides its view at once and starts again from 0, so the clock soon reads 00:01.
        assertEquals(View.GONE, replay.getVisibility());
        assertTrue(host.runUntil(() -> time(video, R.id.current_time).equals("00:01"), 5000));

        host.back();
        assertSame(main, host.current());
        // Going back from the video screen also gives the strip back.
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void savedPagePopupPlaysVideo() throws Exception {
        MainFragmentActivity main = startToMain();
        network(true, false);
        ScrapInfo page = new ScrapInfo();
        page.mTitle = "video";
        page.mURL = VIDEO_PAGE;
        // Stores the saved page directly through the app manager, skipping the share flow.
        KBSWorldApp.getAppManager().insertScrapInfo(main, page);

        // Menu type 3 opens the saved pages list, and its first row is this page.
        openGroup(main, 3, null);
        ((ListView) main.findViewById(R.id.savedContentsListView)).performItemClick(null, 0, 0);
        host.run(300);
        WebView popup = host.dialog().findViewById(R.id.webview);
        assertEquals(VIDEO_PAGE, popup.getUrl());
        ((PopupManager.JavaScriptInterface) shadowOf(popup).getJavascriptInterface("App"))
                .playHLS("video", URLEncoder.encode(ContentServer.VIDEO_URL, "UTF-8"));
        host.run(300);
        VideoPlayerActivity video = host.current(VideoPlayerActivity.class);
        // The popup's interface decodes the address just as the page's does.
        assertEquals(ContentServer.VIDEO_URL, String.valueOf(video.getIntent().getData()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
    }

    /** Opens the drawer's Video page and calls App.playHLS as its link does. */
    private void playFromVideoPage(MainFragmentActivity main) throws Exception {
        // The video group is the type 1 group whose main address starts with /service/video.htm.
        openGroup(main, 1, "/service/video.htm");
        WebView page = main.findViewById(R.id.webview);
        assertEquals(VIDEO_PAGE, page.getUrl());
        ((ContentsFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("App"))
                .playHLS("video", URLEncoder.encode(ContentServer.VIDEO_URL, "UTF-8"));
        // The address goes in URL-encoded, as a page link passes it, and the video screen gets it
        // decoded.
        host.run(300);
    }

    private void openGroup(MainFragmentActivity main, int menuType, String addr) {
        ExpandableListView menu = main.findViewById(R.id.menuListView);
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            MainMenuItem item = (MainMenuItem) menu.getExpandableListAdapter().getGroup(g);
            // Clicks the first group with the menu type and, unless addr is null, the address
            // prefix.
            if (item.menuType == menuType && (addr == null || item.main_addr.startsWith(addr))) {
                // The group index is turned into its flat list position, so groups expanded above
                // it do not shift the click.
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                host.run(500);
                return;
            }
        }
        // No matching group fails the test, and the error names what was sought.
        throw new AssertionError("no menu group " + menuType + " " + addr);
    }

    /** Confirms the question or alert showing and returns its message. */
    private String answer() {
        AlertDialog dialog = (AlertDialog) host.dialog();
        // The message is read before OK is pressed, since pressing the positive button dismisses
        // the dialog.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        return message;
    }

    private static String time(VideoPlayerActivity video, int id) {
        // Clock texts read as mm:ss, such as 00:00 or 03:00.
        return ((TextView) video.findViewById(id)).getText().toString();
    }
}
