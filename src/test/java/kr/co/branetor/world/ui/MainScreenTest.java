package kr.co.branetor.world.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.branetor.commonlibproject.KBSCommonWebViewActivity;
import kr.co.branetor.stub.AppHost;
import kr.co.branetor.stub.ContentServer;
import kr.co.branetor.stub.StartApp;
import kr.co.branetor.world.AppTestBase;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.MainMenuItem;
import kr.co.branetor.world.data.json.SubMenuItem;
import kr.co.branetor.world.ui.fragment.ContentsFragment;
import kr.co.branetor.world.ui.fragment.PodcastFragment;
import kr.co.branetor.world.ui.fragment.SettingFragment;

/** The main screen: drawer menu, web contents and its bar, action bar, language, intro popup. */
public class MainScreenTest extends AppTestBase {

    /**
     * Prefix of every site page the contents load; for example, SITE + "news.htm?lang=e" is the
     * English News page.
     */
    private static final String SITE = ContentServer.SITE + "/service/";

    /**
     * Set by start() or startToMain(), and reread from the static instance after a relaunch; every
     * helper but title reaches the screen through it.
     */
    private MainFragmentActivity main;

    /**
     * The menu comes from the server after launch. Until the adapter is set, rows() and row() have
     * nothing to read, so this waits up to 10 seconds for it.
     */
    private void start() {
        main = startToMain();
        host.runUntil(() -> menu().getExpandableListAdapter() != null, 10000);
    }

    private ExpandableListView menu() {
        return main.findViewById(R.id.menuListView);
    }

    private DrawerLayout drawer() {
        return main.findViewById(R.id.drawer_layout);
    }

    /**
     * Group rows hold MainMenuItem and child rows hold SubMenuItem, so one cast covers both kinds
     * of row.
     */
    private static String title(Object item) {
        return item instanceof MainMenuItem ? ((MainMenuItem) item).main_title : ((SubMenuItem) item).sub_title;
    }

