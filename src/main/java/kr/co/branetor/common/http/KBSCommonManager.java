package kr.co.branetor.common.http;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app config (a JSON object) once, off the main thread, and answers the listener on
 * the main thread with exactly one of onInitSuccess or onInitFailed. A 4xx answer also calls
 * onBadRequest first. After commonCancel nothing is answered.
 *
 * Config keys: admin_email, app_update_url, intro_popup_url (an object: language code to
 * address), last_version_code, last_version_date, intro_image_url, intro_update, intro_time (a
 * number, seconds), url_streaming, url_audio_playlist, url_audio_playlist_listen,
 * url_podcast_category, url_mobile_all_menu, url_listen_special, url_listen_again, url_schedule,
 * url_player_popup, url_icon_onair_channel, url_icon_onair_listen_again, url_icon_onair_favorite,
 * update_icon_onair_channel, update_icon_onair_listen_again, update_icon_onair_favorite.
 * A missing key gives "" (intro_update gives null, intro_time 0).
 */
public class KBSCommonManager {

    public interface KbsCommon_OnInitListener {
        void onInitSuccess();

        void onInitFailed(String errMsg);

        void onBadRequest();
    }

    private static final int TIMEOUT = 5000;

    private Activity mActivity;
    private volatile boolean mCanceled = false;
    private JSONObject mConfig = new JSONObject();

    public KBSCommonManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Sends device, app version, app id, app name and site id as query parameters of url.
     */
    public void kbsCommonAsync(final String url, String device, String appVersion, String appId, String appName,
                               String siteId, final KbsCommon_OnInitListener listener) {
        final String requestUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("device", device)
                .appendQueryParameter("app_ver", appVersion)
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("app_name", appName)
                .appendQueryParameter("site_id", siteId)
                .build().toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String error = null;
                JSONObject config = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        config = new JSONObject(read(conn.getInputStream()));
                    } else {
                        error = "HTTP " + code;
                    }
                } catch (Exception e) {
                    error = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                final int resultCode = code;
                final String resultError = error;
                final JSONObject resultConfig = config;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCanceled) {
                            return;
                        }
                        if (resultConfig != null) {
                            mConfig = resultConfig;
                            listener.onInitSuccess();
                        } else {
                            if (resultCode >= 400 && resultCode < 500) {
                                listener.onBadRequest();
                            }
                            listener.onInitFailed(resultError);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Drops the answer of a fetch still running.
     */
    public void commonCancel() {
        mCanceled = true;
    }

    /**
     * Nothing is held while the activity is away: the answer is given when it comes.
     */
    public void commonResume() {
    }

    private String get(String key) {
        return mConfig.optString(key, "");
    }

    public String getAdmin_email() {
        return get("admin_email");
    }

    public String getApp_update_url() {
        return get("app_update_url");
    }

    public String getIntro_popup_url(String language) {
        JSONObject urls = mConfig.optJSONObject("intro_popup_url");
        return urls == null ? "" : urls.optString(language, "");
    }

    public String getLast_version_code() {
        return get("last_version_code");
    }

    public String getLast_version_date() {
        return get("last_version_date");
    }

    public String getIntro_image_url() {
        return get("intro_image_url");
    }

    /**
     * Null when the config names no intro date, so no intro image is fetched.
     */
    public String getIntro_update() {
        return mConfig.optString("intro_update", null);
    }

    public int getIntro_time() {
        return mConfig.optInt("intro_time", 0);
    }

    public String getUrlStreaming() {
        return get("url_streaming");
    }

    public String getUrlAudioPlayList() {
        return get("url_audio_playlist");
    }

    public String getUrlAudioPlayListListen() {
        return get("url_audio_playlist_listen");
    }

    public String getUrlPodcastCategory() {
        return get("url_podcast_category");
    }

    public String getUrlMobileAllMenu() {
        return get("url_mobile_all_menu");
    }

    public String getUrlListenSpecial() {
        return get("url_listen_special");
    }

    public String getUrlListenAgain() {
        return get("url_listen_again");
    }

    public String getUrlSchedule() {
        return get("url_schedule");
    }

    public String getUrlPlayerPopup() {
        return get("url_player_popup");
    }

    public String getUrlIconOnairChannel() {
        return get("url_icon_onair_channel");
    }

    public String getUrlIconOnairListenAgain() {
        return get("url_icon_onair_listen_again");
    }

    public String getUrlIconOnairFavorite() {
        return get("url_icon_onair_favorite");
    }

    public String getUpdateIconOnairChannel() {
        return get("update_icon_onair_channel");
    }

    public String getUpdateIconOnairListenAgain() {
        return get("update_icon_onair_listen_again");
    }

    public String getUpdateIconOnairFavorite() {
        return get("update_icon_onair_favorite");
    }
}
