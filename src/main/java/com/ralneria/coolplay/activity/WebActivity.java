/*
 * Shows a web page inside the app in a screen built in code: a title bar, a thin horizontal
 * progress bar and a WebView that fills the rest. startActivity packs the address and the title
 * into the intent, and onCreate reads them back. onCreate builds the views and wires the clients
 * that drive the progress bar and the title. It then loads the address unless a saved WebView
 * state can be restored. Pause, resume and destroy are passed on to the WebView, and back walks
 * the page history before it closes the screen.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralneria.easeui.widget.MyTitleBar;

/**
 * 网页界面：在应用内打开给定地址（用户协议、隐私政策、广告链接）。
 * The address comes in the "url" extra and the title bar text in "title"; without a title the
 * page's own title is shown once it is loaded.
 */
public class WebActivity extends BaseActivity {

    private MyTitleBar titleBar;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Kept so onReceivedTitle can see whether the intent gave a title; only a null or empty value
     * lets the page's title replace it.
     */
    private String title;

    /**
     * Either extra may be null; a null or empty url makes onCreate show a toast and close the
     * screen.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new MyTitleBar(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The height is 2 × density + 0.5 truncated to int, which rounds to the nearest pixel; for
        // example, density 2.75 gives 6.0 and so 6 px.
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (2 * density + 0.5f)));

        webView = new WebView(this);
        // Height 0 with weight 1 gives the WebView all the height left after the title bar and the
        // progress bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        title = getIntent().getStringExtra("title");
        // A null title is shown as empty text until the page supplies its own.
        titleBar.setTitle(title == null ? "" : title);
        titleBar.setLeftLayoutClickListener(v -> finish());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open inside this screen rather than in another browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown again at each page start because onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches setMax(100).
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    titleBar.setTitle(pageTitle);
                }
            }
        });

        // Checked only after the views exist; on an empty address the screen closes, and return
        // skips both restoring and loading.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showToast("链接地址为空");
            finish();
            return;
        }
        // On recreation the saved history is restored instead of reloading; a fresh start, or a
        // restore that yields nothing, falls back to loading url.
        if (savedInstanceState == null || !restoreWebView(savedInstanceState)) {
            webView.loadUrl(url);
        }
    }

    private boolean restoreWebView(Bundle savedInstanceState) {
        // restoreState returns null when the bundle holds no WebView state it can use.
        return webView.restoreState(savedInstanceState) != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the same bundle that onCreate later passes to
        // restoreWebView.
        webView.saveState(outState);
    }

    /**
     * Back walks the page history first and leaves the screen only on the first page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while there is a page to go
        // back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the WebView pause its own processing while the screen is not in front; onResume
        // restarts it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped before destroy, and the WebView must not be used after destroy.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
