/*
 * Shows the page named by the url extra in a WebView with JavaScript off and no cache. FLAG_SECURE
 * keeps the window out of screenshots. The WebViewClient shows a progress bar while a page loads.
 * When loading ends it shows the back and forward buttons only if the history allows, and copies
 * the page title into the header.
 */
package com.calrirel.pical;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;
import com.calrirel.util.AppUtils;
import com.calrirel.view.PersianTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ActivityWeb extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppUtils.styleToolbar(this, toolbar);
        final WebView webView = (WebView) findViewById(R.id.web);
        final MaterialProgressBar progressBar = (MaterialProgressBar) findViewById(R.id.progress);
        final ImageButton backButton = (ImageButton) findViewById(R.id.btnBack);
        final ImageButton forwardButton = (ImageButton) findViewById(R.id.btnForward);
        final PersianTextView titleTextView = (PersianTextView) findViewById(R.id.txtTitle);
        // Hidden until a page finishes and the history has somewhere to go.
        backButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);

        String url = getIntent().getStringExtra("url");
        // The optional title extra becomes the activity title; the header text view gets the page
        // title later.
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));

        }
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // getTitle can return null; the exception from startsWith then goes to Crashlytics
                // instead of crashing, after the buttons are already updated.
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    super.onPageFinished(view, url);
                    backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
                    forwardButton.setVisibility(webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
                    String title = view.getTitle();
                    // Titles starting with dl clear the header instead of being shown.
                    if (title.startsWith("dl"))
                        titleTextView.setText("");
                    else
                        titleTextView.setText(title);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(url);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();

            }
        });
    }

}
