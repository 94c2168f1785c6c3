/*
 * Shows a full-screen launch advertisement page and moves on to MainActivity after a countdown of
 * durationTime seconds, unless the user leaves first. The countdown is a Runnable on a main-thread
 * Handler that ticks once a second. The skipped flag lets the skip button and outbound ad links
 * stop it from opening MainActivity. Links containing jm8 stay in this view, tel: links go to the
 * dialer helper, and any other link opens AdvertDetailActivity and closes this page. Analytics
 * page start and end are reported on resume and pause, with the shown URL in eventMap.
 */
package com.lorlaren.decoration.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.imageCompression.StringUtils;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.MyWebView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.utils.AppUtils;

public class AdvertWebView extends BaseDecorationActivity {

    private String url;
    private String title;
    private ProgressBar progressBar;
    private TextView skipView;
    private HeadView headView;
    private MyWebView webView;
    /**
     * Seconds left before leaving for MainActivity. It is replaced by the durationTime extra and
     * forced to 0 by cancelCountdown.
     */
    private int countdown = 5;
    /**
     * Once true, the countdown task never opens MainActivity, even when it reaches zero.
     */
    private boolean skipped = false;
    private AnalyEventMap eventMap = new AnalyEventMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, which is why
        // this comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ad_web_view);
        loadExtras();
        // url is settled by now, from the extra or the fallback, so the first page-end event
        // reports it.
        eventMap.put("url", url);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    public String getPageId() {
        return "launch_ad";
    }

    /**
     * Sets both fields because the pending tick still runs once more. That tick decrements to -1,
     * stops reposting and, seeing skipped, does nothing.
     */
    public void cancelCountdown() {
        skipped = true;
        countdown = 0;
    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            // When extras exist, durationTime must be a decimal string; a missing or non-numeric
            // value makes parseInt throw NumberFormatException. Without extras the default of 5
            // seconds stays.
            countdown = Integer.parseInt(extras.getString("durationTime"));
        }
        // A missing or empty url falls back to a fixed ad page address.
        if (StringUtils.isEmpty(url))
            url = "http://ad.example/zt/jt20160603/";
    }


    private void initViews() {
        initHead();
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        skipView = (TextView) findViewById(R.id.skip);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "skip");
                cancelCountdown();
                goToMain();
            }
        });

        initWebView();
        webView.loadUrl(url);
        // The first tick comes after one second. With durationTime 3, the ticks leave 2, 1 and 0
        // at 1, 2 and 3 seconds, so the page leaves at 3 seconds. A value of 1 or less leaves at
        // the first tick.
        handler.postDelayed(countdownTask, 1000);

        // Fades the web view in from 10% to full opacity over 3 seconds while the page loads.
        Animation alphaAnimation = new AlphaAnimation(0.1F, 1.0f);
        alphaAnimation.setDuration(3000);
        webView.startAnimation(alphaAnimation);
    }


    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle(title);
        // The back arrow only finishes this activity. It does not open MainActivity; the pending
        // countdown tick is removed in onDestroy.
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }


    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 支持file协议
        webSettings.setAllowFileAccess(true);
        // 设置在WebView内的默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // 缓存相关设置
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);


        webView.setWebViewClient(new AdvertWebViewClient());
        webView.setWebChromeClient(new AdvertChromeClient());
    }

    /**
     * Opens the tapped link in AdvertDetailActivity and finishes this page; callers cancel the
     * countdown first.
     */
    private void openAdDetail(String url) {
        AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "ad_detail");
        Intent it = new Intent();
        it.setClass(this, AdvertDetailActivity.class);
        it.putExtra("url", url);
        startActivity(it);
        finish();
    }


    /**
     * Created while the activity is constructed on the main thread, so countdownTask runs there
     * and may start activities.
     */
    Handler handler = new Handler();

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
            } else {
                if (!skipped) {
                    goToMain();
                    finish();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick, so the task cannot open MainActivity after this activity is
        // gone.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }


    public void goToMain() {
        Intent intent = new Intent(AdvertWebView.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private class AdvertWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("jm8")) {
                if (!url.contains("flash=yes"))
                    url += "?flash=yes";
                view.loadUrl(url);
                // Reports page data while eventMap still holds the previous URL, then switches it
                // to the new one.
                AnalyzeAgent.getInstance().onUpdataPageData(getPageId(), eventMap);
                eventMap.put("url", url);
                return true;
            } else if (url.contains("tel:")) {
                AppUtils.callPhone(getApplicationContext(), url.replace("tel:", ""));
                return true;
            } else {
                // Stops the countdown first, so the tick does not open MainActivity on top of the
                // detail page.
                cancelCountdown();
                openAdDetail(url);
                AnalyzeAgent.getInstance().onUpdataPageData(getPageId(), eventMap);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // GONE rather than INVISIBLE, so the chrome client's later updates never show the bar
            // again.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

    }

    private class AdvertChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below 100 it is shown again only from INVISIBLE, so once
            // onPageFinished has set it GONE it stays hidden.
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
