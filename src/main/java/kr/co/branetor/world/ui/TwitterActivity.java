/*
 * Loads a web sign-in page given in the "URL" extra and waits for a redirect to the app's callback
 * address. When a navigation URL contains that address, its oauth_verifier query value is put into
 * the starting intent, which is returned with RESULT_OK before the activity closes.
 */
package kr.co.branetor.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.branetor.world.R;

public class TwitterActivity extends Activity {

    private Intent mIntent;
    SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        mIntent = getIntent();
        String oauthUrl = (String)mIntent.getExtras().get("URL");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("http://m.portal.example")) {
                    Uri uri = Uri.parse(url);
                    String verifier = uri.getQueryParameter("oauth_verifier");
                    mIntent.putExtra("oauth_verifier", verifier);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    return true;
                }

                // Any other URL returns false, so the WebView loads it itself.
                return false;
            }
        });

        webView.loadUrl(oauthUrl);
    }
}
