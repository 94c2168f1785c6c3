/*
 * Application used for Robolectric runs, which prepares the process before the app's normal
 * start-up in super.onCreate. It puts Fresco's SoLoader in test mode, writes a fixed ANDROID_ID
 * into the settings provider and clears singleton fields by reflection. All three steps must come
 * before super.onCreate, because that start-up reads them.
 */
package com.lorlaren.decoration;

import android.provider.Settings;

import com.facebook.soloader.SoLoader;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.DownloadBiz;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.net.ServerApiManager;
import com.lorlaren.decoration.net.ServerBizManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The host's part under Robolectric, which takes this class as the application in place of JApplication:
 * Fresco's native loader runs in test mode and the device gets the ANDROID_ID every real device has (Robolectric
 * leaves it unset, so the app's device ids, which the server tells devices apart by, would be empty), then the
 * app's own start-up runs unchanged.
 */
public class TestJApplication extends JApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        // Written before super.onCreate, so start-up code that reads ANDROID_ID already finds a
        // value.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a1c7e9b3d4a60");
        // This also has to come before super.onCreate, which would otherwise reuse the previous
        // test's instances.
        dropSingletons();
        super.onCreate();
    }

    /**
     * Robolectric keeps static fields from one test to the next but gives each test a new application; the
     * request singletons would keep the last test's context (and read its stored login). A new process
     * starts without them, so they are dropped here.
     */
    private static void dropSingletons() {
        Class<?>[] classes = {ServerApiManager.class, ServerBizManager.class, LoginBiz.class, DecorationBiz.class,
                MineBiz.class, IntegratedServiceBiz.class, DownloadBiz.class};
        try {
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    // Only static fields declared with exactly the class's own type are cleared.
                    // Fields of other types, including subclass-typed instances, are left as they
                    // are.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        // setAccessible allows writing private fields. A static final field would
                        // still make set throw IllegalAccessException, which is rethrown below as
                        // IllegalStateException.
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
