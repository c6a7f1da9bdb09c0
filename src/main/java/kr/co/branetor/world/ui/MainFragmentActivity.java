/*
 * Runs the app's main screen. It sends first launches to an intro screen, then fetches a menu
 * description with Volley and turns it, plus a set of built-in entries, into an expandable
 * navigation drawer. Drawer, action-bar and app-manager callbacks all end by calling
 * onCallFragment to push a fragment, or by loading a URL into the existing contents fragment. A
 * player area above the main layout slides in and out through self-reposting handler messages.
 * Vertical drags over the web view slide the toolbar and bottom menu bar away or back through two
 * timer-driven singletons. Static fields (instance, the handler, margins, the menu list view)
 * carry state between the handler, the listeners and the activity. onCreate must run
 * setContentView, then initViews, then requestMenuList, because later steps use views and
 * fragments made by earlier ones.
 */
package kr.co.branetor.world.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.branetor.commonlibproject.KBSCommonWebViewActivity;
import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.KBSWorldAppManager;
import kr.co.branetor.world.R;
import kr.co.branetor.world.data.json.MainMenuItem;
import kr.co.branetor.world.data.json.MobileAllMenuJson;
import kr.co.branetor.world.data.json.SubMenuItem;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.http.GsonRequest;
import kr.co.branetor.world.ui.fragment.ContentsFragment;
import kr.co.branetor.world.ui.fragment.DownloadFragment;
import kr.co.branetor.world.ui.fragment.NoticeFragment;
import kr.co.branetor.world.ui.fragment.PodcastFragment;
import kr.co.branetor.world.ui.fragment.SavedContentsFragment;
import kr.co.branetor.world.ui.fragment.SettingFragment;
import kr.co.branetor.world.ui.layout.ActionBarLayout;
import kr.co.branetor.world.ui.layout.PodcastPlayerLayout;
import kr.co.branetor.world.ui.listadapter.MenuListAdapter;
import kr.co.branetor.world.ui.popup.PopupManager;
import kr.co.branetor.world.ui.widget.AnimatedExpandableListView;
import kr.co.branetor.world.utils.Utilities;

/**
 * Acts as the app manager's listener (podcast/live playback, empty-layout toggling and numbered
 * events in onEvent) and as the click listener for the bottom web-navigation buttons. It also gets
 * the DataConst constants by implementing that interface.
 */
