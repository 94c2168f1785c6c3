package com.lorlaren.decoration;

import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.net.ServerApiManager;

import java.lang.reflect.Field;

/**
 * The request singletons keep the context of the first test's application; Robolectric gives each test a new
 * one (fresh preferences), so they are dropped before each test to be built again on the current application.
 */
public final class FreshClients {
    private FreshClients() {
    }

    public static void reset() {
        try {
            for (Class<?> c : new Class<?>[]{DecorationBiz.class, IntegratedServiceBiz.class, LoginBiz.class, MineBiz.class}) {
                clear(c, "singleton");
            }
            clear(ServerApiManager.class, "serverApiManager");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
