/*
 * Shows a URL in a WebView with a title bar, a progress bar and a refresh prompt. The URL, title
 * and page id come from intent extras, usually set through start(). PageWebViewClient records
 * whether the load failed, hands "tel:" links to the dialer and cancels loads that hit SSL errors.
 * When a page finishes, it hides the progress bar and shows the refresh view if the load failed.
 * ProgressChromeClient drives the progress bar. JavaScript is on, and JsBridge is exposed to the
 * page as "wjkjNative". Pause and resume are forwarded to the WebView and reported to
 * AnalyzeAgent, together with the URL.
 */
package com.lorlaren.decoration.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.MyWebView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.JsBridge;
import com.lorlaren.decoration.utils.AppUtils;

public class WebViewActivity extends BaseDecorationActivity {
    private MyWebView webView;
    private ProgressBar progressBar;
    private HeadView headView;
    private String pageUrl;
    private String pageTitle;
    private TextView refreshView;
    private boolean loadSucceeded;
    private String pageId;
    /**
     * Holds the page URL, which is sent with the page-end event in onPause.
     */
    private AnalyEventMap analyticsParams = new AnalyEventMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_web_view);
        initViews();
    }

    @Override
    public String getPageId() {
        // Fixed for every URL, so MobclickAgent tracking in the base class records all web pages
        // under one id.
        return "webview_detail";
    }

    private void initViews() {
        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        pageId = getIntent().getStringExtra("pageId");
        // Stores the URL before loading, so analytics carry it even if the load fails.
        analyticsParams.put("url", pageUrl);
        initHeadView();
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        configureWebView();
        // Loading needs the settings and clients from configureWebView to be in place first;
        // loading earlier would miss the first callbacks.
        webView.loadUrl(pageUrl);
        refreshView = (TextView) findViewById(R.id.tv_rerfesh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the original extra URL rather than the current page, so a failed
                // navigation retries from the start.
                webView.loadUrl(pageUrl);
            }
        });
    }

    private void initHeadView() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);
        headView.setTitle(pageTitle);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(false);
        // Disables both the app cache and the HTTP cache, so every load and refresh goes to the
        // network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setTextZoom(100);

        // Pages can call JsBridge methods through the JavaScript name "wjkjNative".
        webView.addJavascriptInterface(new JsBridge(this), "wjkjNative");

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * A null url, title or pageId is stored as a null extra.
     */
    public static void start(Context context, String url, String title, String pageId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("pageId", pageId);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the base class's onPause reports the page end to
        // MobclickAgent; AnalyzeAgent is notified afterwards.
        webView.onPause();
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            // Matches "tel:" anywhere in the URL and strips every occurrence. For example,
            // "tel:123" dials "123" and returns true, so the WebView does not load it.
            if (url.contains("tel:")) {
                AppUtils.callPhone(getApplicationContext(), url.replace("tel:", ""));
                result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load starts as successful; only an error callback clears the flag before
            // onPageFinished reads it.
            loadSucceeded = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only this int-code overload clears loadSucceeded; the request-based overload below
            // leaves it as it is.
            loadSucceeded = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // For example, a start followed by an error leaves loadSucceeded false, so the refresh
            // view becomes visible; a clean load hides it.
            refreshView.setVisibility(loadSucceeded ? View.GONE : View.VISIBLE);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden but keeps its space; below 100 it is shown again only when
            // it is INVISIBLE, and its progress is updated.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
