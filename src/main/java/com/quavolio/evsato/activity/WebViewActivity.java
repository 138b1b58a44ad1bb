/*
 * Shows a web page in an in-app WebView, with the URL and the header title taken from the "Url"
 * and "Title" intent extras. A loading indicator is shown before the page loads and dismissed in
 * onPageFinished. The back button closes the screen, with a 1000 ms debounce.
 */
package com.quavolio.evsato.activity;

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

public class WebViewActivity extends StatusBarPermissionActivity
{
    private ImageButton backButton;
    private TextView titleView;
    private WebView webView;

    private String url;
    private String title;

    /**
     * Taps less than 1000 ms after the last accepted one are ignored, so a double tap cannot
     * finish the activity twice.
     */
    private long lastClickTime = 0;


    View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //$debounce
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            //$debounce

            if(v.getId() == R.id.top_menu_left_button)
            {
                finish();
            }
        }
    };

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private void initWebView()
    {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);
        titleView = findViewById(R.id.top_menu_title);
        titleView.setText(title);

        showLoading();

        webView = findViewById(R.id.forget_password_webview);
        // No cache is used, so every opening fetches the page again from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        // Scripts may open windows, and multiple windows are supported. Pop-up requests are handed
        // to the WebView instead of being dropped.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        {
            // Fits the page's wide viewport to the screen and allows pinch zoom without showing
            // on-screen zoom buttons.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // The indicator shown in initWebView is dismissed here, when the page finishes
                // loading.
                dismissLoading();
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // Both extras are read before initWebView because it uses them. A missing extra leaves the
        // value null.
        title = this.getIntent().getStringExtra("Title");
        url = this.getIntent().getStringExtra("Url");

        initWebView();
    }


}