public class MainFragmentActivity extends AppCompatActivity implements DataConst, KBSWorldAppManager.AppManagerListener,
        View.OnClickListener {

    /**
     * Set in onCreate only after the intro check passes, and cleared in onDestroy. It is null
     * while no main screen has finished starting.
     */
    public static MainFragmentActivity instance = null;

    /**
     * Message codes for mHandler. The two player codes repost themselves until the margin reaches
     * its bound, and MENU_CLOSE carries the group index to collapse in arg1.
     */
    private final static int MSG_ANIMATION_PLAYER_OUT = 1;
    private final static int MSG_ANIMATION_PLAYER_IN = 2;
    private final static int MSG_ANIMATION_MENU_CLOSE = 3;

    /**
     * Current top margin of mMainLayout in pixels. It stays between mPlayerHeight (negative) and 0
     * and is static so the static handler can step it.
     */
    private static int mMainLayoutMargin;
    /**
     * Negative pixel offset that fully covers the player, set to -84 times the screen density. At
     * density 2.0 it is -168, which the handler reaches in 14 steps of 12 px.
     */
    private static int mPlayerHeight;
    /**
     * Flipped only when a slide animation reaches its bound. onClickShowPlayer reads it to decide
     * which direction to slide next.
     */
    private static boolean mIsShowingPlayer = true;

    /**
     * Static so the static handler can collapse groups. It is assigned only in the menu success
     * listener, so it stays null until the first menu response arrives.
     */
    private static AnimatedExpandableListView mMenuListView;
    /**
     * Replaced by the server's list on each menu response. setDefaultMenu then appends built-in
     * entries to that same list.
     */
    private ArrayList<MainMenuItem> mMainItems = new ArrayList<MainMenuItem>();

    /**
     * Keeps showLoading and stopLoading paired, so the loading popup is shown once and dismissed
     * once however often events 11 and 12 repeat.
     */
    private boolean mLoading;

    private Context mContext;
    private static KBSWorldAppManager mAppManager;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mMenuLayout;
    private static RelativeLayout mMainLayout;
    private RelativeLayout mEmptyLayout;
    private PodcastPlayerLayout mPlayerLayout;

    private AlertDialog mDialog;

    // Fragments
    private ContentsFragment mContentsFragment;
    private PodcastFragment mPodcastFragment;
    private DownloadFragment mDownloadFragment;
    private SettingFragment mSettingFragment;
    private SavedContentsFragment mScrapFragment;
    private NoticeFragment mNoticeFragment;
    private FragmentManager mFragmentManager;

    public ImageButton mHomeBtn;
    public ImageButton mBackBtn;
    public ImageButton mForwardBtn;
    public ImageButton mShareBtn;
    public ImageButton mRefreshBtn;

    public ImageView mBackDisableImg;
    public ImageView mForwardDisableImg;
    public ImageView mShareDisableImg;
    RelativeLayout mMenuBarLayout;


    private MenuListAdapter mMenuListAdapter;

    /**
     * Index of the group last expanded through the podcasts entry or the adapter callback, or -1
     * when none is tracked. It lets the next expansion collapse the previous group, so one group
     * stays open.
     */
    private int mExtendListIndex = -1;

    /**
     * Lifecycle order matters: the intro gate first, then the static references, then the layout,
     * view binding and the menu request, and finally a kick to show the player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intro 보여주기
        super.onCreate(savedInstanceState);
        // Until the intro has passed, the launch intent's extras are forwarded to the intro screen
        // and this activity finishes. The early return leaves views null, which is why onPause
        // null-checks the player.
        if (!KBSWorldApp.getIntroPassed()) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }
        // Registers this activity with the application object so other components can reach the
        // main screen.
        KBSWorldApp.mMainActivity = this;



        mContext = this;
        instance = this;
        mAppManager = KBSWorldApp.getAppManager();
        // From here on the app manager's callbacks (onEvent, onPlayPodcast and the others) arrive
        // in this activity.
        mAppManager.setAppManagerListener(this);

        // In test mode the app manager opens its data file before any request is made.
        if (KBSWorldApp.mTestMode) {
            mAppManager.openDataFile();
        }


        // Fragment 초기화
        mFragmentManager = getSupportFragmentManager();

        // 플레이어 높이 설정
        mPlayerHeight = (int) (-84 * KBSWorldApp.mDensity);

        // 레이아웃 설정
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait, so the pixel offsets computed here are not recomputed on
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must follow setContentView because it looks up views. It also creates the fragments that
        // the menu request's listeners use.
        initViews(savedInstanceState);

        // 메뉴 정보 요청
        requestMenuList(KBSWorldApp.getLanguageType());

        // Slides the player into view. From a margin of 0 the first step reaches +12, clamps to 0
        // and sets mIsShowingPlayer in a single message. A margin left negative by an earlier
        // instance animates back in.
        mHandler.sendEmptyMessage(MSG_ANIMATION_PLAYER_IN);
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference so a destroyed activity is not reached through it.
        instance = null;
        super.onDestroy();
    }

    /**
     * Builds the custom action bar, the drawer toggle, the language dialog and all six fragments.
     * It binds the bottom navigation buttons, and on a fresh start it adds the contents fragment
     * as the root without a back-stack entry.
     */
    @SuppressLint("NewApi")
    private void initViews(Bundle savedInstanceState) {

        // Starts with no loading popup tracked, so the first event 11 shows it.
        mLoading = false;

        // set Actionbar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar actionBar = getSupportActionBar();
        View view = new ActionBarLayout(this);
        actionBar.setCustomView(view);
        // The listener is registered through a static method of ActionBarLayout, not on the view
        // instance created above.
        ActionBarLayout.setActionBarListener(mActionBarListener);

        // 툴바 여백 제거
        ((Toolbar)view.getParent()).setPadding(0, 0, 0, 0);
        ((Toolbar)view.getParent()).setContentInsetsAbsolute(0, 0);


        // DrawerLayout 설정
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        // Draws the drawer's shadow along its start edge.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The toggle is tied to the Toolbar that hosts the custom action-bar view, found as that
        // view's parent.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) view.getParent(), R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Language 선택창
        AlertDialog.Builder builder;
        // Devices above API level 10 get the holo light dialog theme, and older ones the default
        // theme.
        if (Build.VERSION.SDK_INT > 10) {
            builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        }
        else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle("Select Language");
        // Labels come from language_list, and the chosen index is looked up in language_code_list,
        // so both arrays must have the same order and length.
        builder.setItems(getResources().getStringArray(R.array.language_list), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String[] languages = getResources().getStringArray(R.array.language_code_list);
                String language = languages[which];

                // On a language pick, the contents pane is pointed at the mobile site root and the
                // menu is fetched again for the new code. When that fetch succeeds, its listener
                // loads the new home URL.
                mAppManager.setContentsURL("http://m.radio.example");
                // mContentsFragment is assigned further down in initViews, but this runs only on a
                // user pick after initViews returns, so it is set by then.
                if (!mContentsFragment.isAdded()) {
                    onCallFragment(mContentsFragment, "contents");
                }
                else {
                    mContentsFragment.loadURL("http://m.radio.example");
                }
                requestMenuList(language);
            }
        });
        // Built once and shown again on each language click from the action bar.
        mDialog = builder.create();

        // set fragments
        mContentsFragment = ContentsFragment.newInstance();
        mPodcastFragment = PodcastFragment.newInstance();
        mDownloadFragment = DownloadFragment.newInstance();
        mScrapFragment = SavedContentsFragment.newInstance();
        mNoticeFragment = NoticeFragment.newInstance();
        mSettingFragment = SettingFragment.newInstance();

        mMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        mPlayerLayout = (PodcastPlayerLayout) findViewById(R.id.playerLayout);


        // The menu bar holds the web navigation buttons and is visible only while the contents
        // fragment is showing.
        mMenuBarLayout =(RelativeLayout) mMainLayout.findViewById(R.id.menuBarLayout);

        mHomeBtn = (ImageButton) mMainLayout.findViewById(R.id.homeBtn);
        mHomeBtn.setOnClickListener(this);
        mRefreshBtn = (ImageButton) mMainLayout.findViewById(R.id.refreshBtn);
        mRefreshBtn.setOnClickListener(this);
        mBackBtn = (ImageButton) mMainLayout.findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);
        mForwardBtn = (ImageButton) mMainLayout.findViewById(R.id.forwardBtn);
        mForwardBtn.setOnClickListener(this);
        mShareBtn = (ImageButton) mMainLayout.findViewById(R.id.shareBtn);
        mShareBtn.setOnClickListener(this);

        mBackDisableImg = (ImageView) mMainLayout.findViewById(R.id.backDisableImg);
        mForwardDisableImg = (ImageView) mMainLayout.findViewById(R.id.forwardDisableImg);
        mShareDisableImg = (ImageView) mMainLayout.findViewById(R.id.shareDisableImg);


        // Only on a fresh start is the contents fragment added without addToBackStack. That makes
        // a zero back-stack count in onBackPressed mean the contents root is showing.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentLayout, mContentsFragment, "contents");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

            // A non-empty intro popup URL opens in a separate web view activity on top of the main
            // screen, once per fresh start.
            if(KBSWorldApp.mIntropopupUrl!=null && KBSWorldApp.mIntropopupUrl.length()>0){
                Intent intent = new Intent(this, KBSCommonWebViewActivity.class);
                intent.putExtra("url", KBSWorldApp.mIntropopupUrl);
                startActivity(intent);
            }
        }

        // Tells the app manager the main screen is active.
        mAppManager.setAppActivate();

    }


    /**
     * Each web control pair holds a button and a greyed image, and exactly one of the two is
     * visible. Back and forward follow the web view's history, while share is reset to disabled
     * until enableShare turns it back on.
     */
    public void checkDisableBtn(WebView webView) {

        if (webView.canGoBack()) {
            mBackBtn.setVisibility(View.VISIBLE);
            mBackDisableImg.setVisibility(View.INVISIBLE);
        } else {
            mBackBtn.setVisibility(View.INVISIBLE);
            mBackDisableImg.setVisibility(View.VISIBLE);

        }
        if (webView.canGoForward()) {
            mForwardBtn.setVisibility(View.VISIBLE);
            mForwardDisableImg.setVisibility(View.INVISIBLE);
        } else {
            mForwardBtn.setVisibility(View.INVISIBLE);
            mForwardDisableImg.setVisibility(View.VISIBLE);
        }
        mShareBtn.setVisibility(View.INVISIBLE);
        mShareDisableImg.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses only the share pair that checkDisableBtn disabled.
     */
    public void enableShare() {
        mShareBtn.setVisibility(View.VISIBLE);
        mShareDisableImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Handled in priority order: an open drawer is closed, then an empty back stack asks to exit,
     * and otherwise the top fragment is popped. After any of these the menu bar's visibility is
     * re-evaluated.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Drawer가 열려있으면 닫는다
        if (mDrawerLayout.isDrawerOpen(mMenuLayout)) {
            mDrawerLayout.closeDrawer(mMenuLayout);
        }

        // Activity Layout에서 뒤로가기 동작
        else {
            // Zero entries means only the root contents fragment added in initViews remains, so
            // back asks to leave the app instead of popping.
            if (mFragmentManager.getBackStackEntryCount() == 0) {
                PopupManager.getInstance().showDefaultQuestion(mContext, R.string.popup_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, playback stops and the app manager's notification is cleared
                        // before System.exit ends the whole process.
                        mPlayerLayout.onStop();
                        KBSWorldApp.getAppManager().clearNotification();

                        System.exit(0);
                    }
                });
            }
            else {
                super.onBackPressed();
            }
        }

        // Shows the menu bar only while the contents fragment is added. This runs on every back
        // press, including one that only closed the drawer.
        if(mContentsFragment.isAdded()) {
            mMenuBarLayout.setVisibility(View.VISIBLE);
        }
        else {
            mMenuBarLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Without a bundle the call takes the replace path in the three-argument form.
     */
    private void onCallFragment(Fragment fragment, String tag) {
        this.onCallFragment(fragment, tag, null);
    }

    /**
     * Activity내 fragment 전환 및 애니메이션 설정
     *
     * @param fragment
     */
    private void onCallFragment(Fragment fragment, String tag, Bundle bundle) {
        // The drawer closes first on every fragment switch. With a bundle, the fragment gets it as
        // arguments and is added on top of the current one. Without one, it replaces whatever is
        // in fragmentLayout. Either way the switch goes on the back stack, so back undoes it.
        mDrawerLayout.closeDrawer(mMenuLayout);



        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);

            transaction.add(R.id.fragmentLayout, fragment, tag);
        }
        else {
            transaction.replace(R.id.fragmentLayout, fragment, tag);
        }
        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        // Each call pushes one unnamed entry, and onBackPressed counts these entries to tell the
        // root screen from pushed ones.
        transaction.addToBackStack(null);

        transaction.commit();

        // Search stays enabled at full opacity only for the contents fragment. Other fragments dim
        // the search button to 0.3 alpha, disable it and hide the menu bar.
        if (fragment instanceof ContentsFragment) {
            getSupportActionBar().getCustomView().findViewById(R.id.searchBtn).setEnabled(true);
            getSupportActionBar().getCustomView().findViewById(R.id.searchBtn).setAlpha(1);
            mMenuBarLayout.setVisibility(View.VISIBLE);

        }
        else {
            getSupportActionBar().getCustomView().findViewById(R.id.searchBtn).setEnabled(false);
            getSupportActionBar().getCustomView().findViewById(R.id.searchBtn).setAlpha(0.3f);
            mMenuBarLayout.setVisibility(View.GONE);

        }


    }


    /**
     * Playback keeps going in the background only when the background-play setting is on.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (KBSWorldApp.getBackgroundPlay()) {
            // 백그라운드 재생 중에는 멈추지 않는다
        }
        else {
            // The null check covers the intro path, where onCreate returned before views were
            // bound.
            if(mPlayerLayout!=null){
                mPlayerLayout.onStop();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Menu 및 기본 메뉴 정보를 요청
     */
    private void requestMenuList(String language) {
        // Language 설정
        SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);
        // The language is saved under "language" in the "pref" file before the request goes out.
        // commit writes synchronously, so the value is stored even if the request fails.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("language", language);
        editor.commit();

        // Updates the app-wide language and the action-bar logo right away, before the menu for
        // that language arrives.
        KBSWorldApp.setLanguageType(language);
        ActionBarLayout.setLangStatusLogo(language);

        RequestQueue queue = mAppManager.getRequestQueue();

        // A configured URL template has its LANG parameter filled through Utilities.replaceParams.
        // Without one, a built-in template is used with its LANG token replaced by the language
        // code.
        String url = KBSWorldApp.mUrlMobileAllMenu;
        if(url==null||url.isEmpty()){
            url = "http://www.radio.example/service/xml/mobile/mobile_all_menu_LANG.json";
            url = url.replace("LANG", language);
        }
        else {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("LANG", language);
            url = Utilities.replaceParams(url, paramMap);

        }

        // POSTs with no body, parses the reply into MobileAllMenuJson and tags the request
        // "getAllMenu". Exactly one of the two listeners below handles the outcome.
        queue.add(new GsonRequest<MobileAllMenuJson>(Request.Method.POST, url, null, MobileAllMenuJson.class, reqMenuSuccessListener(), reqMenuErrorListener(), "getAllMenu"));
        // Event 11 is the id that onEvent maps to showLoading, and both listeners below call
        // stopLoading.
        mAppManager.sendEvent(11);
    }

    /**
     * Takes a one-shot URL left in a static field by the common web view activity, clears it to an
     * empty string so the next resume doesn't load it again, and opens it in the contents pane.
     */
    @Override
    protected void onResume() {

        if(KBSCommonWebViewActivity.INWEB_URL!=null && KBSCommonWebViewActivity.INWEB_URL.length()>0){
            String inwebUrl = KBSCommonWebViewActivity.INWEB_URL;
            KBSCommonWebViewActivity.INWEB_URL = "";
            mAppManager.setContentsURL(inwebUrl);
            mContentsFragment.loadURL(inwebUrl);
        }

        super.onResume();
    }

    /**
     * On success: the network is marked reachable, the drawer is rebuilt from the response plus
     * the built-in entries, the home URL is loaded, and the player is asked for its channel and
     * popup lists. The loading popup is then hidden.
     */
    private Response.Listener<MobileAllMenuJson> reqMenuSuccessListener() {
        return new Response.Listener<MobileAllMenuJson>() {
            @Override
            public void onResponse(MobileAllMenuJson response) {
                // Resetting the expanded index matches the fresh adapter built below, where no
                // group starts open.
                mAppManager.setNetWorkConnected();
                // Menu 초기화
                mExtendListIndex = -1;

                // The cleared list is the old one, and the response's list takes its place.
                // setDefaultMenu then appends to the response's own list.
                mMainItems.clear();
                mMainItems = response.allmenu.main_item;

                //Set Home URL
                String url = "http://www.radio.example"+response.allmenu.home_addr;

                // Saves the home URL for the logo and home buttons, which load it later.
                mAppManager.setHomeURL(url);

                // 디폴트 메뉴 설정 (Programs, Download, Voc 등)
                setDefaultMenu();

                // A new adapter per response means a language change fully rebuilds the drawer's
                // groups and children.
                mMenuListAdapter = new MenuListAdapter(mContext, mMainItems);
                mMenuListAdapter.setOnMenuListener(mOnMenuListener);

                // Looked up and rewired on each response. The static field lets the handler
                // collapse groups of this list.
                mMenuListView = (AnimatedExpandableListView) findViewById(R.id.menuListView);
                mMenuListView.setGroupIndicator(getResources().getDrawable(R.drawable.groupindicator));
                mMenuListView.setAdapter(mMenuListAdapter);

                mMenuListView.setOnGroupClickListener(mGroupClickListener);
                mMenuListView.setOnChildClickListener(mChildClickListener);

                // 컨텐츠 로드
                mAppManager.setContentsURL(url);
                // Player lists are requested only after the menu succeeds, and again on a
                // network-error retry.
                mPlayerLayout.requestChannelList();
                mPlayerLayout.requestPlayerPopupList();

                // Pushes the contents fragment if another screen is showing; otherwise it reloads
                // the one already shown.
                if (!mContentsFragment.isAdded()) {
                    onCallFragment(mContentsFragment, "contents");
                }
                else {
                    mContentsFragment.loadURL(url);
                }

                stopLoading();
            }
        };
    }

    /**
     * On failure the loading popup is hidden first. When the app manager reports no network, the
     * user can retry or leave; otherwise a generic server-communication alert is shown.
     */
    private Response.ErrorListener reqMenuErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                if (mAppManager.getNetWorkConnectValue() == false) {
                    PopupManager.getInstance().showDefaultNetWorkErrorQuestion(mContext, R.string.error_network_is_not_working, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button re-requests the menu and both player lists in
                            // the saved language. Any other button exits the process.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                requestMenuList(KBSWorldApp.getLanguageType());
                                mPlayerLayout.requestChannelList();
                                mPlayerLayout.requestPlayerPopupList();
                            }
                            else {
                                System.exit(0);
                            }
                        }
                    });
                }
                else {
                    PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_communicate_server);
                }
            }
        };
    }

    /**
     * Handles taps on top-level drawer entries by menuType. It returns true so the list's own
     * expand/collapse does not run. Type 2 returns early and leaves the drawer open; every other
     * type closes the drawer at the end.
     */
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            MainMenuItem item = mMenuListAdapter.getGroup(groupPosition);

            // 설정 화면이 열려있으면 키보드를 닫아준다.
            if (mSettingFragment.isAdded()) {
                // Clears focus in the settings view and hides the soft keyboard for its window, so
                // switching screens doesn't leave the keyboard open.
                View decorView = mSettingFragment.getView();
                decorView.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }

            switch (item.menuType) {
                // 웹 페이지 링크
                case 1:
                    // Absolute http/https addresses open in an external ACTION_VIEW app. Any other
                    // address is treated as a path and loaded in the contents pane after the site
                    // host prefix is added.
                    if (item.main_addr.startsWith("http://") || item.main_addr.startsWith("https://")) {
                        String about_addr = item.main_addr;
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(about_addr));
                        startActivity(viewIntent);
                    }
                    else {
                        String url = "http://www.radio.example" + item.main_addr;
                        mAppManager.setContentsURL(url);
                        if (!mContentsFragment.isAdded()) {
                            onCallFragment(mContentsFragment, "contents");
                        }
                        else {
                            mContentsFragment.loadURL(url);
                        }
                    }
                    break;

                // Podcasts
                case 2:
                    // Groups are expanded and collapsed here by hand, with animation. Example:
                    // group 0 is open and group 3 is tapped. A collapse of 0 is scheduled for 300
                    // ms later, group 3 expands now, and the index becomes 3. A still-pending
                    // collapse is removed first, so only the latest one runs.
                    if (mMenuListView.isGroupExpanded(groupPosition)) {
                        if (mExtendListIndex == groupPosition) {
                            mExtendListIndex = -1;
                        }
                        mMenuListView.collapseGroupWithAnimation(groupPosition);
                    }
                    else {
                        if (mExtendListIndex != -1) {
                            if (mHandler.hasMessages(MSG_ANIMATION_MENU_CLOSE)) {
                                mHandler.removeMessages(MSG_ANIMATION_MENU_CLOSE);
                            }

                            Message msg = new Message();
                            msg.what = MSG_ANIMATION_MENU_CLOSE;
                            msg.arg1 = mExtendListIndex;
                            mHandler.sendMessageDelayed(msg, 300);
                        }

                        mMenuListView.expandGroupWithAnimation(groupPosition);
                        mExtendListIndex = groupPosition;
                    }

                    // Returns before the drawer-close line so the drawer stays open for picking a
                    // child.
                    return true;

                // Saved contents
                case 3:
                    // The isAdded checks stop the same fragment from being pushed onto the back
                    // stack twice.
                    if (!mScrapFragment.isAdded()) {
                        onCallFragment(mScrapFragment, "scrap");
                    }
                    break;

                // Notice
                case 4:
                    if (!mNoticeFragment.isAdded()) {
                        onCallFragment(mNoticeFragment, "notice");
                    }
                    break;

                // Settings
                case 5:
                    if (!mSettingFragment.isAdded()) {
                        onCallFragment(mSettingFragment, "setting");
                    }
                    break;

                // VOC 메일 보내기
                case 41:
                    // A configured email address is used when it is non-null and non-empty;
                    // otherwise the recipient comes from a string resource.
                    String[] recipients = new String[]{KBSWorldApp.mEmail == null || KBSWorldApp.mEmail.isEmpty() ? MainFragmentActivity.this
                            .getResources().getString(R.string.voc_email_recipient)
                            : KBSWorldApp.mEmail};

                    String subject = MainFragmentActivity.this.getResources().getString(R.string.voc_email_title);

                    String appName = "Radio App";
                    String appVersion = "Unknown";
                    // The app's label and versionName go into the mail body. If the lookup fails,
                    // the fallback values above are kept.
                    try {
                        PackageManager pm = getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                        appName = "" + pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0));
                        appVersion = "" + packageInfo.versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The body resource is a format string filled with the device model, OS
                    // release, app name and app version, in that order.
                    String text = MainFragmentActivity.this.getResources().getString(R.string.voc_email_body, Build.MODEL,
                            Build.VERSION.RELEASE, appName, appVersion);

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

                    // Collects mail intents in order: first a client whose name contains "gmail",
                    // then one containing "email". The first becomes the chooser's main intent and
                    // the rest are passed as initial intents.
                    List<Intent> mailIntents = new ArrayList<Intent>();
                    Intent gmailIntent = getMailIntent("gmail", recipients, subject, text);
                    if (gmailIntent != null) {
                        mailIntents.add(gmailIntent);
                    }

                    Intent anyIntent = getMailIntent("email", recipients, subject, text);
                    if (anyIntent != null) {
                        mailIntents.add(anyIntent);
                    }

                    // With neither client found, a toast is shown and nothing is launched.
                    if (mailIntents.size() > 0) {
                        Intent chooser = Intent.createChooser(mailIntents.remove(0), "Choose an email client from...");
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, mailIntents.toArray(new Parcelable[] {}));
                        startActivity(chooser);

                    }
                    else {
                        Toast.makeText(mContext, "No email client installed.", Toast.LENGTH_LONG).show();
                    }

                    break;



                case 51:
                    // The about page gets the current language code as its lang query value.
                    String url = "http://www.radio.example/service/about_applications.htm?lang="+KBSWorldApp.getLanguageType();

                    mAppManager.setContentsURL(url);
                    if (!mContentsFragment.isAdded()) {
                        onCallFragment(mContentsFragment, "contents");
                    }
                    else {
                        mContentsFragment.loadURL(url);
                    }
                    break;



            }

            // Reached by every type except 2, including unknown types, which only close the
            // drawer.
            mDrawerLayout.closeDrawer(mMenuLayout);
            return true;
        }
    };



    /**
     * Lists the activities that handle ACTION_SEND with text/plain and picks the first whose
     * package or class name, lowercased, contains the given substring. That package gets a send
     * intent pinned to it with recipients, subject and text filled in. It returns null when no
     * activity matches or the query finds none.
     */
    private Intent getMailIntent(String app, String[] recipients, String subject, String text) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activitiesEmail = pm.queryIntentActivities(emailIntent, 0);
        boolean found = false;
        // Look through all email apps for "app";
        if (activitiesEmail != null && activitiesEmail.size() != 0) {
            for (ResolveInfo info : activitiesEmail) {

                // The match is a plain substring test. "email" therefore matches any package or
                // class name containing it, and the first match in the query's order wins.
                if (info.activityInfo.packageName.toLowerCase().contains(app) || info.activityInfo.name.toLowerCase().contains(app)) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                    emailIntent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (found) {
                return emailIntent;
            }
        }
        return null;
    }



    /**
     * Handles taps on drawer children. It closes the drawer, marks the tapped row as checked, then
     * acts on menuType: 11 opens a link, 21 shows podcast programs, 22 shows downloads. It returns
     * true in every case, so unknown types only close the drawer.
     */
    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            mDrawerLayout.closeDrawer(mMenuLayout);

            // 선택된 효과를 설정해준다.
            int index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            parent.setItemChecked(index, true);

            SubMenuItem item = mMenuListAdapter.getChild(groupPosition, childPosition);

            switch (item.menuType) {
                // 웹 페이지 링크
                case 11:
                    // Same link rule as the group handler: absolute addresses go to an external
                    // app, and paths load in the contents pane with the host prefix.
                    if (item.sub_addr.startsWith("http://") || item.sub_addr.startsWith("https://")) {
                        String about_addr = item.sub_addr;
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(about_addr));
                        startActivity(viewIntent);
                    }
                    else {
                        String url = "http://www.radio.example" + item.sub_addr;
                        mAppManager.setContentsURL(url);
                        if (!mContentsFragment.isAdded()) {
                            onCallFragment(mContentsFragment, "contents");
                        }
                        else {
                            mContentsFragment.loadURL(url);
                        }
                    }
                    break;

                // Podcast programs
                case 21:
                    // Sets the app manager's podcast mode to 1 before the fragment is pushed. If
                    // the fragment is already showing, it is told to change to mode 1 instead.
                    mAppManager.setPodcastMode(1);
                    if (!mPodcastFragment.isAdded()) {
                        onCallFragment(mPodcastFragment, "podcast");
                    }
                    else {
                        mPodcastFragment.onChangeMode(1);
                    }
                    break;

                // Downloads
                case 22:
                    if (!mDownloadFragment.isAdded()) {
                        onCallFragment(mDownloadFragment, "download");
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Appends the built-in entries after the server's items, in this order: Podcasts (type 2, with
     * child entries), Saved contents (3), VOC mail (41), Settings (5) and More apps (51). The
     * click listeners act on these type numbers.
     */
    private void setDefaultMenu() {
        // Podcasts
        MainMenuItem item = new MainMenuItem();
        item.main_title = getString(R.string.menu_title_podcasts);
        item.menuType = 2;

        // The programs child (type 21) is added only when the language code is not "k". The
        // downloads child (22) is always added, so for "k" the podcasts group has one child.
        if (!KBSWorldApp.getLanguageType().equals("k")) {
            SubMenuItem pItem = new SubMenuItem();
            pItem.sub_title = getString(R.string.menu_podcasts_programs);
            pItem.menuType = 21;

            item.item.add(pItem);
        }


        SubMenuItem dItem = new SubMenuItem();
        dItem.sub_title = getString(R.string.menu_podcasts_download);
        dItem.menuType = 22;
        item.item.add(dItem);

        mMainItems.add(item);

        // Saved contents
        item = new MainMenuItem();
        item.main_title = getString(R.string.menu_title_savedcontents);
        item.menuType = 3;

        mMainItems.add(item);

        // VOC
        item = new MainMenuItem();
        item.main_title = getString(R.string.menu_title_voc);
        item.menuType = 41;
        mMainItems.add(item);

        // Settings
        item = new MainMenuItem();
        item.main_title = getString(R.string.menu_title_settings);
        item.menuType = 5;

        mMainItems.add(item);


        item = new MainMenuItem();
        item.main_title = getString(R.string.menu_title_moreApps);
        item.menuType = 51;

        mMainItems.add(item);

    }

    /**
     * Adapter-driven version of the group-2 expand logic. It keeps one group open the same way but
     * collapses the previous group after 100 ms instead of 300.
     */
    private MenuListAdapter.OnMenuListener mOnMenuListener = new MenuListAdapter.OnMenuListener() {
        @Override
        public void onClick(int position) {
            if (mMenuListView.isGroupExpanded(position)) {
                if (mExtendListIndex == position) {
                    mExtendListIndex = -1;
                }
                mMenuListView.collapseGroupWithAnimation(position);
            }
            else {
                if (mExtendListIndex != -1) {
                    if (mHandler.hasMessages(MSG_ANIMATION_MENU_CLOSE)) {
                        mHandler.removeMessages(MSG_ANIMATION_MENU_CLOSE);
                    }

                    Message msg = new Message();
                    msg.what = MSG_ANIMATION_MENU_CLOSE;
                    msg.arg1 = mExtendListIndex;
                    mHandler.sendMessageDelayed(msg, 100);
                }

                mMenuListView.expandGroupWithAnimation(position);
                mExtendListIndex = position;
            }
        }
    };

    /**
     * Static so its messages can outlive a single activity instance. Player slides move the main
     * layout's top margin 12 px per message and post the next step with no delay until the margin
     * reaches mPlayerHeight or 0.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 플레이어 영역을 밀어낸다.
                case MSG_ANIMATION_PLAYER_OUT:
                    // Example at mPlayerHeight -168 starting from 0: the margin goes -12, -24 and
                    // so on, reaches -168 on the 14th step, is clamped there, and marks the player
                    // hidden.
                    mMainLayoutMargin -= 12;
                    if (mMainLayoutMargin <= mPlayerHeight) {
                        mIsShowingPlayer = false;
                        mMainLayoutMargin = mPlayerHeight;

                        ViewGroup.MarginLayoutParams mLayoutParmas = (ViewGroup.MarginLayoutParams) mMainLayout.getLayoutParams();
                        mLayoutParmas.topMargin = mMainLayoutMargin;
                        mMainLayout.setLayoutParams(mLayoutParmas);
                    }
                    else {
                        ViewGroup.MarginLayoutParams mLayoutParmas = (ViewGroup.MarginLayoutParams) mMainLayout.getLayoutParams();
                        mLayoutParmas.topMargin = mMainLayoutMargin;
                        mMainLayout.setLayoutParams(mLayoutParmas);

                        mHandler.sendEmptyMessage(MSG_ANIMATION_PLAYER_OUT);
                    }
                    break;

                // 플레이어 영역을 원위치시킨다.
                case MSG_ANIMATION_PLAYER_IN:
                    mMainLayoutMargin += 12;
                    // Mirror of the slide-out: the margin climbs by 12 and clamps to 0, where the
                    // player counts as shown and reposting stops.
                    if (mMainLayoutMargin >= 0) {
                        mIsShowingPlayer = true;

                        mMainLayoutMargin = 0;

                        ViewGroup.MarginLayoutParams mLayoutParmas = (ViewGroup.MarginLayoutParams) mMainLayout.getLayoutParams();
                        mLayoutParmas.topMargin = mMainLayoutMargin;
                        mMainLayout.setLayoutParams(mLayoutParmas);
                    }
                    else {
                        ViewGroup.MarginLayoutParams mLayoutParmas = (ViewGroup.MarginLayoutParams) mMainLayout.getLayoutParams();
                        mLayoutParmas.topMargin = mMainLayoutMargin;
                        mMainLayout.setLayoutParams(mLayoutParmas);

                        mHandler.sendEmptyMessage(MSG_ANIMATION_PLAYER_IN);
                    }
                    break;

                // 이전에 펼친 메뉴를 접는다.
                case MSG_ANIMATION_MENU_CLOSE:
                    // Collapses the group index saved in arg1 when the delayed message was posted,
                    // even if another group was expanded in the meantime.
                    int position = msg.arg1;
                    mMenuListView.collapseGroupWithAnimation(position);
                    break;
            }
        }
    };

    /**
     * Callbacks from the custom action bar for the menu, language, player, search and logo
     * buttons.
     */
    private ActionBarLayout.ActionBarListener mActionBarListener = new ActionBarLayout.ActionBarListener() {
        @Override
        public void onClickMenu() {
            if (mDrawerLayout.isDrawerOpen(mMenuLayout)) {
                mDrawerLayout.closeDrawer(mMenuLayout);
            }
            else {
                mDrawerLayout.openDrawer(mMenuLayout);
            }
        }

        @Override
        public void onClickLanguage() {
            mDialog.show();
        }

        @Override
        public void onClickShowPlayer() {
            // The slide direction follows the current shown state. That state flips only when a
            // slide ends, so a tap in mid-slide sends the same direction again.
            if (mIsShowingPlayer) {
                mHandler.sendEmptyMessage(MSG_ANIMATION_PLAYER_OUT);
            }
            else {
                mHandler.sendEmptyMessage(MSG_ANIMATION_PLAYER_IN);
            }
        }

        @Override
        public void onClickSearch() {
            if (mContentsFragment.isAdded()) {
                // Search is opened by running a JavaScript function in the page loaded in the
                // contents fragment, and only while that fragment is added.
                mContentsFragment.loadURL("javascript:top_interface_open('search_open')");
            }
        }

        @Override
        public void onClickLogo() {
            // Uses the home URL stored by the menu success listener.
            String url = mAppManager.getHomeURL();
            mAppManager.setContentsURL(url);
            if (!mContentsFragment.isAdded()) {
                onCallFragment(mContentsFragment, "contents");
            }
            else {
                mContentsFragment.loadURL(url);
            }
        }
    };

    /**
     * The player reports whether it could start the podcast. On false, a short toast is shown
     * centred on screen.
     */
    @Override
    public void onPlayPodcast(String url) {
        boolean ret = mPlayerLayout.playSong(url);
        if (!ret) {
            Toast toast = Toast.makeText(mContext, "Podcast does not exist!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Live audio starts in every case. The player area slides in only when the caller passes the
     * exact string "on".
     */
    @Override
    public void onPlayListen(String url, String channelName, String channelLogoUrl, String visiblePlayer) {
        mPlayerLayout.playLive(url, channelName, channelLogoUrl, true);

        if (visiblePlayer.equals("on")) {
            mHandler.sendEmptyMessage(MSG_ANIMATION_PLAYER_IN);
        }
    }

    /**
     * When enabled, the player pauses and the empty overlay plus the action bar's empty state are
     * turned on. When disabled, both are turned off and the player's media is reset.
     */
    @Override
    public void onSetEmptypLayout(boolean enable) {
        if (enable) {
            mPlayerLayout.onPause();
            mEmptyLayout.setVisibility(View.VISIBLE);
            ActionBarLayout.setEmptyLayout(true);
        }
        else {
            mEmptyLayout.setVisibility(View.GONE);
            ActionBarLayout.setEmptyLayout(false);
            mPlayerLayout.reSetOvenMedia();
        }
    }

    /**
     * Numbered events from the app manager. Unlisted ids are ignored. Event 36 hides the loading
     * popup before checking the network.
     */
    @Override
    public void onEvent(int eventId) {
        switch (eventId) {
            // 프로그레스바 보이기
            case 11:
                showLoading();
                break;

            // 프로그레스바 숨기기
            case 12:
                stopLoading();
                break;

            // 팟캐스트 재생 중지
            case 21:
                mPlayerLayout.onPause();
                break;

            // WiFi가 아니면 라이브 재생 중지
            case 22:
                // Looks only at the Wi-Fi network's connected state. Any other connection type
                // stops live playback.
                ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (!wifi.isConnected()) {
                	mPlayerLayout.onLiveStop();
                }
                break;

            // Settings 오픈
            case 31:
                if (!mSettingFragment.isAdded()) {
                    onCallFragment(mSettingFragment, "setting");
                }
                break;

            // Downloads 오픈
            case 32:
                if (!mDownloadFragment.isAdded()) {
                    onCallFragment(mDownloadFragment, "download");
                }
                break;

            // 팟캐스트 재생 정보 전송
            case 33:
                // The download fragment receives whether local playback is running.
                boolean isPlaying = mPlayerLayout.isLocalPlaying();
                mDownloadFragment.setPlayingInfo(isPlaying);
                break;

            // 팟캐스트 목록 갱신
            case 34:
                // Reloads the player's podcast list and calls the podcast fragment's onPause
                // directly.
                mPlayerLayout.reloadPodcastList();
                mPodcastFragment.onPause();
                break;

            // 네트워크 상태 변화 알림
            case 35:
                onNotifyNetworkChange();
                break;

            // 네트워크 상태 확인
            case 36:
                stopLoading();
                onNotifyNetworkCheck();
                break;
        }
    }

    /**
     * 네트워크 연결 상태 변화 알림
     */
    private void onNotifyNetworkChange() {
        // Reacts to a network change only while live audio plays. Setting 1 stops playback and
        // asks to allow mobile data, 3 stops it and offers Settings, and 4 stops it and reports no
        // network. Other values do nothing.
        int networkSetting = mAppManager.getNetworkSettingValue();

        // 라이브를 재생할 때에만 에러처리
        if (!mPlayerLayout.isLivePlaying()) {
            return;
        }

        // Enable 3G(warn)을 선택한 상태
        if (networkSetting == 1) {
        	// Playback stops before the question appears. The dialog listener records agreement to
        	// mobile data and resumes through onPlay.
        	mPlayerLayout.onLiveStop();
            PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_notification_use_3g, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // User를 3G Agree로 설정
                    mAppManager.agreeUsing3G();
                    mPlayerLayout.onPlay();
                }
            });
        }

        // disable 3G selected
        else if (networkSetting == 3) {
            mPlayerLayout.onLiveStop();
            PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_disable_3g, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Settings Open
                    if (!mSettingFragment.isAdded()) {
                        onCallFragment(mSettingFragment, "setting");
                    }
                }
            });
        }

        // network is not working
        else if (networkSetting == 4) {
        	mPlayerLayout.onLiveStop();
            PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_network_is_not_working);
        }
    }

    /**
     * Same mapping of setting values as onNotifyNetworkChange, but it runs whether or not live
     * audio plays and stops nothing. Agreeing starts live playback through onLivePlay.
     */
    private void onNotifyNetworkCheck() {
        int networkSetting = mAppManager.getNetworkSettingValue();

        // Enable 3G(warn)을 선택한 상태
        if (networkSetting == 1) {
            PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_notification_use_3g, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // User를 3G Agree로 설정
                    mAppManager.agreeUsing3G();
                    mPlayerLayout.onLivePlay();
                }
            });
        }

        // disable 3G selected
        else if (networkSetting == 3) {
            PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_disable_3g, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Settings Open
                    if (!mSettingFragment.isAdded()) {
                        onCallFragment(mSettingFragment, "setting");
                    }
                }
            });
        }

        // network is not working
        else if (networkSetting == 4) {
            PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_network_is_not_working);
        }
    }

    /**
     * ProgressBar 보이기
     */
    private void showLoading() {
        // mLoading is set before the UI work is posted, so a second call before the runnable runs
        // still returns early. runOnUiThread lets this run from threads other than the main one.
        if (mLoading) {
            return;
        }
        mLoading = true;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupManager.getInstance().showLoding(mContext);
            }
        });
    }

    /**
     * ProgressBar 숨기기
     */
    private void stopLoading() {
        // Returns when no popup is tracked, so an error or event 12 without a prior show dismisses
        // nothing.
        if (!mLoading) {
            return;
        }
        mLoading = false;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupManager.getInstance().dismissLoading();
            }
        });
    }

    /**
     * Public entry point for loading a URL: it records the URL with the app manager, then either
     * pushes the contents fragment or loads the URL in the one already shown.
     */
    public void loadContentsURL(String url) {
        mAppManager.setContentsURL(url);

        if(!mContentsFragment.isAdded()){
            onCallFragment(mContentsFragment, "contents");
        }
        else {
            mContentsFragment.loadURL(url);
        }
    }


    /**
     * Each bottom button acts on the contents fragment's web view, and only while that fragment is
     * added.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeBtn:
                if(mContentsFragment.isAdded()) {
                    mContentsFragment.loadURL(mAppManager.getHomeURL());
                }
                break;
            case R.id.forwardBtn:
                if(mContentsFragment.isAdded()) {
                    mContentsFragment.getWebView().goForward();
                }
                break;
            case R.id.backBtn:
                if(mContentsFragment.isAdded()) {
                    mContentsFragment.getWebView().goBack();
                }
                break;
            case R.id.refreshBtn:
                if(mContentsFragment.isAdded()) {
                    mContentsFragment.getWebView().reload();
                }
                break;
            case R.id.shareBtn:
                if(mContentsFragment.isAdded()) {
                    // The share popup gets the page's scrap info and a click listener, both from
                    // the contents fragment.
                    PopupManager.getInstance().showShare(mContext, mContentsFragment.getScrapInfo(), mContentsFragment.getOnClickListener());
                }
                break;
        }
    }




    /**
     * Singleton that slides the action-bar Toolbar up by a negative top margin, one pixel per
     * timer tick. Hiding ticks every 1 ms and showing every 2 ms, so hiding is faster. hideAmount
     * stays within 0..hideAmountMax. Starting one direction cancels the other's timer, and margin
     * changes are posted to the UI thread.
     */
    private static class ToolBarHider {
        static ToolBarHider instance = null;
        Context mContext;
        Toolbar mToolBar;
        boolean initialized = false;
        int hideAmount = 0;
        int hideAmountMax = 0;
        Timer timerHide = null;
        Timer timerShow = null;

        public static ToolBarHider getInstance() {
            if (instance == null) {
                instance = new ToolBarHider();
            }
            return instance;
        }

        public void init(Context context, Toolbar toolbar) {
            mContext = context;
            mToolBar = toolbar;
            // The Toolbar's height at init time is the hide limit. If it hasn't been laid out, the
            // height is 0 and hide stops on its first tick.
            hideAmountMax = toolbar.getHeight();
            initialized = true;
        }

        public boolean show() {
            if (initialized == false) {
                return false;
            }
            // A show already running makes later calls return false, so repeated move events don't
            // stack timers.
            if (timerShow != null) {
                return false;
            }
            if (timerHide != null) {
                timerHide.cancel();
                timerHide.purge();
                timerHide = null;
            }
            timerShow = new Timer();
            timerShow.schedule(new TimerTask() {
                @Override
                public void run() {
                    // At 0 the toolbar is fully back. Each other tick posts a margin of
                    // -hideAmount and steps one pixel down, so a 56 px offset takes at least 56
                    // ticks, about 112 ms.
                    if (hideAmount == 0) {
                        timerShow.cancel();
                        timerShow.purge();
                        timerShow = null;
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FrameLayout.LayoutParams toolBarLayoutParams = (FrameLayout.LayoutParams) mToolBar.getLayoutParams();
                                    toolBarLayoutParams.topMargin = -hideAmount;
                                    mToolBar.setLayoutParams(toolBarLayoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        hideAmount--;
                    }
                }
            }, 0, 2);
            return true;
        }

        public boolean hide() {
            if (initialized == false) {
                return false;
            }
            if (timerHide != null) {
                return false;
            }
            if (timerShow != null) {
                timerShow.cancel();
                timerShow.purge();
                timerShow = null;
            }
            timerHide = new Timer();
            timerHide.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stops once the offset reaches the toolbar height. Until then each tick pulls
                    // the toolbar up one more pixel.
                    if (hideAmount >= hideAmountMax) {
                        timerHide.cancel();
                        timerHide.purge();
                        timerHide = null;
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FrameLayout.LayoutParams toolBarLayoutParams = (FrameLayout.LayoutParams) mToolBar.getLayoutParams();
                                    toolBarLayoutParams.topMargin = -hideAmount;
                                    mToolBar.setLayoutParams(toolBarLayoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        hideAmount++;
                    }
                }
            }, 0, 1);
            return true;
        }
    }

    /**
     * Singleton like ToolBarHider, but for the bottom menu bar. When given a web view, it changes
     * the web view's bottom margin and moves the bar with a translation. With a null web view, as
     * dispatchTouchEvent passes it, it pushes the bar down through a negative bottom margin.
     */
    public static class WebViewMenuBarHider {
        static WebViewMenuBarHider instance = null;
        Context mContext;
        WebView mWebView;
        RelativeLayout mMenuBarLayout;

        boolean initialized = false;
        int hideAmount = 0;
        int hideAmountMax = 0;
        Timer timerHide = null;
        Timer timerShow = null;


        public static WebViewMenuBarHider getInstance() {
            if (instance == null) {
                instance = new WebViewMenuBarHider();
            }
            return instance;
        }

        /**
         * Private so instances come only from getInstance.
         */
        private WebViewMenuBarHider() {

        }

        public void init(Context context, WebView webView, RelativeLayout menuBarLayout) {
            mContext = context;
            mWebView = webView;
            mMenuBarLayout = menuBarLayout;
            // The bar's current height is the hide limit.
            hideAmountMax = mMenuBarLayout.getHeight();
            initialized = true;
        }

        public boolean show() {
            if (initialized == false) {
                return false;
            }
            if (timerShow != null) {
                return false;
            }
            if (timerHide != null) {
                timerHide.cancel();
                timerHide.purge();
                timerHide = null;
            }
            timerShow = new Timer();
            timerShow.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (hideAmount == 0) {
                        timerShow.cancel();
                        timerShow.purge();
                        timerShow = null;
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                                    // The web view's bottom margin and the bar's offset always add
                                    // up to the bar height. With height 50 and hideAmount 20, the
                                    // margin is 30 and the bar sits 20 px lower.
                                    mLayoutParams.bottomMargin = hideAmountMax - hideAmount;
                                    try {
                                        mWebView.setLayoutParams(mLayoutParams);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    mMenuBarLayout.setTranslationY(hideAmount);
                                } else {
                                    try {
                                        FrameLayout.LayoutParams menuBarLayoutParams = (FrameLayout.LayoutParams) mMenuBarLayout.getLayoutParams();
                                        // A negative bottom margin of hideAmount pushes the bar
                                        // below its container's edge one pixel at a time.
                                        menuBarLayoutParams.bottomMargin = -hideAmount;
                                        mMenuBarLayout.setLayoutParams(menuBarLayoutParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        hideAmount--;
                    }
                }
            }, 0, 2);
            return true;
        }

        public boolean hide() {
            if (initialized == false) {
                return false;
            }
            if (timerHide != null) {
                return false;
            }
            if (timerShow != null) {
                timerShow.cancel();
                timerShow.purge();
                timerShow = null;
            }
            timerHide = new Timer();
            timerHide.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (hideAmount >= hideAmountMax) {
                        timerHide.cancel();
                        timerHide.purge();
                        timerHide = null;
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                                    mLayoutParams.bottomMargin = hideAmountMax - hideAmount;
                                    try {
                                        mWebView.setLayoutParams(mLayoutParams);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    mMenuBarLayout.setTranslationY(hideAmount);
                                } else {
                                    try {
                                        FrameLayout.LayoutParams menuBarLayoutParams = (FrameLayout.LayoutParams) mMenuBarLayout.getLayoutParams();
                                        menuBarLayoutParams.bottomMargin = -hideAmount;
                                        mMenuBarLayout.setLayoutParams(menuBarLayoutParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        hideAmount++;
                    }
                }
            }, 0, 1);
            return true;
        }
    }

    /**
     * lastY is the raw Y recorded at the touch-down or at the last show/hide trigger. y is the
     * latest raw Y during a move.
     */
    float lastY = 0;
    float y = 0;

    /**
     * Fetched through the hiders' getInstance methods, so every instance of this activity shares
     * the same two hiders.
     */
    ToolBarHider tbhider = ToolBarHider.getInstance();
    WebViewMenuBarHider mbhider = WebViewMenuBarHider.getInstance();
    /**
     * Records whether the current gesture began inside the web view. Moves are ignored unless it
     * did.
     */
    boolean webviewHit = false;

    /**
     * Watches every touch before child views see it, but only while the drawer is closed and the
     * contents fragment is added. It always passes the event on, so the web view still scrolls
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 메뉴가 열려 있으면 처리하지 않는다.
        if (!mDrawerLayout.isDrawerOpen(mMenuLayout) && mContentsFragment.isAdded()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The hit test uses screen coordinates so it works wherever the web view sits
                    // in the layout.
                    webviewHit = isWithinBounds(mContentsFragment.getWebView(), ev);
                    if (!webviewHit) {
                        break;
                    }
                    lastY = ev.getRawY();

                    // Both hiders are re-initialised on each touch-down, so their limits follow
                    // the bars' current heights. The bar hider gets no web view, so it moves the
                    // bar by its own margin.
                    mbhider.init(mContext, null, mMenuBarLayout);
                    tbhider.init(this, (Toolbar) getSupportActionBar().getCustomView().getParent());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!webviewHit) {
                        break;
                    }
                    y = ev.getRawY();
                    // A 10 px dead zone: dragging down past it shows both bars, and dragging up
                    // past it hides them. For example, from lastY 500 a move to 489 hides them and
                    // resets lastY to 489.
                    if (y  > lastY + 10) {
                        mbhider.show();
                        tbhider.show();
                        lastY = y;
                    }
                    if (y  < lastY - 10) {
                        mbhider.hide();
                        tbhider.hide();
                        lastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!webviewHit) {
                        break;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the rounded raw touch point with the view's on-screen rectangle, edges included.
     * For a view at (0, 200) sized 1080x1500, Y 1700 is inside and Y 1701 is outside.
     */
    private boolean isWithinBounds(View v, MotionEvent ev) {
        int transX = Math.round(ev.getRawX());
        int transY = Math.round(ev.getRawY());
        int[] ltwh = {0, 0, 0, 0};

        v.getLocationOnScreen(ltwh);

        ltwh[2] = v.getWidth();
        ltwh[3] = v.getHeight();

        if (transX >= ltwh[0] && transX <= ltwh[0] + ltwh[2] && transY >= ltwh[1] && transY <= ltwh[1] + ltwh[3])
            return true;
        return false;
    }
}
