package kr.co.branetor.world.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;

import kr.co.branetor.stub.ContentServer;
import kr.co.branetor.world.AppTestBase;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.ui.MainFragmentActivity;
import kr.co.branetor.world.ui.fragment.ContentsFragment;
import kr.co.branetor.world.ui.fragment.SettingFragment;
import kr.co.branetor.world.ui.layout.PodcastPlayerLayout;

/**
 * Live radio on the player strip, through the player service as the app binds it: channels, play
 * and pause, the link menu, listen again from a page, the notification's buttons, and the network
 * rules. The network is switched as the system does: the connectivity state, then its broadcast.
 */
public class RadioTest extends AppTestBase {

    private MainFragmentActivity main;

    /**
     * Each test is a new process with a new application, but the app manager keeps its service and
     * connection in statics, which outlive a test here: without this, a later test would get the
     * service of the test before, bound to the old application.
     */
    private PlayerService service() {
        return KBSWorldApp.getAppManager().getService();
    }

    private void start(boolean wifi, boolean mobile) {
        main = startToMain();
        network(wifi, mobile);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        host.run(300);
    }

    private void tapSettingsSwitch() {
        main.getSupportFragmentManager().findFragmentByTag("setting").getView().findViewById(R.id.networkUseBtn).performClick();
        host.run(300);
    }

