/*
 * Keeps process-wide app state in static fields and sets it up when the app starts. onCreate reads
 * language, mobile-data and background-play settings from the "pref" SharedPreferences. It then
 * creates the KBSWorldAppManager, caches display metrics, the version name and two external
 * storage directories, and registers a hook that clears the notification when an AppCompatActivity
 * is destroyed. The static setters write changes to the preferences and pass them on to the
 * manager, so they need onCreate to have set mPrefs and mAppManager first. The constructor
 * replaces the default uncaught-exception handler before onCreate runs.
 */
package kr.co.branetor.world;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.utils.LogUtils;

public class KBSWorldApp extends Application implements DataConst {
    public static final String APP_VERSION = "Ver 1.0.0";
    public static final String APP_DATE = "2014.10.14";

    public static final boolean TEST_MODE = false;

    public static final String TAG = "KBSWorldApp";
    /**
     * Boxed Boolean that starts at false; only the two static accessors below read or write it,
     * and it is never saved to preferences.
     */
    private static Boolean introPassed = false;

    public static AppCompatActivity mMainActivity = null;
    /**
     * Null until onCreate builds it, so every static setter that calls into the manager must run
     * after application start.
     */
    public static KBSWorldAppManager mAppManager = null; // app 매니저 - latest instance(by global)

    public static SharedPreferences mPrefs;
    public static boolean mTestMode = false;
    /**
     * "e" is the in-memory default until onCreate loads the "language" preference; setLanguageType
     * changes only this field and does not write the preference.
     */
    public static String mLanguageType = "e";
    public static DisplayMetrics mDisplayMetrics = null;
    public static float mDensity;
    public static String mUrlStreaming;
    public static String mUrlSchedule;
    /**
     * Both paths stay "" when getExternalFilesDir returns null, so callers must allow for an empty
     * directory.
     */
    public static String mDownloadPath = "";
    public static String mDirPath = "";
    public static String mEmail = "";
    public static String mUpdateurl = "";
    public static String mIntropopupUrl = "";
    public static String mVersionName = "";
    public static int mIntroTime = 0;
    public static boolean mUse3G_LTE = false;
    public static boolean mBackgroundPlay = true;

    public static String mUrlMobileAllMenu;
    public static String mUrlAudioPlayList;
    public static String mUrlAudioPlayListListen;
    public static String mUrlListenAgain;
    public static String mUrlListenSpecial;
    public static String mUrlPodcastCategory;
    public static String mUrlPlayerPopup;
    public static String mUrlIconOnairChannel;
    public static String mUrlIconOnairFavorite;
    public static String mUrlIconOnairListenAgain;
    public static String mUpdateIconOnairChannel;
    public static String mUpdateIconOnairFavorite;
    public static String mUpdateIconOnairListenAgain;

    public static String mVersioncode = "";
    public static String mVersiondate = "";

    /**
     * [함수] Activity와 Service간의 통신을 위한 API Class에 대한 객체를 반환 한다.
     * */
    public static KBSWorldAppManager getAppManager() {
        return mAppManager;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    public static void setIntroPassed(Boolean isPass) {
        introPassed = isPass;
    }

    public static Boolean getIntroPassed() {
        return introPassed;
    }

    public static String getLanguageType() {
        return mLanguageType;
    }

    public static void setLanguageType(String value) {
        mLanguageType = value;
    }

    /**
     * Order matters: the field is set, the preference is committed synchronously, then the manager
     * is updated, so anything reading the preference or the getter already sees the new value when
     * event 22 is sent.
     */
    public static void setUse3GLTEValue(boolean value) {
        mUse3G_LTE = value;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("use3glte", mUse3G_LTE);
        editor.commit();
        mAppManager.setUse3GLTEValue(mUse3G_LTE);
        // stop playback when mobile data use is turned off
        if (!mUse3G_LTE)
            mAppManager.sendEvent(22);
    }

    public static boolean getUse3GLTEValue() {
        return mUse3G_LTE;
    }

    /**
     * Saves the flag first, then shows the notification when background play is on and clears it
     * when off.
     */
    public static void setBackgroundPlay(boolean value) {
        mBackgroundPlay = value;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("backgroundplay", mBackgroundPlay);
        editor.commit();

        if (mBackgroundPlay)
            mAppManager.showNotification();
        else
            mAppManager.clearNotification();
    }

    public static boolean getBackgroundPlay() {
        return mBackgroundPlay;
    }

    /**
     * Returns true when the given date differs from the stored "introdate"; before any date is
     * saved the stored value is "", so any non-empty date counts as new. Example: with "A" stored,
     * passing "A" gives false and "B" gives true. A null argument throws NullPointerException.
     */
    public static boolean isNewIntroDate(String date) {
        return date.equals(mPrefs.getString("introdate", "")) == false;
    }

    /**
     * Unlike its neighbours this is an instance method, so callers need the Application object; it
     * writes the key that isNewIntroDate compares against.
     */
    public void setIntroDate(String date) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("introdate", date);
        editor.commit();
    }

    /**
     * Returns "" when no intro file has been saved yet.
     */
    public static String getIntroFile() {
        return mPrefs.getString("introfile", "");
    }

