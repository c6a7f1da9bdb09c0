package kr.co.branetor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the part of Android that runs an app's screens, for the start command and the tests
 * under Robolectric: it launches the activities that the app starts, keeps their back stack,
 * delivers results to the activity that asked for them, and runs the main looper in real time so
 * that answers from the network threads arrive. Intents for other apps (browser, mail, chooser)
 * are only recorded.
 */
public class AppHost {

    private static final String APP_PACKAGE = "kr.co.branetor.world";

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Entry caller;
        boolean visible;
    }

    private final List<Entry> stack = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();

    /** Launches an activity as the launcher does. */
    public Activity launch(Class<? extends Activity> cls) {
        // Frames come as the clock reaches them, as a display's do: Robolectric's default advances the
        // clock on each frame, so an endless animation (the player's scrolling title) never lets it idle.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        start(intent, -1, null);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity a = current();
        return cls.isInstance(a) ? (T) a : null;
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Runs the main looper for about ms milliseconds of real and app time. */
    public void run(long ms) {
        runUntil(() -> false, ms);
    }

    /** Runs the main looper until cond holds or ms milliseconds pass; tells whether it held. */
    public boolean runUntil(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            follow();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return cond.getAsBoolean();
            }
        }
    }

    /** Presses Back on the top screen. */
    public void back() {
        Activity a = current();
        if (a != null) {
            a.onBackPressed();
            run(50);
        }
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = current();
            ShadowActivity.IntentForResult next = top != null
                    ? shadowOf(top).getNextStartedActivityForResult()
                    : null;
            // Robolectric logs each start in both lists: taken from one, it is dropped from the other.
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null || plain != null) {
                Intent intent = next != null ? next.intent : plain;
                ComponentName cn = intent.getComponent();
                if (cn != null && APP_PACKAGE.equals(cn.getPackageName())) {
                    start(intent, next != null ? next.requestCode : -1, stack.isEmpty() ? null : stack.get(stack.size() - 1));
                } else {
                    external.add(intent);
                }
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    finish(e, i == stack.size() - 1);
                    changed = true;
                    break;
                }
            }
        }
    }

    private void start(Intent intent, int requestCode, Entry caller) {
        if (caller != null && caller.visible) {
            caller.controller.pause().stop();
            caller.visible = false;
        }
        Entry e = new Entry();
        e.intent = intent;
        e.requestCode = requestCode;
        e.caller = caller;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            e.controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        stack.add(e);
        e.controller.setup();
        e.visible = true;
    }

    private void finish(Entry e, boolean wasTop) {
        Activity a = e.controller.get();
        stack.remove(e);
        if (e.visible) {
            e.controller.pause().stop();
        }
        e.controller.destroy();
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (wasTop && below != null) {
            boolean hidden = !below.visible;
            if (hidden) {
                below.controller.restart();
            }
            if (e.requestCode >= 0 && e.caller == below) {
                shadowOf(below.controller.get()).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (hidden) {
                below.controller.resume();
                below.visible = true;
            }
        }
    }
}
