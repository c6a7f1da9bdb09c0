package kr.co.branetor.world;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import kr.co.branetor.stub.AppHost;
import kr.co.branetor.stub.ContentServer;
import kr.co.branetor.stub.StartApp;
import kr.co.branetor.commonlibproject.KBSCommonWebViewActivity;
import kr.co.branetor.world.data.json.MainMenuItem;
import kr.co.branetor.world.db.KBSWorldDatabaseHelper;
import kr.co.branetor.world.ui.MainFragmentActivity;
import kr.co.branetor.world.ui.popup.PopupManager;

/**
 * Runs each test against the content-server stand-in, reached through the JVM's proxy setting as
 * the start command does, with the app's screens run by the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ContentServer server;
    protected AppHost host;

    /**
     * Each test is a new process of the app, but Robolectric keeps the app's classes between tests:
     * what the app holds in static fields from an earlier test's app starts over here.
     */
    @Before
    public void newProcess() {
        reset(KBSWorldAppManager.class, "mPlayerService", null, "mServiceConnection", null, "mStartService", false,
                "mManagerListener", null, "mAppManagerPlayerListener", null);
        reset(MainFragmentActivity.class, "instance", null);
        reset(PopupManager.class, "mInstance", null);
        reset(KBSWorldDatabaseHelper.class, "mInstance", null);
        reset(KBSWorldApp.class, "mMainActivity", null, "introPassed", false, "mEmail", "", "mUpdateurl", "", "mIntropopupUrl", "",
                "mIntroTime", 0, "mVersioncode", "", "mVersiondate", "");
        KBSCommonWebViewActivity.INWEB_URL = "";
    }

    private static void reset(Class<?> cls, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ReflectionHelpers.setStaticField(cls, (String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        host = new AppHost();
    }

    /** Starts the app as a new user does, answering Allow, and returns the main screen. */
    protected MainFragmentActivity startToMain() {
        StartApp.launch(host, false);
        return host.current(MainFragmentActivity.class);
    }

    /** Switches Wi-Fi and mobile data as the device would, telling the app by the system's broadcast. */
    protected void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
    }

    private static NetworkInfo info(int type, boolean on) {
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The message of the question or alert that shows, waiting for it a little. */
    protected String message() {
        host.runUntil(() -> host.dialog() != null && !(host.dialog() instanceof ProgressDialog), 3000);
        Dialog d = host.dialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the drawer and taps the group of that menuType. */
    protected void openMenu(MainFragmentActivity main, int menuType) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.menuBtn).performClick();
        host.run(300);
        ExpandableListView menu = main.findViewById(R.id.menuListView);
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            if (((MainMenuItem) menu.getExpandableListAdapter().getGroup(g)).menuType == menuType) {
                int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                menu.setSelection(flat);
                host.run(100);
                menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, g);
            }
        }
        host.run(500);
    }

    /**
     * Taps what ends the process and returns the status given to System.exit, or null when the tap
     * did not reach it; the exit is kept from ending this JVM.
     */
    protected Integer exitStatus(Runnable tap) {
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("System.exit(" + s + ")");
            }
        });
        try {
            tap.run();
            host.run(200);
        } catch (SecurityException e) {
            // the exit, kept
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
