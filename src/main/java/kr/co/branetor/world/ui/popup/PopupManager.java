/*
 * Shows and tracks the app's dialogs from one shared instance: plain and themed alerts, yes/no
 * questions, a share sheet, a web view of saved contents, loading spinners and a two-page
 * tutorial. Three fields hold what is on screen (a custom full-screen Dialog, a platform
 * AlertDialog and a ProgressDialog), and most show methods call dismiss() first so a new popup
 * replaces the old one. Buttons in the custom layouts route to this object's onClick, which closes
 * the popup or opens a follow-up question. The share and contents popups store the context, a
 * copied scrap item and a caller listener in fields that later clicks and the web page's
 * JavaScript callbacks read. Each show step is skipped when the context is an Activity that is
 * finishing.
 */
package kr.co.branetor.world.ui.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.data.model.ScrapInfo;
import kr.co.branetor.world.ui.MainFragmentActivity;
import kr.co.branetor.world.ui.widget.ListNavigator;

/**
 * This Class Used For displaying Popup
 *
 */
public class PopupManager implements View.OnClickListener {

    /**
     * Single shared instance, created lazily by getInstance; volatile so the double-checked lock
     * publishes a fully built object to other threads.
     */
    private static volatile PopupManager mInstance;

    // Current using Dialog
    private Dialog mCurrentPopup;

    // AlertDialog
    private AlertDialog mOptionDialog;

    // Progress Dialog
    private ProgressDialog mProgressDialog;

    /**
     * Context of the last share or contents popup. The copy and save follow-ups and the JavaScript
     * callbacks reuse it, so they depend on showShare or showContents having run first.
     */
    private Context mContext;
    /**
     * Field-by-field copy made in showShare; the copy, save and email actions read it, so these
     * work only after a share popup has been shown.
     */
    private ScrapInfo mScrapInfo;
    /**
     * Caller's listener from showShare or showContents. onClick forwards the SNS, Facebook and
     * Twitter clicks to it, and the JavaScript bridge calls it with pseudo views carrying the ids
     * set there.
     */
    private View.OnClickListener mDialogClickListener;

    /**
     * Filled only by the JavaScript listen callback. playHLS updates mUrl alone, so mTitle and
     * mProgramName can still hold an earlier program's values.
     */
    private String mTitle;
    private String mUrl;
    private String mProgramName;

