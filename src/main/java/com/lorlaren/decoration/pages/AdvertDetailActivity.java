/*
 * Shows the web page passed in the launching Intent's url extra, in a WebView with JavaScript on,
 * a native bridge named wjkjNative, no caching and zoom enabled. Links load in the same view. The
 * exceptions are tel: links, which go to the dialer helper, and URLs containing jm8, which get a
 * flash=yes query added. Back walks the page history and, once none is left, leaves for
 * MainActivity the same way the right-hand header text does. Analytics page start and end are
 * reported on resume, pause and every in-page navigation, with the current URL kept in eventMap.
 */
package com.lorlaren.decoration.pages;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.MyWebView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.JsBridge;
import com.lorlaren.decoration.utils.AppUtils;

public class AdvertDetailActivity extends BaseDecorationActivity {

    private ProgressBar progressBar;
    private MyWebView webView;
    private String url;
    private String title;
    /**
     * Holds the URL sent with each page-end event. It is updated on navigation and reset to the
     * launch URL on resume.
     */
    private AnalyEventMap eventMap = new AnalyEventMap();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Extras are read before initViews because initViews loads url.
        loadExtras();
        initViews();
    }

    @Override
    public String getPageId() {
        return "webview_detail";
    }

    /**
     * The Intent must carry extras, since a null Bundle would throw here. A missing url extra
     * leaves url null.
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        title = extras.getString("title");
    }

    private void initViews() {
        initHead();
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        initWebView();
        webView.loadUrl(url);
    }


    private void initHead() {
        JLog.v(TAG, "initHead");

        findViewById(R.id.head_view).setBackgroundResource(R.color.color_theme);
        ImageView leftImg = (ImageView) findViewById(R.id.head_left_img);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrExit();
            }
        });
        // The right-hand header text always leaves for MainActivity, whatever the page history.
        TextView skipTv = (TextView) findViewById(R.id.head_right_text);
        skipTv.setTextColor(getResources().getColor(R.color.color_white));
        skipTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the page with an empty one before the activity finishes.
                webView.loadUrl("about:blank");
                goToMain();
            }
        });
    }


    /**
     * 当webview支持返回网页，则返回网页；否则打开主页并关闭当前activity
     */
    private void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.loadUrl("about:blank");
            goToMain();
        }
    }


    /**
     * Starts MainActivity and finishes this activity, so this page is not left on the back stack.
     */
    public void goToMain() {
        Intent intent = new Intent(AdvertDetailActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        // 打开或关闭设置中的JavaScript解析器
        webSettings.setJavaScriptEnabled(true);
        // 支持file协议
        webSettings.setAllowFileAccess(true);
        // 设置字符编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // 缓存相关设置
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置页面字号
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // 设置页面在加载时使用宽视图端口（支持viewport属性）
        webSettings.setUseWideViewPort(true);
        // 设置页面是否在加载时使用概览窗口
        webSettings.setLoadWithOverviewMode(true);
        // 设置文字缩放百分比
        webSettings.setTextZoom(100);
        // 设置页面是否支持缩放手势
        webSettings.setSupportZoom(true);
        // 设置是否在WebView内使用内置缩放机制
        webSettings.setBuiltInZoomControls(true);


        // Exposes the JsBridge object to page scripts as wjkjNative. With JavaScript enabled
        // above, any page shown here can call its exposed methods.
        webView.addJavascriptInterface(new JsBridge(this), "wjkjNative");

        webView.setWebViewClient(new DetailWebViewClient());
        webView.setWebChromeClient(new DetailChromeClient());

    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        // Restores the launch URL. The url field is never changed by navigation, because
        // shouldOverrideUrlLoading works on its own url parameter.
        eventMap.put("url", url);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
        // Ends the analytics page with whichever URL eventMap holds at this point.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
    }


    private class DetailWebViewClient extends WebViewClient {

        /**
         * Returning true for every URL means the WebView never follows a link by itself. This
         * method loads each one, so every navigation also passes through the analytics steps
         * below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("tel:")) {
                AppUtils.callPhone(getApplicationContext(), url.replace("tel:", ""));
                return true;
            }
            if (url.contains("jm8") && !url.contains("flash=yes")) {
                url += "?flash=yes";
            }
            // Closes the analytics page for the previous URL before eventMap switches to the new
            // one.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
            eventMap.put("url", url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // GONE rather than INVISIBLE, so later progress updates never show the bar again.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

    }

    private class DetailChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below 100 it is shown again only if it is INVISIBLE. So
            // after onPageFinished has set it GONE, a later load keeps it hidden while its
            // progress value still updates.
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
