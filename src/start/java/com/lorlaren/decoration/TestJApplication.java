package com.lorlaren.decoration;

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
 * Fresco's native loader runs in test mode, then the app's own start-up runs unchanged.
 */
public class TestJApplication extends JApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        dropProcessSingletons();
        super.onCreate();
    }

    /**
     * A process starts without the network singletons; Robolectric makes a new application for every test in the
     * same class loader, so the ones kept from an earlier test (holding that test's application, whose stored
     * preferences are gone) are dropped here.
     */
    private static void dropProcessSingletons() {
        Class<?>[] kept = {ServerApiManager.class, ServerBizManager.class, DecorationBiz.class, MineBiz.class,
                IntegratedServiceBiz.class, LoginBiz.class, DownloadBiz.class};
        try {
            for (Class<?> c : kept) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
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
