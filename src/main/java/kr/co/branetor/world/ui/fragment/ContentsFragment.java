/*
 * Shows web content in a WebView and links the page's JavaScript to native features through a
 * bridge object named App. The URL to load is taken from the app manager once and then cleared
 * there. After that, the WebView state saved in onPause is what comes back when the view is
 * rebuilt. Each finished page load resets mScrapInfo and runs the page's pageInfo() script, which
 * calls sendPageInfo to fill it again. The share popup and mOnClickListener read mScrapInfo for
 * copy, SNS, save, email and Facebook actions. The bridge can also start audio, HLS video gated by
 * the network setting, or an external browser.
 */
package kr.co.branetor.world.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.R;
import kr.co.branetor.world.base.BaseFragment;
import kr.co.branetor.world.data.model.DataConst;
import kr.co.branetor.world.data.model.ScrapInfo;
import kr.co.branetor.world.ui.MainFragmentActivity;
import kr.co.branetor.world.ui.VideoPlayerActivity;
import kr.co.branetor.world.ui.layout.ActionBarLayout;
import kr.co.branetor.world.ui.popup.PopupManager;
import kr.co.branetor.world.utils.LogUtils;
import kr.co.branetor.world.utils.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentsFragment extends BaseFragment implements DataConst, View.OnClickListener {

	private final String TAG = "ContentsFragment";

	private WebView mWebView;
	/**
	 * URL read from the app manager when the view is created; empty or null means nothing is
	 * loaded explicitly.
	 */
	private String mUrl;

	private SharedPreferences mPreferences;
	/**
	 * Holds WebView state captured in onPause, so a later onCreateView on this same fragment
	 * instance can restore the page history.
	 */
	private Bundle mWebViewBundle;

	/**
	 * Title, URL, image URL and date of the current page. It is replaced on every page finish and
	 * filled by sendPageInfo, and every share action reads it.
	 */
	private ScrapInfo mScrapInfo = new ScrapInfo();
	private View.OnClickListener mOnClickListener;

	public static ContentsFragment newInstance() {
		return new ContentsFragment();
	}

	public int getShownIndex() {
		// Needs arguments to have been set on the fragment; when the key is absent the index falls
		// back to 0.
		return getArguments().getInt("index", 0);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_contents, container, false);

		mContext = mLayout.getContext();

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActionBarLayout.setStatus(0);

		mUrl = mAppManager.getContentsURL();

		mWebView = (WebView) mLayout.findViewById(R.id.webview);

		// 4.4이상 디버깅 가능하게.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging is turned on only on API 19 or later and only when the application
			// is built debuggable.
			if (0 != (mWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		mWebView.setBackgroundColor(Color.TRANSPARENT);
		String userAgent = mWebView.getSettings().getUserAgentString();
		// Pages receive the default agent string followed by this app id token.
		userAgent += " AppId/kr.co.branetor.world ";
		mWebView.getSettings().setUserAgentString(userAgent);
		// Every load goes to the network instead of being served from the WebView cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				completeLoading();
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("rtsp://")) {
					Uri videoUri = Uri.parse(url);

					Intent mediaIntent = new Intent();
					mediaIntent.setAction(Intent.ACTION_VIEW);
					// Guessed from the file name, so the type may be null when the extension is
					// unknown. The intent is then matched by its URI only.
					String type = URLConnection.guessContentTypeFromName(videoUri.toString());
					mediaIntent.setDataAndType(videoUri, type);
					try {
						startActivity(mediaIntent);
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(mContext, "No media player installed.", Toast.LENGTH_LONG).show();
					}
					return true;

				}
				// Other URLs show the loading popup and return false, so the WebView loads them
				// itself. onPageFinished then calls completeLoading, which dismisses the popup.
				PopupManager.getInstance().showLoding(BaseFragment.mContext);
				return false;
			}
		});

		// State is restored before the URL check. When mUrl was already consumed, the restored
		// history is shown; a non-empty mUrl loads on top of it.
		if (mWebViewBundle != null) {
			mWebView.restoreState(mWebViewBundle);
		}

		if (mUrl != null && !mUrl.equals("")) {
			mWebView.loadUrl(mUrl);
			// Clearing the stored URL makes a later view creation restore the saved state instead
			// of reloading this URL.
			mAppManager.setContentsURL("");
		}

		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new ADWebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The name App is what the injected script in completeLoading calls as window.App.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "App");

		// The popup stays up until completeLoading dismisses it after the first page finishes.
		PopupManager.getInstance().showLoding(mContext);
		return mLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public Bundle getBundle() {
		return mWebViewBundle;
	}

	@Override
	public void onPause() {
		super.onPause();

		// A fresh bundle on every pause replaces the previously saved state.
		mWebViewBundle = new Bundle();
		mWebView.saveState(mWebViewBundle);
	}

	public void completeLoading() {
		// Runs on the main activity's UI thread because this method is also reached from the
		// JavaScript bridge, which is not called on the UI thread.
		KBSWorldApp.mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					// Resetting first means a page that defines no pageInfo leaves empty share
					// data instead of the previous page's data.
					mScrapInfo = new ScrapInfo();

					// The cast requires the host activity to be a MainFragmentActivity.
					if (getActivity() != null) {
						((MainFragmentActivity) getActivity()).checkDisableBtn(mWebView);
					}

					if (mWebView != null)
						mWebView.loadUrl("javascript:if (typeof(pageInfo) != 'undefined') window.App.sendPageInfo(pageInfo())");
					PopupManager.getInstance().dismissLoading();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void loadURL(String url) {
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {

		// The navigation buttons act on the WebView. Share opens the popup with the current page
		// info and the share listener below.
		switch (v.getId()) {
		case R.id.backBtn:
			mWebView.goBack();
			break;
		case R.id.forwardBtn:
			mWebView.goForward();
			break;
		case R.id.homeBtn:
			loadURL(mAppManager.getHomeURL());
			break;
		case R.id.refreshBtn:
			mWebView.reload();
			break;
		case R.id.shareBtn:
			PopupManager.getInstance().showShare(mContext, mScrapInfo, mOnClickListener);
			break;
		}
	}

	public ScrapInfo getScrapInfo() {
		return mScrapInfo;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	{
		// The instance initializer runs at construction, so the listener exists before any view or
		// popup uses it.
		mOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.copylinkBtn:
					// 링크 복사.
					PopupManager.getInstance().showDefaultQuestion(BaseFragment.mContext, R.string.share_copy,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Before API 11 only the text clipboard exists; newer versions
									// put the link in as plain-text ClipData.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
										android.text.ClipboardManager clipboard;
										clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

										clipboard.setText(mScrapInfo.mURL);
									} else {
										android.content.ClipboardManager clipboard;
										clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip;
										clip = ClipData.newPlainText("Copied Text", mScrapInfo.mURL);
										clipboard.setPrimaryClip(clip);
									}

									PopupManager.getInstance().showDefaultAlert(BaseFragment.mContext, R.string.share_copy_success);
								}
							});

					break;
				case R.id.snsBtn:
					// SNS 공유.
					Intent intent = ShareCompat.IntentBuilder.from((Activity) mContext).setType("text/plain").setSubject(mScrapInfo.mTitle)
							.setText(mScrapInfo.mURL).getIntent();

					// Starts the chooser only if some app handles plain-text sharing. The popup is
					// dismissed only in that case.
					if (intent.resolveActivity(mContext.getPackageManager()) != null) {
						startActivity(Intent.createChooser(intent, "Choose an app from..."));

						PopupManager.getInstance().dismiss();
					} else
						Toast.makeText(mContext, "No compatible app installed.", Toast.LENGTH_LONG).show();

					break;
				case R.id.savedcontentsBtn:
					// 보관함 저장.
					PopupManager.getInstance().showDefaultQuestion(BaseFragment.mContext, R.string.share_save,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Runs after the user confirms and stores the current page
									// info through the app manager.
									KBSWorldApp.getAppManager().insertScrapInfo(BaseFragment.mContext, mScrapInfo);

									PopupManager.getInstance().showDefaultAlert(BaseFragment.mContext, R.string.share_save_success);
								}
							});
					break;
				case R.id.facebookBtn:
					writeToFacebook();
					break;
				case R.id.emailBtn:
					Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
					// The message/rfc822 type limits the chooser to apps that accept email
					// messages.
					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_SUBJECT, mScrapInfo.mTitle);
					email.putExtra(Intent.EXTRA_TEXT, mScrapInfo.mURL);
					try {
						mContext.startActivity(Intent.createChooser(email, "Choose an email client from..."));
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(mContext, "No email client installed.", Toast.LENGTH_LONG).show();
					}

					// Dismissed whether or not an email client was found.
					PopupManager.getInstance().dismiss();
					break;
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			String verifier = (String) intent.getExtras().get("oauth_verifier");
		}
	}

	private void publishFeedDialog() {
		Bundle params = new Bundle();

		// Default caption used if the URL below cannot be parsed; otherwise it is replaced by that
		// URL's host.
		String strDomain = "portal.example";
		try {

			URL urlobj = new URL("http://m.portal.example");

			strDomain = urlobj.getHost();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		params.putString("name", mScrapInfo.mTitle);
		params.putString("caption", strDomain);
		params.putString("description", "");
		params.putString("link", mScrapInfo.mURL);

		LogUtils.d(TAG, "mScrapInfo.mImageURL = " + mScrapInfo.mImageURL);
		// The picture is left out when the image URL equals the fixed image path with nothing
		// after its final slash.
		if (!mScrapInfo.mImageURL.equals("http://img.portal.example/src/images//")) {
			params.putString("picture", mScrapInfo.mImageURL);
		}
	}

	public ImageLoader.ImageListener getFacebookImageListener() {
		return new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.showToast(BaseFragment.mContext, error.getMessage());
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Immediate callbacks, delivered while the request is still being set up, are
				// ignored. Only the later delivery passes the bitmap, or null, to postPhoto.
				if (!isImmediate) {
					if (response.getBitmap() != null) {
						postPhoto(response.getBitmap());
					} else {
						postPhoto(null);
					}
				}
			}
		};
	}

	private void postPhoto(Bitmap bitmap) {
		PopupManager.getInstance().dismiss();
	}

	private void playHLSLVideo(final String url) {
		int netWorkVal = mAppManager.getNetworkSettingValue();

		// Settings 0 and 2 play at once. Setting 3 shows the network_disable_3g question, whose
		// confirm sends event 31. Setting 1 asks the user to agree to 3G and plays after
		// agreement. Any other value shows the network error alert.
		if (netWorkVal == 0 || netWorkVal == 2) {
			// The playing flag is set before the player activity is started, in both paths that
			// start it.
			mAppManager.setHLSVideoPlaying(true);
			Intent intent = new Intent(mContext, VideoPlayerActivity.class);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} else if (netWorkVal == 3) {
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_disable_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.sendEvent(31);
				}
			});
		} else if (netWorkVal == 1) {
			PopupManager.getInstance().showDefaultQuestion(mContext, R.string.network_notification_use_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAppManager.agreeUsing3G();
					mAppManager.setHLSVideoPlaying(true);
					Intent intent = new Intent(mContext, VideoPlayerActivity.class);
					intent.setData(Uri.parse(url));
					startActivity(intent);

				}
			});
		} else {
			PopupManager.getInstance().showDefaultAlert(mContext, R.string.error_network_is_not_working);
		}
	}

	/**
	 * Confirms every JavaScript alert at once and returns true, so no dialog appears and the page
	 * script continues.
	 */
	final class ADWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {

			result.confirm();

			return true;
		}

	}

	/**
	 * Exposed to pages as window.App. Its methods run on a WebView background thread, which is why
	 * UI work is posted with runOnUiThread.
	 */
	public class JavaScriptInterface {

		JavaScriptInterface() {

		}

		@JavascriptInterface
		public void completeLoading() {
			ContentsFragment.this.completeLoading();
		}

		@JavascriptInterface
		public void sendPageInfo(String pageInfo) throws JSONException {
			// 페이지 정보
			JSONObject pageInfoJson = new JSONObject(pageInfo);

			// The new object replaces the old one before the fields are read. If a key is missing,
			// getString throws after the replacement and leaves it partly filled.
			mScrapInfo = new ScrapInfo();
			mScrapInfo.mTitle = Utilities.parsingJsonToNormal(pageInfoJson.getString("title"));
			mScrapInfo.mURL = Utilities.parsingJsonToNormal(pageInfoJson.getString("url"));
			mScrapInfo.mImageURL = Utilities.parsingJsonToNormal(pageInfoJson.getString("imageUrl"));
			mScrapInfo.mDate = Utilities.parsingJsonToNormal(pageInfoJson.getString("broad_date"));

			// The page info is kept even when shared is false, but only a true value enables the
			// share button on the UI thread.
			if (!pageInfoJson.getBoolean("shared"))
				return;

			KBSWorldApp.mMainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (getActivity() != null)
						((MainFragmentActivity) getActivity()).enableShare();
				}
			});

		}

		@JavascriptInterface
		public void listen(final String category, final String url, final String title, final String type) {

			KBSWorldApp.mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						// Category, URL and title come URL-encoded and are decoded as UTF-8; type
						// is passed through unchanged.
						String strCategory = URLDecoder.decode(category, "UTF-8");
						String strUrl = URLDecoder.decode(url, "UTF-8");
						String strTitle = URLDecoder.decode(title, "UTF-8");
						String strType = type;

						mAppManager.playListen(strCategory, strUrl, strTitle, strType);

					} catch (UnsupportedEncodingException e) {

						PopupManager.getInstance().showDefaultAlert(BaseFragment.mContext, R.string.error_communicate_server);
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void playHLS(final String category, final String url) {

			// Returns if the fragment is no longer attached, because there is no activity to post
			// to.
			if (getActivity() == null) {
				return;
			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						final String strUrl = URLDecoder.decode(url, "UTF-8");

						playHLSLVideo(strUrl);
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
				}
			});

		}

		@JavascriptInterface
		public void callBrowser(final String url) {

			if (getActivity() == null) {
				return;
			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						String strUrl = URLDecoder.decode(url, "UTF-8");

						if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
							strUrl = "http://" + strUrl;
						}

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUrl));

						startActivity(intent);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected. A null
	 * NetworkInfo counts as not connected.
	 */
	private boolean enableNetwork() {

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isConnected = false;
		if (mobile != null && mobile.isConnected())
			isConnected = true;

		boolean isWifiConnected = false;
		if (wifi != null && wifi.isConnected())
			isWifiConnected = true;

		if (isConnected || isWifiConnected)
			return true;
		else
			return false;
	}

	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private void facebookLogin() {
	}

	private void loginFacebook() {
	}

	private void writeToFacebook() {
	}
}
