/*
 * Checks the launch path from the intro screen to the main screen against ContentServer, and
 * checks the config answers of KBSCommonManager on their own. Tests count the requests the server
 * recorded by address prefix, wait on the intro image file the app stores, and relaunch with a
 * fresh AppHost to see what a second start reuses. The second half calls kbsCommonAsync directly
 * and records each listener callback in answers. answers() reads that list once success or failure
 * has arrived.
 */
package kr.co.branetor.world.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.branetor.common.http.KBSCommonManager;
import kr.co.branetor.stub.AppHost;
import kr.co.branetor.stub.ContentServer;
import kr.co.branetor.stub.StartApp;
import kr.co.branetor.world.AppTestBase;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.MainMenuItem;
import kr.co.branetor.world.service.PlayerService;

public class StartTest extends AppTestBase {

    /**
     * Address of the intro image the config names, built from its intro update value.
     */
    private static final String INTRO_IMAGE = ContentServer.IMAGES + "intro_" + ContentServer.INTRO_UPDATE + ".png";

    private long count(String prefix) {
        // Counts by prefix, so query strings such as device and app_ver on the config address need
        // not match exactly.
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    private void waitForIntroFile(String name) {
        // Waits up to ten seconds until the stored intro file path has the expected ending and the
        // file exists on disk.
        assertTrue(host.runUntil(() -> KBSWorldApp.getIntroFile().endsWith(name) && new File(KBSWorldApp.getIntroFile()).exists(), 10000));
    }

    /** Leaves the app and launches it again with the same data; returns the intro screen. */
    private Activity relaunch() {
        StartApp.leave(host);
        // The old host is replaced, so host.current() and host.dialog() refer to the new launch.
        host = new AppHost();
        return host.launch(IntroActivity.class);
    }

    private boolean reachesMain() {
        // Stops waiting at either screen, so a stop at PermissionActivity fails at once rather
        // than after fifteen seconds.
        return host.runUntil(() -> host.current() instanceof MainFragmentActivity || host.current() instanceof PermissionActivity, 15000)
                && host.current() instanceof MainFragmentActivity;
    }

    // J1
    @Test
    public void firstLaunchConfirmsAsksStorageFetchesConfigAndOpensMain() {
        assertNotNull(startToMain());
        // The storage explanation is marked confirmed.
        assertTrue(PermissionActivity.isPrefConfirmed());
        assertEquals(1, count(ContentServer.CONFIG_URL + "?device=android_phone&app_ver="));
        // Email and intro time come from ContentServer's config.
        assertEquals("radio@radio.example", KBSWorldApp.mEmail);
        assertEquals(1, KBSWorldApp.mIntroTime);
        // The player service is connected by the time main shows.
        assertNotNull(KBSWorldApp.getAppManager().getService());
        waitForIntroFile("intro_" + ContentServer.INTRO_UPDATE + ".png");
    }

    // J2
    @Test
    public void laterLaunchSkipsExplanationAndShowsSavedIntroImage() {
        startToMain();
        waitForIntroFile(ContentServer.INTRO_UPDATE + ".png");

        Activity intro = relaunch();
        // The intro screen shows the stored image as a bitmap background.
        assertTrue(((ImageView) intro.findViewById(R.id.introImg)).getBackground() instanceof BitmapDrawable);
        assertTrue(reachesMain());
        // Config is fetched on each launch, but the image only once.
        assertEquals(2, count(ContentServer.CONFIG_URL));
        assertEquals(1, count(INTRO_IMAGE));
    }

    @Test
    public void newIntroDateFetchesTheNewImageAndDropsTheOld() {
        startToMain();
        waitForIntroFile(ContentServer.INTRO_UPDATE + ".png");
        File old = new File(KBSWorldApp.getIntroFile());
        // Changing the intro date in the served config makes the next launch fetch
        // intro_20240601.png and delete the old file.
        server.setConfig(server.config().replace(ContentServer.INTRO_UPDATE, "20240601"));

        relaunch();
        assertTrue(reachesMain());
        waitForIntroFile("intro_20240601.png");
        assertEquals(1, count(ContentServer.IMAGES + "intro_20240601.png"));
        assertFalse(old.exists());
    }

    // J3
    @Test
    public void refusedStoragePermissionShowsTheAlertWhoseOkExits() {
        // Launches with the storage permission refused: no config is fetched, and the app stays on
        // the intro screen.
        StartApp.launch(host, true);
        assertEquals(host.current().getString(R.string.not_granted), message());
        assertTrue(host.current() instanceof IntroActivity);
        assertEquals(0, count(ContentServer.CONFIG_URL));
        // OK on the alert ends the app with exit status 0.
        assertEquals(Integer.valueOf(0), exitStatus(((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)::performClick));
    }

    @Test
    public void serviceThatNeverConnectsShowsTheAlertWhoseOkExits() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric refuses bindings to PlayerService, so the intro never gets its service and
        // alerts.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayerService.class));
        StartApp.launch(host, false);
        assertEquals(host.current().getString(R.string.not_working_properly), message());
        assertTrue(host.current() instanceof IntroActivity);
        assertEquals(Integer.valueOf(0), exitStatus(((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)::performClick));
    }

    // J4
    @Test
    public void configServerDownKeepsDefaultsAndOpensMain() {
        // With the server down, the launch still reaches main and keeps an empty email, zero intro
        // time and no intro file.
        server.setDown(true);
        assertNotNull(startToMain());
        assertEquals("", KBSWorldApp.mEmail);
        assertEquals(0, KBSWorldApp.mIntroTime);
        assertEquals("", KBSWorldApp.getIntroFile());
    }

    // J6
    @Test
    public void testConfigAddressFromSettingsIsFetchedByTheNextLaunch() {
        MainFragmentActivity main = startToMain();
        ExpandableListView menu = main.findViewById(R.id.menuListView);
        // Clicks the group whose menu type is 5, passing the group index as the flat position,
        // which matches while no group above is expanded.
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (((MainMenuItem) menu.getExpandableListAdapter().getGroup(i)).menuType == 5) {
                menu.performItemClick(null, i, i);
            }
        }
        host.run(500);
        EditText field = main.findViewById(R.id.testConfigUrl);
        field.requestFocus();
        // Entering a test config address and pressing Done stores it for the next launch.
        field.setText("http://test.example/service/xml/mobile/m_config_app.php");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        relaunch();
        assertTrue(reachesMain());
        assertEquals(1, count("http://test.example/service/xml/mobile/m_config_app.php?device=android_phone"));
        // The default address was fetched only by the first launch, and the relaunch used the test
        // address.
        assertEquals(1, count(ContentServer.CONFIG_URL));
    }

    // ---- the config rules of KBSCommonManager

    private final List<String> answers = new ArrayList<>();

    private KBSCommonManager fetch(String url) {
        answers.clear();
        // Each fetch uses a fresh activity and clears the recorded callbacks, so a test can run
        // several fetches in turn.
        KBSCommonManager manager = new KBSCommonManager(Robolectric.buildActivity(Activity.class).setup().get());
        manager.kbsCommonAsync(url, "android_phone", "1.0", "kbsworldradio", "kbsworldradio", "kbsworld",
                new KBSCommonManager.KbsCommon_OnInitListener() {
                    public void onInitSuccess() {
                        answers.add("success");
                    }

                    public void onInitFailed(String errMsg) {
                        answers.add("failed");
                    }

                    public void onBadRequest() {
                        answers.add("bad request");
                    }
                });
        return manager;
    }

    /** What the listener heard, once the answer has come and a while more. */
    private List<String> answers() {
        // Waits up to ten seconds for a final answer, then 300 ms more so a callback that arrives
        // after it is also caught. Returns a copy.
        host.runUntil(() -> answers.contains("success") || answers.contains("failed"), 10000);
        host.run(300);
        return new ArrayList<>(answers);
    }

    @Test
    public void missingConfigValuesGiveEmptyValues() {
        // The config holds only a popup URL keyed k, so asking for key e yields an empty string,
        // intro update stays null and intro time stays 0.
        server.setConfig("{\"intro_popup_url\":{\"k\":\"http://www.radio.example/k.htm\"}}");
        KBSCommonManager manager = fetch(ContentServer.CONFIG_URL);
        assertEquals(List.of("success"), answers());
        assertEquals("", manager.getAdmin_email());
        assertEquals("", manager.getUrlMobileAllMenu());
        assertEquals("", manager.getIntro_popup_url("e"));
        assertNull(manager.getIntro_update());
        assertEquals(0, manager.getIntro_time());
    }

    @Test
    public void serverErrorsAnswerFailedOnce() {
        server.setConfig("not json");
        fetch(ContentServer.CONFIG_URL);
        // Unparsable JSON gives only failed.
        assertEquals(List.of("failed"), answers());
        fetch("http://portal.example/missing.php");
        // A missing page gives bad request, then failed.
        assertEquals(List.of("bad request", "failed"), answers());
        server.setDown(true);
        fetch(ContentServer.CONFIG_URL);
        assertEquals(List.of("failed"), answers());
    }

    @Test
    public void cancelledFetchAnswersNothing() {
        // The fetch is cancelled straight after it starts. The wait makes sure the request reached
        // the server, and a second later no callback has run.
        fetch(ContentServer.CONFIG_URL).commonCancel();
        host.runUntil(() -> count(ContentServer.CONFIG_URL) == 1, 10000);
        host.run(1000);
        // Reads the field directly, since answers() would wait ten seconds for an answer that
        // never comes.
        assertEquals(List.of(), answers);
    }
}
