/*
 * Shows a web page in a WebView under a title bar, taking both the title and the address from the
 * launching intent's Title and Url extras. onCreate reads the extras before initWebView, so both
 * are set before the view loads. A progress indicator shows from the start of loading until the
 * page finishes.
 */
package com.quavolio.unicor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.unicor.R;

public class WebViewActivity extends BaseBarColorActivity {
    private ImageButton backButton;
    private TextView titleView;
    private String title;
    private WebView webView;
    private String url;

    /**
     * Back taps within 1000 ms of the last accepted one are ignored.
     */
    private long lastClickTime = 0;
    View.OnClickListener backClickListener = v -> {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

        lastClickTime = SystemClock.elapsedRealtime();
        if (v.getId() == R.id.top_menu_left_button) {
            finish();
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initWebView() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        titleView = findViewById(R.id.top_menu_title);
        titleView.setText(title);

        // Progress is shown before loadUrl and hidden in onPageFinished, covering the whole load.
        showProgress();
        webView = findViewById(R.id.forget_password_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network rather than reuse cached content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // getStringExtra returns null for a missing extra.
        title = getIntent().getStringExtra("Title");
        url = getIntent().getStringExtra("Url");

        initWebView();
    }
}