    /** The menu's rows as shown: groups, and the children of expanded groups. */
    private List<String> rows() {
        // Walks the flat positions of the list, so the children of collapsed groups never appear,
        // and children follow their expanded group in place.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu().getCount(); i++) {
            titles.add(title(menu().getItemAtPosition(i)));
        }
        return titles;
    }

    /** The row of the menu that shows the text, scrolled into view as a user would. */
    private View row(String text) {
        ExpandableListView list = menu();
        // The text must be among the shown rows; its flat position is also the position passed to
        // setSelection.
        int pos = rows().indexOf(text);
        list.setSelection(pos);
        host.run(100);
        // getChildAt counts only the views on screen. For example, flat position 8 with row 3
        // first visible is child 5.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private void tapMenu(String text) {
        View row = row(text);
        // The click goes to the list itself, so it reaches the app's group or child click listener
        // as a real tap would.
        menu().performItemClick(row, menu().getPositionForView(row), 0);
        settle();
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, and a frame's draw is what moves it. */
    private void settle() {
        // Two rounds of 700 ms, each followed by a computeScroll, give the drawer time to finish a
        // full open or close before the test reads its state.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            drawer().computeScroll();
        }
        host.run(100);
    }

    private void openDrawer() {
        tapBar(R.id.menuBtn);
        assertTrue(drawer().isDrawerOpen(main.findViewById(R.id.menuLayout)));
    }

    private void tapBar(int id) {
        main.getSupportActionBar().getCustomView().findViewById(id).performClick();
        settle();
    }

    private void back() {
        host.back();
        settle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        host.run(400);
    }

    private ContentsFragment contents() {
        return (ContentsFragment) main.getSupportFragmentManager().findFragmentByTag("contents");
    }

    private WebView web() {
        return contents().getWebView();
    }

    private String shown() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** The object the page's script reaches as window.App. */
    private ContentsFragment.JavaScriptInterface page() {
        return (ContentsFragment.JavaScriptInterface) shadowOf(web()).getJavascriptInterface("App");
    }

    /** The WebView has shown the page, and its onload calls App.completeLoading(). */
    private void pageLoaded(String url) {
        // The stubbed WebView loads nothing. Pushing the URL gives it history for the back and
        // forward buttons, and completeLoading is the call the app would hear from the page's
        // onload.
        shadowOf(web()).pushEntryToHistory(url);
        page().completeLoading();
        host.run(200);
    }

    /** The alert or question showing, not the loading spinner. */
    private AlertDialog alert() {
        // Returns null while only the spinner shows, so a runUntil on alert() keeps waiting past
        // the loading dialog.
        return host.dialog() instanceof ProgressDialog ? null : (AlertDialog) host.dialog();
    }

    private String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private Intent lastExternal() {
        // The newest intent the host recorded as leaving the app; the list must not be empty.
        return host.external.get(host.external.size() - 1);
    }

    // ---- J5

    @Test
    public void koreanNextLaunchShowsIntroPopupWhoseLinkLoadsInContents() {
        start();
        // Choosing Korean saves "k" to preferences, so the next launch opens the intro popup
        // first.
        chooseLanguage("한국어");
        StartApp.leave(host);
        // A new host stands for a new process; the old one's screens are gone after leave.
        host = new AppHost();
        StartApp.launch(host, false);
        WebView popup = host.current(KBSCommonWebViewActivity.class).findViewById(R.id.webView);
        assertEquals(SITE + "intro_popup.htm?lang=k", shadowOf(popup).getLastLoadedUrl());
        // This launch ends on the popup screen, so the main screen is taken from the static
        // instance the activity keeps.
        main = MainFragmentActivity.instance;
        host.runUntil(() -> menu().getExpandableListAdapter() != null, 10000);
        assertEquals("뉴스", rows().get(0));

        // The user taps the page's link: the popup closes and the main screen shows the page.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, SITE + "news.htm?lang=k"));
        host.run(500);
        assertEquals(main, host.current());
        assertEquals(SITE + "news.htm?lang=k", shown());
    }

    // ---- J7

    @Test
    public void drawerMenuOpensWebSectionsAndPodcasts() {
        start();
        openDrawer();
        tapMenu("News");
        assertEquals(SITE + "news.htm?lang=e", shown());
        // Opening a section also closes the drawer.
        assertFalse(drawer().isDrawerOpen(main.findViewById(R.id.menuLayout)));

        openDrawer();
        // The expand button opens the group's children without opening the group's own page.
        row("News").findViewById(R.id.expandableBtn).performClick();
        settle();
        tapMenu("World");
        assertEquals(SITE + "news.htm?lang=e&section=world", shown());

        openDrawer();
        tapMenu("Podcasts");
        // Podcasts has no page of its own: the tap only expands it, and the drawer stays open.
        assertTrue(drawer().isDrawerOpen(main.findViewById(R.id.menuLayout)));
        assertTrue(rows().containsAll(List.of("Podcasts", "Programs", "Downloads")));
        tapMenu("Programs");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("podcast") instanceof PodcastFragment);
    }

    @Test
    public void sitePathsLoadInContentsAbsoluteLinksOpenOutside() {
        start();
        openDrawer();
        tapMenu("Full website");
        // Full website opens twice: once outside the app with full=1, and once in the contents
        // without it.
        assertEquals(Intent.ACTION_VIEW, lastExternal().getAction());
        assertEquals(ContentServer.SITE + "/service/index.htm?lang=e&full=1", lastExternal().getDataString());
        assertEquals(SITE + "index.htm?lang=e", shown());

        openDrawer();
        row("News").findViewById(R.id.expandableBtn).performClick();
        settle();
        tapMenu("Partner site");
        // An absolute link to another host leaves the app, while a site path (Korea, below) stays
        // in the contents.
        assertEquals("http://m.portal.example/partner.htm?lang=e", lastExternal().getDataString());
        tapMenu("Korea");
        assertEquals(SITE + "news.htm?lang=e&section=korea", shown());

        // From another screen a site path brings the contents back.
        openDrawer();
        tapMenu("Settings");
        // A null view means Settings has replaced the contents fragment.
        assertNull(contents().getView());
        openDrawer();
        tapMenu("Video");
        assertTrue(contents().isAdded());
        assertEquals(SITE + "video.htm?lang=e", shown());
    }

    @Test
    public void oneGroupExpandedAtATime() {
        start();
        openDrawer();
        row("News").findViewById(R.id.expandableBtn).performClick();
        settle();
        // Group 0 is News and group 5 is Podcasts, by the row order the next test checks.
        assertTrue(menu().isGroupExpanded(0));
        tapMenu("Podcasts");
        assertTrue(menu().isGroupExpanded(5));
        assertFalse(menu().isGroupExpanded(0));
        row("News").findViewById(R.id.expandableBtn).performClick();
        settle();
        assertTrue(menu().isGroupExpanded(0));
        assertFalse(menu().isGroupExpanded(5));
        // Tapping the open group closes it.
        row("News").findViewById(R.id.expandableBtn).performClick();
        settle();
        assertFalse(menu().isGroupExpanded(0));
    }

    @Test
    public void serverMenuThenBuiltInEntriesAndKoreanPodcastsHaveOnlyDownloads() {
        start();
        // The first five entries come from the server's menu. The rest are built into the app, so
        // they stay in English after the language changes.
        assertEquals(List.of("News", "Listen Again", "Video", "Full website", "Notices",
                "Podcasts", "Saved Contents", "Feedback", "Settings", "More Apps"), rows());
        openDrawer();
        tapMenu("Podcasts");
        assertEquals(List.of("Podcasts", "Programs", "Downloads", "Saved Contents"), rows().subList(5, 9));

        chooseLanguage("한국어");
        assertEquals(List.of("뉴스", "다시 듣기", "동영상", "전체 웹사이트", "공지사항",
                "Podcasts", "Saved Contents", "Feedback", "Settings", "More Apps"), rows());
        tapMenu("Podcasts");
        // In Korean the Podcasts group lists only Downloads.
        assertEquals(List.of("Podcasts", "Downloads", "Saved Contents"), rows().subList(5, 8));
    }

    // ---- menu errors

    @Test
    public void menuErrorBeforeAnyConnectionOffersRetry() {
        // With the server down from the first request, the menu never loads and the alert offers a
        // retry.
        server.setDown(true);
        main = startToMain();
        host.runUntil(() -> alert() != null && message(alert()).equals(main.getString(R.string.error_network_is_not_working)), 10000);
        // No adapter means no menu was shown at all.
        assertNull(menu().getExpandableListAdapter());

        server.setDown(false);
        // Positive retries once the server is back, and the menu then loads in English.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> menu().getExpandableListAdapter() != null, 10000);
        assertEquals("News", rows().get(0));
    }

    @Test
    public void menuErrorAfterAConnectionOnlyTells() {
        start();
        // Only the Korean menu request fails here, because the English one already loaded at
        // start.
        server.setDown(true);
        chooseLanguage("한국어");
        assertEquals(main.getString(R.string.error_communicate_server), message(alert()));
        // After an earlier connection the alert only tells: there is no second button to retry
        // with.
        assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The English menu stays.
        assertEquals("News", rows().get(0));
    }

    // ---- J8

    @Test
    public void webBarAndLogoAndSearch() throws Exception {
        start();
        String home = SITE + "index.htm?lang=e";
        pageLoaded(home);
        // With one page in history, back shows only its dimmed image.
        assertEquals(View.VISIBLE, main.mBackDisableImg.getVisibility());
        openDrawer();
        tapMenu("News");
        pageLoaded(SITE + "news.htm?lang=e");
        // The page's info sets shared true, which is what shows the share button.
        page().sendPageInfo("{\"title\":\"news\",\"url\":\"" + SITE + "news.htm?lang=e\",\"imageUrl\":\"\",\"broad_date\":\"\",\"shared\":true}");
        host.run(200);
        assertEquals(View.VISIBLE, main.mBackBtn.getVisibility());
        assertEquals(View.VISIBLE, main.mForwardDisableImg.getVisibility());
        assertEquals(View.VISIBLE, main.mShareBtn.getVisibility());

        tap(R.id.backBtn);
        // getUrl follows the history, so back moves to the home entry pushed first.
        assertEquals(home, web().getUrl());
        page().completeLoading();
        host.run(200);
        // Forward turns on only after the page reports its load as complete.
        assertEquals(View.VISIBLE, main.mForwardBtn.getVisibility());
        tap(R.id.forwardBtn);
        assertEquals(SITE + "news.htm?lang=e", web().getUrl());
        tap(R.id.refreshBtn);
        // Refresh reloads the page instead of loading a URL, so it is counted apart from the shown
        // URL.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        tap(R.id.homeBtn);
        assertEquals(home, shown());

        openDrawer();
        tapMenu("Video");
        tapBar(R.id.kbslogoBtn);
        assertEquals(home, shown());
        tapBar(R.id.searchBtn);
        // On the contents, Search asks the loaded page to open its own search through script.
        assertEquals("javascript:top_interface_open('search_open')", shown());

        // Off the contents, Search shows dimmed, its word too.
        openMenu(main, 3);
        View bar = main.getSupportActionBar().getCustomView();
        ArrayList<View> words = new ArrayList<View>();
        bar.findViewsWithText(words, main.getString(R.string.actionbar_search), View.FIND_VIEWS_WITH_TEXT);
        float alpha = 1;
        // The search word's alpha is multiplied up through each parent to the bar, so dimming set
        // on the word or on any container counts. The product must come to 0.3.
        for (View v = words.get(0); v != bar; v = (View) v.getParent()) {
            alpha *= v.getAlpha();
        }
        assertEquals(0.3f, alpha, 0.01f);
        assertFalse(bar.findViewById(R.id.searchBtn).isEnabled());
    }

    /** A page's stream link with no app on the device to play it: the app tells so and stays. */
    @Test
    public void streamLinkWithNoPlayerAppTells() {
        start();
        // With this on, startActivity fails when no activity resolves the intent, as on a device
        // with no player app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The app still claims the rtsp link, so the contents do not try to load it.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "rtsp://radio.example/live/e.sdp"));
        assertEquals("No media player installed.", ShadowToast.getTextOfLatestToast());
    }

    // ---- J9

    private void chooseLanguage(String name) {
        tapBar(R.id.languageBtn);
        AlertDialog d = alert();
        // A language's index in the array is also its position in the dialog's list.
        int which = List.of(main.getResources().getStringArray(R.array.language_list)).indexOf(name);
        // The old adapter is kept so the wait can tell when the new menu has arrived.
        Object before = menu().getExpandableListAdapter();
        shadowOf(d).clickOnItem(which);
        // A different alert also ends the wait, so a failed menu load returns at once instead of
        // after the full 10 seconds.
        host.runUntil(() -> menu().getExpandableListAdapter() != before || (alert() != null && alert() != d), 10000);
        host.run(300);
    }

    @Test
    public void changeLanguageReloadsMenuLogoAndHome() {
        start();
        ImageView logo = main.getSupportActionBar().getCustomView().findViewById(R.id.kbslogoBtn);
        chooseLanguage("한국어");
        assertEquals("뉴스", rows().get(0));
        // The logo changes by language: Korean here, Arabic below.
        assertEquals(R.drawable.logo_korean, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(SITE + "index.htm?lang=k", shown());
        assertEquals("k", RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getString("language", ""));
        // The Korean menu comes from its own file on the server.
        assertTrue(server.requests().contains(ContentServer.SITE + "/service/xml/mobile/mobile_all_menu_k.json"));

        chooseLanguage("العربية");
        assertEquals("الأخبار", rows().get(0));
        assertEquals(R.drawable.logo_arabic, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    // ---- J10, J11

    @Test
    public void feedbackMailGoesToTheConfiguredAddress() {
        // Registering one app for plain-text send lets the feedback menu find a mail app. The test
        // then expects the mail intent aimed at that package.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmailExternal";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, gmail);
        start();
        openDrawer();
        tapMenu("Feedback");
        Intent chooser = lastExternal();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent as its extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("radio@radio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.voc_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackWithoutMailAppTells() {
        start();
        openDrawer();
        tapMenu("Feedback");
        // No app answers a send here, so the app shows a toast instead of starting anything.
        assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsPage() {
        start();
        openDrawer();
        tapMenu("More Apps");
        assertEquals(SITE + "about_applications.htm?lang=e", shown());
    }

    // ---- J12

    @Test
    public void backClosesDrawerThenScreenThenAsksToQuit() {
        start();
        openDrawer();
        // The first back only closes the open drawer.
        back();
        assertFalse(drawer().isDrawerOpen(main.findViewById(R.id.menuLayout)));
        openDrawer();
        tapMenu("Settings");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingFragment);
        // From Settings, back brings the contents and their web bar back instead of asking to
        // quit.
        back();
        assertTrue(contents().isAdded());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuBarLayout).getVisibility());
        back();
        // Only back on the contents itself asks whether to quit.
        assertEquals(main.getString(R.string.popup_exit), message(alert()));
        // Negative keeps the app, on the same main screen.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(200);
        assertEquals(main, host.current());
    }

    // ---- J13

    @Test
    public void playerStripHidesAndShows() {
        start();
        View mainLayout = main.findViewById(R.id.mainLayout);
        View window = main.getWindow().getDecorView();
        int[] webBar = new int[2];
        tapBar(R.id.showPlayerBtn);
        // Hiding the strip moves the main layout up by 84 dp; the pixels are 84 times the density,
        // within one pixel.
        assertEquals(-84 * KBSWorldApp.mDensity, ((ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams()).topMargin, 1);
        // Hidden, the contents and the web bar reach the bottom of the window.
        main.mMenuBarLayout.getLocationInWindow(webBar);
        // In either state the web bar's bottom meets the window's bottom.
        assertEquals(window.getHeight(), webBar[1] + main.mMenuBarLayout.getHeight());
        assertEquals(0, mainLayout.getTop());
        tapBar(R.id.showPlayerBtn);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams()).topMargin);
        main.mMenuBarLayout.getLocationInWindow(webBar);
        assertEquals(window.getHeight(), webBar[1] + main.mMenuBarLayout.getHeight());
        // Shown, the strip sits above the contents, which start at its bottom.
        assertEquals(main.findViewById(R.id.playerLayout).getBottom(), mainLayout.getTop());
    }

    // ---- J30

    @Test
    public void twitterScreenReturnsTheVerifier() {
        start();
        String auth = "http://api.twitter.example/oauth/authorize?oauth_token=t1";
        // Started from the contents fragment with request code 4, so the result goes back to that
        // fragment.
        contents().startActivityForResult(new Intent(main, TwitterActivity.class).putExtra("URL", auth), 4);
        host.run(300);
        TwitterActivity twitter = host.current(TwitterActivity.class);
        WebView w = twitter.findViewById(R.id.webview);
        assertEquals(auth, shadowOf(w).getLastLoadedUrl());
        // The login page gets false and loads in the WebView. The callback carrying oauth_verifier
        // gets true, and the screen finishes with that verifier as its result.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://api.twitter.example/login"));
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://m.portal.example/callback?oauth_verifier=v42"));
        assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
        assertEquals("v42", shadowOf(twitter).getResultIntent().getStringExtra("oauth_verifier"));
        host.run(300);
        assertEquals(main, host.current());
    }
}
