/*
 * Collects analytics records and posts them to a collector URL. Each public event method builds a
 * map with record, adds its own keys and passes it to add, which serializes it into pending and
 * calls flush. flush hands all of pending to one background thread as a single batch, and a batch
 * that fails goes back to the front of pending. The instance lock guards all mutable state, and
 * every path into flush holds it.
 */
package com.lorlaren.analyticslib;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Page times, custom events, page actions and account events. Each record is turned into JSON when
 * it is made, so callers may change their maps afterwards. Records wait until setBaseUrl names the
 * collector, then go there as a JSON array in a POST. Nothing here throws to the caller.
 */
public class AnalyzeAgent {
    private static final String TAG = "AnalyzeAgent";
    private static final AnalyzeAgent instance = new AnalyzeAgent();

    private final List<String> pending = new ArrayList<>();
    /**
     * One daemon thread, so batches post one at a time in queued order and never keep the process
     * alive.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    private final Map<String, Object> pageData = new HashMap<>();
    private String baseUrl;
    /**
     * Zero means no page is open; onPageEnd then reports start_time 0 and duration 0.
     */
    private long pageStartTime;
    private String userId = "";

    public static AnalyzeAgent getInstance() {
        return instance;
    }

    public synchronized void setBaseUrl(String url) {
        baseUrl = url;
        // Sends what was recorded before a URL was known; a null or empty url keeps records
        // waiting.
        flush();
    }

    public synchronized void onPageStart() {
        pageStartTime = System.currentTimeMillis();
        pageData.clear();
    }

    public void onPageEnd(String pageId, AnalyEventMap params) {
        onPageEnd(pageId, "", params);
    }

    public synchronized void onPageEnd(String pageId, String title, AnalyEventMap params) {
        Map<String, Object> e = record("page", pageId, params);
        e.put("title", title);
        e.put("start_time", pageStartTime);
        // Example: start at 1000 ms, end at 4500 ms, duration 3500.
        e.put("duration", pageStartTime > 0 ? System.currentTimeMillis() - pageStartTime : 0);
        e.put("page_data", pageData);
        // add serializes pageData at once, so clearing it below does not touch the queued record.
        add(e);
        pageStartTime = 0;
        pageData.clear();
    }

    /** Data that belongs to the current page; it is sent with the page's end. */
    public synchronized void onUpdataPageData(String pageId, AnalyEventMap params) {
        if (params != null) {
            pageData.putAll(params.getMap());
        }
    }

    public synchronized void onCustomEvent(String eventId, String pageId, AnalyEventMap params) {
        Map<String, Object> e = record("event", pageId, params);
        e.put("event_id", eventId);
        add(e);
    }

    public synchronized void onCustomPageAction(String pageId, String action) {
        Map<String, Object> e = record("action", pageId, null);
        e.put("action", action);
        add(e);
    }

    public synchronized void onUserLogin(String channel, String userId, String loginName) {
        // Set before record runs, so the login record already carries the new id; null becomes
        // empty.
        this.userId = userId == null ? "" : userId;
        Map<String, Object> e = record("login", null, null);
        e.put("channel", channel);
        e.put("login_name", loginName);
        add(e);
    }

    public synchronized void onUserLogout(String channel, String userId, String loginName) {
        Map<String, Object> e = record("logout", null, null);
        // Replaces the user_id that record copied from the field; the field is cleared only after
        // queuing.
        e.put("user_id", userId);
        e.put("channel", channel);
        e.put("login_name", loginName);
        add(e);
        this.userId = "";
    }

    public synchronized void onUserRegister(String channel, String userBaseId, String phone) {
        Map<String, Object> e = record("register", null, null);
        e.put("user_id", userBaseId);
        e.put("channel", channel);
        e.put("phone", phone);
        add(e);
    }

    private Map<String, Object> record(String type, String pageId, AnalyEventMap params) {
        Map<String, Object> e = new HashMap<>();
        e.put("type", type);
        e.put("page_id", pageId);
        e.put("time", System.currentTimeMillis());
        e.put("user_id", userId);
        if (params != null) {
            // Stored, not copied; add serializes it before returning, so later caller changes do
            // not reach the record.
            e.put("params", params.getMap());
        }
        return e;
    }

    private void add(Map<String, Object> e) {
        try {
            // If serialization throws, the record is logged and dropped and this call tries no
            // flush.
            pending.add(JSON.toJSONString(e));
        } catch (Exception ex) {
            Log.w(TAG, "record dropped: " + ex);
            return;
        }
        flush();
    }

    private void flush() {
        if (TextUtils.isEmpty(baseUrl) || pending.isEmpty()) {
            return;
        }
        final String url = baseUrl;
        // Copied then cleared under the lock, so records added during the post start a fresh list.
        final List<String> batch = new ArrayList<>(pending);
        pending.clear();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (!post(url, batch)) {
                    synchronized (AnalyzeAgent.this) {
                        // Index 0 puts the failed batch ahead of records queued meanwhile, so the
                        // oldest stay first.
                        pending.addAll(0, batch);
                    }
                }
            }
        });
    }

    /** Failed batches are kept and go out with the next record. */
    private static boolean post(String url, List<String> batch) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // Each entry is already a JSON object, so commas inside brackets make one JSON array:
            // two entries give [first,second].
            out.write(("[" + TextUtils.join(",", batch) + "]").getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // For a status of 400 or more this call throws, and the catch returns false.
            conn.getInputStream().close();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Log.w(TAG, "send failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
