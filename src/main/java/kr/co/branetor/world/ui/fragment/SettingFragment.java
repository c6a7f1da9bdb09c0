/*
 * Shows the settings screen: two slide toggles read and write stored preferences (mobile-data use
 * and background play) through the application class, and a third toggle attempts a login only
 * when a network is up. initViews wires every view once per onCreateView. It fills in the version
 * and email lines. It shows the upgrade button when the installed version is older than the latest
 * one, and, when a constant allows it, exposes an editable test-config URL that is saved to shared
 * preferences. Clicks on the upgrade and tutorial buttons are routed through onClick.
 */
package kr.co.branetor.world.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.base.BaseFragment;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.ui.layout.ActionBarLayout;
import kr.co.branetor.world.ui.popup.PopupManager;
import kr.co.branetor.world.ui.widget.SlideButton;
import kr.co.branetor.world.utils.LogUtils;

public class SettingFragment extends BaseFragment implements DataConst, View.OnClickListener {

    private SlideButton mNetWorkUseBtn, mBackgroundPlayBtn, mFacebookLoginBtn, mTwitterLoginBtn;
    private TextView mCurrentVerTxt, mLatesteVerTxt, mEmailTxt;
    private Button mUpgradeBtn;

    /**
     * Cached copies of the stored settings, refreshed from the application class each time
     * initViews runs; the toggles write their changes straight back to the application class
     * rather than to these fields.
     */
    private boolean mUse3G_LTE = false;
    private boolean mBackgroundPlay = true;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * Reads "index" from the fragment arguments, falling back to 5 when the key is absent.
     */
    public int getShownIndex() {
        return getArguments().getInt("index", 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is cast to RelativeLayout and kept in the inherited mLayout, and its context
        // becomes mContext. initViews and every later helper find views and system services
        // through these two, so both must be set before initViews runs.
        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_setting, container, false);
        mContext = mLayout.getContext();

        // Stores 5 in the action bar's shared static status, which ActionBarLayout.getStatus
        // returns to any caller.
        ActionBarLayout.setStatus(5);

        initViews();

        return mLayout;
    }

    private void initViews() {

        mNetWorkUseBtn = (SlideButton) mLayout.findViewById(R.id.networkUseBtn);
        mBackgroundPlayBtn = (SlideButton) mLayout.findViewById(R.id.backgroundPlayBtn);
        mFacebookLoginBtn = (SlideButton) mLayout.findViewById(R.id.facebookLoginBtn);
        mTwitterLoginBtn = (SlideButton) mLayout.findViewById(R.id.twitterLoginBtn);

        mUpgradeBtn = (Button) mLayout.findViewById(R.id.upgradeBtn);
        mUpgradeBtn.setOnClickListener(this);

        Button showTutorialBtn = (Button) mLayout.findViewById(R.id.show);
        showTutorialBtn.setOnClickListener(this);

        mCurrentVerTxt = (TextView) mLayout.findViewById(R.id.currentVerTxt);
        mLatesteVerTxt = (TextView) mLayout.findViewById(R.id.latestVerTxt);
        mEmailTxt = (TextView) mLayout.findViewById(R.id.emailTxt);

        // The toggle starts from the persisted value. Its listener repaints the slide background
        // with the on or off drawable and saves the new choice, so the stored setting follows
        // every flip.
        mUse3G_LTE = KBSWorldApp.getUse3GLTEValue();
        mNetWorkUseBtn.setOnCheckChangedListner(new SlideButton.OnCheckChangedListner() {

            @Override
            public void onCheckChanged(View view, boolean checked) {
                if (checked) {
                    mNetWorkUseBtn.setChecked(true);
                    mNetWorkUseBtn.setBackgroundResource(R.drawable.bt_on_1);
                    KBSWorldApp.setUse3GLTEValue(true);
                } else {
                    mNetWorkUseBtn.setChecked(false);
                    mNetWorkUseBtn.setBackgroundResource(R.drawable.bt_off_1);
                    KBSWorldApp.setUse3GLTEValue(false);
                }
            }
        });
        mNetWorkUseBtn.setChecked(mUse3G_LTE);

        mBackgroundPlay = KBSWorldApp.getBackgroundPlay();
        mBackgroundPlayBtn.setOnCheckChangedListner(new SlideButton.OnCheckChangedListner() {

            @Override
            public void onCheckChanged(View view, boolean checked) {
                if (checked) {
                    mBackgroundPlayBtn.setChecked(true);
                    mBackgroundPlayBtn.setBackgroundResource(R.drawable.bt_on_1);
                    KBSWorldApp.setBackgroundPlay(true);
                } else {
                    mBackgroundPlayBtn.setChecked(false);
                    mBackgroundPlayBtn.setBackgroundResource(R.drawable.bt_off_1);
                    KBSWorldApp.setBackgroundPlay(false);
                }
            }
        });
        mBackgroundPlayBtn.setChecked(mBackgroundPlay);

        // Unlike the two toggles above, this one saves nothing. Switching it on repaints it and
        // attempts a login if enableNetwork reports a connection, or shows the no-connection alert
        // otherwise; switching it off changes only the background.
        mFacebookLoginBtn.setOnCheckChangedListner(new SlideButton.OnCheckChangedListner() {

            @Override
            public void onCheckChanged(View view, boolean checked) {
                if (checked) {
                    mFacebookLoginBtn.setBackgroundResource(R.drawable.bt_on_1);
                    if (enableNetwork()) {
                        loginFacebook();
                    } else {
                        PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_no_connection);
                    }
                } else {
                    mFacebookLoginBtn.setBackgroundResource(R.drawable.bt_off_1);
                }
            }
        });

