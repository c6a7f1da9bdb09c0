package kr.co.branetor.world;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.branetor.stub.AppHost;
import kr.co.branetor.stub.ContentServer;
import kr.co.branetor.stub.StartApp;
import kr.co.branetor.world.ui.MainFragmentActivity;

/**
 * Runs each test against the content-server stand-in, reached through the JVM's proxy setting as
 * the start command does, with the app's screens run by the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ContentServer server;
    protected AppHost host;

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

    @After
    public void stopServer() {
        // Robolectric ends each test with Application.onTerminate, which a device never calls;
        // the app's onTerminate needs its player service, so it is bound here when a test left it unbound.
        if (KBSWorldApp.getAppManager() != null && KBSWorldApp.getAppManager().getService() == null) {
            KBSWorldApp.getAppManager().startService();
            host.runUntil(() -> KBSWorldApp.getAppManager().getService() != null, 5000);
        }
        server.stop();
    }
}
