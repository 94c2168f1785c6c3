/*
 * Builds the one OkHttpClient and Retrofit instance that the app's API interfaces use, and caches
 * one proxy per interface class. Every request first meets a CommonParamsInterceptor that is
 * handed getCommonMap()'s device, app and login fields for headers, query and form body. It then
 * passes a body-level logger writing to JLog. getInstance creates the manager lazily.
 * getResetInstance, called from ServerBizManager.resetBiz, clears the proxy cache and rebuilds
 * Retrofit on the same client, so RunTimeConstant.HOST is read again.
 */
package com.lorlaren.decoration.net;

import android.content.Context;
import android.text.TextUtils;

import com.raltetor.base.common.utils.JLog;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ServerApiManager {

    private Retrofit retrofit;
    private final OkHttpClient okHttpClient;

    protected CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
    private final OkHttpClient.Builder builder;

    private static volatile ServerApiManager serverApiManager;

    /**
     * Proxy cache keyed by interface class; getApi fills it lazily and reset() empties it.
     */
    private Map<Class<?>, Object> allApis = new HashMap<>();

    private Context context;

    private ServerApiManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity passed
        // by the first caller.
        this.context = context.getApplicationContext();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                JLog.d("ServerApiManager", message, null);
            }
        });

        // The BODY level logs headers and complete bodies of every call.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder = new OkHttpClient.Builder()
                .sslSocketFactory(HttpsUtil.getSSLSocketFactory())
                .hostnameVerifier(HttpsUtil.getHostnameVerifier())
                .addInterceptor(new CommonParamsInterceptor() {
                    @Override
                    public Map<String, String> getHeaderMap() {
                        // All three hooks return a freshly built map, so the timestamp and login
                        // fields reflect the moment the map is asked for, not when the client was
                        // built.
                        return getCommonMap();
                    }

                    @Override
                    public Map<String, String> getQueryParamMap() {
                        return getCommonMap();
                    }

                    @Override
                    public Map<String, String> getFormBodyParamMap() {
                        return getCommonMap();
                    }
                })
                .addInterceptor(logging)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
        ;
        // The client is built only once, and reset() reuses it, so interceptors and timeouts stay
        // as set here.
        okHttpClient = builder.build();
        initRetrofit(true);
    }

    /**
     * The timestamp here is in milliseconds. wj_uid is added only while a user is logged in, and
     * auth_token only when LoginUtil's token is non-empty.
     */
    private Map<String, String> getCommonMap() {
        Map<String, String> commonMap = new HashMap<>();
        commonMap.put("imei", RunTimeConstant.DEVICE_IMEI);
        commonMap.put("android_id", RunTimeConstant.DEVICE_ANDROIDID);
        commonMap.put("wlan_address", RunTimeConstant.ANDROID_MAC_ID);
        commonMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        commonMap.put("app_identifier", RunTimeConstant.APP_IDENTIFIER);
        commonMap.put("app_version", RunTimeConstant.APP_VERSION);
        commonMap.put("app_server_version", RunTimeConstant.SERVER_VERSION);
        commonMap.put("device_uuid", RunTimeConstant.DEVICE_IMEI);
        commonMap.put("device_model", RunTimeConstant.DEVICE_MODEL);
        commonMap.put("system_name", RunTimeConstant.ROM_NAME);
        commonMap.put("system_version", RunTimeConstant.ROM_VERSION);
        commonMap.put("os_name", RunTimeConstant.MAC_OS);
        commonMap.put("os_version", RunTimeConstant.MAC_OS_V);
        commonMap.put("net_type", RunTimeConstant.NET_TYPE);
        commonMap.put("app_name", RunTimeConstant.APP_NAME);
        if (LoginUtil.isUserLogin(context)) {
            commonMap.put("wj_uid", LoginUtil.getUserId(context));
        }
        commonMap.put("android_mac_id", RunTimeConstant.ANDROID_MAC_ID);
        if (!TextUtils.isEmpty(LoginUtil.getAppToken(context))) {
            commonMap.put("auth_token", LoginUtil.getAppToken(context));
        }

        return commonMap;
    }

    private void initRetrofit(boolean isReset) {
        // Returns early only when a Retrofit exists and isReset is false. Both callers pass true,
        // so every call builds a new Retrofit.
        if (retrofit != null && !isReset)
            return;

        // HOST is read at build time, so a changed RunTimeConstant.HOST takes effect only after a
        // reset.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(RunTimeConstant.HOST)
                .addConverterFactory(com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build();
    }

    public static synchronized ServerApiManager getResetInstance(Context context) {
        // Creates the manager if none exists; otherwise it clears cached proxies and rebuilds
        // Retrofit. Proxies already handed out, such as the one LoginBiz holds, keep using the
        // previous Retrofit.
        return serverApiManager == null ? getInstance(context) : serverApiManager.reset();
    }

    public static ServerApiManager getInstance(Context context) {
        if (serverApiManager == null) {
            synchronized (ServerApiManager.class) {
                if (serverApiManager == null) {
                    serverApiManager = new ServerApiManager(context);
                }
            }
        }
        return serverApiManager;
    }

    private ServerApiManager reset() {
        allApis.clear();
        initRetrofit(true);
        return this;
    }

    private <T> void putApi(Class<T> tClass, T service) {
        if (tClass == null)
            throw new NullPointerException("Type is null");
        allApis.put(tClass, service);
    }

    /**
     * On a cache miss, or a failed cast that is only logged, a proxy is created with the current
     * Retrofit and stored. Each interface class is therefore created once per reset.
     */
    public <T> T getApi(Class<T> tClass) {
        T service = null;
        try {
            service = tClass.cast(allApis.get(tClass));
        } catch (Exception e) {
            JLog.e("ServerApiManager#getBiz:", e.toString());
        }
        if (service == null) {
            service = retrofit.create(tClass);
            putApi(tClass, service);

        }
        return service;
    }

}
