/*
 * Shows a splash image, makes sure the one-time permission screen and storage permission have been
 * handled, then fetches the remote app configuration and moves on to the main screen. onCreate
 * either opens PermissionActivity or jumps straight to onActivityResult. That path asks for
 * storage permission and, once it is granted, onRequestPermissionsResult starts the asynchronous
 * config request with this activity as its listener. The success and failure callbacks both run
 * mStarter, which polls the app manager until its service exists and then opens
 * MainFragmentActivity after the configured intro time. A newer splash image, named by the
 * server's update date, is downloaded in the background and saved for later launches.
 */
package kr.co.branetor.world.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kr.co.branetor.common.http.KBSCommonManager;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.ui.popup.PopupManager;
import kr.co.branetor.world.utils.LogUtils;
import kr.co.branetor.world.utils.SelfPermission;

public class IntroActivity extends Activity implements KBSCommonManager.KbsCommon_OnInitListener {

    /**
     * Config request in flight: set in onRequestPermissionsResult and cleared once a result
     * arrives or the activity is destroyed, so onResume and onDestroy only touch a live request.
     */
    private KBSCommonManager mKbscommonManager = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);


        ImageView introImage = (ImageView) findViewById(R.id.introImg);
        // Same directory that introImageDownload writes to; the saved image is only looked up when
        // this directory exists.
        String introPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
                getPackageName() + "/intro/";
        File introDir = new File(introPath);
        // getIntroDrawable reads the path stored through KBSWorldApp.getIntroFile, not this
        // directory, and yields null when that file is missing or cannot be decoded, which selects
        // the bundled splash below.
        final Drawable introImg = introDir.isDirectory() ? getIntroDrawable() : null;
        // onCreate already runs on the UI thread, so this runnable runs at once; a downloaded
        // image is set as the background, while the bundled one is set as the image content.
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("ObsoleteSdkInt")
            public void run() {
                try {
                    if (introImg != null ) {
                        introImage.setBackground(introImg);
                    } else {
                        introImage.setImageResource(R.drawable.splash_new);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // When the user confirmed the permission screen before, that screen is skipped and the
        // same request code is fed to onActivityResult directly; otherwise the screen opens after
        // a 500 ms delay.
        if (PermissionActivity.isPrefConfirmed()) {
            onActivityResult(51966, Activity.RESULT_OK,null);
        } else {
            Runnable startPermission = new Runnable() {
                @Override
                public void run() {
                    Intent permissionIntent = new Intent(IntroActivity.this, PermissionActivity.class);
                    startActivityForResult(permissionIntent, 51966);
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(startPermission, 500);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0xcafe equals the 51966 used in onCreate, so both the direct call and the return from
        // PermissionActivity arrive here; resultCode is not checked, so a return by back press
        // also continues.
        if (requestCode == 0xcafe) {
            SelfPermission storagePermission = new SelfPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 61453,
                    new SelfPermission.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // A grant is reported by calling the handler below with null arrays,
                            // which it treats as success.
                            onRequestPermissionsResult(61453, null, null);
                        }

                        @Override
                        public void onNotGranted() {
                        }
                    }
            );
            storagePermission.checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 61453 matches the SelfPermission request made in onActivityResult; any other code
        // gets the default handling.
        if (requestCode == 61453) {
            boolean showErrorDlg = false;

            // Null results, as passed from onGranted, count as all granted; a single denied entry
            // is enough to show the error dialog instead.
            if (grantResults != null) {

                for (int grantResult : grantResults )
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showErrorDlg = true;
                        break;
                    }
            }

            if (showErrorDlg) {
                PopupManager.getInstance().showDefaultAlertConfirm(this, R.string.not_granted, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear all
                        KBSWorldApp.getAppManager().clearNotification();
                        // Confirming the dialog clears the app's notifications and ends the
                        // process.
                        System.exit(0);
                    }
                });
            } else {

                // Stays empty if the package info lookup fails, and is then sent as the version.
                String appVer = "";
                try {
                    appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


                String configUrl = null;
                // With CHECK_TEST_CONFIG on, a URL saved under test_config_url replaces the
                // built-in config address; a null or empty value falls back to the built-in one.
                if (DataConst.CHECK_TEST_CONFIG){
                    configUrl = KBSWorldApp.mPrefs.getString("test_config_url","");
                }

                mKbscommonManager = new KBSCommonManager(IntroActivity.this);
                // The result comes back through onInitSuccess, onInitFailed or onBadRequest on
                // this listener.
                mKbscommonManager.kbsCommonAsync(configUrl == null || configUrl.isEmpty() ? "http://portal.example/service/xml/mobile/m_config_app.php" : configUrl, "android_phone", appVer, "kbsworldradio", "kbsworldradio", "kbsworld",this);

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Resume and cancel are forwarded only while a request is pending, because the field is
        // nulled after either result.
        if (mKbscommonManager != null) {
            mKbscommonManager.commonResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mKbscommonManager != null) {
            mKbscommonManager.commonCancel();
            mKbscommonManager = null;
        }

    }

    /**
     * Copies the config values into static KBSWorldApp fields read elsewhere, including
     * mIntroTime, which sets the delay in seconds before the main screen opens.
     */
    @Override
    public void onInitSuccess() {
        KBSWorldApp.mEmail = mKbscommonManager.getAdmin_email();
        KBSWorldApp.mUpdateurl = mKbscommonManager.getApp_update_url();
        KBSWorldApp.mIntropopupUrl = mKbscommonManager.getIntro_popup_url(KBSWorldApp.getLanguageType());
        KBSWorldApp.mVersioncode = mKbscommonManager.getLast_version_code();
        KBSWorldApp.mVersiondate = mKbscommonManager.getLast_version_date();
        KBSWorldApp.mUrlStreaming = mKbscommonManager.getUrlStreaming();
        KBSWorldApp.mUrlAudioPlayList = mKbscommonManager.getUrlAudioPlayList();
        KBSWorldApp.mUrlAudioPlayListListen = mKbscommonManager.getUrlAudioPlayListListen();
        KBSWorldApp.mUrlPodcastCategory = mKbscommonManager.getUrlPodcastCategory();
        KBSWorldApp.mUrlMobileAllMenu = mKbscommonManager.getUrlMobileAllMenu();
        KBSWorldApp.mUrlListenSpecial = mKbscommonManager.getUrlListenSpecial();
        KBSWorldApp.mUrlListenAgain = mKbscommonManager.getUrlListenAgain();
        KBSWorldApp.mUrlSchedule = mKbscommonManager.getUrlSchedule();
        KBSWorldApp.mUrlPlayerPopup = mKbscommonManager.getUrlPlayerPopup();
        KBSWorldApp.mUrlIconOnairChannel = mKbscommonManager.getUrlIconOnairChannel();
        KBSWorldApp.mUrlIconOnairListenAgain = mKbscommonManager.getUrlIconOnairListenAgain();
        KBSWorldApp.mUrlIconOnairFavorite = mKbscommonManager.getUrlIconOnairFavorite();
        KBSWorldApp.mUpdateIconOnairChannel=mKbscommonManager.getUpdateIconOnairChannel();
        KBSWorldApp.mUpdateIconOnairListenAgain=mKbscommonManager.getUpdateIconOnairListenAgain();
        KBSWorldApp.mUpdateIconOnairFavorite=mKbscommonManager.getUpdateIconOnairFavorite();
        KBSWorldApp.mIntroTime = mKbscommonManager.getIntro_time();


        String introUrl = mKbscommonManager.getIntro_image_url();
        String introDate = mKbscommonManager.getIntro_update();

        // A download starts only when the server sends an update date and
        // KBSWorldApp.isNewIntroDate accepts it; it runs on its own and does not hold up the next
        // step.
        if (mKbscommonManager.getIntro_update() != null) {
            if (KBSWorldApp.isNewIntroDate(mKbscommonManager.getIntro_update())) {
                introImageDownload(introUrl, introDate);
            }
        }

        // Cleared so that onDestroy does not cancel a finished request.
        mKbscommonManager = null;

        // go next
        mStarter.run();
    }

    /**
     * A failed config load still continues to the main screen, leaving the KBSWorldApp fields as
     * they were.
     */
    @Override
    public void onInitFailed(String errMsg) {
        mKbscommonManager = null;
        // go next
        mStarter.run();
    }

    @Override
    public void onBadRequest() {
    }

    /**
     * Downloads the splash image off the UI thread, then scales and saves it and records its path
     * in onPostExecute, which runs on the UI thread; the arguments are URL, directory and file
     * name, in that order.
     */
    private class introImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        String dlUrl = "";
        String dlPath = "";
        String dlName = "";

        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                // Any failure to open, read or decode the image returns null, which onPostExecute
                // treats as no image.
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            dlUrl = args[0];
            dlPath = args[1];
            dlName = args[2];
            return downloadImageBitmap(dlUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // A failed download clears the stored intro path, so the next launch shows the bundled
            // splash.
            if (bmp == null) {
                KBSWorldApp.setIntroFile("");
                return;
            } else {
                Point outsize = new Point();
                try {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        Display display = wm.getDefaultDisplay();
                        if (display != null) {
                            // If no size is reported, outsize stays 0 by 0, the scale below
                            // becomes 0 and createScaledBitmap throws, which the save step catches
                            // by clearing the stored path.
                            display.getSize(outsize);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KBSWorldApp.setIntroFile("");
                    return;
                }

                String introPath = dlPath + "/" + dlName;
                File dir = new File(dlPath);
                File file = new File(introPath);

                if (!dir.isDirectory()) {
                    // Created here because introImageDownload also starts a download when the
                    // directory does not exist yet.
                    dir.mkdirs();
                }

                float resizewidth = (float) outsize.x;
                float resizeheight = (float) outsize.y;
                float realWidth = (float) bmp.getWidth();
                float realHeight = (float) bmp.getHeight();

                // Shrink the image proportionally so it fits the screen
                if (realWidth > resizewidth) {
                    // The scale is screen width over image width, computed through percentages: a
                    // 2160x3000 image on a 1080x1920 screen gives 1080 / 21.6 / 100 = 0.5 and
                    // becomes 1080x1500. Height is checked only when the width already fits, so a
                    // scaled height can still exceed the screen.
                    float widthScale = resizewidth / (realWidth / 100) / 100;
                    realWidth *= widthScale;
                    realHeight *= widthScale;
                } else if (realHeight > resizeheight) {
                    float heightScale = resizeheight / (realHeight / 100) / 100;
                    realWidth *= heightScale;
                    realHeight *= heightScale;
                }

                // Save bitmap to file
                FileOutputStream fos = null;
                try {
                    // The full-size image is written first, then the stream is reopened on the
                    // same file and overwritten with the scaled copy, so the file ends up holding
                    // only the scaled image.
                    fos = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) realWidth, (int) realHeight, true);
                    fos.close();
                    fos = new FileOutputStream(file);
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                    KBSWorldApp.setIntroFile("");
                    return;
                } finally {

                    // Closes whichever stream is still open, which is the second one on success.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The previously saved image is deleted before the new path is recorded, so the
                // old file is replaced rather than kept alongside.
                String savedIntroPath = KBSWorldApp.getIntroFile();
                if (!savedIntroPath.equals("")) {
                    File delfile = new File(savedIntroPath);
                    delfile.delete();
                }
                KBSWorldApp.setIntroFile(introPath);
            }
        }
    }

    /**
     * Returns null when the stored path has no file or the file cannot be decoded as a bitmap.
     */
    private Drawable getIntroDrawable() {
        String introFilePath = KBSWorldApp.getIntroFile();
        File introFile = new File(introFilePath);
        Drawable result = null;
        if (introFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(introFile.getAbsolutePath());
            if (bitmap != null) {
                result = new BitmapDrawable(getResources(), bitmap);
            }
        }
        return result;
    }

    private void introImageDownload(String url, String date) {

        String introPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
                getPackageName() + "/intro/";
        // The file name embeds the server's date string, so each new date gives a new file.
        String introName = "intro_" + date + ".png";
        String introImagePath = introPath + "/" + introName;

        File dir = new File(introPath);
        File file = new File(introImagePath);

        // The canonical check rejects a date containing path separators or ".." that would resolve
        // outside the intro directory; the doubled slash from joining the paths is removed by
        // canonicalization.
        if (!isDirectChild(dir, file)) {
            return;
        }

        // Downloads when the directory or the file is missing; when the file exists, it downloads
        // only if no intro path is stored.
        if (!dir.isDirectory()) {
            new introImageDownloadTask().execute(url, introPath, introName);
        } else if (!file.exists()) {
            new introImageDownloadTask().execute(url, introPath, introName);
        } else {
            String savedIntroPath = KBSWorldApp.getIntroFile();
            if (savedIntroPath.equals("")) {
                File delfile = new File(savedIntroPath);
                delfile.delete();

                new introImageDownloadTask().execute(url, introPath, introName);
            }
        }
    }

    /**
     * Compares canonical forms, so relative segments are resolved before the parent check, and an
     * I/O failure counts as not a child.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    Handler mStarterHandler = new Handler();

    /**
     * Started by both config callbacks; each run asks the app manager to start its service and
     * checks whether it exists yet, re-posting itself every 100 ms while it does not.
     */
    Runnable mStarter = new Runnable() {
        int attempts = 0;
        @Override
        public void run() {
            KBSWorldApp.getAppManager().startService();
            // Retry shortly unless the service is up or the attempts ran out
            boolean retry = true;
            try {
                attempts++;
                if (KBSWorldApp.getAppManager().getService() == null) {
                    // attempts is raised before this check, so the dialog appears on the 31st run,
                    // about 3 seconds after the first, and confirming it exits the process.
                    if ( attempts > 30) {
                        retry = false;
                        PopupManager.getInstance().showDefaultAlertConfirm(IntroActivity.this, R.string.not_working_properly
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        KBSWorldApp.getAppManager().clearNotification();
                                        System.exit(0);
                                    }
                                }
                        );
                        return;
                    }
                } else {
                    retry = false;
                    // Once the service is up, the intro is marked passed, and MainFragmentActivity
                    // opens after mIntroTime seconds (3 gives 3000 ms) while this activity
                    // finishes.
                    KBSWorldApp.setIntroPassed(true);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e("ceed", "delay 3초");
                            startActivity(new Intent(IntroActivity.this, MainFragmentActivity.class));
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                            finish();
                        }
                    }, KBSWorldApp.mIntroTime * 1000);
                    return;
                }
            } finally {
                // The finally block also runs on the early returns above, so every outcome either
                // schedules one more run or removes any pending ones.
                if (retry)
                    mStarterHandler.postDelayed(mStarter, 100);
                else
                    mStarterHandler.removeCallbacks(mStarter);
            }
        }
    };
}
