package kr.co.branetor.world.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import kr.co.branetor.stub.ContentServer;
import kr.co.branetor.world.AppTestBase;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.PodCastItem;
import kr.co.branetor.world.data.json.PodcastCategoryJson.PodCastCategoryItem;
import kr.co.branetor.world.db.KBSWorldDatabaseSchema;
import kr.co.branetor.world.service.PlayerService;

/**
 * Podcasts and downloads in English (the Korean menu has no programme list), on Wi-Fi: categories
 * and episodes, downloading, playing from the player strip and the downloads list.
 */
public class PodcastTest extends AppTestBase {

    private MainFragmentActivity main;

    /** The device is on Wi-Fi. */
    @Before
    public void onWifi() {
        network(true, false);
    }

    // ---- as a user: drawer, lists, buttons, dialogs

    private void tap(View v) {
        assertEquals("tapped view shows", View.VISIBLE, v.getVisibility());
        v.performClick();
        host.run(300);
    }

    /** The visible row of a list that shows this text, waiting for it a while. */
    private View row(int listId, String text) {
        ListView list = main.findViewById(listId);
        View[] found = new View[1];
        host.runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.isShown() && hasText(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 5000);
        assertTrue("row " + text, found[0] != null);
        return found[0];
    }

    private void tapRow(int listId, String text) {
        ListView list = main.findViewById(listId);
        View r = row(listId, text);
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        host.run(500);
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private boolean shows(View rowView, int id) {
        return rowView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The newest alert showing; a loading dialog shown after it does not hide it. */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private String dialogText() {
        assertTrue(host.runUntil(() -> alert() != null, 3000));
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    private void answer(int button) {
        alert().getButton(button).performClick();
        host.run(300);
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, and a frame's draw is what moves it. */
    private void settle() {
        for (int i = 0; i < 2; i++) {
            host.run(700);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).computeScroll();
        }
    }

    /** Opens the drawer with the bar's menu button and taps its rows. */
    private void menu(String... rows) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.menuBtn).performClick();
        settle();
        for (String text : rows) {
            tapRow(R.id.menuListView, text);
        }
        settle();
    }

    private void openEpisodes(String category) {
        main = startToMain();
        menu("Podcasts", "Programs");
        tapRow(R.id.categoryListView, category);
    }

    private View episode(String category, int n) {
        return row(R.id.podcastListView, category + " - Episode " + n);
    }

    /** Downloads one after the other, so the saved rows keep this order. */
    private void download(View... rows) {
        for (View r : rows) {
            tap(r.findViewById(R.id.downloadBtn));
            assertTrue(host.runUntil(() -> shows(r, R.id.playBtn), 10000));
        }
    }

    private File file(String name) {
        return new File(KBSWorldApp.mDirPath, name);
    }

    private PlayerService player() {
        return KBSWorldApp.getAppManager().getService();
    }

    /** Drags the player strip's seek bar to this percentage and lets go. */
    private void seek(int percent) {
        SeekBar bar = main.findViewById(R.id.songProgressBar);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        host.run(300);
    }

    private String playerTitle() {
        return ((TextView) main.findViewById(R.id.podcastTitle)).getText().toString();
    }

    // ---- jobs

    /** J25: the drawer's Programs shows the categories; a category shows its episodes; back returns. */
    @Test
    public void categoriesAndEpisodes() {
        openEpisodes("Culture");
        assertEquals("2024-05-09", ((TextView) episode("Culture", 1).findViewById(R.id.podcastLanguageTxt)).getText().toString());
        View second = episode("Culture", 2);
        assertTrue(shows(second, R.id.downloadBtn));
        assertFalse(shows(second, R.id.playBtn));
        assertEquals(2, ((ListView) main.findViewById(R.id.podcastListView)).getCount());
        assertTrue(server.requests().contains("http://radio.example/service/xml/mobile/getPodcast.php?lang=e&category=culture"));

        tap(main.findViewById(R.id.backPodBtn));
        assertTrue(hasText(row(R.id.categoryListView, "News"), "Daily news from Korea"));
    }

    /** J26: progress while downloading, cancel, and the finished row saved for the next visit. */
    @Test
    public void downloadWithProgressAndCancel() throws Exception {
        openEpisodes("News");
        View first = episode("News", 1);
        View second = episode("News", 2);
        tap(first.findViewById(R.id.downloadBtn));
        tap(second.findViewById(R.id.downloadBtn));
        assertTrue(shows(second, R.id.progressBar));
        assertTrue(host.runUntil(() -> shows(second, R.id.cancelBtn), 3000));
        tap(second.findViewById(R.id.cancelBtn));
        assertTrue(shows(second, R.id.downloadBtn));

        assertTrue(host.runUntil(() -> shows(first, R.id.playBtn), 10000));
        assertFalse(shows(first, R.id.progressBar));
        assertEquals(9000 * 4, Files.size(file("e_news_1.mp3").toPath()));
        host.run(1000);
        assertFalse(file("e_news_2.mp3").exists());
        assertFalse(shows(second, R.id.progressBar));

        tap(main.findViewById(R.id.backPodBtn));
        tapRow(R.id.categoryListView, "News");
        assertTrue(shows(episode("News", 1), R.id.playBtn));
        assertTrue(shows(episode("News", 2), R.id.downloadBtn));
    }

    /** J27 with the wrap: play, seek, the next episode at the end, and the first after the last. */
    @Test
    public void playSeekNextAndWrap() {
        openEpisodes("News");
        download(episode("News", 1), episode("News", 2));
        // Newest download first: News - Episode 2 (18 s), then News - Episode 1 (9 s).
        tap(episode("News", 2).findViewById(R.id.playBtn));
        assertTrue(player().isPlaying());
        assertEquals("News - Episode 2", playerTitle());
        assertEquals(18000, player().getDuration());
        host.run(1000);
        assertTrue(player().getCurrentPosition() > 0);

        seek(90);
        assertTrue(player().getCurrentPosition() >= 16000);
        assertTrue(host.runUntil(() -> "News - Episode 1".equals(playerTitle()), 5000));
        assertEquals("e_news_1.mp3", player().getPlayingFileName());

        seek(95);
        assertTrue(host.runUntil(() -> "News - Episode 2".equals(playerTitle()), 5000));
        assertEquals("e_news_2.mp3", player().getPlayingFileName());
    }

    /** J28 with "cannot delete while playing": nothing selected, select one, select all, delete. */
    @Test
    public void downloadsListSelectAndDelete() {
        openEpisodes("News");
        download(episode("News", 1), episode("News", 2));
        tap(main.findViewById(R.id.downloadBtn));

        tap(main.findViewById(R.id.deleteBtn));
        assertEquals("No item is selected.", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);

        View second = row(R.id.downloadListView, "News - Episode 2");
        tap(second.findViewById(R.id.playBtn));
        assertEquals("e_news_2.mp3", player().getPlayingFileName());
        tap(second.findViewById(R.id.checkBtn));
        tap(main.findViewById(R.id.deleteBtn));
        assertEquals("An episode that is playing cannot be deleted.", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(file("e_news_2.mp3").exists());

        tap(main.findViewById(R.id.playerLayout).findViewById(R.id.playBtn));
        assertFalse(player().isPlaying());
        tap(main.findViewById(R.id.deleteBtn));
        assertEquals("Delete the selected episodes?", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted.", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file("e_news_2.mp3").exists());
        assertEquals(1, ((ListView) main.findViewById(R.id.downloadListView)).getCount());

        tap(main.findViewById(R.id.selectAllBtn));
        tap(main.findViewById(R.id.deleteBtn));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file("e_news_1.mp3").exists());
        assertTrue(main.findViewById(R.id.nodata).isShown());
        assertEquals(0, KBSWorldApp.getAppManager().getAllPodcastInfo(main).size());
    }

    /** Deleting the last episodes after one played: the "Deleted." alert stays until OK, then the strip is live again. */
    @Test
    public void deletingTheLastEpisodesKeepsTheDeletedAlert() {
        openEpisodes("News");
        download(episode("News", 2));
        tap(main.findViewById(R.id.backPodBtn));
        tapRow(R.id.categoryListView, "Culture");
        download(episode("Culture", 1), episode("Culture", 2));
        tap(main.findViewById(R.id.downloadBtn));
        tap(row(R.id.downloadListView, "Culture - Episode 2").findViewById(R.id.playBtn));
        tap(main.findViewById(R.id.playerLayout).findViewById(R.id.playBtn));
        assertFalse(player().isPlaying());

        tap(main.findViewById(R.id.selectAllBtn));
        tap(main.findViewById(R.id.deleteBtn));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted.", dialogText());
        host.run(3000);
        assertEquals("Deleted.", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(alert());
        assertTrue(main.findViewById(R.id.nodata).isShown());
        assertEquals("On Air", ((TextView) main.findViewById(R.id.liveMainTitleTxt)).getText().toString());
        assertEquals("World - News Korea", ((TextView) main.findViewById(R.id.liveTitle)).getText().toString());
    }

    // ---- rules

    /** A row bound again to an item with no image shows no picture, not the one it had: categories, episodes, downloads. */
    @Test
    public void rowBoundAgainWithoutAnImageShowsNoPicture() {
        main = startToMain();
        menu("Podcasts", "Programs");
        PodCastCategoryItem category = (PodCastCategoryItem) ((ListView) main.findViewById(R.id.categoryListView)).getItemAtPosition(0);
        imageComesAndGoes(R.id.categoryListView, url -> category.images = url);
        tapRow(R.id.categoryListView, "News");
        download(episode("News", 1));
        PodCastItem episode = (PodCastItem) ((ListView) main.findViewById(R.id.podcastListView)).getItemAtPosition(0);
        imageComesAndGoes(R.id.podcastListView, url -> episode.images = url);
        tap(main.findViewById(R.id.downloadBtn));
        PodCastItem saved = (PodCastItem) ((ListView) main.findViewById(R.id.downloadListView)).getItemAtPosition(0);
        imageComesAndGoes(R.id.downloadListView, url -> saved.images = url);
    }

    /** Gives the list's first item an image, then none; the list binds the row again each time. */
    private void imageComesAndGoes(int listId, Consumer<String> setImage) {
        ListView list = main.findViewById(listId);
        setImage.accept(ContentServer.IMAGES + "podcast_news.png");
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        assertTrue(host.runUntil(() -> picture(list.getChildAt(0)) != null, 5000));
        setImage.accept("");
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        host.run(300);
        assertNull(picture(list.getChildAt(0)));
    }

    private static Bitmap picture(View rowView) {
        Drawable d = ((ImageView) rowView.findViewById(R.id.thumbnailImg)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The view of a checked row, reused for another download as the list does on scrolling, shows that one's own check. */
    @Test
    public void reusedRowShowsItsOwnDownloadsCheck() {
        openEpisodes("News");
        download(episode("News", 1), episode("News", 2));
        tap(main.findViewById(R.id.downloadBtn));
        ListView list = main.findViewById(R.id.downloadListView);
        View first = list.getChildAt(0);
        tap(first.findViewById(R.id.checkBtn));
        View reused = list.getAdapter().getView(1, first, list);
        assertFalse(reused.findViewById(R.id.checkBtn).isSelected());
        assertTrue(list.getAdapter().getView(0, reused, list).findViewById(R.id.checkBtn).isSelected());
    }

    /** A cursor on the saved episodes, taken before a download saves its row, still reads. */
    @Test
    public void cursorTakenBeforeADownloadStillReads() {
        openEpisodes("News");
        Cursor rows = main.getContentResolver().query(KBSWorldDatabaseSchema.Podcast.CONTENT_URI, null, null, null, null);
        download(episode("News", 1));
        assertEquals(1, rows.getCount());
        rows.close();
    }

    /** A download that the system removes while it runs ends as a failed one. */
    @Test
    public void downloadRemovedByTheSystemFails() {
        openEpisodes("News");
        View first = episode("News", 1);
        tap(first.findViewById(R.id.downloadBtn));
        assertTrue(host.runUntil(() -> shows(first, R.id.cancelBtn), 3000));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager system = Shadow.extract(downloads);
        for (long id = 0; id <= system.getRequestCount(); id++) {
            if (system.getRequest(id) != null) {
                downloads.remove(id);
            }
        }
        assertTrue(host.runUntil(() -> shows(first, R.id.downloadBtn), 3000));
        assertFalse(shows(first, R.id.progressBar));
    }

    /** A failed download puts the download button back and leaves no file and no saved row. */
    @Test
    public void failedDownload() {
        openEpisodes("News");
        View first = episode("News", 1);
        server.setDown(true);
        tap(first.findViewById(R.id.downloadBtn));
        assertTrue(host.runUntil(() -> shows(first, R.id.downloadBtn), 5000));
        assertFalse(shows(first, R.id.progressBar));
        assertFalse(file("e_news_1.mp3").exists());
        assertEquals(0, KBSWorldApp.getAppManager().getAllPodcastInfo(main).size());
    }

    /** An episode file with no saved row is deleted when its list is shown. */
    @Test
    public void orphanFileCleanUp() throws Exception {
        main = startToMain();
        Files.write(file("e_news_3.mp3").toPath(), new byte[144]);
        menu("Podcasts", "Programs");
        tapRow(R.id.categoryListView, "News");
        assertTrue(shows(episode("News", 3), R.id.downloadBtn));
        assertFalse(file("e_news_3.mp3").exists());
    }
}
