/*
 * Shows either the registration agreement or the privacy policy in an embedded WebView, chosen by
 * a boolean extra that start() writes and parseIntent() reads. onCreate parses the intent before
 * loadContent, which sets up the header and WebView and then takes the page's URL and title from
 * stored app info. When nothing is stored, it asks IntegratedServiceBiz to fetch the info and
 * re-reads storage in the callback. A WebViewClient and WebChromeClient pair drive a progress bar
 * that appears during loads and hides when they finish, and the lifecycle hooks forward pause and
 * resume to the WebView.
 */
package com.lorlaren.decoration.pages.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.MyWebView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.AppUrlInfo;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

public class AppInfoWebViewActivity extends BaseDecorationActivity {

    private HeadView headView;
    private ProgressBar progressBar;
    private MyWebView webView;
    private String url;
    private String title;
    /**
     * True selects the registration agreement and false the privacy policy; it defaults to true
     * when the extra is missing.
     */
    private boolean isRegNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_note_web_view);
        setStatusBar(R.color.color_theme);
        // Must run before loadContent, which branches on isRegNote.
        parseIntent();
        loadContent();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key must match the one written in start().
            isRegNote = intent.getBooleanExtra("isRegNote", true);
        }
    }

    @Override
    public String getPageId() {
        return null;
    }

    private void loadContent() {
        // Header and WebView are set up before any URL is chosen, because both the title and the
        // page load go through them.
        initHead();
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        // Settings and clients are attached before loadUrl so the first load already uses them and
        // reports progress.
        initWebSettings();
        if (isRegNote) {
            // Cached agreement info; null means nothing was stored, which triggers the fetch
            // below.
            AppUrlInfo info = AppInfoSPUtil.getRegInfo(getApplicationContext());
            if (info != null) {
                url = info.getUrl();
                title = info.getTitle();
                headView.setTitle(title);
                webView.loadUrl(url);
            } else {
                //如果没有注册协议URL，重新请求
                IntegratedServiceBiz.getInstance(getApplicationContext()).fetchRegNote(new Runnable() {
                    @Override
                    public void run() {
                        // The callback re-reads storage rather than receiving data, so it relies
                        // on fetchRegNote having stored the result; if storage is still empty, no
                        // title is set and nothing loads.
                        AppUrlInfo info = AppInfoSPUtil.getRegInfo(getApplicationContext());
                        if (info != null) {
                            url = info.getUrl();
                            title = info.getTitle();
                            headView.setTitle(title);
                            webView.loadUrl(url);
                        }
                    }
                });
            }
        } else {
            AppUrlInfo info = AppInfoSPUtil.getPolicyInfo(getApplicationContext());
            if (info != null) {
                url = info.getUrl();
                title = info.getTitle();
                headView.setTitle(title);
                webView.loadUrl(url);
            } else {
                //如果没有隐私政策URL，重新请求
                IntegratedServiceBiz.getInstance(getApplicationContext()).fetchUserPolicy(new Runnable() {
                    @Override
                    public void run() {
                        // As in the agreement branch, the fetched policy is read back from
                        // storage, and nothing loads if it is still missing.
                        AppUrlInfo info = AppInfoSPUtil.getPolicyInfo(getApplicationContext());
                        if (info != null) {
                            url = info.getUrl();
                            title = info.getTitle();
                            headView.setTitle(title);
                            webView.loadUrl(url);
                        }
                    }
                });
            }
        }
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(false);
        // Every load goes to the network instead of the cache, so the page reflects current server
        // content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Wide viewport plus overview mode lets pages lay out at their own width and start zoomed
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // INVISIBLE, as onProgressChanged only re-shows the bar from INVISIBLE for later loads.
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default WebViewClient handling, which cancels the load on an SSL
            // error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: a load reporting 30 and then 100 shows the bar at 30 and then hides it.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                // Re-shows the bar when a later load begins after a finished page hid it.
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Entry point; the caller's boolean travels as the isRegNote extra.
     */
    public static void start(Activity context, boolean isRegNote) {
        Intent intent = new Intent(context, AppInfoWebViewActivity.class);
        intent.putExtra("isRegNote", isRegNote);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView's page processing that onPause suspended.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the WebView's page processing while the activity is not in the foreground.
        webView.onPause();
        super.onPause();
    }
}