    private boolean playing(boolean on) {
        return host.runUntil(() -> service().isPlaying() == on, 5000);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private boolean strip(String title) {
        return host.runUntil(() -> text(R.id.liveTitle).equals(title), 5000);
    }

    /** The strip's play button shows play (green) or pause (orange). */
    private int playIcon() {
        return shadowOf(main.findViewById(R.id.playBtn).getBackground()).getCreatedFromResId();
    }

    /** The message of the question or alert that shows, once it shows (the loading one aside). */
    private void answer(int button) {
        ((AlertDialog) host.dialog()).getButton(button).performClick();
        host.run(500);
    }

    /** Chooses a channel in the open channel list. */
    private void pick(String channel) {
        ListView list = ((AlertDialog) host.dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(channel)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        host.run(300);
    }

    /** The notification as drawn now. */
    private View notification() {
        return shadowOf(service()).getLastForegroundNotification().contentView.apply(main, new FrameLayout(main));
    }

    private String str(int id) {
        return main.getString(id);
    }

    private ContentsFragment contents() {
        return (ContentsFragment) main.getSupportFragmentManager().findFragmentByTag("contents");
    }

    private String page() {
        return shadowOf(contents().getWebView()).getLastLoadedUrl();
    }

    /** What the Listen Again page's link calls: App.listen(category, stream, programme, 'on'), URL-encoded. */
    private void listenFromPage() {
        ((ContentsFragment.JavaScriptInterface) shadowOf(contents().getWebView()).getJavascriptInterface("App"))
                .listen("Listen+Again", URLEncoder.encode("http://radio.example/vod/e_listen.m3u8", StandardCharsets.UTF_8), "Seoul+Calling", "on");
        host.run(300);
    }

    private static String playlist(String channel) {
        return "http://radio.example/service/xml/mobile/getAudioPlaylist.php?os=android&ver=&lang=e&ch_id=" + channel + "&utc=&onair=true";
    }

    // ---- jobs

    @Test
    public void stripShowsFirstChannelAndItsProgrammeAfterStart() {
        start(true, false);
        assertTrue(strip("World - News Korea"));
        assertEquals(str(R.string.on_air), text(R.id.liveMainTitleTxt));
        assertFalse(service().isPlaying());
        assertEquals(R.drawable.btn_player_play, playIcon());
        assertEquals(View.GONE, shown(R.id.playTimeLayout));
        assertTrue(server.requests().contains(playlist("World")));
    }

    @Test
    public void playShowsLoadingAndNotificationPauseStops() {
        start(true, false);
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(R.id.playBtn);
        assertTrue(playing(true));
        List<Dialog> opened = ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(opened.stream().anyMatch(d -> d instanceof ProgressDialog));
        assertTrue(host.runUntil(() -> host.dialog() == null, 3000));
        assertEquals(R.drawable.btn_player_pause, playIcon());
        View n = notification();
        assertEquals("World - News Korea", ((TextView) n.findViewById(R.id.liveTitle)).getText().toString());
        assertEquals(View.VISIBLE, n.findViewById(R.id.pauseBtn).getVisibility());

        tap(R.id.playBtn);
        assertTrue(playing(false));
        assertEquals(R.drawable.btn_player_play, playIcon());
        assertEquals(View.VISIBLE, notification().findViewById(R.id.playBtn).getVisibility());
    }

    /** Next from the last channel wraps to the first, previous from the first to the last. */
    @Test
    public void chooseChannelThenNextAndPreviousWrapAround() {
        start(true, false);
        tap(R.id.channelBtn);
        pick("Culture");
        assertTrue(strip("Culture - Seoul Calling"));
        assertTrue(playing(true));
        tap(R.id.nextBtn);
        assertTrue(strip("World - News Korea"));
        tap(R.id.previousBtn);
        assertTrue(strip("Culture - Seoul Calling"));
        tap(R.id.previousBtn);
        assertTrue(strip("Music - K-Pop Connection"));
        assertTrue(playing(true));
        assertTrue(server.requests().contains(playlist("Music")));
    }

    @Test
    public void linkMenuOpensListenAgainHowToListenAndOnAir() {
        start(true, false);
        tap(R.id.linkMenuBtn);
        assertEquals(View.VISIBLE, shown(R.id.linkMenuLayout));
        tap(R.id.listenAgainBtn);
        assertEquals(View.GONE, shown(R.id.linkMenuLayout));
        assertEquals(ContentServer.SITE + "/service/listen_again.htm?lang=e", page());
        tap(R.id.linkMenuBtn);
        tap(R.id.howToListenBtn);
        assertEquals(ContentServer.SITE + "/service/how_to_listen.htm?lang=e", page());
        tap(R.id.linkMenuBtn);
        tap(R.id.onAirBtn);
        assertEquals(View.GONE, shown(R.id.linkMenuLayout));
        pick("Music");
        assertTrue(strip("Music - K-Pop Connection"));
        assertTrue(playing(true));
    }

    /**
     * Listen mode: programme and time row with the seek bar, no channel stepping; the end of the
     * programme; a channel goes back to live.
     */
    @Test
    public void listenAgainFromPagePlaysWithSeekBar() {
        start(true, false);
        tap(R.id.linkMenuBtn);
        tap(R.id.listenAgainBtn);
        listenFromPage();
        assertTrue(playing(true));
        assertTrue(strip("Listen Again"));
        assertEquals("Seoul Calling", text(R.id.liveMainTitleTxt));
        assertEquals(View.VISIBLE, shown(R.id.playTimeLayout));
        assertEquals(View.VISIBLE, shown(R.id.songProgressBar));
        assertEquals(View.VISIBLE, shown(R.id.nextDisableBtn));
        assertEquals(View.INVISIBLE, shown(R.id.nextBtn));
        assertTrue(host.runUntil(() -> text(R.id.songTotalDurationLabel).equals("00:03:00"), 2000));
        assertEquals("Seoul Calling", ((TextView) notification().findViewById(R.id.liveMainTitleTxt)).getText().toString());

        PodcastPlayerLayout player = main.findViewById(R.id.playerLayout);
        SeekBar bar = main.findViewById(R.id.songProgressBar);
        player.onStartTrackingTouch(bar);
        bar.setProgress(50);
        player.onStopTrackingTouch(bar);
        host.run(300);
        assertTrue(service().getCurrentPosition() >= 90000 && service().getCurrentPosition() < 95000);
        assertTrue(host.runUntil(() -> text(R.id.songCurrentDurationLabel).startsWith("00:01:3"), 2000));
        // to the end: the programme completes, and play starts it again from the beginning
        player.onStartTrackingTouch(bar);
        bar.setProgress(100);
        player.onStopTrackingTouch(bar);
        assertTrue(playing(false));
        assertEquals(R.drawable.btn_player_play, playIcon());
        tap(R.id.playBtn);
        assertTrue(playing(true));
        assertTrue(service().getCurrentPosition() < 5000);

        tap(R.id.channelBtn);
        pick("World");
        assertTrue(strip("World - News Korea"));
        assertEquals(str(R.string.on_air), text(R.id.liveMainTitleTxt));
        assertEquals(View.GONE, shown(R.id.playTimeLayout));
        assertEquals(View.VISIBLE, shown(R.id.nextBtn));
    }

    @Test
    public void notificationButtonsPausePlayNextPreviousClose() {
        start(true, false);
        tap(R.id.playBtn);
        assertTrue(playing(true));
        notification().findViewById(R.id.pauseBtn).performClick();
        assertTrue(playing(false));
        assertEquals(R.drawable.btn_player_play, playIcon());
        notification().findViewById(R.id.playBtn).performClick();
        assertTrue(playing(true));
        notification().findViewById(R.id.nextBtn).performClick();
        assertTrue(strip("Music - K-Pop Connection"));
        assertEquals("Music - K-Pop Connection", ((TextView) notification().findViewById(R.id.liveTitle)).getText().toString());
        notification().findViewById(R.id.previousBtn).performClick();
        assertTrue(strip("World - News Korea"));
        assertTrue(playing(true));
        notification().findViewById(R.id.closeBtn).performClick();
        assertTrue(playing(false));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(R.drawable.btn_player_play, playIcon());
    }

    /** Mobile data only: the Settings prompt, mobile data turned on there, the charges prompt, then turned off. */
    @Test
    public void mobileDataPromptSettingsAndTurningItOffStopsLive() {
        start(false, true);
        tap(R.id.playBtn);
        assertEquals(str(R.string.network_disable_3g), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingFragment);
        tapSettingsSwitch();
        assertTrue(KBSWorldApp.getUse3GLTEValue());

        tap(R.id.playBtn);
        assertEquals(str(R.string.network_notification_use_3g), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(playing(true));

        tapSettingsSwitch();
        assertTrue(playing(false));
        assertEquals(R.drawable.btn_player_play, playIcon());
    }

    // ---- rules

    /** A saved language that the channel list has no entry for: the app still starts, with no channel to step through. */
    @Test
    public void languageWithoutChannelsStillStarts() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("language", "c").commit();
        KBSWorldApp.setLanguageType("c");
        start(true, false);
        assertTrue(host.runUntil(() -> server.requests().contains("http://radio.example/service/xml/mobile/getStreaming.json"), 5000));
        host.run(500);
        assertSame(main, host.current());
        assertNull(ReflectionHelpers.getField(main.findViewById(R.id.playerLayout), "mChannelList"));
    }

    /** Once the system destroys the player service, calls no longer reach it. */
    @Test
    public void destroyedServiceStopsListeningToCalls() {
        start(true, false);
        assertTrue(callListened());
        service().onDestroy();
        assertFalse(callListened());
    }

    /** Whether a listener hears the phone's call state. */
    private boolean callListened() {
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        return listeners.iterator().hasNext();
    }

    /** The engine's cache size counts the files it can list and passes over what it cannot, such as a broken link. */
    @Test
    public void cacheUsagePassesOverABrokenLink() throws Exception {
        start(true, false);
        OvenMediaPlayer engine = ReflectionHelpers.getField(ReflectionHelpers.getField(service(), "mMediaPlayManager"), "mLiveMedia");
        File dir = new File(main.getCacheDir(), "oven");
        new File(dir, "part").mkdirs();
        Files.write(new File(dir, "part/segment.ts").toPath(), new byte[188]);
        Files.createSymbolicLink(new File(dir, "gone").toPath(), new File(dir, "nothing").toPath());
        engine.setCacheDomain(2);
        engine.setCacheDir(dir.getPath());
        assertEquals(188, engine.getCacheUsage());
    }

    /** A change of network while live plays, by the network setting value it leads to. */
    @Test
    public void networkChangeWhileLiveFollowsTheSetting() {
        start(true, false);
        tap(R.id.playBtn);
        assertTrue(playing(true));
        network(false, true); // 3: mobile data not allowed
        assertTrue(playing(false));
        assertEquals(str(R.string.network_disable_3g), message());
        answer(DialogInterface.BUTTON_NEGATIVE);

        network(true, false); // 0: Wi-Fi is never a reason to stop
        tap(R.id.playBtn);
        assertTrue(playing(true));
        network(false, false); // 4: offline
        assertTrue(playing(false));
        assertEquals(str(R.string.error_network_is_not_working), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.playBtn);
        assertEquals(str(R.string.error_network_is_not_working), message());
        assertFalse(service().isPlaying());
        answer(DialogInterface.BUTTON_POSITIVE);

        KBSWorldApp.setUse3GLTEValue(true);
        network(true, false);
        tap(R.id.playBtn);
        assertTrue(playing(true));
        network(false, true); // 1: allowed, not agreed yet
        assertTrue(playing(false));
        assertEquals(str(R.string.network_notification_use_3g), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(playing(true));

        network(true, false);
        network(false, true); // 2: agreed, plays on
        assertTrue(playing(true));
        assertNull(host.dialog());
    }

    /**
     * A network popup replaces the one showing: a play from the notification while the strip's
     * question shows leaves one popup, the offline alert, and another play leaves that one alone.
     */
    @Test
    public void networkPopupsShowOneAtATime() {
        start(true, false);
        tap(R.id.playBtn);
        assertTrue(playing(true));
        tap(R.id.playBtn);
        assertTrue(playing(false));
        network(false, true); // 3: mobile data not allowed
        tap(R.id.playBtn);
        assertEquals(str(R.string.network_disable_3g), message());
        network(false, false); // 4: offline
        for (int i = 0; i < 2; i++) {
            notification().findViewById(R.id.playBtn).performClick();
            host.run(500);
            assertEquals(str(R.string.error_network_is_not_working), message());
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && !(d instanceof ProgressDialog)).count());
        }
    }

    /** A page's listen asks by its own rules: Settings, the charges prompt, or the network alert. */
    @Test
    public void listenFromPageFollowsTheNetworkSetting() {
        start(false, true);
        tap(R.id.linkMenuBtn);
        tap(R.id.listenAgainBtn);
        listenFromPage();
        assertEquals(str(R.string.network_disable_3g), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingFragment);
        assertFalse(service().isPlaying());

        KBSWorldApp.setUse3GLTEValue(true);
        listenFromPage();
        assertEquals(str(R.string.network_notification_use_3g), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(playing(true));
        assertEquals("Seoul Calling", text(R.id.liveMainTitleTxt));

        tap(R.id.playBtn);
        network(false, false);
        listenFromPage();
        assertEquals(str(R.string.error_network_is_not_working), message());
        assertFalse(service().isPlaying());
    }

    /**
     * Errors as the engine reports them through its callback (event, code): 1000 and 2000 stop the
     * stream quietly, 3000 also tells of the server; a failed prepare is told too.
     */
    @Test
    public void engineErrorsStopLiveAndOnlyServerErrorsAlert() throws Exception {
        start(true, false);
        OvenMediaPlayer engine = ReflectionHelpers.getField(ReflectionHelpers.getField(service(), "mMediaPlayManager"), "mLiveMedia");
        for (int code : new int[] {1000, 2000}) {
            tap(R.id.playBtn);
            assertTrue(playing(true));
            engine.cbEvent(engine.getClassUuid(), 1000, 1000, code, "error");
            assertTrue(playing(false));
            assertEquals(OvenMediaPlayer.OVEN_STATUS_STOP, service().getLiveMediaStatus());
            assertEquals(R.drawable.btn_player_play, playIcon());
            assertNull(host.dialog());
        }
        tap(R.id.playBtn);
        assertTrue(playing(true));
        engine.cbEvent(engine.getClassUuid(), 1001, 1001, 3000, "unstable network");
        assertTrue(playing(false));
        assertEquals(str(R.string.error_communicate_server), message());
        answer(DialogInterface.BUTTON_POSITIVE);

        tap(R.id.playBtn);
        assertTrue(playing(true));
        engine.cbEvent(engine.getClassUuid(), 101, 0, 0, "prepare failed");
        assertTrue(playing(false));
        assertEquals(str(R.string.error_communicate_server), message());
    }
}