    /**
     * True until the contents web view's first navigation check; the WebViewClient clears it to
     * let one load through and blocks every later one.
     */
    private boolean mFirstLoading;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private PopupManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each creating one.
     */
    public static PopupManager getInstance() {
        if (mInstance == null) {
            synchronized (PopupManager.class) {
                if (mInstance == null) {
                    mInstance = new PopupManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Check if current popup is showing
     */
    public boolean isShowing() {
        // Null before the first custom popup is shown. After that the field keeps the last Dialog
        // even once dismissed, so the answer comes from isShowing().
        if (mCurrentPopup == null) {
            return false;
        } else {
            return mCurrentPopup.isShowing();
        }
    }

    /**
     * Get currently showing popup
     */
    public Dialog getCurrentShowingPopup() {
        if (isShowing()) {
            return mCurrentPopup;
        } else {
            return null;
        }
    }

    /**
     * Dismiss currently showing popup
     */
    public void dismiss() {
        // Closes, in turn, the custom popup, the progress spinner and the AlertDialog. Each step
        // checks its own dialog, so calling this with nothing open does nothing.
        if (getCurrentShowingPopup() != null) {
            getCurrentShowingPopup().dismiss();
        }
        dismissLoading();

        if (mOptionDialog != null && mOptionDialog.isShowing()) {
            mOptionDialog.dismiss();
        }
    }

    /**
     * Dismiss the loading popup only: the end of a loading leaves an alert or question that is
     * showing until the user answers it.
     */
    public void dismissLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Get listening music title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Get listening music url
     */
    public String getURL() {
        return mUrl;
    }

    /**
     * Get listening program name
     */
    public String getProgramName() {
        return mProgramName;
    }

    /**
     * alert dialog
     */
    @SuppressLint("NewApi")
    public void showDefaultAlertConfirm(Context context, int resId, DialogInterface.OnClickListener positive) {
        // Closes any tracked popup first, so only one alert stands at a time. The positive button
        // runs the caller's listener, and the AlertDialog's own button handling closes the dialog
        // afterwards.
        dismiss();

        final AlertDialog.Builder adb;
        // API levels above 10 get the Holo Light dialog theme through the two-argument builder;
        // older levels use the default theme, which is why NewApi lint is suppressed.
        if (Build.VERSION.SDK_INT > 10)
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        else
            adb = new AlertDialog.Builder(context);

        adb.setTitle(R.string.popup_alert)
                .setMessage(resId)
                .setPositiveButton(R.string.btn_ok, positive);

        // The empty branch leaves the dialog unshown when the Activity is finishing, so no window
        // is attached to an Activity that is going away; mOptionDialog then keeps its previous
        // value.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
        } else {
            // The dialog shown is the one tracked, so dismiss() closes it.
            mOptionDialog = adb.show();
        }
    }

    /**
     * alert dialog
     */
    @SuppressLint("NewApi")
    public void showDefaultAlert(Context context, int resId) {


        // Returns without showing anything while MainFragmentActivity.instance is null, even if
        // the given context could host a dialog.
        if (MainFragmentActivity.instance == null) {
            return;
        }
        dismiss();

        final AlertDialog.Builder adb;
        if (Build.VERSION.SDK_INT > 10)
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        else
            adb = new AlertDialog.Builder(context);

        adb.setTitle(R.string.popup_alert)
                .setMessage(resId)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // OK only dismisses; unlike showDefaultAlertConfirm, no caller code runs.
                        dialog.dismiss();
                    }
                });
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
        } else {
            mOptionDialog = adb.show();
        }
    }

    /**
     * question dialog
     */
    @SuppressLint("NewApi")
    public void showDefaultQuestion(Context context, int resId, DialogInterface.OnClickListener aOnClickListener) {
        dismiss();

        final AlertDialog.Builder adb;
        if (Build.VERSION.SDK_INT > 10)
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        else
            adb = new AlertDialog.Builder(context);

        // Not cancelable, so back press and outside touch cannot close it. The user must pick OK,
        // which runs the caller's listener, or Cancel, which only dismisses.
        adb
                .setTitle(R.string.popup_alert)
                .setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, aOnClickListener)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // create() runs before the finishing check, so mOptionDialog is replaced even when the
        // dialog is never shown.
        mOptionDialog = adb.create();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
        } else {
            mOptionDialog.show();
        }
    }

    /**
     * logout dialog
     */
    @SuppressLint("NewApi")
    public void showDefaultLogoutQuestion(Context context, int resId, DialogInterface.OnClickListener aOnClickListener) {
        dismiss();

        final AlertDialog.Builder adb;
        if (Build.VERSION.SDK_INT > 10)
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        else
            adb = new AlertDialog.Builder(context);

        adb.setTitle(R.string.popup_alert)
                .setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, aOnClickListener)
                .setNegativeButton(R.string.btn_cancel, aOnClickListener);
        mOptionDialog = adb.create();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
        } else {
            mOptionDialog.show();
        }
    }

    /**
     * networkerror dialog
     */
    @SuppressLint("NewApi")
    public void showDefaultNetWorkErrorQuestion(Context context, int resId, DialogInterface.OnClickListener aOnClickListener) {
        dismiss();

        final AlertDialog.Builder adb;
        if (Build.VERSION.SDK_INT > 10)
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        else
            adb = new AlertDialog.Builder(context);

        adb.setTitle(R.string.popup_alert)
                .setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_retry, aOnClickListener)
                .setNegativeButton(R.string.btn_exit, aOnClickListener);
        mOptionDialog = adb.create();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
        } else {
            mOptionDialog.show();
        }
    }

    /**
     * channel dialog
     */
    @SuppressLint("NewApi")
    public void showChannelList(Context context, String channelList[], DialogInterface.OnClickListener listener) {
        // Unlike the other dialogs, this one neither dismisses the current popup first nor is
        // stored, so dismiss() cannot close it. The listener receives the tapped item's index in
        // channelList.
        final AlertDialog.Builder adb;
        if (Build.VERSION.SDK_INT > 10)
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        else
            adb = new AlertDialog.Builder(context);

        adb.setTitle("Select Channel");
        adb.setItems(channelList, listener);

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
        } else {
            adb.show();
        }
    }

    public class JavaScriptInterface {
        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void listen(final String title, final String url, final String name) {
            // Bridge calls arrive on a WebView background thread, so the work is posted to the
            // main activity's UI thread before fields change and the listener runs.
            KBSWorldApp.mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each argument is URL-decoded as UTF-8; for example "Morning%20News"
                        // becomes "Morning News", and '+' becomes a space.
                        String aTitle = URLDecoder.decode(title, "UTF-8");
                        String aURL = URLDecoder.decode(url, "UTF-8");
                        String aName = URLDecoder.decode(name, "UTF-8");
                        mTitle = aTitle;
                        mUrl = aURL;
                        mProgramName = aName;

                        // Pseudo view whose id tells the listener to start listening
                        View aView = new View(mContext);
                        aView.setId(1001);
                        mDialogClickListener.onClick(aView);
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported by Java, so this catch only satisfies the
                        // checked exception. If it did fire, the fields could be partly set and
                        // the listener would not be called.
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void playHLS(final String id, final String url) {
            KBSWorldApp.mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String aURL = URLDecoder.decode(url, "UTF-8");
                        // Only the URL changes here; title and program name keep their values from
                        // the last listen call.
                        mUrl = aURL;
                        // Pseudo view whose id tells the listener to play the HLS stream
                        View aView = new View(mContext);
                        aView.setId(1002);
                        mDialogClickListener.onClick(aView);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Display alert popup with given message
     *
     * @param aContext application context
     * @param aResId message string resource id
     */
    public void showAlert(Context aContext, int aResId) {
        // Resolves the string resource and passes a null listener, so the confirm button just
        // dismisses through onClick.
        showAlert(aContext, aContext.getResources().getString(aResId), null);
    }

    /**
     * Display alert popup with given message
     *
     * @param aContext application context
     * @param aMessage message string
     */
    public void showAlert(Context aContext, String aMessage) {
        showAlert(aContext, aMessage, null);
    }

    /**
     * Display alert popup with given message and click listener
     *
     * @param aContext application context
     * @param aMessage message string
     * @param aOnClickListener confirm button click listener, default is simply
     * dismiss popup
     */
    public void showAlert(Context aContext, String aMessage, View.OnClickListener aOnClickListener) {

        /*
         * Displayed popup layout example
         * --------------------------------------------
         * | title Text (optional) 				      |
         * --------------------------------------------
         * | 									      |
         * |             message Text               |
         * |									      |
         * |--------------------------------------------------
         * |              		[   confirm    ]	  |
         * --------------------------------------------
         */
        // Initiate popup dialog layout
        View aView = View.inflate(aContext, R.layout.popup_notify, null);

        // Set button click listener to given callback or default dismiss
        if (aOnClickListener != null) {
            ((Button) aView.findViewById(R.id.confirmBtn)).setOnClickListener(aOnClickListener);
        } else {
            ((Button) aView.findViewById(R.id.confirmBtn)).setOnClickListener(this);
        }

        // Set popup message
        ((TextView) aView.findViewById(R.id.popupBodyTxt)).setText(aMessage);

        // Show popup
        dismiss();
        // dismiss() runs after the layout is built but before this field is replaced, so the
        // previous Dialog is closed while it is still reachable.
        mCurrentPopup = new Dialog(aContext, android.R.style.Theme_Translucent_NoTitleBar);
        mCurrentPopup.setContentView(aView);
        // Not cancelable, and no key listener is set, so back press and outside taps are ignored
        // and the confirm button is the only way out.
        mCurrentPopup.setCancelable(false);

        if (aContext instanceof Activity && ((Activity) aContext).isFinishing()) {
        } else {
            mCurrentPopup.show();
        }
    }

    /**
     * Display question popup with given message and click listener
     *
     * @param aContext application context
     * @param aMessage message string
     * @param aOnClickListener confirm button click listener
     */
    public void showQuestion(Context aContext, String aMessage, View.OnClickListener aOnClickListener) {
        /*
         * Displayed popup layout example
         * --------------------------------------------
         * | title Text (optional) 				      |
         * --------------------------------------------
         * | 									      |
         * |             message Text               |
         * |									      |
         * |--------------------------------------------------
         * |              [ confirm ]    [ cancel ]   |
         * --------------------------------------------
         */
        // Initiate popup dialog layout
        View aView = View.inflate(aContext, R.layout.popup_question, null);

        // Set cancel button click listener to simply dismiss popup
        ((Button) aView.findViewById(R.id.cancelBtn)).setOnClickListener(this);

        // Set confirm button click listener to callback
        ((Button) aView.findViewById(R.id.confirmBtn)).setOnClickListener(aOnClickListener);

        // Set popup message
        ((TextView) aView.findViewById(R.id.popupBodyTxt)).setText(aMessage);

        // Show popup
        dismiss();
        mCurrentPopup = new Dialog(aContext, android.R.style.Theme_Translucent_NoTitleBar);
        mCurrentPopup.setContentView(aView);
        // Confirm runs only the caller's listener, so the popup stays open unless that listener
        // dismisses it; cancel goes through onClick and dismiss().
        mCurrentPopup.setCancelable(false);

        if (aContext instanceof Activity && ((Activity) aContext).isFinishing()) {
        } else {
            mCurrentPopup.show();
        }
    }

    /**
     * Display share popup with given ScrapInfo and click listener
     *
     * @param aContext application context
     * @param aScarpInfo scrapedItem information
     * @param aOnClickListener button click listener
     */
    public void showShare(Context aContext, ScrapInfo aScarpInfo, View.OnClickListener aOnClickListener) {
        // Stored for later clicks: the copy and save questions and the email chooser run against
        // this context after the share popup is gone.
        mContext = aContext;
        // Only title, URL, image URL and date are copied into the new object.
        mScrapInfo = new ScrapInfo();
        mScrapInfo.mTitle = aScarpInfo.mTitle;
        mScrapInfo.mURL = aScarpInfo.mURL;
        mScrapInfo.mImageURL = aScarpInfo.mImageURL;
        mScrapInfo.mDate = aScarpInfo.mDate;
        mDialogClickListener = aOnClickListener;

        /*
         * Displayed popup layout example
         * |--------------------------------
         * | [SNS] [FB] [TW] [EML] [COPY] [SAVE] [EXIT] |
         * |--------------------------------
         */
        // Initiate popup dialog layout
        View aView = View.inflate(aContext, R.layout.popup_share, null);

        // Set exit button click listener to simply dismiss popup
        ((ImageButton) aView.findViewById(R.id.exitBtn)).setOnClickListener(this);

        // Set each button click listener
        // SNS
        ((ImageButton) aView.findViewById(R.id.snsBtn)).setOnClickListener(this);
        // FaceBook
        ((ImageButton) aView.findViewById(R.id.facebookBtn)).setOnClickListener(this);
        // Twitter
        ((ImageButton) aView.findViewById(R.id.twitterBtn)).setOnClickListener(this);
        // Email
        ((ImageButton) aView.findViewById(R.id.emailBtn)).setOnClickListener(this);
        // Copy
        ((ImageButton) aView.findViewById(R.id.copylinkBtn)).setOnClickListener(this);
        // Save
        ((ImageButton) aView.findViewById(R.id.savedcontentsBtn)).setOnClickListener(this);

        // Hide Facebook, Twitter and Email buttons
        // FaceBook
        ((ImageButton) aView.findViewById(R.id.facebookBtn)).setVisibility(View.GONE);
        // Twitter
        ((ImageButton) aView.findViewById(R.id.twitterBtn)).setVisibility(View.GONE);
        // Email
        ((ImageButton) aView.findViewById(R.id.emailBtn)).setVisibility(View.GONE);

        // Show share popup dialog
        dismiss();
        // Every share button goes to onClick. Facebook, Twitter and email are hidden, leaving SNS
        // (forwarded to the caller), copy, save and exit visible.
        mCurrentPopup = new Dialog(aContext, android.R.style.Theme_Translucent_NoTitleBar);
        mCurrentPopup.setContentView(aView);
        mCurrentPopup.setCancelable(false);

        if (aContext instanceof Activity && ((Activity) aContext).isFinishing()) {
        } else {
            mCurrentPopup.show();
        }
    }

    /**
     * Display content popup with web view
     *
     * @param aContext application context
     * @param aTitle title string (not used)
     * @param aUrl url string
     * @param aOnClickListener button click listener
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showContents(Context aContext, String aTitle, String aUrl, View.OnClickListener aOnClickListener) {
        // Saved for the JavaScript bridge, which builds its pseudo views with this context.
        mContext = aContext;
        // Initiate popup dialog layout
        View aView = View.inflate(aContext, R.layout.popup_contents, null);

        TextView aTitleTxt = (TextView) aView.findViewById(R.id.titleTxt);
        // Set exit button click listener to simply dismiss popup
        ((ImageButton) aView.findViewById(R.id.exitBtn)).setOnClickListener(this);

        aTitleTxt.setText("Saved Contents");
        // setSelected(true) is what starts a marquee scroll on a TextView whose layout uses
        // marquee ellipsizing.
        aTitleTxt.setSelected(true);

        // Reset for every contents popup, so the new page's first navigation passes the
        // WebViewClient check.
        mFirstLoading = true;
        // Set listen button click listener
        mDialogClickListener = aOnClickListener;

        WebView aWebView = (WebView) aView.findViewById(R.id.webview);
        // Color 0 is fully transparent, letting the translucent dialog show through the page
        // background.
        aWebView.setBackgroundColor(0);

        String aUserAgent = aWebView.getSettings().getUserAgentString();
        // If mVersionName is "2.0", the agent ends with " AppId/kr.co.branetor.world os/android
        // appversion/2.0 view/saved_contents", appended to the WebView's default string.
        String aSuffix = " AppId/kr.co.branetor.world "
                + "os/android "
                + "appversion/" + KBSWorldApp.mVersionName + " "
                + "view/saved_contents";
        aUserAgent += aSuffix;

        aWebView.getSettings().setUserAgentString(aUserAgent);
        aWebView.getSettings().setJavaScriptEnabled(true);
        aWebView.setVerticalScrollbarOverlay(true);
        // Set after loadUrl. WebView does not ask shouldOverrideUrlLoading about loadUrl calls
        // made by the app, so the one pass the flag grants goes to the first navigation the page
        // itself starts.
        aWebView.loadUrl(aUrl);
        // Only the first load is allowed; later navigations are blocked
        aWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; true cancels it. Example:
                // the page loads, a redirect passes and clears the flag, and a later link tap
                // returns true so the view stays on the page.
                if (mFirstLoading) {
                    mFirstLoading = false;
                    return false;
                } else {
                    return true;
                }
            }
        });
        aWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes listen and playHLS to the page as App.listen and App.playHLS; each call hands
        // its decoded values to mDialogClickListener.
        aWebView.addJavascriptInterface(new JavaScriptInterface(), "App");

        // Show contents popup dialog
        dismiss();
        mCurrentPopup = new Dialog(aContext, android.R.style.Theme_Translucent_NoTitleBar);
        mCurrentPopup.setContentView(aView);
        mCurrentPopup.setCancelable(false);
        // Back closes the popup. The listener returns true for every key, so the dialog's default
        // key handling never runs and other keys are swallowed.
        mCurrentPopup.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mCurrentPopup.dismiss();
                }
                return true;
            }
        });
        if (aContext instanceof Activity && ((Activity) aContext).isFinishing()) {
        } else {
            mCurrentPopup.show();
        }
    }

    /**
     * Show loading popup
     *
     * @param aContext application context
     */
    @SuppressLint("InlinedApi")
    public void showLoding(Context aContext) {

        // Returns while an alert or question is showing, so a spinner never covers the user's
        // answer.
        if (mOptionDialog != null && mOptionDialog.isShowing()) {
            return;
        }
        // A second call while a spinner is up is a no-op, so overlapping loads share one
        // ProgressDialog that dismissLoading() closes.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        // From Honeycomb on, a ContextThemeWrapper applies the Holo Light dialog theme; earlier
        // levels use the context's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mProgressDialog = new ProgressDialog(new ContextThemeWrapper(aContext,
                    android.R.style.Theme_Holo_Light_Dialog));
        } else {
            mProgressDialog = new ProgressDialog(aContext);
        }

        // Outside taps cannot close it, but cancelable stays at the Dialog default of true, so the
        // back key can still cancel it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");

        if (aContext instanceof Activity && ((Activity) aContext).isFinishing()) {
        } else {
            mProgressDialog.show();
        }
    }

    @SuppressLint("InlinedApi")
    public void showUpLoding(Context aContext) {

        // Unlike showLoding, this does not check mOptionDialog, so an upload spinner can appear
        // over an open alert. It shares mProgressDialog with showLoding, so only one spinner runs
        // at a time.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mProgressDialog = new ProgressDialog(new ContextThemeWrapper(aContext,
                    android.R.style.Theme_Holo_Light_Dialog));
        } else {
            mProgressDialog = new ProgressDialog(aContext);
        }

        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("UpLoading...");

        if (aContext instanceof Activity && ((Activity) aContext).isFinishing()) {
        } else {
            mProgressDialog.show();
        }
    }

    /**
     * Show tutorial popup
     *
     * @param aContext application context
     */
    public void showTutorial(Context aContext) {
        View aView = View.inflate(aContext, R.layout.popup_userguide, null);

        final ListNavigator navigator = (ListNavigator) aView.findViewById(R.id.navigator);
        // Two pages, matching ViewPagerAdapter.getCount(); the indicator size and the adapter
        // count need to change together.
        navigator.setSize(2);
        navigator.setPosition(0);
        navigator.invalidate();

        ViewPager viewPager = (ViewPager) aView.findViewById(R.id.pager);
        viewPager.setAdapter(new ViewPagerAdapter(aContext));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the page indicator in step with swipes; position is 0 or 1 here.
                navigator.setPosition(position);
                navigator.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Close button
        ((ImageButton) aView.findViewById(R.id.closeButton)).setOnClickListener(this);

        dismiss();
        mCurrentPopup = new Dialog(aContext, android.R.style.Theme_Translucent_NoTitleBar);
        mCurrentPopup.setContentView(aView);
        mCurrentPopup.setCancelable(false);
        // As in showContents, back closes the tutorial and every key is consumed; the close button
        // goes through onClick.
        mCurrentPopup.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mCurrentPopup.dismiss();
                }
                return true;
            }
        });
        if (aContext instanceof Activity && ((Activity) aContext).isFinishing()) {
        } else {
            mCurrentPopup.show();
        }
    }

    /**
     * Shared click handler for the buttons this class wires to itself. Close-type ids just call
     * dismiss(); copy and save replace the share popup with a question whose OK does the work;
     * SNS-style ids go to the caller's listener; email opens a chooser. Ids not listed do nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelBtn:
            case R.id.closeButton:
            case R.id.confirmBtn:
            case R.id.exitBtn:
                dismiss();
                break;
            case R.id.copylinkBtn:
                // showDefaultQuestion calls dismiss() first, so the share popup closes before the
                // question shows; mScrapInfo and mContext outlive it and are read when OK is
                // tapped.
                showDefaultQuestion(mContext, R.string.share_copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Below Honeycomb only the older text clipboard exists. From Honeycomb on,
                        // the content ClipboardManager stores a plain-text ClipData labelled
                        // "Copied Text" holding the item's URL.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(mScrapInfo.mURL);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Text", mScrapInfo.mURL);
                            clipboard.setPrimaryClip(clip);
                        }
                        // The confirmation uses the custom alert popup, not an AlertDialog.
                        showAlert(mContext, R.string.share_copy_success);
                    }
                });
                break;
            case R.id.savedcontentsBtn:
                showDefaultQuestion(mContext, R.string.share_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Saves the copied item through the app manager, then confirms with
                        // showDefaultAlert, which shows nothing while
                        // MainFragmentActivity.instance is null even though the save has already
                        // run.
                        KBSWorldApp.getAppManager().insertScrapInfo(mContext, mScrapInfo);
                        showDefaultAlert(mContext, R.string.share_save_success);
                    }
                });
                break;
            case R.id.snsBtn:
            case R.id.facebookBtn:
            case R.id.twitterBtn:
                // The view passed on keeps its button id, so the caller can tell which share
                // target was tapped.
                mDialogClickListener.onClick(view);
                break;
            case R.id.emailBtn:
                // "message/rfc822" narrows the chooser to mail-capable apps; Intent.setType clears
                // the data, so the mailto URI from the constructor does not remain.
                Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mScrapInfo.mTitle);
                emailIntent.putExtra(Intent.EXTRA_TEXT, mScrapInfo.mURL);
                try {
                    // If no activity can handle the chooser intent, the ActivityNotFoundException
                    // is caught and a toast is shown; the share popup is dismissed in both cases.
                    mContext.startActivity(Intent.createChooser(emailIntent, "Choose an email client from..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "No email client installed.", Toast.LENGTH_LONG).show();
                }
                dismiss();
                break;
        }
    }

    /**
     * Supplies the two tutorial pages as full-size ImageViews built on demand; nothing is cached,
     * so each page the ViewPager requests is a new view.
     */
    class ViewPagerAdapter extends PagerAdapter implements DataConst {
        private Context mContext;

        public ViewPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, so the object returned by instantiateItem is compared to
            // the view by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            // Positions beyond 1 do not occur because getCount() returns 2; the default branch
            // would leave an empty ImageView.
            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.android_1_new);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.android_2);
                    break;
                default:
                    break;
            }

            // Added at index 0. ViewPager lays pages out by position rather than child order, and
            // destroyItem removes this same view object.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