        // Fills three format strings: the installed version name, the latest version string held
        // by the application class, and its email value.
        String current = mContext.getResources().getString(R.string.settings_current_ver, KBSWorldApp.mVersionName);
        String latest = mContext.getResources().getString(R.string.settings_latest_ver, KBSWorldApp.mVersioncode);
        String email = mContext.getResources().getString(R.string.settings_email, KBSWorldApp.mEmail);

        // The upgrade button is made visible only here. When checkUpdate returns false, including
        // after a parse failure, the button keeps the visibility set in the layout.
        if (checkUpdate()) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
        }
        mCurrentVerTxt.setText(current);
        mLatesteVerTxt.setText(latest);
        mEmailTxt.setText(email);

        // The test-config URL field stays hidden unless the CHECK_TEST_CONFIG constant is on. In
        // that case it shows the URL last saved under "test_config_url", or an empty field if none
        // was saved.
        final EditText editText = (EditText) mLayout.findViewById(R.id.testConfigUrl);
        editText.setVisibility(View.INVISIBLE);
        if (CHECK_TEST_CONFIG) {
            if (editText != null) {
                editText.setVisibility(View.VISIBLE);
                editText.setText(KBSWorldApp.mPrefs.getString("test_config_url", ""));
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // On Done, clearing focus from the fragment's root view makes the field
                        // lose focus, which triggers the save in the focus listener below, and
                        // then the soft keyboard is hidden. Returning false also leaves the action
                        // to the default editor handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            getView().clearFocus();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                        return false;
                    }
                });                

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The URL is written only when focus leaves the field; commit writes
                        // synchronously and returns only once the value is stored.
                        if (!hasFocus) {
                            SharedPreferences.Editor edit = KBSWorldApp.mPrefs.edit();
                            edit.putString("test_config_url", editText.getText().toString());
                            edit.commit();
                        }
                    }
                });
            }           
        }

        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("ceedlive", "SettingFragment onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d("ceedlive", "SettingFragment onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d("ceedlive", "SettingFragment onSaveInstanceState");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("ceedlive", "SettingFragment onActivityResult requestCode : " + requestCode + " | resultCode : " + resultCode);
    }

    private void updateView() {
        LogUtils.d("ceedlive", "SettingFragment updateView");
    }

    private void logoutFacebook() {
    }

    private void loginFacebook() {
        // Only logs and then calls updateView, which itself only logs.
        LogUtils.d("ceedlive", "SettingFragment loginFacebook");
        updateView();
    }

    /**
     * Only the mobile and Wi-Fi types are checked, and other connection types don't count.
     * getNetworkInfo can return null for a type the device lacks, so each result is null-checked
     * before isConnected.
     */
    private boolean enableNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected if either mobile data or Wi-Fi is up
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobileEnable = false;
        boolean wifiEnable = false;
        if (info != null && info.isConnected()) {
            mobileEnable = true;
        }

        info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) {
            wifiEnable = true;
        }

        return mobileEnable || wifiEnable;
    }

    /**
     * Compares the installed package's versionName with the latest version string from the
     * application class, after value turns both into numbers. For example, installed "1.2" becomes
     * 102 and latest "1.3" becomes 103, so the result is true. Any exception, such as a missing
     * package, a null latest string or a non-numeric part, is printed and yields false.
     */
    private boolean checkUpdate() {
        boolean isUpdate = false;
        try {
            String appVersion = mContext.getPackageManager().getPackageInfo("kr.co.branetor.world", 0).versionName;
            String listVersion = KBSWorldApp.mVersioncode;

            long appVersionNumber = value(appVersion);
            long listVersionNumber = value(listVersion);

            if (appVersionNumber < listVersionNumber) {
                isUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * Turns a dotted version into one number by splitting at the last dot and recursing on the
     * left side. For example, "1.2.3" gives value("1.2") * 100 + 3 = (1 * 100 + 2) * 100 + 3 =
     * 10203. Ordering holds only while every part after the first stays below 100. An empty or
     * non-numeric part makes Long.valueOf throw NumberFormatException.
     */
    private long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgradeBtn:

                // Opens the update URL held by the application class in whatever app handles
                // ACTION_VIEW for it, started through the hosting activity that mContext is cast
                // to.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KBSWorldApp.mUpdateurl));
                ((Activity) mContext).startActivity(intent);
                break;

            case R.id.show:
                // Shows the tutorial popup through the shared PopupManager instance.
                PopupManager.getInstance().showTutorial(mContext);
                break;

            default:
                break;
        }
    }
}
