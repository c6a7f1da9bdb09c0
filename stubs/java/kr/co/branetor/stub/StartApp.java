package kr.co.branetor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import kr.co.branetor.commonlibproject.KBSCommonWebViewActivity;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.ui.IntroActivity;
import kr.co.branetor.world.ui.MainFragmentActivity;
import kr.co.branetor.world.ui.PermissionActivity;

/**
 * The start command (see README): starts the content-server stand-in, launches the app from its
 * launcher activity under Robolectric with the JVM's proxy set to the stand-in, taps through the
 * explanation screen, answers the storage permission as a user would (Allow, or Deny with
 * -Dstart.deny=true), runs until the main screen shows, prints what the screen shows and writes a
 * screenshot (-Dstart.shot, default target/start.png). -Dstart.launches=2 launches a second time
 * with the same data, after the first has been left with Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(Integer.getInteger("start.port", 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            int launches = Integer.getInteger("start.launches", 1);
            for (int n = 1; n <= launches; n++) {
                System.out.println("== launch " + n);
                AppHost host = new AppHost();
                launch(host, Boolean.getBoolean("start.deny"));
                print(host);
                shot(host, System.getProperty("start.shot", "target/start.png").replace(".png", n == 1 ? ".png" : "-" + n + ".png"));
                if (n < launches) {
                    leave(host);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the start as a user sees it; returns once the main screen shows (or the intro popup page
     * the config gives for the language, over it) or the start stops.
     */
    public static void launch(AppHost host, boolean deny) {
        Activity intro = host.launch(IntroActivity.class);
        System.out.println("intro screen: " + (((ImageView) intro.findViewById(R.id.introImg)).getBackground() instanceof BitmapDrawable
                ? "saved intro image " + KBSWorldApp.getIntroFile() : "splash image"));
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            host.runUntil(() -> host.current() instanceof MainFragmentActivity || host.current() instanceof PermissionActivity
                    || host.current() instanceof KBSCommonWebViewActivity
                    || host.dialog() != null || permissionAsked(host) != null, 30000);
            Activity top = host.current();
            if (top instanceof MainFragmentActivity || top instanceof KBSCommonWebViewActivity || host.dialog() != null || top == null) {
                host.run(1500);
                if (host.current() instanceof MainFragmentActivity) {
                    // the main screen's loading dialog closes once its first answers are in
                    host.runUntil(() -> host.dialog() == null, 5000);
                }
                return;
            }
            if (top instanceof PermissionActivity) {
                System.out.println("explanation screen: tapping " + ((TextView) top.findViewById(R.id.permButton)).getText());
                top.findViewById(R.id.permButton).performClick();
                host.runUntil(() -> !(host.current() instanceof PermissionActivity), 5000);
                continue;
            }
            ShadowActivity.PermissionsRequest asked = permissionAsked(host);
            if (asked != null) {
                System.out.println("permission prompt " + String.join(",", asked.requestedPermissions) + ": " + (deny ? "Deny" : "Allow"));
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                }
                if (!deny) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                }
                answered = asked;
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
        }
    }

    private static ShadowActivity.PermissionsRequest answered;

    private static ShadowActivity.PermissionsRequest permissionAsked(AppHost host) {
        Activity top = host.current();
        ShadowActivity.PermissionsRequest asked = top == null ? null : shadowOf(top).getLastRequestedPermission();
        return asked == answered ? null : asked;
    }

    /**
     * Leaves the app as a user does: Back until the exit question. Its Yes ends the process with
     * System.exit, which would end this JVM too: the question is closed instead and the screens are
     * closed as the end of the process closes them. The data stays for the next launch.
     */
    public static void leave(AppHost host) {
        for (int i = 0; i < 5 && host.dialog() == null; i++) {
            host.back();
            host.run(500);
        }
        if (host.dialog() != null) {
            host.dialog().dismiss();
        }
        while (host.current() != null) {
            host.current().finish();
            host.run(200);
        }
    }

    public static void print(AppHost host) {
        Activity top = host.current();
        System.out.println("screen: " + (top == null ? "(none: the app has closed)" : top.getClass().getSimpleName()));
        if (top != null) {
            printTexts(top.getWindow().getDecorView(), "  ");
        }
        Dialog d = host.dialog();
        if (d != null) {
            System.out.println("dialog:");
            printTexts(d.getWindow().getDecorView(), "  ");
        }
    }

    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ";
            System.out.println(indent + id + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i), indent);
            }
        }
    }

    public static void shot(AppHost host, String path) throws Exception {
        Activity top = host.current();
        if (top == null) {
            return;
        }
        View root = host.dialog() != null ? host.dialog().getWindow().getDecorView() : top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
