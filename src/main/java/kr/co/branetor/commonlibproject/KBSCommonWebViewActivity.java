package kr.co.branetor.commonlibproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page given as the extra "url". A link chosen on that page is not followed here: it is
 * left in INWEB_URL and the activity closes, so MainFragmentActivity loads it on resume.
 */
public class KBSCommonWebViewActivity extends Activity {

    public static String INWEB_URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kbscommon_notice_web);

        final TextView title = (TextView) findViewById(R.id.title);
        final View progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                INWEB_URL = url;
                finish();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                title.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