    public static void setIntroFile(String file) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("introfile", file);
        editor.commit();
    }

    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
	@Override
    public void onCreate() {
        super.onCreate();

        // Preferences must be loaded before the manager is created and before any setter runs,
        // since the setters write through mPrefs; the defaults used here match the field
        // initialisers.
        mPrefs = getSharedPreferences("pref", MODE_PRIVATE);
        mLanguageType = mPrefs.getString("language", "e");
        mUse3G_LTE = mPrefs.getBoolean("use3glte", false);
        mBackgroundPlay = mPrefs.getBoolean("backgroundplay", true);

        // The application context lives as long as the process, so the manager does not keep any
        // single activity alive.
        mAppManager = new KBSWorldAppManager(getApplicationContext());

        mDisplayMetrics = getResources().getDisplayMetrics();
        mDensity = mDisplayMetrics.density;

        // If the package lookup fails, the stack trace is printed and mVersionName keeps its ""
        // default.
        try {
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The directory is created when missing, but its path is recorded even if mkdirs fails,
        // because that result is not checked.
        File file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }

            mDownloadPath = file.getPath();
        }

        file = getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }

            mDirPath = file.getPath();
        }

        // registerActivityLifecycleCallbacks needs API 14, which this check guards; only the
        // destroyed callback does any work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity,
                        Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Runs for every destroyed AppCompatActivity, not just mMainActivity, so
                    // closing any such screen clears the notification; the data file is closed
                    // only in test mode.
                    if (activity instanceof AppCompatActivity) {
                        mAppManager.clearNotificationByExit();
                        if (mTestMode)
                            mAppManager.closeDataFile();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity,
                        Bundle savedInstanceState) {
                }
            });
    }

    /**
     * Field initialisers run before the constructor body, so this captures the handler that was in
     * place before the replacement below, allowing it to be restored later.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    public KBSWorldApp() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public static final String SINGLE_LINE_SEP = "\n";
            public static final String DOUBLE_LINE_SEP = "\n\n";

            public void uncaughtException(Thread thread, final Throwable e) {
                // In test mode a plain-text crash report is built with the exception and its
                // stack, the immediate cause and its stack, then device and firmware fields. It is
                // written with a "log_error_Ver 1.0.0_" prefix, and System.exit(0) ends the
                // process before the rethrow below can run.
                if (mTestMode) {
                    StackTraceElement[] arr = e.getStackTrace();
                    StringBuffer report = new StringBuffer(e.toString());
                    report.append(DOUBLE_LINE_SEP);
                    report.append("--------- Stack trace ---------\n\n");
                    for (int i=0; i<arr.length; i++) {
                        report.append("    ");
                        report.append(arr[i].toString());
                        report.append(SINGLE_LINE_SEP);
                    }
                    report.append("-------------------------------\n\n");
                    report.append("--------- Cause ---------\n\n");
                    // Only one level of cause is reported; deeper causes are left out.
                    Throwable cause = e.getCause();
                    if(cause != null) {
                        report.append(cause.toString());
                        report.append(DOUBLE_LINE_SEP);
                        arr = cause.getStackTrace();
                        for (int i=0; i<arr.length; i++) {
                            report.append("    ");
                            report.append(arr[i].toString());
                            report.append(SINGLE_LINE_SEP);
                        }
                    }
                    report.append("-------------------------------\n\n");
                    report.append("--------- Device ---------\n\n");
                    report.append("Brand: ");
                    report.append(android.os.Build.BRAND);
                    report.append(SINGLE_LINE_SEP);
                    report.append("Device: ");
                    report.append(android.os.Build.DEVICE);
                    report.append(SINGLE_LINE_SEP);
                    report.append("Model: ");
                    report.append(android.os.Build.MODEL);
                    report.append(SINGLE_LINE_SEP);
                    report.append("Id: ");
                    report.append(android.os.Build.ID);
                    report.append(SINGLE_LINE_SEP);
                    report.append("Product: ");
                    report.append(android.os.Build.PRODUCT);
                    report.append(SINGLE_LINE_SEP);
                    report.append("-------------------------------\n\n");
                    report.append("--------- Firmware ---------\n\n");
                    report.append("SDK: ");
                    report.append(android.os.Build.VERSION.SDK_INT);
                    report.append(SINGLE_LINE_SEP);
                    report.append("Release: ");
                    report.append(android.os.Build.VERSION.RELEASE);
                    report.append(SINGLE_LINE_SEP);
                    report.append("Incremental: ");
                    report.append(android.os.Build.VERSION.INCREMENTAL);
                    report.append(SINGLE_LINE_SEP);
                    report.append("-------------------------------\n\n");
                    LogUtils.writeErrorLog(KBSWorldApp.this, report, "log_error_"+APP_VERSION+"_");
                    System.exit(0);
                }
                // Outside test mode, the earlier handler is restored globally and the original
                // throwable is rethrown, wrapped, on a new thread. That thread's uncaught
                // exception then goes to the restored handler, which deals with the crash instead
                // of this one.
                new Thread() {
                    @Override
                    public void run() {
                        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
                        throw new RuntimeException(e);
                    }
                }.start();
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated process environments, so on real devices this
        // cleanup does not run at process death.
        if (mTestMode)
            mAppManager.closeDataFile();

        mAppManager.close();
    }
}
