/*
 * Drives the app through its drawer under Robolectric to check the notice list and the settings
 * screen against the stub server's answers. Each test reaches the main activity with startToMain,
 * opens a drawer entry with openMenu (4 for notices, 5 for settings), and then advances the host's
 * clock with host.run so that posted work and animations finish before anything is asserted. The
 * helpers openNotices, tapGroup and groupTitle convert a group index into the list's flat position
 * before they touch a row, because an expanded group inserts a child row beneath its header.
 * Settings tests read the saved values back from KBSWorldApp.mPrefs.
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;

import org.junit.Test;

import kr.co.branetor.world.AppTestBase;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.ui.fragment.ContentsFragment;

/** J16 notices and J17 settings, with J6's test config field, from the drawer. */
public class NoticeSettingTest extends AppTestBase {

    @Test
    public void noticesExpandOneAtATimeWithContentAndDate() {
        MainFragmentActivity main = startToMain();
        ExpandableListView list = openNotices(main);
        assertEquals("App update 1.1", groupTitle(list, 0));
        assertEquals("Schedule change", groupTitle(list, 1));

        tapGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        // With group 0 expanded and the list at its top, the child row sits at flat position 1,
        // just under the group 0 header.
        View content = list.getChildAt(1);
        // A WebView draws nothing under Robolectric, so the body is read from the shadow's last
        // loadDataWithBaseURL call.
        assertEquals("Version 1.1 of the app is out.", shadowOf((WebView) content.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        assertEquals("2024-05-02", ((TextView) content.findViewById(R.id.broadDate)).getText().toString());

        tapGroup(list, 1);
        // Opening group 1 collapses group 0, so at most one notice is open at a time.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        // Group 1's header position is worked out again because group 0 has collapsed. The button
        // on that header row is the other way to close a notice.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        list.getChildAt(flat).findViewById(R.id.expandableBtn).performClick();
        host.run(500);
        assertFalse(list.isGroupExpanded(1));
    }

    /** Leaving the notices before their answer comes: the answer still comes, and the app goes on. */
    @Test
    public void leavingNoticesBeforeTheirAnswer() {
        MainFragmentActivity main = startToMain();
        RequestQueue network = KBSWorldApp.getAppManager().getRequestQueue();
        network.stop(); // a slow network: requests wait
        openMenu(main, 4);
        // The back press comes while the notice request is still held in the stopped queue.
        host.back();
        network.start();
        // runUntil returns true only if the request shows up at the stub server within 5000 ms of
        // clock time.
        assertTrue(host.runUntil(() -> server.requests().contains("http://m.radio.example/xml/getNotice.php?lang=e"), 5000));
        host.run(500);
        // After the late answer is handled, the same main activity must still be current.
        assertSame(main, host.current());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("contents"));
    }

    @Test
    public void arabicNoticeDateReadsDayMonthYear() {
        MainFragmentActivity main = startToMain();
        main.getSupportActionBar().getCustomView().findViewById(R.id.languageBtn).performClick();
        host.run(100);
        // The third item of the language dialog is picked here, and the titles asserted below are
        // in Arabic.
        shadowOf((AlertDialog) host.dialog()).clickOnItem(2);
        host.run(1000);
        ExpandableListView list = openNotices(main);
        tapGroup(list, 0);
        assertEquals("تحديث التطبيق 1.1", groupTitle(list, 0));
        // The same notice date shown as 2024-05-02 in English reads 02-05-2024 here, with day,
        // month and year reversed.
        assertEquals("02-05-2024", ((TextView) list.getChildAt(1).findViewById(R.id.broadDate)).getText().toString());
    }

    @Test
    public void settingsShowVersionsUpgradeMailGuideAndSaveTestConfig() {
        MainFragmentActivity main = startToMain();
        openMenu(main, 5);
        // Each expected text is the localized format string filled with the version values: 1.0 is
        // installed and 1.1 comes from the stub config.
        assertEquals(main.getString(R.string.settings_current_ver, "1.0"), text(main, R.id.currentVerTxt));
        assertEquals(main.getString(R.string.settings_latest_ver, "1.1"), text(main, R.id.latestVerTxt));
        assertEquals(main.getString(R.string.settings_email, "radio@radio.example"), text(main, R.id.emailTxt));
        View upgrade = main.findViewById(R.id.upgradeBtn);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        host.run(100);
        // The host records the intents the app sends outside itself, and the newest one is the
        // store link.
        Intent store = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://www.radio.example/service/app_update.htm", store.getDataString());

        main.findViewById(R.id.show).performClick();
        host.run(100);
        ViewPager guide = host.dialog().findViewById(R.id.pager);
        // The guide dialog's pager has two pages, and moving to page 1 must hold after 500 ms.
        assertEquals(2, guide.getAdapter().getCount());
        guide.setCurrentItem(1);
        host.run(500);
        assertEquals(1, guide.getCurrentItem());
        host.dialog().findViewById(R.id.closeButton).performClick();
        assertNull(host.dialog());

        EditText field = main.findViewById(R.id.testConfigUrl);
        field.requestFocus();
        field.setText("http://portal.example/service/xml/mobile/m_config_test.php");
        // Pressing the keyboard's done action is what stores the URL, as the preference check
        // below shows.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.run(100);
        assertEquals("http://portal.example/service/xml/mobile/m_config_test.php", KBSWorldApp.mPrefs.getString("test_config_url", ""));
    }

    @Test
    public void upgradeButtonHiddenWhenLatestIsTheInstalledVersion() {
        // The config is rewritten before startToMain, so the app sees 1.0 as its latest version,
        // the same as the installed one.
        server.setConfig(server.config().replace("\"last_version_code\":\"1.1\"", "\"last_version_code\":\"1.0\""));
        MainFragmentActivity main = startToMain();
        openMenu(main, 5);
        assertEquals(main.getString(R.string.settings_latest_ver, "1.0"), text(main, R.id.latestVerTxt));
        assertEquals(View.GONE, main.findViewById(R.id.upgradeBtn).getVisibility());
    }

    /** On mobile data (Robolectric's network), as a page's video link meets it; background play with the player's notification. */
    @Test
    public void switchesSaveTheirValueAndTakeEffect() {
        MainFragmentActivity main = startToMain();
        pagePlaysVideo(main);
        // The first video on mobile data warns that mobile data is disabled. Its positive answer
        // leads to the screen that holds networkUseBtn.
        assertEquals(main.getString(R.string.network_disable_3g), message());
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);
        main.findViewById(R.id.networkUseBtn).performClick();
        assertTrue(KBSWorldApp.mPrefs.getBoolean("use3glte", false));
        // Back on the contents page, the same video now gives the notice that mobile data is in
        // use.
        host.back();
        pagePlaysVideo(main);
        assertEquals(main.getString(R.string.network_notification_use_3g), message());
        host.dialog().dismiss();

        openMenu(main, 5);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        main.findViewById(R.id.backgroundPlayBtn).performClick();
        host.run(100);
        assertFalse(KBSWorldApp.mPrefs.getBoolean("backgroundplay", true));
        // Notification 100 is the one checked for background play. It is absent when background
        // play is off and present again once it is turned back on.
        assertNull(shadowOf(notifications).getNotification(100));
        main.findViewById(R.id.backgroundPlayBtn).performClick();
        host.run(100);
        assertTrue(KBSWorldApp.mPrefs.getBoolean("backgroundplay", false));
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    private void pagePlaysVideo(MainFragmentActivity main) {
        // The page's JavaScript bridge, registered as "App", is called directly with a URL-encoded
        // stream address, the same call a page's video link makes.
        ContentsFragment contents = (ContentsFragment) main.getSupportFragmentManager().findFragmentByTag("contents");
        ((ContentsFragment.JavaScriptInterface) shadowOf(contents.getWebView()).getJavascriptInterface("App"))
                .playHLS("video", "http%3A%2F%2Fradio.example%2Fvod%2Fvideo.m3u8");
        host.run(200);
    }

    private ExpandableListView openNotices(MainFragmentActivity main) {
        openMenu(main, 4);
        ExpandableListView list = main.findViewById(R.id.noticeListView);
        // The adapter is set only once the notice answer has been parsed, and that can take up to
        // 5000 ms.
        host.runUntil(() -> list.getExpandableListAdapter() != null, 5000);
        host.run(100);
        return list;
    }

    private void tapGroup(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // The group index is passed as the item id, and the click goes to the header row at its
        // flat position.
        list.performItemClick(list.getChildAt(flat), flat, group);
        host.run(500);
    }

    private static String groupTitle(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // A group row shows its title in mainMenuTxt.
        return ((TextView) list.getChildAt(flat).findViewById(R.id.mainMenuTxt)).getText().toString();
    }

    private static String text(MainFragmentActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
