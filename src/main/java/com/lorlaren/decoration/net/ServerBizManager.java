/*
 * Caches business-layer objects by class and creates each one on its first request. create() knows
 * only IntegratedServiceBiz, so any other class comes back null. resetBiz() empties this cache and
 * resets ServerApiManager, so proxies fetched afterwards come from a rebuilt Retrofit.
 */
package com.lorlaren.decoration.net;

import android.content.Context;

import com.raltetor.base.common.utils.JLog;

import java.util.HashMap;
import java.util.Map;

public class ServerBizManager {

    private static volatile ServerBizManager serverBizManager;
    /**
     * Cache keyed by class; getBiz fills it and resetBiz empties it.
     */
    private Map<Class<?>, Object> allBiz = new HashMap<>();
    private Context context;

    private ServerBizManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ServerBizManager getInstance(Context context) {
        if (serverBizManager == null) {
            synchronized (ServerBizManager.class) {
                if (serverBizManager == null) {
                    serverBizManager = new ServerBizManager(context);
                }
            }
        }
        return serverBizManager;
    }

    public ServerBizManager resetBiz() {
        allBiz.clear();
        ServerApiManager.getResetInstance(context);
        return this;
    }

    private <T> void putBiz(Class<T> tClass, T service) {
        if (tClass == null)
            throw new NullPointerException("Biz ype is null");
        allBiz.put(tClass, service);
    }

    /**
     * A failed cast is only logged, and the entry is then treated as missing.
     */
    public <T> T getBiz(Class<T> tClass) {
        T biz = null;
        try {
            biz = tClass.cast(allBiz.get(tClass));
        } catch (Exception e) {
            JLog.e("ServerBizManager#getBiz:", e.toString());
        }
        if (biz == null) {
            biz = create(tClass);
            putBiz(tClass, biz);
        }
        return biz;
    }

    private <T> T create(Class<T> tClass) {
        T result = null;
        // Any other class yields null, which getBiz stores and returns; the next call finds null
        // again and calls create() once more.
        if (tClass == IntegratedServiceBiz.class) {
            result = (T) IntegratedServiceBiz.getInstance(context);
        }
        return result;
    }

}
