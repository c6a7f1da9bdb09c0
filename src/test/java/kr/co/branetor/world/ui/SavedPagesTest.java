/*
 * Drives the share popup and the saved-pages list through the real screens, starting each test
 * from the main screen. A page's script is imitated by calling the contents web view's App
 * interface with page JSON, which makes the share button visible. share() then opens the popup and
 * taps one of its buttons, and answerOk() confirms the AlertDialog on top. save() chains these
 * into one saved page, and openSaved() and titles() read back the rows the list has laid out.
 */
package kr.co.branetor.world.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kr.co.branetor.world.AppTestBase;
import kr.co.branetor.world.R;
import kr.co.branetor.world.db.KBSWorldDatabaseSchema;
import kr.co.branetor.world.ui.fragment.ContentsFragment;
import kr.co.branetor.world.ui.popup.PopupManager;

/** J14 share a page and J15 saved pages, from the share button of a page that sent its page info. */
public class SavedPagesTest extends AppTestBase {

    /**
     * Base of every page address built here: a page named n lives at SITE + n + ".htm?lang=e".
     */
    private static final String SITE = "http://www.radio.example/service/";

    @Test
    public void sharePageOffersChooserCopiesLinkAndSaves() throws Exception {
        MainFragmentActivity main = startToMain();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo shareApp = new ResolveInfo();
        shareApp.activityInfo = new ActivityInfo();
        shareApp.activityInfo.packageName = "com.example.share";
        shareApp.activityInfo.name = "ShareActivity";
        // Registers one app for text/plain ACTION_SEND with Robolectric's package manager, so the
        // share chooser has a target to offer.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, shareApp);
        // The share button stays hidden until a page has sent its info.
        assertEquals(View.INVISIBLE, main.mShareBtn.getVisibility());

        pageSendsInfo(main, "news");
        assertEquals(View.VISIBLE, main.mShareBtn.getVisibility());
        share(main, R.id.snsBtn);
        // The chooser is the last intent the host saw leave the app. The page's own send intent
        // rides in EXTRA_INTENT, with the URL as text and the title as subject.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SITE + "news.htm?lang=e", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("news", shared.getStringExtra(Intent.EXTRA_SUBJECT));

        share(main, R.id.copylinkBtn);
        // Copying asks first. After OK the link is on the clipboard, and a second popup, closed
        // with its confirm button, reports success.
        answerOk();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SITE + "news.htm?lang=e", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.share_copy_success), ((TextView) host.dialog().findViewById(R.id.popupBodyTxt)).getText().toString());
        host.dialog().findViewById(R.id.confirmBtn).performClick();

        share(main, R.id.savedcontentsBtn);
        // The first OK answers the save question, and the next one closes the success alert whose
        // message is checked in between.
        answerOk();
        assertEquals(main.getString(R.string.share_save_success), message());
        answerOk();
        assertEquals(List.of("news"), titles(openSaved(main)));
    }

    @Test
    public void savedPagesListOpenAndDeleteTheSelected() throws Exception {
        MainFragmentActivity main = startToMain();
        save(main, "news");
        save(main, "video");
        ListView list = openSaved(main);
        // Rows come newest first: video was saved after news, so it is row 0.
        assertEquals(List.of("video", "news"), titles(list));

        // Row 1 is news, and its check button toggles its own selected state.
        View check = list.getChildAt(1).findViewById(R.id.checkBtn);
        check.performClick();
        assertTrue(check.isSelected());
        // The checked row's view, reused for the other page as the list does on scrolling, shows that one's own check.
        assertFalse(list.getAdapter().getView(0, list.getChildAt(1), list).findViewById(R.id.checkBtn).isSelected());
        assertTrue(list.getAdapter().getView(1, list.getChildAt(1), list).findViewById(R.id.checkBtn).isSelected());
        // Delete asks with the scrap_delete message, and after OK only the checked news row is
        // gone.
        main.findViewById(R.id.deleteBtn).performClick();
        host.run(100);
        assertEquals(main.getString(R.string.scrap_delete), message());
        answerOk();
        assertEquals(List.of("video"), titles(list));

        // The saved page in the popup plays as its page would, on Wi-Fi.
        network(true, false);
        // Tapping the row opens the saved address in a popup web view whose user agent ends with a
        // view/saved_contents marker.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.run(100);
        WebView page = host.dialog().findViewById(R.id.webview);
        assertEquals(SITE + "video.htm?lang=e", page.getUrl());
        assertTrue(page.getSettings().getUserAgentString().endsWith(" view/saved_contents"));
        PopupManager.JavaScriptInterface app = (PopupManager.JavaScriptInterface) shadowOf(page).getJavascriptInterface("App");
        // The arguments come URL-encoded, as from the page, and the live strip shows them decoded:
        // Listen%20Again becomes Listen Again.
        app.listen("Listen%20Again", "http%3A%2F%2Fradio.example%2Fvod%2Fe_listen.m3u8", "Seoul%20Calling");
        host.run(500);
        assertEquals("Listen Again", ((TextView) main.findViewById(R.id.liveTitle)).getText().toString());
        assertEquals("Seoul Calling", ((TextView) main.findViewById(R.id.liveMainTitleTxt)).getText().toString());
        // playHLS opens the video screen with the decoded stream address as its intent data.
        app.playHLS("video", "http%3A%2F%2Fradio.example%2Fvod%2Fvideo.m3u8");
        assertTrue(host.runUntil(() -> host.current() instanceof VideoPlayerActivity, 3000));
        assertEquals("http://radio.example/vod/video.m3u8", host.current().getIntent().getDataString());
    }

    @Test
    public void savingAnAddressAgainKeepsOneRowNewestFirst() throws Exception {
        MainFragmentActivity main = startToMain();
        save(main, "news");
        save(main, "video");
        // Saving news again removes its old row and adds it anew, so the list keeps two rows with
        // news on top.
        save(main, "news");
        assertEquals(List.of("news", "video"), titles(openSaved(main)));
    }

    @Test
    public void selectAllTogglesAndNothingSelectedOnlyAlerts() throws Exception {
        MainFragmentActivity main = startToMain();
        save(main, "news");
        save(main, "video");
        ListView list = openSaved(main);
        View selectAll = main.findViewById(R.id.selectAllBtn);
        selectAll.performClick();
        // Select all marks every row, and a second tap clears them all.
        assertTrue(checked(list, 0) && checked(list, 1));
        selectAll.performClick();
        assertTrue(!checked(list, 0) && !checked(list, 1));

        // With nothing selected, delete only alerts with popup_no_selected, and the list keeps
        // both rows.
        main.findViewById(R.id.deleteBtn).performClick();
        host.run(100);
        assertEquals(main.getString(R.string.popup_no_selected), message());
        answerOk();
        assertEquals(List.of("video", "news"), titles(list));

        selectAll.performClick();
        main.findViewById(R.id.deleteBtn).performClick();
        host.run(100);
        // Once the last rows are deleted, the empty-list view shows and both the list and the
        // delete button hide.
        answerOk();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.deleteBtn).getVisibility());
    }

    /** A page's info comes URL-encoded, and is saved decoded. */
    @Test
    public void encodedPageTitleIsSavedDecoded() throws Exception {
        MainFragmentActivity main = startToMain();
        // %20 is decoded to a space before saving.
        save(main, "Seoul%20Night");
        assertEquals(List.of("Seoul Night"), titles(openSaved(main)));
    }

    /** A cursor on the saved pages, taken before a page is saved again (deleted and added), still reads. */
    @Test
    public void cursorTakenBeforeSavingStillReads() throws Exception {
        MainFragmentActivity main = startToMain();
        save(main, "news");
        // The cursor is opened while news is saved once. Saving it again deletes and re-adds the
        // row, and this cursor still counts one row.
        Cursor rows = main.getContentResolver().query(KBSWorldDatabaseSchema.Scrap.CONTENT_URI, null, null, null, null);
        save(main, "news");
        assertEquals(1, rows.getCount());
        rows.close();
    }

    /** What the page's script does once loaded: App.sendPageInfo(pageInfo()), as the site's pages build it. */
    private void pageSendsInfo(MainFragmentActivity main, String name) throws Exception {
        ContentsFragment contents = (ContentsFragment) main.getSupportFragmentManager().findFragmentByTag("contents");
        ContentsFragment.JavaScriptInterface app = (ContentsFragment.JavaScriptInterface) shadowOf(contents.getWebView()).getJavascriptInterface("App");
        // Builds the JSON the page would send: title, an address under SITE, an image, a broadcast
        // date and a shared flag.
        app.sendPageInfo("{\"title\":\"" + name + "\",\"url\":\"" + SITE + name + ".htm?lang=e\",\"imageUrl\":\"http://radio.example/images/page_"
                + name + ".png\",\"broad_date\":\"2024-05-01\",\"shared\":true}");
        // Runs the host for 100 ms before the caller reads the share button.
        host.run(100);
    }

    private void share(MainFragmentActivity main, int button) {
        // Opens the share popup. The button passed in is one of its views, such as R.id.snsBtn.
        main.mShareBtn.performClick();
        host.run(100);
        host.dialog().findViewById(button).performClick();
        host.run(100);
    }

    private void save(MainFragmentActivity main, String name) throws Exception {
        pageSendsInfo(main, name);
        // Two confirmations follow: the save question, then the success alert.
        share(main, R.id.savedcontentsBtn);
        answerOk();
        answerOk();
    }

    private void answerOk() {
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    /** Opens the drawer and taps Saved Contents. */
    private ListView openSaved(MainFragmentActivity main) {
        openMenu(main, 3);
        return main.findViewById(R.id.savedContentsListView);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Only rows the list has laid out are read, which covers both rows in these tests.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.savedContentsDecTxt)).getText().toString());
        }
        return titles;
    }

    private static boolean checked(ListView list, int row) {
        // The check button's selected state is the row's checked mark.
        return list.getChildAt(row).findViewById(R.id.checkBtn).isSelected();
    }
}
